/*
 * Sets command 81 and shows a search bar. Pressing search stores the trimmed text and, if it isn't
 * empty, reloads the list. The request puts the text, the user and the stored LAT/LONG place into
 * the list's query string, and venue_row binds each returned row.
 */
package com.softnetactif.lib;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;

/** A search box and the server's venues matching it (function 81), nearest the stored place first. */
public class FindActivity extends ScrollerActivity {

    /**
     * The last trimmed query; it stays empty until search is pressed with some text.
     */
    String txt = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cmd = 81;
        findViewById(R.id.search_bar).setVisibility(View.VISIBLE);
        findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txt = ((EditText) findViewById(R.id.search_text)).getText().toString().trim();
                // An empty or blank query doesn't start a load, and the earlier results stay on
                // screen.
                if (txt.length() > 0)
                    load();
            }
        });
    }

    @Override
    protected String request(int cmd) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Sets the list's query string as a side effect and returns only the URL; the text is
        // URI-encoded, and fixed fallback coordinates stand in when LAT or LONG was never stored.
        list.querystr = "function_id=" + cmd + "&userid=" + userid + "&txt=" + Uri.encode(txt)
                + "&lat=" + prefs.getString("LAT", "3.1597") + "&lng=" + prefs.getString("LONG", "101.7");
        return SVR + "apps/sc_functions.php";
    }

    @Override
    protected View row(JSONObject o) {
        return venue_row(o);
    }
}
