/*
 * Shows the venues around the stored place, fetched with action 31 from a server chosen by
 * get_random_svr. reply sorts the reply's objects by distance, writes that order back into the
 * same array before rows are made, and replaces the "nearby" venue cache. When loaded sees no
 * rows, the cached venues are read back from nearby_venue and shown instead, and the empty notice
 * depends on that result.
 */
package com.softnetactif.lib;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.DatabaseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The venues near the stored place (action 31), nearest first, kept in nearby_venue; without an
 * answer from the server the kept ones show.
 */
public class NearbyActivity extends ScrollerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cmd = 31;
        load();
    }

    @Override
    protected String request(int cmd) {
        DatabaseHandler db = BravivexApplication.getHelper(this);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // This query uses "id=" rather than function_id. Without a stored place, the same LAT/LONG
        // defaults as NewQiblatDirection are sent.
        list.querystr = "id=" + cmd + "&userid=" + userid + "&lat=" + prefs.getString("LAT", "3.1597") + "&lng=" + prefs.getString("LONG", "101.7")
                + "&mode=0&appid=prayerapp.solat&deviceid=" + BravivexApplication.getDeviceId(this);
        return db.get_random_svr() + "prayerapp_functions.php";
    }

    // nearest first, then kept as the nearby cache
    @Override
    protected void reply(JSONArray arr) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++)
            if (arr.optJSONObject(i) != null) l.add(arr.optJSONObject(i));
        Collections.sort(l, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                // A venue without a distance counts as Double.MAX_VALUE and sorts last; for
                // example 2.5, none, 0.8 become 0.8, 2.5, none.
                return Double.compare(a.optDouble("distance", Double.MAX_VALUE), b.optDouble("distance", Double.MAX_VALUE));
            }
        });
        DatabaseHandler db = BravivexApplication.getHelper(this);
        // The cache is cleared only when a reply arrives, so after a failed request loaded can
        // still show the previous venues.
        db.clear_venue("nearby");
        for (int i = 0; i < l.size(); i++) {
            try {
                // This overwrites arr in place, so the rows built after reply follow the sorted
                // order.
                arr.put(i, l.get(i));
            } catch (JSONException e) {
            }
            db.add_venue(l.get(i), "nearby");
        }
    }

    @Override
    protected void loaded(boolean any) {
        // no reply: the kept venues, in the order they were kept
        if (!any) {
            // A cached row whose venue_info does not parse is skipped.
            Cursor c = BravivexApplication.getHelper(this).getReadableDB().rawQuery("Select * from nearby_venue where type='nearby'", null);
            while (c.moveToNext()) {
                try {
                    View v = row(new JSONObject(c.getString(c.getColumnIndex("venue_info"))));
                    if (v != null) list.rl.addView(v);
                } catch (JSONException e) {
                }
            }
            c.close();
        }
        // This is recounted from the actual rows, so cached venues count as found.
        super.loaded(list.rl.getChildCount() > 0);
    }

    @Override
    protected View row(JSONObject o) {
        return venue_row(o);
    }
}
