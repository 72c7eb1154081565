/*
 * Checks that JSONfunctions.serverUrl rewrites a request URL onto the stored "server_url"
 * preference only while one is set, keeping the path and query but dropping scheme, host and port.
 * It also checks that getJSONfromURL then reaches StandInServer, and that after the server stops a
 * request returns null and leaves a reason in ErrorStr.
 */
package com.bravivex.lib;

import static org.junit.Assert.*;

import android.content.Context;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.bravivex.server.StandInServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONfunctionsTest {

    Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void serverSettingRewritesRequestsOnlyWhenSet() throws Exception {
        String url = "https://www.solat-server.example/apps/sc_functions.php?id=20&q=a%20b";
        // unset: the URL is left alone
        assertEquals(url, JSONfunctions.serverUrl(ctx, url));

        StandInServer server = StandInServer.startFor(ctx);
        try {
            // The base is read back from the preference after startFor, so the expected URLs
            // follow whatever address the server took.
            String base = PreferenceManager.getDefaultSharedPreferences(ctx).getString("server_url", "");
            assertEquals(base + "apps/sc_functions.php?id=20&q=a%20b", JSONfunctions.serverUrl(ctx, url));
            // Port 8080 goes along with the host, leaving base + "x.php".
            assertEquals(base + "x.php", JSONfunctions.serverUrl(ctx, "http://www.download-host.example:8080/x.php"));

            // the prayer-time download as SolatTimeList builds it reaches the stand-in server
            JSONArray days = JSONfunctions.getJSONfromURL("http://www.download-host.example/bravivex/solatdata.php?"
                    + "&tarikh=2025-01-01&areacode=WLY01&limit=3");
            // limit=3 asks for three days starting at tarikh, so index 1 is the next day,
            // 2025-01-02.
            assertEquals(3, days.length());
            assertEquals("2025-01-02", days.getJSONObject(1).getString("tarikh"));
        } finally {
            // Stopping in finally keeps a failed assertion from leaving the server running, and
            // the request below runs with it stopped.
            server.stop();
        }

        // a failed request gives null and says why
        assertNull(JSONfunctions.getJSONObjectfromURL("http://www.download-host.example/bravivex/solatdata.php"));
        // ErrorStr is a static field, so it is read right after the failing call.
        assertTrue(JSONfunctions.ErrorStr.length() > 0);
    }
}
