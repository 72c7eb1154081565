package com.softnetactif.lib;

import android.content.Context;

import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.DatabaseHandler;

/**
 * Application layer that adds the Quran database (databases/actif_quran, copied from the
 * asset quran.db by MainActivity.installDatabaseFromAssets).
 */
public class SignageApplication extends BravivexApplication {

    static DatabaseHandler quranDB;

    @Override
    public void onCreate() {
        super.onCreate();
        quranDB = null;
    }

    /** The helper over the Quran database, opened on first use. */
    public static synchronized DatabaseHandler getQuranDB(Context ctx) {
        if (quranDB == null) quranDB = new DatabaseHandler(ctx.getApplicationContext(), "actif_quran");
        return quranDB;
    }

    /** Closes the Quran database so its file can be replaced; the next getQuranDB reopens it. */
    public static synchronized void closeQuranDB() {
        if (quranDB != null) quranDB.close();
        quranDB = null;
    }
}
