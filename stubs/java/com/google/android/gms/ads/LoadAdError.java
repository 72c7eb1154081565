// Stand-in for AdMob's com.google.android.gms.ads.LoadAdError (an ad service no machine here has).
package com.google.android.gms.ads;

/** Why an ad did not load; the stand-in always reports no fill. */
public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
