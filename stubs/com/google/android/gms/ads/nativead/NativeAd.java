// Stand-in for play-services-ads' NativeAd (com.google.android.gms.ads.nativead). No ad service
// exists, so no instance is ever made.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }
}
