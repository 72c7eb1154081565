package com.softnetactif.lib;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * The list of the server action given in extra cmd (71 venues, 52 menu items, 25 events, 24
 * ratings) for profile_id (else userid), titled by extra desc.
 */
public class MoreDetailActivity extends ScrollerActivity {

    protected String profile_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        profile_id = getIntent().getStringExtra("profile_id");
        if (profile_id == null) profile_id = userid;
        cmd = command();
        ((TextView) findViewById(R.id.list_title)).setText(desc());
        load();
    }

    protected int command() {
        return getIntent().getIntExtra("cmd", 0);
    }

    protected String desc() {
        return getIntent().getStringExtra("desc");
    }

    @Override
    protected String request(int cmd) {
        list.querystr = "function_id=" + cmd + "&userid=" + userid + "&profile_id=" + profile_id;
        return SVR + "apps/sc_functions.php";
    }

    @Override
    protected View row(JSONObject o) {
        return row(first(o, "name", "post_title", "nickname"), first(o, "venue_desc", "menu_desc", "post_content", "locality"));
    }

    // the first of the fields that the element has
    static String first(JSONObject o, String... keys) {
        for (String k : keys)
            if (o.optString(k).length() > 0) return o.optString(k);
        return "";
    }
}
