/*
 * Checks the app's preference screens the way users and readers meet them. Each screen is opened
 * with a userid extra, as MainActivity's drawer does, and Robolectric's setup brings it to
 * resumed. Then its keys are checked for preference kind and shown default. Changed values are
 * followed into the solat time calculator and the clock's Isyak text. The location and rating
 * screens are checked for the result they hand back.
 */
package com.bravivex.prayertime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import com.bravivex.lib.DSolatCalc;
import com.softnetactif.lib.WaktuSolatClock;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    // started the way MainActivity's drawer starts them
    private <T extends PreferenceActivity> T open(Class<T> screen) {
        Intent i = new Intent(ctx, screen).putExtra("userid", "u7");
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    // Each screen lists its keys as the kind of preference its readers use (getBoolean: a
    // checkbox, getString: a text or list) and shows the readers' default while a key is unset.
    @Test
    public void eachScreenShowsItsKeysWithTheReadersTypeAndDefault() {
        // Each row is a screen class followed by key and default pairs; a Boolean default requires
        // a checkbox, and any other default is compared as a string with what the screen shows.
        Object[][] screens = {
            {SolatTimeOffset.class, "SubuhOffsetMinute", "0", "SyurukOffsetMinute", "0",
                "ZohorOffsetMinute", "0", "AsarOffsetMinute", "0", "MaghribOffsetMinute", "0",
                "IsyakOffsetMinute", "0"},
            {QuickSetting.class, "Juristic", "1.0", "daylight", "0", "HIJRI_OFFSET", "-1",
                "hijri_follow", true, "prefGetFromSvr", true, "jakimtime", false, "ImsakEnabled", true},
            {Themes.class, "AUTOLOCATION", true, "LOC_CODE", "", "CODE", ""},
            {DisplaySetting.class, "opengl", true, "pref24hrFormat", false,
                "prefAntiClockWise", false, "prefEnglish", false},
            {NotificationOptions.class, "EnableSubuhAzanNotify", true, "EnableDhuhaAzanNotify", true,
                "EnableTahajjudAzanNotify", true, "EnablePreIsyakAzanNotify", true,
                "EnablePreImsakAzanNotify", false, "PreZohorDuration", "10", "PreJumaatDuration", "10",
                "MaghribAZANFILE", "", "PreAsarAZANFILE", "", "SubuhRepeat", "1", "PreSubuhRepeat", "5",
                "PreImsakRepeat", "2", "SyurukRepeat", "3", "prefDailySubuhFriday", false,
                "SahurMondayAZANFILE", "", "prefDailyPreJumaatFriday", false},
            {NotificationSettings.class, "prefAutoBoot", false, "bVibrateWhenOnSilent", false,
                "bDisplaySilentModeTimeLapse", true, "prefDisableAzanFriday", false,
                "prefDisableNotificationFriday", false, "prefAutoSoundDownloadSubuh", false,
                "prefAutoImageDownloadIsyak", false},
            {AutoSilentDuration.class, "prefAutoRingerSilent", true},
        };
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked")
            PreferenceActivity a = open((Class<? extends PreferenceActivity>) s[0]);
            // The loop starts at 1 and steps by 2, so s[k] is always a key and s[k + 1] is its
            // default.
            for (int k = 1; k < s.length; k += 2) {
                String key = (String) s[k];
                Preference p = a.findPreference(key);
                assertNotNull(key, p);
                String shown;
                if (p instanceof CheckBoxPreference) {
                    shown = String.valueOf(((CheckBoxPreference) p).isChecked());
                } else if (p instanceof ListPreference) {
                    shown = ((ListPreference) p).getValue();
                } else {
                    // A preference that is neither a checkbox nor a list is cast to
                    // EditTextPreference, so any other kind fails the test with
                    // ClassCastException.
                    shown = ((EditTextPreference) p).getText();
                    // An unset text shows as empty, which matches the "" defaults in the table.
                    shown = shown == null ? "" : shown;
                }
                assertEquals(key, s[k + 1] instanceof Boolean, p instanceof CheckBoxPreference);
                assertEquals(key, String.valueOf(s[k + 1]), shown);
            }
        }
    }

    // a user's tap on the row of key; for a text entry, text is typed into its dialog and confirmed
    static void tap(PreferenceActivity a, String key, String text) {
        Preference p = a.findPreference(key);
        // The row position comes from getOrder, so the preference's order must equal its position
        // in the list.
        a.getListView().performItemClick(null, p.getOrder(), 0);
        if (text != null) {
            ((EditTextPreference) p).getEditText().setText(text);
            ((AlertDialog) ((EditTextPreference) p).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Idling the main looper processes the click, the dialog confirmation and the resulting
        // preference change before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Closing the location screen answers RESULT_OK, which makes MainActivity (request 6000)
    // refresh the location.
    @Test
    public void themesReturnsOk() {
        Themes t = open(Themes.class);
        t.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(t).getResultCode());
    }

    // a day's times as SolatTimeList asks the calculator for them
    private DSolatCalc calc() {
        DSolatCalc c = new DSolatCalc(ctx);
        // Each call builds a fresh calculator for the same fixed date, so it reads the preferences
        // as they are at that moment.
        c.CalcSolatTime(true, ctx, 2024, 3, 15, "list", false);
        return c;
    }

    private static int minutes(String hhmm) {
        // The text is split on a colon or a space, so "8:05 pm" gives 8*60+5 = 485; the am or pm
        // part is dropped, so 12-hour values compare correctly only within the same half of the
        // day.
        String[] p = hhmm.trim().split("[: ]");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    // Isyak as the bitmap clock (MyCafeFront's WaktuSolatClock) gets it
    private String clockIsyak() {
        WaktuSolatClock w = new WaktuSolatClock(ctx, ctx.getResources());
        w.solatcalc.CalcSolatTime(true, ctx, 2024, 3, 15, "solat", false);
        return w.solatcalc.JakimIsyak;
    }

    // A value changed on a screen reaches its reader: the Subuh offset moves Subuh, the Hanafi
    // juristic method moves Asar later, and the 24-hour choice changes the time text.
    @Test
    public void changedValuesReachTheirReaders() {
        String subuh = calc().JakimSubuh;
        ((EditTextPreference) open(SolatTimeOffset.class).findPreference("SubuhOffsetMinute")).setText("10");
        // The 10-minute offset is expected to add exactly 10 to Subuh's minute count.
        assertEquals(minutes(subuh) + 10, minutes(calc().JakimSubuh));

        String asar = calc().JakimAsar;
        ((ListPreference) open(QuickSetting.class).findPreference("Juristic")).setValue("2.0");
        // Asar under Hanafi must come more than 30 minutes after the earlier value on this date.
        assertTrue(asar + " -> " + calc().JakimAsar, minutes(calc().JakimAsar) > minutes(asar) + 30);

        CheckBoxPreference h24 = (CheckBoxPreference) open(DisplaySetting.class).findPreference("pref24hrFormat");
        // Before the change, the 12-hour text is expected with Isyak at 8 pm; afterwards the same
        // time reads 20:mm.
        assertTrue(clockIsyak(), clockIsyak().matches("8:\\d\\d pm"));
        h24.setChecked(true);
        assertTrue(clockIsyak(), clockIsyak().matches("20:\\d\\d"));
    }

    /**
     * Opens the rating screen with a user id and device id, clicks one button, and requires the
     * screen to be finishing before its shadow is returned for the result.
     */
    private ShadowActivity answer(int button) {
        Intent i = new Intent(ctx, RegistrationRating.class)
                .putExtra("user_id", "u7").putExtra("deviceid", "dev1");
        RegistrationRating r = Robolectric.buildActivity(RegistrationRating.class, i).setup().get();
        r.findViewById(button).performClick();
        assertTrue(r.isFinishing());
        return shadowOf(r);
    }

    // Rate answers MODE 0, feedback MODE 1, each with the userid, as MainActivity reads them for
    // request 5002; Later answers RESULT_CANCELED with no data.
    @Test
    public void ratingReturnsEachMode() {
        int[][] cases = {{R.id.rate_button, 0}, {R.id.feedback_button, 1}};
        for (int[] c : cases) {
            ShadowActivity s = answer(c[0]);
            assertEquals(Activity.RESULT_OK, s.getResultCode());
            assertEquals(c[1], s.getResultIntent().getIntExtra("MODE", -1));
            assertEquals("u7", s.getResultIntent().getStringExtra("userid"));
        }
        ShadowActivity later = answer(R.id.later_button);
        // Later is expected to give RESULT_CANCELED with no result intent, unlike the two buttons
        // above.
        assertEquals(Activity.RESULT_CANCELED, later.getResultCode());
        assertNull(later.getResultIntent());
    }
}
