/*
 * Drives the share flow under Robolectric: the editor saves a story and starts ActivityFinalizar,
 * and the test then builds that activity from the same intent. The shadow only records started
 * activities, so each button press is checked by reading the next recorded intent. The content uri
 * handed to other apps is read back through the content resolver and compared byte for byte with
 * the saved file. A second case gives the media player a failing data source and checks that the
 * screen still opens.
 */
package com.tordafen.storymaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * Sharing the finished story: the editor's share button hands the saved file to ActivityFinalizar,
 * which shows it and sends it to other apps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class FinalizarTest {

    /** Share saves the image and opens ActivityFinalizar with it; "others" sends it through a chooser as a readable content uri, Snapchat the same uri to its app; the rate button opens the store. */
    @Test
    public void compartilharMostraImagemEEnviaParaOutrosApps() throws Exception {
        // FileProvider caches its roots in a static map; clearing it first makes the uri built
        // below resolve against this run's folders, not against those of an earlier test.
        Espera.limparFileProvider();
        ActivityEditor editor = SlotTest.abrirEditor("gratis", "gratis_1.pt");
        editor.findViewById(R.id.buttonEditorCompartilhar).performClick();
        // Saving runs on AsyncTasks, so they and the main looper are drained before the started
        // intent is read; otherwise nothing would be recorded yet.
        Espera.tarefas();

        Intent it = shadowOf(editor).getNextStartedActivity();
        assertEquals(ActivityFinalizar.class.getName(), it.getComponent().getClassName());
        File imagem = new File(it.getStringExtra("fileImagemFinal"));
        // The recorded intent is replayed into a new ActivityFinalizar, so it receives the same
        // "fileImagemFinal" path that the test keeps for the byte comparison.
        ActivityFinalizar finalizar = Robolectric.buildActivity(ActivityFinalizar.class, it).setup().get();
        ImageView imageView = finalizar.findViewById(R.id.imageViewFinalizar);
        assertEquals(View.VISIBLE, imageView.getVisibility());
        assertNotNull(imageView.getDrawable());

        finalizar.findViewById(R.id.buttonShareOutros).performClick();
        Intent chooser = shadowOf(finalizar).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, so action, type and stream are
        // checked on that inner intent.
        Intent envio = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertEquals("image/*", envio.getType());
        Uri uri = envio.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        try (InputStream in = finalizar.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(imagem.toPath()), in.readAllBytes());
        }

        finalizar.findViewById(R.id.buttonShareSnapchat).performClick();
        // This button's recorded intent is also unwrapped through EXTRA_INTENT, and it must carry
        // the very uri that was shared above.
        envio = shadowOf(finalizar).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertEquals("com.snapchat.android", envio.getPackage());
        assertEquals("image/*", envio.getType());
        assertEquals(uri, envio.getParcelableExtra(Intent.EXTRA_STREAM));

        finalizar.findViewById(R.id.buttonMainAvaliar).performClick();
        Intent loja = shadowOf(finalizar).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, loja.getAction());
        assertEquals("market://details?id=com.tordafen.storymaker", loja.getDataString());
    }

    /** A saved video its player cannot open: the screen still opens, with the video view idle. */
    @Test
    public void videoQueNaoAbreDeixaATelaAbrir() throws Exception {
        Espera.limparFileProvider();
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "story.mp4");
        // The file is never written; registering an IOException for its path makes the player's
        // data source fail, so the asserts below check that the failure leaves the view visible
        // and idle.
        ShadowMediaPlayer.addException(DataSource.toDataSource(video.getAbsolutePath()), new IOException("ilegível"));
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ActivityFinalizar.class).putExtra("fileImagemFinal", video.getAbsolutePath());
        ActivityFinalizar finalizar = Robolectric.buildActivity(ActivityFinalizar.class, it).setup().get();
        VideoTextureView videoView = finalizar.findViewById(R.id.videoViewFinalizar);
        assertEquals(View.VISIBLE, videoView.getVisibility());
        assertFalse(videoView.isPlaying());
    }
}
