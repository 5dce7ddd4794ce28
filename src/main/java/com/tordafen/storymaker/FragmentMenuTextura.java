/*
 * Lets the user pick a texture for the activity's Background from a horizontal list built from the
 * textures_array resource. Each entry is a drawable name: on a tap it is resolved to a resource
 * id, decoded into a Bitmap and passed with its name to setTipoBackgroundTextura. On each resume,
 * if the Background has no texture yet, one entry is chosen at random and applied the same way.
 */
package com.tordafen.storymaker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Random;

public class FragmentMenuTextura extends Fragment {
    private RecyclerView recyclerViewTexturas;
    private Background background;
    private RecyclerItemClickListener recyclerItemClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_textura, container, false);

        background = ((AppCompatActivityBackground)getActivity()).getBackground();
        recyclerViewTexturas = view.findViewById(R.id.recyclerViewTexturas);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetched again here, as the activity's background may have been replaced since the view
        // was created.
        background = ((AppCompatActivityBackground)getActivity()).getBackground();

        LinearLayoutManager horizontalLayoutManagaer  = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerViewTexturas.setLayoutManager(horizontalLayoutManagaer);

        final String[] textures = getResources().getStringArray(R.array.textures_array);
        AdapterTexturas adapterTexturas = new AdapterTexturas(getContext(), textures);
        recyclerViewTexturas.setAdapter(adapterTexturas);
        // The listener of an earlier resume is removed first, so a tap is handled once.
        if (recyclerItemClickListener != null)
            recyclerViewTexturas.removeOnItemTouchListener(recyclerItemClickListener);
        recyclerItemClickListener = new RecyclerItemClickListener(getContext(), recyclerViewTexturas, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // getIdentifier looks the name up among this package's drawable resources and
                // returns 0 when no such drawable exists.
                int id = FragmentMenuTextura.this.getContext().getResources().getIdentifier(textures[position], "drawable", FragmentMenuTextura.this.getContext().getPackageName());
                Bitmap bitmapTexture = BitmapFactory.decodeResource(FragmentMenuTextura.this.getResources(), id);
                // Uses the field, so a tap is applied to the Background fetched at the latest
                // resume.
                background.setTipoBackgroundTextura(bitmapTexture, textures[position]);
            }
            @Override
            public void onItemLongClick(View view, int position) {}
        });
        recyclerViewTexturas.addOnItemTouchListener(recyclerItemClickListener);

        // No texture chosen yet: start with a random one
        if (!background.isBackgroundTextura()) {
            Random randomGenerator = new Random();
            // nextInt(length) returns an index from 0 to length minus 1, for example 0 to 4 for
            // five textures; an empty array would make it throw IllegalArgumentException.
            int randomGeneratedInt = randomGenerator.nextInt(textures.length);
            int id = getContext().getResources().getIdentifier(textures[randomGeneratedInt], "drawable", getContext().getPackageName());
            Bitmap bitmapTexture = BitmapFactory.decodeResource(getResources(), id);
            background.setTipoBackgroundTextura(bitmapTexture, textures[randomGeneratedInt]);
        }

    }
}
