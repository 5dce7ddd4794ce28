/*
 * Draws a picture element on the story canvas and manages the bitmap behind it. Setters and
 * loaders store a new bitmap or setting and raise gerarNovo. The next drawCanvas then records the
 * scaled, faded and optionally blurred image into one Picture. It records a border silhouette,
 * tinted in the border color, into a second Picture, and later frames only replay the two. The
 * bitmap's file is kept in the background's temporary project under getNomeFile, a name other
 * Imagem elements may also hold, so loading and removal scan the background's other image
 * elements. converterParaTemplate swaps the picture for a flat placeholder, cut to the crop shape
 * when one is set.
 */
package com.tordafen.storymaker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;

import com.glidebitmappool.GlideBitmapPool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

public class Imagem extends Elemento {

    /**
     * Transient drawing objects are left out of the saved state; iniciarObjetos builds new ones
     * after construction, cloning and restore.
     */
    private transient Picture pictureImage;
    private transient Picture pictureBorda;
    private transient Canvas canvasPictureImage;
    private transient Canvas canvasPictureBorda;
    private transient Paint paint;
    /**
     * Decoded bitmap sized to fit the background's scaled size; the work width and height below
     * are read from it whenever it is replaced.
     */
    private transient Bitmap imageWork = null;
    private String fileWork = "";
    /**
     * Pixel size of the source file as read by Utilidades.getOriginalSizeImage, which can differ
     * from the decoded work size.
     */
    private int originalWidthBitmap;
    private int originalHeightBitmap;
    private int widthImageWork;
    private int heightImageWork;
    /**
     * Subtracted from 255 to get the paint alpha, so 0 draws the image opaque and 255 draws it
     * invisible.
     */
    private int trasparency = 0;
    /**
     * Stored in tenths of the blur radius: a value of 50 blurs with radius 5.
     */
    private int blur = 0;
    /**
     * Crop shape read by converterParaTemplate; both constructors start from the shape named
     * aspecto_original.
     */
    private Crop.DadosFormaCrop dadosFormaCrop;

    /**
     * Places a new image element on the given background and keeps its aspect ratio; no bitmap is
     * loaded until setFileWork or setBytesWork runs.
     */
    public Imagem(Background background, int id, int posX, int posY, final float width, final float height, final float largurabase, final float alturabase) {
        super(background, id, posX, posY, width, height, largurabase, alturabase);
        dadosFormaCrop = Crop.getCrop("aspecto_original").getDadosFormaCrop();
        manterAspecto = true;

        init();

        tipo = "Imagem";
    }

    /**
     * Copies the base state of another element under a new id; the bitmap itself is set
     * separately.
     */
    public Imagem(Elemento elemento, int id, Background background) {
        super(elemento, id, background);
        dadosFormaCrop = Crop.getCrop("aspecto_original").getDadosFormaCrop();

        init();

        tipo = "Imagem";
    }

    public void init() {
        iniciarObjetos();
    }

    /**
     * Replaces the paint and both pictures with fresh objects; the filtered, anti-aliased paint
     * smooths the bitmap when the matrix scales it.
     */
    public void iniciarObjetos() {
        paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        pictureImage = new Picture();
        pictureBorda = new Picture();
    }

