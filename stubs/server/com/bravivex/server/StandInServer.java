/*
 * Stand-in for the app's own server (apps/sc_functions.php, prayerapp_functions.php,
 * actif_functions.php, prayerapp_areacode.php, bravivex/solatdata.php, the login, token and image
 * calls of the library, image and media downloads): an in-process HTTP server on 127.0.0.1 with
 * its state in memory, seeded from seed.json, computing each reply from the request. Activation is
 * always refused (activate 0) and no payment is ever accepted.
 */
package com.bravivex.server;

import android.content.Context;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.imageio.ImageIO;

public class StandInServer {

    HttpServer http;
    JSONObject seed;
    List<JSONObject> users = new ArrayList<>();
    List<JSONObject> venues = new ArrayList<>();
    List<JSONObject> posts = new ArrayList<>();
    Map<String, Set<String>> likes = new HashMap<>();      // post -> users
    Map<String, Set<String>> saved = new HashMap<>();      // user -> posts
    Map<String, Set<String>> bookmarks = new HashMap<>();  // user -> venues
    Map<String, Set<String>> follows = new HashMap<>();    // user -> profiles
    Map<String, Map<String, Double>> ratings = new HashMap<>(); // menu -> user -> rating
    Map<String, JSONObject> menus = new HashMap<>();
    Map<String, Integer> downloads = new HashMap<>();
    Map<String, String> tokens = new HashMap<>();          // device -> push token
    Map<String, JSONObject> payrefs = new HashMap<>();     // device -> {payref, paynote}
    Map<String, Double> rewarded = new HashMap<>();        // user|day -> points given
    Map<String, byte[]> images = new HashMap<>();          // uploaded images by name
    int next_hadith = 0;
    int next_user = 1000;

