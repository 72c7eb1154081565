// Stand-in for AdMob's com.google.android.gms.ads.initialization.InitializationStatus (an ad service no machine here has).
package com.google.android.gms.ads.initialization;

/** The state of the ad service after start-up; it holds nothing. */
public interface InitializationStatus {
}
