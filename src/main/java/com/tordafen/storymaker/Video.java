/*
 * Shows a video as a drawn element. A RelativeVideoView (videoMask) plays the clip, and the
 * element records three Pictures that are replayed on the canvas: a border, a mask that erases the
 * video window, and a frame drawn on top. drawCanvas adds the view to the background's video
 * container on the first non-client draw. It re-records the Pictures only while gerarNovo is set,
 * then moves or resizes the view whenever its computed integer position or size changes. The crop
 * type (FORMA, MOLDURA or any other) decides the video window and overlays. The shape bitmap and
 * frame fractions come from setFormaRes or processarRestore and are read while recording.
 * Transient fields are rebuilt by iniciarObjetos, which both constructors and processarRestore
 * call.
 */
package com.tordafen.storymaker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.view.ViewGroup;

import com.glidebitmappool.GlideBitmapPool;

import java.io.File;

@SuppressWarnings({"WeakerAccess", "unused"})
public class Video extends Elemento {
    // Draws with DST_OUT, so whatever it paints clears the pixels the canvas already holds in that
    // area rather than adding colour.
    private transient Paint paintMask;
    private transient Picture pictureMask;
    private transient Canvas canvasPictureMask;

    private transient Paint paintMoldura;
    private transient Picture pictureMoldura;
    private transient Canvas canvasPictureMoldura;

    private transient Paint paintBorder;
    private transient Picture pictureBorda;
    private transient Canvas canvasPictureBorda;
    private transient ColorFilter filterBorderColor;
    private transient RelativeVideoView videoMask;
    // Path of the clip handed to the view's data source by setFileWork and again by
    // processarRestore.
    private String fileWork = "";
    // Defaults to the "aspecto_original" crop, which falls to the plain-rectangle branches unless
    // its type is FORMA or MOLDURA.
    private Crop.DadosFormaCrop dadosFormaCrop = Crop.getCrop("aspecto_original").getDadosFormaCrop();
    // Last position and size pushed to videoMask; drawCanvas compares against them so the view is
    // only touched when the integer values change.
    private int oldX = 0, oldY = 0, oldWidth = 0, oldHeight = 0;
    // Crop rectangle of the source video; the rectangular border scales this rectangle up to the
    // bordered element box.
    private int posXCrop = 0, posYCrop = 0, widthCrop = 0, heightCrop = 0;
    private boolean isPlaying = false;
    private boolean desativarAudio = false;
    private boolean temAudio = false;
    private transient Matrix matrixForma;
    // Transient, so after a restore it is false again and the next non-client draw re-adds the
    // view.
    private transient boolean viewVideoAdded = false;
    private transient boolean videoPronto = false;
    // Shape (FORMA) or frame (MOLDURA) bitmap; read during recording and returned to
    // GlideBitmapPool on removal.
    private transient Bitmap bitmapForma = null;
    private int widthOriginalVideo = 0, heightOriginalVideo = 0;
    // MOLDURA fractions of the frame image's original size that place the video window, e.g. X1 =
    // 100 on a 400-wide image gives 0.25, so an 800-wide inner box puts the window 200 px in.
    private transient float scaleXMoldura;
    private transient float scaleYMoldura;
    private transient float scaleWidthMoldura;
    private transient float scaleHeightMoldura;

    // A new element keeps its aspect ratio; objects are built before the type tag is set.
    public Video(Background background, int id, int posX, int posY, float width, float height, float largurabase, float alturabase) {
        super(background, id, posX, posY, width, height, largurabase, alturabase);
        manterAspecto = true;
        init();
        tipo = "Video";
    }

    // Copies state from an existing element, then builds this class's own paints, view and
    // pictures.
    public Video (Elemento elementoAntigo, int id, Background background) {
        super(elementoAntigo, id, background);
        init();
        tipo = "Video";
    }

    public void init () {
        iniciarObjetos();
    }

