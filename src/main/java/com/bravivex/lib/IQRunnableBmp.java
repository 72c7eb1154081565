package com.bravivex.lib;

import android.graphics.Bitmap;

/**
 * A Runnable with AsyncTask-like hooks: run() makes the bitmap, then hands it to onPostExecute
 * on the same thread (subclasses post their results through a Handler).
 */
public abstract class IQRunnableBmp implements Runnable {

    public IQRunnableBmp() {
    }

    protected abstract Bitmap doInBackground();

    protected void onPostExecute(Bitmap result) {
    }

    @Override
    public void run() {
        onPostExecute(doInBackground());
    }
}
