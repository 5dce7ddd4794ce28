package com.tordafen.storymaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;

import com.arthenica.mobileffmpeg.FFmpeg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Saving the story to the gallery, as an image or as an MP4 made by ffmpeg, the audio rules the
 * MP4 export rests on, and the project's thumbnails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class SalvarTest {

    /** The only file the save put in the gallery folder. */
    static File salvoNaGaleria(String sufixo) {
        File[] files = new File(Utilidades.getPastSalvarImg()).listFiles((d, n) -> n.endsWith(sufixo));
        assertEquals(1, files.length);
        return files[0];
    }

    /** ffprobe's stream types and duration of a media file, as "key=value" lines. */
    static String sondar(File file) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width,height:format=duration",
                "-of", "default=nw=1", file.getAbsolutePath()).redirectErrorStream(true).start();
        return new String(p.getInputStream().readAllBytes());
    }

    static double duracao(String sonda) {
        return Double.parseDouble(sonda.substring(sonda.indexOf("duration=") + 9).trim());
    }

    /** A file made by the real ffmpeg from its test sources. */
    static File gerarMidia(String sufixo, String... fontes) throws Exception {
        File f = File.createTempFile("midia", sufixo, RuntimeEnvironment.getApplication().getCacheDir());
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        for (String fonte : fontes) cmd.addAll(Arrays.asList("-f", "lavfi", "-i", fonte));
        cmd.addAll(Arrays.asList("-t", "1", "-pix_fmt", "yuv420p", f.getAbsolutePath()));
        assertEquals(0, new ProcessBuilder(cmd).redirectErrorStream(true).start().waitFor());
        return f;
    }

    /** A still template saves a full-size image of its background in the gallery, says so and asks for a review. */
    @Test
    public void salvarTemplateSemAnimacaoGeraImagemNaGaleria() throws Exception {
        ActivityEditor editor = SlotTest.abrirEditor("gratis", "gratis_1.pt");
        assertTrue(Utilidades.temPermissionGravarParticao());
        editor.findViewById(R.id.buttonEditorSalvar).performClick();
        Espera.tarefas();

        assertEquals(editor.getString(R.string.str_imagem_salva_galeria), ShadowToast.getTextOfLatestToast());
        Bitmap imagem = BitmapFactory.decodeFile(salvoNaGaleria(".jpg").getAbsolutePath());
        assertEquals(1080, imagem.getWidth());
        assertEquals(1920, imagem.getHeight());
        int cor = editor.getBackground().getCorSolidaBackground();
        int canto = imagem.getPixel(5, 5);
        assertTrue(Math.abs(Color.red(canto) - Color.red(cor)) + Math.abs(Color.green(canto) - Color.green(cor)) + Math.abs(Color.blue(canto) - Color.blue(cor)) < 12);
        assertEquals(Intent.ACTION_VIEW, shadowOf(editor).getNextStartedActivity().getAction());
    }

    /** Red, green, blue and yellow quarters inside a white border, as a picture file. */
    private static File quartos(int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        int[] cores = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        Paint p = new Paint();
        for (int i = 0; i < 4; i++) {
            p.setColor(cores[i]);
            new Canvas(b).drawRect(i % 2 == 0 ? w / 10 : w / 2, i < 2 ? w / 10 : h / 2, i % 2 == 0 ? w / 2 : w - w / 10, i < 2 ? h / 2 : h - w / 10, p);
        }
        return SlotTest.png(b);
    }

    /** Each quarter, clear of the slot and the text, and the border at the bottom right. */
    private static void assertQuartos(String nome, Bitmap imagem) {
        float[] x = {0.3f, 0.7f, 0.3f, 0.7f, 0.97f}, y = {0.15f, 0.15f, 0.8f, 0.8f, 0.98f};
        int[] cores = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.WHITE};
        for (int i = 0; i < 5; i++) {
            int c = imagem.getPixel((int) (x[i] * imagem.getWidth()), (int) (y[i] * imagem.getHeight()));
            int diferenca = Math.abs(Color.red(c) - Color.red(cores[i])) + Math.abs(Color.green(c) - Color.green(cores[i])) + Math.abs(Color.blue(c) - Color.blue(cores[i]));
            assertTrue(nome + " " + i + ": " + Integer.toHexString(c), diferenca < 90);
        }
    }

    /**
     * A picture background (as the crop hands it over), small or large, comes out whole, as the
     * editor shows it: in the saved image and, shrunk, in the project's "t" and "tt" thumbnails.
     */
    @Test
    public void fundoDeImagemSaiInteiroNaImagemENasMiniaturas() throws Exception {
        ActivityEditor editor = SlotTest.abrirEditor("gratis", "gratis_2.pt");
        Background fundo = editor.getBackground();
        for (int escala : new int[] {1, 3}) {
            fundo.setBitmapBackgroundFile(quartos(720 * escala, 1280 * escala));
            Espera.tarefas();
            editor.findViewById(R.id.buttonEditorSalvar).performClick();
            Espera.tarefas();
            File salvo = salvoNaGaleria("");
            assertQuartos("imagem " + escala, BitmapFactory.decodeFile(salvo.getAbsolutePath()));
            salvo.delete();
        }

        Utilidades.MODO_EDITOR_TEMPLATE = true;
        try {
            fundo.atualizarProjetoSalvar();
        } finally {
            Utilidades.MODO_EDITOR_TEMPLATE = false;
        }
        for (String miniatura : new String[] {"t", "tt"}) {
            byte[] bytes = Background.getBytesFileProjeto(fundo.getFileProjetoTemp(), miniatura, false);
            assertQuartos(miniatura, BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        }
    }

    /** An animated template saves an MP4 (FFMpegCreator's arguments run by ffmpeg) lasting the template's minDuration. */
    @Test
    public void salvarTemplateAnimadoGeraVideoNaGaleria() throws Exception {
        ActivityEditor editor = SlotTest.abrirEditor("animados", "animados_1.pt");
        editor.findViewById(R.id.buttonEditorSalvar).performClick();
        Espera.tarefas();

        assertEquals(editor.getString(R.string.str_video_salvo_galeria), ShadowToast.getTextOfLatestToast());
        String sonda = sondar(salvoNaGaleria(".mp4"));
        assertTrue(sonda, sonda.contains("codec_type=video\nwidth=1080\nheight=1920"));
        assertEquals(editor.getBackground().getMinDuration() / 1000.0, duracao(sonda), 0.1);
    }

    /**
     * Where no video can be made (before Android 7.0), saving an animated template or a story with
     * added audio fails without a crash: the progress dialog closes and the editor shows again.
     */
    @Test
    public void semSuporteAVideoSalvarFalhaEDevolveOEditor() throws Exception {
        File audio = EditorFundoTest.midia("som.m4a", "-f lavfi -i sine");
        for (String pacote : new String[] {"animados", "gratis"}) {
            Background fundo = SlotTest.abrirEditor(pacote, pacote + "_1.pt").getBackground();
            if (pacote.equals("gratis")) {
                fundo.setAudioBackgroundFile(audio.getAbsolutePath());
            }
            int sdk = Build.VERSION.SDK_INT;
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
            try {
                fundo.salvarImagem(false, false);
                Espera.tarefas();
            } finally {
                ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            }
            assertFalse(pacote, ShadowDialog.getLatestDialog().isShowing());
            assertEquals(pacote, View.VISIBLE, fundo.getVisibility());
        }
    }

    /** Added audio is mixed into a video over a colour base: the MP4 keeps both streams and the given duration. */
    @Test
    public void audioAdicionadoEntraNoVideoSobreCor() throws Exception {
        File audio = gerarMidia(".m4a", "sine=frequency=440:duration=3");
        File imagem = SlotTest.png(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        File saida = new File(RuntimeEnvironment.getApplication().getCacheDir(), "saida.mp4");
        FFMpegCreator creator = new FFMpegCreator(FFMpegCreator.MediaType.COLOR, "black", 320, 240, null,
                Utilidades.strTimeFormatFFmpeg(1000), false, audio.getAbsolutePath(), false, saida.getAbsolutePath());
        creator.addOverlay(FFMpegCreator.MediaType.IMAGE, imagem.getAbsolutePath(), 0, 0, 320, 240, null, 0, false, new ArrayList<>());
        creator.build();

        assertEquals(0, FFmpeg.execute(creator.getCommands().toArray(new String[0])));
        String sonda = sondar(saida);
        assertTrue(sonda, sonda.contains("codec_type=audio") && sonda.contains("codec_type=video"));
        assertEquals(1.0, duracao(sonda), 0.1);
    }

    /** Only a video that holds an audio stream counts as having audio (a wrong yes breaks the export's amix). */
    @Test
    public void videoComESemAudio() throws Exception {
        assertTrue(Utilidades.isVideoHaveAudioTrack(gerarMidia(".mp4", "testsrc=size=160x120:rate=10", "sine").getAbsolutePath()));
        assertFalse(Utilidades.isVideoHaveAudioTrack(gerarMidia(".mp4", "testsrc=size=160x120:rate=10").getAbsolutePath()));
        assertFalse(Utilidades.isVideoHaveAudioTrack(""));
    }
}
