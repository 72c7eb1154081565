/*
 * Starts MainActivity in onCreate and finishes straight away, so it never shows a layout of its
 * own.
 */
package com.bravivex.prayertime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** BootReceiver's auto-launch target: opens MainActivity and closes. */
public class BraviVexWaktuSolat extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
