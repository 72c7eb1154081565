/*
 * Builds a week grid for one hijri month inside frame, with the hijri year, the month name and the
 * gregorian date range as its title. The state is h_y, h_m and start, the gregorian date of the
 * month's day 1; every move changes them together and then calls draw(), which rebuilds the grid
 * from nothing. Today's month is found by converting today's date and stepping back to day 1; the
 * next and previous months move start by the hijri month lengths.
 */
package com.softnetactif.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravivex.lib.DSolatCalc;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * A hijri month as a week grid (one cell a day: hijri day and gregorian day) in frame, its title in
 * the header's txtLabel. Months and dates come from DSolatCalc's hijri calendar (offset setting,
 * month lengths), the rule SolatTimeList's month follows.
 */
public class HijriCalendar {

    Context context;
    LinearLayout frame;
    View header;
    DSolatCalc solatcalc;
    /**
     * The hijri year and month now shown, kept in step with start, which is that month's first
     * gregorian day.
     */
    int h_y, h_m;
    // the gregorian day of the shown month's first day
    Calendar start;

    public HijriCalendar(Context ctx, LinearLayout frame, View header) {
        context = ctx;
        this.frame = frame;
        this.header = header;
        solatcalc = new DSolatCalc(ctx);
        show_today();
    }

    // the month of today
    void show_today() {
        Calendar t = Calendar.getInstance();
        // Only the year, month and day are copied, so start is at midnight and adding days never
        // moves it across a time of day.
        start = new GregorianCalendar(t.get(Calendar.YEAR), t.get(Calendar.MONTH), t.get(Calendar.DAY_OF_MONTH));
        // calc_hijri takes a 1-based month, while Calendar.MONTH starts at 0.
        solatcalc.calc_hijri(t.get(Calendar.YEAR), t.get(Calendar.MONTH) + 1, t.get(Calendar.DAY_OF_MONTH));
        h_y = solatcalc.h_y;
        h_m = solatcalc.h_m;
        // Example: if today is hijri day 10, start moves back 9 days to day 1.
        start.add(Calendar.DAY_OF_MONTH, 1 - solatcalc.h_d);
        draw();
    }

    public void NextMonth() {
        // Adds the length of the month being left before h_m moves on; month 12 wraps to month 1
        // of the next year.
        start.add(Calendar.DAY_OF_MONTH, solatcalc.month_days(h_y, h_m));
        if (++h_m > 12) { h_m = 1; h_y++; }
        draw();
    }

    public void PrevMonth() {
        // The month steps back first, so start goes back by the length of the previous month.
        if (--h_m < 1) { h_m = 12; h_y--; }
        start.add(Calendar.DAY_OF_MONTH, -solatcalc.month_days(h_y, h_m));
        draw();
    }

    /** Lets the user move the hijri date by -2..+2 days (setting HIJRI_OFFSET), then shows today's month. */
    public void config() {
        final String[] items = {"-2", "-1", "0", "+1", "+2"};
        int cur = 0;
        try {
            // An unset setting reads as "-1"; the dialog preselects cur+2 clamped to 0..4, so -1
            // picks index 1 and a stored 5 picks index 4.
            cur = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("HIJRI_OFFSET", "-1").trim());
        } catch (Exception e) {
            // an unreadable setting counts as 0, as in DSolatCalc
        }
        new AlertDialog.Builder(context)
                .setTitle("Hijri date adjustment (days)")
                .setSingleChoiceItems(items, Math.max(0, Math.min(4, cur + 2)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which-2 maps the index back to an offset; index 3 stores "1", without
                        // the plus sign.
                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                .putString("HIJRI_OFFSET", String.valueOf(which - 2)).apply();
                        // The offset is reloaded before show_today, so today's hijri date is
                        // worked out again with it, whichever month was being shown.
                        solatcalc.reloadOffset();
                        show_today();
                        dialog.dismiss();
                    }
                }).show();
    }

    // title, weekday row and the weeks of the month
    void draw() {
        int days = solatcalc.month_days(h_y, h_m);
        Calendar end = (Calendar) start.clone();
        // end is the inclusive last day: for a 30-day month, start plus 29 days.
        end.add(Calendar.DAY_OF_MONTH, days - 1);
        SimpleDateFormat f = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
        String title = DSolatCalc.hijri_months[h_m - 1] + " " + h_y + "\n" + f.format(start.getTime()) + " - " + f.format(end.getTime());
        frame.removeAllViews();
        // The title goes to the header's txtLabel when there is one; otherwise a new TextView is
        // added at the top of frame, which removeAllViews has just emptied.
        TextView tv = header == null ? null : (TextView) header.findViewById(R.id.txtLabel);
        if (tv == null) {
            tv = new TextView(context);
            frame.addView(tv);
        }
        tv.setText(title);
        // getShortWeekdays uses indexes 1..7, Sunday to Saturday, the same numbering as
        // Calendar.DAY_OF_WEEK, so the header row lines up with the day cells.
        String[] wd = new DateFormatSymbols().getShortWeekdays();
        LinearLayout row = row();
        for (int i = 1; i <= 7; i++) cell(row, wd[i], Color.TRANSPARENT);
        Calendar today = Calendar.getInstance();
        Calendar c = (Calendar) start.clone();
        row = row();
        // Blank cells until the first day's weekday; for example, a first day on a Wednesday
        // (DAY_OF_WEEK 4) gets three blanks.
        for (int i = 1; i < start.get(Calendar.DAY_OF_WEEK); i++) cell(row, "", Color.TRANSPARENT);
        for (int d = 1; d <= days; d++) {
            if (row.getChildCount() == 7) row = row();
            // Today is matched on year and day of year, so its hour doesn't matter.
            boolean is_today = c.get(Calendar.YEAR) == today.get(Calendar.YEAR) && c.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
            // Each cell shows the hijri day number, with the gregorian day of the month on the
            // next line.
            cell(row, d + "\n" + c.get(Calendar.DAY_OF_MONTH), is_today ? Color.rgb(0, 200, 0) : Color.TRANSPARENT);
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        while (row.getChildCount() < 7) cell(row, "", Color.TRANSPARENT);
    }

    LinearLayout row() {
        LinearLayout r = new LinearLayout(context);
        r.setOrientation(LinearLayout.HORIZONTAL);
        frame.addView(r, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return r;
    }

    void cell(LinearLayout r, String text, int color) {
        TextView t = new TextView(context);
        t.setText(text);
        t.setGravity(Gravity.CENTER);
        t.setBackgroundColor(color);
        // Zero width with weight 1 makes all seven cells in a row the same width.
        r.addView(t, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }
}
