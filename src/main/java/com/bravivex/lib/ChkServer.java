package com.bravivex.lib;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;

import java.net.URLEncoder;

/**
 * Sends the stored push token and the device id to the server (registration, function 1000).
 */
public class ChkServer {

    Context context;
    String server;
    String site;

    public ChkServer(Context context, String server, String site) {
        this.context = context;
        this.server = server;
        this.site = site;
    }

    /** Runs on the caller's thread; on success meta ("token","update") becomes "ok". */
    public void save_token() {
        DatabaseHandler db = BravivexApplication.getHelper(context);
        try {
            String query = "function_id=1000&regId=" + URLEncoder.encode(db.get_meta_data("token", "value"), "UTF-8")
                    + "&deviceid=" + URLEncoder.encode(BravivexApplication.getDeviceId(context), "UTF-8")
                    + "&userid=" + db.get_meta_data("profile", "user_id") + "&app=2&fcm=1";
            JSONArray reply = new JSONArray(baseScroller.post_data(context, server + site + "/sc_functions.php", query));
            if (reply.getJSONObject(0).optString("STATUS").equals("OK"))
                db.save_meta_data("token", "update", "ok");
        } catch (Exception e) {
            Log.d("ChkServer", "save_token: " + e);
        }
    }
}
