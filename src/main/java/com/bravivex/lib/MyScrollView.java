package com.bravivex.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * The ScrollView a scroller watches: reaching its top or its bottom is reported to that scroller.
 */
public class MyScrollView extends ScrollView {

    // set by the baseScroller that owns this view
    baseScroller scroller = null;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scroller == null || t == oldt)
            return;
        // the top edge is scroll position 0; the bottom edge is where the child's bottom shows
        View child = getChildAt(0);
        if (t <= 0)
            scroller.reach_edge(true, t);
        else if (child != null && t + getHeight() >= child.getBottom())
            scroller.reach_edge(false, t);
    }
}
