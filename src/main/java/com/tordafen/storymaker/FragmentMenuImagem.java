package com.tordafen.storymaker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

public class FragmentMenuImagem extends Fragment {

    private Button buttonOpenMenuGallery;
    private Background background;

    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_menu_imagem, container, false);

        buttonOpenMenuGallery = (Button) root.findViewById(R.id.buttonOpenMenuGallery);


        background = ((AppCompatActivityBackground) getActivity()).getBackground();

        buttonOpenMenuGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Fetched again on each tap, since the activity's background may have been set or
                // replaced since the view was created; with none there is nothing to fill.
                background = ((AppCompatActivityBackground) getActivity()).getBackground();
                if (background == null) return;
                ((AppCompatActivityBackground) getActivity()).openMidiaGalleryTemplate(background.getElementoSel());
            }
        });

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // deixando a barra inferior normal
        ((AppCompatActivityBackground) getActivity()).normalBarraInferior();
    }

}
