/*
 * Tests the notification, find and nearby list screens against a StandInServer that is started
 * before each test and stopped after it. rows() waits for a screen's request to finish, then
 * flattens its row views into "title | text" lines. empty() checks the empty-list notice. place()
 * stores the device position in default preferences, which the find and nearby screens use for
 * their distances. The nearby test also checks that venues fetched once are kept in the database
 * and still shown when the server is down.
 */
package com.softnetactif.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.baseScroller;
import com.bravivex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The notification, find and nearby lists, started as MainActivity starts them, from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ServerListsTest {

    Context ctx;
    StandInServer server;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // Each test gets a freshly started server; tearDown stops it, so a test that stops it must
        // start it again.
        server = StandInServer.startFor(ctx);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    <T extends Activity> T open(Class<T> c, String userid) {
        // setup() drives the full lifecycle, so the list request has started when get() returns.
        return Robolectric.buildActivity(c, new Intent(ctx, c).putExtra("userid", userid)).setup().get();
    }

    // the list once its request has ended: each row's title and text
    static String rows(Activity a) throws Exception {
        // Polls at most 500 times with 20 ms sleeps, about 10 s, while the progress view is
        // visible. Idling the main looper lets the response callback hide it. On timeout, whatever
        // rows exist are returned without failing.
        for (int i = 0; i < 500 && a.findViewById(R.id.list_progress).getVisibility() == View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        LinearLayout rl = a.findViewById(R.id.big_frame);
        StringBuilder s = new StringBuilder();
        // One line per row, "title | text\n"; a list with no rows gives "".
        for (int i = 0; i < rl.getChildCount(); i++)
            s.append(((TextView) rl.getChildAt(i).findViewById(R.id.row_title)).getText()).append(" | ")
                    .append(((TextView) rl.getChildAt(i).findViewById(R.id.row_text)).getText()).append("\n");
        return s.toString();
    }

    static boolean empty(Activity a) {
        return a.findViewById(R.id.list_empty).getVisibility() == View.VISIBLE;
    }

    void place(String lat, String lng) {
        // commit() writes synchronously, so the activity opened next reads the new position.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("LAT", lat).putString("LONG", lng).commit();
    }

    @Test
    public void notificationsNewestFirstOpeningTheirLink() throws Exception {
        // user 102 follows Aminah (101) and Siti (103) through the server's follow action
        for (String who : new String[] {"101", "103"})
            baseScroller.post_data(ctx, "https://www.solat-server.example/apps/sc_functions.php", "function_id=19&userid=102&profile_id=" + who + "&follow=1");
        NotificationActivity a = open(NotificationActivity.class, "102");
        String[] r = rows(a).split("\n");
        assertTrue(r.length >= 2);
        assertTrue(r[0], r[0].startsWith("Aminah ") && r[0].endsWith("| Kuliah Maghrib tonight #kuliah"));
        assertTrue(r[1], r[1].startsWith("Siti "));
        String[] dates = new String[r.length];
        for (int i = 0; i < r.length; i++)
            dates[i] = r[i].substring(r[i].indexOf("  ") + 2, r[i].indexOf(" | "));
        for (int i = 1; i < r.length; i++)
            assertTrue("newest first", dates[i - 1].compareTo(dates[i]) >= 0);
        ((LinearLayout) a.findViewById(R.id.big_frame)).getChildAt(0).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().endsWith("?p=1"));

        // a user who follows no one has none
        NotificationActivity b = open(NotificationActivity.class, "101");
        assertEquals("", rows(b));
        assertTrue(empty(b));
    }

    @Test
    public void findListsMatchingVenuesNearestFirst() throws Exception {
        // This position is at the first matching venue, so its distance shows as "0.00 mi".
        place("3.1716", "101.6728");
        FindActivity a = open(FindActivity.class, "102");
        // Before any search, the list has no rows.
        assertEquals("", rows(a));
        ((EditText) a.findViewById(R.id.search_text)).setText("kuala lumpur");
        a.findViewById(R.id.search_button).performClick();
        String[] r = rows(a).split("\n");
        // Three venues match "kuala lumpur". Each row's text is "address  distance mi", nearest
        // first.
        assertEquals(3, r.length);
        assertTrue(r[0].startsWith("Masjid Wilayah Persekutuan | Jalan Duta, Kuala Lumpur  0.00 mi"));
        assertTrue(r[1].startsWith("Masjid Jamek |"));
        assertTrue(r[2].startsWith("Masjid Negara |"));
        // no match: "nothing found"
        ((EditText) a.findViewById(R.id.search_text)).setText("makkah");
        a.findViewById(R.id.search_button).performClick();
        assertEquals("", rows(a));
        assertTrue(empty(a));
    }

    @Test
    public void nearbyVenuesNearestFirstAndKept() throws Exception {
        place("3.139", "101.6869");
        String r = rows(open(NearbyActivity.class, "101"));
        String[] l = r.split("\n");
        assertTrue(l[0], l[0].startsWith("Masjid Negara |"));
        double last = -1;
        for (String s : l) {
            // The distance sits between the last double space and the 3-character " mi". For
            // example, "...  1.25 mi" parses to 1.25.
            double d = Double.parseDouble(s.substring(s.lastIndexOf("  ") + 2, s.length() - 3));
            assertTrue("nearest first", d >= last);
            last = d;
        }
        // all are kept in nearby_venue
        assertEquals(l.length, BravivexApplication.getHelper(ctx).get_total_nearby_venue("nearby"));

        // server gone: the kept venues show
        server.stop();
        // With the server stopped, a new screen must show exactly the same text, read from the
        // kept venues. The server is then started again so tearDown has one to stop.
        assertEquals(r, rows(open(NearbyActivity.class, "101")));
        server = StandInServer.startFor(ctx);
    }
}
