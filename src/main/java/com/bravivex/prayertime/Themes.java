package com.bravivex.prayertime;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen for automatic location and the zone codes (drawer "location set", request 6000).
 * It always returns RESULT_OK, so MainActivity refreshes the location when it closes.
 */
public class Themes extends PreferenceActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.themes);
        setResult(Activity.RESULT_OK);
    }
}
