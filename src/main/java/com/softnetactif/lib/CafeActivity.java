/*
 * Shows only the venue whose venueid matches the intent's extra, with its description, locality,
 * city and distance, and turns a tap on it into a view intent asking for directions to its
 * coordinates.
 */
package com.softnetactif.lib;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.json.JSONObject;

/** A venue's page (extra venueid), from the nearby venues; a tap opens the way there in a map. */
public class CafeActivity extends NearbyActivity {

    @Override
    protected View row(final JSONObject o) {
        // Any other venue gets no view; with optString, a venue lacking venueid compares as an
        // empty string and never matches a non-empty extra.
        if (!o.optString("venueid").equals(getIntent().getStringExtra("venueid")))
            return null;
        View v = row(o.optString("name"), o.optString("venue_desc") + "\n" + o.optString("locality") + ", " + o.optString("city")
                + "\n" + o.optString("distance") + " mi");
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The destination is lat,lng followed by the name in parentheses, put into the
                // string as it is, without encoding.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?&daddr="
                        + o.optString("lat") + "," + o.optString("lng") + " (" + o.optString("name") + ")")));
            }
        });
        return v;
    }
}
