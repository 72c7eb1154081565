// Stand-in for the OpenGL clock renderer (com.softnetactif.lib.GLWaktuSolat): it holds the clock state
// the app reads and writes, creates and lays out the sprites and labels the app looks up, turns a tap
// on a sprite into message 330 (obj = that TextureObject) and a snapshot request into message 920
// (obj = a Bitmap of the clock as WaktuSolatClock draws it). With GL it only clears the surface.
package com.softnetactif.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.bravivex.lib.BitmapTexture;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.DSolatCalc;
import com.bravivex.lib.TextObject;
import com.bravivex.lib.TextureObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLWaktuSolat implements GLSurfaceView.Renderer {

    // the labels of the surface, by name
    public static class TextManager {
        public HashMap<String, TextObject> text_list = new HashMap<String, TextObject>();

        public TextObject getObject(String name) {
            return text_list.get(name);
        }

        // sets a label's text, making the label when it is new
        public void putText(String name, String text) {
            TextObject obj = text_list.get(name);
            if (obj == null)
                text_list.put(name, new TextObject(name, text, 0.0f, 0.0f));
            else
                obj.SetText(text);
        }
    }

    // The clock with the parts of the GL face the app reaches through solatclock: sprites, labels and
    // the tasbih and style state.
    public static class GLClock extends WaktuSolatClock {
        public TextureObject action_ball, backgnd_img_1, clock_backgnd, clock_frame, clock_label;
        public TextureObject hour, minute, second, zikir, zikir_back;
        public TextObject action_ball_label;
        public int tasbih_counter, tasbih_level, display_style;
        public boolean zikr_started, second_step;
        // the azan now playing, "" when none
        public String ActiveAzanStr = "";

        public GLClock(Context context, Resources res) {
            super(context, res);
        }
    }

    // the sprites of the surface, by id
    public static class Scene {
        public HashMap<String, TextureObject> texture_list = new HashMap<String, TextureObject>();
    }

    public ReentrantLock _mutex = new ReentrantLock();
    public List<BitmapTexture> bitmap_list = new ArrayList<BitmapTexture>();
    public float mScreenWidth, mScreenHeight;
    public Handler mMsgHandler;
    public DSolatCalc solatcalc;
    public GLClock solatclock;
    public TextManager tm = new TextManager();
    public Scene sceneSprite = new Scene();
    public String locality = "";
    public int display_mode;
    public boolean pref24hrFormat, prefAntiClockWise, prefEnglish;
    public boolean setting_locked, azan_notify, clock_theme_enabled, action_ball_visible;
    public boolean doSnapshot, Snapshot, back_posted;
    public boolean auto_ringer_silent_enable;
    public double RingerSilentDuration;
    public boolean bSubuhNotify, bZohorNotify, bAsarNotify, bMaghribNotify, bIsyakNotify;
    public boolean bSyurukNotify, bDhuhaNotify, bTahajjudNotify, bSahurNotify;
    public boolean bSubuhEarlyNotify, bZohorEarlyNotify, bAsarEarlyNotify, bMaghribEarlyNotify, bIsyakEarlyNotify;
    public float second_pixel, minute_pixel, hour_pixel;
    public float[] next_notification_status = new float[] {0.45f, 0.45f, 0.45f, 0.45f};

    private final Context mContext;

    // The second argument is false wherever the app makes a renderer; the stand-in does not use it.
    public GLWaktuSolat(Context context, boolean preview) {
        mContext = context;
        solatclock = new GLClock(context, context.getResources());
        solatcalc = solatclock.solatcalc;

        // top row: qibla, theme, new-news ball, quran
        add_sprite("qiblat_icon", 0.02f, 0.02f, 0.12f, 0.09f, true);
        add_sprite("asmaul_husna", 0.44f, 0.02f, 0.12f, 0.09f, true);
        solatclock.action_ball = add_sprite("action_ball", 0.74f, 0.02f, 0.10f, 0.09f, false);
        add_sprite("quran_icon", 0.86f, 0.02f, 0.12f, 0.09f, true);
        // both sides of the clock: direction, display mode, style back/forward, lock, 12/24 hours
        add_sprite("clock_wise", 0.02f, 0.14f, 0.10f, 0.09f, true);
        add_sprite("disp_mode", 0.88f, 0.14f, 0.10f, 0.09f, true);
        add_sprite("previous_item", 0.02f, 0.38f, 0.10f, 0.09f, true);
        add_sprite("next_item", 0.88f, 0.38f, 0.10f, 0.09f, true);
        add_sprite("lock_setting", 0.02f, 0.62f, 0.10f, 0.09f, true);
        add_sprite("hour_format", 0.88f, 0.62f, 0.10f, 0.09f, true);
        // on the clock face: stop-azan button (shown while the azan plays) and the tasbih
        add_sprite("stop_azan", 0.35f, 0.28f, 0.30f, 0.10f, true).visible = false;
        solatclock.zikir_back = add_sprite("zikir_back", 0.35f, 0.50f, 0.30f, 0.12f, true);
        solatclock.zikir = add_sprite("zikir", 0.44f, 0.64f, 0.12f, 0.08f, true);
        // two rows of notify toggles under the clock: early notices, then the prayer times
        String[] row1 = {"fajr_pre_notify", "zohor_pre_notify", "asar_pre_notify", "maghrib_pre_notify",
                "isyak_pre_notify", "tahajud_notify", "sahur_notify"};
        String[] row2 = {"fajr_notify", "syuruk_notify", "dhuha_notify", "zohor_notify", "asar_notify",
                "maghrib_notify", "isyak_notify"};
        for (int i = 0; i < 7; i++) {
            add_sprite(row1[i], 0.01f + i * 0.14f, 0.80f, 0.14f, 0.09f, true);
            add_sprite(row2[i], 0.01f + i * 0.14f, 0.90f, 0.14f, 0.09f, true);
        }
        // background behind everything, then the theme's clock face and hands
        solatclock.backgnd_img_1 = add_sprite("backgnd_img_1", 0.0f, 0.0f, 1.0f, 1.0f, false);
        solatclock.backgnd_img_1.z_order = -2;
        add_clock_parts();

        solatclock.action_ball_label = add_label("action_ball_label", "", 0.76f, 0.04f);
        solatclock.action_ball_label.visible = false;
        add_label("azan_stop_label", "STOP", 0.40f, 0.31f).visible = false;
        add_label("lock_setting_label", "UNLOCK", 0.02f, 0.71f);
        add_label("hour_format_label", "12", 0.88f, 0.71f);

        reloadsettings();
    }

    private TextureObject add_sprite(String id, float x, float y, float w, float h, boolean touch) {
        TextureObject t = new TextureObject();
        t.id = id;
        t.x = x;
        t.y = y;
        t.w = w;
        t.h = h;
        t.z_order = 6;
        t.touch_filtered = touch;
        sceneSprite.texture_list.put(id, t);
        return t;
    }

    private TextObject add_label(String name, String text, float x, float y) {
        TextObject obj = new TextObject(name, text, x, y);
        tm.text_list.put(name, obj);
        return obj;
    }

    // the theme's clock face (background, frame, hour labels) and its three hands
    private void add_clock_parts() {
        solatclock.clock_backgnd = add_sprite("clock_backgnd", 0.11f, 0.01f, 0.78f, 0.76f, false);
        solatclock.clock_frame = add_sprite("clock_frame", 0.11f, 0.01f, 0.78f, 0.76f, false);
        solatclock.clock_label = add_sprite("clock_label", 0.11f, 0.01f, 0.78f, 0.76f, false);
        solatclock.hour = add_sprite("hour", 0.47f, 0.21f, 0.06f, 0.20f, false);
        solatclock.minute = add_sprite("minute", 0.48f, 0.09f, 0.04f, 0.32f, false);
        solatclock.second = add_sprite("second", 0.49f, 0.06f, 0.02f, 0.35f, false);
        solatclock.clock_backgnd.z_order = 0;
        solatclock.clock_frame.z_order = 2;
        solatclock.clock_label.z_order = 1;
        solatclock.hour.z_order = 3;
        solatclock.minute.z_order = 4;
        solatclock.second.z_order = 5;
    }

    // Reads the settings MainActivity writes and sets the flags, sprites and labels from them.
    public void reloadsettings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        display_mode = prefs.getInt("display_mode", 0);
        setting_locked = prefs.getBoolean("setting_locked", false);
        pref24hrFormat = prefs.getBoolean("pref24hrFormat", false);
        prefAntiClockWise = prefs.getBoolean("prefAntiClockWise", false);
        prefEnglish = prefs.getBoolean("prefEnglish", false);
        clock_theme_enabled = prefs.getBoolean("clock_theme", true);
        auto_ringer_silent_enable = prefs.getBoolean("ringer_silent", false);
        RingerSilentDuration = Double.valueOf(prefs.getString("RingerSilentDuration", "0"));

        // the direction and display-mode buttons show their state as a tap leaves it
        TextureObject t = sceneSprite.texture_list.get("clock_wise");
        t.vert_mirror = !prefAntiClockWise;
        t = sceneSprite.texture_list.get("disp_mode");
        t.vert_mirror = prefs.getBoolean("disp_mode", false);
        t.angle = (float) (display_mode * Math.PI * 360.0 / 4.0) / 180.0f;

        // lock button and label, with the colours a tap gives them
        TextObject lbl = tm.getObject("lock_setting_label");
        t = sceneSprite.texture_list.get("lock_setting");
        if (setting_locked) {
            lbl.SetText("LOCK");
            lbl.color = new float[] {0.75f, 0.75f, 0.75f, 0.75f};
            t.color = new float[] {0.45f, 0.45f, 0.45f, 0.75f};
        } else {
            lbl.SetText("UNLOCK");
            lbl.color = new float[] {0.15f, 0.15f, 0.15f, 1.0f};
            t.color = new float[] {0.75f, 0.75f, 0.75f, 0.75f};
        }
        tm.getObject("hour_format_label").SetText(pref24hrFormat ? "24" : "12");
        refresh_param();
    }

    // Reads the notify settings into the flags and the toggle sprites (on: 1, bright; off: 0, dim).
    public void refresh_param() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // the quick settings' azan switch, kept with the ringer settings (MyCafeFront.putBoolean)
        azan_notify = BravivexApplication.getHelper(mContext).get_meta_data("ringer", "AZANNOTIFY", "1").equals("1");
        bSubuhEarlyNotify = set_toggle(prefs, "fajr_pre_notify", "EnablePreSubuhAzanNotify");
        bZohorEarlyNotify = set_toggle(prefs, "zohor_pre_notify", "EnablePreZohorAzanNotify");
        bAsarEarlyNotify = set_toggle(prefs, "asar_pre_notify", "EnablePreAsarAzanNotify");
        bMaghribEarlyNotify = set_toggle(prefs, "maghrib_pre_notify", "EnablePreMaghribAzanNotify");
        bIsyakEarlyNotify = set_toggle(prefs, "isyak_pre_notify", "EnablePreIsyakAzanNotify");
        bTahajjudNotify = set_toggle(prefs, "tahajud_notify", "EnableTahajjudAzanNotify");
        bSahurNotify = set_toggle(prefs, "sahur_notify", "EnableSahurAzanNotify");
        bSubuhNotify = set_toggle(prefs, "fajr_notify", "EnableSubuhAzanNotify");
        bSyurukNotify = set_toggle(prefs, "syuruk_notify", "EnableSyurukAzanNotify");
        bDhuhaNotify = set_toggle(prefs, "dhuha_notify", "EnableDhuhaAzanNotify");
        bZohorNotify = set_toggle(prefs, "zohor_notify", "EnableZohorAzanNotify");
        bAsarNotify = set_toggle(prefs, "asar_notify", "EnableAsarAzanNotify");
        bMaghribNotify = set_toggle(prefs, "maghrib_notify", "EnableMaghribAzanNotify");
        bIsyakNotify = set_toggle(prefs, "isyak_notify", "EnableIsyakAzanNotify");
    }

    private boolean set_toggle(SharedPreferences prefs, String id, String key) {
        boolean on = prefs.getBoolean(key, true);
        TextureObject t = sceneSprite.texture_list.get(id);
        t.display_mode = on ? 1 : 0;
        t.color = on ? new float[] {1.0f, 1.0f, 1.0f, 0.75f} : new float[] {0.45f, 0.45f, 0.45f, 0.45f};
        return on;
    }

    // After a pause: settings may have changed meanwhile, and the hands jump to the time.
    public void reset_param() {
        reloadsettings();
        solatclock.hour.setInanimate();
        solatclock.minute.setInanimate();
        solatclock.second.setInanimate();
    }

    // The clock shows the locality as its city.
    public void gen_Location() {
        solatclock.CurrCity = locality;
    }

    // Today's prayer times in the current 12/24-hour and language settings.
    public void setup_solat_type() {
        solatcalc.Format24hr = pref24hrFormat;
        solatcalc.CalcSolatTime(prefEnglish, mContext, 0, 0, 0, "solat", false);
    }

    // The theme's clock face and hands come back, and the theme is stored as on.
    public void set_clock_theme() {
        add_clock_parts();
        clock_theme_enabled = true;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putBoolean("clock_theme", true);
        editor.commit();
    }

    // Each texture request becomes the sprite of its ServiceID; one with no size takes the old one's place.
    private void take_in(BitmapTexture bt) {
        TextureObject old = sceneSprite.texture_list.get(bt.ServiceID);
        if (old != null && bt.w == 0.0f && bt.h == 0.0f) {
            bt.x = old.x;
            bt.y = old.y;
            bt.w = old.w;
            bt.h = old.h;
        }
        bt.id = bt.ServiceID;
        sceneSprite.texture_list.put(bt.ServiceID, bt);
        // the clock parts the app reaches through solatclock follow their sprite
        if (bt.ServiceID.equals("backgnd_img_1")) solatclock.backgnd_img_1 = bt;
        else if (bt.ServiceID.equals("clock_label")) solatclock.clock_label = bt;
        else if (bt.ServiceID.equals("clock_frame")) solatclock.clock_frame = bt;
        else if (bt.ServiceID.equals("hour")) solatclock.hour = bt;
        else if (bt.ServiceID.equals("minute")) solatclock.minute = bt;
        else if (bt.ServiceID.equals("second")) solatclock.second = bt;
    }

    // The surface size in pixels; GLSurf also gives it when the view is sized.
    public void set_screen_size(float width, float height) {
        mScreenWidth = width;
        mScreenHeight = height;
    }

    // A tap (pixels on the surface) on a visible sprite that takes taps sends message 330 with the
    // topmost such sprite. Returns whether a sprite was hit.
    public boolean touch(float px, float py) {
        if (mScreenWidth <= 0 || mScreenHeight <= 0) return false;
        float fx = px / mScreenWidth, fy = py / mScreenHeight;
        TextureObject hit = null;
        _mutex.lock();
        try {
            for (TextureObject t : sceneSprite.texture_list.values()) {
                if (t.visible && t.touch_filtered && fx >= t.x && fx <= t.x + t.w && fy >= t.y && fy <= t.y + t.h
                        && (hit == null || t.z_order > hit.z_order))
                    hit = t;
            }
        } finally {
            _mutex.unlock();
        }
        if (hit != null && mMsgHandler != null)
            mMsgHandler.sendMessage(mMsgHandler.obtainMessage(330, hit));
        return hit != null;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        set_screen_size(width, height);
    }

    // Clears the surface and takes in the queued textures; a snapshot request sends message 920.
    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        _mutex.lock();
        try {
            for (BitmapTexture bt : bitmap_list)
                take_in(bt);
            bitmap_list.clear();
        } finally {
            _mutex.unlock();
        }
        if (Snapshot) {
            Snapshot = false;
            Bitmap bmp = snapshot();
            if (bmp != null && mMsgHandler != null)
                mMsgHandler.sendMessage(mMsgHandler.obtainMessage(920, bmp));
        }
    }

    // The clock drawn by WaktuSolatClock with the renderer's times, settings and city.
    private Bitmap snapshot() {
        solatclock.solatcalc = solatcalc;
        solatclock.prefAntiClockWise = prefAntiClockWise;
        solatclock.CurrCity = locality;
        solatclock.LastMinute = -1;
        setup_solat_type();
        return solatclock.DisplayWaktuSolat(prefEnglish, prefEnglish);
    }
}
