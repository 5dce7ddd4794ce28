package com.tordafen.storymaker;

import android.content.Context;

import com.anjlab.android.iab.v3.BillingProcessor;

/**
 * Holds the app's one BillingProcessor, created at start-up by iniciar, for the purchase checks of
 * the lists and the editor.
 */
public class BPMP {

    private static BillingProcessor billingProcessor;

    /**
     * Called once by the app start-up, before any screen opens.
     */
    public static void iniciar(Context context) {
        billingProcessor = new BillingProcessor(context, "YOUR_GOOGLE_PLAY_LICENSE_KEY", null);
    }

    public static BillingProcessor bp() {
        return billingProcessor;
    }
}
