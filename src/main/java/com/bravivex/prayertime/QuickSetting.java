package com.bravivex.prayertime;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen for how prayer times are calculated or fetched (drawer "prayer time set"):
 * Juristic, daylight, hijri offset and server times.
 */
public class QuickSetting extends PreferenceActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.quicksetting);
    }
}
