// Stand-in for play-services-ads' AdRequest (com.google.android.gms.ads): there is no ad service,
// so a request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
