package com.softnetactif.lib;

import android.app.Activity;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.baseScroller;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLEncoder;

/**
 * Login over HTTP (server + site + "/sc_functions.php"). Each call runs off the UI thread and
 * sends the reply's first object to mHandler: 44 for validate_identity ({access, ID}), 46 for
 * create_fb_identity ({user_id}, empty when the login id is taken).
 */
public class LoginProcedure {

    public Handler mHandler = null;
    Activity activity;
    String server;
    String site;

    public LoginProcedure(Activity activity, String server, String site) {
        this.activity = activity;
        this.server = server;
        this.site = site;
    }

    public void validate_identity(String email, String password) {
        request(44, "function_id=44&email=" + enc(email) + "&password=" + enc(password));
    }

    public void create_fb_identity(String loginId) {
        request(46, "function_id=46&login_id=" + enc(loginId));
    }

    /** Uploads the user's stored profile image (meta link_file <userid>_profile), if there is one. */
    public void upload_profile_img(String userid) {
        String name = BravivexApplication.getHelper(activity).get_link_file_by_id(userid + "_profile");
        File file = new File(BravivexApplication.get_external_path(), name);
        if (name.length() == 0 || !file.exists())
            return;
        try {
            byte[] data = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            int n = 0;
            while (n < data.length)
                n += in.read(data, n, data.length - n);
            in.close();
            request(0, "function_id=48&userid=" + enc(userid) + "&image=" + enc(Base64.encodeToString(data, Base64.NO_WRAP)));
        } catch (Exception e) {
            Log.d("LoginProcedure", "upload_profile_img: " + e);
        }
    }

    // posts query off the UI thread; what 0 sends no message
    void request(final int what, final String query) {
        new Thread(new Runnable() {
            public void run() {
                JSONObject reply = new JSONObject();
                try {
                    reply = new JSONArray(baseScroller.post_data(activity, server + site + "/sc_functions.php", query)).getJSONObject(0);
                } catch (Exception e) {
                    Log.d("LoginProcedure", "function " + what + ": " + e);
                    try {
                        reply.put("access", "Server not reachable");
                    } catch (Exception e2) {
                    }
                }
                if (what != 0 && mHandler != null)
                    mHandler.sendMessage(mHandler.obtainMessage(what, reply));
            }
        }).start();
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
