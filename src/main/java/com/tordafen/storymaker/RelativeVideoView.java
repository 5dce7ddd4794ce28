/*
 * Hosts a video texture view inside a layout whose size is set from code, and can cut the video to
 * a shape. After the children draw, dispatchDraw stretches bitmapForma over the view and
 * composites it with DST_IN, keeping video pixels only where the mask is opaque. setSizesView must
 * be called to give the view a size. onMeasure replaces whatever the parent allows with the stored
 * values, which start at 0.
 */
package com.tordafen.storymaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class RelativeVideoView extends RelativeLayout {

    private VideoTextureView textureView;
    private Paint paintMask;
    private Matrix matrixForma;
    private int widthView = 0;
    private int heightView = 0;
    private Bitmap bitmapForma = null;

    public RelativeVideoView(Context context) {
        super(context);

        init();
    }

    public RelativeVideoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        init();
    }

    public RelativeVideoView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);

        init();
    }

    public void init() {
        // The mask needs an offscreen layer so DST_IN cuts the view's own pixels; below Android
        // 6.0 a software layer is used, a hardware layer otherwise.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } else {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        textureView = new VideoTextureView(getContext());

        addView(textureView);

        paintMask = new Paint(Paint.FILTER_BITMAP_FLAG);
        paintMask.setAntiAlias(true);
        paintMask.setFilterBitmap(true);
        paintMask.setDither(true);
        paintMask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        matrixForma = new Matrix();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (bitmapForma != null) {
            matrixForma.reset();

            // A 540 x 960 mask in a 1080 x 1920 view scales by 2 on both axes; the mask follows
            // the layout bounds, not the moved video.
            float scaleX = (float) getWidth() / (float) bitmapForma.getWidth();
            float scaleY = (float) getHeight() / (float) bitmapForma.getHeight();

            matrixForma.setScale(scaleX, scaleY);

            canvas.drawBitmap(bitmapForma, matrixForma, paintMask);
        }
    }

    public void setSizesView(int widthView, int heightView) {
        this.widthView = widthView;
        this.heightView = heightView;

        textureView.adjustScales();

        requestLayout();
    }

    public void setXVideo(int valorX) {
        textureView.setX(valorX);
    }

    public void setYVideo(int valorY) {
        textureView.setY(valorY);
    }

    public VideoTextureView getTextureView() {
        return textureView;
    }

    public boolean isVideoHaveAudioTrack(String path) {
        return textureView.isVideoHaveAudioTrack(path);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(Math.round(widthView), Math.round(heightView));
    }

    /**
     * Takes effect on the next draw, as nothing here invalidates the view; null turns the cut off.
     */
    public void setBitmapForma(Bitmap bitmapForma) {
        this.bitmapForma = bitmapForma;
    }
}
