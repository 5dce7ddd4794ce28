package com.tordafen.storymaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Filling a template's slot with an image or a video through the picker and ActivityCrop, the
 * crop shapes and the crop's pinch, and the editor's preview mode.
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

    /** The bitmap as a lossless PNG, where the gallery would have it. */
    static File png(Bitmap b) throws Exception {
        File f = File.createTempFile("foto", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** ActivityCrop on a free template's slot with that image, as the editor opens it. */
    private static ActivityCrop abrirCrop(File imagem) throws Exception {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ActivityCrop.class);
        it.putExtra("pathProjeto", copiarTemplate("gratis", "gratis_1.pt").getAbsolutePath());
        it.putExtra("tipoEditCrop", Crop.TipoEditCrop.ADD_IMAGE_TEMPLATE);
        it.putExtra("dadosFormaCrop", Crop.getCrop("aspecto_original").getDadosFormaCrop());
        it.putExtra("imageUri", Uri.fromFile(imagem).toString());
        ActivityCrop crop = Robolectric.buildActivity(ActivityCrop.class, it).setup().get();
        Espera.tarefas();
        return crop;
    }

    /** Opaque red, give or take the JPEG's loss. */
    static boolean vermelho(int pixel) {
        return Color.alpha(pixel) == 255 && Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16;
    }

    /** Opaque blue, give or take the JPEG's loss. */
    static boolean azul(int pixel) {
        return Color.alpha(pixel) == 255 && Color.blue(pixel) > 240 && Color.red(pixel) < 16 && Color.green(pixel) < 16;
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

    /** A gallery video as real pickers give it: a content uri with no extension, typed video/mp4 by its provider. */
    static Uri videoDaGaleria() {
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public String getType(Uri uri) { return "video/mp4"; }
            public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
            public Uri insert(Uri uri, ContentValues v) { return null; }
            public int delete(Uri uri, String s, String[] a) { return 0; }
            public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
        return Uri.parse("content://media/external/video/media/101");
    }

    /** The activity's screen as drawn. */
    static Bitmap desenho(Activity activity) {
        View tela = activity.getWindow().getDecorView();
        Bitmap desenho = Bitmap.createBitmap(tela.getWidth(), tela.getHeight(), Bitmap.Config.ARGB_8888);
        tela.draw(new Canvas(desenho));
        return desenho;
    }

    /**
     * The video's heart as drawn on the editor's screen: down the middle of the slot the blue
     * border runs from the heart's dip to its tip, around the cut-out the video shows through.
     */
    static void assertCoracao(ActivityEditor editor) {
        Background background = editor.getBackground();
        Video video = elemento(background, Video.class);
        Bitmap desenho = desenho(editor);
        int[] xy = new int[2];
        background.getLocationInWindow(xy);
        float si = background.getScaleInversa();
        float fw = background.getFatorWidthFundoWork();
        float fh = background.getFatorHeightFundoWork();
        int x = Math.round((video.getPosX(fw) + video.getWidthMaisBorda(fw, fh) / 2f) / si + background.getPosXCanvas() + xy[0]);
        float y = video.getPosY(fh) / si + background.getPosYCanvas() + xy[1];
        float h = video.getHeightMaisBorda(fw, fh) / si;
        int primeiro = -1, ultimo = -1;
        for (int i = Math.round(y); i < y + h; i++) {
            int cor = desenho.getPixel(x, i);
            if (Color.blue(cor) > 200 && Color.red(cor) < 60) {
                primeiro = primeiro < 0 ? i : primeiro;
                ultimo = i;
            }
        }
        assertEquals(0.18f, (primeiro - y) / h, 0.03f);
        assertEquals(0.89f, (ultimo - y) / h, 0.03f);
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

    /** The Imagem and Video menus made while the activity has no background: their gallery button takes the background there at the tap, or does nothing. */
    @Test
    public void galeriaDosMenusFeitosSemFundo() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        ActivityEditor editor = abrirEditor("gratis", "gratis_2.pt");
        Background background = editor.getBackground();
        editor.setBackground(null);
        editor.openMenuImagem();
        View menu = EditorTextoTest.menu(editor, "fragmentMenuImagem");
        editor.setBackground(background);
        menu.findViewById(R.id.buttonOpenMenuGallery).performClick();
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(editor).getNextStartedActivity().getAction());

        editor.findViewById(R.id.fabEditCloseMenuBottom).performClick();
        EditorTextoTest.menu(editor, "fragmentMenuPrincipal");
        editor.setBackground(null);
        editor.openMenuVideo();
        EditorTextoTest.menu(editor, "fragmentMenuVideo").findViewById(R.id.buttonOpenMenuGallery).performClick();
        assertNull(shadowOf(editor).getNextStartedActivity());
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

    /**
     * A gallery video for gratis_2's heart slot goes to the video crop (request 10) and fills the
     * slot in the heart (the shape kept in the archive), also when the saved project is reopened
     * and when the editor is recreated.
     */
    @Test
    public void videoDaGaleriaNoSlotMantemFormaAoReabrirERecriar() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        ActivityEditor editor = abrirEditor("gratis", "gratis_2.pt");
        Background background = editor.getBackground();
        Imagem slot = elemento(background, Imagem.class);
        // a blue border, as a template's slot may have, draws the heart on screen
        slot.setBorderElemento(30, background.getFatorWidthFundoWork(), background.getFatorHeightFundoWork());
        slot.setBorderColorElemento(Color.BLUE);
        tocar(background, slot);
        IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        Uri uri = videoDaGaleria();
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(10, crop.requestCode);
        assertEquals(uri.toString(), crop.intent.getStringExtra("videoUri"));

        // ActivityCrop's video crop needs a surface this host lacks: its answer for a 320x320 window.
        File video = EditorFundoTest.midia("slot.mp4", "-f lavfi -i testsrc=size=320x568:rate=10");
        Intent resposta = new Intent().putExtra("isVideo", true).putExtra("uriVideo", video.getAbsolutePath())
                .putExtra("dadosCrop", crop.intent.getSerializableExtra("dadosFormaCrop")).putExtra("posX", 0).putExtra("posY", 124)
                .putExtra("width", 320).putExtra("height", 320).putExtra("widthVideo", 320).putExtra("heightVideo", 568);
        shadowOf(editor).receiveResult(crop.intent, Activity.RESULT_OK, resposta);
        Espera.tarefas();
        assertCoracao(editor);

        shadowOf(editor).clickMenuItem(R.id.actionSalvarProjeto);
        Espera.tarefas();
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ActivityEditor.class)
                .putExtra("fileOpen", new File(Utilidades.getPastSalvarProjeto(), "gratis_2.pt").getAbsolutePath());
        ActivityController<ActivityEditor> reaberto = Espera.iniciar(ActivityEditor.class, it);
        assertCoracao(reaberto.get());

        Bundle estado = new Bundle();
        reaberto.pause().saveInstanceState(estado).stop().destroy();
        ActivityEditor recriado = Robolectric.buildActivity(ActivityEditor.class, it)
                .create(estado).start().restoreInstanceState(estado).postCreate(estado).resume().visible().get();
        Espera.tarefas();
        assertCoracao(recriado);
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

    /** Two fingers span apart about (x, y): the event's second finger going down when acao is ACTION_POINTER_DOWN. */
    private static MotionEvent pinca(int acao, float x, float y, float span) {
        MotionEvent.PointerProperties[] dedos = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] pontos = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            dedos[i].id = i;
            dedos[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            pontos[i].x = x + (i - 0.5f) * span;
            pontos[i].y = y;
            pontos[i].pressure = 1;
        }
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, acao, 2, dedos, pontos, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** A pinch in ActivityCrop (span 300 to 600 px) zooms about the fingers: the picture's point under them stays put. */
    @Test
    public void pincaNoCropAmpliaSemMoverOPontoSobOsDedos() throws Exception {
        Bitmap foto = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 800; x++) {
            for (int y = 0; y < 600; y++) {
                foto.setPixel(x, y, Color.rgb(x * 255 / 799, y * 255 / 599, 0));
            }
        }
        ActivityCrop crop = abrirCrop(png(foto));
        CropView cropView = crop.findViewById(R.id.customView);
        float x = cropView.getWidth() / 2f, y = cropView.getHeight() / 2f;
        int[] xy = new int[2];
        cropView.getLocationInWindow(xy);
        int antes = desenho(crop).getPixel(Math.round(x) + xy[0], Math.round(y) + xy[1]);

        long t = SystemClock.uptimeMillis();
        cropView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - 150, y, 0));
        cropView.dispatchTouchEvent(pinca(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, 300));
        for (int span = 350; span <= 600; span += 50) {
            cropView.dispatchTouchEvent(pinca(MotionEvent.ACTION_MOVE, x, y, span));
        }
        int depois = desenho(crop).getPixel(Math.round(x) + xy[0], Math.round(y) + xy[1]);
        assertEquals(Color.red(antes), Color.red(depois), 4);
    }

    /**
     * An image given to the crop screen after its layout shows at once (left half red, right
     * blue); turned a quarter with rotateCrop, it comes out of the crop turned, red on top.
     */
    @Test
    public void imagemDadaDepoisDoLayoutSaiGiradaDoCrop() throws Exception {
        Bitmap foto = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        foto.eraseColor(Color.RED);
        Canvas canvas = new Canvas(foto);
        canvas.clipRect(300, 0, 600, 600);
        canvas.drawColor(Color.BLUE);
        ActivityCrop crop = abrirCrop(jpeg());
        CropView cropView = crop.findViewById(R.id.customView);
        cropView.setImageWork(png(foto).getAbsolutePath());
        int[] xy = new int[2];
        cropView.getLocationInWindow(xy);
        int x = xy[0] + cropView.getWidth() / 2, y = xy[1] + cropView.getHeight() / 2;
        Bitmap tela = desenho(crop);
        assertTrue(vermelho(tela.getPixel(x - 50, y)));
        assertTrue(azul(tela.getPixel(x + 50, y)));

        cropView.rotateCrop(90);
        crop.findViewById(R.id.buttonCrop).performClick();
        Espera.tarefas();
        Bitmap cortada = BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getStringExtra("imageCroped"));
        assertTrue(vermelho(cortada.getPixel(cortada.getWidth() * 3 / 4, cortada.getHeight() / 4)));
        assertTrue(azul(cortada.getPixel(cortada.getWidth() / 4, cortada.getHeight() * 3 / 4)));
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

    /** A slot replayed without a change keeps its offset, a video its zoom; a border with no image yet draws nothing; a copy made for the slot gets its own animators. */
    @Test
    public void slotRedesenhadoIgualEBordaSemImagemECopiaComAnimacoesProprias() throws Exception {
        ActivityEditor editor = abrirEditor("gratis", "gratis_1.pt");
        Background fundo = editor.getBackground();
        float fw = fundo.getFatorWidthFundoWork(), fh = fundo.getFatorHeightFundoWork();
        Imagem slot = elemento(fundo, Imagem.class);
        slot.overlayBoxX(25);
        assertTrue(EditorTextoTest.desenhar(slot, fundo).sameAs(EditorTextoTest.desenhar(slot, fundo)));

        Video video = new Video(slot, fundo.gerarNovoId(), fundo);
        video.setDadosCropVideo(0, 0, 100, 100);
        video.setBorderElemento(2, fw, fh);
        video.zoomAnimation(50);
        Bitmap[] desenhos = new Bitmap[2];
        for (int i = 0; i < 2; i++) {
            desenhos[i] = Bitmap.createBitmap(video.getWidthMaisBorda(fw, fh), video.getHeightMaisBorda(fw, fh), Bitmap.Config.ARGB_8888);
            video.drawCanvas(new Canvas(desenhos[i]), fw, fh, 1, 1, false, false, false);
        }
        assertTrue(desenhos[0].sameAs(desenhos[1]));

        Imagem vazia = new Imagem(fundo, fundo.gerarNovoId(), 0, 0, 100, 100, fw, fh);
        vazia.setBorderElemento(2, fw, fh);
        Bitmap branco = EditorTextoTest.desenhar(vazia, fundo);
        assertTrue(branco.sameAs(Bitmap.createBitmap(branco.getWidth(), branco.getHeight(), Bitmap.Config.ARGB_8888)));

        slot.addAnimation(new float[] {0, 100}, 0, 1000, new ElementoAnimations.Fade(), new ElementoAnimations.Linear());
        Imagem copia = new Imagem(slot, fundo.gerarNovoId(), fundo);
        slot.getAnimations().get(0).getValueAnimator().setCurrentPlayTime(500);
        assertEquals(50, slot.getFadeAnimation(), 1);
        assertEquals(100, copia.getFadeAnimation(), 0);
        copia.getAnimations().get(0).getValueAnimator().setCurrentPlayTime(250);
        assertEquals(25, copia.getFadeAnimation(), 1);
    }
}