    // Builds every transient drawing object and sizes the view from the background's own work
    // factors and scale, using the same getters drawCanvas later calls with the factors it is
    // passed.
    public void iniciarObjetos () {
        paintMask = new Paint(Paint.FILTER_BITMAP_FLAG);
        paintMask.setAntiAlias(true);
        paintMask.setFilterBitmap(true);
        paintMask.setDither(true);

        //criar o modo de mesclagem
        final PorterDuffXfermode modeMesclar = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        paintMask.setXfermode(modeMesclar);

        paintMoldura = new Paint(Paint.FILTER_BITMAP_FLAG);
        paintMoldura.setAntiAlias(true);
        paintMoldura.setFilterBitmap(true);
        paintMoldura.setDither(true);

        videoMask = new RelativeVideoView(getBackground().getContext());
        videoMask.setSizesView(getElementoWidth(getBackground().getFatorWidthFundoWork(), getBackground().getScale()), getElementoHeight(getBackground().getFatorHeightFundoWork(), getBackground().getScale()));
        videoMask.getTextureView().setSizesViewVideo(getElementoVideoWidth(getBackground().getFatorWidthFundoWork(), getBackground().getScale()),
                getElementoVideoHeight(getBackground().getFatorHeightFundoWork(), getBackground().getScale()));

        videoMask.setX(getElementoX(getBackground().getFatorWidthFundoWork(), getBackground().getFatorHeightFundoWork(), getBackground().getScale()));
        videoMask.setY(getElementoY(getBackground().getFatorWidthFundoWork(), getBackground().getFatorHeightFundoWork(), getBackground().getScale()));

        videoMask.setXVideo(getElementoVideoX(getBackground().getFatorWidthFundoWork(), getBackground().getScale()));
        videoMask.setYVideo(getElementoVideoY(getBackground().getFatorHeightFundoWork(), getBackground().getScale()));
        videoMask.setRotation(getRot());

        // Marks the view as ready; drawCanvas cuts the mask only when this and viewVideoAdded are
        // both true.
        videoPronto = true;

        paintBorder = new Paint(Paint.FILTER_BITMAP_FLAG);
        paintBorder.setAntiAlias(true);
        paintBorder.setFilterBitmap(true);
        paintBorder.setDither(true);

        // For a shape crop, the SRC_IN filter paints the shape bitmap's opaque pixels in the
        // border colour; other crops draw a plain rectangle in that colour.
        if (dadosFormaCrop.getTipoCrop() == Crop.TipoCrop.FORMA) {
            filterBorderColor = new PorterDuffColorFilter(getBorderColorElemento(), PorterDuff.Mode.SRC_IN);
            paintBorder.setColorFilter(filterBorderColor);
        } else {
            paintBorder.setColor(getBorderColorElemento());
        }

        // New empty recordings; drawCanvas replays them on every call, recorded or not.
        pictureBorda = new Picture();
        pictureMoldura = new Picture();
        pictureMask = new Picture();
        matrixForma = new Matrix();
    }

