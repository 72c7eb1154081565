/*
 * Robolectric checks of three small pieces: a preference screen's summaries built from stored
 * values, two layouts inflated into their hosts, and the manifest-declared receiver turning
 * Facebook result broadcasts into log lines. Each test builds its own activity or sends its own
 * broadcasts, and the tests share only the application context and its default SharedPreferences.
 */
package com.bravivex.prayertime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import com.facebook.FacebookBroadcastReceiver;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Classes that need only resources or a stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SmallClassesTest {

    @Test
    @SuppressWarnings("deprecation")
    public void autoSilentDurationShowsStoredMinutes() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The value is committed before the activity is built, so the screen finds it when it sets
        // its summaries; commit rather than apply makes the write finish before setup starts.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putString("prefAutoRingerSilentMinuteZohor", "25").commit();
        AutoSilentDuration a = Robolectric.buildActivity(AutoSilentDuration.class).setup().get();
        // The summary is the stored string followed by " minute(s)", so a stored "25" reads "25
        // minute(s)".
        assertEquals("25 minute(s)", a.findPreference("prefAutoRingerSilentMinuteZohor").getSummary().toString());
        // Nothing is stored for this key in this test, and its summary comes out as the suffix
        // alone, leading space included.
        assertEquals(" minute(s)", a.findPreference("prefAutoSilentStartJumaat").getSummary().toString());
    }

    @Test
    public void checkinMosqueAndCommunityFragmentShowTheirLayouts() {
        Activity checkin = Robolectric.buildActivity(CheckinMosque.class).setup().get();
        View content = checkin.findViewById(android.R.id.content);
        // The activity's own layout is the first child of the content frame, so its type shows
        // which root view was inflated.
        assertTrue(((android.view.ViewGroup) content).getChildAt(0) instanceof LinearLayout);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CommunityFragment f = new CommunityFragment();
        // commitNow attaches the fragment at once, so its view exists on the next line; a plain
        // commit would leave the add pending on the looper.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        assertNotNull(f.getView());
        assertTrue(f.getView().getParent() != null);
    }

    // The Facebook app's result broadcast reaches the receiver the manifest declares, exported
    // since it comes from another package.
    @Test
    public void facebookReceiverLogsEachResult() {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent call = new Intent("com.facebook.platform.AppCallResultBroadcast");
        List<ResolveInfo> declared = ctx.getPackageManager().queryBroadcastReceivers(call, 0);
        // Only the first resolved receiver is checked, found with the same action the broadcasts
        // below use.
        assertEquals(HelloFacebookBroadcastReceiver.class.getName(), declared.get(0).activityInfo.name);
        assertTrue(declared.get(0).activityInfo.exported);
        ctx.sendBroadcast(new Intent(call).putExtra(FacebookBroadcastReceiver.EXTRA_APP_CALL_ID, "c1")
                .putExtra(FacebookBroadcastReceiver.EXTRA_PROTOCOL_ACTION, "share"));
        // This broadcast adds an error extra, which is what turns the second log line from
        // succeeded into failed.
        ctx.sendBroadcast(new Intent(call).putExtra(FacebookBroadcastReceiver.EXTRA_APP_CALL_ID, "c2")
                .putExtra(FacebookBroadcastReceiver.EXTRA_PROTOCOL_ACTION, "share")
                .putExtra(FacebookBroadcastReceiver.EXTRA_ERROR, "UnknownError"));
        // Broadcasts are delivered on the main looper, so it is idled before the logs are read;
        // the two lines come out in sending order.
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("HelloFacebook");
        assertEquals("Photo uploaded by call c1 succeeded.", logs.get(0).msg);
        assertEquals("Photo uploaded by call c2 failed.", logs.get(1).msg);
    }
}
