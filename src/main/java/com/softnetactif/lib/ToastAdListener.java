/*
 * Turns the load, failure, open, close and click callbacks of the Google Mobile Ads library into
 * short toasts on the context handed to the constructor, so a banner's progress can be followed on
 * screen.
 */
package com.softnetactif.lib;

import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

/**
 * An AdListener that shows each ad event as a toast.
 */
public class ToastAdListener extends AdListener {

    Context mContext;

    public ToastAdListener(Context context) {
        mContext = context;
    }

    @Override
    public void onAdLoaded() {
        Toast.makeText(mContext, "Ad loaded", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        // The failure toast appends the error's own message, so the reason a request returned no
        // ad shows without a log.
        Toast.makeText(mContext, "Ad failed to load: " + error.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAdOpened() {
        Toast.makeText(mContext, "Ad opened", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAdClosed() {
        Toast.makeText(mContext, "Ad closed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAdClicked() {
        Toast.makeText(mContext, "Ad clicked", Toast.LENGTH_SHORT).show();
    }
}
