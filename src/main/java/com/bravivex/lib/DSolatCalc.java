package com.bravivex.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Prayer times and the hijri date of a day.
 * Times come, in this order, from the times the caller hands in (use_jakim_time), from the zone's
 * prayer-time cache (calc_method 0), or from the sun's position at calc_GLT/calc_GBT (calc_method 1):
 * Subuh and Isyak at a sun depression of 20 and 18 degrees (the Malaysian rule), Syuruk and Maghrib
 * at sunrise and sunset, Zohor at noon, Asar by the Juristic shadow factor, Imsak 10 minutes before
 * Subuh and Dhuha 28 minutes after Syuruk.
 */
public class DSolatCalc {

    public String TAG = "DSolatCalc";

    // location and time zone (hours)
    public double calc_GLT = 3.1597, calc_GBT = 101.7, GMT = 8;
    double height = 0;
    public int alert_prior = 10;
    // 24 hour text; starts as the setting pref24hrFormat
    public boolean Format24hr = false;
    public Calendar cal = null;
    // true: no next prayer / time left (a day other than today)
    public boolean ignored_timed = false;
    // true: the hijri date is worked out on every call
    public boolean do_hijri_calc = false;
    public int offset_second = 0;
    // true: the Jakim* strings set by the caller are the day's times
    public boolean use_jakim_time = false;
    // true: a second call for the same day keeps the times it has
    public boolean day_cache = true;
    // true: the zone's prayer-time cache is looked up first
    public boolean bgetfromdb = true;
    // true: SolatTimeList asks the server for no zone times
    public boolean svr_calc_latlng = false;

    // settings
    public String countrycode = "MY", solatzone = "";
    public double Juristic = 1.0, daylight = 0;
    public int CalcSubuhOffsetMinute, CalcSyurukOffsetMinute, CalcZohorOffsetMinute,
            CalcAsarOffsetMinute, CalcMaghribOffsetMinute, CalcIsyakOffsetMinute;
    int hijri_offset = -1;

    // results
    public int calc_method = 0;
    public String JakimImsak = "", JakimSubuh = "", JakimSyuruk = "", JakimZohor = "", JakimAsar = "",
            JakimMaghrib = "", JakimIsyak = "", DhuhaTime = "";
    public String hijri_date = "";
    public int h_y, h_m, h_d;
    // index of the next time in Imsak, Subuh, Syuruk, Dhuha, Zohor, Asar, Maghrib, Isyak; 8 is tomorrow's Imsak
    public int next_waktu = 0;
    // minute of the day at the last call; seconds to the next time
    public double Minute = -1, lapse_time = 0;
    public String ALapseTime = "", to_waktu_solat = "";
    public CharSequence mDateFormat = "EEE, d MMM yyyy";

    public static final String[] hijri_months = {"Muharram", "Safar", "Rabiul Awwal", "Rabiul Akhir", "Jamadil Awwal",
            "Jamadil Akhir", "Rejab", "Syaaban", "Ramadan", "Syawal", "Zulkaedah", "ZulHijja"};
    public static final String[] names = {"Imsak", "Subuh", "Syuruk", "Dhuha", "Zohor", "Asar", "Maghrib", "Isyak"};
    public static final String[] names_en = {"Imsak", "Fajr", "Sunrise", "Dhuha", "Dhuhr", "Asr", "Maghrib", "Isha"};

    // the day's times in hours of the local clock, Imsak..Isyak
    public double[] times = new double[8];

    Context context;
    SharedPreferences settings;
    String times_date = "", hijri_day = "";
    HashMap<String, Integer> month_len = new HashMap<>();

    public DSolatCalc(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        settings = PreferenceManager.getDefaultSharedPreferences(context);
        calc_GLT = num("LAT", calc_GLT);
        calc_GBT = num("LONG", calc_GBT);
        GMT = num("GMT2", GMT);
        Format24hr = settings.getBoolean("pref24hrFormat", false);
        reloadOffset();
    }

