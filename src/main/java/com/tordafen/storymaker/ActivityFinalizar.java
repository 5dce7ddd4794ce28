/*
 * Shows a finished story file passed by path in the "fileImagemFinal" extra, either as a still
 * image or as a looping cropped video, and offers buttons that share it or open the app's store
 * page. onCreate wires everything: ad containers are shown or hidden from a remote config value,
 * one content URI is built for the file for the share buttons, and compartilhar sends it through a
 * chooser. Coming back from a share leads to a review request in onActivityResult, and leaving the
 * screen stops the video.
 */
package com.tordafen.storymaker;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class ActivityFinalizar extends AppCompatActivity
{
    /**
     * Request code that links compartilhar's chooser to the check in onActivityResult.
     */
    private final int REQUEST_SHARE = 1001;
    private Toolbar toolbar;
    private ImageView imageViewFinalizar;
    private VideoTextureView videoViewFinalizar;
    private AdView bannerGrandeTelaFinalizar;
    private LinearLayout llContAnuncioGrandetelaFinalizar;
    private Button buttonShareInstagram, buttonShareWhatsapp, buttonShareFacebook, buttonShareOutros, buttonShareSnapchat, buttonMainAvaliar;
    /**
     * Content URI for the final file, built once in onCreate and read by the app-specific share
     * buttons.
     */
    private Uri uriFileShare;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finalizar);
        toolbar = findViewById(R.id.toolbar);
        imageViewFinalizar = findViewById(R.id.imageViewFinalizar);
        videoViewFinalizar = (VideoTextureView) findViewById(R.id.videoViewFinalizar);
        bannerGrandeTelaFinalizar = findViewById(R.id.bannerGrandeTelaFinalizar);
        llContAnuncioGrandetelaFinalizar = findViewById(R.id.llContAnuncioGrandetelaFinalizar);
        buttonMainAvaliar = findViewById(R.id.buttonMainAvaliar);

        setSupportActionBar(toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar, so these calls
        // must follow it; the up arrow it shows is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The same remote key picks the ad layout: a value of 1 shows the large banner here, 2
        // shows the bottom smart banner below, and any other value, or ads being off in
        // Utilidades, hides both.
        boolean isAnunciosAtivos = Utilidades.anunciosAtivos & RemoteConfig.getRemoteConfig().getLong("story_maker_banner_inferior_tela_finalizar") == 1L;

        if(isAnunciosAtivos)
        {
            bannerGrandeTelaFinalizar.loadAd(Anuncios.adRequest());
            llContAnuncioGrandetelaFinalizar.setVisibility(View.VISIBLE);
        }
        else
            llContAnuncioGrandetelaFinalizar.setVisibility(View.GONE);

        AdView bannerInferiorTelaFinalizar;
        bannerInferiorTelaFinalizar = (AdView) findViewById(R.id.bannerInferiorTelaFinalizar);

        isAnunciosAtivos = Utilidades.anunciosAtivos & RemoteConfig.getRemoteConfig().getLong("story_maker_banner_inferior_tela_finalizar") == 2L;

        if(isAnunciosAtivos)
        {
            // The slot's height is set in pixels from the smart banner size before loading, so it
            // matches the ad that will fill it.
            bannerInferiorTelaFinalizar.getLayoutParams().height = AdSize.SMART_BANNER.getHeightInPixels(this);
            bannerInferiorTelaFinalizar.setVisibility(View.VISIBLE);
            bannerInferiorTelaFinalizar.loadAd(Anuncios.adRequest());
        }
        else
            bannerInferiorTelaFinalizar.setVisibility(View.GONE);

        // The extra is required: without it getStringExtra returns null and the File constructor
        // throws a NullPointerException.
        final File fileImagemFinal = new File(getIntent().getStringExtra("fileImagemFinal"));
        // The authority must match the FileProvider declared for the app, and getUriForFile throws
        // IllegalArgumentException for a file outside its configured paths.
        uriFileShare = FileProvider.getUriForFile(ActivityFinalizar.this, getPackageName() + ".fileprovider", fileImagemFinal);

        if(!Utilidades.isVideoFile(uriFileShare)) //se não for vídeo, é imagem
        {
            imageViewFinalizar.setVisibility(View.VISIBLE);
            videoViewFinalizar.setVisibility(View.GONE);
            // The preview loads the plain file path; the content URI built above is kept for
            // sharing.
            imageViewFinalizar.setImageURI(Uri.parse(fileImagemFinal.getAbsolutePath()));
        }
        else
        {
            videoViewFinalizar.setVisibility(View.VISIBLE);
            videoViewFinalizar.setDadosCropVideo(0, 0, 1080, 1920); //define o que será recortado do vídeo
            videoViewFinalizar.setSizesViewVideo(400, 0); //define o tamanho da tela do vídeo em pixels
            videoViewFinalizar.setLoop(true);
            videoViewFinalizar.setOnVideoPronto(new VideoTextureView.OnVideoPronto()
            {
                @Override
                public void onVideoPronto()
                {
                    // Keeps the 1080 by 1920 crop ratio from the view's height: a view 1600 pixels
                    // tall gives 1600 / 1920 × 1080 = 900 pixels wide.
                    float width = videoViewFinalizar.getHeight() / 1920.0f * 1080f;
                    videoViewFinalizar.setSizesViewVideo((int)width, 0);
                    videoViewFinalizar.playVideo();
                }
            });
            imageViewFinalizar.setVisibility(View.GONE);
            // The ready callback registered above is what calls playVideo, once the view has the
            // source given on the next line.
            videoViewFinalizar.setupSurfaceTextureListener();
            videoViewFinalizar.setDataSource(fileImagemFinal.getAbsolutePath());
        }

        buttonShareInstagram = (Button) findViewById(R.id.buttonShareInstagram);
        buttonShareWhatsapp = (Button) findViewById(R.id.buttonShareWhatsapp);
        buttonShareFacebook = (Button) findViewById(R.id.buttonShareFacebook);
        buttonShareSnapchat = (Button) findViewById(R.id.buttonShareSnapchat);
        buttonShareOutros = (Button) findViewById(R.id.buttonShareOutros);

        buttonShareInstagram.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                compartilhar(uriFileShare, "com.instagram.android");
            }
        });

        buttonShareWhatsapp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                compartilhar(uriFileShare, "com.whatsapp");
            }
        });

        buttonShareFacebook.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                compartilhar(uriFileShare, "com.facebook.katana");
            }
        });

        buttonShareSnapchat.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                compartilhar(uriFileShare, "com.snapchat.android");
            }
        });

        buttonShareOutros.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // This button builds its own URI from the base context's package; passing a null
                // package leaves the chooser open to every app that takes the type.
                Uri uri = FileProvider.getUriForFile(getBaseContext(), getBaseContext().getPackageName()+ ".fileprovider", fileImagemFinal);
                compartilhar(uri, null);
            }
        });

        buttonMainAvaliar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The market scheme opens the store app; when no activity handles it,
                // ActivityNotFoundException leads to the same page as a web link.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent i = new Intent(Intent.ACTION_VIEW, uri);

                // Logged before the launch, so the click is recorded whether or not the store
                // opens.
                Analytics.enviarAcao("clicou", "indicar");

                try
                {
                    startActivity(i);
                }
                catch (ActivityNotFoundException e)
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops playback when the system destroys the activity without going through finish.
        videoViewFinalizar.stopVideo();
    }

    @Override
    public void finish()
    {
        super.finish();
        videoViewFinalizar.stopVideo();
        // Must come right after finish so the system uses these slide animations for the exit
        // instead of the default.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The toolbar's up arrow goes through finish, so it gets the same video stop and exit
            // animation as a back press.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reported on every resume, including the return from a share, so one visit can log the
        // screen more than once.
        Analytics.enviarTela("Activity - Finalizar");
    }

    /**
     * Sends the file through a chooser, limited to the app of that package, or to every app that
     * takes its type when the package is null. Playback stops before leaving the screen, and
     * nothing in this class restarts it when the share returns.
     */
    private void compartilhar(Uri uri, String pacote) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType(Utilidades.isVideoFile(uri)?"video/*":"image/*");
        intent.setPackage(pacote);
        videoViewFinalizar.stopVideo();
        startActivityForResult(Intent.createChooser(intent, ""), REQUEST_SHARE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the request code is checked, so the review request follows every share, whether it
        // was sent or cancelled.
        if(requestCode == REQUEST_SHARE)
            Utilidades.requestReview(this);
    }
}
