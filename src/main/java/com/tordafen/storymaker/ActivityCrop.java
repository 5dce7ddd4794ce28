/*
 * Lets the user frame an image or video inside a chosen crop shape and returns the result to the
 * caller. The launch intent's tipoEditCrop decides the mode. Most types get a row of shape buttons
 * built from Crop.listaCrops, and the first button is clicked at start; template and single-crop
 * types hide the row and take one shape, plus an optional new aspect, from the intent. The media
 * is then loaded into CropView from a path, an imported file or a content Uri. Pressing crop
 * registers a listener and calls cropImage, whose callback packs the image path or video geometry
 * into the result and finishes. The CropView's MediaPlayer is stopped and released on cancel,
 * stop, back and destroy.
 */
package com.tordafen.storymaker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.io.File;

public class ActivityCrop extends AppCompatActivity {

    /**
     * The surface the video is rendered on; it is passed to CropView only for video types.
     */
    private TextureView textureViewCrop;
    private CropView cropView;
    /**
     * Holds one button per shape allowed for tipoEditCrop; each button's tag is the icon name used
     * to swap its drawable on selection.
     */
    private LinearLayout barraContButtonsCrop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        textureViewCrop = findViewById(R.id.textureViewCrop);
        cropView = findViewById(R.id.customView);
        barraContButtonsCrop = findViewById(R.id.barraContButtonsCrop);

        // Is null if the extra is missing, and null matches none of the three exempt types, so
        // that case takes the button-building branch.
        Crop.TipoEditCrop tipoEditCrop = (Crop.TipoEditCrop) getIntent().getSerializableExtra("tipoEditCrop");

        cropView.setTipoEditCrop(tipoEditCrop);

        cropView.setPathProjeto(getIntent().getStringExtra("pathProjeto"));

        // Template and single-crop types use a fixed shape sent in the intent; every other type
        // lets the user choose among shapes.
        if(tipoEditCrop != Crop.TipoEditCrop.ADD_IMAGE_TEMPLATE & tipoEditCrop != Crop.TipoEditCrop.CROP_UNICO &
                tipoEditCrop != Crop.TipoEditCrop.ADD_VIDEO_TEMPLATE) {

            for(final Crop crop : Crop.listaCrops){
                // A shape is offered only if its list of allowed edit types includes the current
                // one.
                if(crop.getTipoEditCrop().contains(tipoEditCrop)){
                    Button buttonCrop = (Button) LayoutInflater.from(this).inflate(R.layout.layout_button_crop, null);

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.width_item_menu),
                            getResources().getDimensionPixelSize(R.dimen.height_item_menu));
                    buttonCrop.setLayoutParams(lp);

                    String icon = "";
                    // Icon name: ordinary shapes use "ic_" plus the id, e.g. id 3 gives ic_3,
                    // while frames (MOLDURA) use their resource name directly.
                    if(crop.getDadosFormaCrop().getTipoCrop() != Crop.TipoCrop.MOLDURA){
                        icon = "ic_" + crop.getDadosFormaCrop().getId();
                    } else {
                        icon = crop.getDadosFormaCrop().getRes();
                    }

                    buttonCrop.setTag(icon);

                    buttonCrop.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                            getResources().getDrawable(getResources().getIdentifier(icon, "drawable" , getPackageName())));
                    buttonCrop.setText(crop.getDadosFormaCrop().getNome());

                    buttonCrop.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Applies the clicked shape to the crop view, then redraws the icon of
                            // every button in the row.
                            cropView.setAspecto(crop.getDadosFormaCrop());

