package com.bravivex.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The app's SQLite store: meta data (section, key, value), the timeline cache TIME_LINES, the
 * nearby venue cache, the prayer-time cache, plus the language labels and hijri important dates
 * shipped in the asset appdata.json. The Quran database (getQuranDB) is the same class over
 * another file.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    static final String DATABASE_NAME = "actif_db";
    static final int DATABASE_VERSION = 1;

    // the server base URLs
    static final String RANDOM_SVR = "https://www.prayerapp.example/";
    static final String DOWNLOAD_SVR = "http://www.download-host.example/";

    Context context;
    JSONObject appdata;

    public DatabaseHandler(Context context) {
        this(context, DATABASE_NAME);
    }

    public DatabaseHandler(Context context, String name) {
        super(context, name, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS meta_data (section TEXT, key TEXT, value TEXT, PRIMARY KEY (section, key))");
        db.execSQL("CREATE TABLE IF NOT EXISTS TIME_LINES (post_ID TEXT PRIMARY KEY, post_date TEXT, json TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS nearby_venue (type TEXT, venue_info TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS waktu_solat (area TEXT, date TEXT, day INTEGER, month INTEGER, year INTEGER,"
                + " ws_imsak TEXT, ws_subuh TEXT, ws_syuruk TEXT, ws_zohor TEXT, ws_asar TEXT, ws_maghrib TEXT, ws_isyak TEXT,"
                + " PRIMARY KEY (area, date))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    public SQLiteDatabase getReadableDB() {
        return getReadableDatabase();
    }

    // ---- meta data ----

    /** The stored value, or "" when absent. */
    public String get_meta_data(String section, String key) {
        return get_meta_data(section, key, "");
    }

    /** The stored value, or def when absent. */
    public String get_meta_data(String section, String key, String def) {
        Cursor c = getReadableDatabase().rawQuery("SELECT value FROM meta_data WHERE section=? AND key=?", new String[]{section, key});
        try {
            if (c.moveToFirst() && !c.isNull(0)) return c.getString(0);
        } finally {
            c.close();
        }
        return def;
    }

    /** Inserts or overwrites the value. */
    public void save_meta_data(String section, String key, String value) {
        ContentValues cv = new ContentValues();
        cv.put("section", section);
        cv.put("key", key);
        cv.put("value", value);
        getWritableDatabase().insertWithOnConflict("meta_data", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The stored file name (relative to get_external_path) for id, "" if none. */
    public String get_link_file_by_id(String id) {
        return get_meta_data("link_file", id);
    }

    // ---- activation ----

    /** True only after the server has confirmed activation (updateActivateOk("YES")). */
    public boolean isActivate() {
        return get_meta_data("activate", "ok").equals("YES");
    }

    /** Stores the server's activation answer, "YES" or "NO". */
    public void updateActivateOk(String ok) {
        save_meta_data("activate", "ok", ok);
    }

    // ---- servers ----

    public String get_random_svr() {
        return RANDOM_SVR;
    }

    public String get_download_svr() {
        return DOWNLOAD_SVR;
    }

    // ---- timeline ----

    public void clear_time_line() {
        getWritableDatabase().delete("TIME_LINES", null, null);
    }

    /** Stores a post by its post_ID (a repeat replaces the old row). */
    public void add_time_line(JSONObject post) {
        ContentValues cv = new ContentValues();
        cv.put("post_ID", post.optString("post_ID"));
        cv.put("post_date", post.optString("post_date"));
        cv.put("json", post.toString());
        getWritableDatabase().insertWithOnConflict("TIME_LINES", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Deletes the posts dated more than 30 days ago. */
    public void DeleteTimeLinePriorDate() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -30);
        String limit = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(cal.getTime());
        getWritableDatabase().delete("TIME_LINES", "post_date<?", new String[]{limit});
    }

    /** Deletes the post with this post_ID. */
    public void delete_post(JSONObject post) {
        getWritableDatabase().delete("TIME_LINES", "post_ID=?", new String[]{post.optString("post_ID")});
    }

    /** Replaces the stored JSON of the post with this post_ID. */
    public void update_content(JSONObject post) {
        ContentValues cv = new ContentValues();
        cv.put("json", post.toString());
        getWritableDatabase().update("TIME_LINES", cv, "post_ID=?", new String[]{post.optString("post_ID")});
    }

    // ---- nearby venues ----

    public void clear_venue(String type) {
        getWritableDatabase().delete("nearby_venue", "type=?", new String[]{type});
    }

    public void add_venue(JSONObject venue, String type) {
        ContentValues cv = new ContentValues();
        cv.put("type", type);
        cv.put("venue_info", venue.toString());
        getWritableDatabase().insert("nearby_venue", null, cv);
    }

    public int get_total_nearby_venue(String type) {
        Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM nearby_venue WHERE type=?", new String[]{type});
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    // ---- prayer-time cache ----

    /** The cached row of area on date ("yyyy-MM-dd"), with columns ws_imsak ... ws_isyak. */
    public Cursor CheckIsDataExist(SQLiteDatabase db, String area, String date) {
        return db.rawQuery("SELECT * FROM waktu_solat WHERE area=? AND date=?", new String[]{area, date});
    }

    /** How many days of area are cached from fromDate ("yyyy-MM-dd") on. */
    public int getSolatTimeCount(String area, String fromDate) {
        Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM waktu_solat WHERE area=? AND date>=?", new String[]{area, fromDate});
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    public void addWaktuSolat(Contact ct, String date) {
        ContentValues cv = solat_values(ct);
        cv.put("area", ct.area);
        cv.put("date", date);
        getWritableDatabase().insertWithOnConflict("waktu_solat", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateWaktuSolat(Contact ct, String date) {
        getWritableDatabase().update("waktu_solat", solat_values(ct), "area=? AND date=?", new String[]{ct.area, date});
    }

    ContentValues solat_values(Contact ct) {
        ContentValues cv = new ContentValues();
        cv.put("day", ct.day);
        cv.put("month", ct.month);
        cv.put("year", ct.year);
        cv.put("ws_imsak", ct.imsak);
        cv.put("ws_subuh", ct.subuh);
        cv.put("ws_syuruk", ct.syuruk);
        cv.put("ws_zohor", ct.zohor);
        cv.put("ws_asar", ct.asar);
        cv.put("ws_maghrib", ct.maghrib);
        cv.put("ws_isyak", ct.isyak);
        return cv;
    }

    // ---- shipped data (asset appdata.json) ----

    /** Label -> translation for lang ("english", "malay"), or null for an unknown language. */
    public JSONObject get_language(String lang) {
        JSONObject data = appdata();
        return data == null ? null : data.optJSONObject("language").optJSONObject(lang);
    }

    /** The languages offered, [{lang, desc}], or null. */
    public JSONArray get_language_support() {
        JSONObject data = appdata();
        return data == null ? null : data.optJSONArray("language_support");
    }

    /** The hijri important dates, [{day_desc, month, day}], or null. */
    public JSONArray get_imp_dates() {
        JSONObject data = appdata();
        return data == null ? null : data.optJSONArray("imp_dates");
    }

    // reads the asset once
    synchronized JSONObject appdata() {
        if (appdata == null) {
            try {
                InputStream in = context.getAssets().open("appdata.json");
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                in.close();
                appdata = new JSONObject(out.toString("UTF-8"));
            } catch (Exception e) {
                return null;
            }
        }
        return appdata;
    }
}