    @Override
    public void drawCanvas(final Canvas canvas, final float fatorWidth, final float fatorHeight, float scale, final float fatorVideo, final boolean modoCliente, boolean pausarVideo, boolean isCrop) {
        // The non-short-circuit & evaluates every operand; the view is added once, and never in
        // client mode.
        if ((!viewVideoAdded) & !modoCliente & (videoMask != null)) {
            getBackground().getContVideos().addView(videoMask);
            viewVideoAdded = true;
        }

        // Zoom animation is a percentage over 100%: 20 gives a factor of 1.2.
        float facIncrZoom = 1f + (getZoomAnimation() / 100F);

        // Pictures are re-recorded only when gerarNovo is set. Otherwise the last recordings are
        // replayed below, with the same clip, zoom and offset. The canvas is restored after them,
        // as in Imagem.
        canvas.save();
        // Clips to the crop overlay box while cropping, otherwise to the element box including its
        // border.
        canvas.clipRect(isCrop ? getOverlayCropXPosX() : 0, isCrop ? getOverlayCropYPosY() : 0,
                isCrop ? getOverlayCropXWidth() : getWidthMaisBorda(fatorWidth, fatorHeight),
                isCrop ? getOverlayCropYHeigth() : getHeightMaisBorda(fatorWidth, fatorHeight));

        // Zooms around the centre of the bordered box, e.g. a 400 px wide box pivots at x = 200.
        canvas.scale(facIncrZoom, facIncrZoom, (getWidthMaisBorda(fatorWidth, fatorHeight) / 2), (getHeightMaisBorda(fatorWidth, fatorHeight) / 2));

        // Called after scale, so this offset is also multiplied by the zoom factor.
        if (getBackground() != null)
            canvas.translate(getOverlayBoxX(), getOverlayBoxY());

        if (gerarNovo) {
            canvasPictureBorda = pictureBorda.beginRecording(0, 0);
            // Each recording clips itself to the bordered box, since none is given a size.
            canvasPictureBorda.clipRect(0, 0, getWidthMaisBorda(fatorWidth, fatorHeight), getHeightMaisBorda(fatorWidth, fatorHeight));

            canvasPictureMoldura = pictureMoldura.beginRecording(0, 0);
            canvasPictureMoldura.clipRect(0, 0, getWidthMaisBorda(fatorWidth, fatorHeight), getHeightMaisBorda(fatorWidth, fatorHeight));

            canvasPictureMask = pictureMask.beginRecording(0, 0);
            canvasPictureMask.clipRect(0, 0, getWidthMaisBorda(fatorWidth, fatorHeight), getHeightMaisBorda(fatorWidth, fatorHeight));

            if (isCrop) {
                // Fade is a percentage mapped to alpha 0–255, e.g. 50 → round(127.5) = 128; it is
                // applied only in crop mode.
                paintBorder.setAlpha(Math.round(2.55f * getFadeAnimation()));
                paintMask.setAlpha(Math.round(2.55f * getFadeAnimation()));
                paintMoldura.setAlpha(Math.round(2.55f * getFadeAnimation()));

                videoMask.setAlpha(getFadeAnimation() / 100f);
                videoMask.getTextureView().setAlpha(getFadeAnimation() / 100f);
            }

            // No border is drawn when the border factor is zero or negative.
            final float baseBorderElemento = getFatorBorderElemento(fatorWidth, fatorHeight);

            if (baseBorderElemento > 0) {
                if (dadosFormaCrop.getTipoCrop() == Crop.TipoCrop.FORMA) {
                    // The shape bitmap is stretched over the whole bordered box, e.g. a 420 px box
                    // and a 210 px bitmap give a scale of 2.0.
                    final float fWidth = ((float) getWidthMaisBorda(fatorWidth, fatorHeight) / (float) bitmapForma.getWidth());
                    final float fHeight = ((float) getHeightMaisBorda(fatorWidth, fatorHeight) / (float) bitmapForma.getHeight());
                    Matrix matrix = new Matrix();
                    matrix.setScale(fWidth, fHeight);

                    canvasPictureBorda.drawBitmap(bitmapForma, matrix, paintBorder);

                } else {
                    // The crop rectangle is drawn in its own units and scaled so it fills the
                    // bordered box.
                    final float fWidth = ((float) getWidthMaisBorda(fatorWidth, fatorHeight) / (float) widthCrop);
                    final float fHeight = ((float) getHeightMaisBorda(fatorWidth, fatorHeight) / (float) heightCrop);
                    canvasPictureBorda.save();
                    canvasPictureBorda.scale(fWidth, fHeight);
                    canvasPictureBorda.drawRect(0, 0, widthCrop, heightCrop, paintBorder);
                    canvasPictureBorda.restore();
                }
            }

            // Half the border, e.g. 20 → 10, is the inset at which the video window starts.
            final float lfDiferencaBorda = getBorder(fatorWidth, fatorHeight) / 2f;
            float fwMask, fhMask;

            // Mask size is the video size times fatorVideo.
            fwMask = getElementoVideoWidth(fatorWidth, scale) * fatorVideo;
            fhMask = getElementoVideoHeight(fatorHeight, scale) * fatorVideo;

            // While the view has not been added, as in client mode, no window is erased.
            if (videoPronto & viewVideoAdded) {
                if (dadosFormaCrop.getTipoCrop() == Crop.TipoCrop.FORMA) {
                    matrixForma.reset();
                    matrixForma.setTranslate(lfDiferencaBorda, lfDiferencaBorda);
                    // preScale applies before the translate, so the bitmap is first sized to the
                    // mask and then moved in by half the border.
                    matrixForma.preScale(fwMask / bitmapForma.getWidth(), fhMask / bitmapForma.getHeight());

                    canvasPictureMask.drawBitmap(bitmapForma, matrixForma, paintMask);

                } else if (dadosFormaCrop.getTipoCrop() == Crop.TipoCrop.MOLDURA) {
                    // The window starts half a border in plus its fraction of the inner size, e.g.
                    // border 20, inner width 800, fraction 0.25 → x = 210.
                    final float posX = getBorder(fatorWidth, fatorHeight) / 2f + (getWidthMenosBorda(fatorWidth) * scaleXMoldura);
                    final float posY = getBorder(fatorWidth, fatorHeight) / 2f + (getHeightMenosBorda(fatorHeight) * scaleYMoldura);

                    canvasPictureMask.drawRect(posX, posY, posX + fwMask, posY + fhMask, paintMask);

                } else {
                    canvasPictureMask.drawRect(lfDiferencaBorda, lfDiferencaBorda, lfDiferencaBorda + fwMask, lfDiferencaBorda + fhMask, paintMask);
                }

            }

            // The frame image covers the inner box with a normal paint, so it lands over the
            // erased window when replayed.
            if (dadosFormaCrop.getTipoCrop() == Crop.TipoCrop.MOLDURA) {
                matrixForma.reset();
                matrixForma.setTranslate(getBorder(fatorWidth, fatorHeight) / 2f, getBorder(fatorWidth, fatorHeight) / 2f);
                matrixForma.preScale((float) getWidthMenosBorda(fatorWidth) / (float) bitmapForma.getWidth(),
                        (float) getHeightMenosBorda(fatorHeight) / (float) bitmapForma.getHeight());

                canvasPictureMoldura.drawBitmap(bitmapForma, matrixForma, paintMoldura);
            }

            gerarNovo = false;

            pictureBorda.endRecording();
            pictureMask.endRecording();
            pictureMoldura.endRecording();

        }

        // Replay order matters: the border first, then the mask erases it inside the window, then
        // the frame is laid on top.
        if (pictureBorda != null)
            canvas.drawPicture(pictureBorda);

        if (pictureMask != null)
            canvas.drawPicture(pictureMask);

        if (pictureMoldura != null)
            canvas.drawPicture(pictureMoldura);
        canvas.restore();

        // Moving the element stops playback unless the caller asks to keep it paused-state
        // untouched, then re-places the view and its video offset.
        if ((oldX != getElementoX(fatorWidth, fatorHeight, scale) || oldY != getElementoY(fatorWidth, fatorHeight, scale)) & !modoCliente) {
            if (!pausarVideo) {
                videoMask.getTextureView().stopVideo();
            }

            oldX = getElementoX(fatorWidth, fatorHeight, scale);
            oldY = getElementoY(fatorWidth, fatorHeight, scale);

            videoMask.setX(oldX);
            videoMask.setY(oldY);
            videoMask.setXVideo(getElementoVideoX(fatorWidth, scale));
            videoMask.setYVideo(getElementoVideoY(fatorHeight, scale));
        }

        // A size change likewise stops playback and resizes both the view and the inner video
        // surface.
        if ((oldWidth != getElementoWidth(fatorWidth, scale) || oldHeight != getElementoHeight(fatorHeight, scale)) & !modoCliente) {
            if (!pausarVideo) {
                videoMask.getTextureView().stopVideo();
            }

            oldWidth = getElementoWidth(fatorWidth, scale);
            oldHeight = getElementoHeight(fatorHeight, scale);

            videoMask.setSizesView(oldWidth, oldHeight);
            videoMask.getTextureView().setSizesViewVideo(getElementoVideoWidth(fatorWidth, scale),
                    getElementoVideoHeight(fatorHeight, scale));
            videoMask.setXVideo(getElementoVideoX(fatorWidth, scale));
            videoMask.setYVideo(getElementoVideoY(fatorHeight, scale));
        }

        // While cropping with zoom, the video surface grows and is recentred, e.g. width 300 at
        // 1.2 → 360 and x shifted by round(300 − 360) / 2 = −30.
        if (isCrop & (facIncrZoom == 1f ? false : true)) {
            videoMask.getTextureView().setSizesViewVideo(Math.round(getElementoVideoWidth(fatorWidth, scale) * facIncrZoom),
                    Math.round(getElementoVideoHeight(fatorHeight, scale) * facIncrZoom));

            videoMask.setXVideo(Math.round(getElementoVideoX(fatorWidth, scale) + ((Math.round(getElementoVideoWidth(fatorWidth, scale) - (getElementoVideoWidth(fatorWidth, scale) * facIncrZoom))) / 2.0f)));
            videoMask.setYVideo(Math.round(getElementoVideoY(fatorHeight, scale) + (Math.round(getElementoVideoHeight(fatorHeight, scale) - (getElementoVideoHeight(fatorHeight, scale) * facIncrZoom)) / 2.0f)));

        } else if (isCrop) {
            // Without zoom, the video offset follows the overlay box.
            videoMask.setXVideo(Math.round(getOverlayBoxX() + getElementoVideoX(fatorWidth, scale)));
            videoMask.setYVideo(Math.round(getOverlayBoxY() + getElementoVideoY(fatorHeight, scale)));
        }

    }

