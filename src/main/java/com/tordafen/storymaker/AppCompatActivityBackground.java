package com.tordafen.storymaker;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Base of the editor activity: it holds the Background, the bottom bar and its button, which the
 * FragmentMenu* menus reach through their activity.
 */
public abstract class AppCompatActivityBackground extends AppCompatActivity {

    private Background background;

    private LinearLayout barraInferior;

    private FloatingActionButton fabButtonEdit;

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public void setFabButtonEdit(FloatingActionButton fabButtonEdit) {
        this.fabButtonEdit = fabButtonEdit;
    }

    public void setBarraInferior(LinearLayout barraInferior) {
        this.barraInferior = barraInferior;
    }

    /**
     * Sets the bottom bar's height; without a bar it does nothing.
     */
    private void setHeightBarraInferior(int height) {
        if (barraInferior == null)
            return;

        ViewGroup.LayoutParams layoutParams = barraInferior.getLayoutParams();
        layoutParams.height = height;
        barraInferior.setLayoutParams(layoutParams);
    }

    /**
     * One row of menu buttons.
     */
    public void normalBarraInferior() {
        setHeightBarraInferior(getResources().getDimensionPixelSize(R.dimen.height_menu_novo));
    }

    /**
     * As tall as the menu inside, for the text and colour menus.
     */
    public void expandBarraInferior() {
        setHeightBarraInferior(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Folds the bar to nothing; normalBarraInferior or expandBarraInferior bring it back.
     */
    public void hideBarraInferior() {
        setHeightBarraInferior(0);
    }

    /**
     * Asks for an audio file; the answer comes to onActivityResult as request 12.
     */
    public void adicionarAudio() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("audio/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, 12);
    }

    /**
     * Opens the gallery to fill or replace the media of a template element.
     */
    public abstract void openMidiaGalleryTemplate(Elemento elementoSel);
}
