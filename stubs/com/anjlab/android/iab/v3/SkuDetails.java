// Stand-in for anjlab's SkuDetails (com.anjlab.android.iab.v3): a product's store listing. The
// stand-in store lists none, so none is made.
package com.anjlab.android.iab.v3;

public class SkuDetails {

    /** The price as the store shows it. */
    public final String priceText;

    public SkuDetails(String priceText) {
        this.priceText = priceText;
    }
}
