/*
 * Renders the prayer clock as a fresh Bitmap from the times its DSolatCalc holds, laying out a
 * dial, a list, a digital time or a strip according to display_type. Callers recalculate through
 * solatcalc and then call DisplayWaktuSolat, which returns null until the calculator's Minute
 * moves. reloadsettings and refresh_display reset LastMinute to force the next drawing. drawFace
 * and hand draw the analogue parts with angles measured clockwise from twelve, mirrored when
 * anti-clockwise is set, and the colours come from THEMES by theme_type.
 */
package com.softnetactif.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

import com.bravivex.lib.DSolatCalc;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The clock drawn into a Bitmap (the screen without OpenGL): face and hands, city, dates and the
 * day's prayer times with the next one marked. It owns the DSolatCalc the home screen shares.
 */
public class WaktuSolatClock {

    public DSolatCalc solatcalc;
    /**
     * Labels are keyed by the Malay time names in DSolatCalc.names; a missing key falls back to
     * the built-in English or Malay name.
     */
    public JSONObject jlang = null;
    // 0 clock, 1 list, 2 digital, 3 clock and list, 4 strip (fixed_style 1: one row, 3: two rows), 100 no background
    public int display_type = 3, theme_type = 0, fixed_style = 1, rotate = 0;
    public boolean bwithshade = true, draw_hadith = false, draw_second_hand = false, draw_clock_hand = true;
    public boolean showNotificationIcon = false, isNotActivate = false, activity_launch = false;
    public boolean prefInnerClockBackGnd = false, prefAntiClockWise = false, pref24hrFormat = false;
    public String CurrCity = "";
    public int db_count = 0;
    public double lapse_time = 0;
    // the minute last drawn; -1 makes the next call draw
    public double LastMinute = -1;

    Context context;
    Resources res;

    // background, face, text, mark of each theme
    static final int[][] THEMES = {
            {0xFF102030, 0xFF1E3A5A, 0xFFFFFFFF, 0xFFFFC107},
            {0xFFFFFFFF, 0xFFE0E0E0, 0xFF202020, 0xFFD32F2F},
            {0xFF0B3D2E, 0xFF145A43, 0xFFF1F8E9, 0xFFFFEB3B},
            {0xFF3E2723, 0xFF5D4037, 0xFFFFF3E0, 0xFFFF9800},
            {0xFF1A237E, 0xFF283593, 0xFFE8EAF6, 0xFF00E5FF},
            {0xFF4A148C, 0xFF6A1B9A, 0xFFF3E5F5, 0xFF76FF03},
            {0xFF000000, 0xFF303030, 0xFFFFFFFF, 0xFF00C853}};

    /**
     * reloadsettings must run after the calculator exists because it writes the 24-hour flag into
     * it.
     */
    public WaktuSolatClock(Context ctx, Resources res) {
        context = ctx;
        this.res = res;
        solatcalc = new DSolatCalc(ctx);
        reloadsettings();
    }

    /** Reads the clock settings again; the next call draws. */
    public void reloadsettings() {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        pref24hrFormat = p.getBoolean("pref24hrFormat", false);
        prefAntiClockWise = p.getBoolean("prefAntiClockWise", false);
        // The calculator formats its time strings with this flag, so the listed times and the
        // digital time follow the same clock.
        solatcalc.Format24hr = pref24hrFormat;
        LastMinute = -1;
    }

    /** The next call recalculates the times and draws. */
    public void refresh_display() {
        solatcalc.JakimIsyak = "";
        LastMinute = -1;
    }

