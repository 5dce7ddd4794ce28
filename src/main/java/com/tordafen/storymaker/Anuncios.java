package com.tordafen.storymaker;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * The app's ad calls. Ads come from the ad stand-in in stubs/, where no ad ever loads, so no
 * interstitial is shown and no rewarded ad is earned.
 */
public class Anuncios {

    /**
     * Set when a rewarded ad was earned; the editor uses it up to open one paid template.
     */
    public static boolean r = false;

    public static AdRequest adRequest() {
        return new AdRequest.Builder().build();
    }

    public static AdSize getAdSize(Activity activity) {
        return AdSize.SMART_BANNER;
    }

    /**
     * Shown when a template opens in the editor, while ads are on. No interstitial loads here.
     */
    public static void exibirIntersticialAbrirTelaTemplate(Activity activity) {
        if (Utilidades.anunciosAtivos) {
            Log.i("Anuncios", "intersticial: nenhum anuncio carregado");
        }
    }

    /**
     * Hands the loaded native ad to its view.
     */
    public static void populateUnifiedNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        adView.setNativeAd(nativeAd);
    }
}
