// Stand-in for AdMob's com.google.android.gms.ads.AdRequest (an ad service no machine here has).
package com.google.android.gms.ads;

/** An ad request; it carries nothing. */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