    double num(String key, double def) {
        try {
            return Double.parseDouble(settings.getString(key, String.valueOf(def)).trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** Reloads the per-prayer offsets and the other calculation settings; the next call recalculates. */
    public void reloadOffset() {
        CalcSubuhOffsetMinute = (int) num("SubuhOffsetMinute", 0);
        CalcSyurukOffsetMinute = (int) num("SyurukOffsetMinute", 0);
        CalcZohorOffsetMinute = (int) num("ZohorOffsetMinute", 0);
        CalcAsarOffsetMinute = (int) num("AsarOffsetMinute", 0);
        CalcMaghribOffsetMinute = (int) num("MaghribOffsetMinute", 0);
        CalcIsyakOffsetMinute = (int) num("IsyakOffsetMinute", 0);
        Juristic = num("Juristic", 1.0);
        daylight = num("daylight", 0);
        height = num("HEIGHT2", 0);
        try {
            hijri_offset = Integer.parseInt(settings.getString("HIJRI_OFFSET", "-1").trim());
        } catch (Exception e) {
            hijri_offset = 0;
        }
        hijri_offset += settings.getInt("accumulate", 0);
        countrycode = settings.getString("countrycode", "MY");
        solatzone = settings.getBoolean("AUTOLOCATION", true) ? settings.getString("LOC_CODE", "") : settings.getString("CODE", "");
        month_len.clear();
        times_date = "";
        hijri_day = "";
    }

    /**
     * Works out the times of year/month/day (0,0,0 = today) into the Jakim* strings and DhuhaTime,
     * the hijri date, and for today the next time and the time left. fresh: recalculate even when
     * this day's times are already held.
     */
    public boolean CalcSolatTime(boolean english, Context ctx, int year, int month, int day, String tag, boolean fresh) {
        Calendar now = Calendar.getInstance();
        now.add(Calendar.SECOND, offset_second);
        if (year == 0) {
            year = now.get(Calendar.YEAR);
            month = now.get(Calendar.MONTH) + 1;
            day = now.get(Calendar.DAY_OF_MONTH);
        }
        String date = String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
        // times of the day, again when the day, place, zone or 12/24 hour form has changed
        String key = date + " " + calc_GLT + " " + calc_GBT + " " + GMT + " " + Format24hr;
        if (fresh || !day_cache || !key.equals(times_date) || JakimIsyak.length() == 0) {
            if (use_jakim_time && from_strings(JakimImsak, JakimSubuh, JakimSyuruk, JakimZohor, JakimAsar, JakimMaghrib, JakimIsyak)) {
                calc_method = 0;
            } else if (bgetfromdb && from_cache(date)) {
                calc_method = 0;
            } else {
                compute(year, month, day);
                calc_method = 1;
            }
            times[3] = times[2] + 28 / 60.0;
            JakimImsak = format(times[0]);
            JakimSubuh = format(times[1]);
            JakimSyuruk = format(times[2]);
            DhuhaTime = format(times[3]);
            JakimZohor = format(times[4]);
            JakimAsar = format(times[5]);
            JakimMaghrib = format(times[6]);
            JakimIsyak = format(times[7]);
            times_date = key;
            Log.d(TAG, tag + " " + date + " method=" + calc_method + " subuh=" + JakimSubuh + " isyak=" + JakimIsyak);
        }
        // hijri date
        if (do_hijri_calc || hijri_date.length() == 0 || !date.equals(hijri_day)) {
            calc_hijri(year, month, day);
            hijri_date = to_hijri(h_d, h_m) + " " + h_y;
            hijri_day = date;
        }
        // next time and the time left, for today only
        Minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        if (!ignored_timed && year == now.get(Calendar.YEAR) && month == now.get(Calendar.MONTH) + 1
                && day == now.get(Calendar.DAY_OF_MONTH)) {
            double h = now.get(Calendar.HOUR_OF_DAY) + now.get(Calendar.MINUTE) / 60.0 + now.get(Calendar.SECOND) / 3600.0;
            next_waktu = 8;
            double next = times[0] + 24;
            for (int i = 0; i < 8; i++) {
                if (!Double.isNaN(times[i]) && minutes(times[i]) / 60.0 > h) {
                    next_waktu = i;
                    next = minutes(times[i]) / 60.0;
                    break;
                }
            }
            if (next_waktu == 8) next = minutes(times[0]) / 60.0 + 24;
            lapse_time = Math.round((next - h) * 3600);
            long s = (long) lapse_time;
            String name = (english ? names_en : names)[next_waktu % 8];
            String to = english ? " to " : " ke ";
            to_waktu_solat = String.format(Locale.US, "%02d:%02d", s / 3600, s / 60 % 60) + to + name;
            ALapseTime = String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60) + to + name;
        }
        return true;
    }

    // ---- the sun ----

    static double dsin(double d) { return Math.sin(Math.toRadians(d)); }
    static double dcos(double d) { return Math.cos(Math.toRadians(d)); }
    static double fix(double a, double b) { a = a - b * Math.floor(a / b); return a < 0 ? a + b : a; }

    // julian day of the date at 0h UT
    static double julian(int y, int m, int d) {
        if (m <= 2) { y -= 1; m += 12; }
        double a = Math.floor(y / 100.0);
        return Math.floor(365.25 * (y + 4716)) + Math.floor(30.6001 * (m + 1)) + d + 2 - a + Math.floor(a / 4) - 1524.5;
    }

    // sun declination (degrees) and equation of time (hours) at julian day jd
    static double[] sun(double jd) {
        double D = jd - 2451545.0;
        double g = fix(357.529 + 0.98560028 * D, 360);
        double q = fix(280.459 + 0.98564736 * D, 360);
        double L = fix(q + 1.915 * dsin(g) + 0.020 * dsin(2 * g), 360);
        double e = 23.439 - 0.00000036 * D;
        double ra = Math.toDegrees(Math.atan2(dcos(e) * dsin(L), dcos(L))) / 15;
        double eqt = q / 15 - fix(ra, 24);
        if (eqt > 12) eqt -= 24;
        if (eqt < -12) eqt += 24;
        return new double[]{Math.toDegrees(Math.asin(dsin(e) * dsin(L))), eqt};
    }

    // hour (local mean time at the longitude, UT + lng/15) when the sun is at altitude alt before or after noon
    double sun_time(double jd, double hour, double alt, boolean before) {
        double[] s = sun(jd + hour / 24);
        double noon = 12 - s[1];
        double c = (dsin(alt) - dsin(s[0]) * dsin(calc_GLT)) / (dcos(s[0]) * dcos(calc_GLT));
        if (c < -1 || c > 1) return Double.NaN;
        double t = Math.toDegrees(Math.acos(c)) / 15;
        return before ? noon - t : noon + t;
    }

    // astronomical times of the day, shifted to the time zone and by the offsets
    void compute(int year, int month, int day) {
        double jd = julian(year, month, day) - calc_GBT / 360;
        double rise_alt = -0.833 - 0.0347 * Math.sqrt(Math.max(height, 0));
        double subuh = sun_time(jd, 5, -20, true);
        double syuruk = sun_time(jd, 6, rise_alt, true);
        double zohor = 12 - sun(jd + 0.5)[1];
        double decl = sun(jd + 13 / 24.0)[0];
        double asr_alt = Math.toDegrees(Math.atan(1 / (Juristic + Math.tan(Math.toRadians(Math.abs(calc_GLT - decl))))));
        double asar = sun_time(jd, 13, asr_alt, false);
        double maghrib = sun_time(jd, 18, rise_alt, false);
        double isyak = sun_time(jd, 18, -18, false);
        // where the sun never gets that low, a part of the night by the angle
        double night = 24 - (maghrib - syuruk);
        if (Double.isNaN(subuh)) subuh = syuruk - 20 / 60.0 * night;
        if (Double.isNaN(isyak)) isyak = maghrib + 18 / 60.0 * night;
        double shift = GMT + daylight - calc_GBT / 15;
        times[1] = subuh + shift + CalcSubuhOffsetMinute / 60.0;
        times[0] = times[1] - 10 / 60.0;
        times[2] = syuruk + shift + CalcSyurukOffsetMinute / 60.0;
        times[4] = zohor + shift + CalcZohorOffsetMinute / 60.0;
        times[5] = asar + shift + CalcAsarOffsetMinute / 60.0;
        times[6] = maghrib + shift + CalcMaghribOffsetMinute / 60.0;
        times[7] = isyak + shift + CalcIsyakOffsetMinute / 60.0;
    }

    // the zone's cached times of date, if the cache holds the day
    boolean from_cache(String date) {
        if (solatzone == null || solatzone.length() == 0) return false;
        String[] t = new String[7];
        try {
            DatabaseHandler db = BravivexApplication.getHelper(context);
            Cursor c = db.CheckIsDataExist(db.getReadableDB(), solatzone, date);
            if (c == null) return false;
            try {
                if (!c.moveToFirst()) return false;
                String[] cols = {"ws_imsak", "ws_subuh", "ws_syuruk", "ws_zohor", "ws_asar", "ws_maghrib", "ws_isyak"};
                for (int i = 0; i < 7; i++) t[i] = c.getString(c.getColumnIndexOrThrow(cols[i]));
            } finally {
                c.close();
            }
        } catch (Exception e) {
            return false;
        }
        return from_strings(t[0], t[1], t[2], t[3], t[4], t[5], t[6]);
    }

    static final Pattern HHMM = Pattern.compile("(\\d{1,2})[:.](\\d{2})(?::\\d{2})?\\s*([aApP])?");

    // times from text such as "05:58", "5:58 am" or "17:58:00"; false if Subuh to Isyak are not all readable
    boolean from_strings(String... s) {
        double[] t = new double[8];
        int[] slot = {0, 1, 2, 4, 5, 6, 7};
        for (int i = 0; i < 7; i++) {
            Matcher m = HHMM.matcher(s[i] == null ? "" : s[i].trim());
            if (!m.find()) {
                if (i == 0) { t[0] = Double.NaN; continue; }
                return false;
            }
            int h = Integer.parseInt(m.group(1));
            if (m.group(3) != null) {
                h = h % 12;
                if (Character.toLowerCase(m.group(3).charAt(0)) == 'p') h += 12;
            } else if ((i >= 4 && h < 12) || (i == 3 && h < 6)) {
                h += 12; // afternoon times written on a 12 hour clock without am/pm
            }
            t[slot[i]] = h + Integer.parseInt(m.group(2)) / 60.0;
        }
        if (Double.isNaN(t[0])) t[0] = t[1] - 10 / 60.0;
        times = t;
        return true;
    }

    static int minutes(double hour) {
        return (int) Math.round(hour * 60);
    }

    /** A time of day as text, 24 hour ("05:58") or 12 hour ("5:58 am") as Format24hr says. */
    public String format(double hour) {
        if (Double.isNaN(hour)) return "--:--";
        int m = (int) fix(minutes(hour), 1440);
        int h = m / 60;
        if (Format24hr) return String.format(Locale.US, "%02d:%02d", h, m % 60);
        return String.format(Locale.US, "%d:%02d %s", h % 12 == 0 ? 12 : h % 12, m % 60, h < 12 ? "am" : "pm");
    }

    // ---- hijri calendar ----

    /** The arithmetic (tabular) hijri date {year, month, day} of a gregorian date. */
    public static int[] gregorian_to_hijri(int year, int month, int day) {
        int jd = (1461 * (year + 4800 + (month - 14) / 12)) / 4 + (367 * (month - 2 - 12 * ((month - 14) / 12))) / 12
                - (3 * ((year + 4900 + (month - 14) / 12) / 100)) / 4 + day - 32075;
        int l = jd - 1937808;
        int n = (jd - 1937809) / 10631;
        l = l - 10631 * n + 354;
        int j = ((10985 - l) / 5316) * ((50 * l) / 17719) + (l / 5670) * ((43 * l) / 15238);
        l = l - ((30 - j) / 15) * ((17719 * j) / 50) - (j / 16) * ((15238 * j) / 43) + 29;
        int m = (24 * l) / 709;
        return new int[]{30 * n + j - 30, m, l - (709 * m) / 24};
    }

    // month length in the arithmetic calendar: odd months 30, even 29, ZulHijja 30 in a leap year
    static int tabular_days(int hy, int hm) {
        return hm % 2 == 1 || (hm == 12 && (11 * hy + 14) % 30 < 11) ? 30 : 29;
    }

    /**
     * Days in hijri month hm of year hy: a length set in the settings ("<m>_maxday"), else the
     * arithmetic one; the server's sign for the month (meta "hijri" "<y>_<m>_maxday": ">" 30 or 31,
     * "<" one less, "<<" two less than 30/29) overrides both.
     */
    public int month_days(int hy, int hm) {
        String key = hy + "_" + hm + "_maxday";
        Integer n = month_len.get(key);
        if (n != null) return n;
        int base = hm % 2 == 1 ? 30 : 29;
        int days = settings.getInt(hm + "_maxday", 0);
        if (days == 0) days = tabular_days(hy, hm);
        String sign = "0";
        try {
            sign = BravivexApplication.getHelper(context).get_meta_data("hijri", key, "0");
        } catch (Exception e) {
            // no database: the lengths above stand
        }
        if (sign.equals(">")) days = base + 1;
        else if (sign.equals("<")) days = base - 1;
        else if (sign.equals("<<")) days = base - 2;
        month_len.put(key, days);
        return days;
    }

    /**
     * The hijri date of a gregorian date into h_y, h_m, h_d: from the hijri date of the reference
     * day (setting "hijri_date", as SolatTimeList reads it) the days in between plus the offset are
     * counted through the months by their lengths.
     */
    public void calc_hijri(int year, int month, int day) {
        String ref = settings.getString("hijri_date", "2014-01-01");
        int ry = Integer.parseInt(ref.substring(0, 4)), rm = Integer.parseInt(ref.substring(5, 7)), rd = Integer.parseInt(ref.substring(8, 10));
        int[] h = gregorian_to_hijri(ry, rm, rd);
        int hy = h[0], hm = h[1];
        int hd = h[2] + hijri_offset + (int) Math.round(julian(year, month, day) - julian(ry, rm, rd));
        while (hd < 1) {
            if (--hm < 1) { hm = 12; hy--; }
            hd += month_days(hy, hm);
        }
        while (hd > month_days(hy, hm)) {
            hd -= month_days(hy, hm);
            if (++hm > 12) { hm = 1; hy++; }
        }
        h_y = hy;
        h_m = hm;
        h_d = hd;
    }

    /** A hijri day and month as text, "1 Ramadan". */
    public String to_hijri(int day, int month) {
        return day + " " + hijri_months[(month + 11) % 12];
    }
}
