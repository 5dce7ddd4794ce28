package com.tordafen.storymaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.arthenica.mobileffmpeg.FFmpeg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Saving the story to the gallery, as an image or as an MP4 made by ffmpeg, and the audio rules
 * the MP4 export rests on.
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

    /** Added audio is mixed into a video over a colour base: the MP4 keeps both streams and the given duration. */
    @Test
    public void audioAdicionadoEntraNoVideoSobreCor() throws Exception {
        File audio = gerarMidia(".m4a", "sine=frequency=440:duration=3");
        File imagem = File.createTempFile("camada", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(imagem)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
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
