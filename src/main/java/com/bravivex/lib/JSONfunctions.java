package com.bravivex.lib;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP GET of a server URL and the parsed JSON reply. Every library request goes through
 * serverUrl, which applies the server setting.
 */
public class JSONfunctions {

    /** What went wrong in the last failed request. */
    public static String ErrorStr = "";

    /**
     * The server setting: when the default SharedPreferences string "server_url" is set, its
     * scheme, host and port replace those of url; path and query stay. Unset, url is returned as is.
     */
    public static String serverUrl(Context ctx, String url) {
        if (ctx == null || url == null) return url;
        String server = PreferenceManager.getDefaultSharedPreferences(ctx).getString("server_url", "");
        if (server == null || server.length() == 0) return url;
        Uri s = Uri.parse(server);
        Uri u = Uri.parse(url);
        if (s.getScheme() == null || s.getAuthority() == null || u.getScheme() == null) return url;
        return u.buildUpon().scheme(s.getScheme()).encodedAuthority(s.getEncodedAuthority()).build().toString();
    }

    /** The reply of url as a JSON array, or null on error (ErrorStr tells why). */
    public static JSONArray getJSONfromURL(String url) {
        try {
            return new JSONArray(get(url));
        } catch (Exception e) {
            ErrorStr = e.toString();
            Log.e("JSONfunctions", "getJSONfromURL: " + ErrorStr);
        }
        return null;
    }

    /** The reply of url as a JSON object, or null on error (ErrorStr tells why). */
    public static JSONObject getJSONObjectfromURL(String url) {
        try {
            return new JSONObject(get(url));
        } catch (Exception e) {
            ErrorStr = e.toString();
            Log.e("JSONfunctions", "getJSONObjectfromURL: " + ErrorStr);
        }
        return null;
    }

    // GET the (rewritten) url and return the body as text
    static String get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl(BravivexApplication.appContext, url)).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) throw new Exception("HTTP " + code);
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            in.close();
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
