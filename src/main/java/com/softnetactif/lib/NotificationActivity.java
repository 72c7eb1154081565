/*
 * Lists the user's function 80 replies from SVR. Each row shows the name and notify_date over
 * info.
 */
package com.softnetactif.lib;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import org.json.JSONObject;

/** The user's notifications from the server (function 80), newest first; a row opens its link. */
public class NotificationActivity extends ScrollerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cmd = 80;
        load();
    }

    @Override
    protected String request(int cmd) {
        list.querystr = "function_id=" + cmd + "&userid=" + userid;
        return SVR + "apps/sc_functions.php";
    }

    @Override
    protected View row(JSONObject o) {
        // The name and the date are joined by two spaces in the title.
        View v = row(o.optString("name") + "  " + o.optString("notify_date"), o.optString("info"));
        final String link = o.optString("link");
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A row with an empty link does nothing on tap; any other link is opened with
                // ACTION_VIEW.
                if (link.length() > 0)
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            }
        });
        return v;
    }
}
