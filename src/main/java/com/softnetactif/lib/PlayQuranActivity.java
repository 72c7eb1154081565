/*
 * Holds one stateless static helper. It fills a dialog from R.layout.quran_quick_setting with the
 * saved meta values and, on OK, checks the typed sura and verse against sura_list before saving
 * them.
 */
package com.softnetactif.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.DatabaseHandler;

import org.json.JSONArray;

/** Quran auto-play settings. */
public class PlayQuranActivity {

    /**
     * A dialog to turn auto-play on or off (meta read_whole_chapter/auto_play "1"/"0") and set where
     * it resumes (read_whole_chapter sura and verse, the position MyCafeFront shows). A sura not in
     * the Quran database's sura_list, or a verse past its length, is refused.
     */
    public static void QuickSetting(final Context context) {
        final DatabaseHandler db = BravivexApplication.getHelper(context);
        final View v = LayoutInflater.from(context).inflate(R.layout.quran_quick_setting, null);
        final CheckBox auto = (CheckBox) v.findViewById(R.id.auto_play_id);
        final EditText etSura = (EditText) v.findViewById(R.id.sura_id);
        final EditText etVerse = (EditText) v.findViewById(R.id.ayah_id);
        // The box is checked only when the saved value is exactly "1".
        auto.setChecked(db.get_meta_data("read_whole_chapter", "auto_play").equals("1"));
        // With nothing saved, the fields show sura 1, verse 0.
        etSura.setText(db.get_meta_data("read_whole_chapter", "sura", "1"));
        etVerse.setText(db.get_meta_data("read_whole_chapter", "verse", "0"));

        new AlertDialog.Builder(context).setTitle("Auto play Quran").setView(v)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Auto-play is saved before validation, so it is kept even when the
                        // position is refused.
                        db.save_meta_data("read_whole_chapter", "auto_play", auto.isChecked() ? "1" : "0");
                        // verses stays -1 unless a sura_list entry has this suraID, which makes an
                        // unknown sura fail the check below.
                        int sura, verse, verses = -1;
                        try {
                            sura = Integer.parseInt(etSura.getText().toString().trim());
                            verse = Integer.parseInt(etVerse.getText().toString().trim());
                            JSONArray list = new JSONArray(SignageApplication.getQuranDB(context).get_meta_data("quranic", "sura_list"));
                            // If several entries match, the last one wins.
                            for (int i = 0; i < list.length(); i++)
                                if (list.getJSONObject(i).optInt("suraID") == sura)
                                    verses = list.getJSONObject(i).optInt("verses");
                        } catch (Exception e) {
                            // Non-numeric text or unparsable sura_list JSON lands here, and verses
                            // then stays -1, so the input is refused.
                            sura = verse = -1;
                        }
                        // Verse 0 passes and the upper bound is inclusive: for a sura with 7
                        // verses, 0 to 7 are accepted and 8 is refused.
                        if (verses < 0 || verse < 0 || verse > verses) {
                            Toast.makeText(context, "No such sura or verse", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The sura and verse are written only after both pass, so a refused entry
                        // leaves the old position.
                        db.save_meta_data("read_whole_chapter", "sura", String.valueOf(sura));
                        db.save_meta_data("read_whole_chapter", "verse", String.valueOf(verse));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
