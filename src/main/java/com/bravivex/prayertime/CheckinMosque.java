/*
 * Activity that only shows the upload_image layout and has no further behaviour of its own.
 */
package com.bravivex.prayertime;

import android.app.Activity;
import android.os.Bundle;

public class CheckinMosque extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_image);
    }
}
