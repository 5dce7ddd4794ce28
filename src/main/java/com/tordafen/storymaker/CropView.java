/*
 * Shows a photo or a looping video inside a crop frame, lets the user pan and pinch-zoom it behind
 * a translucent mask, and renders the chosen region to a temporary file or reports it as a
 * rectangle in source pixels. The view size is read after layout by getSizes, which creates the
 * mask bitmap and loads any image set earlier. setImageFile or onPrepared then fill widthImage and
 * heightImage and call definirScalePos, which has gerarBitmapForma compute the forma rectangle and
 * paint the mask before fitting drawMatrix to cover it. Touch and scale gestures edit drawMatrix
 * directly, and for video each change is copied to the TextureView transform. cropImage reads
 * drawMatrix with the forma or moldura rectangle in an AsyncTask and hands the result to
 * OnCropEventListener.
 */
package com.tordafen.storymaker;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;

import com.glidebitmappool.GlideBitmapPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropView extends View implements TextureView.SurfaceTextureListener, MediaPlayer.OnPreparedListener {
    private static final int MODE_NORMAL = 0;   //MODO NORMAL
    private static final int MODE_DRAG = 1;     //MODO DRAG DA IMAGEM
    private static final int MODE_ZOOM = 2;     //MODO ZOOM DA IMAGEM
    /**
     * Window of the moldura frame in view pixels (origin, width, height), filled by
     * gerarBitmapForma from getX1 to getX4 of the current crop; drags and the MOLDURA crop clamp
     * to this rectangle instead of the forma one.
     */
    private float heightMolduraScaled;
    private float widthMolduraScaled;
    private float posYMolduraScaled;
    private float posXMolduraScaled;

    //Escala para a moldura
    private float scaleMoldura;


    /**
     * Size of the forma rectangle after fitting into the view; with posXForma and posYForma it is
     * the on-screen crop area that the image must cover and that cropImage converts back to image
     * pixels.
     */
    private float heightFormaScaled;
    private float widthFormaScaled;
    private float posXForma, posYForma;

    /**
     * Propriedades de controle do scale gesture da imageView
     */
    private Matrix drawMatrix;
    /**
     * Base placement set by definirScalePos: the translation and uniform scale at which the image
     * first covers the crop area. scale is also the lower zoom bound in ScaleListener and the
     * reference for the crop conversion and imagemAlterada.
     */
    private float posX, posY;
    private float scale = 1.0f;
    /**
     * MODE_DRAG is set on ACTION_DOWN and cleared on ACTION_UP; onScaleBegin switches to
     * MODE_ZOOM, so ACTION_MOVE stops panning during a pinch.
     */
    private int mode = MODE_NORMAL;
    /**
     * Raw screen coordinates of the last processed touch; each ACTION_MOVE pans by the difference
     * and then stores the new position, so deltas never add up twice.
     */
    private float initXDrag = 0;
    private float initYDrag = 0;
    private ScaleGestureDetector mScaleDetector;
    private boolean init = false;

    /**
     * Only set by setVideoWork; every setTransform call on it is guarded by isVideo, which is set
     * in that same method.
     */
    private TextureView textureViewCrop;

    /**
     * Tamanho da imagem na view e original e seu objeto bitmap
     */
    private float widthView = 0;
    /**
     * Measured size of this view, written by the layout listener in getSizes; zero until the first
     * layout.
     */
    private float heightView = 0;
    /**
     * Size of the working content in pixels: the decoded, orientation-corrected bitmap for photos,
     * or the video frame size from onPrepared. cropImage replaces it after baking a rotation into
     * imageWork.
     */
    private float widthImage;
    private float heightImage;

    /**
     * Becomes true in setImageBitmap or onPrepared; until then drawing, touch, scaling and mask
     * generation do nothing.
     */
    private boolean imageSet = false;

    //CROP ATUAL
    private Crop.DadosFormaCrop cropAtual = Crop.getCrop("aspecto_original").getDadosFormaCrop();


    //IMAGEM
    private Bitmap imageWork;

    //ROTACAO
    private int rotate = 0;


    /**
     * MUITO IMPORTANTE ESSE TYPE EDIT DETERMINA QUAL TIPO DE EDIÇÃO O USUÁRIO QUER FAZER!!!!!
     */
    private Crop.TipoEditCrop tipoEditCrop;

    //Paint edição
    private Paint paint;


    //TAMANHOS FORMA

    private float widthForma;
    /**
     * widthForma and heightForma hold the forma's unscaled size: 1 by 1 for ORIGINAL, the X1 and
     * X2 values for RECT, or the shape bitmap size, each replaced by the novo aspecto values when
     * formaNovoAspecto is set.
     */
    private float heightForma;
    /**
     * Overlay the size of the view: translucent gray with the crop area cut out, drawn over the
     * image in onDraw. It is created in getSizes and painted through canvasFormaTotal.
     */
    private Bitmap bitmapFormaTotal;


    /**
     * Shape or frame bitmap for FORMA and MOLDURA crops, loaded at view size by gerarBitmapForma
     * and returned to GlideBitmapPool when the crop switches to a type without a bitmap or
     * cropImage starts.
     */
    private Bitmap bitmapFormaAtual;

    //FLAG PARA FORMA JA PROCESSADA
    private boolean formaProcessada = false;

    //COR DA FORMA INVERSA
    private int corFundoForma = Color.argb(200, 50, 50, 50);
    private Canvas canvasFormaTotal;

    /**
     * Set by the first layout pass; setImageWork loads the file immediately only after this,
     * otherwise the layout listener does it.
     */
    private boolean sizesGet = false;

    /**
     * Last file passed to setImageWork; kept so the layout listener can load it once sizes are
     * known, and checked by cropImage before it renders.
     */
    private File fileImg = null;



    /**
     * Makes the layout listener allocate bitmapFormaTotal only on its first run; gerarBitmapForma
     * also waits for it before painting the mask.
     */
    private boolean bitmapFormaTotalCriado = false;

    OnCropEventListener mListenerCrop;

    /**
     * When set, the novo aspecto width and height replace the forma size in gerarBitmapForma. For
     * RECT, FORMA and MOLDURA they set the proportions of the fitted rectangle; for ORIGINAL the
     * scaled size is the fitted image size either way.
     */
    private boolean formaNovoAspecto = false;
    private float widthFormaNovoAspecto = 0;
    private float heightFormaNovoAspecto = 0;

    /**
     * True after setVideoWork: the content is then shown by the TextureView, onDraw skips the
     * bitmap, and cropImage reports a rectangle instead of writing a file.
     */
    private boolean isVideo = false;
    /**
     * Created when the TextureView surface becomes available, and released after a crop, on detach
     * or on surface destruction, each path setting it back to null.
     */
    private MediaPlayer mediaPlayerTexture;

    private String fileVideo;
    /**
     * Project file that getBitmapForma reads ZIP-stored forma images from; it has to be set
     * through setPathProjeto before a ZIP forma is loaded, since it is logged and opened there.
     */
    private String pathProjeto;

    /**
     * Construtores da classe
     *
     * @param context
     */
    public CropView(Context context) {
        // Each constructor ends in initialize, so the gesture detector, paint and layout listener
        // exist however the view is created.
        super(context);
        initialize();
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public CropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }


    /**
     * Metodo para buscar o tamanho da view
     */
    public void getSizes() {

        // Registers a one-shot layout listener, because the view size is only known after layout;
        // the mask bitmap and any pending image load wait for it. Each call adds a new listener
        // that rereads the size.
        ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // The listener removes itself first so it runs once per registration; the older
                // removeGlobalOnLayoutListener name is needed below Jelly Bean.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }


                widthView = getWidth();
                heightView = getHeight();
                sizesGet = true;

                //CRIAR BITMAP FORMA TOTAL
                if(!bitmapFormaTotalCriado) {
                    bitmapFormaTotalCriado = true;
                    // The mask matches the view pixel for pixel, so onDraw can draw it at 0,0
                    // without scaling; a zero-sized view at this point would make createBitmap
                    // throw.
                    bitmapFormaTotal = Bitmap.createBitmap((int)widthView, (int)heightView, Bitmap.Config.ARGB_8888);
                    canvasFormaTotal = new Canvas(bitmapFormaTotal);
                }

                // Completes a setImageWork call made before layout; a file that does not exist is
                // ignored without notice.
                if(!imageSet){
                    if(fileImg != null){
                        if(fileImg.exists()) {
                            setImageFile(fileImg);
                        }
                    }
                }


            }
        });
    }

    /**
     * Função para inicializar a CropView
     */
    private void initialize()
    {
        if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        //Inicializar ScaleGestureDetector

        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());

        //Inicializar paint
        paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // FILTER_BITMAP_FLAG with anti-alias and dither smooths scaled bitmaps; this same paint
        // draws the image and mask in onDraw, the frame in gerarBitmapForma and the image in
        // cropImage.
        paint.setAntiAlias(true);
        paint.setDither(true);

        getSizes();
    }

    /**
     * Método Responsável por definir a escala e posição inicial da imagem na view
     */
    public void definirScalePos(){
        // Does nothing until content is set. It forces the mask to be rebuilt so the forma fields
        // are current, then discards any pan and zoom by building drawMatrix from scratch.
        if(imageSet){
            if(!init){
                init = true;
            }

                formaProcessada = false;

                //gerar Forma
                gerarBitmapForma();

                if(cropAtual.getTipoCrop() != Crop.TipoCrop.MOLDURA) {
                    //SETANDO ESCALA
                    float scaleCalcWidth = widthFormaScaled / widthImage;
                    float scaleCalcHeight = heightFormaScaled / heightImage;


                    // The larger ratio makes the image cover the forma on both axes, then it is
                    // centered in the view, which is also the forma center. Example: forma
                    // 1000x562.5 and image 4000x3000 give 0.25 and 0.1875, so scale is 0.25, the
                    // image is 1000x750, and in a 1000x1500 view posY = (1500 - 750) / 2 = 375.
                    if (scaleCalcWidth <= scaleCalcHeight) {
                        scale = scaleCalcHeight;
                    } else {
                        scale = scaleCalcWidth;
                    }

                    //SETANDO POSX
                    posX = (widthView - (widthImage * scale))/ 2f;

                    //SETANDO POSY
                    posY = (heightView - (heightImage * scale)) / 2f;
                }
                else
                {
                    //POSICOES DA INICIAIS DA IMAGEM DE ACORDO COM A MOLDURA
                    scale = scaleMoldura;
                    // Uses the cover scale of the frame window and aligns the image center with
                    // the window center instead of the view center: posX = window left + window
                    // width / 2 - scaled image width / 2.
                    posX = this.posXMolduraScaled - ((widthImage * scaleMoldura / 2f) - this.widthMolduraScaled / 2);
                    posY = this.posYMolduraScaled - ((heightImage * scaleMoldura / 2f) - this.heightMolduraScaled / 2);
                 }

                //IMAGEM POSICAO INICIAL NA VIEW
                drawMatrix = new Matrix();
                // Translate then preScale maps image pixel (x, y) to (posX + x * scale, posY + y *
                // scale), so MTRANS holds the image's top-left on screen and MSCALE its zoom,
                // which the drag clamps and cropImage read back.
                drawMatrix.setTranslate(posX, posY);
                drawMatrix.preScale(scale, scale);
                invalidate();

                if(isVideo){
                    // TextureView stretches the video to the view bounds, so preScaling by video
                    // size over view size first turns the stretched coordinates into video pixels;
                    // drawMatrix then places them as it would a bitmap of that size. The same
                    // transform is rebuilt after every pan, zoom and aspect change.
                    Matrix textureMatrix = new Matrix(drawMatrix);

                    Log.i("SCALEEEE", "" +  widthImage + "x" + heightImage );
                    textureMatrix.preScale(widthImage / widthView, heightImage / heightView);


                    textureViewCrop.setTransform(textureMatrix);
                }
        }
    }


    /**
     * Sobreescritura do Método OnDraw
     *
     * @param canvas
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Video frames are shown by the TextureView, so for video only the mask is drawn here;
        // save and restore leave the canvas state unchanged around the image.
        if(imageSet) {

                //DIBUJA MATRIZ
                canvas.save();
                if (!isVideo) {
                    canvas.drawBitmap(imageWork, drawMatrix, paint);
                }
                canvas.restore();

                //DIBUJA CAMADA DE FORMA
                if(bitmapFormaTotal != null) {
                    // A recycled mask is skipped, since drawing a recycled bitmap throws.
                    if(!bitmapFormaTotal.isRecycled()) {
                        canvas.drawBitmap(bitmapFormaTotal, 0, 0, paint);
                    }
                }

        }
    }

    //EVENTOS SOBRECARGADOS NA CLASSE

    /**
     * Sobrecarga do evento OnTouchEvent
     *
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(imageSet) {

                // Every event goes to the scale detector first so it can start or continue a
                // pinch; the switch then handles one-finger panning. Without content the event is
                // not consumed.
                mScaleDetector.onTouchEvent(event);

                // getAction is not masked, so secondary-pointer down and up events match no case;
                // ACTION_MOVE pans only while mode is still MODE_DRAG.
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN: {
                        if (mScaleDetector.getScaleFactor() <= 1f) {
                            initXDrag = event.getRawX();
                            initYDrag = event.getRawY();
                            mode = MODE_DRAG;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (mode == MODE_DRAG) {

                            float diffX = event.getRawX() - initXDrag;
                            float diffY = event.getRawY() - initYDrag;

                            //recuperando valores da matriz do  View
                            float[] valores = new float[9];
                            drawMatrix.getValues(valores);

                            // The clamp rectangle is the forma area, or the frame window for
                            // MOLDURA, in view pixels.
                            float initX = this.posXForma;
                            float initY = this.posYForma;

                            float widthAux = this.widthFormaScaled;
                            float heightAux = this.heightFormaScaled;

                            if (cropAtual.getTipoCrop() == Crop.TipoCrop.MOLDURA) {
                                initX = this.posXMolduraScaled;
                                initY = this.posYMolduraScaled;

                                widthAux = this.widthMolduraScaled;
                                heightAux = this.heightMolduraScaled;

                            }

                            //Controladores para n deixar não apresentar espa com a borda da view
                            if (valores[Matrix.MTRANS_X] + diffX >= initX) {
                                // Left and top clamp: a move that would put the image's left edge
                                // right of the crop area is shortened so the edge lands on it.
                                // Example: area left 100, image left 80, drag +30 gives 110 >=
                                // 100, so diffX becomes 20.
                                diffX = -(valores[Matrix.MTRANS_X] - initX);
                            }

                            if (valores[Matrix.MTRANS_Y] + diffY >= initY) {
                                diffY = -(valores[Matrix.MTRANS_Y] - initY);
                            }

                            // Right and bottom clamp: the image's far edge may not move inside the
                            // area's far edge. Example: area 100 to 500, image left 80 with scaled
                            // width 500, drag -90 gives 490 <= 500, so diffX becomes -(80 + 500 -
                            // 500) = -80. An image exactly as wide as the area is pinned by both
                            // clamps.
                            if (valores[Matrix.MTRANS_X] + diffX + (widthImage * valores[Matrix.MSCALE_X]) <= initX + widthAux) {
                                diffX = -(valores[Matrix.MTRANS_X] + (widthImage * valores[Matrix.MSCALE_X] - (initX + widthAux)));
                            }

                            if (valores[Matrix.MTRANS_Y] + diffY + (heightImage * valores[Matrix.MSCALE_Y]) <= initY + heightAux) {
                                diffY = -(valores[Matrix.MTRANS_Y] + (heightImage * valores[Matrix.MSCALE_Y] - (initY + heightAux)));
                            }

                            //Controladores para n deixar não apresentar espa com a borda da view fim
                            drawMatrix.postTranslate(diffX, diffY);
                            // The anchor moves to the current finger position after each step, so
                            // the next move is measured from here even when the clamp shortened
                            // this one.
                            initXDrag = event.getRawX();
                            initYDrag = event.getRawY();

                        }
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        mode = MODE_NORMAL;
                        break;
                    }
                }


            // Redraws after any handled event and, for video, mirrors drawMatrix onto the
            // TextureView with the same video-to-view prescale as definirScalePos.
            invalidate();

            if (isVideo) {
                Matrix textureMatrix = new Matrix(drawMatrix);


                textureMatrix.preScale(widthImage / widthView, heightImage / heightView);

                textureViewCrop.setTransform(textureMatrix);
            }

            return true;
        }
        return false;
    }

    /**
     * Sobreescritura do Método OnConfigurationChanged
     * @param newConfig
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        //Atualizar as configurações de tela
        getSizes();
        // getSizes only queues a listener, so the new size is read after the next layout pass.
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Setar o aspecto da Imagem
     * @param aspecto para setar
     */
    public void setAspecto(Crop.DadosFormaCrop aspecto) {

        //verificar se recicla imagem
        boolean recicla = (this.cropAtual.getTipoCrop() == Crop.TipoCrop.FORMA || this.cropAtual.getTipoCrop() == Crop.TipoCrop.MOLDURA) & (aspecto.getTipoCrop() != Crop.TipoCrop.FORMA &  aspecto.getTipoCrop() != Crop.TipoCrop.MOLDURA);
        // The shape bitmap goes back to GlideBitmapPool only when leaving FORMA or MOLDURA for a
        // type without a bitmap; between FORMA and MOLDURA it stays until gerarBitmapForma loads
        // the next one.
        if(recicla){

            if(bitmapFormaAtual != null){
                if(!bitmapFormaAtual.isRecycled()) {
                    GlideBitmapPool.putBitmap(bitmapFormaAtual);
                }
            }

        }

        //SETA O CROP ATUAL
        this.cropAtual = aspecto;

        //redefinir escala e posição
        if (imageSet) {
            // With content present, the new crop rebuilds the mask and resets pan and zoom to the
            // cover placement for the new shape; without content the crop is only stored and
            // applied when content arrives.
            formaProcessada = false;
            this.definirScalePos();
            invalidate();

            if(isVideo){
                Matrix textureMatrix = new Matrix(drawMatrix);
                textureMatrix.preScale(widthImage/ widthView, heightImage/ heightView);

                textureViewCrop.setTransform(textureMatrix);
            }
        }
    }

    /**
     * Método específico para gerar o bitmap da Forma Atual
     */
    private void gerarBitmapForma(){

        // Runs once per change: formaProcessada blocks repeats until definirScalePos or setAspecto
        // clears it, and nothing happens before content and the mask bitmap exist. It fills the
        // forma and moldura fields that definirScalePos, the drag clamps and cropImage read, so it
        // must run before them.
        if(!formaProcessada & imageSet & bitmapFormaTotalCriado){


            //Recuperando o fator de escala da forma na view

            float factorForma;
            // The mask is cleared to transparent before it is refilled, so no earlier shape
            // remains.
            bitmapFormaTotal.eraseColor(Color.TRANSPARENT);


            // factorForma is the fit scale of the image inside the view, the smaller ratio.
            // Example: image 4000x3000 in a 1000x1500 view gives 0.25 and 0.5, so 0.25.
            float scaleCalculoW = widthView / widthImage;
            float scaleCalculoH = heightView / heightImage;


            if (scaleCalculoW <= scaleCalculoH)
                factorForma = scaleCalculoW;
            else
                factorForma = scaleCalculoH;


            //Tamanhos Iniciais da Forma
            float scaleAuxW = 0;
            float scaleAuxH = 0;
            // For ORIGINAL the forma is a unit square stretched per axis to the fitted image size:
            // scaleAuxW = 4000 * 0.25 / 1 = 1000 and scaleAuxH = 750, so the crop area is the
            // whole image as fitted.
            if (cropAtual.getTipoCrop() == Crop.TipoCrop.ORIGINAL) {

                if (formaNovoAspecto) {
                    widthForma = widthFormaNovoAspecto;
                    heightForma = heightFormaNovoAspecto;
                } else {
                    widthForma = 1;
                    heightForma = 1;
                }
                scaleAuxW = (widthImage * factorForma) / widthForma;
                scaleAuxH = (heightImage * factorForma) / heightForma;

            } else if (cropAtual.getTipoCrop() == Crop.TipoCrop.RECT) {

                // For RECT, X1 and X2 act as width and height and are fitted uniformly: 16 by 9 in
                // a 1000x1500 view gives min(62.5, 166.7) = 62.5, a 1000x562.5 area.
                if (formaNovoAspecto) {
                    widthForma = widthFormaNovoAspecto;
                    heightForma = heightFormaNovoAspecto;
                } else {
                    widthForma = cropAtual.getX1();
                    heightForma = cropAtual.getX2();
                }

                scaleCalculoW = widthView / widthForma;
                scaleCalculoH = heightView / heightForma;

                if (scaleCalculoW <= scaleCalculoH){

                    scaleAuxW = scaleCalculoW;
                    scaleAuxH = scaleCalculoW;
                } else {
                    scaleAuxW = scaleCalculoH;
                    scaleAuxH = scaleCalculoH;

                }

            } else if (cropAtual.getTipoCrop() == Crop.TipoCrop.FORMA || cropAtual.getTipoCrop() == Crop.TipoCrop.MOLDURA) {
                // FORMA and MOLDURA load the shape or frame at view size and fit its pixel size
                // uniformly the same way; originalSize is true only for FORMA.
                bitmapFormaAtual = getBitmapForma((int) widthView, (int) heightView, cropAtual.getTipoCrop() != Crop.TipoCrop.MOLDURA);

                if (formaNovoAspecto) {
                    widthForma = widthFormaNovoAspecto;
                    heightForma = heightFormaNovoAspecto;
                } else {
                    widthForma = bitmapFormaAtual.getWidth();
                    heightForma = bitmapFormaAtual.getHeight();
                }


                scaleCalculoW = widthView / widthForma;
                scaleCalculoH = heightView / heightForma;

                if (scaleCalculoW <= scaleCalculoH){

                    scaleAuxW = scaleCalculoW;
                    scaleAuxH = scaleCalculoW;
                } else {
                    scaleAuxW = scaleCalculoH;
                    scaleAuxH = scaleCalculoH;

                }

            }

            //RECTS INICIAIS DA FORMA
            widthFormaScaled = widthForma * scaleAuxW;
            heightFormaScaled = heightForma * scaleAuxH;

            // The forma is centered in the view; a crop type not handled above leaves both scales
            // at 0, which collapses the area to a point at the view center.
            posXForma = (widthView - (widthForma * scaleAuxW)) / 2f;
            posYForma = (heightView - (heightForma * scaleAuxH)) / 2f;



            if (cropAtual.getTipoCrop() == Crop.TipoCrop.MOLDURA) {
                // getX1 to getX4 give the frame window in the resource's original pixels; the
                // ratio of the scaled frame size to that original size converts them to view
                // pixels. Example: a 2000 px wide frame shown 1000 px wide halves X1 and X3.
                // scaleMoldura is then the cover scale of the window.
                int idResource = getResources().getIdentifier(cropAtual.getRes(), "drawable",  getContext().getPackageName());
                DadosImagem dadosMoldura = Utilidades.getOriginalSizeImageResource(idResource);
                float resolutionToOriginalWidth = widthFormaScaled / dadosMoldura.originalWidthImage;
                float resolutionToOriginalHeight = heightFormaScaled / dadosMoldura.originalHeightImage;

                posXMolduraScaled = posXForma + (cropAtual.getX1() * resolutionToOriginalWidth);
                posYMolduraScaled = posYForma + (cropAtual.getX2() * resolutionToOriginalHeight);

                widthMolduraScaled = cropAtual.getX3() * resolutionToOriginalWidth;
                heightMolduraScaled = cropAtual.getX4() * resolutionToOriginalHeight;

                float scaleMolduraW = widthMolduraScaled / widthImage;
                float scaleMolduraH = heightMolduraScaled / heightImage;

                if(scaleMolduraW <= scaleMolduraH) {
                    scaleMoldura = scaleMolduraH;
                } else {
                    scaleMoldura = scaleMolduraW;
                }

            }




            Paint auxPaintMask = new Paint(Paint.FILTER_BITMAP_FLAG);
            auxPaintMask.setAntiAlias(true);
            // The mask is filled with corFundoForma, then DST_OUT erases the destination wherever
            // the source is opaque, cutting the crop area out of the gray.
            canvasFormaTotal.drawColor(corFundoForma);
            auxPaintMask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

            Matrix matFormaTotal = new Matrix();
            matFormaTotal.setTranslate(posXForma, posYForma);
            matFormaTotal.preScale(scaleAuxW, scaleAuxH);

            // ORIGINAL and RECT erase a rectangle drawn through the same translate-and-scale
            // matrix, so its corners land on the forma rectangle; save and restore keep the matrix
            // from affecting later draws.
            if (cropAtual.getTipoCrop() == Crop.TipoCrop.ORIGINAL || cropAtual.getTipoCrop() == Crop.TipoCrop.RECT) {
                canvasFormaTotal.save();
                canvasFormaTotal.setMatrix(matFormaTotal);
                canvasFormaTotal.drawRect(new Rect(0, 0, (int) widthForma, (int) heightForma), auxPaintMask);
                canvasFormaTotal.restore();
            } else if (cropAtual.getTipoCrop() == Crop.TipoCrop.FORMA) {


                // FORMA erases through the shape bitmap, so only its opaque pixels become
                // see-through and partial alpha gives a soft edge.
                canvasFormaTotal.drawBitmap(bitmapFormaAtual, matFormaTotal, auxPaintMask);
            } else if (cropAtual.getTipoCrop() == Crop.TipoCrop.MOLDURA) {


                // MOLDURA clears the window rectangle, then draws the frame normally on top, so
                // the frame stays visible over the gray.
                canvasFormaTotal.drawRect(posXMolduraScaled, posYMolduraScaled, posXMolduraScaled + widthMolduraScaled, posYMolduraScaled + heightMolduraScaled, auxPaintMask);

                canvasFormaTotal.drawBitmap(bitmapFormaAtual, matFormaTotal, paint);
            }

            formaProcessada = true;
        }
    }


    private Bitmap getBitmapForma(int width, int heigth, boolean originalSize){
        Bitmap forma;
        // ZIP shapes are read from the project file at pathProjeto; any other source is resolved
        // by name as a drawable of this package. width and heigth are passed to the loaders as
        // target sizes.
        if(cropAtual.getLocalResCrop() == Crop.LocalResCrop.ZIP){
            Log.i("äa", this.pathProjeto);
            File fileProjeto = new File(this.pathProjeto);
            byte[] bytesImg = Background.getBytesFileProjeto(fileProjeto, cropAtual.getRes(), true);
            forma  = Utilidades.carregarImagemTamanhoByte(bytesImg,  width, heigth );
        }
        else {
            int id = getResources().getIdentifier(cropAtual.getRes(), "drawable",  getContext().getPackageName());

            forma  = Utilidades.carregarImagemTamanhoResource(id,  width, heigth, originalSize);
        }
        return forma;
    }

    /**
     * Método para definir o arquivo da Imagem que irá trabalhar a Crop View
     * @param fileImg
     */
    public void setImageWork(String fileImg)
    {
        // The path is stored first; before the first layout the load is deferred to the layout
        // listener, after it the file loads at once if it exists.
        this.fileImg = new File(fileImg);
        if(sizesGet) {
            if (this.fileImg.exists()) {
                setImageFile(this.fileImg);
            }
        }
    }


    /**
     * Método para definir o arquivo da Imagem que irá trabalhar a Crop View
     * @param fileImg
     */
    public void setImageWork(Uri fileImg)
    {
        // The Uri is turned into a file path by RealPathUtil, then handled like the String
        // version.
        this.fileImg = new File(RealPathUtil.getRealPathFromURI(getContext(), fileImg));

        if(sizesGet) {
            if (this.fileImg.exists()) {
                setImageFile(this.fileImg);
            }
        }
    }




    public void setVideoWork(TextureView textureView, String filePath)
    {
        // Only registers for the surface: the player, sizing and imageSet follow from
        // onSurfaceTextureAvailable and onPrepared.
        this.fileVideo = filePath;
        this.textureViewCrop = textureView;
        this.textureViewCrop.setSurfaceTextureListener(this);
        isVideo = true;
        this.textureViewCrop.setVisibility(VISIBLE);
    }

    /**
     * Definir Imagem pela manipulation Matrix do Android
     * @param file
     */
    public void setImageFile(File file){
        // Builds a matrix that undoes the EXIF orientation, decodes the file with its longer side
        // bounded by Utilidades.TAMANHO_MAX_IMAGEM_PADRAO, and hands the result to setImageBitmap.
        // A failed EXIF read leaves orientation 0, which takes the no-rotation branch.
        ExifInterface exif;
        int orientation = 0;
        Matrix matrixOrientation = new Matrix();
        try {

            exif = new ExifInterface(file.getAbsolutePath());
            orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);

        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.i("EXIT ORIENTATION", "" + orientation);

        // ORIENTATION_NORMAL and ORIENTATION_UNDEFINED match no case and keep the identity matrix.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrixOrientation.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrixOrientation.setRotate(-90);
                break;

            case ExifInterface.ORIENTATION_ROTATE_90:
                matrixOrientation.setRotate(90);
                break;



            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrixOrientation.setRotate(180);
                matrixOrientation.postScale(-1, 1);
                break;

            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
               matrixOrientation.setScale(-1, 1);

                break;

            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrixOrientation.setRotate(90);
                matrixOrientation.postScale(-1, 1);
                break;

            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrixOrientation.setRotate(-90);
                matrixOrientation.postScale(-1, 1);
                break;
        }

        DadosImagem dadosImagem = Utilidades.getOriginalSizeImage(file);
        RectF imageRect = new RectF(0.0f, 0.0f, dadosImagem.originalWidthImage, dadosImagem.originalHeightImage);
        // Mapping the bounds through the orientation matrix gives the upright size: a 4000x3000
        // photo tagged 90 or 270 degrees becomes 3000x4000.
        matrixOrientation.mapRect(imageRect);
        int newWidth = (int)(imageRect.width());
        int newHeigth = (int)(imageRect.height());


        //Fator para redimensionar
        float factorAux = 1.0f;

        if (orientation != ExifInterface.ORIENTATION_NORMAL && orientation != ExifInterface.ORIENTATION_UNDEFINED) {


            Log.i("GERAR NOVO BITMAP", "SIM");
            //Gerar bitmap já redimensionando para diminuir a quantidade de dados bruscos
            if(dadosImagem.originalWidthImage > Utilidades.TAMANHO_MAX_IMAGEM_PADRAO || dadosImagem.originalHeightImage > Utilidades.TAMANHO_MAX_IMAGEM_PADRAO){
                // The smaller ratio brings the longer side to the maximum: for a 4000x3000
                // original the width ratio is smaller, so factorAux = maximum / 4000. Images
                // within the maximum keep factorAux = 1.
                if((float)Utilidades.TAMANHO_MAX_IMAGEM_PADRAO / dadosImagem.originalWidthImage < (float) Utilidades.TAMANHO_MAX_IMAGEM_PADRAO / dadosImagem.originalHeightImage     ){
                    factorAux = (float)Utilidades.TAMANHO_MAX_IMAGEM_PADRAO / dadosImagem.originalWidthImage;

                }
                else {
                    factorAux = (float)Utilidades.TAMANHO_MAX_IMAGEM_PADRAO / dadosImagem.originalHeightImage;
                }

            }

            //Gerar Novos Tamanhos
            float widthPossivel = Math.round(newWidth * factorAux);
            float heightPossivel = Math.round(newHeigth * factorAux);


            Bitmap bitmapOriginal  = Utilidades.carregarImagemTamanho(file, (int) heightPossivel, (int) widthPossivel);
            Log.i("NOVOS SIZES D", factorAux + "   -    " + widthPossivel + "x" + heightPossivel);


            // createBitmap with the orientation matrix and filtering produces the upright image;
            // the decoded bitmap goes back to GlideBitmapPool once it has been copied.
            Bitmap bitmapRedimensionado = Bitmap.createBitmap(bitmapOriginal, 0, 0, bitmapOriginal.getWidth(), bitmapOriginal.getHeight(), matrixOrientation, true);
            Log.i("NOVOS SIZES D2", bitmapRedimensionado.getWidth() + "x" + bitmapRedimensionado.getHeight());
            GlideBitmapPool.putBitmap(bitmapOriginal);

            setImageBitmap(bitmapRedimensionado);

        } else    {
            Log.i("GERAR NOVO BITMAP", "NÂO");

            if(dadosImagem.originalWidthImage > Utilidades.TAMANHO_MAX_IMAGEM_PADRAO || dadosImagem.originalHeightImage > Utilidades.TAMANHO_MAX_IMAGEM_PADRAO){
                if((float)Utilidades.TAMANHO_MAX_IMAGEM_PADRAO / dadosImagem.originalWidthImage < (float) Utilidades.TAMANHO_MAX_IMAGEM_PADRAO / dadosImagem.originalHeightImage     ){
                    factorAux = (float)Utilidades.TAMANHO_MAX_IMAGEM_PADRAO / dadosImagem.originalWidthImage;

                }
                else {
                    factorAux = (float)Utilidades.TAMANHO_MAX_IMAGEM_PADRAO / dadosImagem.originalHeightImage;
                }

            }

            //Gerar Novos Tamanhos
            float widthPossivel = Math.round(dadosImagem.originalWidthImage * factorAux);
            float heightPossivel = Math.round(dadosImagem.originalHeightImage * factorAux);

            Log.i("NOVOS SIZES D", widthPossivel + "x" + heightPossivel);

            setImageBitmap(Utilidades.carregarImagemTamanho(file, (int) widthPossivel, (int) heightPossivel));
        }
    }

    /**
     * Método para definir a imagem da ImageView
     * @param bitmap
     */
    public void setImageBitmap(Bitmap bitmap){
        // The bitmap becomes the working image as given and its size drives all later placement;
        // definirScalePos then resets the placement and rebuilds the mask.
        imageWork = bitmap;
        widthImage = imageWork.getWidth();
        heightImage = imageWork.getHeight();
        imageSet = true;



        this.definirScalePos();
    }

    /**
     * Método para Rotacional a Imagem
     * @param rotacao a ser setada
     */
    public void rotateCrop(int rotacao ){


        // rotacao is an absolute angle: only the difference from the last one is applied, about
        // the image center in image coordinates, so calling with 90 and then 180 turns by 90
        // twice. Nothing happens before content is set.
        if(imageSet) {
            drawMatrix.preRotate(rotacao - this.rotate, (widthImage / 2f), (heightImage / 2f));
            rotate = rotacao;
            invalidate();
        }
     }


    /**
     * Método para verificar se a imagem foi alterada
     * @return
     */
    private boolean imagemAlterada(){
        // Compares drawMatrix's current scale and translation with the base values from
        // definirScalePos; exact float comparison means any pan or zoom, however small, counts as
        // a change.
        float[] valores = new float[9];
        drawMatrix.getValues(valores);

        if( ( (valores[Matrix.MSCALE_X] != scale) || (valores[Matrix.MTRANS_X] != posX) || (valores[Matrix.MTRANS_Y] != posY) )    )
            return true;
        else
            return false;
    }


    /**
     * TAREFA ASYNCTASK RESPONSÁVEL POR GERAR A IMAGEM CROPADA COM TODOS OS EFEITOS NECESSARIOS
     */
    public void cropImage() {


        // The work is split across the task's hooks: onPreExecute runs on the UI thread and
        // prepares the image, doInBackground computes and renders the crop off that thread, and
        // onPostExecute delivers the result and stops playback.
        class TaskGerarImagemCrop extends AsyncTask<Void, Void, String> {
            ProgressDialog dialog;
            private Bitmap bitmapCropedImage = null;
            private File fileSaveCrop = null;
            private int posXFinal, posYFinal, widthFinal, heightFinal;
            private boolean temTransparencia;

            @Override
            protected void onPreExecute() {

                //Getting transparency of the work image

                if(!isVideo) {
                    // A turn from rotateCrop goes into the work image itself, so drawMatrix keeps
                    // only the scale and translation the crop math reads, and draws the same.
                    if (rotate != 0) {
                        Matrix matrixRotate = new Matrix();
                        matrixRotate.setRotate(rotate, widthImage / 2f, heightImage / 2f);
                        RectF rectRotate = new RectF(0, 0, widthImage, heightImage);
                        matrixRotate.mapRect(rectRotate);
                        imageWork = Bitmap.createBitmap(imageWork, 0, 0, imageWork.getWidth(), imageWork.getHeight(), matrixRotate, true);
                        // createBitmap with a rotating matrix shifts its output so the rotated
                        // bounds start at 0,0, and rectRotate records that shift. Undoing the
                        // rotation in drawMatrix and pre-translating by rectRotate's top-left puts
                        // the new bitmap's pixel 0,0 where the rotated bounds started on screen.
                        drawMatrix.preRotate(-rotate, widthImage / 2f, heightImage / 2f);
                        drawMatrix.preTranslate(rectRotate.left, rectRotate.top);
                        widthImage = imageWork.getWidth();
                        heightImage = imageWork.getHeight();
                        rotate = 0;
                    }
                    // Transparency decides PNG or JPEG output and is read from the final, rotated
                    // work image.
                    temTransparencia = Utilidades.bitmapHasTransparency(imageWork);
                }

                //Excluindo bitmap forma e forma total bitmap
                if (bitmapFormaAtual != null) {
                    // The shape and mask bitmaps go back to GlideBitmapPool and the pool is
                    // cleared before the crop allocates its output bitmaps.
                    if (!bitmapFormaAtual.isRecycled()) {
                        GlideBitmapPool.putBitmap(bitmapFormaAtual);
                    }
                }

                if (bitmapFormaTotal != null) {
                    if (!bitmapFormaTotal.isRecycled()) {
                        GlideBitmapPool.putBitmap(bitmapFormaTotal);

                    }
                }
                GlideBitmapPool.clearMemory();


                // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses
                // it.
                dialog = new ProgressDialog(getContext());
                dialog.setMessage(getContext().getString(R.string.str_processando));
                dialog.setCancelable(false);
                dialog.show();

            }

            @Override
            protected String doInBackground(Void... params) {

                // Rendering needs a source: an image file, a video, or template-edit mode, whose
                // output starts from a solid color. Without one nothing is written and
                // onPostExecute passes a null file.
                if (fileImg != null || fileVideo != null  || getTipoEditCrop() == Crop.TipoEditCrop.ADD_IMAGE_EDIT_TEMPLATE) {


                    float[] valoresCrop = new float[9];
                    drawMatrix.getValues(valoresCrop);
                    float scale = valoresCrop[Matrix.MSCALE_X];
                    float posXImage = valoresCrop[Matrix.MTRANS_X];
                    float posYImage = valoresCrop[Matrix.MTRANS_Y];
                    // FatorScaleImage / FatorScale works out to 1 / current scale, since
                    // FatorScaleImage is 1 / base scale and FatorScale is current / base, so each
                    // view-pixel length below is divided by the on-screen zoom to give image
                    // pixels.
                    float FatorScale = scale / CropView.this.scale;
                    float FatorScaleImage = (widthImage / (widthImage * CropView.this.scale));


                    float posXImageFinal = 0;
                    float posYImageFinal = 0;
                    float widthImageFinal = 0;
                    float heightImageFinal = 0;


                    //SETANDO LIMITES
                    if(cropAtual.getTipoCrop() == Crop.TipoCrop.MOLDURA) {
                        // For MOLDURA the crop is the frame window, not the whole frame.
                        posXImageFinal = Math.abs((CropView.this.posXMolduraScaled - posXImage) * FatorScaleImage / FatorScale);
                        posYImageFinal = Math.abs((CropView.this.posYMolduraScaled - posYImage) * FatorScaleImage / FatorScale);

                        widthImageFinal = widthMolduraScaled * FatorScaleImage / FatorScale;
                        heightImageFinal = heightMolduraScaled * FatorScaleImage / FatorScale;
                    }
                    else {
                        // The crop offset is the distance from the image's on-screen top-left to
                        // the area's, in image pixels. Example: area at 100, image at 20, current
                        // scale 0.5 give (100 - 20) / 0.5 = 160, and a 400 px wide area becomes
                        // 800 image pixels.
                        posXImageFinal = Math.abs((CropView.this.posXForma - posXImage) * FatorScaleImage / FatorScale);
                        posYImageFinal = Math.abs((CropView.this.posYForma - posYImage) * FatorScaleImage / FatorScale);

                        widthImageFinal = widthFormaScaled * FatorScaleImage / FatorScale;
                        heightImageFinal = heightFormaScaled * FatorScaleImage / FatorScale;
                    }

                    if(isVideo) {

                        // For video no pixels are touched: the rounded rectangle in video pixels
                        // goes to onCropVideo.
                        posXFinal = Math.round(posXImageFinal);
                        posYFinal = Math.round(posYImageFinal);
                        widthFinal = Math.round((widthImageFinal));
                        heightFinal = Math.round(heightImageFinal);
                    }
                    else {

                        try {

                            //Gerar Bitmap da imagem com a forma
                            posXFinal = Math.round(posXImageFinal);
                            posYFinal = Math.round(posYImageFinal);
                            widthFinal  = Math.round(widthImageFinal);
                            heightFinal  = Math.round(heightImageFinal);

                            Bitmap formaAux = null;
                            float alturaT, larguraT;
                            //Criar arquivo de imagem temporario
                            String extensao = "";
                            // The extension follows the source's transparency; createTempFile puts
                            // the file in the default temporary directory.
                            extensao = (temTransparencia) ? ".png" : ".jpg";
                            fileSaveCrop = File.createTempFile("crop_", extensao);

                            //Criar bitmap original
                            if(getTipoEditCrop() != Crop.TipoEditCrop.ADD_IMAGE_EDIT_TEMPLATE) {
                                // The output starts at the crop size in image pixels; in
                                // template-edit mode it is first filled with
                                // R.color.corElementoTemplate.
                                bitmapCropedImage = GlideBitmapPool.getBitmap(widthFinal, heightFinal, Bitmap.Config.ARGB_8888);
                            }
                            else {
                                bitmapCropedImage = GlideBitmapPool.getBitmap(widthFinal, heightFinal, Bitmap.Config.ARGB_8888);
                                bitmapCropedImage.eraseColor(getResources().getColor(R.color.corElementoTemplate));
                            }

                            if (cropAtual.getTipoCrop() == Crop.TipoCrop.FORMA) {



                                //gerar altura e largura provaveis tomando como base o tamanho padrao da imagem
                                float factor = (widthFinal < heightFinal) ?  (float)Utilidades.TAMANHO_IMAGEM_PADRAO / (float)widthFinal :
                                        (float)Utilidades.TAMANHO_IMAGEM_PADRAO / (float)heightFinal;

                                // factor brings the shorter side to
                                // Utilidades.TAMANHO_IMAGEM_PADRAO, unless that pushes a side past
                                // TAMANHO_MAX_IMAGEM_PADRAO, in which case the longer side is
                                // brought to the maximum instead; the shape output is rendered at
                                // this normalized size.
                                if(widthFinal * factor > Utilidades.TAMANHO_MAX_IMAGEM_PADRAO || heightFinal * factor > Utilidades.TAMANHO_MAX_IMAGEM_PADRAO){
                                    factor = (widthFinal > heightFinal) ?  (float)Utilidades.TAMANHO_MAX_IMAGEM_PADRAO / (float)widthFinal :
                                            (float)Utilidades.TAMANHO_MAX_IMAGEM_PADRAO / (float)heightFinal;
                                }


                                widthFinal  = (int) (widthFinal * factor);
                                heightFinal  = (int) (heightFinal * factor);

                                //DECLARANDO NOVO BITMAP
                                Bitmap bitmapGerado = GlideBitmapPool.getBitmap(widthFinal, heightFinal, Bitmap.Config.ARGB_8888);
                                Canvas canvasCompletarImage = new Canvas(bitmapGerado);


                                //Paint Mix entre forma e imagem
                                Paint paintMixImage = new Paint(Paint.FILTER_BITMAP_FLAG);
                                paintMixImage.setAntiAlias(true);


                                //Gerando bitmap da forma nas novos resolução
                                Bitmap bitmapForma = getBitmapForma(widthFinal, heightFinal, true);

                                //GERAR OS RECTS DA FORMA
                                alturaT = (float) bitmapForma.getHeight();
                                larguraT = (float) bitmapForma.getWidth();


                                float scaleWTamForma = (float) widthFinal / larguraT;
                                float scaleHTamForma = (float) heightFinal / alturaT;
                                Matrix matrixForma = new Matrix();
                                // The shape is stretched to fill the whole output, whatever size
                                // the loader returned.
                                matrixForma.setScale(scaleWTamForma, scaleHTamForma);


                                // DST_ATOP keeps the already-drawn image only where the shape is
                                // opaque and gives the result the shape's alpha, so everything
                                // outside the shape becomes transparent.
                                paintMixImage.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));


                                //Setando a matriz para fazer o redimensionar e o recorte da imagem
                                Matrix m = new Matrix();
                                // bitmapCropedImage still has the unnormalized crop size, so these
                                // ratios equal factor up to int truncation: the image is scaled by
                                // factor and shifted so the crop's top-left lands at 0,0.
                                float scaleBitmapCrop = (float) widthFinal / (float) (bitmapCropedImage.getWidth());
                                float scaleBitmapCropH = (float) heightFinal / (float) (bitmapCropedImage.getHeight());
                                m.preScale(scaleBitmapCrop, scaleBitmapCropH);
                                m.postTranslate(-posXFinal * factor, -posYFinal * factor);
                                canvasCompletarImage.drawBitmap(imageWork, m, paint);


                                //Adicionando máscara
                                canvasCompletarImage.drawBitmap(bitmapForma, matrixForma, paintMixImage);
                                GlideBitmapPool.putBitmap(bitmapForma);
                                GlideBitmapPool.putBitmap(bitmapCropedImage);
                                // The result is copied into an immutable bitmap before the pooled
                                // ones are returned; temTransparencia forces PNG because the area
                                // outside the shape is transparent.
                                bitmapCropedImage = bitmapGerado.copy(Bitmap.Config.ARGB_8888, false);

                                GlideBitmapPool.putBitmap(bitmapGerado);
                                temTransparencia = true;

                            } else if (cropAtual.getTipoCrop() == Crop.TipoCrop.MOLDURA){

                                //Gerar altura e largura provaveis tomando como base o tamanho padrao da imagem

                                int tamFinaisFormaW, tamFinaisFormaH;
                                // The output covers the whole frame, not only its window: the
                                // frame's on-screen size divided by the current zoom gives its
                                // size in image pixels, which factor then normalizes as for FORMA.
                                tamFinaisFormaW = Math.round(widthFormaScaled * FatorScaleImage / FatorScale);
                                tamFinaisFormaH = Math.round(heightFormaScaled * FatorScaleImage / FatorScale);

                                float factor = (tamFinaisFormaW < tamFinaisFormaH) ?  (float)Utilidades.TAMANHO_IMAGEM_PADRAO / (float)tamFinaisFormaW :
                                        (float)Utilidades.TAMANHO_IMAGEM_PADRAO / (float)tamFinaisFormaH;

                                if((float)tamFinaisFormaW * factor > Utilidades.TAMANHO_MAX_IMAGEM_PADRAO || (float)tamFinaisFormaH * factor > Utilidades.TAMANHO_MAX_IMAGEM_PADRAO){
                                    factor = (tamFinaisFormaW > tamFinaisFormaH) ?  Utilidades.TAMANHO_MAX_IMAGEM_PADRAO / (float)tamFinaisFormaW :
                                            (float)Utilidades.TAMANHO_MAX_IMAGEM_PADRAO / (float)tamFinaisFormaH;
                                }


                                tamFinaisFormaW  = (int) (tamFinaisFormaW * factor);
                                tamFinaisFormaH  = (int) (tamFinaisFormaH * factor);

                                //DECLARANDO NOVO BITMAP
                                Bitmap bitmapGerado = GlideBitmapPool.getBitmap(tamFinaisFormaW, tamFinaisFormaH, Bitmap.Config.ARGB_8888);

                                Canvas canvasCompletarImage = new Canvas(bitmapGerado);


                                formaAux = getBitmapForma(tamFinaisFormaW, tamFinaisFormaH, false);



                                alturaT = (float) formaAux.getHeight();
                                larguraT = (float) formaAux.getWidth();
                                float scaleWFormaImage = (float)tamFinaisFormaW / larguraT;
                                float scaleHFormaImage = (float)tamFinaisFormaH / alturaT;

                                // These steps find where the image's top-left lands inside the
                                // frame: the window offset within the frame in image pixels, minus
                                // posXFinal (window offset from the image), leaves (image left -
                                // frame left) / current scale, then scaled by factor. Example:
                                // frame at 100, image at 60, scale 0.5 give -80, or -160 with
                                // factor 2.
                                float posXMolduraScaledAux = (posXMolduraScaled - CropView.this.posXForma) * FatorScaleImage / FatorScale;
                                float posYMolduraScaledAux = (posYMolduraScaled - CropView.this.posYForma) * FatorScaleImage / FatorScale;


                                posXMolduraScaledAux -= posXFinal;
                                posYMolduraScaledAux -= posYFinal;

                                posXMolduraScaledAux *= factor;
                                posYMolduraScaledAux *= factor;

                                Paint auxPaintMask = new Paint(Paint.FILTER_BITMAP_FLAG);
                                auxPaintMask.setAntiAlias(true);
                                auxPaintMask.setColor(Color.BLACK);
                                // Adding posXFinal * factor back gives the window's left inside
                                // the frame; this window-sized black rectangle is the only opaque
                                // area, so the SRC_ATOP image draw below shows only inside the
                                // window.
                                canvasCompletarImage.drawRect(posXMolduraScaledAux + (posXFinal * factor), posYMolduraScaledAux + (posYFinal * factor), posXMolduraScaledAux + (posXFinal * factor) + (widthFinal * factor), posYMolduraScaledAux + (posYFinal * factor) + (heightFinal * factor) , auxPaintMask);


                                auxPaintMask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));



                                Matrix m = new Matrix();

                                m.setScale(scaleWFormaImage, scaleHFormaImage);

                                Matrix mImageCrop = new Matrix();
                                mImageCrop.preTranslate(posXMolduraScaledAux, posYMolduraScaledAux);
                                // widthFinal * factor over the output's unnormalized width is
                                // factor again, so the image is drawn at factor with its top-left
                                // at the offset found above, and the frame is then drawn over it
                                // with the normal paint.
                                float scaleBitmapCrop = ((float)widthFinal * factor) / (float) (bitmapCropedImage.getWidth());
                                float scaleBitmapCropH = ((float)heightFinal * factor) / (float) (bitmapCropedImage.getHeight());

                                mImageCrop.preScale(scaleBitmapCrop, scaleBitmapCropH);

                                canvasCompletarImage.drawBitmap(imageWork, mImageCrop, auxPaintMask);
                                canvasCompletarImage.drawBitmap(formaAux, m, paint);

                                //Finalizar transformacoes do bitmap
                                GlideBitmapPool.putBitmap(formaAux);
                                GlideBitmapPool.putBitmap(bitmapCropedImage);
                                bitmapCropedImage = bitmapGerado.copy(Bitmap.Config.ARGB_8888, false);
                                GlideBitmapPool.putBitmap(bitmapGerado);
                                temTransparencia = true;
                            }
                            else {
                                // ORIGINAL and RECT need no mask: drawing the work image shifted
                                // by the crop offset copies just the crop region into the output
                                // at one image pixel per output pixel.
                                Canvas canvasCompletarImage = new Canvas(bitmapCropedImage);
                                Matrix m = new Matrix();
                                m.postTranslate(-posXFinal, -posYFinal);
                                canvasCompletarImage.drawBitmap(imageWork, m, paint);
                            }



                            // PNG ignores the quality value of 75; JPEG uses it.
                            FileOutputStream fos = new FileOutputStream(fileSaveCrop);
                            if(temTransparencia)
                                bitmapCropedImage.compress(Bitmap.CompressFormat.PNG,75, fos);
                            else
                                bitmapCropedImage.compress(Bitmap.CompressFormat.JPEG,75, fos);
                            fos.close();

                        } catch (IOException e) {
                            // On a write failure the work and output bitmaps go back to
                            // GlideBitmapPool and the pool is cleared; fileSaveCrop keeps the temp
                            // file created before the failure.
                            e.printStackTrace();
                            if (imageWork != null) {
                                GlideBitmapPool.putBitmap(imageWork);
                            }
                            GlideBitmapPool.putBitmap(bitmapCropedImage);
                            GlideBitmapPool.clearMemory();
                        }
                    }
                }
                return null;
            }




            @Override
            protected void onPostExecute(String result) {

                // The listener receives either the saved file or, for video, the crop rectangle
                // with the video size; with no listener the result is dropped, but the player is
                // still released.
                if(mListenerCrop != null){
                    if(!isVideo)
                        mListenerCrop.onCropImagem(fileSaveCrop, cropAtual);
                    else
                        mListenerCrop.onCropVideo(fileVideo, cropAtual, posXFinal, posYFinal, widthFinal, heightFinal, (int) widthImage, (int) heightImage);

                }


                if(mediaPlayerTexture != null) {
                    mediaPlayerTexture.stop();
                    mediaPlayerTexture.reset();
                    mediaPlayerTexture.release();
                    mediaPlayerTexture = null;
                }

                // isAttachedToWindow exists from KitKat on; the dialog is dismissed there only
                // while this view is still attached.
                if(dialog.isShowing()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                        if (isAttachedToWindow()) {
                            dialog.dismiss();
                        }

                    } else {
                        dialog.dismiss();
                    }
                }
            }
        }

        new TaskGerarImagemCrop().execute();

    }

    /**
     * Define o listener responsável pelos eventos do crop
     * @param listener
     */
    public void setOnCropEventListener(OnCropEventListener listener){
        this.mListenerCrop = listener;
    }

    /**
     * These setters do not rebuild the mask; the values take effect the next time gerarBitmapForma
     * runs, such as after setAspecto or setImageBitmap.
     */
    public void setFormaNovoAspecto(boolean formaNovoAspecto) {
        this.formaNovoAspecto = formaNovoAspecto;
    }

    public void setWidthFormaNovoAspecto(float widthFormaNovoAspecto) {
        this.widthFormaNovoAspecto = widthFormaNovoAspecto;
    }

    public void setHeightFormaNovoAspecto(float heightFormaNovoAspecto) {
        this.heightFormaNovoAspecto = heightFormaNovoAspecto;
    }

    /**
     * Listener Responsavel pelo Scale Geasture Detector
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Refusing the gesture without content keeps drawMatrix untouched while it may still
            // be null; a started pinch switches mode so ACTION_MOVE stops panning.
            if(!imageSet)
                return false;
            mode = MODE_ZOOM;
            return super.onScaleBegin(detector);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if(!imageSet)
                return false;
            float[] valores = new float[9];
            drawMatrix.getValues(valores);
            // Zoom-in stops once the current scale plus the gesture factor reaches ten times the
            // base scale; zoom-out always passes on to the next check.
            if (!((detector.getScaleFactor() > 1f) & ((valores[Matrix.MSCALE_X] + detector.getScaleFactor()) >= (scale * 10f))))
                {
                    float scale = detector.getScaleFactor();
                    // A step that would bring the scale to or below the base is replaced by base /
                    // current, so the image lands on the cover scale. Example: base 0.5, current
                    // 0.52, factor 0.95 gives 0.47, not above 0.5, so the step is 0.5 / 0.52 and
                    // the new scale is 0.5.
                    if (!(valores[Matrix.MSCALE_X] + detector.getScaleFactor() - 1f > CropView.this.scale))
                        scale = CropView.this.scale / valores[Matrix.MSCALE_X];
                    // Scaling about the gesture focus keeps the point between the fingers fixed on
                    // screen.
                    drawMatrix.postScale(scale, scale, detector.getFocusX(), detector.getFocusY());
                }

             invalidate();


            if(isVideo){
                Matrix textureMatrix = new Matrix(drawMatrix);

                //And this will apply transformations on video
                textureMatrix.preScale(widthImage / widthView, heightImage / heightView);
                textureViewCrop.setTransform(textureMatrix);
            }
            return true;

        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Returning to MODE_NORMAL means panning resumes only with the next ACTION_DOWN.
            mode = MODE_NORMAL;
            super.onScaleEnd(detector);
        }
    }



    public Crop.TipoEditCrop getTipoEditCrop() {
        // Only ADD_IMAGE_EDIT_TEMPLATE changes behavior in this view: it lets cropImage render
        // without a source file and fills the output with the template color first.
        return tipoEditCrop;
    }

    public void setTipoEditCrop(Crop.TipoEditCrop tipoEditCrop) {
        this.tipoEditCrop = tipoEditCrop;
    }

    /**
     * Interface para eventos do crop
     */
    public interface OnCropEventListener {

        /**
         * fileImagemCrop is null when cropImage had no source to render from.
         */
        void onCropImagem(File fileImagemCrop, Crop.DadosFormaCrop formaCrop);

        /**
         * x, y, width and height are the crop in video pixels, rounded; widthVideo and heightVideo
         * are the video frame size from onPrepared.
         */
        void onCropVideo(String videoPath, Crop.DadosFormaCrop formaCrop, int x, int y, int width, int height, int widthVideo, int heightVideo);


    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window stops and releases the player with the same sequence used after a
        // crop and on surface destruction.
        if(mediaPlayerTexture != null) {
            mediaPlayerTexture.stop();
            mediaPlayerTexture.reset();
            mediaPlayerTexture.release();
            mediaPlayerTexture = null;
        }

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The video's frame size is used as widthImage and heightImage so the same placement,
        // gesture and crop math apply; playback starts only after the transform has been set.
        widthImage = mp.getVideoWidth();
        heightImage = mp.getVideoHeight();
        imageSet = true;
        definirScalePos();
        //Playback can start now!
        mp.start();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

        // Each available surface gets a new player that renders into it; preparation is
        // asynchronous and completes in onPrepared. A failing data source is only logged, so
        // onPrepared never runs.
        Surface surfaceVideo = new Surface(surface);

        mediaPlayerTexture = new MediaPlayer();

        mediaPlayerTexture.setSurface(surfaceVideo);
        // The player keeps its own reference to the surface.
        surfaceVideo.release();

        try {

            mediaPlayerTexture.setDataSource(fileVideo);

            //Once prepared, playback will start in onPrepared()
            mediaPlayerTexture.prepareAsync();

            mediaPlayerTexture.setOnPreparedListener(this); //set your class as the listener

            //Loop forever
            mediaPlayerTexture.setLooping(true);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        
        
        
    }

    /**
     * Nothing else holds the SurfaceTexture, so returning true lets the TextureView release it.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if(mediaPlayerTexture != null) {
            mediaPlayerTexture.stop();
            mediaPlayerTexture.reset();
            mediaPlayerTexture.release();
            mediaPlayerTexture = null;
        }
        return true;

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        
        
        
    }

    public MediaPlayer getMediaPlayerTexture() {
        return mediaPlayerTexture;
    }

    public void setMediaPlayerTexture(MediaPlayer mediaPlayerTexture) {
        this.mediaPlayerTexture = mediaPlayerTexture;
    }

    public void setPathProjeto(String pathProjeto) {
        this.pathProjeto = pathProjeto;
    }
}
