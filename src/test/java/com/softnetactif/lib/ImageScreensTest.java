/*
 * Robolectric tests for the qibla, full-screen image and crop screens, each started with the
 * extras its caller passes. png writes blank PNGs of a given size into BravivexApplication's
 * external path, which the share and crop screens read by full path or by name. The qibla test
 * checks the shown bearing and arrow rotation for two coordinate pairs; the image test follows
 * both share paths through the intents started; the crop test checks the size of the written file
 * for a tall and a wide image.
 */
package com.softnetactif.lib;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.bravivex.lib.BravivexApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;

/** Qibla, full-screen image and crop screens, started with the extras their callers pass. */
@RunWith(RobolectricTestRunner.class)
public class ImageScreensTest {

    static Intent start(Class<?> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c).putExtra("userid", "7");
    }

    static File png(String name, int w, int h) throws Exception {
        File f = new File(BravivexApplication.get_external_path(), name);
        try (FileOutputStream o = new FileOutputStream(f)) {
            // A new ARGB_8888 bitmap is all transparent pixels; only its size matters here.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return f;
    }

    // Published great-circle qibla bearings: Kuala Lumpur 292.5, New York 58.5 degrees from true north.
    @Test
    public void qiblaBearingForTwoPlaces() {
        String[][] places = {{"3.139", "101.6869", "292.5"}, {"40.7128", "-74.0060", "58.5"}};
        for (String[] p : places) {
            // Coordinates are stored as strings before each build, since the screen reads them
            // during setup.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("LAT", p[0]).putString("LONG", p[1]).commit();
            NewQiblatDirection a = Robolectric.buildActivity(NewQiblatDirection.class, start(NewQiblatDirection.class)).setup().get();
            // The degree text is the bearing with one decimal and a degree sign, such as "292.5°".
            assertEquals(p[2] + "\u00b0", ((TextView) a.findViewById(R.id.qiblat_degree)).getText().toString());
            // no compass under Robolectric: the arrow is turned by the bearing alone
            assertEquals(Double.parseDouble(p[2]), a.findViewById(R.id.qiblat_arrow).getRotation(), 0.1);
        }
    }

    @Test
    public void viewImageShowsAndShares() throws Exception {
        // Clears FileProvider's static root cache so its roots are built again for this test's
        // files.
        com.bravivex.prayertime.Start.freshFileProvider();
        File f = png("app_share.png", 60, 40);
        // the snapshot share (text_info, any app), then a card share (WhatsApp only)
        Intent in = start(ViewImageFull.class).putExtra("url_link", f.getAbsolutePath())
                .putExtra("text_info", true).putExtra("whatsapp_only", false);
        ViewImageFull a = Robolectric.buildActivity(ViewImageFull.class, in).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.full_image)).getDrawable()).getBitmap();
        assertEquals(60, shown.getWidth());
        assertEquals(40, shown.getHeight());
        a.findViewById(R.id.share_image).performClick();
        // With text_info on and whatsapp_only off, sharing starts a chooser that wraps an
        // ACTION_SEND.
        Intent chooser = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI under the app's FileProvider authority, not the raw file
        // path, and ends in the file's name.
        assertEquals("com.bravivex.prayertime.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/app_share.png"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("com.bravivex.prayertime"));

        in = start(ViewImageFull.class).putExtra("url_link", f.getAbsolutePath()).putExtra("whatsapp_only", true);
        a = Robolectric.buildActivity(ViewImageFull.class, in).setup().get();
        a.findViewById(R.id.share_image).performClick();
        send = Shadows.shadowOf(a).getNextStartedActivity();
        // With whatsapp_only, the send intent goes straight to the WhatsApp package, with no
        // chooser and no text.
        assertEquals("com.whatsapp", send.getPackage());
        assertNull(send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void cropWritesResultWithAskedRatio() throws Exception {
        File out = new File(BravivexApplication.get_external_path(), "event_backgnd_crop.png");
        // {image w, h, expected crop w, h}: 0.9 of the width when it fits, else the full height
        int[][] cases = {{100, 200, 90, 90}, {200, 100, 100, 100}};
        for (int[] c : cases) {
            png("crop_img.png", c[0], c[1]);
            // Deleted first so each case decodes the file its own crop wrote, not the one left by
            // the previous case.
            out.delete();
            Intent in = new Intent(RuntimeEnvironment.getApplication(), CropResizeActivity.class)
                    .putExtra("file", "crop_img.png").putExtra("width_ratio", 0.9f).putExtra("aspect_ratio", 1.0f);
            CropResizeActivity a = Robolectric.buildActivity(CropResizeActivity.class, in).setup().get();
            a.findViewById(R.id.crop_done).performClick();
            // Pressing done sets RESULT_OK and writes event_backgnd_crop.png, which is decoded
            // next.
            assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
            Bitmap b = BitmapFactory.decodeFile(out.getAbsolutePath());
            assertEquals(c[2], b.getWidth());
            assertEquals(c[3], b.getHeight());
        }
    }
}