    @Override
    public void drawCanvas(Canvas canvas, float scaleWidth, float scaleHeight, boolean validarOverlay) {
        // Each setter that changes the look sets gerarNovo, so the expensive scaling and blur run
        // once per change, not once per frame. The canvas is restored at the end, so the clip below
        // does not cut the selection frame drawn after the element.
        canvas.save();
        // Clip, zoom and overlay offset apply to every frame, the replayed ones too.
        float posX = 0;
        float posY = 0;
        float width = getWidthMaisBorda(scaleWidth, scaleHeight);
        float height = getHeightMaisBorda(scaleWidth, scaleHeight);
        // With validarOverlay the clip takes the overlay crop rectangle instead of the element's
        // own area including the border.
        if (validarOverlay) {
            posX = getOverlayCropXPosX();
            posY = getOverlayCropYPosY();
            width = getOverlayCropXWidth();
            height = getOverlayCropYHeigth();
        }

        // clipRect takes right and bottom edges, so without overlay the clip runs from 0,0 to the
        // full size with border.
        canvas.clipRect(posX, posY, width, height);

        // A zoom of 20 scales by 1.2 around the centre of the bordered area, so the image grows
        // evenly in all directions.
        canvas.scale((getZoomAnimation() / 100f) + 1, (getZoomAnimation() / 100f) + 1, getWidthMaisBorda(scaleWidth, scaleHeight) / 2, getHeightMaisBorda(scaleWidth, scaleHeight) / 2);

        if (getBackground() != null) {
            canvas.translate(getOverlayBoxX(), getOverlayBoxY());
        }

        if (gerarNovo) {

            if (pictureImage == null) {
                pictureImage = new Picture();
            }

            if (pictureBorda == null) {
                pictureBorda = new Picture();
            }

            // Ending first closes any recording still open before a new one starts on the same
            // Picture.
            pictureImage.endRecording();
            pictureBorda.endRecording();

            canvasPictureImage = pictureImage.beginRecording(0, 0);
            canvasPictureBorda = pictureBorda.beginRecording(0, 0);

            canvasPictureImage.clipRect(0, 0, getWidthMaisBorda(scaleWidth, scaleHeight), getHeightMaisBorda(scaleWidth, scaleHeight));
            canvasPictureBorda.clipRect(0, 0, getWidthMaisBorda(scaleWidth, scaleHeight), getHeightMaisBorda(scaleWidth, scaleHeight));

            if (paint != null) {
                if (validarOverlay) {
                    // The fade percentage scales the alpha on top of the transparency:
                    // transparency 55 and fade 50 give (255 - 55) * 50 / 100 = 100, while without
                    // overlay the alpha is 200. The alpha is baked into the recording.
                    paint.setAlpha(Math.round((255f - trasparency) * getFadeAnimation() / 100f));
                } else {
                    paint.setAlpha(255 - trasparency);
                }
            }

            // The border copy is stretched over the whole bordered area, so it reaches past the
            // image by the border width on every side.
            float scaleWidthBorda = (float) getWidthMaisBorda(scaleWidth, scaleHeight) / (float) widthImageWork;
            float scaleHeightBorda = (float) getHeightMaisBorda(scaleWidth, scaleHeight) / (float) heightImageWork;

            if (getFatorBorderElemento(scaleWidth, scaleHeight) > 0f) {
                // SRC_IN keeps only the bitmap's alpha and paints it in the border color,
                // producing a solid silhouette of the image.
                PorterDuffColorFilter pdf = new PorterDuffColorFilter(getBorderColorElemento(), PorterDuff.Mode.SRC_IN);
                paint.setColorFilter(pdf);
                Matrix matrixWorkB = new Matrix();
                matrixWorkB.setScale(scaleWidthBorda, scaleHeightBorda);

                Bitmap workImage;
                if (blur > 0)
                    workImage = BlurImage(imageWork, blur / 10f);
                else
                    workImage = imageWork;
                // A failed blur returns imageWork itself, which must stay out of the pool.
                if (workImage != imageWork)
                    GlideBitmapPool.putBitmap(workImage);

                // With no image loaded, no border is drawn either.
                if (workImage != null)
                    canvasPictureBorda.drawBitmap(workImage, matrixWorkB, paint);

                // Cleared so the tint does not reach the image drawn next with the same paint.
                paint.setColorFilter(null);

            }

            // The image fits the area without border and is centred: with 220 px including border
            // and 200 px without, it is scaled to 200 and moved 10 px in, leaving a 10 px ring of
            // the tinted silhouette around it.
            float scaleWidthImg = (float) getWidthMenosBorda(scaleWidth) / (float) widthImageWork;
            float scaleHeightImg = (float) getHeightMenosBorda(scaleHeight) / (float) heightImageWork;

            Matrix matrixWork = new Matrix();
            matrixWork.postScale(scaleWidthImg, scaleHeightImg);

            float translateWidth = (getWidthMaisBorda(scaleWidth, scaleHeight) - ((float) widthImageWork * scaleWidthImg)) / 2;
            float translateHeight = (getHeightMaisBorda(scaleWidth, scaleHeight) - ((float) heightImageWork * scaleHeightImg)) / 2;
            matrixWork.postTranslate(translateWidth, translateHeight);

            Bitmap workImage;
            if (blur > 0)
                workImage = BlurImage(imageWork, blur / 10f);
            else
                workImage = imageWork;
            if (workImage != null)
                canvasPictureImage.drawBitmap(workImage, matrixWork, paint);
            if (workImage != imageWork)
                GlideBitmapPool.putBitmap(workImage);

            pictureImage.endRecording();
            pictureBorda.endRecording();
            GlideBitmapPool.clearMemory();

            gerarNovo = false;
        }

        // The border picture goes first so the image covers all but its outer ring.
        if (pictureBorda != null)
            canvas.drawPicture(pictureBorda);

        if (pictureImage != null)
            canvas.drawPicture(pictureImage);
        canvas.restore();
    }

