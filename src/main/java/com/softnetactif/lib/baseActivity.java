package com.softnetactif.lib;

import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.bravivex.lib.BravivexApplication;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Base of the app's list screens: adds the ad banner.
 */
public class baseActivity extends AppCompatActivity {

    /**
     * Puts an AdMob banner into the layout's ad_layout and loads it, unless the app is activated
     * (or the layout has no ad_layout).
     */
    public void activate_ads() {
        ViewGroup holder = (ViewGroup) findViewById(R.id.ad_layout);
        if (holder == null || BravivexApplication.getHelper(this).isActivate()) return;
        AdView adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        holder.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
