// Stand-in for GlideBitmapPool (com.glidebitmappool): a small pool of reusable bitmaps.
package com.glidebitmappool;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class GlideBitmapPool {

    /** Bytes of pixels the pool keeps at most. */
    private static final long ORCAMENTO = 24L * 1024 * 1024;

    /** Pooled bitmaps with their sizes in bytes, oldest first. */
    private static final LinkedHashMap<Bitmap, Long> pool = new LinkedHashMap<>();
    private static long bytesNoPool = 0;

    /**
     * A bitmap of this size and config: a pooled one, erased to transparent, or a new one.
     */
    public static Bitmap getBitmap(int width, int height, Bitmap.Config config) {
        synchronized (pool) {
            Iterator<Map.Entry<Bitmap, Long>> it = pool.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Bitmap, Long> e = it.next();
                Bitmap b = e.getKey();
                boolean serve = !b.isRecycled() && b.getWidth() == width && b.getHeight() == height && b.getConfig() == config;
                if (serve || b.isRecycled()) {
                    it.remove();
                    bytesNoPool -= e.getValue();
                }
                if (serve) {
                    b.eraseColor(0);
                    return b;
                }
            }
        }
        return Bitmap.createBitmap(width, height, config);
    }

    /**
     * Keeps a mutable bitmap for reuse; what no longer fits the budget is recycled, the oldest
     * first. An immutable bitmap can't be reused and is left to the garbage collector.
     */
    public static void putBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || !bitmap.isMutable())
            return;
        long bytes = bitmap.getAllocationByteCount();
        if (bytes > ORCAMENTO) {
            bitmap.recycle();
            return;
        }
        synchronized (pool) {
            if (pool.containsKey(bitmap))
                return;
            pool.put(bitmap, bytes);
            bytesNoPool += bytes;
            Iterator<Map.Entry<Bitmap, Long>> it = pool.entrySet().iterator();
            while (bytesNoPool > ORCAMENTO) {
                Map.Entry<Bitmap, Long> velho = it.next();
                it.remove();
                bytesNoPool -= velho.getValue();
                velho.getKey().recycle();
            }
        }
    }

    /** Empties the pool; what it held is left to the garbage collector. */
    public static void clearMemory() {
        synchronized (pool) {
            pool.clear();
            bytesNoPool = 0;
        }
    }
}