    // Truncates the border factor to whole pixels, e.g. 10.8 → 10.
    public int getBorder(float fatorWidth, float fatorHeight) {
        return (int) getFatorBorderElemento(fatorWidth, fatorHeight);
    }

    // Half border plus position, scaled and truncated, e.g. border 10, posX 100, scale 2 → (5 +
    // 100) × 2 = 210.
    public int getElementoX(float fatorWidth, float fatorHeight, float scale) {
        return (int) ((getBorder(fatorWidth, fatorHeight) / 2f + getPosX(fatorWidth)) * scale);
    }

    public int getElementoY(float fatorWidth, float fatorHeight, float scale) {
        return (int) ((getBorder(fatorWidth, fatorHeight) / 2f + getPosY(fatorHeight)) * scale);
    }

    public int getElementoWidth(float fatorWidth, float scale) {
        return (int) ((getWidthMenosBorda(fatorWidth)) * scale);
    }

    public int getElementoHeight(float fatorHeight, float scale) {
        return (int) ((getHeightMenosBorda(fatorHeight)) * scale);
    }

    // Only a frame crop offsets the video inside the view; every other type returns 0.
    public int getElementoVideoX(float fatorWidth, float scale) {
        int retorno = 0;

        if (dadosFormaCrop.getTipoCrop() == Crop.TipoCrop.FORMA) {
            retorno = 0;
        } else if (dadosFormaCrop.getTipoCrop() == Crop.TipoCrop.MOLDURA) {
            retorno = (int) (scale * (getWidthMenosBorda(fatorWidth) * scaleXMoldura));
        } else {
            retorno = 0;
        }

        return retorno;
    }

