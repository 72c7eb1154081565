/*
 * One ListView switches between two modes, tracked by sura: the sura list taken from the meta
 * JSON, and one sura's ayat read from table ayat. Taps act only in list mode. Back in sura mode
 * returns to the list instead of closing. With the search extra, the screen opens straight on the
 * given ayah.
 */
package com.softnetactif.lib;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The suras from the Quran database (meta quranic/sura_list); a tap lists that sura's ayat (table
 * ayat), Back returns to the suras. With search=true, jso (an ayah's JSON with SuraID and VerseID)
 * opens on that ayah.
 */
public class QuranicSuraListActivity extends Activity {

    public String userid;
    /**
     * If the meta JSON does not parse, this stays empty and the list shows no suras.
     */
    JSONArray suras = new JSONArray();
    ListView lv;
    TextView title;
    int sura = 0;   // the sura shown, 0 for the sura list

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quranic_sura_list);
        userid = getIntent().getStringExtra("userid");
        lv = (ListView) findViewById(R.id.sura_list);
        title = (TextView) findViewById(R.id.sura_title);
        try {
            suras = new JSONArray(SignageApplication.getQuranDB(this).get_meta_data("quranic", "sura_list"));
        } catch (JSONException e) {
        }
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on an ayah is ignored. A list position indexes suras directly, because
                // show_list builds its rows in the same order.
                if (sura == 0)
                    show_sura(suras.optJSONObject(position).optInt("suraID"), 0);
            }
        });

        // A missing or unparsable jso falls back to the sura list.
        if (getIntent().getBooleanExtra("search", false)) {
            try {
                JSONObject jso = new JSONObject(getIntent().getStringExtra("jso"));
                // A missing VerseID gives 0, so the sura opens with no ayah marked.
                show_sura(jso.optInt("SuraID"), jso.optInt("VerseID"));
                return;
            } catch (Exception e) {
            }
        }
        show_list();
    }

    void show_list() {
        sura = 0;
        title.setText("Quran");
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < suras.length(); i++) {
            JSONObject s = suras.optJSONObject(i);
            // A row reads like "1. name (7)", where 7 is the verse count.
            rows.add(s.optInt("suraID") + ". " + s.optString("name") + " (" + s.optInt("verses") + ")");
        }
        // Choice is turned off so no row stays marked after coming back from a sura.
        lv.setChoiceMode(ListView.CHOICE_MODE_NONE);
        lv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    /** The ayat of suraID; verse (1 up) is selected and marked, 0 for none. */
    void show_sura(int suraID, int verse) {
        sura = suraID;
        // The title comes from sura_list; if the suraID is not there, the previous title stays.
        for (int i = 0; i < suras.length(); i++)
            if (suras.optJSONObject(i).optInt("suraID") == suraID)
                title.setText(suraID + ". " + suras.optJSONObject(i).optString("name"));
        List<String> rows = new ArrayList<>();
        // at is a row index, not a verse number: with verses starting at 1, verse 5 gives row 4.
        int at = -1;
        Cursor c = SignageApplication.getQuranDB(this).getReadableDB().rawQuery(
                "SELECT VerseID, AyahText, Translation FROM ayat WHERE SuraID=? ORDER BY VerseID", new String[] {String.valueOf(suraID)});
        while (c.moveToNext()) {
            if (c.getInt(0) == verse) at = rows.size();
            rows.add(c.getInt(0) + ". " + c.getString(1) + "\n" + c.getString(2));
        }
        c.close();
        // Single choice with the activated layout is what keeps the marked ayah highlighted.
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1, rows));
        if (at >= 0) {
            lv.setItemChecked(at, true);
            // setSelection scrolls the marked ayah into view.
            lv.setSelection(at);
        }
    }

    @Override
    public void onBackPressed() {
        // A nonzero sura means ayat are showing.
        if (sura != 0)
            show_list();
        else
            super.onBackPressed();
    }
}
