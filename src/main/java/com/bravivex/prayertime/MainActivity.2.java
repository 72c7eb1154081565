package com.bravivex.prayertime;
import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.KeyEvent;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.material.navigation.NavigationView;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.BravivexApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the main screen. It handles the Back-key rating prompt and the location and overlay
 * permission prompts, and renders the localized prayer-label image.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private DatabaseHandler mOpenHelper;
    /**
     * These are static, so every instance of this activity shares the same preferences and editor.
     */
    static SharedPreferences settings;
    static SharedPreferences.Editor editor;
    private boolean brated = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A repeat count of 0 means holding Back fires this once rather than stacking dialogs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

            // settings must already be assigned here, or this line throws.
            brated = settings.getBoolean("RATED", false);

            if (brated == false) {

                new AlertDialog.Builder(this)
                        .setTitle("Do you like our app?")
                        .setIcon(R.drawable.appicon)
                        .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                brated = true;
                                // The flag is committed before leaving, so the rating dialog never
                                // shows again once Rate is chosen.
                                editor = settings.edit();
                                editor.putBoolean("RATED", brated);
                                editor.commit();
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // Any failure to open the store listing is ignored, and the
                                // activity still finishes.
                                try {
                                    intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                                    startActivity(intent);
                                } catch (Exception e) {
                                }
                                finish();
                            }
                        })
                        .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
            } else {

                finish();
            }
            // Returning true consumes Back, so the activity closes only through finish() in one of
            // the branches.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void checkPermission() {

        // The timer's ticks do nothing, so it serves as a one-shot 2.5 s delay before checking
        // permissions.
        new CountDownTimer(2500, 100){
            public void onTick(long millisUntilFinished){}
            public void onFinish(){
                // checkSelfPermission exists only from API 23 on.
                boolean haslocation = (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
                //has DrawOverlay
                if (!Settings.canDrawOverlays(MainActivity.this)&&haslocation) {
                    accessDrawOverlays();
                    mOpenHelper.save_meta_data("appoverlay", "requested", "2");
                    return;
                }
                mOpenHelper.save_meta_data("appoverlay", "requested", "2");
            }
        }.start();
    }

    private boolean checkPermission2() {
        // From Android R (API 30) on, this reports true without checking the storage permission.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) ? true
                : checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    void accessDrawOverlays(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Permission Required!")
                .setIcon(R.drawable.appicon)
                .setMessage("Actif Solat App require permission to draw over lay")
                .setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The settings screen opens 2.5 s after Accept, not at once.
                        new CountDownTimer(2500, 100){
                            public void onTick(long millisUntilFinished){}
                            public void onFinish(){
                                Log.d("mainActivity", "start display setup");
                                // The package URI opens the overlay setting for this app
                                // specifically. Results come back under request code 5469.
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                                try {
                                    startActivityForResult(intent, 5469);
                                } catch (ActivityNotFoundException ignored) {}
                            }
                        }.start();
                    }
                })
                .setNegativeButton("Reject", new DialogInterface.OnClickListener() {
                    // Reject only dismisses the dialog, so nothing is recorded.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();
    }

    /**
     * Returns the translated text for key k. It falls back to k itself when languages is null or
     * lacks the key.
     */
    public String get_language(JSONObject languages, String k, boolean upper_case){

        String result = k;
        if((languages != null) &&(languages.has(k))){
            result = languages.optString(k);
        }
        return result;
    }

    /**
     * Draws one pre-sized label at (x, y) and returns its placement: x, y, height, width and the
     * size passed in. The key is used only as the log tag. If a put fails, the returned object may
     * be missing fields.
     */
    JSONObject draw_solat_type(StaticLayout my_text_layout, String key, JSONObject jo, Canvas c, Paint paint, int y, int textSize, int x){

        int h = my_text_layout.getHeight();
        float w_from_left = my_text_layout.getLineWidth(0);

        // save/restore keeps the translate from shifting later draws on the same canvas.
        c.save();
        c.translate(x, y);
        my_text_layout.draw(c);
        c.restore();

        JSONObject result = new JSONObject();

        try {
            // The recorded x is the left edge of the drawn glyphs plus 1, not the translate
            // origin. "w" is the width of the first line only.
            result.put("x", x + (int)my_text_layout.getLineLeft(0) + 1);
            result.put("y", y);
            result.put("h", h);
            result.put("w", w_from_left);
            result.put("size", textSize);
            Log.i(key, result.toString());
        }catch (JSONException e) {}

        return result;
    }

    /**
     * Renders every prayer label and a sample time onto the imp_images drawable. It stores each
     * block's position as JSON under "language"/"draw_param", then writes the image as a PNG.
     * Labels flow left to right and wrap to new rows as space runs out.
     */
    void generate_imp_image(){

        // This assigns the static settings that onKeyDown later reads.
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        String language = settings.getString("language", "english");
        JSONObject jo = mOpenHelper.get_language(language);

        int id = getResources().getIdentifier("drawable/imp_images", null, getPackageName());

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
        // Canvas needs a mutable bitmap, and decoded resources are immutable, so drawing goes onto
        // an ARGB_8888 copy.
        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        if (bitmap != null) {

            Paint paint = new Paint();
            Canvas canvas = new Canvas(bitmap);

            //Calculate the max size of the imsaikiyah header
            int textSize = 160; // any value bigger then the max size
            final Rect bounds = new Rect();
            Typeface customFont = Typeface.createFromAsset(getResources().getAssets(), "Fonts/PTF75F.ttf");
            paint.setTypeface(customFont);

            //we need to calculate the max text size that form only one block long and can fill into maximum 270 pixels
            for (; textSize > 0; textSize--) {
                paint.setTextSize(textSize);
                String text_max = "TAHAJJUD";
                paint.getTextBounds(text_max, 0, text_max.length(), bounds);
                //bounds.left--> left padded of the block
                //bounds.left + bounds.width() --> right of the block
                //force imsakiyah header should be < 270 pixel, font size should be fix
                if (bounds.left + bounds.width() < 270) {
                    break;
                }
            }

            //fill all of the solat time
            int x1, x2;

            StaticLayout my_text_layout = null;
            JSONObject json_draw_param = new JSONObject();
            JSONObject rJson;
            paint.setColor(Color.rgb(255, 255, 255));

            // Labels and the time string use separate paints because each search changes its
            // paint's size. Both draw white text with a dark shadow in the custom font.
            TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            TextPaint textPaintSolat = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(Color.WHITE);
            textPaint.setTypeface(customFont);
            textPaintSolat.setColor(Color.WHITE);
            textPaintSolat.setTypeface(customFont);

            String text_max = "TAHAJJUD";
            float fontsize = 56;
            int max_width = 200;
            int max_heigh = 90;
            text_max = get_language(jo, "Tahajjud", true).toUpperCase();
            // This is the top of the first row. Each wrap moves the next row down from here.
            int row_text_y = 801;

            // Shrinks in 0.5 steps from 56 until the label is one line, at most 90 px tall and
            // under the width limit. Each fitted block below repeats this. If no size fits, the
            // loop exits at 5.5 and the layout built at size 6 is drawn anyway.
            while (fontsize >= 6) {
                textPaint.setTextSize(fontsize);
                textPaint.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
                my_text_layout = new StaticLayout(text_max, textPaint, max_width, Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);

                // The 200 px layout width forces wider text onto a second line, which the
                // line-count test rejects.
                if ((my_text_layout.getHeight() > max_heigh) || (my_text_layout.getLineCount() > 1) ||(my_text_layout.getLineWidth(0) >= 400)) {
                    fontsize = fontsize - 0.5f;
                    continue;
                }
                break;
            }
            // The first block starts at x = 3 and sets the first row's height.
            x1 = 3;

            try{
                rJson = draw_solat_type(my_text_layout, "Tahajjud", jo, canvas, paint, row_text_y, textSize, x1);
                json_draw_param.put("tahajud", rJson);
                int last_h_max = rJson.optInt("h");
                //=================================================================================
                //next block drawing time
                x1 = (int) my_text_layout.getLineWidth(0) + 1 + (int) my_text_layout.getLineLeft(0) + 2;

                //calculate the maximum available for next block
                int next_max_block = canvas.getWidth() - x1;
                // Fewer than 160 px left on the row means the next label would be squeezed. In
                // that case it wraps to x = 1, and the row drops by the tallest block height in
                // the current row plus 10. For example, on a 720 px canvas with x1 = 580, 140 px
                // remain, so it wraps.
                if (next_max_block < 160) {
                    //wrap to a new row
                    x1 = 1;
                    // After a wrap, the whole canvas width minus the 1 px margin is available
                    // again.
                    next_max_block = canvas.getWidth() - 1;
                    row_text_y += last_h_max + 10;
                }
                text_max = get_language(jo, "Sahur", true).toUpperCase();
                fontsize = 56;
                while (fontsize >= 6) {
                    textPaint.setTextSize(fontsize);
                    textPaint.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
                    my_text_layout = new StaticLayout(text_max, textPaint, max_width, Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);

                    if ((my_text_layout.getHeight() > max_heigh) || (my_text_layout.getLineCount() > 1) || (my_text_layout.getLineWidth(0) >= next_max_block)) {
                        fontsize = fontsize - 0.5f;
                        continue;
                    }
                    break;
                }
                // The label is drawn 2 px right of x1.
                x2 = x1 + 2;
                rJson = draw_solat_type(my_text_layout, "Sahur", jo, canvas, paint, row_text_y, textSize, x2);
                json_draw_param.put("sahur", rJson);
                // x1 == 1 only right after a wrap, so this block starts a new row and its height
                // resets the row maximum. Otherwise the row keeps the tallest height seen so far.
                if (x1 == 1) {
                    last_h_max = rJson.optInt("h");
                } else {
                    if (rJson.optInt("h") > last_h_max) last_h_max = rJson.optInt("h");
                }
                //=================================================================================
                //next block drawing time
                x2 = x1 + (int) my_text_layout.getLineWidth(0) + (int) my_text_layout.getLineLeft(0) + 2;
                x1 = x2;

                //calculate the maximum available for next block
                next_max_block = canvas.getWidth() - x1;
                if (next_max_block < 160) {
                    //wrap to a new row
                    x1 = 1;
                    next_max_block = canvas.getWidth() - 1;
                    row_text_y += last_h_max + 10;
                }

                text_max = get_language(jo, "Imsak", true).toUpperCase();
                fontsize = 56;
                while (fontsize >= 6) {
                    textPaint.setTextSize(fontsize);
                    textPaint.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
                    my_text_layout = new StaticLayout(text_max, textPaint, max_width, Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);

                    if ((my_text_layout.getHeight() > max_heigh) || (my_text_layout.getLineCount() > 1) || (my_text_layout.getLineWidth(0) >= next_max_block)) {
                        fontsize = fontsize - 0.5f;
                        continue;
                    }
                    break;
                }
                x2 = x1 + 2;
                rJson = draw_solat_type(my_text_layout, "Imsak", jo, canvas, paint, row_text_y, textSize, x2);
                json_draw_param.put("imsak", rJson);
                if (x1 == 1) {
                    last_h_max = rJson.optInt("h");
                } else {
                    if (rJson.optInt("h") > last_h_max) last_h_max = rJson.optInt("h");
                }
                //=================================================================================
                //next block drawing time
                x2 = x1 + (int) my_text_layout.getLineWidth(0) + (int) my_text_layout.getLineLeft(0) + 2;
                x1 = x2;

                //calculate the maximum available for next block
                next_max_block = canvas.getWidth() - x1;
                if (next_max_block < 160) {
                    //wrap to a new row
                    x1 = 1;
                    next_max_block = canvas.getWidth() - 1;
                    row_text_y += last_h_max + 10;
                }

                text_max = get_language(jo, "Subuh", true).toUpperCase();
                fontsize = 56;
                while (fontsize >= 6) {
                    textPaint.setTextSize(fontsize);
                    textPaint.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
                    my_text_layout = new StaticLayout(text_max, textPaint, max_width, Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);

                    if ((my_text_layout.getHeight() > max_heigh) || (my_text_layout.getLineCount() > 1) || (my_text_layout.getLineWidth(0) >= next_max_block)) {
                        fontsize = fontsize - 0.5f;
                        continue;
                    }
                    break;
                }
                x2 = x1 + 2;
                rJson = draw_solat_type(my_text_layout, "Subuh", jo, canvas, paint, row_text_y, textSize, x2);
                // The stored name differs from the language key: "Subuh" is saved as "fajr", just
                // as "Tahajjud" is saved as "tahajud".
                json_draw_param.put("fajr", rJson);
                if (x1 == 1) {
                    last_h_max = rJson.optInt("h");
                } else {
                    if (rJson.optInt("h") > last_h_max) last_h_max = rJson.optInt("h");
                }
                //=================================================================================
                //next block drawing time
                x2 = x1 + (int) my_text_layout.getLineWidth(0) + (int) my_text_layout.getLineLeft(0) + 2;
                x1 = x2;

                //calculate the maximum available for next block
                next_max_block = canvas.getWidth() - x1;
                if (next_max_block < 160) {
                    //wrap to a new row
                    x1 = 1;
                    next_max_block = canvas.getWidth() - 1;
                    row_text_y += last_h_max + 10;
                }

                text_max = get_language(jo, "Syuruk", true).toUpperCase();
                fontsize = 56;
                while (fontsize >= 6) {
                    textPaint.setTextSize(fontsize);
                    textPaint.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
                    my_text_layout = new StaticLayout(text_max, textPaint, max_width, Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);

                    if ((my_text_layout.getHeight() > max_heigh) || (my_text_layout.getLineCount() > 1) || (my_text_layout.getLineWidth(0) >= next_max_block)) {
                        fontsize = fontsize - 0.5f;
                        continue;
                    }
                    break;
                }
                x2 = x1 + 2;
                rJson = draw_solat_type(my_text_layout, "Syuruk", jo, canvas, paint, row_text_y, textSize, x2);
                json_draw_param.put("syuruk", rJson);
                if (x1 == 1) {
                    last_h_max = rJson.optInt("h");
                } else {
                    if (rJson.optInt("h") > last_h_max) last_h_max = rJson.optInt("h");
                }
                //=================================================================================
                //next block drawing time
                x2 = x1 + (int) my_text_layout.getLineWidth(0) + (int) my_text_layout.getLineLeft(0) + 2;
                x1 = x2;

                //calculate the maximum available for next block
                next_max_block = canvas.getWidth() - x1;
                if (next_max_block < 160) {
                    //wrap to a new row
                    x1 = 1;
                    next_max_block = canvas.getWidth() - 1;
                    row_text_y += last_h_max + 10;
                }

                text_max = get_language(jo, "Dhuha", true).toUpperCase();
                fontsize = 56;
                while (fontsize >= 6) {
                    textPaint.setTextSize(fontsize);
                    textPaint.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
                    my_text_layout = new StaticLayout(text_max, textPaint, max_width, Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);

                    if ((my_text_layout.getHeight() > max_heigh) || (my_text_layout.getLineCount() > 1) || (my_text_layout.getLineWidth(0) >= next_max_block)) {
                        fontsize = fontsize - 0.5f;
                        continue;
                    }
                    break;
                }
                x2 = x1 + 2;
                rJson = draw_solat_type(my_text_layout, "Dhuha", jo, canvas, paint, row_text_y, textSize, x2);
                json_draw_param.put("dhuha", rJson);
                if (x1 == 1) {
                    last_h_max = rJson.optInt("h");
                } else {
                    if (rJson.optInt("h") > last_h_max) last_h_max = rJson.optInt("h");
                }
                //=================================================================================
                //next block drawing time
                x2 = x1 + (int) my_text_layout.getLineWidth(0) + (int) my_text_layout.getLineLeft(0) + 2;
                x1 = x2;

                //calculate the maximum available for next block
                next_max_block = canvas.getWidth() - x1;
                if (next_max_block < 160) {
                    //wrap to a new row
                    x1 = 1;
                    next_max_block = canvas.getWidth() - 1;
                    row_text_y += last_h_max + 10;
                }

                text_max = get_language(jo, "Zohor", true).toUpperCase();
                fontsize = 56;
                while (fontsize >= 6) {
                    textPaint.setTextSize(fontsize);
                    textPaint.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
                    my_text_layout = new StaticLayout(text_max, textPaint, max_width, Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
                    if ((my_text_layout.getHeight() > max_heigh) || (my_text_layout.getLineCount() > 1) || (my_text_layout.getLineWidth(0) >= next_max_block)) {
                        fontsize = fontsize - 0.5f;
                        continue;
                    }
                    break;
                }
                x2 = x1 + 2;
                rJson = draw_solat_type(my_text_layout, "Zohor", jo, canvas, paint, row_text_y, textSize, x2);
                json_draw_param.put("zohor", rJson);
                if (x1 == 1) {
                    last_h_max = rJson.optInt("h");
                } else {
                    if (rJson.optInt("h") > last_h_max) last_h_max = rJson.optInt("h");
                }
                //=================================================================================
                //next block drawing time
                x2 = x1 + (int) my_text_layout.getLineWidth(0) + (int) my_text_layout.getLineLeft(0) + 2;
                x1 = x2;

                //calculate the maximum available for next block
                next_max_block = canvas.getWidth() - x1;
                if (next_max_block < 160) {
                    //wrap to a new row
                    x1 = 1;
                    next_max_block = canvas.getWidth() - 1;
                    row_text_y += last_h_max + 10;
                }

                text_max = get_language(jo, "Asar", true).toUpperCase();
                fontsize = 56;
                while (fontsize >= 6) {
                    textPaint.setTextSize(fontsize);
                    textPaint.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
                    my_text_layout = new StaticLayout(text_max, textPaint, max_width, Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);

                    if ((my_text_layout.getHeight() > max_heigh) || (my_text_layout.getLineCount() > 1) || (my_text_layout.getLineWidth(0) >= next_max_block)) {
                        fontsize = fontsize - 0.5f;
                        continue;
                    }
                    break;
                }
                x2 = x1 + 2;
                rJson = draw_solat_type(my_text_layout, "Asar", jo, canvas, paint, row_text_y, textSize, x2);
                json_draw_param.put("asar", rJson);
                if (x1 == 1) {
                    last_h_max = rJson.optInt("h");
                } else {
                    if (rJson.optInt("h") > last_h_max) last_h_max = rJson.optInt("h");
                }
                //=================================================================================
                //next block drawing time
                x2 = x1 + (int) my_text_layout.getLineWidth(0) + (int) my_text_layout.getLineLeft(0) + 2;
                x1 = x2;

                //calculate the maximum available for next block
                next_max_block = canvas.getWidth() - x1;
                if (next_max_block < 160) {
                    //wrap to a new row
                    x1 = 1;
                    next_max_block = canvas.getWidth() - 1;
                    row_text_y += last_h_max + 10;
                }

                text_max = get_language(jo, "Maghrib", true).toUpperCase();
                fontsize = 56;
                while (fontsize >= 6) {
                    textPaint.setTextSize(fontsize);
                    textPaint.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
                    my_text_layout = new StaticLayout(text_max, textPaint, max_width, Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);

                    if ((my_text_layout.getHeight() > max_heigh) || (my_text_layout.getLineCount() > 1) || (my_text_layout.getLineWidth(0) >= next_max_block)) {
                        fontsize = fontsize - 0.5f;
                        continue;
                    }
                    break;
                }
                x2 = x1 + 2;
                rJson = draw_solat_type(my_text_layout, "Maghrib", jo, canvas, paint, row_text_y, textSize, x2);
                json_draw_param.put("maghrib", rJson);
                if (x1 == 1) {
                    last_h_max = rJson.optInt("h");
                } else {
                    if (rJson.optInt("h") > last_h_max) last_h_max = rJson.optInt("h");
                }
                //=================================================================================
                //next block drawing time
                x2 = x1 + (int) my_text_layout.getLineWidth(0) + (int) my_text_layout.getLineLeft(0) + 2;
                x1 = x2;

                //calculate the maximum available for next block
                next_max_block = canvas.getWidth() - x1;
                if (next_max_block < 160) {
                    //wrap to a new row
                    x1 = 1;
                    next_max_block = canvas.getWidth() - 1;
                    row_text_y += last_h_max + 10;
                }

                text_max = get_language(jo, "Isyak", true).toUpperCase();
                fontsize = 56;
                while (fontsize >= 6) {
                    textPaint.setTextSize(fontsize);
                    textPaint.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
                    my_text_layout = new StaticLayout(text_max, textPaint, max_width, Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);

                    if ((my_text_layout.getHeight() > max_heigh) || (my_text_layout.getLineCount() > 1) || (my_text_layout.getLineWidth(0) >= next_max_block)) {
                        fontsize = fontsize - 0.5f;
                        continue;
                    }
                    break;
                }
                x2 = x1 + 2;
                rJson = draw_solat_type(my_text_layout, "Isyak", jo, canvas, paint, row_text_y, textSize, x2);
                json_draw_param.put("isyak", rJson);
                if (x1 == 1) {
                    last_h_max = rJson.optInt("h");
                } else {
                    if (rJson.optInt("h") > last_h_max) last_h_max = rJson.optInt("h");
                }
                //=================================================================================
                //next block drawing time
                x2 = x1 + (int) my_text_layout.getLineWidth(0) + (int) my_text_layout.getLineLeft(0) + 2;
                x1 = x2;

                //calculate the maximum available for next block
                next_max_block = canvas.getWidth() - x1;
                if (next_max_block < 160) {
                    //wrap to a new row
                    x1 = 1;
                    next_max_block = canvas.getWidth() - 1;
                    row_text_y += last_h_max + 10;
                }

                text_max = get_language(jo, "Jumaat", true).toUpperCase();
                fontsize = 56;
                while (fontsize >= 6) {
                    textPaint.setTextSize(fontsize);
                    textPaint.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
                    my_text_layout = new StaticLayout(text_max, textPaint, max_width, Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);

                    if ((my_text_layout.getHeight() > max_heigh) || (my_text_layout.getLineCount() > 1) || (my_text_layout.getLineWidth(0) >= next_max_block)) {
                        fontsize = fontsize - 0.5f;
                        continue;
                    }
                    break;
                }
                x2 = x1 + 2;
                rJson = draw_solat_type(my_text_layout, "Jumaat", jo, canvas, paint, row_text_y, textSize, x2);
                json_draw_param.put("jumaat", rJson);
                if (x1 == 1) {
                    last_h_max = rJson.optInt("h");
                } else {
                    if (rJson.optInt("h") > last_h_max) last_h_max = rJson.optInt("h");
                }
                //=================================================================================
                //next block drawing time
                x2 = x1 + (int) my_text_layout.getLineWidth(0) + (int) my_text_layout.getLineLeft(0) + 2;
                x1 = x2;

                //calculate the maximum available for next block
                next_max_block = canvas.getWidth() - x1;
                if (next_max_block < 160) {
                    //wrap to a new row
                    x1 = 1;
                    next_max_block = canvas.getWidth() - 1;
                    row_text_y += last_h_max + 10;
                }

                // The time string is measured with its own paint, so its size search does not
                // change textPaint. If the language object has no such key, the literal "03:45" is
                // drawn.
                text_max = get_language(jo, "03:45", true).toUpperCase();
                fontsize = 56;
                while (fontsize >= 6) {
                    textPaintSolat.setTextSize(fontsize);
                    textPaintSolat.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
                    my_text_layout = new StaticLayout(text_max, textPaintSolat, max_width, Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);

                    if ((my_text_layout.getHeight() > max_heigh) || (my_text_layout.getLineCount() > 1) || (my_text_layout.getLineWidth(0) >= next_max_block)) {
                        fontsize = fontsize - 0.5f;
                        continue;
                    }
                    break;
                }
                x2 = x1 + 2;
                rJson = draw_solat_type(my_text_layout, "03:45", jo, canvas, paint, row_text_y, textSize, x2);
                json_draw_param.put("solat_time", rJson);
            }catch (JSONException e) {
            }

            // Saved even if a JSONException stopped the layout partway, so draw_param then holds
            // only the blocks placed before the failure.
            mOpenHelper.save_meta_data("language", "draw_param", json_draw_param.toString());

            File dir = BravivexApplication.get_external_path();
            // The PNG is written only when the external directory already exists. Each run
            // overwrites imp_images.png.
            if(dir.exists()){
                if (!dir.exists()) {
                    if (!dir.exists()){
                        dir.mkdir();
                    }
                }

                File file = new File(dir, "imp_images.png");
                try {
                    FileOutputStream fOut = new FileOutputStream(file);
                    // PNG is lossless, so the quality value 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    fOut.flush();
                    // If writing fails, the IOException is dropped and no image is saved.
                    fOut.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
