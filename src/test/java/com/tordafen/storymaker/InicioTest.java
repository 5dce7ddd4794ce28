package com.tordafen.storymaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.anjlab.android.iab.v3.BillingProcessor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * The home screen: the packages, opening a free template, the purchase screen and the purchase
 * check that guards the paid templates.
 */
@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    /** A processor that answers paid, for the tests only. */
    static class ProcessadorPago extends BillingProcessor {
        ProcessadorPago(Context context) {
            super(context, "", null);
        }

        @Override
        public boolean isPurchased(String productId) {
            return true;
        }
    }

    private BillingProcessor original;

    private void instalarProcessador(BillingProcessor bp) throws Exception {
        Field campo = BPMP.class.getDeclaredField("billingProcessor");
        campo.setAccessible(true);
        if (original == null) {
            original = (BillingProcessor) campo.get(null);
        }
        campo.set(null, bp);
    }

    @After
    public void restaurar() throws Exception {
        if (original != null) {
            instalarProcessador(original);
        }
    }

    private static ActivityController<ActivityMain> controllerMain;

    /** Starts the home and lets its previews load. */
    static ActivityMain iniciarMain() throws Exception {
        controllerMain = Espera.iniciar(ActivityMain.class, null);
        return controllerMain.get();
    }

    /**
     * Leaves the home: its animated previews stop when its window goes, so the next screen can
     * start (setup idles the looper).
     */
    static void sairMain() {
        controllerMain.pause().stop().destroy();
    }

    /** The item views of a package's list, after a layout pass. */
    private static RecyclerView lista(ActivityMain main, int pacote) {
        ViewGroup llContPacotes = main.findViewById(R.id.llContPacotes);
        return (RecyclerView) llContPacotes.getChildAt(pacote * 2 + 1);
    }

    private static int cadeado(RecyclerView lista, int posicao) {
        return lista.findViewHolderForAdapterPosition(posicao).itemView.findViewById(R.id.imageViewTemplateBlock).getVisibility();
    }


    private static Intent intentEditor(File file) {
        return new Intent(RuntimeEnvironment.getApplication(), ActivityEditor.class).putExtra("fileOpen", file.getAbsolutePath());
    }

    /** The start shows the three packages with their counts, only the paid one's items locked. */
    @Test
    public void inicioMostraPacotesComCadeadoNoPago() throws Exception {
        ActivityMain main = iniciarMain();

        assertTrue(lista(main, 0).getAdapter() instanceof AdapterTemplates);
        assertTrue(lista(main, 1).getAdapter() instanceof AdapterTemplatesAnimated);
        assertTrue(lista(main, 2).getAdapter() instanceof AdapterTemplates);
        assertEquals(2, lista(main, 0).getAdapter().getItemCount());
        assertEquals(1, lista(main, 1).getAdapter().getItemCount());
        assertEquals(2, lista(main, 2).getAdapter().getItemCount());

        assertNotEquals(View.VISIBLE, cadeado(lista(main, 0), 1));
        assertNotEquals(View.VISIBLE, cadeado(lista(main, 1), 0));
        assertEquals(View.VISIBLE, cadeado(lista(main, 2), 0));
        assertEquals(View.VISIBLE, cadeado(lista(main, 2), 1));
    }

    /** A free template opens in the editor as a template with its text and its image slot. */
    @Test
    public void templateGratisAbreNoEditorComElementos() throws Exception {
        ActivityMain main = iniciarMain();
        main.abrirTemplate(ActivityMain.PACOTES[0], 0);
        Intent it = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityEditor.class.getName(), it.getComponent().getClassName());
        sairMain();

        Background background = editor(it).getBackground();

        assertTrue(background.isTemplate());
        ArrayList<Elemento> elementos = background.getElementosTela();
        assertEquals(2, elementos.size());
        assertTrue(elementos.get(0) instanceof Imagem);
        assertTrue(elementos.get(1) instanceof Texto);
    }

    /**
     * A locked template opens the purchase screen, whose buy ends unpaid and whose preview shows
     * one page per template.
     */
    @Test
    public void templatePagoAbreCompraQueTerminaSemPagamento() throws Exception {
        ActivityMain main = iniciarMain();
        main.abrirTemplate(ActivityMain.PACOTES[2], 1);
        ShadowActivity.IntentForResult pedido = shadowOf(main).getNextStartedActivityForResult();
        Intent it = pedido.intent;
        assertEquals(1, pedido.requestCode);
        assertEquals(ActivityComprarPacote.class.getName(), it.getComponent().getClassName());
        assertEquals("pacote1", it.getStringExtra("idPacote"));
        assertEquals("pacote1_compra", it.getStringExtra("idCompraPacote"));
        assertEquals("Pacote Flores", it.getStringExtra("nomePacote"));
        assertEquals(2, it.getIntExtra("qtdTemplates", 0));
        sairMain();

        ActivityComprarPacote comprar = Robolectric.buildActivity(ActivityComprarPacote.class, it).setup().get();
        Espera.looper(20);
        comprar.findViewById(R.id.buttonBF).performClick();
        Espera.looper(20);
        assertNotEquals(Activity.RESULT_OK, shadowOf(comprar).getResultCode());
        assertFalse(comprar.isFinishing());

        comprar.findViewById(R.id.buttonBP).performClick();
        Intent preview = shadowOf(comprar).getNextStartedActivity();
        assertEquals(ActivityPreview.class.getName(), preview.getComponent().getClassName());
        assertEquals("pacote1", preview.getStringExtra("idPacote"));
        ActivityPreview activityPreview = Robolectric.buildActivity(ActivityPreview.class, preview).setup().get();
        ViewPager pager = activityPreview.findViewById(R.id.viewPagerPreview);
        assertEquals(2, pager.getAdapter().getCount());
    }

    /** A paid template archive loads no elements while unpaid, and all of them once paid. */
    @Test
    public void templatePagoSoCarregaComPagamento() throws Exception {
        iniciarMain();
        sairMain();
        File file = ActivityMain.PACOTES[2].getDadosTemplates().get(0).getFile();

        assertEquals(0, editor(intentEditor(file)).getBackground().getElementosTela().size());

        instalarProcessador(new ProcessadorPago(RuntimeEnvironment.getApplication()));
        assertEquals(2, editor(intentEditor(file)).getBackground().getElementosTela().size());
    }

    /**
     * Only a purchase answered RESULT_OK with the package id refreshes the home list, which then
     * drops the lock.
     */
    @Test
    public void compraConcluidaAtualizaLista() throws Exception {
        ActivityMain main = iniciarMain();
        main.abrirTemplate(ActivityMain.PACOTES[2], 0);
        Intent pedido = shadowOf(main).getNextStartedActivityForResult().intent;

        instalarProcessador(new ProcessadorPago(RuntimeEnvironment.getApplication()));
        shadowOf(main).receiveResult(pedido, Activity.RESULT_CANCELED, new Intent().putExtra("pacote1", true));
        Espera.looper(50);
        assertEquals(View.VISIBLE, cadeado(lista(main, 2), 0));

        shadowOf(main).receiveResult(pedido, Activity.RESULT_OK, new Intent().putExtra("pacote1", true));
        Espera.looper(50);
        assertEquals(View.GONE, cadeado(lista(main, 2), 0));
    }

    static ActivityEditor editor(Intent it) throws Exception {
        return Espera.iniciar(ActivityEditor.class, it).get();
    }
}
