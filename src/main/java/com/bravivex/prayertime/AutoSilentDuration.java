/*
 * Shows a preference screen loaded from the silentduration XML and labels twelve of its entries
 * with their stored values followed by "minute(s)". onCreate builds the screen, then calls
 * setSummary once for each of six silent-minute keys and six silent-start keys, and each call
 * reads the default shared preferences.
 */
package com.bravivex.prayertime;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class AutoSilentDuration extends PreferenceActivity
{
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.silentduration);

        mContext = getApplicationContext();
        PreferenceManager.getDefaultSharedPreferences(mContext);
        
        setSummary("prefAutoRingerSilentMinuteSubuh");
        setSummary("prefAutoRingerSilentMinuteZohor");
        setSummary("prefAutoRingerSilentMinuteAsar");
        setSummary("prefAutoRingerSilentMinuteMaghrib");
        setSummary("prefAutoRingerSilentMinuteIsyak");
        setSummary("prefAutoRingerSilentMinuteJumaat");

        setSummary("prefAutoSilentStartSubuh");
        setSummary("prefAutoSilentStartZohor");
        setSummary("prefAutoSilentStartAsar");
        setSummary("prefAutoSilentStartMaghrib");
        setSummary("prefAutoSilentStartIsyak");
        setSummary("prefAutoSilentStartJumaat");
    }

    public void setSummary(String key)
    {
        SharedPreferences sharedPrefs =
                PreferenceManager.getDefaultSharedPreferences(this);
        Preference pref = findPreference(key);

        // Keys that are not on the screen are skipped. A key with no stored string still gets the
        // summary " minute(s)", with an empty value in front of it.
        if (pref != null)
            pref.setSummary(sharedPrefs.getString(key, "") +
                    " minute(s)");
    }

}
