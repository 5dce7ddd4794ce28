package com.tordafen.storymaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * The project archive: listed and opened from the home, saved and shared from the editor, kept
 * across recreation, read by the crop screen; and the archive's own rules.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjetoTest {

    /** The intent that opens the given free template, from the home as the user does it. */
    private Intent abrirTemplate(int posicao) throws Exception {
        ActivityMain main = InicioTest.iniciarMain();
        main.abrirTemplate(ActivityMain.PACOTES[0], posicao);
        InicioTest.sairMain();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Opens the project list and chooses the named one; returns the intent it starts. */
    private Intent escolherProjeto(String nome) throws Exception {
        ActivityMain main = InicioTest.iniciarMain();
        main.abrirProjetos();
        ListView lista = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        boolean listado = false;
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            TextView tv = lista.getAdapter().getView(i, null, lista).findViewById(R.id.tvNomeProjeto);
            if (tv.getText().toString().equals(nome)) {
                listado = lista.performItemClick(tv, i, 0);
            }
        }
        InicioTest.sairMain();
        assertTrue(nome + " listado", listado);
        return shadowOf(main).getNextStartedActivity();
    }


    private static void assertElementos(Background background, Class<?>... tipos) {
        ArrayList<Elemento> elementos = background.getElementosTela();
        assertEquals(tipos.length, elementos.size());
        for (int i = 0; i < tipos.length; i++) {
            assertEquals(tipos[i], elementos.get(i).getClass());
        }
    }

    /** Each archive of the projects folder is listed by name, and choosing one opens that file. */
    @Test
    public void projetosDaPastaSaoListadosEAbremOEscolhido() throws Exception {
        for (String nome : new String[] {"a.pt", "b.pt"}) {
            try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("templates/gratis/gratis_1.pt");
                 OutputStream out = new FileOutputStream(new File(Utilidades.getPastSalvarProjeto(), nome))) {
                in.transferTo(out);
            }
        }

        Intent it = escolherProjeto("b.pt");

        assertEquals(ActivityEditor.class.getName(), it.getComponent().getClassName());
        assertEquals(new File(Utilidades.getPastSalvarProjeto(), "b.pt").getAbsolutePath(), it.getStringExtra("fileOpen"));
    }

    /**
     * The toolbar's save writes the project under the template's name into the projects folder,
     * its "t" thumbnail showing the whole linear gradient (red at the top, blue at the bottom); it
     * reopens from the home list with its elements, still a template ("tt" is kept).
     */
    @Test
    public void projetoSalvoPelaToolbarReabreDaListaComElementos() throws Exception {
        ActivityEditor editor = InicioTest.editor(abrirTemplate(0));
        editor.adicionarTexto(null);
        editor.getBackground().setCoresLinearGradienteBackground(Arrays.asList(Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE));
        editor.getBackground().setTipoCorBackground(2);
        shadowOf(editor).clickMenuItem(R.id.actionSalvarProjeto);
        Espera.tarefas();
        byte[] t = Background.getBytesFileProjeto(new File(Utilidades.getPastSalvarProjeto(), "gratis_1.pt"), "t", false);
        Bitmap thumb = BitmapFactory.decodeByteArray(t, 0, t.length);
        assertTrue(Color.red(thumb.getPixel(5, 5)) > 200 && Color.blue(thumb.getPixel(5, thumb.getHeight() - 5)) > 200);

        Background reaberto = InicioTest.editor(escolherProjeto("gratis_1.pt")).getBackground();

        assertElementos(reaberto, Imagem.class, Texto.class, Texto.class);
        assertEquals("Meu story", ((Texto) reaberto.getElementosTela().get(1)).getText());
        assertTrue(reaberto.isTemplate());
    }

    /** The toolbar's share sends the project archive with a type and a content uri. */
    @Test
    public void compartilharProjetoEnviaArquivoComTipo() throws Exception {
        Espera.limparFileProvider();
        ActivityEditor editor = InicioTest.editor(abrirTemplate(0));
        shadowOf(editor).clickMenuItem(R.id.actionCompartilharProjeto);
        Espera.tarefas();

        Intent envio = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertNotNull(envio.getType());
        Uri uri = envio.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());

        File copia = Utilidades.createTemporaryFile("enviado", ".pt");
        try (InputStream in = editor.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copia)) {
            in.transferTo(out);
        }
        assertNotNull(Background.getBytesFileProjeto(copia, "e", true));
    }

    /** A recreated editor holds the same elements as before, the added text included. */
    @Test
    public void editorRecriadoMantemElementos() throws Exception {
        Intent it = abrirTemplate(0);
        ActivityController<ActivityEditor> controller = Robolectric.buildActivity(ActivityEditor.class, it).setup();
        Espera.tarefas();
        controller.get().adicionarTexto(null);

        Bundle estado = new Bundle();
        controller.pause().saveInstanceState(estado).stop().destroy();
        ActivityEditor recriado = Robolectric.buildActivity(ActivityEditor.class, it)
                .create(estado).start().restoreInstanceState(estado).postCreate(estado).resume().visible().get();
        Espera.tarefas();

        assertElementos(recriado.getBackground(), Imagem.class, Texto.class, Texto.class);
    }

    /**
     * A camera photo for the slot of gratis_2 (its shape is in the archive) reaches the crop
     * screen with the project's path, and the crop screen cuts it with that shape.
     */
    @Test
    public void fotoDaCameraChegaAoCropComFormaDoProjeto() throws Exception {
        Espera.limparFileProvider();
        ActivityEditor editor = InicioTest.editor(abrirTemplate(1));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Background background = editor.getBackground();
        background.selectElemento(background.getElementosTela().get(0));

        editor.openImagemCameraTemplate(null);
        ShadowActivity.IntentForResult camera = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(8, camera.requestCode);
        Bitmap foto = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        foto.eraseColor(Color.RED);
        try (OutputStream out = editor.getContentResolver().openOutputStream((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            foto.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        shadowOf(editor).receiveResult(camera.intent, Activity.RESULT_OK, null);

        Intent it = shadowOf(editor).getNextStartedActivity();
        assertEquals(ActivityCrop.class.getName(), it.getComponent().getClassName());
        assertEquals(background.getFileProjetoTemp().getAbsolutePath(), it.getStringExtra("pathProjeto"));

        ActivityCrop crop = Robolectric.buildActivity(ActivityCrop.class, it).setup().get();
        CropView cropView = crop.findViewById(R.id.customView);
        Bitmap tela = Bitmap.createBitmap(cropView.getWidth(), cropView.getHeight(), Bitmap.Config.ARGB_8888);
        cropView.draw(new Canvas(tela));
        int centro = tela.getPixel(tela.getWidth() / 2, tela.getHeight() / 2);
        int canto = tela.getPixel(2, 2);
        assertTrue(Color.red(centro) > 200 && Color.green(centro) < 50);
        assertTrue(Color.red(canto) < 200);
    }

    /**
     * addFileProjeto replaces an entry of the same name and keeps the others; encrypted entries
     * read back equal through decrypt, plain ones as written; a missing entry reads as null.
     */
    @Test
    public void arquivoDoProjetoTrocaEntradaEMantemOutras() throws Exception {
        Background background = new Background(RuntimeEnvironment.getApplication());
        File file = background.getFileProjetoTemp();
        adicionar(background, "x", "um", true);
        adicionar(background, "y", "plano", false);
        adicionar(background, "x", "dois", true);

        assertEquals("dois", new String(Background.getBytesFileProjeto(file, "x", true)));
        assertFalse("dois".equals(new String(Background.getBytesFileProjeto(file, "x", false))));
        assertEquals("plano", new String(Background.getBytesFileProjeto(file, "y", false)));
        assertArrayEquals(Utilidades.intToByteArray(71), Background.getBytesFileProjeto(file, "v", true));
        assertNull(Background.getBytesFileProjeto(file, "z", true));
    }

    private static void adicionar(Background background, String nome, String valor, boolean cifrar) {
        ArrayList<FileBytes> bytes = new ArrayList<>();
        bytes.add(new FileBytes(nome, valor.getBytes()));
        background.addFileProjeto(background.getFileProjetoTemp(), null, bytes, null, cifrar, nome);
    }

    /**
     * Saving state while a queued rewrite of the archive is still writing (held here on a pipe
     * that gives its new entry) waits for it: the archive keeps that entry and ends with the
     * saved elements, the added text included.
     */
    @Test
    public void salvarEstadoEsperaReescritaEmCurso() throws Exception {
        ActivityEditor editor = InicioTest.editor(abrirTemplate(0));
        Background background = editor.getBackground();
        File file = background.getFileProjetoTemp();
        File cano = new File(editor.getCacheDir(), "cano");
        cano.delete();
        assertEquals(0, new ProcessBuilder("mkfifo", cano.getAbsolutePath()).start().waitFor());
        ArrayList<FileName> nomes = new ArrayList<>();
        nomes.add(new FileName("x", cano));
        background.addFileProjetoAsync(file, null, null, nomes, true, "x");
        for (int i = 0; i < 200 && file.length() > 0; i++) {
            Thread.sleep(10);
        }
        editor.adicionarTexto(null);
        new Thread(() -> {
            try (OutputStream out = new FileOutputStream(cano)) {
                Thread.sleep(1500);
                out.write('x');
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start();

        background.onSaveInstanceState();
        Espera.tarefas();

        assertEquals("x", new String(Background.getBytesFileProjeto(file, "x", true)));
        assertEquals(3, new String(Background.getBytesFileProjeto(file, "e", true)).split("\"tipo\"").length - 1);
    }

    /** In the template editor a template archive opens as a plain project, not as a template. */
    @Test
    public void editorDeTemplateAbreTemplateComoProjeto() throws Exception {
        Intent it = abrirTemplate(0);
        Utilidades.MODO_EDITOR_TEMPLATE = true;
        try {
            Background background = InicioTest.editor(it).getBackground();
            assertFalse(background.isTemplate());
            assertEquals(2, background.getElementosTela().size());
        } finally {
            Utilidades.MODO_EDITOR_TEMPLATE = false;
        }
    }

    /** ffmpeg's time format keeps its digits and dot whatever the default locale. */
    @Test
    public void tempoFFmpegIndependeDoLocale() {
        Locale padrao = Locale.getDefault();
        try {
            for (Locale locale : new Locale[] {Locale.GERMANY, Locale.forLanguageTag("ar-EG")}) {
                Locale.setDefault(locale);
                assertEquals("00:01:01.500", Utilidades.strTimeFormatFFmpeg(61500));
                assertEquals("01:02:03.004", Utilidades.strTimeFormatFFmpeg(3723004));
            }
        } finally {
            Locale.setDefault(padrao);
        }
    }
}
