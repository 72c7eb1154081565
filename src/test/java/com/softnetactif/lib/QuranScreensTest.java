/*
 * Tests the Quran sura list screen and the auto-play quick-setting dialog against the bundled
 * quran.db, driving each screen the way its callers start it. Before every test, setUp copies the
 * asset to the database path, so no test sees another's reads or writes. open() starts
 * QuranicSuraListActivity with a userid through its full lifecycle, and row() reads an adapter
 * item's text. One ListView holds the sura list and, after a sura is clicked, that sura's ayat.
 * Back switches it back to the suras.
 */
package com.softnetactif.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.DatabaseHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/** The Quran screens over the shipped quran.db, started as their callers start them. */
@RunWith(RobolectricTestRunner.class)
public class QuranScreensTest {

    Context ctx;

    // what MainActivity's first start does: the asset quran.db becomes databases/actif_quran
    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // The copy below overwrites the database file, so the Quran database is closed first and
        // no handle from a previous test is left on the old file.
        SignageApplication.closeQuranDB();
        File db = ctx.getDatabasePath("actif_quran");
        // The databases directory may not exist in a fresh test sandbox; mkdirs creates it and
        // does nothing when it already exists.
        db.getParentFile().mkdirs();
        // try-with-resources closes both streams even if the copy throws; transferTo copies the
        // whole asset.
        try (InputStream in = ctx.getAssets().open("quran.db"); FileOutputStream out = new FileOutputStream(db)) {
            in.transferTo(out);
        }
    }

    QuranicSuraListActivity open(Intent in) {
        // Every intent gets userid "7"; setup() runs create, start and resume, so the list is
        // filled before get() returns.
        return Robolectric.buildActivity(QuranicSuraListActivity.class, in.putExtra("userid", "7")).setup().get();
    }

    static String row(ListView lv, int i) {
        // The item's toString is the text the row shows, so the assertions compare what the user
        // sees.
        return lv.getAdapter().getItem(i).toString();
    }

    @Test
    public void suraListAndASurasAyat() {
        QuranicSuraListActivity a = open(new Intent(ctx, QuranicSuraListActivity.class));
        ListView lv = a.findViewById(R.id.sura_list);
        // Each sura row reads "number. name (ayah count)", for example row 0 is "1. Al-Fatihah
        // (7)".
        assertEquals(114, lv.getAdapter().getCount());
        assertEquals("1. Al-Fatihah (7)", row(lv, 0));
        assertEquals("114. An-Nas (6)", row(lv, 113));

        // Position 0 opens sura 1 in the same ListView: the adapter now holds its 7 ayat and the
        // title shows the sura.
        lv.performItemClick(null, 0, 0);
        assertEquals("1. Al-Fatihah", ((TextView) a.findViewById(R.id.sura_title)).getText().toString());
        assertEquals(7, lv.getAdapter().getCount());
        // An ayah row starts with "number. " followed by the Arabic text, and it also holds the
        // translation; the first argument prints the row on failure.
        assertTrue(row(lv, 0), row(lv, 0).startsWith("1. \u0628") && row(lv, 0).contains("In the name of Allah"));
        assertTrue(row(lv, 6).startsWith("7. "));

        // Back returns to the suras; every sura has all its ayat
        a.onBackPressed();
        // Back from the ayat returns to the sura list instead of finishing the activity.
        assertFalse(a.isFinishing());
        assertEquals(114, lv.getAdapter().getCount());
        // Positions are zero-based, so position 35 is sura 36 and position 1 is sura 2, with 286
        // ayat.
        lv.performItemClick(null, 35, 35);
        assertEquals("36. Ya-Sin", ((TextView) a.findViewById(R.id.sura_title)).getText().toString());
        assertEquals(83, lv.getAdapter().getCount());
        assertTrue(row(lv, 82).startsWith("83. "));
        a.onBackPressed();
        lv.performItemClick(null, 1, 1);
        assertEquals(286, lv.getAdapter().getCount());
    }

    @Test
    public void searchOpensOnTheAyah() {
        // the ayah card's JSON, as MyCafeFront's "more" button passes it
        String jso = "{\"title\":\"Ayah of the day\",\"SuraID\":112,\"VerseID\":3,\"sura_eng\":\"Al-Ikhlas\",\"AyahText\":\"\",\"Translation\":\"\"}";
        // With search set, the screen opens straight on SuraID's ayat. AyahText and Translation
        // are empty, so the row text asserted below comes from the database.
        QuranicSuraListActivity a = open(new Intent(ctx, QuranicSuraListActivity.class).putExtra("search", true).putExtra("jso", jso));
        ListView lv = a.findViewById(R.id.sura_list);
        assertEquals("112. Al-Ikhlas", ((TextView) a.findViewById(R.id.sura_title)).getText().toString());
        assertEquals(4, lv.getAdapter().getCount());
        // VerseID 3 becomes checked position 2 because positions are zero-based.
        assertEquals(2, lv.getCheckedItemPosition());
        assertTrue(row(lv, 2).contains("He neither begets"));
    }

    @Test
    public void autoPlayDialogStoresSuraAndVerse() {
        // QuickSetting is static and only needs an Activity to host its dialog.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DatabaseHandler db = BravivexApplication.getHelper(ctx);
        // {sura, verse, stored sura, stored verse}: a good position, then a sura and a verse that do not exist
        String[][] cases = {{"113", "4", "113", "4"}, {"115", "1", "113", "4"}, {"112", "5", "113", "4"}};
        // The cases run in order. The first case stores 113/4. Sura 115 is past the last sura, and
        // sura 112 has only 4 ayat, so each rejected entry must leave 113/4 stored.
        for (String[] c : cases) {
            PlayQuranActivity.QuickSetting(host);
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            ((CheckBox) d.findViewById(R.id.auto_play_id)).setChecked(true);
            ((EditText) d.findViewById(R.id.sura_id)).setText(c[0]);
            ((EditText) d.findViewById(R.id.ayah_id)).setText(c[1]);
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling the main looper runs work posted by the OK click before the stored values are
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[2], db.get_meta_data("read_whole_chapter", "sura"));
            assertEquals(c[3], db.get_meta_data("read_whole_chapter", "verse"));
            assertEquals("1", db.get_meta_data("read_whole_chapter", "auto_play"));
        }
        // it opens on what is stored
        PlayQuranActivity.QuickSetting(host);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Reopening the dialog fills its fields and checkbox from the stored values.
        assertEquals("113", ((EditText) d.findViewById(R.id.sura_id)).getText().toString());
        assertTrue(((CheckBox) d.findViewById(R.id.auto_play_id)).isChecked());
    }
}
