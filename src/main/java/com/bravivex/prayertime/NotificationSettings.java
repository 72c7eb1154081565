package com.bravivex.prayertime;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

/**
 * Advanced settings (drawer "advance set"): auto start, silent mode, Friday and the pushed media
 * downloads. MyFirebaseMessagingService skips a pushed download of type <sound> while
 * prefAutoSoundDownload<sound> (or prefAutoImageDownload<sound>) is true, so each box reads "skip".
 */
public class NotificationSettings extends PreferenceActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.notificationsettings);

        addSkipBoxes("sound_download", "prefAutoSoundDownload");
        addSkipBoxes("image_download", "prefAutoImageDownload");
    }

    // one box per sound name under the category catKey, keyed prefix + sound; unset, it shows
    // off as its reader assumes
    private void addSkipBoxes(String catKey, String prefix)
    {
        PreferenceCategory cat = (PreferenceCategory) findPreference(catKey);
        for (String sound : NotificationOptions.SOUNDS) {
            CheckBoxPreference box = new CheckBoxPreference(this);
            box.setKey(prefix + sound);
            box.setTitle(sound);
            cat.addPreference(box);
        }
    }
}