    public int getElementoVideoY(float fatorHeight, float scale) {
        int retorno = 0;

        if (dadosFormaCrop.getTipoCrop() == Crop.TipoCrop.FORMA) {
            retorno = 0;
        } else if (dadosFormaCrop.getTipoCrop() == Crop.TipoCrop.MOLDURA) {
            retorno = (int) (scale * (getHeightMenosBorda(fatorHeight) * scaleYMoldura));
        } else {
            retorno = 0;
        }

        return retorno;
    }

    // A frame crop narrows the video to its window fraction; other types fill the inner width.
    public int getElementoVideoWidth(float fatorWidth, float scale) {
        int retorno = 0;

        if (dadosFormaCrop.getTipoCrop() == Crop.TipoCrop.FORMA) {
            retorno = (int) (getWidthMenosBorda(fatorWidth) * scale);
        } else if (dadosFormaCrop.getTipoCrop() == Crop.TipoCrop.MOLDURA) {
            retorno = (int) ((getWidthMenosBorda(fatorWidth) * scale) * scaleWidthMoldura);
        } else {
            retorno = (int) (getWidthMenosBorda(fatorWidth) * scale);
        }

        return retorno;
    }

    public int getElementoVideoHeight(float fatorHeight, float scale) {
        int retorno = 0;

        if (dadosFormaCrop.getTipoCrop() == Crop.TipoCrop.FORMA) {
            retorno = (int) (getHeightMenosBorda(fatorHeight) * scale);
        } else if (dadosFormaCrop.getTipoCrop() == Crop.TipoCrop.MOLDURA) {
            retorno = (int) ((getHeightMenosBorda(fatorHeight) * scale) * scaleHeightMoldura);
        } else {
            retorno = (int) (getHeightMenosBorda(fatorHeight) * scale);
        }

        return retorno;
    }

    public void playVideo() {
        isPlaying = true;
        videoMask.getTextureView().playVideo();
    }

    public String getFileWork() {
        return fileWork;
    }

    // Checks the audio track first, then installs the surface listener before handing the source
    // to the texture view.
    public void setFileWork(String fileWork) {
        this.fileWork = fileWork;
        temAudio = videoMask.isVideoHaveAudioTrack(fileWork);

        videoMask.getTextureView().setupSurfaceTextureListener();
        videoMask.getTextureView().setDataSource(fileWork);
    }

