/*
 * Builds the home screen from the static PACOTES array. For each package it copies the template
 * archives out of the assets, adds a title and a horizontal list, and sends taps to abrirTemplate.
 * abrirTemplate either starts the purchase screen as request 1 or opens the editor on the tapped
 * archive. The adapters list is filled in PACOTES order, so onActivityResult can refresh a
 * package's row by its index. abrirProjetos lists the projects folder in a dialog and opens the
 * chosen file the same way abrirTemplate does.
 */
package com.tordafen.storymaker;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Home screen: one row of templates per package, and the saved projects. A free or purchased
 * template opens in the editor; a locked one opens the purchase screen.
 */
public class ActivityMain extends AppCompatActivity {

    /**
     * The shipped packages: id, template files under assets/templates/<id>/, name, purchase id
     * (empty when free), animated, rewarded.
     */
    public static final Template[] PACOTES = new Template[] {
            new Template("gratis", new String[] {"gratis_1.pt", "gratis_2.pt"}, "Grátis", "", false, ""),
            new Template("animados", new String[] {"animados_1.pt"}, "Animados", "", true, ""),
            new Template("pacote1", new String[] {"pacote1_1.pt", "pacote1_2.pt"}, "Pacote Flores", "pacote1_compra", false, "")
    };

    /**
     * Index i here is the adapter of PACOTES[i]; onActivityResult depends on this order.
     */
    private final ArrayList<RecyclerView.Adapter> adapters = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        LinearLayout llContPacotes = findViewById(R.id.llContPacotes);

        // carregarTemplates runs first, so the package's DadosTemplate list is filled before taps
        // index into it.
        for (final Template template : PACOTES) {
            carregarTemplates(template);

            TextView textViewNome = new TextView(this);
            textViewNome.setText(template.getNome());
            textViewNome.setTextSize(18);
            llContPacotes.addView(textViewNome);

            RecyclerView recyclerView = new RecyclerView(this);
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            // Adding right after creation keeps adapters in step with PACOTES, one entry per
            // package.
            RecyclerView.Adapter adapter = template.isAnimated() ? new AdapterTemplatesAnimated(this, template) : new AdapterTemplates(this, template);
            adapters.add(adapter);
            recyclerView.setAdapter(adapter);
            // Each listener captures its own template, so a tap in a row always resolves against
            // that row's package.
            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    abrirTemplate(template, position);
                }

                // Long presses on templates are ignored.
                @Override
                public void onItemLongClick(View view, int position) {}
            }));
            llContPacotes.addView(recyclerView);
        }

        findViewById(R.id.buttonAbrirProjeto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                abrirProjetos();
            }
        });
    }

    /**
     * Copies the package's archives out of the assets on first use (animated ones where
     * AdapterTemplatesAnimated reads them) and fills its DadosTemplate list, each with the
     * drawable <id>_<n> as thumbnail.
     */
    private void carregarTemplates(Template template) {
        // Animated archives go to getPathAnimateds()/<id>, others to the internal files folder;
        // for example, "gratis" gives <filesDir>/templates/gratis.
        File pasta = new File(template.isAnimated() ? Utilidades.getPathAnimateds() : getFilesDir() + File.separator + "templates", template.getId());
        pasta.mkdirs();
        // PACOTES is static and outlives the activity, so without clearing, a recreated activity
        // would append the same entries again.
        template.getDadosTemplates().clear();

        for (int i = 0; i < template.getTemplates().length; i++) {
            File file = new File(pasta, template.getTemplates()[i]);
            // An archive already on disk is kept, so the asset is copied only on first use.
            if (!file.exists()) {
                try (InputStream in = getAssets().open("templates/" + template.getId() + "/" + file.getName());
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int lidos;
                    // Copies in chunks of at most 8192 bytes until read returns no more data.
                    while ((lidos = in.read(buffer)) > 0) {
                        out.write(buffer, 0, lidos);
                    }
                } catch (Exception e) {
                    // A failed copy is only printed; the entry below is still added with that
                    // path.
                    e.printStackTrace();
                }
            }
            // The thumbnail name is the package id and the 1-based index, so the first "gratis"
            // template looks up drawable "gratis_1"; getIdentifier gives 0 when there is none.
            int idDrawable = getResources().getIdentifier(template.getId() + "_" + (i + 1), "drawable", getPackageName());
            template.getDadosTemplates().add(new DadosTemplate(file, idDrawable));
        }
    }

    public void abrirTemplate(Template template, int position) {
        // A null or empty purchase id counts as free, as with "gratis" and "animados"; otherwise
        // the billing processor decides.
        if (template.getPago() != null && !template.getPago().equals("") && !BPMP.bp().isPurchased(template.getPago())) {
            Intent it = new Intent(this, ActivityComprarPacote.class);
            it.putExtra("idPacote", template.getId());
            it.putExtra("idCompraPacote", template.getPago());
            it.putExtra("nomePacote", template.getNome());
            it.putExtra("qtdTemplates", template.getTemplates().length);
            // Request code 1 is the one onActivityResult checks.
            startActivityForResult(it, 1);
        } else {
            // position indexes the DadosTemplate list, which follows the order of getTemplates().
            abrirEditor(template.getDadosTemplates().get(position).getFile());
        }
    }

    private void abrirEditor(File file) {
        Intent it = new Intent(this, ActivityEditor.class);
        // The editor gets the archive's absolute path under the "fileOpen" extra.
        it.putExtra("fileOpen", file.getAbsolutePath());
        startActivity(it);
    }

    /**
     * Lists the archives of the projects folder, each with its "t" thumbnail.
     */
    public void abrirProjetos() {
        // listFiles gives null when the folder can't be listed; the dialog then shows no items.
        final File[] files = new File(Utilidades.getPastSalvarProjeto()).listFiles();
        final ArrayList<DadosProjeto> arrDadosProjeto = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                arrDadosProjeto.add(new DadosProjeto(Background.getBytesFileProjeto(file, "t", false), file.getName()));
            }
        }

        new AlertDialog.Builder(this)
                .setAdapter(new AdapterAbrirProjetos(this, arrDadosProjeto), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes files directly; this works because arrDadosProjeto was
                        // built in the same order.
                        abrirEditor(files[which]);
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // ActivityComprarPacote answers with the package id as the extra's key.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            // The same index i picks the package and its adapter.
            for (int i = 0; i < PACOTES.length; i++) {
                if (data.getBooleanExtra(PACOTES[i].getId(), false)) {
                    // Rebinding the row lets its items be drawn again after the purchase.
                    adapters.get(i).notifyDataSetChanged();
                }
            }
        }
    }
}
