package com.bravivex.prayertime;

import com.softnetactif.lib.SignageApplication;

/**
 * The app's Application (named in the manifest): adds the ad network choice.
 */
public class SolatApplication extends SignageApplication {

    static String ads_network = "admob";

    public static String get_ads_network() {
        return ads_network;
    }

    public static void set_ads_network(String network) {
        ads_network = network;
    }
}
