package com.bravivex.prayertime;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen for the clock display: OpenGL clock, 24-hour time, clock direction and English
 * names.
 */
public class DisplaySetting extends PreferenceActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.displaysetting);
    }
}
