package com.bravivex.lib;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.softnetactif.lib.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Server-list framework. A command's request (getUrl builds the URL and querystr) runs off the UI
 * thread; the JSON array it returns goes through the hooks on the UI thread: onPreAction,
 * onInitAction, then onPreprocess and InsertItems for each element, and onPostAction last. One
 * request runs at a time: while bloading is set, do_svr_action returns false.
 */
public class baseScroller {

    public Context context;
    public View rootView;
    public LinearLayout rl;
    public View TitleView = null;
    public View BottomView = null;
    public Handler mHandler = null;
    public String userid = "";
    public String querystr = "";
    public String keyid = "";
    public int mode = 0;
    public int init_cmd = 0;
    public int list_type = 0;
    public boolean top_scroll = false;
    public boolean bot_scroll = false;
    public boolean data_loaded = false;
    public volatile boolean bloading = false;
    public boolean bfirst_loaded = false;
    public boolean location_changed_loaded = false;
    public Location mCurrentLocation = null;

    // the hooks run on the main thread
    private final Handler ui = new Handler(Looper.getMainLooper());

    /**
     * scroll reports its top and bottom edges to this scroller; rl is the list container. The two
     * scroll flags enable the edge loads; the last flag is kept as callers pass it (nothing reads it).
     */
    public baseScroller(Context context, View rootView, MyScrollView scroll, LinearLayout rl, String userid,
            String keyid, boolean top_scroll, boolean bot_scroll, boolean flag) {
        this.context = context;
        this.rootView = rootView;
        this.rl = rl;
        this.userid = userid;
        this.keyid = keyid;
        this.top_scroll = top_scroll;
        this.bot_scroll = bot_scroll;
        if (scroll != null)
            scroll.scroller = this;
    }

    public boolean do_server_action(int cmd, View view, Object obj) {
        return do_svr_action(cmd, view, obj, true);
    }

    /**
     * Starts command cmd; false when another command is still running. A null URL from getUrl
     * ends the command quietly. flag is kept as callers pass it (always true).
     */
    public boolean do_svr_action(final int cmd, final View view, final Object obj, boolean flag) {
        if (bloading)
            return false;
        bloading = true;
        new Thread(new Runnable() {
            public void run() {
                String url = null;
                try {
                    url = getUrl(cmd, view);
                } finally {
                    if (url == null)
                        bloading = false;
                }
                if (url == null)
                    return;
                JSONArray reply = null;
                try {
                    reply = new JSONArray(post_data(context, url, querystr));
                } catch (Exception e) {
                    Log.d("baseScroller", "cmd " + cmd + ": " + e);
                }
                final JSONArray arr = reply;
                ui.post(new Runnable() {
                    public void run() {
                        on_reply(cmd, view, obj, arr);
                    }
                });
            }
        }).start();
        return true;
    }

    // UI thread: the hooks in order. A failed request (arr null) goes to onPostAction alone. The
    // busy flag is cleared before onPostAction so that it can start the next command.
    void on_reply(int cmd, View view, Object obj, JSONArray arr) {
        boolean result = false;
        if (arr != null) {
            onPreAction(cmd, view, arr);
            onInitAction(cmd, view, obj instanceof View ? (View) obj : null);
            for (int i = 0; i < arr.length(); i++) {
                result = onPreprocess(cmd, view, arr.optJSONObject(i), result);
                InsertItems(cmd, view, arr, i);
            }
            if (cmd == init_cmd)
                data_loaded = true;
        }
        bloading = false;
        onPostAction(cmd, view, result);
    }

    /** POSTs query (form data) to url, rewritten by the server setting, and returns the reply. */
    public static String post_data(Context ctx, String url, String query) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(JSONfunctions.serverUrl(ctx, url)).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write((query == null ? "" : query).getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + conn.getResponseCode());
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0)
                body.write(buf, 0, n);
            in.close();
            return body.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    /** Sends what to mHandler; obj is b when given, else a. */
    public void send_message(int what, Object a, Object b) {
        if (mHandler == null)
            return;
        Message msg = mHandler.obtainMessage(what);
        msg.obj = (b != null) ? b : a;
        mHandler.sendMessage(msg);
    }

    public void showMsg(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** Runs init_cmd from the start of the list (mode 0) when firstload_cond() holds. */
    public void firstLoad() {
        if (firstload_cond()) {
            mode = 0;
            if (do_svr_action(init_cmd, null, null, true))
                bfirst_loaded = true;
        }
    }

    /** Reloads the top of the list. */
    public void LoadTop() {
        onReachTop(0);
        do_svr_action(init_cmd, null, null, true);
    }

    // MyScrollView reached its top or bottom: load more there when that edge is enabled
    void reach_edge(boolean top, int pos) {
        if (bloading || !(top ? top_scroll : bot_scroll))
            return;
        if (top)
            onReachTop(pos);
        else
            onReachBottom(pos);
        do_svr_action(init_cmd, null, null, true);
    }

    protected void onReachTop(int pos) {
        mode = 1;
    }

    protected void onReachBottom(int pos) {
        mode = 2;
    }

    protected boolean firstload_cond() {
        return !bfirst_loaded && !bloading && mCurrentLocation != null;
    }

    protected String getUrl(int cmd, View view) {
        return null;
    }

    protected void onPreAction(int cmd, View view, JSONArray arr) {
    }

    protected void onInitAction(int cmd, View view, View oView) {
    }

    protected boolean onPreprocess(int cmd, View view, JSONObject o, boolean result) {
        return result;
    }

    protected void onPostAction(int cmd, View view, boolean result) {
    }

    /**
     * One row per element: InsertLayer builds it; mode 1 puts it under the title (replacing a row
     * with the same keyid), other modes append it above the bottom view.
     */
    protected void InsertItems(int cmd, View view, JSONArray arr, int idx) {
        JSONObject o = arr.optJSONObject(idx);
        if (o == null || rl == null)
            return;
        View row = InsertLayer(idx, o);
        if (row == null)
            return;
        if (row.getTag() == null)
            row.setTag(o);
        if (mode == 1) {
            for (int i = 0; i < rl.getChildCount(); i++) {
                Object tag = rl.getChildAt(i).getTag();
                if (tag instanceof JSONObject && o.has(keyid) && ((JSONObject) tag).optString(keyid).equals(o.optString(keyid))) {
                    rl.removeViewAt(i);
                    break;
                }
            }
            rl.addView(row, Math.min(1, rl.getChildCount()));
        } else {
            int at = rl.indexOfChild(BottomView);
            rl.addView(row, at < 0 ? rl.getChildCount() : at);
        }
    }

    protected View InsertLayer(int i, JSONObject o) {
        return null;
    }

    protected boolean update_layer(int i, View view, JSONObject o) {
        view.setTag(o);
        return true;
    }

    /** The list header; it holds the progress bar pbHeaderProgress. */
    public View InsertTitle() {
        return LayoutInflater.from(context).inflate(R.layout.scroller_title, null);
    }

    /** The "loading more" bar at the end of the list. */
    protected View InsertBottomLayer() {
        View bottom = new ProgressBar(context);
        rl.addView(bottom);
        return bottom;
    }

    protected void onClear() {
    }

    /** Empties the list and puts a fresh title in it. */
    public void Clear() {
        rl.removeAllViews();
        onClear();
        mode = 0;
        TitleView = InsertTitle();
        if (TitleView != null)
            rl.addView(TitleView);
        BottomView = null;
    }

    public void onResume() {
    }

    public void LocationChanged(Location location) {
        mCurrentLocation = location;
        firstLoad();
    }
}
