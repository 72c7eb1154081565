/*
 * Exercises DatabaseHandler under Robolectric through the helpers the application classes hand
 * out. The areas covered are the key-value meta store with the device id and activation flag, the
 * timeline, cached venues, and cached prayer times per area and day. They also include the
 * separately opened Quran database and the bundled languages and important dates. The tests read
 * tables back with raw queries on getReadableDB to check what the handler wrote, and the static
 * builders at the end create the posts and day rows they store.
 */
package com.bravivex.lib;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import com.bravivex.prayertime.SolatApplication;
import com.softnetactif.lib.SignageApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void metaDefaultsOverwriteDeviceIdAndActivation() {
        DatabaseHandler db = SolatApplication.getHelper(ctx);
        // the three application names share one store (MFMS writes through one and reads through another)
        assertSame(db, SignageApplication.getHelper(ctx));
        assertSame(db, BravivexApplication.getHelper(ctx));

        // A missing pair reads as "" when no default is given, and as the default otherwise.
        assertEquals("", db.get_meta_data("topic", "push_enabled"));
        assertEquals("0", db.get_meta_data("launch", "count", "0"));
        db.save_meta_data("launch", "count", "1");
        // Saving the same group and key again replaces the value, so each pair holds one value.
        db.save_meta_data("launch", "count", "2");
        assertEquals("2", db.get_meta_data("launch", "count", "0"));
        assertEquals("", db.get_meta_data("launch", "other"));

        // get_link_file_by_id reads the link_file group, and an unknown id gives "".
        db.save_meta_data("link_file", "u7_profile", "uploads/u7.png");
        assertEquals("uploads/u7.png", db.get_link_file_by_id("u7_profile"));
        assertEquals("", db.get_link_file_by_id("u8_profile"));

        // the device id is computed once, stored as ("device","id") and served from there after
        String id = BravivexApplication.getDeviceId(ctx);
        assertTrue(id.length() > 0);
        assertEquals(id, db.get_meta_data("device", "id"));
        assertEquals(id, BravivexApplication.getDeviceID());

        // activation stays off until the server says YES, and goes off again on NO
        assertFalse(db.isActivate());
        db.updateActivateOk("YES");
        assertTrue(db.isActivate());
        db.updateActivateOk("NO");
        assertFalse(db.isActivate());
    }

    @Test
    public void timeLineNewestFirstAndPruned() throws Exception {
        DatabaseHandler db = SolatApplication.getHelper(ctx);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Calendar c = Calendar.getInstance();
        String today = f.format(c.getTime());
        c.add(Calendar.DAY_OF_MONTH, -2);
        String twoDays = f.format(c.getTime());
        c.add(Calendar.DAY_OF_MONTH, -60);
        String old = f.format(c.getTime());
        db.add_time_line(post("11", twoDays));
        db.add_time_line(post("12", old));
        db.add_time_line(post("13", today));

        // The posts were added out of date order; the check reads them back sorted by post_date,
        // newest first.
        assertEquals(List.of("13", "11", "12"), timeline(db));
        // The post from 62 days ago is pruned and the one from 2 days ago is kept.
        db.DeleteTimeLinePriorDate();
        assertEquals(List.of("13", "11"), timeline(db));

        // update_content finds the stored post by its id and replaces its JSON, which the check
        // below confirms through the edited content.
        db.update_content(post("11", twoDays).put("post_content", "edited"));
        // delete_post takes the post object itself rather than a bare id.
        db.delete_post(post("13", today));
        assertEquals(List.of("11"), timeline(db));
        Cursor cur = db.getReadableDB().rawQuery("Select * from TIME_LINES order by post_date DESC", null);
        assertTrue(cur.moveToFirst());
        assertEquals("edited", new JSONObject(cur.getString(cur.getColumnIndex("json"))).getString("post_content"));
        cur.close();

        db.clear_time_line();
        assertEquals(List.of(), timeline(db));
    }

    @Test
    public void venuesByType() throws Exception {
        DatabaseHandler db = SolatApplication.getHelper(ctx);
        // Each venue is stored under a type label, and counting and clearing work per label.
        db.add_venue(new JSONObject().put("venueid", "1").put("name", "Masjid A"), "nearby");
        db.add_venue(new JSONObject().put("venueid", "2").put("name", "Masjid B"), "nearby");
        db.add_venue(new JSONObject().put("venueid", "3"), "bookmark");
        assertEquals(2, db.get_total_nearby_venue("nearby"));

        Cursor c = db.getReadableDB().rawQuery("Select * from nearby_venue where type='nearby'", null);
        List<String> names = new ArrayList<>();
        while (c.moveToNext()) names.add(new JSONObject(c.getString(c.getColumnIndex("venue_info"))).getString("name"));
        c.close();
        assertEquals(List.of("Masjid A", "Masjid B"), names);

        db.clear_venue("nearby");
        assertEquals(0, db.get_total_nearby_venue("nearby"));
        // Clearing "nearby" leaves the bookmark row untouched.
        assertEquals(1, db.get_total_nearby_venue("bookmark"));
    }

    @Test
    public void prayerCacheAddUpdateCountLookup() {
        DatabaseHandler db = SolatApplication.getHelper(ctx);
        db.addWaktuSolat(day("WLY01", 30, 12, "05:40", "05:50"), "2024-12-30");
        db.addWaktuSolat(day("WLY01", 31, 12, "05:41", "05:51"), "2024-12-31");
        db.addWaktuSolat(day("WLY01", 1, 1, "05:41", "05:51"), "2025-01-01");
        db.addWaktuSolat(day("SGR01", 31, 12, "05:42", "05:52"), "2024-12-31");
        // a day stored twice stays one row
        db.addWaktuSolat(day("WLY01", 1, 1, "05:41", "05:51"), "2025-01-01");

        // The count covers an area's rows from the given day onward: from the last day of December
        // that is two rows (that day and the first of January), from the first of December all
        // three, and another area has none.
        assertEquals(2, db.getSolatTimeCount("WLY01", "2024-12-31"));
        assertEquals(3, db.getSolatTimeCount("WLY01", "2024-12-01"));
        assertEquals(0, db.getSolatTimeCount("JHR02", "2024-12-01"));

        // updateWaktuSolat rewrites the row matching the area and day; the columns it was not
        // given new values for keep the ones day() set.
        db.updateWaktuSolat(day("WLY01", 31, 12, "05:39", "05:49"), "2024-12-31");
        Cursor c = db.CheckIsDataExist(db.getReadableDB(), "WLY01", "2024-12-31");
        assertTrue(c.moveToFirst());
        assertEquals("05:39", c.getString(c.getColumnIndex("ws_imsak")));
        assertEquals("05:49", c.getString(c.getColumnIndex("ws_subuh")));
        assertEquals("19:20", c.getString(c.getColumnIndex("ws_isyak")));
        c.close();
        c = db.CheckIsDataExist(db.getReadableDB(), "SGR01", "2024-12-31");
        assertTrue(c.moveToFirst());
        assertEquals("05:42", c.getString(c.getColumnIndex("ws_imsak")));
        c.close();
        // A day with no row yields an empty cursor rather than null.
        c = db.CheckIsDataExist(db.getReadableDB(), "WLY01", "2024-11-30");
        assertFalse(c.moveToFirst());
        c.close();
    }

    @Test
    public void quranDatabaseCopyAndSuraList() throws Exception {
        // the asset copied where the Quran helper opens (as MainActivity.installDatabaseFromAssets does)
        SolatApplication.getQuranDB(ctx);
        // Opening and then closing the helper leaves no open handle on the file about to be
        // overwritten, and the next getQuranDB opens the copied file.
        SolatApplication.closeQuranDB();
        ctx.getDatabasePath("actif_quran").getParentFile().mkdirs();
        try (InputStream in = ctx.getAssets().open("quran.db");
             FileOutputStream out = new FileOutputStream(ctx.getDatabasePath("actif_quran"))) {
            in.transferTo(out);
        }
        DatabaseHandler quran = SignageApplication.getQuranDB(ctx);
        // The Quran helper is a handler of its own, separate from the meta store.
        assertNotSame(SolatApplication.getHelper(ctx), quran);
        JSONArray suras = new JSONArray(quran.get_meta_data("quranic", "sura_list"));
        // The sura list is kept as JSON in the Quran database's meta store: 114 entries whose
        // verse counts add up to 6236, the first having 7.
        assertEquals(114, suras.length());
        int verses = 0;
        for (int i = 0; i < suras.length(); i++) {
            assertEquals(i + 1, suras.getJSONObject(i).getInt("suraID"));
            assertTrue(suras.getJSONObject(i).getString("name").length() > 0);
            verses += suras.getJSONObject(i).getInt("verses");
        }
        assertEquals(6236, verses);
        assertEquals(7, suras.getJSONObject(0).getInt("verses"));

        // each shipped sura has all its ayat
        Cursor c = quran.getReadableDB().rawQuery("SELECT SuraID, COUNT(*) FROM ayat GROUP BY SuraID", null);
        int shipped = 0;
        while (c.moveToNext()) {
            // The sura id minus one indexes the list, which holds because the ids were checked
            // above to run from 1 to 114 in order.
            assertEquals(suras.getJSONObject(c.getInt(0) - 1).getInt("verses"), c.getInt(1));
            shipped++;
        }
        c.close();
        // Only suras present in ayat are checked, so a database holding some suras passes as long
        // as each of those is complete.
        assertTrue(shipped > 0);
    }

    @Test
    public void languagesAndImportantDates() throws Exception {
        DatabaseHandler db = SolatApplication.getHelper(ctx);
        JSONArray langs = db.get_language_support();
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < langs.length(); i++) {
            codes.add(langs.getJSONObject(i).getString("lang"));
            assertTrue(langs.getJSONObject(i).getString("desc").length() > 0);
            // every offered language answers every label the clock draws
            JSONObject jo = db.get_language(codes.get(i));
            for (String k : new String[]{"Tahajjud", "Sahur", "Imsak", "Subuh", "Syuruk", "Dhuha", "Zohor", "Asar",
                    "Maghrib", "Isyak", "Jumaat", "03:45"})
                assertTrue(codes.get(i) + " " + k, jo.optString(k).length() > 0);
        }
        // Exactly two languages are offered, in this order.
        assertEquals(List.of("english", "malay"), codes);
        assertEquals("Fajr", db.get_language("english").getString("Subuh"));
        assertEquals("Subuh", db.get_language("malay").getString("Subuh"));
        // An unknown language code gives null rather than an empty object.
        assertNull(db.get_language("klingon"));

        JSONArray dates = db.get_imp_dates();
        assertTrue(dates.length() >= 9);
        for (int i = 0; i < dates.length(); i++) {
            JSONObject d = dates.getJSONObject(i);
            assertTrue(d.getString("day_desc").length() > 0);
            assertTrue(d.getInt("month") >= 1 && d.getInt("month") <= 12);
            // Days stop at 30, the length of the longest Hijri month.
            assertTrue(d.getInt("day") >= 1 && d.getInt("day") <= 30);
        }
    }

    static JSONObject post(String id, String date) throws Exception {
        // Both ids and both dates are set to the same values, and the timeline helper reads
        // post_ID back.
        return new JSONObject().put("post_ID", id).put("id", id).put("post_date", date).put("post_date_gmt", date);
    }

    static List<String> timeline(DatabaseHandler db) throws Exception {
        Cursor c = db.getReadableDB().rawQuery("Select * from TIME_LINES order by post_date DESC", null);
        List<String> ids = new ArrayList<>();
        while (c.moveToNext()) ids.add(new JSONObject(c.getString(c.getColumnIndex("json"))).getString("post_ID"));
        c.close();
        return ids;
    }

    static Contact day(String area, int d, int m, String imsak, String subuh) {
        // December rows get one year and all other months the next, so a year-end run crosses into
        // January; the other five times are fixed.
        return new Contact(0, area, d, m, m == 12 ? 2024 : 2025, imsak, subuh, "07:10", "13:15", "16:38", "19:10", "19:20");
    }
}
