// Stand-in for AdMob's com.google.android.gms.ads.AdView (an ad service no machine here has).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A banner view that serves no ad: each load reports no fill to the listener. */
public class AdView extends FrameLayout {
    String adUnitId = "";
    AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    /** From a layout: reads the adUnitId attribute. */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if (!"adUnitId".equals(attrs.getAttributeName(i))) continue;
            int res = attrs.getAttributeResourceValue(i, 0);
            adUnitId = res != 0 ? context.getString(res) : attrs.getAttributeValue(i);
        }
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener l) {
        listener = l;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // code 3 is AdMob's "no fill": no ad to serve
                if (listener != null) listener.onAdFailedToLoad(new LoadAdError(3, "No fill.", "com.google.android.gms.ads"));
            }
        });
    }
}
