// Stand-in for AdMob's com.google.android.gms.ads.AdError (an ad service no machine here has).
package com.google.android.gms.ads;

/** Why an ad did not load or show. */
public class AdError {
    final int code;
    final String message, domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDomain() {
        return domain;
    }
}
