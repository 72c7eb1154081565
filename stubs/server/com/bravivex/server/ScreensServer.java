/*
 * Stand-in for the app server's notification list (sc_functions.php function_id 80) and venue
 * search (function_id 81), which the library's NotificationActivity and FindActivity request;
 * every other request is StandInServer's, over the same state.
 */
package com.bravivex.server;

import android.content.Context;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ScreensServer extends StandInServer {

    ScreensServer() throws Exception {
    }

    /** As StandInServer.startFor, with the two screen actions. */
    public static ScreensServer startFor(Context ctx) {
        try {
            ScreensServer s = new ScreensServer();
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            s.http.createContext("/", s::handle);
            s.http.start();
            PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("server_url", s.url()).commit();
            return s;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    JSONArray sc(int fid, Map<String, String> p) throws Exception {
        String uid = p.getOrDefault("userid", "");
        List<JSONObject> sel = new ArrayList<>();
        if (fid == 80) { // the posts of the profiles the user follows, newest first, each linking to its post
            for (JSONObject post : posts)
                if (set(follows, uid).contains(post.getString("user_id"))) {
                    JSONObject u = user(post.getString("user_id"));
                    sel.add(new JSONObject().put("notifyid", post.getInt("post_ID")).put("name", u == null ? "" : u.getString("nickname"))
                            .put("info", post.getString("post_title")).put("link", url() + "apps/?p=" + post.getInt("post_ID"))
                            .put("notify_date", post.getString("post_date")));
                }
            sel.sort((a, b) -> b.optString("notify_date").compareTo(a.optString("notify_date")));
        } else if (fid == 81) { // venues whose name, locality or city holds txt, nearest to lat/lng first
            String txt = p.getOrDefault("txt", "").toLowerCase(Locale.ROOT);
            double lat = toDouble(p.get("lat")), lng = toDouble(p.get("lng"));
            for (JSONObject v : venues) {
                String text = (v.getString("name") + " " + v.optString("locality") + " " + v.optString("city")).toLowerCase(Locale.ROOT);
                if (txt.length() > 0 && text.contains(txt) && (v.getString("public_status").equals("PUBLIC") || v.getString("user_id").equals(uid)))
                    sel.add(new JSONObject(v.toString()).put("distance", String.format(Locale.US, "%.2f", miles(lat, lng, v.getDouble("lat"), v.getDouble("lng")))));
            }
            sel.sort((a, b) -> Double.compare(a.optDouble("distance"), b.optDouble("distance")));
        } else
            return super.sc(fid, p);
        return new JSONArray(sel);
    }
}