    /**
     * Decodes image bytes at the background's scaled size and marks the element for re-recording;
     * unlike the other setters it posts no redraw and leaves the original size fields unchanged.
     * Called by restore and by template conversion.
     */
    public void setBytesWork(byte[] res) {
        imageWork = Utilidades.carregarImagemTamanhoByte(res, (int) getBackground().getWidthBackgroundScaled(), (int) getBackground().getHeightBackgroundScaled());
        widthImageWork = imageWork.getWidth();
        heightImageWork = imageWork.getHeight();

        gerarNovo = true;
    }

    public void setFileWork(File res) {
        boolean isNomeRepetido = false;

        imageWork = Utilidades.carregarImagemTamanho(res, (int) getBackground().getWidthBackgroundScaled(), (int) getBackground().getHeightBackgroundScaled());
        DadosImagem dadosImagem = Utilidades.getOriginalSizeImage(res);

        widthImageWork = imageWork.getWidth();
        heightImageWork = imageWork.getHeight();

        originalWidthBitmap = dadosImagem.originalWidthImage;
        originalHeightBitmap = dadosImagem.originalHeightImage;

        // Looks for another Imagem on the same background that already uses this element's file
        // name.
        for (Elemento elemento : getBackground().getElementosTela()) {
            if (elemento instanceof Imagem) {
                if (((Imagem) elemento).getNomeFile().equals(getNomeFile()) & elemento != this) {
                    isNomeRepetido = true;
                    break;
                }
            }
        }

        // An empty or taken name is replaced by the current time in milliseconds, so two elements
        // loaded from different files do not write to the same stored copy.
        if (getNomeFile().equals("") || isNomeRepetido)
            setNomeFile(new Long(System.currentTimeMillis()).toString());

        ArrayList<FileName> fileName = new ArrayList<>();
        fileName.add(new FileName(getNomeFile(), res));

        // Queues the source file to be copied into the temporary project under that name, where
        // processarRestore later reads it back.
        getBackground().addFileProjetoAsync(getBackground().getFileProjetoTemp(), null, null, fileName, true, getNomeFile());

        gerarNovo = true;

        getBackground().postInvalidate();
    }

    /**
     * Each look setter raises gerarNovo and posts a redraw so the recorded pictures are rebuilt
     * with the new value.
     */
    public void setTransparency(int trasparency) {
        this.trasparency = trasparency;
        gerarNovo = true;

        getBackground().postInvalidate();
    }

    public int getTransparency() {
        return trasparency;
    }

    public void setBlur(int blur) {
        this.blur = blur;
        gerarNovo = true;

        getBackground().postInvalidate();
    }

    public int getBlur() {
        return blur;
    }