    // Stores the crop so processarRestore can reapply it, and forwards it to the texture view.
    public void setDadosCropVideo(int posX, int posY, int width, int height) {
        this.posXCrop = posX;
        this.posYCrop = posY;
        this.widthCrop = width;
        this.heightCrop = height;

        videoMask.getTextureView().setDadosCropVideo(posXCrop, posYCrop, widthCrop, heightCrop);
    }

    // A shape crop hands the bitmap to the view; a frame crop derives the four window fractions
    // from the drawable named by getRes() at its original size.
    public void setFormaRes(Bitmap bitmap) {
        bitmapForma = bitmap;

        if (dadosFormaCrop.getTipoCrop() == Crop.TipoCrop.FORMA)
            videoMask.setBitmapForma(bitmapForma);

        if (dadosFormaCrop.getTipoCrop() == Crop.TipoCrop.MOLDURA) {
            final int resId = getBackground().getContext().getResources().getIdentifier(dadosFormaCrop.getRes(), "drawable", getBackground().getContext().getPackageName());

            DadosImagem dadosImagem = Utilidades.getOriginalSizeImageResource(resId);
            scaleXMoldura = (float) dadosFormaCrop.getX1() / (float) dadosImagem.originalWidthImage;
            scaleYMoldura = (float) dadosFormaCrop.getX2() / (float) dadosImagem.originalHeightImage;
            scaleWidthMoldura = (float) dadosFormaCrop.getX3() / (float) dadosImagem.originalWidthImage;
            scaleHeightMoldura = (float) dadosFormaCrop.getX4() / (float) dadosImagem.originalHeightImage;
        }
    }

    // Playback is stopped before the view is rotated.
    @Override
    public void setRot(int rot) {
        super.setRot(rot);
        videoMask.getTextureView().stopVideo();
        videoMask.setRotation(rot);
    }

    // Detaches the view from whatever parent holds it and returns a live shape bitmap to the pool.
    @Override
    public void processarRemove() {
        super.processarRemove();

        if (videoMask.getParent() != null)
            ((ViewGroup) videoMask.getParent()).removeView(videoMask);

        if (bitmapForma != null) {
            if (!bitmapForma.isRecycled()) {
                GlideBitmapPool.putBitmap(bitmapForma);
            }
        }
    }

    // After deserialization every transient field is empty, so the view and paints are rebuilt
    // first. The crop, the source, the shape bitmap (loaded at the background's scaled size, from
    // the project file when kept there) and the audio setting are then reapplied to the new view.
    @Override
    public void processarRestore (File actualFile) {
        super.processarRestore(actualFile);
        iniciarObjetos();

        videoMask.getTextureView().setDadosCropVideo(posXCrop, posYCrop, widthCrop, heightCrop);
        videoMask.getTextureView().setDataSource(fileWork);

        if (dadosFormaCrop.getTipoCrop() == Crop.TipoCrop.FORMA) {
            if (dadosFormaCrop.getLocalResCrop() == Crop.LocalResCrop.ZIP) {
                bitmapForma = Utilidades.carregarImagemTamanhoByte(Background.getBytesFileProjeto(actualFile, dadosFormaCrop.getRes(), true), (int) getBackground().getWidthBackgroundScaled(), (int) getBackground().getHeightBackgroundScaled());
            } else {
                final int resId = getBackground().getContext().getResources().getIdentifier(dadosFormaCrop.getRes(), "drawable", getBackground().getContext().getPackageName());
                bitmapForma = Utilidades.carregarImagemTamanhoResource(resId, (int) getBackground().getWidthBackgroundScaled(), (int) getBackground().getHeightBackgroundScaled(), true);
            }
            videoMask.setBitmapForma(bitmapForma);

        }

        setDesativarAudio(desativarAudio);

        // The frame fractions are transient too, so they are recomputed along with the reloaded
        // bitmap.
        if (dadosFormaCrop.getTipoCrop() == Crop.TipoCrop.MOLDURA) {
            final int resId = getBackground().getContext().getResources().getIdentifier(dadosFormaCrop.getRes(), "drawable", getBackground().getContext().getPackageName());

            DadosImagem dadosImagem = Utilidades.getOriginalSizeImageResource(resId);
            bitmapForma = Utilidades.carregarImagemTamanhoResource(resId, (int) getBackground().getWidthBackgroundScaled(), (int) getBackground().getHeightBackgroundScaled(), true);
            scaleXMoldura = (float) dadosFormaCrop.getX1() / (float) dadosImagem.originalWidthImage;
            scaleYMoldura = (float) dadosFormaCrop.getX2() / (float) dadosImagem.originalHeightImage;
            scaleWidthMoldura = (float) dadosFormaCrop.getX3() / (float) dadosImagem.originalWidthImage;
            scaleHeightMoldura = (float) dadosFormaCrop.getX4() / (float) dadosImagem.originalHeightImage;
        }
    }

