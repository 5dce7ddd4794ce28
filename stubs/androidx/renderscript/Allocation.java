// Stand-in for androidx.renderscript's Allocation: here simply the bitmap whose pixels are worked on.
package androidx.renderscript;

import android.graphics.Bitmap;

public class Allocation {

    final Bitmap bitmap;

    private Allocation(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        return new Allocation(bitmap);
    }

    /** Copies this allocation's pixels into the bitmap, if it isn't this allocation's own. */
    public void copyTo(Bitmap destino) {
        if (destino == bitmap)
            return;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        destino.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}
