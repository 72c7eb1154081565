package com.softnetactif.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravivex.lib.MyScrollView;
import com.bravivex.lib.baseScroller;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A screen holding one server list: a baseScroller over the layout's fragment_scroll_id and
 * big_frame. A subclass gives the request (request sets list.querystr and returns the URL; it runs
 * off the UI thread) and the row of each reply element.
 */
public abstract class ScrollerActivity extends Activity {

    // the app's server
    static final String SVR = "https://www.solat-server.example/";

    public String userid;
    protected baseScroller list;
    protected int cmd;

    protected abstract String request(int cmd);

    protected abstract View row(JSONObject o);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.server_list);
        userid = getIntent().getStringExtra("userid");
        if (userid == null) userid = "";
        ((TextView) findViewById(R.id.list_title)).setText(getTitle());
        list = new baseScroller(this, findViewById(R.id.list_root), (MyScrollView) findViewById(R.id.fragment_scroll_id),
                (LinearLayout) findViewById(R.id.big_frame), userid, "", false, false, true) {
            @Override
            protected String getUrl(int cmd, View view) {
                return request(cmd);
            }

            @Override
            protected void onPreAction(int cmd, View view, JSONArray arr) {
                rl.removeAllViews();
                reply(arr);
            }

            @Override
            protected View InsertLayer(int i, JSONObject o) {
                return row(o);
            }

            @Override
            protected void onPostAction(int cmd, View view, boolean result) {
                loaded(rl.getChildCount() > 0);
            }
        };
    }

    /** The reply, before its rows are made. */
    protected void reply(JSONArray arr) {
    }

    /** Runs the list's command; the rows replace the old ones when the reply comes. */
    protected void load() {
        findViewById(R.id.list_progress).setVisibility(View.VISIBLE);
        list.do_svr_action(cmd, null, null, true);
    }

    /** After a reply (or a failed request): the progress goes, "nothing found" shows on an empty list. */
    protected void loaded(boolean any) {
        findViewById(R.id.list_progress).setVisibility(View.GONE);
        findViewById(R.id.list_empty).setVisibility(any ? View.GONE : View.VISIBLE);
    }

    /** A two-line row. */
    protected View row(String title, String text) {
        View v = LayoutInflater.from(this).inflate(R.layout.list_row, list.rl, false);
        ((TextView) v.findViewById(R.id.row_title)).setText(title);
        ((TextView) v.findViewById(R.id.row_text)).setText(text);
        return v;
    }

    /** A venue row: name; locality, city and distance in miles. */
    protected View venue_row(JSONObject o) {
        return row(o.optString("name"), o.optString("locality") + ", " + o.optString("city") + "  " + o.optString("distance") + " mi");
    }
}
