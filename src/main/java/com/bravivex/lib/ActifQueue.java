package com.bravivex.lib;

import android.view.View;

/**
 * Message payload: a loaded object (a Bitmap) and the view it belongs to.
 */
public class ActifQueue {
    public Object obj;
    public View view;

    public ActifQueue(Object obj, View view) {
        this.obj = obj;
        this.view = view;
    }
}