    /**
     * Border size and color are baked into the recorded border picture, so changing them must
     * force a new recording.
     */
    @Override
    public void setBorderElemento(float fatorBorda, float proporcaoWidth, float proporcaoHeight) {
        super.setBorderElemento(fatorBorda, proporcaoWidth, proporcaoHeight);
        gerarNovo = true;
        getBackground().postInvalidate();
    }

    @Override
    public void setBorderColorElemento(int cor) {
        super.setBorderColorElemento(cor);
        gerarNovo = true;
        getBackground().postInvalidate();
    }

    /**
     * Blurs the bitmap into a new one with the RenderScript blur intrinsic. On any exception it
     * returns the input bitmap itself, which callers detect by reference. One such case is a
     * radius outside the intrinsic's accepted range above 0 up to 25: blur 300 gives radius 30.
     */
    private Bitmap BlurImage(Bitmap bmp, float inner_radius) {

        RenderScript rs = null;
        try {
            Bitmap blurredBitmap;

            // A new RenderScript context per call, destroyed in finally whether the blur succeeded
            // or not.
            rs = RenderScript.create(Utilidades.getContext());

            Allocation input = Allocation.createFromBitmap(rs, bmp);
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

            blur.setRadius(inner_radius);
            blur.setInput(input);

            // The output is always ARGB_8888 at the input's size, matching the U8_4 element the
            // script was created with.
            blurredBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);

            Allocation output = Allocation.createFromBitmap(rs, blurredBitmap);
            blur.forEach(output);
            output.copyTo(blurredBitmap);

            return blurredBitmap;
        } catch (Exception e) {
            return bmp;
        } finally {
            if (rs != null)
                rs.destroy();
        }
    }

    public int getWidthImageWork() {
        return widthImageWork;
    }

    public int getHeightImageWork() {
        return heightImageWork;
    }

    /**
     * Receives a Bitmap, takes a mutable copy so the clone does not share pixels with the given
     * one, and flags a new recording.
     */
    @Override
    public void processarClone(Object objeto) {
        super.processarClone(objeto);

        iniciarObjetos();

        Bitmap bitmap = (Bitmap) objeto;

        imageWork = bitmap.copy(bitmap.getConfig(), true);

        widthImageWork = imageWork.getWidth();
        heightImageWork = imageWork.getHeight();

        gerarNovo = true;
    }

    /**
     * After the base restore, rebuilds the drawing objects and reloads the bitmap stored under
     * this element's file name in the project resources.
     */
    @Override
    public void processarRestore(File fileProjetoResources) {
        super.processarRestore(fileProjetoResources);

        iniciarObjetos();
        setBytesWork(Background.getBytesFileProjeto(fileProjetoResources, getNomeFile(), true));
    }

    /**
     * Gives the bitmap back to the pool. The stored file is deleted only when no other Imagem on
     * the background still holds the same name, so elements that share a file keep it.
     */
    @Override
    public void processarRemove() {
        super.processarRemove();

        GlideBitmapPool.putBitmap(imageWork);
        GlideBitmapPool.clearMemory();

        boolean isNomeRepetido = false;

        for (Elemento elemento : getBackground().getElementosTela()) {
            if (elemento instanceof Imagem) {
                if (((Imagem) elemento).getNomeFile().equals(getNomeFile()) & elemento != this) {
                    isNomeRepetido = true;
                    break;
                }
            }
        }

        if (!isNomeRepetido)
            getBackground().removeFileProjetoAsync(getBackground().getFileProjetoTemp(), getNomeFile());
    }

    public Bitmap getImageWork() {
        return imageWork;
    }

    /**
     * Only changes the name; the stored file is not renamed with it.
     */
    public void setNomeFile(String nomeFile) {
        this.fileWork = nomeFile;
    }

    public String getNomeFile() {
        return fileWork;
    }

    public Crop.DadosFormaCrop getDadosFormaCrop() {
        return dadosFormaCrop;
    }

    public void setDadosFormaCrop(Crop.DadosFormaCrop dadosFormaCrop) {
        this.dadosFormaCrop = dadosFormaCrop;
    }

    public int getOriginalWidthBitmap() {
        return originalWidthBitmap;
    }

    public void setOriginalWidthBitmap(int originalWidthBitmap) {
        this.originalWidthBitmap = originalWidthBitmap;
    }

    public int getOriginalHeightBitmap() {
        return originalHeightBitmap;
    }

    public void setOriginalHeightBitmap(int originalHeightBitmap) {
        this.originalHeightBitmap = originalHeightBitmap;
    }

    @Override
    public void processarNovoBackground(float widthDesejado, float heightDesejado, float widthAtual, float heightAtual) {
        super.processarNovoBackground(widthDesejado, heightDesejado, widthAtual, heightAtual);
    }

    @Override
    public void fadeAnimation(float transparencia) {
        super.fadeAnimation(transparencia);
    }

    /**
     * Replaces the picture with a placeholder of the same size filled with the template color. For
     * a shape crop the mask is read from the project archive or, otherwise, from a drawable named
     * by the crop data, and stretched over the placeholder.
     */
    public void converterParaTemplate() {
        widthImageWork = imageWork.getWidth();
        heightImageWork = imageWork.getHeight();
        Bitmap bitmapTemplate = GlideBitmapPool.getBitmap(widthImageWork, heightImageWork, Bitmap.Config.ARGB_8888);

        int cor = getBackground().getContext().getResources().getColor(R.color.corElementoTemplate);

        bitmapTemplate.eraseColor(cor);

        Canvas canvasTemplate = new Canvas(bitmapTemplate);

        if (dadosFormaCrop.getTipoCrop() == Crop.TipoCrop.FORMA) {
            Bitmap bitMaskShape;
            if (dadosFormaCrop.getLocalResCrop() == Crop.LocalResCrop.ZIP) {
                bitMaskShape = Utilidades.carregarImagemTamanhoByte(Background.getBytesFileProjeto(getBackground().getFileProjetoTemp(), dadosFormaCrop.getRes(), true), widthImageWork, heightImageWork);
            } else {
                int idDrawable = getBackground().getContext().getResources().getIdentifier(dadosFormaCrop.getRes(), "drawable", getBackground().getContext().getPackageName());
                bitMaskShape = Utilidades.carregarImagemTamanhoResource(idDrawable, widthImageWork, heightImageWork, true);
            }

            Matrix matrixBitmapShape = new Matrix();

            // A 500 x 500 mask over a 1000 x 750 placeholder gets scales of 2 and 1.5.
            float scaleWidthShape = (float) widthImageWork / (float) bitMaskShape.getWidth();
            float scaleHeightShape = (float) heightImageWork / (float) bitMaskShape.getHeight();

            matrixBitmapShape.setScale(scaleWidthShape, scaleHeightShape);

            Paint paintForma = new Paint(Paint.FILTER_BITMAP_FLAG);
            paintForma.setAntiAlias(true);
            // DST_ATOP gives the result the mask's alpha while keeping the fill color, so the
            // placeholder takes the mask's outline.
            paintForma.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));

            canvasTemplate.drawBitmap(bitMaskShape, matrixBitmapShape, paintForma);
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The WEBP bytes at quality 70 replace the stored file under the same name and then become
        // the work bitmap through setBytesWork, so the saved project and the screen show the same
        // placeholder.
        bitmapTemplate.compress(Bitmap.CompressFormat.WEBP, 70, bos);
        byte[] bitmapdata = bos.toByteArray();

        ArrayList<FileBytes> fileBytes = new ArrayList<>();
        fileBytes.add(new FileBytes(getNomeFile(), bitmapdata));

        getBackground().addFileProjetoAsync(getBackground().getFileProjetoTemp(), null, fileBytes, null, true, getNomeFile());

        setBytesWork(bitmapdata);
        gerarNovo = true;

        getBackground().postInvalidate();
    }
}
