/*
 * Collects a venue's fields from the form, sends them to the server on a worker thread and hands
 * the saved venue back to the caller. Done calls save only when a name is present. save builds
 * both the JSON result and the query from the same values, and the thread posts the query. It then
 * returns to the UI thread with the id the server gave, and done either reports the failure or
 * writes that id into the JSON and sets it as the result.
 */
package com.softnetactif.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bravivex.lib.baseScroller;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A new venue at the stored place: name, description, locality and city; Done saves it on the
 * server (function 43) and returns it as extra "json" (RESULT_OK), closing when finish_on_done.
 */
public class VenueDetailActivity extends Activity {

    public String userid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.venue_detail);
        userid = getIntent().getStringExtra("userid");
        findViewById(R.id.venue_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or whitespace-only name does nothing, because text trims, so "  " counts
                // as empty.
                if (text(R.id.venue_name).length() > 0) save();
            }
        });
    }

    String text(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    void save() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final JSONObject venue = new JSONObject();
        String query;
        try {
            venue.put("venueid", getIntent().getStringExtra("venueid")).put("name", text(R.id.venue_name))
                    .put("venue_desc", text(R.id.venue_desc)).put("locality", text(R.id.venue_locality)).put("city", text(R.id.venue_city))
                    .put("lat", prefs.getString("LAT", "3.1597")).put("lng", prefs.getString("LONG", "101.7")).put("venue_type", "mosque")
                    .put("public_status", "PRIVATE").put("isbookmark", false).put("member_status", 2).put("url_link", "")
                    .put("distance", "0").put("user_id", userid);
            // Free text (name, description, city, locality) goes through enc so spaces and
            // ampersands stay inside their parameter; the coordinates are read back from the JSON
            // so the query and the returned venue carry the same values.
            query = "function_id=43&userid=" + userid + "&venue_id=" + venue.getString("venueid") + "&lat1=" + venue.getString("lat")
                    + "&lng1=" + venue.getString("lng") + "&venue_name=" + enc(venue, "name") + "&venue_desc=" + enc(venue, "venue_desc")
                    + "&venue_type=mosque&city=" + enc(venue, "city") + "&locality=" + enc(venue, "locality") + "&venue_status=PRIVATE"
                    + "&country_code=" + prefs.getString("countrycode", "MY") + "&lat=" + venue.getString("lat") + "&lng=" + venue.getString("lng");
        } catch (Exception e) {
            // If building the JSON fails, no request is sent and nothing changes on screen.
            return;
        }
        final String q = query;
        new Thread(new Runnable() {
            public void run() {
                String id = "";
                try {
                    // Any failure leaves id as "", which done treats as not saved: the post
                    // failing, a reply that is not a JSON array, or a first element without
                    // venueid.
                    id = new JSONArray(baseScroller.post_data(VenueDetailActivity.this, ScrollerActivity.SVR + "apps/sc_functions.php", q))
                            .getJSONObject(0).getString("venueid");
                } catch (Exception e) {
                }
                final String venueid = id;
                // done shows a toast and sets the activity result, so it runs back on the UI
                // thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        done(venue, venueid);
                    }
                });
            }
        }).start();
    }

    // the server's id for the venue, "" when it did not save it
    void done(JSONObject venue, String venueid) {
        if (venueid.length() == 0) {
            Toast.makeText(this, "The venue could not be saved", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            venue.put("venueid", venueid);
        } catch (Exception e) {
        }
        setResult(RESULT_OK, new Intent().putExtra("json", venue.toString()));
        // The result is set in either case; without finish_on_done the activity stays open and the
        // caller receives the result when the user leaves.
        if (getIntent().getBooleanExtra("finish_on_done", false))
            finish();
    }

    static String enc(JSONObject o, String k) {
        return android.net.Uri.encode(o.optString(k));
    }
}
