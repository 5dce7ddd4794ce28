/*
 * Shows one content pack for purchase, with its banner, name and store price, and offers buttons
 * to buy it, open a preview or close. A BillingProcessor is created in onCreate, and the buy
 * button starts a purchase only after onBillingInitialized has set bInitialized. The billing
 * library reports back through onActivityResult and the IBillingHandler callbacks. When the bought
 * product id matches idCompraPacote, ads are switched off and the activity finishes with RESULT_OK
 * and an extra keyed by the pack id. The processor is released in onDestroy.
 */
package com.tordafen.storymaker;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;

public class ActivityComprarPacote extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    /**
     * Set only by onBillingInitialized; until then buy clicks are ignored, so purchase is never
     * called on a processor that is not ready.
     */
    private boolean bInitialized = false;

    private BillingProcessor bp;
    private Button buttonBF;
    private Button buttonBP;
    private ImageView imageViewClose;
    /**
     * idPacote names the pack for the banner, the preview and the result extra, while
     * idCompraPacote is the store product id used for the price lookup and the purchase; both are
     * overwritten from intent extras and become null if those extras are absent.
     */
    private String idPacote = "";
    private String idCompraPacote = "";

    private int qtdTemplates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comprar_pacote);

        buttonBF = findViewById(R.id.buttonBF);
        buttonBP = findViewById(R.id.buttonBP);
        imageViewClose = findViewById(R.id.imageViewClose);

        idPacote = getIntent().getStringExtra("idPacote");
        idCompraPacote = getIntent().getStringExtra("idCompraPacote");

        ImageView imageViewBannerPacote = findViewById(R.id.imageViewBannerPacote);
        // The banner is looked up by name, e.g. pack id "abc" resolves drawable banner_abc;
        // getIdentifier returns 0 when no such drawable exists.
        int resID = getResources().getIdentifier("banner_"+ idPacote, "drawable", getPackageName());
        imageViewBannerPacote.setImageResource(resID);

        TextView textViewNomePacote = findViewById(R.id.textViewNomePacote);
        textViewNomePacote.setText(getIntent().getStringExtra("nomePacote"));

        qtdTemplates = getIntent().getIntExtra("qtdTemplates", 0);

        bp = new BillingProcessor(this, getChavePublica(), this);

        // The price is shown early from the processor returned by BPMP.bp() and again from bp once
        // it initializes; if neither has details, the button keeps its layout text.
        SkuDetails sku = (SkuDetails) BPMP.bp().getPurchaseListingDetails(idCompraPacote);
        if(sku !=null){
            buttonBF.setText("BUY for " + sku.priceText);
        }

        buttonBF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bInitialized){
                    bp.purchase(ActivityComprarPacote.this, idCompraPacote);
                }
            }
        });

        // The preview button stays visible only while the remote config flag is true.
        if(!RemoteConfig.getRemoteConfig().getBoolean("storymaker_preview_ativo")){
            buttonBP.setVisibility(View.GONE);
        }

        buttonBP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(ActivityComprarPacote.this, ActivityPreview.class);
                it.putExtra("idPacote", idPacote);
                it.putExtra("qtdTemplates", qtdTemplates);

                Analytics.enviarAcao("Abriu", "preview", idPacote);

                startActivity(it);
            }
        });

        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of the purchase flow go to the billing library first; only results it does not
        // handle reach the default handling.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private String getChavePublica() {
        return "YOUR_GOOGLE_PLAY_LICENSE_KEY";
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Other product ids are ignored and the screen stays open.
        if(productId.equals(idCompraPacote)){
            Utilidades.anunciosAtivos = false;

            Intent it = new Intent();
            // The caller reads the result using the pack id as the extra key, e.g. extra "abc" set
            // to true.
            it.putExtra(idPacote,true);
            setResult(RESULT_OK, it);

            finish();
        }

    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {

    }

    @Override
    public void onBillingInitialized() {
        bInitialized = true;

        SkuDetails sku = (SkuDetails) bp.getPurchaseListingDetails(idCompraPacote);
        if(sku !=null){
            buttonBF.setText("BUY for " + sku.priceText);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        // Flags are ORed onto the current visibility so existing ones are kept; each block adds
        // only the flags its API level provides.
        int newUiOptions = uiOptions;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            newUiOptions |=
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }

        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }

    @Override
    public void onDestroy() {
        if (bp != null) {
            // Releases the billing connection; the null check covers the case where onCreate did
            // not reach the creation of bp.
            bp.release();
        }
        super.onDestroy();
    }
}
