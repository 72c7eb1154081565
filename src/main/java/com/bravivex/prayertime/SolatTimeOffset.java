package com.bravivex.prayertime;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

/**
 * Settings screen for the minutes added to each calculated prayer time (SubuhOffsetMinute ...
 * IsyakOffsetMinute, strings read by DSolatCalc.reloadOffset). It keeps only whole numbers, which
 * MyCafeFront.reportSolat_errors parses with Integer.valueOf; any other value is refused.
 */
public class SolatTimeOffset extends PreferenceActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.solattimeoffset);
        Preference.OnPreferenceChangeListener whole = new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                try {
                    Integer.valueOf((String) newValue);
                    return true;
                } catch (NumberFormatException e) {
                    return false;
                }
            }
        };
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++)
            getPreferenceScreen().getPreference(i).setOnPreferenceChangeListener(whole);
    }
}
