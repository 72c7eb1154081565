package com.bravivex.prayertime;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen for the minutes added to each calculated prayer time (SubuhOffsetMinute ...
 * IsyakOffsetMinute, strings read by DSolatCalc.reloadOffset).
 */
public class SolatTimeOffset extends PreferenceActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.solattimeoffset);
    }
}
