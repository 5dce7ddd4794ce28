// Stand-in for play-services-ads' AdView (com.google.android.gms.ads): a banner's place in the
// layout. There is no ad service: it shows nothing and never loads an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    /** No ad is loaded. */
    public void loadAd(AdRequest adRequest) {
    }
}
