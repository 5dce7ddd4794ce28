package com.tordafen.storymaker;

import static com.tordafen.storymaker.EditorTextoTest.abrirEditor;
import static com.tordafen.storymaker.EditorTextoTest.clicar;
import static com.tordafen.storymaker.EditorTextoTest.menu;
import static org.junit.Assert.*;

import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;

/**
 * Selecting, moving, scaling, rotating and removing an element by touch on the Background,
 * the close/back button, and the placement rules those rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class EditorToqueTest {

    /** A touch at a point in background units (Background.onTouchEvent turns screen pixels into those). */
    private static void tocar(Background fundo, int acao, float x, float y) {
        long t = SystemClock.uptimeMillis();
        float inversa = fundo.getScaleInversa();
        fundo.dispatchTouchEvent(MotionEvent.obtain(t, t, acao, x / inversa + fundo.getPosXCanvas(), y / inversa + fundo.getPosYCanvas(), 0));
        Espera.looper(50);
    }

    private static void arrastar(Background fundo, float x, float y, float paraX, float paraY) {
        tocar(fundo, MotionEvent.ACTION_DOWN, x, y);
        tocar(fundo, MotionEvent.ACTION_MOVE, paraX, paraY);
        tocar(fundo, MotionEvent.ACTION_UP, paraX, paraY);
    }

    /** The point (x, y) turned by graus about (cx, cy), as the element is drawn. */
    private static float[] girar(float x, float y, float graus, float cx, float cy) {
        float[] ponto = {x, y};
        Matrix matrix = new Matrix();
        matrix.setRotate(graus, cx, cy);
        matrix.mapPoints(ponto);
        return ponto;
    }

    /** The template's text is picked, dragged, resized and turned at its handles and removed at its corner; the close button then pops the menus. */
    @Test
    public void tocarSelecionaMoveEscalaGiraERemoveOTexto() throws Exception {
        ActivityEditor editor = abrirEditor();
        Background fundo = editor.getBackground();
        FragmentManager fm = editor.getSupportFragmentManager();
        float fw = fundo.getFatorWidthFundoWork(), fh = fundo.getFatorHeightFundoWork();
        int botao = Math.round(fundo.getSizeButton() * fundo.getScaleInversa());
        Texto texto = (Texto) fundo.getElementosTela().get(1);
        int largura = texto.getWidthMenosBorda(fw), altura = texto.getHeightMenosBorda(fh);

        tocar(fundo, MotionEvent.ACTION_DOWN, largura / 2f, altura / 2f);
        tocar(fundo, MotionEvent.ACTION_UP, largura / 2f, altura / 2f);
        assertSame(texto, fundo.getElementoSel());
        assertTrue(fm.findFragmentByTag("fragmentMenuTexto").isResumed());

        arrastar(fundo, largura / 2f, altura / 2f, largura / 2f + 20, altura / 2f + 20);
        assertEquals(20, texto.getPosX(fw));
        assertEquals(20, texto.getPosY(fh));

        // resize handle: bottom-right corner
        arrastar(fundo, 20 + largura - botao / 2f, 20 + altura - botao / 2f, 20 + largura - botao / 2f + 60, 20 + altura - botao / 2f - 150);
        assertEquals(largura + 60, texto.getWidthMenosBorda(fw));
        assertEquals(altura - 150, texto.getHeightMenosBorda(fh));
        largura += 60;
        altura -= 150;

        // rotate handle: bottom-left corner, swept 178° about the centre, which snaps to 180°
        float cx = 20 + largura / 2f, cy = 20 + altura / 2f;
        float[] para = girar(20 + botao / 2f, 20 + altura - botao / 2f, 178, cx, cy);
        arrastar(fundo, 20 + botao / 2f, 20 + altura - botao / 2f, para[0], para[1]);
        assertEquals(180, texto.getRot());

        // turned on to 350° and then 15° more, it passes 360° and stands at 5°
        for (int graus : new int[] {350, 365}) {
            float[] de = girar(20 + botao / 2f, 20 + altura - botao / 2f, texto.getRot(), cx, cy);
            para = girar(20 + botao / 2f, 20 + altura - botao / 2f, graus, cx, cy);
            arrastar(fundo, de[0], de[1], para[0], para[1]);
        }
        assertEquals(5, texto.getRot());
        texto.setRot(180);

        // remove handle: top-right corner, where it is drawn once turned
        float[] remover = girar(20 + largura - botao / 2f, 20 + botao / 2f, 180, cx, cy);
        tocar(fundo, MotionEvent.ACTION_DOWN, remover[0], remover[1]);
        assertFalse(fundo.getElementosTela().contains(texto));
        assertNull(fundo.getElementoSel());

        // that tap fell on the bare background, whose menu opened; Cor goes one deeper
        assertEquals(1, fm.getBackStackEntryCount());
        clicar(menu(editor, "fragmentMenuBackground"), R.string.str_cor);
        assertEquals(2, fm.getBackStackEntryCount());
        View fechar = editor.findViewById(R.id.fabEditCloseMenuBottom);
        fechar.performClick();
        menu(editor, "fragmentMenuBackground");
        assertEquals(1, fm.getBackStackEntryCount());
        fechar.performClick();
        assertTrue(menu(editor, "fragmentMenuPrincipal").isShown());
        assertEquals(0, fm.getBackStackEntryCount());
        assertEquals(View.GONE, fechar.getVisibility());
    }

    /** A duplicated element joins the list 20 units off the original and is selected there, on the UI thread. */
    @Test
    public void elementoDuplicadoEntraESeleciona() throws Exception {
        ActivityEditor editor = abrirEditor();
        Background fundo = editor.getBackground();
        float fw = fundo.getFatorWidthFundoWork(), fh = fundo.getFatorHeightFundoWork();
        Texto texto = (Texto) fundo.getElementosTela().get(1);
        Thread[] selecao = new Thread[1];
        fundo.setOnActionsElementoEventListener((Background.OnActionsElementoEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {Background.OnActionsElementoEventListener.class}, (p, m, a) -> selecao[0] = Thread.currentThread()));

        fundo.duplicateElementoAsync(texto);
        Espera.tarefas();

        assertEquals(3, fundo.getElementosTela().size());
        Elemento copia = fundo.getElementosTela().get(2);
        assertSame(copia, fundo.getElementoSel());
        assertEquals(texto.getPosX(fw) + 20, copia.getPosX(fw));
        assertEquals(texto.getPosY(fh) + 20, copia.getPosY(fh));
        assertSame(Looper.getMainLooper().getThread(), selecao[0]);
    }

    /** Background.setAlignTela puts the selected element's (rotated) box against each edge or in the middle. */
    @Test
    public void alinharNaTelaUsaACaixaDoElementoGirado() throws Exception {
        ActivityEditor editor = abrirEditor();
        Background fundo = editor.getBackground();
        float fw = fundo.getFatorWidthFundoWork(), fh = fundo.getFatorHeightFundoWork();
        float larguraFundo = fundo.getWidthBackgroundScaled() * fundo.getScaleInversa();
        float alturaFundo = fundo.getHeightBackgroundScaled() * fundo.getScaleInversa();
        Texto texto = (Texto) fundo.getElementosTela().get(1);
        fundo.selectElemento(texto);
        int w = texto.getWidthMaisBorda(fw, fh), h = texto.getHeightMaisBorda(fw, fh);

        fundo.setAlignTela(Background.ALIGN_TELA_RIGHT);
        fundo.setAlignTela(Background.ALIGN_TELA_BOTTOM);
        assertEquals(larguraFundo, texto.getPosX(fw) + w, 1);
        assertEquals(alturaFundo, texto.getPosY(fh) + h, 1);
        fundo.setAlignTela(Background.ALIGN_TELA_CENTER_HORIZONTAL);
        fundo.setAlignTela(Background.ALIGN_TELA_CENTER_VERTICAL);
        assertEquals((larguraFundo - w) / 2, texto.getPosX(fw), 1);
        assertEquals((alturaFundo - h) / 2, texto.getPosY(fh), 1);

        // turned 90°, the box is h wide and w tall about the same centre
        texto.setRot(90);
        fundo.setAlignTela(Background.ALIGN_TELA_LEFT);
        fundo.setAlignTela(Background.ALIGN_TELA_TOP);
        assertEquals(0, texto.getPosX(fw) + w / 2f - h / 2f, 1);
        assertEquals(0, texto.getPosY(fh) + h / 2f - w / 2f, 1);
    }

    /** Elemento.addAnimation splits n keyframes into n − 1 back-to-back segments, each driving the property. */
    @Test
    public void animacaoComTresQuadrosViraDoisSegmentosSeguidos() throws Exception {
        ActivityEditor editor = abrirEditor();
        Texto texto = (Texto) editor.getBackground().getElementosTela().get(1);
        texto.addAnimation(new float[] {0, 50, 100}, 100, 1000, new ElementoAnimations.Fade(), new ElementoAnimations.Linear());
        assertEquals(2, texto.getAnimations().size());
        ElementoAnimation primeira = texto.getAnimations().get(0), segunda = texto.getAnimations().get(1);
        assertEquals(100, primeira.getStart());
        assertEquals(600, segunda.getStart());
        assertEquals(500, segunda.getDuration());
        assertEquals(50, segunda.getFrom(), 0);
        assertEquals(100, segunda.getTo(), 0);
        assertEquals(600, segunda.getValueAnimator().getStartDelay());

        segunda.getValueAnimator().setCurrentPlayTime(250);
        assertEquals(75, texto.getFadeAnimation(), 0.5f);
    }
}