    // Switches the border paint between the SRC_IN tint for shapes and a plain colour for the
    // other crop types.
    public void setDadosFormaCrop(Crop.DadosFormaCrop dadosFormaCrop) {
        this.dadosFormaCrop = dadosFormaCrop;

        if (dadosFormaCrop.getTipoCrop() == Crop.TipoCrop.FORMA) {
            filterBorderColor = new PorterDuffColorFilter(getBorderColorElemento(), PorterDuff.Mode.SRC_IN);
            paintBorder.setColorFilter(filterBorderColor);

        } else {
            paintBorder.setColor(getBorderColorElemento());
        }

    }

    // Sets gerarNovo so the next draw re-records the border, and requests that draw.
    @Override
    public void setBorderElemento (float border, float fatorWidth, float fatorHeight) {
        super.setBorderElemento(border, fatorWidth , fatorHeight);
        gerarNovo = true;
        getBackground().postInvalidate();
    }

    // Updates the tint or plain colour to match the crop type, then forces a re-record and redraw.
    @Override
    public void setBorderColorElemento (int color) {
        super.setBorderColorElemento(color);

        if (dadosFormaCrop.getTipoCrop() == Crop.TipoCrop.FORMA) {
            filterBorderColor = new PorterDuffColorFilter(getBorderColorElemento(), PorterDuff.Mode.SRC_IN);
            paintBorder.setColorFilter(filterBorderColor);

        } else {
            paintBorder.setColor(getBorderColorElemento());
        }

        gerarNovo = true;
        getBackground().postInvalidate();
    }

    public boolean isDesativarAudio() {
        return desativarAudio;
    }

    // Stores the flag for serialization and applies it to the texture view at once.
    public void setDesativarAudio(boolean desativarAudio) {
        this.desativarAudio = desativarAudio;
        videoMask.getTextureView().setDesativarAudio(desativarAudio);
    }

    public int getPosXCrop() {
        return posXCrop;
    }

    public int getPosYCrop() {
        return posYCrop;
    }

    public int getWidthCrop() {
        return widthCrop;
    }

    public int getHeightCrop() {
        return heightCrop;
    }

    public Crop.DadosFormaCrop getDadosFormaCrop() {
        return dadosFormaCrop;
    }

    public Bitmap getBitmapForma() {
        return bitmapForma;
    }

    public RelativeVideoView getVideoMask () {
        return videoMask;
    }

    // Reports the texture view's state, not the isPlaying field.
    public boolean isPlaying () {
        return videoMask.getTextureView().isPlaying();
    }

    public void stopVideo () {
        videoMask.getTextureView().stopVideo();
    }

    public long getDuration () {
        return videoMask.getTextureView().getDuration();
    }

    public boolean isTemAudio() {
        return temAudio;
    }

    @Override
    public void fadeAnimation(float fade) {
        super.fadeAnimation(fade);
    }

    // Only stores the clip's original size.
    public void setSizeVideo (int width, int height) {
        this.widthOriginalVideo = width;
        this.heightOriginalVideo = height;
    }

    // Restores full opacity on paints and view. Zeroing oldX and oldY makes the next non-client
    // draw re-place the view unless it sits at 0,0.
    @Override
    public void stopAnimations () {
        super.stopAnimations();
        paintBorder.setAlpha(255);
        paintMask.setAlpha(255);
        paintMoldura.setAlpha(255);
        videoMask.setAlpha(1f);
        videoMask.getTextureView().setAlpha(1f);
        oldX = 0;
        oldY = 0;
    }

    public int getWidthOriginalVideo() {
        return widthOriginalVideo;
    }

    public int getHeightOriginalVideo() {
        return heightOriginalVideo;
    }
}
