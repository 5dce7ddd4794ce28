/*
 * Builds each shipped template by driving a real ActivityEditor. For each template it opens a new
 * project, paints a solid background, adds an image slot that is turned into a template, and adds
 * a text, then optionally animates both. It then saves the project into assets and copies the
 * archive's thumbnail into res. Every template goes through the same private gerar, and the static
 * template-editor flag is switched on before the batch and off after it. Each step that starts
 * background work is followed by Espera.tarefas, so the next step sees its result.
 */
package com.tordafen.storymaker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Makes the shipped template archives with the app's own editor and save path in template-editor
 * mode (not part of `mvn test`): `mvn -B test -Dtest=GerarTemplates
 * -Dsurefire.failIfNoSpecifiedTests=false` writes src/main/assets/templates/<id>/<id>_<n>.pt and
 * each archive's "tt" thumbnail as src/main/res/drawable-nodpi/<id>_<n>.jpg.
 */
@RunWith(RobolectricTestRunner.class)
public class GerarTemplates {

    @Test
    public void gerar() throws Exception {
        Utilidades.MODO_EDITOR_TEMPLATE_STORY_MAKER = true;
        gerar("gratis", 1, "", false, Crop.getCrop("aspecto_original").getDadosFormaCrop(), Color.rgb(255, 236, 179));
        // An empty pacotePago leaves a template free; this shape is built with LocalResCrop.ZIP,
        // so this call takes the archive branch below.
        gerar("gratis", 2, "", false, new Crop.DadosFormaCrop("forma_projeto", "", "forma_projeto", Crop.TipoCrop.FORMA, Crop.LocalResCrop.ZIP, 0, 0, 0, 0), Color.rgb(200, 230, 201));
        gerar("animados", 1, "", true, Crop.getCrop("aspecto_circulo").getDadosFormaCrop(), Color.rgb(187, 222, 251));
        gerar("pacote1", 1, "pacote1_compra", false, Crop.getCrop("aspecto_coracao").getDadosFormaCrop(), Color.rgb(248, 187, 208));
        gerar("pacote1", 2, "pacote1_compra", false, Crop.getCrop("aspecto_estrela").getDadosFormaCrop(), Color.rgb(225, 190, 231));
        Utilidades.MODO_EDITOR_TEMPLATE_STORY_MAKER = false;
    }

    /**
     * One template: a plain colour background, a text and an empty image slot with the given
     * shape; a shape kept in the archive (ZIP) is stored there under its res name.
     */
    private void gerar(String id, int n, String pacotePago, boolean animado, Crop.DadosFormaCrop forma, int cor) throws Exception {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ActivityEditor.class);
        it.putExtra("fileOpen", new File(Utilidades.getPastaWork(), "novo.pt").getAbsolutePath());
        ActivityEditor editor = Robolectric.buildActivity(ActivityEditor.class, it).setup().get();
        Espera.tarefas();
        Background background = editor.getBackground();
        background.setCorSolidaBackground(cor);
        background.setTipoBackgroundCor();

        float fw = background.getFatorWidthFundoWork();
        float fh = background.getFatorHeightFundoWork();

        // For a shape kept in the archive, the heart drawable is copied to a temporary PNG and
        // added to the project under forma.getRes(), which is "forma_projeto" in the second call.
        if (forma.getLocalResCrop() == Crop.LocalResCrop.ZIP) {
            ArrayList<FileName> fileNames = new ArrayList<>();
            fileNames.add(new FileName(forma.getRes(), copiarDrawable("forma_coracao")));
            background.addFileProjetoAsync(background.getFileProjetoTemp(), null, null, fileNames, true, forma.getRes());
        }

        // A 600 by 600 grey PNG is written as the slot's work file before the slot is converted.
        Bitmap foto = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        foto.eraseColor(Color.GRAY);
        File fileFoto = Utilidades.createTemporaryFile("slot", ".png");
        try (FileOutputStream out = new FileOutputStream(fileFoto)) {
            foto.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Position and size are work units scaled by fw and fh, but both width and height use fw,
        // so the slot is as tall as it is wide: with fw 2 and fh 3 it sits at 30, 75 and measures
        // 140 by 140.
        Imagem slot = new Imagem(background, background.gerarNovoId(), Math.round(15 * fw), Math.round(25 * fh), Math.round(70 * fw), Math.round(70 * fw), fw, fh);
        slot.setDadosFormaCrop(forma);
        background.addElemento(slot);
        slot.setFileWork(fileFoto);
        // The work file is applied asynchronously, so the tasks are drained before the slot is
        // converted.
        Espera.tarefas();
        slot.converterParaTemplate();

        editor.adicionarTexto(null);
        Texto texto = (Texto) background.getElementoSel();
        texto.setText("Meu story");
        background.deselectAllElements(null);

        if (animado) {
            texto.addAnimation(new float[] {0, 100}, 0, 1000, new ElementoAnimations.Fade(), new ElementoAnimations.AnimationFade());
            // Three keyframes over 2000 ms become two back-to-back segments, by the same split as
            // EditorToqueTest's animation case: zoom goes from 0 to 20 during 0 to 1000 ms and
            // from 20 back to 0 during 1000 to 2000 ms.
            slot.addAnimation(new float[] {0, 20, 0}, 0, 2000, new ElementoAnimations.Zoom(), new ElementoAnimations.QuadraticEaseIn());
        }
        Espera.tarefas();

        // pacotePago is set just before saving, so it is written with the project.
        background.getDadosBackground().pacotePago = pacotePago;
        File pasta = new File("src/main/assets/templates/" + id);
        pasta.mkdirs();
        File file = new File(pasta, id + "_" + n + ".pt");
        // Any archive left by an earlier run is deleted, so salvarProjeto writes a fresh one.
        file.delete();
        background.salvarProjeto(file);

        // The saved archive's "tt" entry is copied out unchanged as the drawable thumbnail.
        byte[] thumb = Background.getBytesFileProjeto(file, "tt", false);
        try (FileOutputStream out = new FileOutputStream("src/main/res/drawable-nodpi/" + id + "_" + n + ".jpg")) {
            out.write(thumb);
        }
        System.out.println("template " + file + ": " + background.getElementosTela().size() + " elements, " + file.length() + " bytes");
    }

    private File copiarDrawable(String nome) throws Exception {
        File file = Utilidades.createTemporaryFile(nome, ".png");
        // The drawable is found by name through getIdentifier, and its raw bytes are copied to a
        // temporary file that the caller adds to the project.
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(nome, "drawable", RuntimeEnvironment.getApplication().getPackageName());
        try (java.io.InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(id);
             FileOutputStream out = new FileOutputStream(file)) {
            in.transferTo(out);
        }
        return file;
    }
}
