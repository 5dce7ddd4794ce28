package com.tordafen.storymaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Filling a template's image slot through the picker and ActivityCrop, the crop shapes, and the
 * editor's preview mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class SlotTest {

    /** Copies a shipped template out of the assets and opens it in the editor. */
    static ActivityEditor abrirEditor(String pacote, String nome) throws Exception {
        File file = copiarTemplate(pacote, nome);
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ActivityEditor.class);
        it.putExtra("fileOpen", file.getAbsolutePath());
        ActivityEditor editor = Espera.iniciar(ActivityEditor.class, it).get();
        return editor;
    }

    static File copiarTemplate(String pacote, String nome) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), nome);
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("templates/" + pacote + "/" + nome)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    static <T extends Elemento> T elemento(Background background, Class<T> tipo) {
        for (Elemento e : background.getElementosTela()) {
            if (tipo.isInstance(e)) return tipo.cast(e);
        }
        return null;
    }

    /** A real red JPEG, 800x600, where the gallery would have it. */
    static File jpeg() throws Exception {
        Bitmap b = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        File f = File.createTempFile("foto", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** Opaque red, give or take the JPEG's loss. */
    static boolean vermelho(int pixel) {
        return Color.alpha(pixel) == 255 && Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16;
    }

    /** A finger's tap (down, up) on the element's centre, in screen pixels. */
    static void tocar(Background background, Elemento e) {
        float si = background.getScaleInversa();
        float fw = background.getFatorWidthFundoWork();
        float fh = background.getFatorHeightFundoWork();
        float x = (e.getPosX(fw) + e.getWidthMaisBorda(fw, fh) / 2) / si + background.getPosXCanvas();
        float y = (e.getPosY(fh) + e.getHeightMaisBorda(fw, fh) / 2) / si + background.getPosYCanvas();
        long t = SystemClock.uptimeMillis();
        background.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        background.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Runs ActivityCrop with the editor's intent, presses crop and returns its result. */
    static Intent recortar(Intent intent) throws Exception {
        ActivityCrop crop = Robolectric.buildActivity(ActivityCrop.class, intent).setup().get();
        Espera.tarefas();
        crop.findViewById(R.id.buttonCrop).performClick();
        Espera.tarefas();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        return shadowOf(crop).getResultIntent();
    }

    /** A tap on the empty slot opens the picker; the JPEG is cut to the slot's shape (kept in the archive) and fills it; a double tap on the filled slot opens the picker again. */
    @Test
    public void preencherSlotPelaGaleriaComAFormaDoSlot() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        ActivityEditor editor = abrirEditor("gratis", "gratis_2.pt");
        Background background = editor.getBackground();
        Imagem slot = elemento(background, Imagem.class);
        assertFalse(slot.isTemplateMidiaSet());

        tocar(background, slot);
        IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg())));

        IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(7, crop.requestCode);
        assertEquals("forma_projeto", ((Crop.DadosFormaCrop) crop.intent.getSerializableExtra("dadosFormaCrop")).getId());
        Intent resultado = recortar(crop.intent);
        shadowOf(editor).receiveResult(crop.intent, Activity.RESULT_OK, resultado);
        Espera.tarefas();

        assertTrue(slot.isTemplateMidiaSet());
        EditorTextoTest.assertTelaAtual(editor);
        Bitmap imagem = slot.getImageWork();
        assertTrue(vermelho(imagem.getPixel(imagem.getWidth() / 2, imagem.getHeight() / 2)));
        assertEquals(0, Color.alpha(imagem.getPixel(1, 1)));
        byte[] guardada = Background.getBytesFileProjeto(background.getFileProjetoTemp(), slot.getNomeFile(), true);
        assertArrayEquals(Files.readAllBytes(new File(resultado.getStringExtra("imageCroped")).toPath()), guardada);

        background.deselectAllElements(null);
        shadowOf(editor).clearNextStartedActivities();
        tocar(background, slot);
        assertNull(shadowOf(editor).getNextStartedActivity());
        tocar(background, slot);
        tocar(background, slot);
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(editor).getNextStartedActivity().getAction());
    }

    /** A drawable shape (circle) cuts the image to it, leaving the corners clear; an unknown crop id gives no crop. */
    @Test
    public void recorteComFormaDosDrawablesEIdDesconhecido() throws Exception {
        assertNull(Crop.getCrop("aspecto_inexistente"));
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ActivityCrop.class);
        it.putExtra("pathProjeto", copiarTemplate("gratis", "gratis_1.pt").getAbsolutePath());
        it.putExtra("tipoEditCrop", Crop.TipoEditCrop.ADD_IMAGE_TEMPLATE);
        it.putExtra("dadosFormaCrop", Crop.getCrop("aspecto_circulo").getDadosFormaCrop());
        it.putExtra("imageUri", Uri.fromFile(jpeg()).toString());

        Bitmap cortada = BitmapFactory.decodeFile(recortar(it).getStringExtra("imageCroped"));
        assertEquals(0, Color.alpha(cortada.getPixel(1, 1)));
        assertTrue(vermelho(cortada.getPixel(cortada.getWidth() / 2, cortada.getHeight() / 2)));
    }

    /** The preview button hides the bars and plays the animations (the text fades in); a tap on the background leaves preview. */
    @Test
    public void previaTocaAnimacoesEToqueSai() throws Exception {
        // A device's MediaPlayer reports start() with no media to its error listener; the
        // host's stand-in does the same only in EMULATE mode (by default it throws).
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        ActivityEditor editor = abrirEditor("animados", "animados_1.pt");
        Background background = editor.getBackground();
        Texto texto = elemento(background, Texto.class);

        editor.findViewById(R.id.fabVisualizar).performClick();
        assertTrue(background.getModoVisualizacao());
        assertTrue(background.getIsAnimating());
        assertFalse(editor.getSupportActionBar().isShowing());
        assertEquals(View.GONE, editor.findViewById(R.id.barraInferior).getVisibility());
        assertEquals(0f, texto.getFadeAnimation(), 0f);
        Espera.looper(30);
        assertTrue(texto.getFadeAnimation() > 0 && texto.getFadeAnimation() < 100);

        tocar(background, elemento(background, Imagem.class));
        assertFalse(background.getModoVisualizacao());
        assertFalse(background.getIsAnimating());
        assertTrue(editor.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.barraInferior).getVisibility());
    }
}