                            //Fazendo a mudança de ícone do botão de seleção
                            for(int i = 0; i < barraContButtonsCrop.getChildCount(); i++){
                                if(barraContButtonsCrop.getChildAt(i) instanceof Button){
                                    Button buttonCropChild = (Button) barraContButtonsCrop.getChildAt(i);

                                    // Other buttons get their plain icon from the tag; the clicked
                                    // one gets the tag plus "_sel", e.g. ic_3_sel, except frames,
                                    // which keep the same drawable.
                                    if(buttonCropChild != v){
                                        buttonCropChild.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                                                ContextCompat.getDrawable(getApplicationContext(), getResources().getIdentifier(buttonCropChild.getTag().toString(), "drawable" , getPackageName())));
                                    } else {
                                        buttonCropChild.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                                                ContextCompat.getDrawable(getApplicationContext(), getResources().getIdentifier(buttonCropChild.getTag().toString() + (crop.getDadosFormaCrop().getTipoCrop() != Crop.TipoCrop.MOLDURA ? "_sel": ""), "drawable" , getPackageName())));
                                    }

                                }
                            }
                        }
                    });

                    barraContButtonsCrop.addView(buttonCrop);
                }
            }
        } else {
            barraContButtonsCrop.setVisibility(View.GONE);
            // Takes the fixed shape and, when formaNovoAspecto is true, the target width and
            // height; these come as int extras defaulting to 0 and are stored as floats.
            Crop.DadosFormaCrop dadosFormaCrop = (Crop.DadosFormaCrop) getIntent().getSerializableExtra("dadosFormaCrop");
            cropView.setAspecto(dadosFormaCrop);

            boolean formaNovoAspecto = getIntent().getBooleanExtra("formaNovoAspecto", false);
            float widthNovoAspecto = getIntent().getIntExtra("widthNovoAspecto", 0);
            float heightNovoAspecto = getIntent().getIntExtra("heightNovoAspecto", 0);

            cropView.setFormaNovoAspecto(formaNovoAspecto);
            cropView.setWidthFormaNovoAspecto(widthNovoAspecto);
            cropView.setHeightFormaNovoAspecto(heightNovoAspecto);
        }

        if (tipoEditCrop == Crop.TipoEditCrop.ADD_IMAGE_EDIT_TEMPLATE) {
            // Crops a 512x512 placeholder bitmap filled with the template element colour instead
            // of user media.
            Bitmap b = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_4444);
            b.eraseColor(getResources().getColor(R.color.corElementoTemplate));
            cropView.setImageBitmap(b);
        } else if (tipoEditCrop == Crop.TipoEditCrop.ADD_IMAGE_TEMPLATE ||
                tipoEditCrop == Crop.TipoEditCrop.ADD_IMAGE || tipoEditCrop == Crop.TipoEditCrop.BACKGROUND_IMAGE) {
            // imagePath takes priority; otherwise imageUri is tried first as a file on disk and
            // then as a Uri.
            String path = getIntent().getStringExtra("imagePath");
            if (path != null) {
                cropView.setImageWork(path);
            } else {
                File f = new File(Uri.parse(getIntent().getStringExtra("imageUri")).getEncodedPath());
                if(f.exists()) {//caso a imagem seja recuperado da câmera ou da galeria e ela for "importada" para os arquivos do próprio aplicativo
                    cropView.setImageWork(f.getAbsolutePath());
                } else { //caso a imagem use a Uri original (de dentro da galeria por exemplo)
                    Uri uri = Uri.parse(getIntent().getStringExtra("imageUri"));
                    cropView.setImageWork(uri);
                }
            }
        } else if (tipoEditCrop == Crop.TipoEditCrop.ADD_VIDEO_TEMPLATE ||
                tipoEditCrop == Crop.TipoEditCrop.ADD_VIDEO || tipoEditCrop == Crop.TipoEditCrop.BACKGROUND_VIDEO) {
            // Video reads the same imagePath extra key as images; only the fallback reads
            // videoUri.
            String path = getIntent().getStringExtra("imagePath");
            if (path != null) {
                cropView.setVideoWork(textureViewCrop, path);
            } else {
                File f = new File(Uri.parse(getIntent().getStringExtra("videoUri")).getEncodedPath());
                if(f.exists()) {//caso a vídeo seja recuperado da câmera ou da galeria e ela for "importada" para os arquivos do próprio aplicativo
                    cropView.setVideoWork(textureViewCrop, f.getAbsolutePath());
                } else { //caso a vídeo use a Uri original (de dentro da galeria por exemplo)
                    Uri uri = Uri.parse(getIntent().getStringExtra("videoUri"));
                    // A Uri that is not a file on disk is turned into a file path by RealPathUtil
                    // before playback.
                    cropView.setVideoWork(textureViewCrop, RealPathUtil.getRealPathFromURI(this,uri));
                }
            }
        }

        findViewById(R.id.buttonCancelCrop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the preview player before leaving; setting it to null makes the later
                // checks in onStop and onDestroy skip a second release.
                if(cropView.getMediaPlayerTexture() != null){
                    cropView.getMediaPlayerTexture().stop();
                    cropView.getMediaPlayerTexture().reset();
                    cropView.getMediaPlayerTexture().release();
                    cropView.setMediaPlayerTexture(null);
                }

                finish();
            }
        });

        findViewById(R.id.buttonCrop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set at click time, just before cropImage, so the crop's outcome
                // is delivered through this activity's result.
                cropView.setOnCropEventListener(new CropView.OnCropEventListener() {
                    @Override
                    public void onCropImagem(File imageCroped, Crop.DadosFormaCrop dadosFormaCrop) {
                        try {
                            Intent intent = new Intent();
                            intent.putExtra("isVideo", false);
                            intent.putExtra("imageCroped", imageCroped.getAbsolutePath());
                            intent.putExtra("dadosCrop", dadosFormaCrop);
                            setResult(RESULT_OK, intent);
                            finish();
                        } catch (Exception e) { }
                    }

                    @Override
                    public void onCropVideo(String nomeArquivo, Crop.DadosFormaCrop dadosFormaCrop, int posX, int posY, int width, int height, int widthVideo, int heightVideo) {
                        try {
                            Intent intent = new Intent();
                            intent.putExtra("isVideo", true);
                            intent.putExtra("uriVideo", nomeArquivo);
                            intent.putExtra("dadosCrop", dadosFormaCrop);
                            intent.putExtra("posX", posX);
                            intent.putExtra("posY", posY);
                            intent.putExtra("width", width);
                            intent.putExtra("height", height);
                            intent.putExtra("widthVideo", widthVideo);
                            intent.putExtra("heightVideo", heightVideo);
                            setResult(RESULT_OK, intent);
                            finish();
                        } catch (Exception e) { }
                    }
                });

                cropView.cropImage();
            }
        });

        //vai acionar o primeiro crop logo no início, caso não seja um envio de um template nem um crop único
        if(tipoEditCrop != Crop.TipoEditCrop.ADD_IMAGE_TEMPLATE & tipoEditCrop != Crop.TipoEditCrop.ADD_VIDEO_TEMPLATE & tipoEditCrop != Crop.TipoEditCrop.CROP_UNICO) {
            // Selects the first shape so one is applied before the user chooses; this requires the
            // row to hold at least one child.
            barraContButtonsCrop.getChildAt(0).performClick();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Logs a screen view each time the activity returns to the foreground.
        Analytics.enviarTela("Activity - Crop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Same release as on cancel; the null check skips it when an earlier path has already
        // released the player.
        if(cropView.getMediaPlayerTexture() != null){
            cropView.getMediaPlayerTexture().stop();
            cropView.getMediaPlayerTexture().reset();
            cropView.getMediaPlayerTexture().release();
            cropView.setMediaPlayerTexture(null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Releasing on stop ends video playback when the activity leaves the screen.
        if(cropView.getMediaPlayerTexture() != null){
            cropView.getMediaPlayerTexture().stop();
            cropView.getMediaPlayerTexture().reset();
            cropView.getMediaPlayerTexture().release();
            cropView.setMediaPlayerTexture(null);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Playback is stopped after the default back handling has begun finishing the activity.
        if(cropView.getMediaPlayerTexture() != null){
            cropView.getMediaPlayerTexture().stop();
            cropView.getMediaPlayerTexture().reset();
            cropView.getMediaPlayerTexture().release();
            cropView.setMediaPlayerTexture(null);
        }
    }

}