    /**
     * The clock as a Bitmap, or null when the minute has not changed since the last drawing (and
     * no second hand is shown). english: English labels; english_date: the date in English.
     */
    public Bitmap DisplayWaktuSolat(boolean english, boolean english_date) {
        // Minute is set by the calculator when it recalculates, as minutes of the day (23:30 gives
        // 1410), so without a new CalcSolatTime call it stays equal and each call returns null.
        if (solatcalc.Minute == LastMinute && !draw_second_hand) return null;
        LastMinute = solatcalc.Minute;
        // Out-of-range theme numbers are clamped: 9 draws the last theme and -1 the first.
        int[] th = THEMES[Math.max(0, Math.min(theme_type, THEMES.length - 1))];
        // Width is clamped to 320..1080 pixels: a 1440-wide screen draws at 1080, a 240-wide one
        // at 320.
        int w = Math.max(320, Math.min(res.getDisplayMetrics().widthPixels, 1080));
        // With w at 1080, the one-row strip is 270 high, the two-row strip 540, and every other
        // style 810.
        int h = display_type == 4 ? w * (fixed_style == 3 ? 2 : 1) / 4 : w * 3 / 4;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // Style 100 leaves the bitmap transparent, so whatever lies behind it shows through.
        if (display_type != 100) canvas.drawColor(th[0]);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (bwithshade) p.setShadowLayer(3, 2, 2, 0x80000000);
        p.setColor(th[2]);
        Calendar now = Calendar.getInstance();
        // At 1080 wide u is 33.75 pixels, and the text sizes and margins below scale with it.
        float u = w / 32f; // text unit

        String[] label = new String[8];
        String[] time = {solatcalc.JakimImsak, solatcalc.JakimSubuh, solatcalc.JakimSyuruk, solatcalc.DhuhaTime,
                solatcalc.JakimZohor, solatcalc.JakimAsar, solatcalc.JakimMaghrib, solatcalc.JakimIsyak};
        for (int i = 0; i < 8; i++) {
            String def = (english ? DSolatCalc.names_en : DSolatCalc.names)[i];
            label[i] = jlang != null ? jlang.optString(DSolatCalc.names[i], def) : def;
        }
        // next_waktu becomes 8 after Isyak to mean tomorrow's Imsak, so the remainder maps it to
        // index 0 and Imsak is marked.
        int next = solatcalc.next_waktu % 8;
        // The Gregorian date is in English or Malay according to english_date, independently of
        // the labels.
        String date = new SimpleDateFormat("EEE, d MMM yyyy", english_date ? Locale.ENGLISH : new Locale("ms", "MY")).format(now.getTime());

        if (display_type == 4) {
            // strip: one cell per time
            int cols = fixed_style == 3 ? 4 : 8, rows = 8 / cols;
            float cw = w / (float) cols, ch = h / (float) rows;
            for (int i = 0; i < 8; i++) {
                float x = (i % cols) * cw, y = (i / cols) * ch;
                if (i == next) {
                    p.setColor(th[3]);
                    canvas.drawRect(x + 2, y + 2, x + cw - 2, y + ch - 2, p);
                }
                // The marked cell's text takes the background colour so it stays readable on the
                // block of mark colour.
                p.setColor(i == next ? th[0] : th[2]);
                p.setTextAlign(Paint.Align.CENTER);
                // The text fits both the cell's width and its height: a 270-square cell gives
                // min(54, 90) = 54.
                p.setTextSize(Math.min(cw / 5, ch / 3));
                canvas.drawText(label[i], x + cw / 2, y + ch * 0.42f, p);
                canvas.drawText(time[i], x + cw / 2, y + ch * 0.8f, p);
            }
        } else {
            float cx, cy, r;
            float lx, ly; // where the text column starts
            // Style 0 centres the dial on top with the times below; 1 and 2 have no dial; 3 and
            // any other value put the dial on the left with the text column from 0.95h. For
            // example, w 1080 and h 810 give r 307.8, centre x 364.5 and text from 769.5.
            if (display_type == 0) {
                r = h * 0.3f; cx = w / 2f; cy = h * 0.36f; lx = u; ly = h * 0.72f;
            } else if (display_type == 1 || display_type == 2) {
                r = 0; cx = 0; cy = 0; lx = u; ly = 3 * u;
            } else {
                r = h * 0.38f; cx = h * 0.45f; cy = h / 2f; lx = h * 0.95f; ly = 3 * u;
            }
            if (r > 0) drawFace(canvas, p, th, cx, cy, r, now);
            p.setTextAlign(Paint.Align.LEFT);
            // city, dates
            p.setColor(th[2]);
            p.setTextSize(1.4f * u);
            p.setTypeface(Typeface.DEFAULT_BOLD);
            // Style 0 writes the city top-left and the Hijri date right-aligned on the same
            // baseline; the other styles stack city, Hijri and Gregorian dates down the text
            // column.
            float y = display_type == 0 ? 1.6f * u : ly;
            float x = display_type == 0 ? u : lx;
            canvas.drawText(CurrCity == null ? "" : CurrCity, x, y, p);
            p.setTypeface(Typeface.DEFAULT);
            p.setTextSize(1.1f * u);
            if (display_type == 0) {
                canvas.drawText(solatcalc.hijri_date, w - u - p.measureText(solatcalc.hijri_date), y, p);
            } else {
                y += 1.5f * u;
                canvas.drawText(solatcalc.hijri_date, x, y, p);
                y += 1.4f * u;
                canvas.drawText(date, x, y, p);
                // ly moves below the date, so the time list starts beneath the header.
                ly = y + 1.2f * u;
            }
            if (display_type == 2) {
                // digital time
                p.setTextSize(5 * u);
                // The 12-hour text shows Calendar.HOUR 0 as 12, so 00:05 reads 12:05 and 13:07
                // reads 1:07; the 24-hour form pads the hour to two digits.
                String t = String.format(Locale.US, pref24hrFormat ? "%02d:%02d" : "%d:%02d",
                        pref24hrFormat ? now.get(Calendar.HOUR_OF_DAY) : (now.get(Calendar.HOUR) == 0 ? 12 : now.get(Calendar.HOUR)),
                        now.get(Calendar.MINUTE));
                canvas.drawText(t, lx, ly + 5 * u, p);
                ly += 6.5f * u;
            }
            // the times: two columns of four under the clock, else one column
            boolean two = display_type == 0 || display_type == 2;
            // Rows are at most 1.6u high and shrink so that four rows (two columns) or eight rows
            // fit in the height left below ly.
            float rowh = Math.min(1.6f * u, (h - ly) / (two ? 4 : 8));
            p.setTextSize(rowh * 0.75f);
            float colw = (w - lx - u) / (two ? 2 : 1);
            // smaller text where the longest label and time would not fit side by side
            float need = 0;
            for (int i = 0; i < 8; i++) need = Math.max(need, p.measureText(label[i] + " " + time[i]) * 1.1f);
            // If the widest label and time, plus a tenth, do not fit beside the marker indent, the
            // size is scaled down by the ratio: a need of 400 against 300 of room gives three
            // quarters of the size.
            if (need > colw - rowh * 0.6f) p.setTextSize(rowh * 0.75f * (colw - rowh * 0.6f) / need);
            for (int i = 0; i < 8; i++) {
                // In two columns i/4 picks the column and i%4 the row, so Imsak to Dhuha go on the
                // left and Zohor to Isyak on the right.
                float tx = lx + (two ? (i / 4) * colw : 0);
                float ty = ly + ((two ? i % 4 : i) + 1) * rowh;
                boolean mark = i == next;
                p.setColor(mark ? th[3] : th[2]);
                p.setTypeface(mark ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                if (mark) canvas.drawCircle(tx + rowh * 0.25f, ty - rowh * 0.25f, rowh * 0.2f, p);
                canvas.drawText(label[i], tx + rowh * 0.6f, ty, p);
                // Times are right-aligned to the column's right edge, and the alignment goes back
                // to LEFT for the next label.
                p.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(time[i], tx + colw, ty, p);
                p.setTextAlign(Paint.Align.LEFT);
            }
            p.setTypeface(Typeface.DEFAULT);
            p.setColor(th[2]);
            // The countdown sits 9.5 rows below ly and is skipped when that baseline would fall
            // outside the bitmap.
            if (solatcalc.to_waktu_solat.length() > 0 && display_type != 0 && ly + 9.5f * rowh < h) {
                canvas.drawText(solatcalc.to_waktu_solat, lx + rowh * 0.6f, ly + 9.5f * rowh, p);
            }
        }
        if (showNotificationIcon) {
            // notifications on: a small ring in the corner
            p.setColor(th[3]);
            // The ring is drawn as an outline, and the paint then goes back to FILL.
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(u / 4);
            canvas.drawCircle(w - u, u, u / 2, p);
            p.setStyle(Paint.Style.FILL);
        }
        if (rotate != 0) {
            Matrix m = new Matrix();
            m.postRotate(rotate);
            // createBitmap with a matrix returns a new bitmap sized to the rotated bounds, so 90
            // or 270 degrees swaps width and height.
            bmp = Bitmap.createBitmap(bmp, 0, 0, w, h, m, true);
        }
        return bmp;
    }

    // face with hour ticks, the prayer times as dots on the dial, and the hands
    void drawFace(Canvas canvas, Paint p, int[] th, float cx, float cy, float r, Calendar now) {
        // A factor of -1 mirrors every angle, so ticks, dots and hands all turn the other way.
        float dir = prefAntiClockWise ? -1 : 1;
        p.setStyle(Paint.Style.FILL);
        if (prefInnerClockBackGnd) {
            p.setColor(th[1]);
            canvas.drawCircle(cx, cy, r, p);
        }
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(r / 30);
        p.setColor(th[2]);
        canvas.drawCircle(cx, cy, r, p);
        for (int i = 0; i < 12; i++) {
            // Angles count clockwise from twelve: x uses sin and y subtracts cos because canvas y
            // grows downward.
            double a = Math.toRadians(dir * i * 30);
            canvas.drawLine(cx + (float) Math.sin(a) * r * 0.88f, cy - (float) Math.cos(a) * r * 0.88f,
                    cx + (float) Math.sin(a) * r, cy - (float) Math.cos(a) * r, p);
        }
        p.setStyle(Paint.Style.FILL);
        for (int i = 0; i < 8; i++) {
            double t = solatcalc.times[i];
            // A time the calculator left as NaN gets no dot.
            if (Double.isNaN(t)) continue;
            // times[i] holds hours, so 13.25 becomes 1.25 x 30 = 37.5 degrees.
            double a = Math.toRadians(dir * (t % 12) * 30);
            p.setColor(i == solatcalc.next_waktu % 8 ? th[3] : th[2]);
            canvas.drawCircle(cx + (float) Math.sin(a) * r * 0.78f, cy - (float) Math.cos(a) * r * 0.78f, r / 22, p);
        }
        if (draw_clock_hand) {
            // Seconds go into the minute and minutes into the hour, so at 3:30:00 the hour hand
            // points at 105 degrees and the minute hand at 180.
            double min = now.get(Calendar.MINUTE) + now.get(Calendar.SECOND) / 60.0;
            double hr = now.get(Calendar.HOUR) + min / 60;
            p.setColor(th[2]);
            hand(canvas, p, cx, cy, dir * hr * 30, r * 0.5f, r / 14);
            hand(canvas, p, cx, cy, dir * min * 6, r * 0.75f, r / 22);
            if (draw_second_hand) {
                p.setColor(th[3]);
                hand(canvas, p, cx, cy, dir * now.get(Calendar.SECOND) * 6, r * 0.85f, r / 60);
            }
            // The hub is drawn last over the base of the hands, in the colour of the last hand
            // drawn.
            canvas.drawCircle(cx, cy, r / 18, p);
        }
    }

    /**
     * deg is measured clockwise from twelve, and the line runs from the centre out to len.
     */
    static void hand(Canvas canvas, Paint p, float cx, float cy, double deg, float len, float width) {
        double a = Math.toRadians(deg);
        p.setStrokeWidth(width);
        canvas.drawLine(cx, cy, cx + (float) Math.sin(a) * len, cy - (float) Math.cos(a) * len, p);
    }
}
