/*
 * Edits the selected text element of the activity's Background through a bottom menu: a seek bar
 * for size, toggles for bold, italic and underline, four alignment buttons and a horizontal font
 * list. onCreateView only looks up the views. onResume fetches the Background and either fills the
 * controls at once through carregarDados or, when nothing is selected yet, registers a callback
 * that runs carregarDados once the project is loaded. Every control writes straight into the
 * shared Texto object, and button tints are recomputed from that object after each change.
 */
package com.tordafen.storymaker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class FragmentMenuTexto extends Fragment {
    private SeekBar seekBarTextSize;
    private ImageButton buttonNegrito;
    private ImageButton buttonItalic;
    private ImageButton buttonUnderline;
    private ImageButton buttonAlignLeft;
    private ImageButton buttonAlignCenter;
    private ImageButton buttonAlignRight;
    private ImageButton buttonAlignJustify;

    private RecyclerView recyclerViewFonts;
    private RecyclerItemClickListener recyclerItemClickListener;

    private Background background;
    /**
     * The Texto being edited; it is read again at each resume and in carregarDados, and every
     * listener set up there reads this field when it fires, not a captured copy.
     */
    private Texto elementoSel = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_texto, container, false);

        seekBarTextSize = view.findViewById(R.id.seekBarTextSize);
        buttonNegrito = view.findViewById(R.id.buttonNegrito);
        buttonItalic = view.findViewById(R.id.buttonItalic);
        buttonUnderline = view.findViewById(R.id.buttonUnderline);
        buttonAlignLeft = view.findViewById(R.id.buttonAlignLeft);
        buttonAlignCenter = view.findViewById(R.id.buttonAlignCenter);
        buttonAlignRight = view.findViewById(R.id.buttonAlignRight);
        buttonAlignJustify = view.findViewById(R.id.buttonAlignJustify);

        recyclerViewFonts = view.findViewById(R.id.recyclerViewFonts);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both casts require the host activity to be an AppCompatActivityBackground. The bottom
        // bar is expanded on every resume, and carregarDados may hide it again.
        background = ((AppCompatActivityBackground)getActivity()).getBackground();
        ((AppCompatActivityBackground)getActivity()).expandBarraInferior();

        // The cast assumes the selected element is text whenever this menu is shown; any other
        // element type would throw ClassCastException here.
        elementoSel = (background.getElementoSel() != null) ? (Texto) background.getElementoSel() : null;

        if (elementoSel != null ) {
            carregarDados();
        } else {
            // With nothing selected yet, loading waits until the Background reports that the
            // project has loaded.
            background.setOnProjetoLoaded(new Background.OnProjetoLoadedListener() {
                @Override
                public void onProjetoLoaded() {
                    carregarDados();
                }
            });
        }
    }

    private void carregarDados() {

        // Read again because this can run from the project-loaded callback, when the selection
        // seen in onResume was still null.
        elementoSel = (background.getElementoSel() != null) ? (Texto)background.getElementoSel() : null;

        // If there is still no text selected there is nothing to edit, so the bottom bar is hidden
        // and no listeners are attached.
        if (elementoSel == null) {
            ((AppCompatActivityBackground) getActivity()).hideBarraInferior();
            return;
        }

        // The bar holds the size times 100 as an integer: a size of 0.35 shows as progress 35,
        // 0.356 is rounded to 36, and progress 120 is written back as 1.2.
        seekBarTextSize.setProgress(Math.round(elementoSel.getFontSize()*100));
        seekBarTextSize.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                elementoSel.setFontSize( (float)progress / 100 );
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // Only the off states are tinted here; a style that is on leaves its button with the tint
        // it already has.
        if (!elementoSel.getIsNegrito())
            buttonNegrito.setColorFilter( getResources().getColor(R.color.text_icon_disable_color_menu) );
        if (!elementoSel.getIsItalico())
            buttonItalic.setColorFilter( getResources().getColor(R.color.text_icon_disable_color_menu) );
        if (!elementoSel.getIsSublinhado())
            buttonUnderline.setColorFilter( getResources().getColor(R.color.text_icon_disable_color_menu) );

        buttonNegrito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flip the flag on the element, then tint from the new value: text_icon_color_menu
                // when on, text_icon_disable_color_menu when off.
                elementoSel.setNegrito(!elementoSel.getIsNegrito());
                buttonNegrito.setColorFilter( (elementoSel.getIsNegrito()) ? getResources().getColor(R.color.text_icon_color_menu) : getResources().getColor(R.color.text_icon_disable_color_menu) );
            }
        });
        buttonItalic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                elementoSel.setItalico(!elementoSel.getIsItalico());
                buttonItalic.setColorFilter( (elementoSel.getIsItalico()) ? getResources().getColor(R.color.text_icon_color_menu) : getResources().getColor(R.color.text_icon_disable_color_menu) );
            }
        });
        buttonUnderline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                elementoSel.setSublinhado(!elementoSel.getIsSublinhado());
                buttonUnderline.setColorFilter( (elementoSel.getIsSublinhado()) ? getResources().getColor(R.color.text_icon_color_menu) : getResources().getColor(R.color.text_icon_disable_color_menu) );
            }
        });

        // Alignment codes: 1 = left, 2 = center, 3 = right, 4 = justify
        statusAlign();
        // Each alignment button stores its code and then repaints all four buttons, so the
        // previously chosen one loses its highlight.
        buttonAlignLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                elementoSel.setAlignText(1);
                statusAlign();
            }
        });
        buttonAlignCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                elementoSel.setAlignText(2);
                statusAlign();
            }
        });
        buttonAlignRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                elementoSel.setAlignText(3);
                statusAlign();
            }
        });
        buttonAlignJustify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                elementoSel.setAlignText(4);
                statusAlign();
            }
        });

        LinearLayoutManager horizontalLayoutManagaer  = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerViewFonts.setLayoutManager(horizontalLayoutManagaer);

        final String[] fonts = getResources().getStringArray(R.array.fonts_array);
        // The adapter is given the names from fonts_array together with the element's current font
        // name.
        AdapterFonts adapterFonts = new AdapterFonts(getContext(), recyclerViewFonts, fonts, elementoSel.getFontName());
        recyclerViewFonts.setAdapter(adapterFonts);
        // The listener of an earlier resume is removed first, so a tap is handled once.
        if (recyclerItemClickListener != null)
            recyclerViewFonts.removeOnItemTouchListener(recyclerItemClickListener);
        recyclerItemClickListener = new RecyclerItemClickListener(getContext(), recyclerViewFonts, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped position indexes the same array the adapter was built from, so the
                // stored font is always one of its entries.
                elementoSel.setFont(fonts[position]);
            }
            @Override
            public void onItemLongClick(View view, int position) {}
        });
        recyclerViewFonts.addOnItemTouchListener(recyclerItemClickListener);
    }

    /**
     * Recomputes the four alignment tints from the element's code: the matching button has its
     * filter cleared and the other three get the disabled color. For example code 2 clears only
     * the center button; a code outside 1 to 4 leaves all four tinted as disabled.
     */
    private void statusAlign() {
        if (elementoSel.getAlignText() != 1)
            buttonAlignLeft.setColorFilter( getResources().getColor(R.color.text_icon_disable_color_menu) );
        else
            buttonAlignLeft.clearColorFilter();
        if (elementoSel.getAlignText() != 2)
            buttonAlignCenter.setColorFilter( getResources().getColor(R.color.text_icon_disable_color_menu) );
        else
            buttonAlignCenter.clearColorFilter();
        if (elementoSel.getAlignText() != 3)
            buttonAlignRight.setColorFilter( getResources().getColor(R.color.text_icon_disable_color_menu) );
        else
            buttonAlignRight.clearColorFilter();
        if (elementoSel.getAlignText() != 4)
            buttonAlignJustify.setColorFilter( getResources().getColor(R.color.text_icon_disable_color_menu) );
        else
            buttonAlignJustify.clearColorFilter();
    }
}
