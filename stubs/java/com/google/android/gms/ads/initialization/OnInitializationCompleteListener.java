// Stand-in for AdMob's com.google.android.gms.ads.initialization.OnInitializationCompleteListener (an ad service no machine here has).
package com.google.android.gms.ads.initialization;

/** Told when the ad service has started. */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
