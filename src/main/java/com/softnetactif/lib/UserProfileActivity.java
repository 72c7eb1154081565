/*
 * Loads and lists one user's profile through ScrollerActivity's load cycle: onCreate sets the
 * function number before calling load, request builds the query from the profile_id extra and
 * returns the endpoint URL, and row renders each returned JSON object as the nickname over the
 * login and e-mail.
 */
package com.softnetactif.lib;

import android.os.Bundle;
import android.view.View;

import org.json.JSONObject;

/** The profile of profile_id from the server (function 61): nickname, login and e-mail. */
public class UserProfileActivity extends ScrollerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cmd = 61;
        load();
    }

    @Override
    protected String request(int cmd) {
        list.querystr = "function_id=" + cmd + "&userid=" + getIntent().getStringExtra("profile_id") + "&last_date=";
        return SVR + "apps/sc_functions.php";
    }

    @Override
    protected View row(JSONObject o) {
        return row(o.optString("nickname"), "@" + o.optString("user_login") + "  " + o.optString("user_email"));
    }
}
