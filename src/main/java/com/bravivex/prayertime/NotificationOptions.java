package com.bravivex.prayertime;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

/**
 * Settings screen for the azan and reminder notifications of each prayer. Besides the keys in
 * R.xml.notificationoptions it lists, for every sound, the weekday switches prefDaily<sound><Day>
 * and the weekday files <sound><Day>AZANFILE that the azan player prefers on that day.
 */
public class NotificationOptions extends PreferenceActivity
{
    // the sound names the azan player reads <sound>AZANFILE and <sound>Repeat for
    static final String[] SOUNDS = {"Tahajjud", "Sahur", "PreImsak", "PreSubuh", "Subuh", "Syuruk",
            "Dhuha", "PreZohor", "Zohor", "PreJumaat", "PreAsar", "Asar", "PreMaghrib", "Maghrib",
            "PreIsyak", "Isyak"};
    static final String[] DAYS = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday",
            "Saturday", "Sunday"};

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.notificationoptions);

        // one sub-screen per sound with its seven weekday switches and files; unset, they show
        // what their reader assumes (off, no file)
        PreferenceCategory daily = (PreferenceCategory) findPreference("daily");
        for (String sound : SOUNDS) {
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
            screen.setTitle(sound);
            daily.addPreference(screen);
            for (String day : DAYS) {
                CheckBoxPreference on = new CheckBoxPreference(this);
                on.setKey("prefDaily" + sound + day);
                on.setTitle(day + ": own sound file");
                screen.addPreference(on);
                EditTextPreference file = new EditTextPreference(this);
                file.setKey(sound + day + "AZANFILE");
                file.setTitle(day + " sound file");
                screen.addPreference(file);
            }
        }
    }
}
