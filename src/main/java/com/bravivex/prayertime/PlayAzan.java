/*
 * Shows the name from the AzanStr extra, which the azan player copies onto the screen's intent.
 * The stop button sends the player a start carrying stop=true and then closes this screen.
 */
package com.bravivex.prayertime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/** The screen the azan's full-screen intent opens: which azan plays, and a button that stops it. */
public class PlayAzan extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_azan);
        // A missing AzanStr extra shows as blank text rather than crashing setText.
        String azan = getIntent().getStringExtra("AzanStr");
        ((TextView) findViewById(R.id.azan_name)).setText(azan == null ? "" : azan);
        ((Button) findViewById(R.id.azan_stop)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent stop = new Intent(PlayAzan.this, AzanPlayService.class);
                // The player's onStartCommand sees this extra and ends playback, releasing the
                // player and broadcasting MEDIA_STOP.
                stop.putExtra("stop", true);
                startService(stop);
                finish();
            }
        });
    }
}
