package com.bravivex.lib;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The baseScroller request cycle for screens on one server (nearby_svr), with a title made at
 * construction.
 */
public class genericScroller extends baseScroller {

    public String nearby_svr;
    public int id = 0;
    public int last_index = -1;

    /** content is kept as callers pass it (nothing reads it). */
    public genericScroller(Context context, View rootView, MyScrollView scroll, LinearLayout rl,
            String nearby_svr, String content) {
        super(context, rootView, scroll, rl, "", "id", false, false, false);
        this.nearby_svr = nearby_svr;
        // the header with its progress bar heads the list
        TitleView = InsertTitle();
        if (TitleView != null && rl != null)
            rl.addView(TitleView);
    }
}
