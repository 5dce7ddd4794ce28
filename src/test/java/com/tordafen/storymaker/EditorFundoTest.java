package com.tordafen.storymaker;

import static com.tordafen.storymaker.EditorTextoTest.abrirEditor;
import static com.tordafen.storymaker.EditorTextoTest.clicar;
import static com.tordafen.storymaker.EditorTextoTest.menu;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Switch;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.glidebitmappool.GlideBitmapPool;
import com.jaredrummler.android.colorpicker.ColorPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * The background's colour, texture, gallery image and video, and the added audio.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class EditorFundoTest {

    /** The drawn background's pixel at a fraction of its width and height. */
    private static int pixel(Background fundo, float fx, float fy) {
        Bitmap tela = Bitmap.createBitmap(fundo.getWidth(), fundo.getHeight(), Bitmap.Config.ARGB_8888);
        fundo.draw(new Canvas(tela));
        return tela.getPixel(Math.round(fundo.getPosXCanvas() + fx * (fundo.getWidthBackgroundScaled() - 1)),
                Math.round(fundo.getPosYCanvas() + fy * (fundo.getHeightBackgroundScaled() - 1)));
    }

    private static void assertCor(int esperada, int cor) {
        for (int bit = 0; bit < 32; bit += 8) {
            assertEquals(Integer.toHexString(cor), (esperada >> bit) & 0xff, (cor >> bit) & 0xff, 20);
        }
    }

    /** A one-second media file made by ffmpeg, known to the host's MediaPlayer stand-in. */
    static File midia(String nome, String entradas) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), nome);
        String comando = "/usr/bin/ffmpeg -y " + entradas + " -t 1 " + file;
        assertEquals(0, new ProcessBuilder(comando.split(" ")).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return file;
    }

    /** Main menu → Fundo → that button of the background menu. */
    private static void menuFundo(ActivityEditor editor, int botao) {
        clicar(menu(editor, "fragmentMenuPrincipal"), R.string.str_fundo);
        clicar(menu(editor, "fragmentMenuBackground"), botao);
    }

    /** Pauses and resumes the menu under that tag, as leaving the app and coming back does, keeping its view. */
    private static void retomar(ActivityEditor editor, String tag) {
        FragmentManager fm = editor.getSupportFragmentManager();
        Fragment menu = fm.findFragmentByTag(tag);
        fm.beginTransaction().setMaxLifecycle(menu, Lifecycle.State.STARTED).commitNow();
        fm.beginTransaction().setMaxLifecycle(menu, Lifecycle.State.RESUMED).commitNow();
    }

    /** Background menu → Galeria: the picker (request 2000) answers the uri; gives the crop then asked for. */
    private static IntentForResult escolherNaGaleria(ActivityEditor editor, Uri uri, int pedidoCrop) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        menuFundo(editor, R.string.str_galeria);
        IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(2000, picker.requestCode);
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(pedidoCrop, crop.requestCode);
        assertEquals(ActivityCrop.class.getName(), crop.intent.getComponent().getClassName());
        return crop;
    }

    /** Background menu → Cor: solid, linear (orientation switch, a stop recoloured) and radial (size bar, kept when reopened), each as drawn. */
    @Test
    public void corDoFundoSolidaLinearERadialAparecemNoDesenho() throws Exception {
        ActivityEditor editor = abrirEditor();
        Background fundo = editor.getBackground();
        menuFundo(editor, R.string.str_cor);
        View cor = menu(editor, "fragmentMenuCor");
        ((ColorPickerView) cor.findViewById(R.id.colorPickerCor)).setColor(Color.BLUE, true);
        assertEquals(Color.BLUE, fundo.getCorSolidaBackground());
        assertCor(Color.BLUE, pixel(fundo, 0.5f, 0.5f));

        cor.findViewById(R.id.buttonCorLinearGradiente).performClick();
        assertEquals(2, fundo.getTipoCorBackground());
        assertEquals(Arrays.asList(Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE), fundo.getCoresLinearGradienteBackground());
        assertCor(Color.RED, pixel(fundo, 0.5f, 0f));
        ((Switch) cor.findViewById(R.id.switchOrientationLinearGradient)).setChecked(true);
        assertEquals(1, fundo.getOrientationLinearGradienteBackground());
        assertCor(Color.RED, pixel(fundo, 0f, 0.5f));
        assertCor(Color.BLUE, pixel(fundo, 0.99f, 0.5f));
        ((ViewGroup) cor.findViewById(R.id.llContColorsLinearGradiente)).getChildAt(3).performClick();
        ((ColorPickerView) menu(editor, "fragmentMenuCorGradiente").findViewById(R.id.colorPickerCor)).setColor(Color.MAGENTA, true);
        assertCor(Color.MAGENTA, pixel(fundo, 0.99f, 0.5f));
        editor.findViewById(R.id.fabEditCloseMenuBottom).performClick();

        cor = menu(editor, "fragmentMenuCor");
        int tamanho = fundo.getTamanhoRadialGradienteBackground();
        cor.findViewById(R.id.buttonCorRadialGradiente).performClick();
        assertEquals(tamanho, fundo.getTamanhoRadialGradienteBackground());
        ((SeekBar) cor.findViewById(R.id.seekBarTamanhoGradienteRadial)).setProgress(49);
        assertEquals(3, fundo.getTipoCorBackground());
        assertEquals(50, fundo.getTamanhoRadialGradienteBackground());
        cor.findViewById(R.id.buttonCorRadialGradiente).performClick();
        assertEquals(50, fundo.getTamanhoRadialGradienteBackground());
        assertCor(Color.RED, pixel(fundo, 0.5f, 0.5f));
        assertCor(Color.BLUE, pixel(fundo, 0f, 0f));
    }

    /** A stop's Remover drops it while more than two are left; with two, the background turns solid in the other. */
    @Test
    public void removerCorDoGradienteMantemDuasEDepoisVoltaASolida() throws Exception {
        ActivityEditor editor = abrirEditor();
        Background fundo = editor.getBackground();
        menuFundo(editor, R.string.str_cor);
        menu(editor, "fragmentMenuCor").findViewById(R.id.buttonCorLinearGradiente).performClick();
        for (int parada : new int[] {0, 2, 1}) {
            ((ViewGroup) menu(editor, "fragmentMenuCor").findViewById(R.id.llContColorsLinearGradiente)).getChildAt(parada).performClick();
            menu(editor, "fragmentMenuCorGradiente").findViewById(R.id.buttonRemoveCorGradiente).performClick();
            if (parada == 0) {
                assertEquals(Arrays.asList(Color.YELLOW, Color.GREEN, Color.BLUE), fundo.getCoresLinearGradienteBackground());
            }
        }
        assertEquals(Arrays.asList(Color.YELLOW, Color.GREEN), fundo.getCoresLinearGradienteBackground());
        assertEquals(1, fundo.getTipoCorBackground());
        assertEquals(Color.YELLOW, fundo.getCorSolidaBackground());
        assertEquals(View.VISIBLE, menu(editor, "fragmentMenuCor").findViewById(R.id.rlContCorUnica).getVisibility());
        assertEquals(2, editor.getSupportFragmentManager().getBackStackEntryCount());
    }

    /** Background menu → Textura: a tapped texture becomes the background and is archived as "tb"; the menu resumed again keeps one tap listener. */
    @Test
    public void texturaEscolhidaViraOFundoEVaiParaOArquivo() throws Exception {
        ActivityEditor editor = abrirEditor();
        Background fundo = editor.getBackground();
        menuFundo(editor, R.string.str_textura);
        retomar(editor, "fragmentMenuTextura");
        retomar(editor, "fragmentMenuTextura");
        Field ouvintes = RecyclerView.class.getDeclaredField("mOnItemTouchListeners");
        ouvintes.setAccessible(true);
        assertEquals(1, ((List<?>) ouvintes.get(menu(editor, "fragmentMenuTextura").findViewById(R.id.recyclerViewTexturas))).size());
        String[] texturas = editor.getResources().getStringArray(R.array.textures_array);
        int posicao = fundo.getDadosBackground().arquivoTextura.equals(texturas[1]) ? 2 : 1;
        EditorTextoTest.tocarItem(menu(editor, "fragmentMenuTextura").findViewById(R.id.recyclerViewTexturas), posicao);
        Espera.tarefas();
        assertTrue(fundo.isBackgroundTextura());
        assertEquals(texturas[posicao], fundo.getDadosBackground().arquivoTextura);
        byte[] tb = Background.getBytesFileProjeto(fundo.getFileProjetoTemp(), "tb", true);
        Bitmap textura = BitmapFactory.decodeResource(editor.getResources(), editor.getResources().getIdentifier(texturas[posicao], "drawable", editor.getPackageName()));
        assertCor(textura.getPixel(32, 32), BitmapFactory.decodeByteArray(tb, 0, tb.length).getPixel(32, 32));
    }

    /**
     * Image, then colour, then texture: the image's bitmap goes back to the pool once, so the pool
     * never hands it to two takers.
     */
    @Test
    public void fundoTrocadoDuasVezesDevolveAImagemAoPoolUmaVez() throws Exception {
        ActivityEditor editor = abrirEditor();
        Background fundo = editor.getBackground();
        fundo.setBitmapBackgroundFile(SlotTest.png(Bitmap.createBitmap(900, 1600, Bitmap.Config.ARGB_8888)));
        Espera.tarefas();
        int w = (int) fundo.getWidthBackgroundOriginal(), h = (int) fundo.getHeightBackgroundOriginal();
        menuFundo(editor, R.string.str_cor);
        Bitmap primeiro = GlideBitmapPool.getBitmap(w, h, Bitmap.Config.ARGB_8888);
        editor.findViewById(R.id.fabEditCloseMenuBottom).performClick();
        clicar(menu(editor, "fragmentMenuBackground"), R.string.str_textura);
        EditorTextoTest.tocarItem(menu(editor, "fragmentMenuTextura").findViewById(R.id.recyclerViewTexturas), 1);
        Espera.tarefas();
        assertTrue(fundo.isBackgroundTextura());
        assertNotSame(primeiro, GlideBitmapPool.getBitmap(w, h, Bitmap.Config.ARGB_8888));
    }

    /** Background menu → Galeria with an image: ActivityCrop (request 4) crops it and the crop becomes the background, archived as "b". */
    @Test
    public void imagemDaGaleriaPassaPeloCropEViraOFundo() throws Exception {
        ActivityEditor editor = abrirEditor();
        Background fundo = editor.getBackground();
        Bitmap foto = Bitmap.createBitmap(900, 1600, Bitmap.Config.ARGB_8888);
        foto.eraseColor(Color.rgb(0, 160, 80));
        IntentForResult pedido = escolherNaGaleria(editor, Uri.fromFile(SlotTest.png(foto)), 4);

        ActivityCrop crop = Robolectric.buildActivity(ActivityCrop.class, pedido.intent).setup().get();
        Espera.tarefas();
        crop.findViewById(R.id.buttonCrop).performClick();
        Espera.tarefas();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(editor).receiveResult(pedido.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        Espera.tarefas();
        assertFalse(fundo.isBackgroundCor() || fundo.isBackgroundTextura() || fundo.getIsBackgroundVideo());
        assertCor(Color.rgb(0, 160, 80), pixel(fundo, 0.5f, 0.5f));
        assertTrue(fundo.fileExistsProjeto(fundo.getFileProjetoTemp(), "b"));
    }

    /**
     * Background menu → Galeria with a gallery video (a content uri with no extension) asks
     * ActivityCrop for request 11. Its TextureView gets no surface on this host, so the answer is
     * the one onCropVideo gives for a 9:16 window; the video background's play/stop and sound
     * buttons then drive its player, also across a focus change and the texture's going and
     * coming back.
     */
    @Test
    public void videoDaGaleriaTocaParaEDesligaOSom() throws Exception {
        // As on a device, a new player plays at full volume, and a call in a wrong state sends
        // the player to its error state (the host's stand-in starts at 0 and ignores such calls).
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            player.setVolume(1, 1);
        });
        ActivityEditor editor = abrirEditor();
        Background fundo = editor.getBackground();
        File video = midia("video.mp4", "-f lavfi -i testsrc=size=320x240:rate=10 -f lavfi -i sine");
        IntentForResult pedido = escolherNaGaleria(editor, SlotTest.videoDaGaleria(), 11);
        assertEquals(Crop.TipoEditCrop.ADD_VIDEO_TEMPLATE, pedido.intent.getSerializableExtra("tipoEditCrop"));
        Intent resposta = new Intent().putExtra("isVideo", true).putExtra("uriVideo", video.getAbsolutePath())
                .putExtra("dadosCrop", pedido.intent.getSerializableExtra("dadosFormaCrop"))
                .putExtra("posX", 92).putExtra("posY", 0).putExtra("width", 135).putExtra("height", 240);
        shadowOf(editor).receiveResult(pedido.intent, Activity.RESULT_OK, resposta);
        Espera.tarefas();
        assertTrue(fundo.getIsBackgroundVideo() && fundo.isTemAudio());
        assertEquals(135f / 240f, fundo.getWidthBackgroundOriginal() / fundo.getHeightBackgroundOriginal(), 0.001f);

        // the background menu, opened again, now shows the video buttons
        editor.findViewById(R.id.fabEditCloseMenuBottom).performClick();
        clicar(menu(editor, "fragmentMenuPrincipal"), R.string.str_fundo);
        View menu = menu(editor, "fragmentMenuBackground");
        Button play = menu.findViewById(R.id.buttonPlayVideo);
        play.performClick();
        assertTrue(fundo.getVideoTextureView().isPlaying());
        assertEquals(editor.getString(R.string.str_stop_video), play.getText().toString());
        play.performClick();
        assertFalse(fundo.getVideoTextureView().isPlaying());
        assertEquals(editor.getString(R.string.str_play_video), play.getText().toString());

        menu.findViewById(R.id.buttonDesativarSom).performClick();
        assertTrue(fundo.getVideoTextureView().isDesativarAudio());
        assertEquals(0f, shadowOf(fundo.getVideoTextureView().mediaPlayer).getLeftVolume(), 0f);
        menu.findViewById(R.id.buttonDesativarSom).performClick();
        assertEquals(1f, shadowOf(fundo.getVideoTextureView().mediaPlayer).getLeftVolume(), 0f);

        // the window's focus coming back keeps a playing video where it is
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowSystemClock.advanceBy(Duration.ofMillis(400));
        editor.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fundo.getVideoTextureView().mediaPlayer.getCurrentPosition() >= 400);
        play.performClick();

        // its texture goes (as when the app leaves the screen): the sound button still works, and
        // the player built when the texture comes back keeps the sound off, also through a focus
        // change while it prepares
        VideoTextureView textureView = fundo.getVideoTextureView();
        SurfaceTexture textura = new SurfaceTexture(false);
        textureView.onSurfaceTextureDestroyed(textura);
        menu.findViewById(R.id.buttonDesativarSom).performClick();
        assertTrue(textureView.isDesativarAudio());
        textureView.onSurfaceTextureAvailable(textura, 100, 100);
        editor.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0f, shadowOf(textureView.mediaPlayer).getLeftVolume(), 0f);
        play.performClick();
        assertTrue(textureView.isPlaying());

        // resumed when the activity has no background, the menu hides the video buttons
        editor.setBackground(null);
        retomar(editor, "fragmentMenuBackground");
        assertEquals(View.GONE, play.getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.buttonDesativarSom).getVisibility());
    }

    /** Main menu's audio button asks for audio (request 12): a file without sound is not taken, a sound is, and a second press removes it. */
    @Test
    public void audioDeFundoAdicionadoERemovido() throws Exception {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        ActivityEditor editor = abrirEditor();
        Background fundo = editor.getBackground();
        View audio = menu(editor, "fragmentMenuPrincipal").findViewById(R.id.buttonAudio);
        for (File file : new File[] {midia("mudo.mp4", "-f lavfi -i testsrc"), midia("som.m4a", "-f lavfi -i sine")}) {
            audio.performClick();
            IntentForResult pedido = shadowOf(editor).getNextStartedActivityForResult();
            assertEquals(12, pedido.requestCode);
            assertEquals("audio/*", pedido.intent.getType());
            shadowOf(editor).receiveResult(pedido.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            assertEquals(file.getName().equals("som.m4a"), fundo.isTemAudioAdd());
        }
        // the view detached and attached again still plays and stops the sound in preview mode
        ViewGroup pai = (ViewGroup) fundo.getParent();
        int indice = pai.indexOfChild(fundo);
        pai.removeView(fundo);
        pai.addView(fundo, indice);
        fundo.setModoVisualizacao(true);
        fundo.setModoVisualizacao(false);
        audio.performClick();
        assertFalse(fundo.isTemAudioAdd());
    }
}
