package com.tordafen.storymaker;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jaredrummler.android.colorpicker.ColorPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A text added and edited through its menu, with its colour, and the helpers the editor tests
 * share.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class EditorTextoTest {

    /**
     * The editor on a copy of gratis_1.pt. On a device the first layout comes before the load's
     * onPostExecute (the traversal's sync barrier holds it back); here setup() lays the editor out
     * first and the template, put in place after it, loads on the next onResume.
     */
    static ActivityEditor abrirEditor() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File destino = new File(ctx.getFilesDir(), "gratis_1.pt");
        destino.delete();
        Intent it = new Intent(ctx, ActivityEditor.class).putExtra("fileOpen", destino.getAbsolutePath());
        ActivityController<ActivityEditor> controller = Robolectric.buildActivity(ActivityEditor.class, it).setup();
        try (InputStream in = ctx.getAssets().open("templates/gratis/gratis_1.pt"); OutputStream out = new FileOutputStream(destino)) {
            in.transferTo(out);
        }
        controller.pause().resume();
        Espera.tarefas();
        return controller.get();
    }

    /** Main menu → Texto; returns the text it adds and selects. */
    static Texto novoTextoPeloMenu(ActivityEditor editor) {
        clicar(menu(editor, "fragmentMenuPrincipal"), R.string.str_texto);
        return (Texto) editor.getBackground().getElementoSel();
    }

    /** The view of the menu under that tag, once pending transactions ran. */
    static View menu(ActivityEditor editor, String tag) {
        Espera.looper(50);
        return editor.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Clicks the menu's button with that label (the layouts' onClick buttons). */
    static void clicar(View raiz, int texto) {
        Button botao = achar(raiz, Button.class, raiz.getContext().getString(texto));
        assertNotNull(botao);
        botao.performClick();
        Espera.looper(50);
    }

    static <T extends View> T achar(View raiz, Class<T> tipo, String texto) {
        if (tipo.isInstance(raiz) && (texto == null || texto.contentEquals(((TextView) raiz).getText()))) {
            return tipo.cast(raiz);
        }
        for (int i = 0; raiz instanceof ViewGroup && i < ((ViewGroup) raiz).getChildCount(); i++) {
            T achado = achar(((ViewGroup) raiz).getChildAt(i), tipo, texto);
            if (achado != null) {
                return achado;
            }
        }
        return null;
    }

    /** The window's picture shows the elements as they are now: every opaque pixel of a fresh drawing of the elements view. */
    static void assertTelaAtual(ActivityEditor editor) {
        Espera.looper(50);
        Bitmap tela = SlotTest.desenho(editor);
        View elementos = achar(editor.getWindow().getDecorView(), Background.ViewElementos.class, null);
        Bitmap atual = Bitmap.createBitmap(elementos.getWidth(), elementos.getHeight(), Bitmap.Config.ARGB_8888);
        elementos.draw(new Canvas(atual));
        int[] xy = new int[2];
        elementos.getLocationInWindow(xy);
        int w = atual.getWidth(), h = atual.getHeight();
        int[] esperado = new int[w * h], visto = new int[w * h];
        atual.getPixels(esperado, 0, w, 0, 0, w, h);
        tela.getPixels(visto, 0, w, xy[0], xy[1], w, h);
        for (int i = 0; i < esperado.length; i++) {
            if (Color.alpha(esperado[i]) == 255) {
                assertEquals(esperado[i], visto[i]);
            }
        }
    }

    /** A tap (down, up) on a list item, as RecyclerItemClickListener sees it. */
    static void tocarItem(RecyclerView lista, int posicao) {
        Espera.looper(50);
        View item = lista.getLayoutManager().findViewByPosition(posicao);
        float x = item.getX() + item.getWidth() / 2f, y = item.getY() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        lista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        lista.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Espera.looper(50);
    }

    /** Main menu → Texto adds a selected text; its menu edits the words, size, styles, alignment, font and colour. */
    @Test
    public void adicionarTextoMudaPalavrasTamanhoEstiloAlinhamentoEFonte() throws Exception {
        ActivityEditor editor = abrirEditor();
        Background fundo = editor.getBackground();
        Texto texto = novoTextoPeloMenu(editor);
        assertEquals(3, fundo.getElementosTela().size());
        assertEquals(editor.getString(R.string.str_descricao2), texto.getText());

        View menu = menu(editor, "fragmentMenuTexto");
        clicar(menu, R.string.str_editar);
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        achar(dialogo.getWindow().getDecorView(), EditText.class, null).setText("Olá, story");
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Espera.looper(50);
        assertEquals("Olá, story", texto.getText());
        assertTelaAtual(editor);

        ((SeekBar) menu.findViewById(R.id.seekBarTextSize)).setProgress(250);
        assertEquals(2.5f, texto.getFontSize(), 0.0001f);
        menu.findViewById(R.id.buttonNegrito).performClick();
        menu.findViewById(R.id.buttonItalic).performClick();
        menu.findViewById(R.id.buttonUnderline).performClick();
        assertTrue(texto.getIsNegrito() && texto.getIsItalico() && texto.getIsSublinhado());
        menu.findViewById(R.id.buttonNegrito).performClick();
        assertTrue(!texto.getIsNegrito() && texto.getIsItalico());

        menu.findViewById(R.id.buttonAlignRight).performClick();
        assertEquals(Texto.ALIGN_TEXT_RIGHT, texto.getAlignText());
        // only the active alignment is shown undimmed
        assertNull(((ImageButton) menu.findViewById(R.id.buttonAlignRight)).getColorFilter());
        assertNotNull(((ImageButton) menu.findViewById(R.id.buttonAlignLeft)).getColorFilter());
        menu.findViewById(R.id.buttonAlignCenter).performClick();
        assertEquals(Texto.ALIGN_TEXT_CENTER, texto.getAlignText());

        tocarItem(menu.findViewById(R.id.recyclerViewFonts), 1);
        assertEquals(editor.getResources().getStringArray(R.array.fonts_array)[1], texto.getFontName());
        assertTelaAtual(editor);

        clicar(menu, R.string.str_cor);
        ((ColorPickerView) menu(editor, "fragmentMenuCor").findViewById(R.id.colorPickerCor)).setColor(Color.BLUE, true);
        assertEquals(Color.BLUE, texto.getTextColor());
    }

    /** Texto.drawCanvas puts a line at the left, the middle or the right of its box by its alignment. */
    @Test
    public void alinhamentoDesenhaOTextoNaEsquerdaNoMeioOuNaDireita() throws Exception {
        ActivityEditor editor = abrirEditor();
        Background fundo = editor.getBackground();
        Texto texto = novoTextoPeloMenu(editor);
        texto.setText("ii");
        float fw = fundo.getFatorWidthFundoWork(), fh = fundo.getFatorHeightFundoWork();
        int largura = texto.getWidthMaisBorda(fw, fh);
        float[] centros = new float[3];
        for (int align = 1; align <= 3; align++) {
            texto.setAlignText(align);
            Bitmap desenho = Bitmap.createBitmap(largura, texto.getHeightMaisBorda(fw, fh), Bitmap.Config.ARGB_8888);
            texto.drawCanvas(new Canvas(desenho), fw, fh, false);
            int min = largura, max = -1;
            for (int x = 0; x < largura; x++) {
                for (int y = 0; y < desenho.getHeight(); y++) {
                    if (Color.alpha(desenho.getPixel(x, y)) > 128) {
                        min = Math.min(min, x);
                        max = Math.max(max, x);
                    }
                }
            }
            centros[align - 1] = (min + max) / 2f / largura;
        }
        assertTrue(centros[0] < 0.2f);
        assertEquals(0.5f, centros[1], 0.05f);
        assertTrue(centros[2] > 0.8f);
    }

    /** The text's picture as the editor records and replays it. */
    static Bitmap desenhar(Elemento e, Background fundo) {
        float fw = fundo.getFatorWidthFundoWork(), fh = fundo.getFatorHeightFundoWork();
        Bitmap desenho = Bitmap.createBitmap(e.getWidthMaisBorda(fw, fh), e.getHeightMaisBorda(fw, fh), Bitmap.Config.ARGB_8888);
        e.drawCanvas(new Canvas(desenho), fw, fh, false);
        return desenho;
    }

    /** Leftmost and rightmost x of the pixels near that opaque colour in rows y0 to y1. */
    static int[] tinta(Bitmap b, int cor, int y0, int y1) {
        int[] lados = {b.getWidth(), -1};
        for (int y = y0; y < y1; y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                int p = b.getPixel(x, y);
                if (Color.alpha(p) > 200 && Math.abs(Color.red(p) - Color.red(cor)) + Math.abs(Color.green(p) - Color.green(cor)) + Math.abs(Color.blue(p) - Color.blue(cor)) < 120) {
                    lados[0] = Math.min(lados[0], x);
                    lados[1] = Math.max(lados[1], x);
                }
            }
        }
        return lados;
    }

    /** Letter spacing (thousandths of an em, cleared again at 0), the shadow's offset (hundredths of the text size) and a justified line inside its padding, as drawn. */
    @Test
    public void espacamentoSombraEJustificadoSeguemOTamanhoDoTexto() throws Exception {
        ActivityEditor editor = abrirEditor();
        Background fundo = editor.getBackground();
        Texto texto = novoTextoPeloMenu(editor);
        float tamanho = texto.getFontSize() * fundo.getFatorHeightFundoWork();
        texto.setText("iiii");
        texto.setTextColor(Color.BLUE);
        int h = desenhar(texto, fundo).getHeight();
        int[] sem = tinta(desenhar(texto, fundo), Color.BLUE, 0, h);
        texto.setLetterSpacing(50);
        int[] com = tinta(desenhar(texto, fundo), Color.BLUE, 0, h);
        assertEquals(3 * 0.05f * tamanho, (com[1] - com[0]) - (sem[1] - sem[0]), 0.05f * tamanho);
        texto.setLetterSpacing(0);
        assertArrayEquals(sem, tinta(desenhar(texto, fundo), Color.BLUE, 0, h));

        texto.setText("H");
        texto.setShadowColor(Color.RED);
        texto.setShadowRadius(50);
        texto.setShadowPosX(20);
        Bitmap sombra = desenhar(texto, fundo);
        assertEquals(0.2f * tamanho, tinta(sombra, Color.RED, 0, h)[1] - tinta(sombra, Color.BLUE, 0, h)[1], 0.05f * tamanho);
        texto.setShadowRadius(0);

        // padding 30 is 3 tenths of the width factor on each side
        texto.setText("aa bb cc dd ee ff gg hh ii jj kk ll mm nn oo pp qq rr ss tt");
        texto.setAlignText(Texto.ALIGN_TEXT_JUSTIFY);
        texto.setTipoFundo(Texto.FUNDO_TEXTO_COMPLETO);
        texto.setPaddingFundo(30);
        int padding = Math.round(3 * fundo.getFatorWidthFundoWork());
        Bitmap justificado = desenhar(texto, fundo);
        int[] linha = tinta(justificado, Color.BLUE, 0, Math.round(padding + tamanho));
        assertEquals(padding, linha[0], 0.15f * tamanho);
        assertEquals(justificado.getWidth() - padding, linha[1], 0.15f * tamanho);
    }

    /** A duplicated text in string-resource mode shows the resolved string, drawn like its source. */
    @Test
    public void duplicarTextoDeRecursoMostraAString() throws Exception {
        ActivityEditor editor = abrirEditor();
        Background fundo = editor.getBackground();
        Texto texto = novoTextoPeloMenu(editor);
        texto.setText("str_texto");
        texto.setStringRes(true);
        fundo.duplicateElementoAsync(texto);
        Espera.tarefas();
        Texto copia = (Texto) fundo.getElementoSel();
        assertNotSame(texto, copia);
        assertEquals(editor.getString(R.string.str_texto), copia.getText());
        assertTrue(desenhar(texto, fundo).sameAs(desenhar(copia, fundo)));
    }
}
