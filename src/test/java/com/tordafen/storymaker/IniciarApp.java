/*
 * Starts ActivityMain through Espera.iniciar, so its AsyncTasks finish after setup. It then prints
 * each pack's title together with its template count and purchase lock. Finally it draws the whole
 * decor view into a bitmap and saves it as target/home.png.
 */
package com.tordafen.storymaker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;

/**
 * The README's start command (not part of `mvn test`): starts the launcher under Robolectric,
 * prints what the home screen shows and writes target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class IniciarApp {

    @Test
    public void iniciar() throws Exception {
        ActivityMain main = Espera.iniciar(ActivityMain.class, null).get();

        ViewGroup llContPacotes = main.findViewById(R.id.llContPacotes);
        for (int i = 0; i < llContPacotes.getChildCount(); i++) {
            View filho = llContPacotes.getChildAt(i);
            if (filho instanceof TextView) {
                System.out.println("Pacote: " + ((TextView) filho).getText());
            } else if (filho instanceof RecyclerView) {
                // Children alternate title and list, so child i belongs to pack i / 2: child 3,
                // the second list, maps to PACOTES[1]. An empty getPago marks a free pack.
                Template template = ActivityMain.PACOTES[i / 2];
                System.out.println("  " + ((RecyclerView) filho).getAdapter().getItemCount() + " templates"
                        + (template.getPago().equals("") ? "" : ", bloqueados até a compra de " + template.getPago()));
            }
        }

        View raiz = main.getWindow().getDecorView();
        // setup has already laid out the decor view, so its width and height give the bitmap's
        // size.
        Bitmap tela = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(tela));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            tela.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Tela: target/home.png");
    }
}
