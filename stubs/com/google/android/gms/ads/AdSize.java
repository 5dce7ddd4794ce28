// Stand-in for play-services-ads' AdSize (com.google.android.gms.ads): a banner's size.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public class AdSize {

    /** Full width; 32, 50 or 90 dp high by the screen's height in dp. */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }

    /** The banner's height on this context's screen, in pixels. */
    public int getHeightInPixels(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float alturaDp = dm.heightPixels / dm.density;
        int dp = alturaDp <= 400 ? 32 : alturaDp <= 720 ? 50 : 90;
        return Math.round(dp * dm.density);
    }
}
