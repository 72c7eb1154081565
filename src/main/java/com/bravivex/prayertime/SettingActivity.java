/*
 * Builds a SettingProfile on the activity's content view and fills in its userid and waktu_solat
 * from the start intent. It also gives the profile a main-thread Handler, so every message the
 * profile posts reaches handle(). The profile gets the stored coordinates once, at creation.
 * handle() turns a message code into a settings screen, started with the userid, or into a direct
 * action.
 */
package com.bravivex.prayertime;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The bottom bar's "more": hosts SettingProfile (extras userid, waktu_solat). Its rows send
 * messages 3 to 10, each doing what the drawer does for the same setting; 9000 (logout) closes.
 */
public class SettingActivity extends AppCompatActivity {
    SettingProfile settingProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        View root = findViewById(android.R.id.content);
        settingProfile = new SettingProfile(this, root, "https://www.solat-server.example/", "", true, true);
        // A missing userid extra is stored as an empty string instead of null.
        settingProfile.userid = getIntent().getStringExtra("userid") == null ? "" : getIntent().getStringExtra("userid");
        settingProfile.waktu_solat = getIntent().getBooleanExtra("waktu_solat", false);
        // Bound to the main looper so that handle() starts activities and finishes on the UI
        // thread, whatever thread the profile posts from.
        settingProfile.mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handle(msg.what);
            }
        };
        // the profile request sends the stored place
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Location place = new Location("stored");
        // LAT and LONG are stored as strings. If they are unset, the defaults 3.1597 and 101.7 are
        // used. A stored value that is not a number makes parseDouble throw here.
        place.setLatitude(Double.parseDouble(prefs.getString("LAT", "3.1597")));
        place.setLongitude(Double.parseDouble(prefs.getString("LONG", "101.7")));
        settingProfile.LocationChanged(place);
    }

    void handle(int what) {
        Class<?> screen = null;
        switch (what) {
            case 3: screen = QuickSetting.class; break;
            case 4: screen = NotificationOptions.class; break;
            case 5:
                // refresh the location now
                new ActifLocation(this, new Intent(this, LocationReceiver.class).putExtra("force_update", true), false, "setting");
                break;
            case 6: screen = AutoSilentDuration.class; break;
            case 7: screen = com.softnetactif.lib.NewQiblatDirection.class; break;
            case 8: screen = NotificationSettings.class; break;
            case 9: screen = DisplaySetting.class; break;
            case 10: screen = Themes.class; break;
            // screen stays null, so closing starts nothing else.
            case 9000: finish(); break;
            default: break;
        }
        // Only cases 3, 4 and 6 to 10 set screen. Case 5, 9000 and unknown codes start nothing
        // here.
        if (screen != null)
            startActivity(new Intent(this, screen).putExtra("userid", settingProfile.userid));
    }
}