    /** Starts on a free port of 127.0.0.1 and points the server setting (server_url) at it. */
    public static StandInServer startFor(Context ctx) {
        try {
            StandInServer s = new StandInServer();
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            s.http.createContext("/", s::handle);
            s.http.start();
            PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("server_url", s.url()).commit();
            return s;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    StandInServer() throws Exception {
        InputStream in = StandInServer.class.getResourceAsStream("seed.json");
        seed = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        in.close();
        for (JSONObject o : list(seed.getJSONArray("users"))) users.add(o);
        for (JSONObject o : list(seed.getJSONArray("venues"))) venues.add(o);
        // seeded posts are dated relative to now
        for (JSONObject o : list(seed.getJSONArray("posts"))) {
            Date d = new Date(System.currentTimeMillis() - o.getLong("hours_ago") * 3600000L);
            o.put("id", o.getInt("post_ID"));
            o.put("post_date", format(d, TimeZone.getDefault()));
            o.put("post_date_gmt", format(d, TimeZone.getTimeZone("UTC")));
            posts.add(o);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    // one request: .php paths are server actions, images/ gives a PNG, anything else a media file
    synchronized void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex.getRequestURI().getRawQuery());
            p.putAll(params(new String(ex.getRequestBody().readAllBytes(), "UTF-8")));
            byte[] body;
            String type = "application/json";
            if (path.endsWith("sc_functions.php"))
                body = sc(toInt(p.get("function_id")), p).toString().getBytes("UTF-8");
            else if (path.endsWith("prayerapp_functions.php") || path.endsWith("actif_functions.php"))
                body = prayer(toInt(p.get("id")), p).toString().getBytes("UTF-8");
            else if (path.endsWith("prayerapp_areacode.php"))
                body = new JSONArray().put(hadith(next_hadith++)).toString().getBytes("UTF-8");
            else if (path.endsWith("solatdata.php"))
                body = solatdata(p).toString().getBytes("UTF-8");
            else if (path.endsWith(".php")) {
                ex.sendResponseHeaders(404, -1);
                return;
            } else if (path.endsWith(".png") || path.endsWith(".jpg")) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                body = images.containsKey(name) ? images.get(name) : png(name);
                type = "image/png";
            } else {
                body = wav();
                type = "audio/wav";
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length);
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        } catch (Exception e) {
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception e2) {
            }
        } finally {
            ex.close();
        }
    }

    // ---- apps/sc_functions.php, by function_id ----
    JSONArray notifications(String uid) throws Exception {
        List<JSONObject> sel = new ArrayList<>();
        for (JSONObject post : posts)
            if (set(follows, uid).contains(post.getString("user_id"))) {
                JSONObject u = user(post.getString("user_id"));
                sel.add(new JSONObject().put("notifyid", post.getInt("post_ID")).put("name", u == null ? "" : u.getString("nickname"))
                        .put("info", post.getString("post_title")).put("link", url() + "apps/?p=" + post.getInt("post_ID"))
                        .put("notify_date", post.getString("post_date")));
            }
        sel.sort((a, b) -> b.optString("notify_date").compareTo(a.optString("notify_date")));
        return new JSONArray(sel);
    }

    JSONArray find(Map<String, String> p, String uid) throws Exception {
        List<JSONObject> sel = new ArrayList<>();
        String txt = p.getOrDefault("txt", "").toLowerCase(Locale.ROOT);
        double lat = toDouble(p.get("lat")), lng = toDouble(p.get("lng"));
        for (JSONObject v : venues) {
            String text = (v.getString("name") + " " + v.optString("locality") + " " + v.optString("city")).toLowerCase(Locale.ROOT);
            if (txt.length() > 0 && text.contains(txt) && (v.getString("public_status").equals("PUBLIC") || v.getString("user_id").equals(uid)))
                sel.add(new JSONObject(v.toString()).put("distance", String.format(Locale.US, "%.2f", miles(lat, lng, v.getDouble("lat"), v.getDouble("lng")))));
        }
        sel.sort((a, b) -> Double.compare(a.optDouble("distance"), b.optDouble("distance")));
        return new JSONArray(sel);
    }

    JSONArray sc(int fid, Map<String, String> p) throws Exception {
        String uid = p.getOrDefault("userid", "");
        JSONArray out = new JSONArray();
        JSONObject user = user(uid);
        switch (fid) {
            case 16: return timeline(p);
            case 80: // the posts of the profiles the user follows, as notifications, newest first, each linking to its post
            case 81: // venues whose name, locality or city holds txt, nearest to lat/lng first
                return fid == 80 ? notifications(uid) : find(p, uid);
            case 1: { // like or unlike
                String pid = p.get("post_id");
                Set<String> s = set(likes, pid);
                if ("1".equals(p.get("like"))) s.add(uid); else s.remove(uid);
                return out.put(new JSONObject().put("post_ID", toInt(pid)).put("islike", s.contains(uid)).put("total_like", s.size()));
            }
            case 8: { // delete own post
                JSONObject post = post(p.get("post_id"));
                if (post != null && post.getString("user_id").equals(uid)) {
                    posts.remove(post);
                    out.put(new JSONObject().put("post_ID", post.getInt("post_ID")).put("STATUS", 1));
                }
                return out;
            }
            case 9: { // edit own post
                JSONObject post = post(p.get("post_id"));
                if (post == null || !post.getString("user_id").equals(uid))
                    return out;
                post.put("post_title", p.getOrDefault("post_title", "")).put("post_content", p.getOrDefault("post_content", ""));
                JSONObject t = user(p.getOrDefault("target_id", ""));
                return out.put(new JSONObject().put("post_title", post.getString("post_title")).put("post_content", post.getString("post_content"))
                        .put("target_id", p.getOrDefault("target_id", "")).put("target_url", t == null ? "" : profile_url(t))
                        .put("target_nickname", t == null ? "" : t.getString("nickname")).put("target_user_login", t == null ? "" : t.getString("user_login")));
            }
            case 10: { // rate a menu item
                Map<String, Double> r = ratings.computeIfAbsent(p.get("menuid"), k -> new HashMap<>());
                r.put(uid, toDouble(p.get("set_rating")));
                double sum = 0;
                for (double v : r.values()) sum += v;
                return out.put(new JSONObject().put("myrating", r.get(uid)).put("rating", sum / r.size()).put("total_rating", r.size()));
            }
            case 19: { // follow or unfollow
                Set<String> s = set(follows, uid);
                if ("1".equals(p.get("follow"))) s.add(p.get("profile_id")); else s.remove(p.get("profile_id"));
                return out.put(new JSONObject().put("profile_id", p.get("profile_id")).put("isfollowing", s.contains(p.get("profile_id"))));
            }
            case 22: { // bookmark a venue
                Set<String> s = set(bookmarks, uid);
                if ("1".equals(p.get("bookmark"))) s.add(p.get("venueid")); else s.remove(p.get("venueid"));
                return out.put(new JSONObject().put("venueid", p.get("venueid")).put("isbookmark", s.contains(p.get("venueid"))));
            }
            case 33: case 34: case 54: { // one post again
                JSONObject post = post(p.get("post_ID"));
                return post == null ? out : out.put(post_reply(post, uid));
            }
            case 43: { // save a venue: the owner's edit, or a new one
                JSONObject v = venue(p.getOrDefault("venue_id", ""));
                if (v == null) {
                    v = new JSONObject().put("venueid", String.valueOf(100 + venues.size())).put("user_id", uid).put("venue_type_id", 1).put("public_status", "PRIVATE");
                    venues.add(v);
                } else if (!v.getString("user_id").equals(uid))
                    return out;
                v.put("name", p.get("venue_name")).put("venue_desc", p.get("venue_desc")).put("venue_type", p.get("venue_type"))
                        .put("city", p.get("city")).put("locality", p.get("locality")).put("venue_status", p.get("venue_status"))
                        .put("lat", toDouble(p.get("lat1"))).put("lng", toDouble(p.get("lng1")));
                return out.put(new JSONObject().put("venueid", v.getString("venueid")).put("STATUS", 1));
            }
            case 47: { // save a menu item
                JSONObject m = new JSONObject().put("name", p.get("menu_name")).put("menu_desc", p.get("menu_desc"))
                        .put("menu_category", p.get("menu_type")).put("sub_category", p.get("sub_category")).put("price_unit", toDouble(p.get("price_unit")));
                menus.put(p.get("menuid"), m);
                return out.put(m);
            }
            case 60: case 75: // a venue report; a hijri month length
                return out.put(new JSONObject().put("STATUS", 1));
            case 61: { // profile and the count of posts since last_date
                if (user == null)
                    return out;
                int n = 0;
                for (JSONObject post : posts)
                    if (post.getString("post_date").compareTo(p.getOrDefault("last_date", "")) > 0) n++;
                return out.put(new JSONObject().put("profile_url", profile_url(user)).put("nickname", user.getString("nickname"))
                        .put("user_login", user.getString("user_login")).put("user_email", user.getString("email")).put("new_news", n));
            }
            case 62: case 63: case 64: case 65: { // users matching txt
                String txt = p.getOrDefault("txt", "").toLowerCase(Locale.ROOT);
                for (JSONObject u : users)
                    if (txt.length() > 0 && (u.getString("nickname").toLowerCase(Locale.ROOT).contains(txt) || u.getString("user_login").contains(txt)))
                        out.put(new JSONObject().put("ID", u.getString("ID")).put("user_id", u.getString("ID")).put("user_login", u.getString("user_login"))
                                .put("nickname", u.getString("nickname")).put("profile_url", profile_url(u)));
                return out;
            }
            case 68: { // settings profile
                JSONObject o = new JSONObject().put("activate", 0).put("total_saved", String.valueOf(set(saved, uid).size()));
                JSONObject pay = payrefs.get(p.getOrDefault("deviceid", ""));
                if (pay != null)
                    o.put("payref", pay.getString("payref")).put("paynote", pay.getString("paynote"));
                return out.put(o);
            }
            case 69: case 70: { // make public or remove: the owner's venue only
                JSONObject v = venue(p.getOrDefault("venueid", ""));
                boolean own = v != null && v.getString("user_id").equals(uid);
                if (own && fid == 69) v.put("public_status", "PUBLIC");
                if (own && fid == 70) venues.remove(v);
                return out.put(new JSONObject().put("STATUS", own ? 1 : 0));
            }
            case 84: { // private account
                if (user != null) user.put("user_mode", toInt(p.get("user_mode")));
                return out.put(new JSONObject().put("user_mode", user == null ? 0 : user.getInt("user_mode")));
            }
            case 91: { // payment reference: kept, never accepted
                JSONObject pay = new JSONObject().put("payref", p.getOrDefault("payref", "")).put("paynote", p.getOrDefault("paynote", ""));
                payrefs.put(p.getOrDefault("deviceid", ""), pay);
                return out.put(pay);
            }
            case 101: { // save a post
                set(saved, uid).add(p.get("post_id"));
                return out.put(new JSONObject().put("post_ID", toInt(p.get("post_id"))).put("total_saved", set(saved, uid).size()));
            }
            case 149: { // reward points, at most max_reward_per_day a day
                String key = uid + "|" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
                double given = rewarded.getOrDefault(key, 0.0);
                double r = Math.max(0, Math.min(toDouble(p.get("reward")), seed.getDouble("max_reward_per_day") - given));
                rewarded.put(key, given + r);
                return out.put(new JSONObject().put("reward", r).put("reward_balance", r));
            }
            case 1000: { // registration: keeps the push token of the device
                if (p.getOrDefault("regId", "").length() > 0)
                    tokens.put(p.getOrDefault("deviceid", ""), p.get("regId"));
                JSONObject o = new JSONObject().put("STATUS", "OK").put("activate", 0);
                o.put("user_url", "").put("user_email", user == null ? "" : user.getString("email")).put("nickname", user == null ? "" : user.getString("nickname"))
                        .put("profile_url", user == null ? "" : profile_url(user)).put("user_motto", user == null ? "" : user.getString("user_motto"))
                        .put("user_mode", user == null ? 0 : user.getInt("user_mode")).put("user_level", user == null ? 0 : user.getInt("user_level"));
                return out.put(o);
            }
            case 1002: { // a post image saved
                downloads.merge(p.get("post_id"), 1, Integer::sum);
                return out.put(new JSONObject().put("post_ID", toInt(p.get("post_id"))).put("total_download", downloads.get(p.get("post_id"))));
            }
            case 44: { // login by e-mail or login name
                for (JSONObject u : users)
                    if ((u.getString("email").equalsIgnoreCase(p.getOrDefault("email", "")) || u.getString("user_login").equals(p.get("email")))
                            && u.optString("password").equals(p.get("password")))
                        return out.put(new JSONObject().put("access", "OK").put("ID", u.getString("ID")));
                return out.put(new JSONObject().put("access", "Wrong e-mail or password"));
            }
            case 46: { // a new identity under a free login id
                String login = p.getOrDefault("login_id", "").trim();
                for (JSONObject u : users)
                    if (u.getString("user_login").equalsIgnoreCase(login)) login = "";
                if (login.length() == 0)
                    return out.put(new JSONObject().put("user_id", ""));
                JSONObject u = new JSONObject().put("ID", String.valueOf(next_user++)).put("user_login", login).put("email", "")
                        .put("nickname", login).put("user_motto", "").put("user_mode", 0).put("user_level", 1);
                users.add(u);
                return out.put(new JSONObject().put("user_id", u.getString("ID")));
            }
            case 48: { // profile image upload
                if (user == null)
                    return out;
                images.put("upload_" + uid + ".png", Base64.getDecoder().decode(p.getOrDefault("image", "")));
                user.put("uploaded", true);
                return out.put(new JSONObject().put("STATUS", 1).put("profile_url", profile_url(user)));
            }
        }
        return out;
    }

    // timeline, 10 posts: mode 0 newest first, mode 1 newer than tarikh oldest first (each goes to
    // the top), mode 2 older than tarikh newest first
    JSONArray timeline(Map<String, String> p) throws Exception {
        int mode = toInt(p.get("mode"));
        String tarikh = p.getOrDefault("tarikh", "");
        List<JSONObject> sel = new ArrayList<>();
        for (JSONObject post : posts) {
            int c = post.getString("post_date").compareTo(tarikh);
            if (mode == 0 || tarikh.length() == 0 || (mode == 1 && c > 0) || (mode == 2 && c < 0))
                sel.add(post);
        }
        sel.sort((a, b) -> b.optString("post_date").compareTo(a.optString("post_date")));
        if (mode == 1 && tarikh.length() > 0)
            Collections.reverse(sel);
        JSONArray out = new JSONArray();
        for (int i = 0; i < sel.size() && i < 10; i++)
            out.put(post_reply(sel.get(i), p.getOrDefault("userid", "")));
        return out;
    }

    JSONObject post_reply(JSONObject post, String uid) throws Exception {
        JSONObject o = new JSONObject(post.toString());
        JSONObject u = user(post.getString("user_id"));
        JSONObject v = venue(post.getString("venueid"));
        o.put("nickname", u == null ? "" : u.getString("nickname")).put("profile_url", u == null ? "" : profile_url(u));
        o.put("islike", set(likes, post.getString("post_ID")).contains(uid)).put("total_like", set(likes, post.getString("post_ID")).size());
        if (v != null)
            o.put("name", v.getString("name")).put("lat", v.getDouble("lat")).put("lng", v.getDouble("lng"));
        return o;
    }

    // ---- prayerapp_functions.php / actif_functions.php, by id ----
    JSONArray prayer(int id, Map<String, String> p) throws Exception {
        JSONArray out = new JSONArray();
        Calendar today = Calendar.getInstance();
        if (id == 20) { // the day's content, one object per cmd
            out.put(new JSONObject().put("cmd", 200).put("server_time", format(today.getTime(), TimeZone.getDefault())));
            out.put(new JSONObject().put("cmd", 1000).put("activate", 0));
            out.put(new JSONObject().put("cmd", 1150).put("notify_status", tokens.containsKey(p.getOrDefault("deviceid", "")) ? "active" : "inactive"));
            if ("1".equals(p.get("hijri_follow"))) {
                JSONArray h = new JSONArray();
                JSONObject year = seed.getJSONObject("hijri").optJSONObject(p.getOrDefault("hyear", ""));
                if (year != null)
                    for (String m : iter(year.keys()))
                        h.put(new JSONObject().put("year", p.get("hyear")).put("month", m).put("offset_symbol", year.getString(m)));
                out.put(new JSONObject().put("cmd", 1050).put("hijri", h));
            }
            out.put(new JSONObject().put("cmd", 910).put("version", seed.getString("version")));
            int day = (int) (today.getTimeInMillis() / 86400000L);
            out.put(hadith(day).put("cmd", 900));
            if ("1".equals(p.get("quran"))) { // ayah of the day, translated as lang asks
                JSONObject a = new JSONObject(seed.getJSONArray("ayat").getJSONObject(day % seed.getJSONArray("ayat").length()).toString());
                if ("false".equals(p.get("lang")))
                    a.put("Translation", a.getString("Terjemahan"));
                a.remove("Terjemahan");
                out.put(a.put("cmd", 250).put("title", "Ayah of the day"));
            }
            JSONArray msgs = seed.getJSONArray("messages");
            for (int i = 0; i < msgs.length(); i++)
                out.put(new JSONObject(msgs.getJSONObject(i).toString()).put("cmd", 911).put("idd", i));
            out.put(new JSONObject().put("cmd", 300));
        } else if (id == 31) { // venues nearest first, with the user's bookmark and role
            double lat = toDouble(p.get("lat")), lng = toDouble(p.get("lng"));
            String uid = p.getOrDefault("userid", "");
            List<JSONObject> sel = new ArrayList<>();
            for (JSONObject v : venues)
                if (v.getString("public_status").equals("PUBLIC") || v.getString("user_id").equals(uid)) {
                    JSONObject o = new JSONObject(v.toString());
                    o.put("distance", String.format(Locale.US, "%.2f", miles(lat, lng, v.getDouble("lat"), v.getDouble("lng"))));
                    o.put("isbookmark", set(bookmarks, uid).contains(v.getString("venueid")));
                    o.put("member_status", v.getString("user_id").equals(uid) ? 2 : 0);
                    o.put("url_link", url() + "images/venue_" + v.getString("venueid") + ".png");
                    o.put("ongoing_event", "").put("future_event", "");
                    sel.add(o);
                }
            sel.sort((a, b) -> Double.compare(Double.parseDouble(a.optString("distance")), Double.parseDouble(b.optString("distance"))));
            for (int i = 0; i < sel.size() && i < 20; i++)
                out.put(sel.get(i));
        } else if (id == 306) { // a login session for the subscribe page
            String s = Integer.toHexString((p.getOrDefault("user_id", "") + "|" + format(today.getTime(), TimeZone.getDefault()).substring(0, 10)).hashCode());
            out.put(new JSONObject().put("login_session", s));
        }
        return out;
    }

    JSONObject hadith(int n) throws Exception {
        JSONArray h = seed.getJSONArray("hadith");
        return new JSONObject(h.getJSONObject(Math.floorMod(n, h.length())).toString());
    }

    // ---- bravivex/solatdata.php: limit days of zone times from tarikh ----
    JSONArray solatdata(Map<String, String> p) throws Exception {
        JSONArray out = new JSONArray();
        JSONObject zone = null;
        for (JSONObject z : list(seed.getJSONArray("zones")))
            if (z.getString("code").equalsIgnoreCase(p.getOrDefault("areacode", ""))) zone = z;
        if (zone == null)
            return out;
        Calendar c = Calendar.getInstance();
        c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(p.get("tarikh")));
        int limit = p.containsKey("limit") ? toInt(p.get("limit")) : 30;
        for (int i = 0; i < limit; i++) {
            double[] t = times(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                    zone.getDouble("lat"), zone.getDouble("lng"), zone.getDouble("gmt"));
            out.put(new JSONObject().put("tarikh", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime()))
                    .put("Imsak", hm(t[0] - 10 / 60.0)).put("Subuh", hm(t[0])).put("Syuruk", hm(t[1])).put("Zohor", hm(t[2]))
                    .put("Asar", hm(t[3])).put("Maghrib", hm(t[4])).put("Isyak", hm(t[5])));
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return out;
    }

    // fajr (sun 20 degrees below), sunrise, zuhr, asr (shadow = 1 + noon shadow), maghrib, isha
    // (18 degrees), in local hours
    static double[] times(int y, int m, int d, double lat, double lng, double tz) {
        if (m <= 2) { y--; m += 12; }
        double jd = Math.floor(365.25 * (y + 4716)) + Math.floor(30.6001 * (m + 1)) + d + 2 - y / 100 + y / 400 - 1524.5;
        double n = jd + 0.5 - tz / 24 - 2451545.0;
        double g = Math.toRadians(357.529 + 0.98560028 * n), q = 280.459 + 0.98564736 * n;
        double L = Math.toRadians(q + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
        double e = Math.toRadians(23.439 - 0.00000036 * n);
        double ra = Math.toDegrees(Math.atan2(Math.cos(e) * Math.sin(L), Math.cos(L))) / 15;
        double decl = Math.asin(Math.sin(e) * Math.sin(L));
        double eqt = q / 15 - ra;
        eqt -= 24 * Math.round(eqt / 24);
        double noon = 12 + tz - lng / 15 - eqt, phi = Math.toRadians(lat);
        double asr = Math.atan(1 / (1 + Math.tan(Math.abs(phi - decl))));
        return new double[] {noon - arc(-20, phi, decl), noon - arc(-0.833, phi, decl), noon + 1 / 60.0,
                noon + arc(Math.toDegrees(asr), phi, decl), noon + arc(-0.833, phi, decl), noon + arc(-18, phi, decl)};
    }

    // hours from noon until the sun stands at alt degrees
    static double arc(double alt, double phi, double decl) {
        double c = (Math.sin(Math.toRadians(alt)) - Math.sin(phi) * Math.sin(decl)) / (Math.cos(phi) * Math.cos(decl));
        return Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, c)))) / 15;
    }

    static String hm(double h) {
        int min = (int) Math.round(h * 60);
        return String.format(Locale.US, "%02d:%02d", (min / 60) % 24, min % 60);
    }

    static double miles(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- files ----
    // a 64x64 PNG coloured from its name
    static byte[] png(String name) throws Exception {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = name.hashCode() & 0xffffff;
        for (int x = 0; x < 64; x++)
            for (int y = 0; y < 64; y++)
                img.setRGB(x, y, (x - 32) * (x - 32) + (y - 32) * (y - 32) < 900 ? rgb : 0xffffff);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // a tenth of a second of a 440 Hz tone, 8 kHz 8-bit mono WAV
    static byte[] wav() {
        int n = 800;
        byte[] b = new byte[44 + n];
        String[] tags = {"RIFF", "WAVE", "fmt ", "data"};
        int[] at = {0, 8, 12, 36};
        for (int i = 0; i < 4; i++)
            for (int j = 0; j < 4; j++) b[at[i] + j] = (byte) tags[i].charAt(j);
        int[][] ints = {{4, 36 + n, 4}, {16, 16, 4}, {20, 1, 2}, {22, 1, 2}, {24, 8000, 4}, {28, 8000, 4}, {32, 1, 2}, {34, 8, 2}, {40, n, 4}};
        for (int[] v : ints)
            for (int j = 0; j < v[2]; j++) b[v[0] + j] = (byte) (v[1] >> (8 * j));
        for (int i = 0; i < n; i++)
            b[44 + i] = (byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
        return b;
    }

    // ---- helpers ----
    JSONObject user(String id) throws Exception {
        for (JSONObject u : users) if (u.getString("ID").equals(id)) return u;
        return null;
    }

    JSONObject venue(String id) throws Exception {
        for (JSONObject v : venues) if (v.getString("venueid").equals(id)) return v;
        return null;
    }

    JSONObject post(String id) throws Exception {
        for (JSONObject o : posts) if (o.getString("post_ID").equals(id)) return o;
        return null;
    }

    String profile_url(JSONObject u) throws Exception {
        return url() + "images/" + (u.optBoolean("uploaded") ? "upload_" : "user_") + u.getString("ID") + ".png";
    }

    static Set<String> set(Map<String, Set<String>> m, String k) {
        return m.computeIfAbsent(k, x -> new HashSet<>());
    }

    static List<JSONObject> list(JSONArray a) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    static Iterable<String> iter(java.util.Iterator<String> it) {
        return () -> it;
    }

    static String format(Date d, TimeZone tz) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(tz);
        return f.format(d);
    }

    // form fields; a value that is not valid URL encoding is taken as it is
    static Map<String, String> params(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i <= 0) continue;
            String v = kv.substring(i + 1);
            try {
                v = URLDecoder.decode(v, "UTF-8");
            } catch (Exception e) {
            }
            m.put(kv.substring(0, i), v);
        }
        return m;
    }

    static int toInt(String s) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return 0; }
    }

    static double toDouble(String s) {
        try { return Double.parseDouble(s.trim()); } catch (Exception e) { return 0; }
    }
}
