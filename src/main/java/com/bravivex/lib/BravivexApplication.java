package com.bravivex.lib;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Base application: holds the app context, the one shared DatabaseHandler, the app folder and
 * the device id.
 */
public class BravivexApplication extends Application {

    /** The application context, for library code that is not handed one (JSONfunctions). */
    public static Context appContext;
    static DatabaseHandler dbHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        // a new process starts with its own context and opens its helper on first use
        appContext = getApplicationContext();
        dbHelper = null;
    }

    /** The one DatabaseHandler every caller shares. */
    public static synchronized DatabaseHandler getHelper(Context ctx) {
        if (appContext == null) appContext = ctx.getApplicationContext();
        if (dbHelper == null) dbHelper = new DatabaseHandler(ctx.getApplicationContext());
        return dbHelper;
    }

    /** The app's own files folder, created when missing. */
    public static File get_external_path() {
        File dir = appContext.getExternalFilesDir(null);
        if (dir == null) dir = appContext.getFilesDir();
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    /**
     * Moves relPath (e.g. "uploads/a1.jpg") from the app's old folder on shared storage into
     * get_external_path(). Nothing happens when the old file is missing.
     */
    public static void move2internal(String relPath) {
        File src = new File(new File(Environment.getExternalStorageDirectory(), appContext.getPackageName()), relPath);
        File dst = new File(get_external_path(), relPath);
        if (!src.exists() || dst.exists()) return;
        dst.getParentFile().mkdirs();
        src.renameTo(dst);
    }

    /** The device id kept as meta ("device","id"); computed and stored the first time. */
    public static String getDeviceId(Context ctx) {
        DatabaseHandler db = getHelper(ctx);
        String id = db.get_meta_data("device", "id");
        if (id.length() == 0) {
            id = uniqueId(ctx);
            db.save_meta_data("device", "id", id);
        }
        return id;
    }

    /** getDeviceId for callers without a Context. */
    public static String getDeviceID() {
        return getDeviceId(appContext);
    }

    // the app computes it (MainActivity.getUniqueID)
    static String uniqueId(Context ctx) {
        return com.bravivex.prayertime.MainActivity.getUniqueID(ctx);
    }
}
