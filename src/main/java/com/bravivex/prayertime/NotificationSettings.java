package com.bravivex.prayertime;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

/**
 * Advanced settings (drawer "advance set"): auto start, silent mode, Friday and the pushed media
 * downloads. MyFirebaseMessagingService fetches a pushed download of type <sound> only while
 * prefAutoSoundDownload<sound> (or prefAutoImageDownload<sound>) is true.
 */
public class NotificationSettings extends PreferenceActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.notificationsettings);

        addDownloadBoxes("sound_download", "prefAutoSoundDownload");
        addDownloadBoxes("image_download", "prefAutoImageDownload");
    }

    // one box per sound name under the category catKey, keyed prefix + sound; unset, it shows
    // off as its reader assumes
    private void addDownloadBoxes(String catKey, String prefix)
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
