/*
 * Loads function 34 for one post_ID from SVR and shows each reply element as a row.
 */
package com.softnetactif.lib;

import android.os.Bundle;
import android.view.View;

import org.json.JSONObject;

/** One post (extra post_ID) from the server (function 34): its author, title and text. */
public class PostActivity extends ScrollerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cmd = 34;
        load();
    }

    @Override
    protected String request(int cmd) {
        // A missing post_ID extra sends 0.
        list.querystr = "function_id=" + cmd + "&userid=" + userid + "&post_ID=" + getIntent().getIntExtra("post_ID", 0);
        return SVR + "apps/sc_functions.php";
    }

    @Override
    protected View row(JSONObject o) {
        // The second line is the content, then the date on a new line.
        return row(o.optString("nickname") + ": " + o.optString("post_title"), o.optString("post_content") + "\n" + o.optString("post_date"));
    }
}
