package com.bravivex.prayertime;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.androidquery.AQuery;
import com.google.android.material.navigation.NavigationView;
import com.bravivex.lib.ActifQueue;
import com.bravivex.lib.BitmapTexture;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.GLClockDesign;
import com.bravivex.lib.LoadImageFileTask;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.TextObject;
import com.bravivex.lib.TextureObject;
import com.softnetactif.lib.ActivityGallery;
import com.softnetactif.lib.CheckinFragment;
import com.softnetactif.lib.CropResizeActivity;
import com.softnetactif.lib.GLWaktuSolat;
import com.softnetactif.lib.LoginProcedure;
import com.softnetactif.lib.NewQiblatDirection;
import com.softnetactif.lib.QuranicSuraListActivity;
import com.softnetactif.lib.VenueDetailActivity;
import com.softnetactif.lib.ViewImageFull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This activity hosts the clock front end and the login views. Texture taps, task results and
 * login replies are routed through mUpdateHandler by message code.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {


    private DatabaseHandler mOpenHelper;

    private boolean login_ok;
    private String userid;
    /**
     * These are static, so they are shared with every instance of this activity.
     */
    static SharedPreferences settings;
    static SharedPreferences.Editor editor;

    private MyCafeFront myCafeFront = null;

    private EditText mPasswordView;

    private LoginProcedure loginProcedure;

    private Location mCurrentLocation = null;
    private Button loginbut;

    private SavingHandler mSavingHandler = new SavingHandler();

    /**
     * True from the start of a background adjustment in case 805 until case 5000 saves it.
     */
    private boolean backgnd_adjusting = false;

    private GPUImageView mGPUImageView;

    Vibrator vb=null;

    /**
     * 1 sends snapshots to the gallery, and any other value to the full-screen viewer.
     */
    private int share_mode = 0;

    /**
     * This is the venue view from case 700 that case 701 updates.
     */
    private View lview;

    private View login_view;
    private LinearLayout rl;

    private boolean ads_init = false;


    /**
     * Bound to the main looper, so worker threads can post to this handler and each case then runs
     * on the UI thread. That is where the views and dialogs touched below have to be changed.
     */
    Handler mUpdateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            activity_handleMessage(msg);
        }

    };

    // Dispatches the messages posted to mUpdateHandler by their message code.
    protected void activity_handleMessage(Message msg) {

        // Every case runs inside this try, and the catch swallows everything. A JSON key that is
        // missing, a null renderer or view, or a cast that does not match ends the case at that
        // point. The steps after it in the same case do not run, and nothing is logged.
        try {
            Log.d("mainActivity", "myCafeFront: resume: activi-handle: msg.what:"+msg.what);
            switch (msg.what) {
                case 61: {
                    JSONObject profile = (JSONObject) msg.obj;
                    // Every profile message clears the badge count.
                    setBadge(this, 0);
                    if (profile.has("profile_url")) {
                        // The three profile fields are saved under userid. getString throws if any
                        // of them is missing, and the image load is then skipped.
                        mOpenHelper.save_meta_data("profile_name", userid, profile.getString("nickname"));
                        mOpenHelper.save_meta_data("profile_login", userid, profile.getString("user_login"));
                        mOpenHelper.save_meta_data("profile_email", userid, profile.getString("user_email"));
                        // The profile image is loaded off the main thread and sized to the
                        // renderer's screen.
                        new Thread(new LoadImageFileTask(this, true, userid + "_profile", mUpdateHandler,
                                profile.optString("profile_url"), MyCafeFront.mRenderer.mScreenWidth,
                                MyCafeFront.mRenderer.mScreenHeight, 1.0f, 1000, null)).start();
                    }
                    if (profile.has("new_news") && MyCafeFront.mRenderer != null) {
                        // A positive new_news count shows a red badge with that number. Zero or
                        // less hides the ball and clears its label.
                        if (profile.optInt("new_news") > 0) {
                            MyCafeFront.mRenderer.action_ball_visible = true;
                            myCafeFront.UserInput.findViewById(R.id.notify_display2).setVisibility(View.VISIBLE);
                            MyCafeFront.mRenderer.solatclock.action_ball.color = new float[] {1.0f, 0.0f, 0.0f, 0.85f};
                            MyCafeFront.mRenderer.solatclock.action_ball.color2 = null;
                            MyCafeFront.mRenderer.tm.putText("action_ball_label", profile.optString("new_news"));
                            ((TextView) myCafeFront.UserInput.findViewById(R.id.notify_display2))
                                    .setText(profile.optString("new_news"));
                        } else {
                            MyCafeFront.mRenderer.tm.putText("action_ball_label", "");
                            MyCafeFront.mRenderer.action_ball_visible = false;
                            myCafeFront.UserInput.findViewById(R.id.notify_display2).setVisibility(View.GONE);
                        }
                    }
                    break;
                }

                case 7777:
                    // The main screen is revealed only while ads_init is false.
                    if(!ads_init) {
                        findViewById(R.id.start_layer).setVisibility(View.GONE);
                        findViewById(R.id.fragment_scroll_id).setVisibility(View.VISIBLE);
                        findViewById(R.id.event_list_buttons33).setVisibility(View.VISIBLE);
                        getSupportActionBar().show();
                    }
                    break;

                case 16:
                    if (MyCafeFront.mRenderer != null) {
                        // Hides the action ball and its label. Nothing happens if the renderer
                        // does not exist yet.
                        MyCafeFront.mRenderer.solatclock.action_ball_label.visible = false;
                        MyCafeFront.mRenderer.solatclock.action_ball.setInvisible();
                    }
                    break;

                case 31:
                    // The action ball reads "Sign-up" only while no one is logged in.
                    if (!myCafeFront.login_ok) {
                        MyCafeFront.mRenderer.tm.putText("action_ball_label", "Sign-up");
                    } else {
                        MyCafeFront.mRenderer.tm.putText("action_ball_label", "");
                    }
                    break;

                case 330: {
                    TextureObject ptexture = (TextureObject) msg.obj;
                    Log.d("330",ptexture.id);
                    if(ptexture.id.equals("qiblat_icon")) {
                        Intent intent = new Intent(this, NewQiblatDirection.class);
                        intent.putExtra("userid",userid);
                        startActivity(intent);
                    } else if(ptexture.id.equals("quran_icon")) {

                        Intent intent = new Intent(this, QuranicSuraListActivity.class);
                        intent.putExtra("userid",userid);
                        startActivity(intent);
                    } else if(ptexture.id.equals("previous_item")) {
                        // display_style has no bounds check here. The regenerated image is added
                        // in case 305, which then copies this value into the renderer.
                        myCafeFront.display_style--;
                        new Thread(new GenOldSolatImageTask(mUpdateHandler)).start();

                    } else if(ptexture.id.equals("next_item")) {
                        myCafeFront.display_style++;
                        new Thread(new GenOldSolatImageTask(mUpdateHandler)).start();
                    }
                    // This starts a separate chain from the one above. The qiblat, quran, previous
                    // and next ids match none of these branches and fall through to the shared
                    // vibration.
                    if(ptexture.id.equals("asmaul_husna")) {
                        if(ptexture.origin_loc) {
                            ptexture.origin_loc = false;
                            ptexture.time_hold = 0.0f;
                        }
                        // 307 applies set_clock_theme while the theme is off. 308 replaces the
                        // theme textures and stores the theme as off. Together these make repeated
                        // taps switch between the two looks.
                        if(!MyCafeFront.mRenderer.clock_theme_enabled) {
                            Message message = new Message();
                            message.what = 307;
                            mUpdateHandler.sendMessage(message);
                        } else {
                            Message message = new Message();
                            message.what = 308;
                            mUpdateHandler.sendMessage(message);
                        }
                    } else if(ptexture.id.equals("zikir_back")) {
                        MyCafeFront.mRenderer.solatclock.tasbih_counter++;
                        // The tasbih count is driven entirely by taps. Tap 33 vibrates for 120 ms
                        // and then for 35 ms. Tap 34 resets the counter to 0, advances the level
                        // through 0, 1, 2 and back to 0, and flips the mirror of the zikir_back
                        // texture.
                        if(MyCafeFront.mRenderer.solatclock.tasbih_counter == 33) {
                            vb.vibrate(120L);
                        }
                        if(MyCafeFront.mRenderer.solatclock.tasbih_counter > 33) {
                            MyCafeFront.mRenderer.solatclock.tasbih_counter = 0;
                            MyCafeFront.mRenderer.solatclock.tasbih_level++;
                            if(MyCafeFront.mRenderer.solatclock.tasbih_level >= 3)
                                MyCafeFront.mRenderer.solatclock.tasbih_level = 0;

                            if(MyCafeFront.mRenderer.solatclock.zikir_back.vert_mirror) {
                                MyCafeFront.mRenderer.solatclock.zikir_back.vert_mirror = false;
                            } else {
                                MyCafeFront.mRenderer.solatclock.zikir_back.vert_mirror = true;
                            }
                            // This break leaves the whole switch, so the wrap-around tap skips
                            // both the 35 ms buzz and the 150 ms vibration at the end of case 330.
                            break;
                        }
                        vb.vibrate(35L);
                        // Plain zikir_back taps also break out of the switch here and never reach
                        // the shared 150 ms vibration.
                        break;
                    } else if(ptexture.id.equals("zikir")) {

                        // A zikir tap has three stages. The first tap starts the session and turns
                        // the button red. A tap while the count or level is non-zero only clears
                        // them. A tap when both are already zero stops the session and turns the
                        // button yellow.
                        if(!MyCafeFront.mRenderer.solatclock.zikr_started) {
                            MyCafeFront.mRenderer.solatclock.zikr_started = true;
                            MyCafeFront.mRenderer.solatclock.tasbih_counter = 0;
                            MyCafeFront.mRenderer.solatclock.tasbih_level = 0;
                            MyCafeFront.mRenderer.solatclock.zikir.color = new float[]{0.75f, 0.0f, 0.0f, 1.0f};
                        } else if(MyCafeFront.mRenderer.solatclock.tasbih_counter > 0 || MyCafeFront.mRenderer.solatclock.tasbih_level > 0){
                            MyCafeFront.mRenderer.solatclock.tasbih_counter = 0;
                            MyCafeFront.mRenderer.solatclock.tasbih_level = 0;
                        } else {
                            MyCafeFront.mRenderer.solatclock.zikr_started = false;
                            MyCafeFront.mRenderer.solatclock.zikir.color = new float[]{0.75f, 0.75f, 0.0f, 1.0f};
                        }
                    } else if(ptexture.id.equals("fajr_pre_notify")) {
                        // Every notify toggle is ignored while azan notification is off or
                        // settings are locked. The break exits the whole switch, so an ignored tap
                        // also gets no vibration.
                        if(!MyCafeFront.mRenderer.azan_notify)
                            break;
                        if(MyCafeFront.mRenderer.setting_locked) {
                            Log.d("set", "setting_locked=true");
                            break;
                        }
                        Log.d("set", "setting_locked=false");

                        // display_mode on a toggle texture is used as a boolean with values 0 and
                        // 1. The persisted preference, the renderer flag and the dimmed or bright
                        // color are all derived from it.
                        if(ptexture.display_mode == 0) {
                            ptexture.display_mode = 1;
                        } else {
                            ptexture.display_mode = 0;
                        }

                        // This local editor hides the static field of the same name. The commit
                        // below writes only this toggle's key.
                        SharedPreferences.Editor editor = settings.edit();

                        if (ptexture.display_mode == 0) {
                            Log.d("set", "EnablePreSubuhAzanNotify=false");
                            editor.putBoolean("EnablePreSubuhAzanNotify", false);
                            MyCafeFront.mRenderer.bSubuhEarlyNotify = false;
                            ptexture.color = new float[] {0.45f, 0.45f, 0.45f, 0.45f};
                        } else {
                            Log.d("set", "EnablePreSubuhAzanNotify=true");
                            editor.putBoolean("EnablePreSubuhAzanNotify", true);
                            MyCafeFront.mRenderer.bSubuhEarlyNotify = true;
                            ptexture.color = new float[] {1.0f, 1.0f, 1.0f, 0.75f};
                        }
                        editor.commit();
                    } else if(ptexture.id.equals("zohor_pre_notify")) {
                        if(!MyCafeFront.mRenderer.azan_notify)
                            break;
                        if(MyCafeFront.mRenderer.setting_locked)
                            break;

                        if(ptexture.display_mode == 0) {
                            ptexture.display_mode = 1;
                        } else {
                            ptexture.display_mode = 0;
                        }

                        SharedPreferences.Editor editor = settings.edit();

                        if (ptexture.display_mode == 0) {
                            Log.d("set", "EnablePreZohorAzanNotify=false");
                            editor.putBoolean("EnablePreZohorAzanNotify", false);
                            MyCafeFront.mRenderer.bZohorEarlyNotify = false;
                        } else {
                            Log.d("set", "EnablePreZohorAzanNotify=true");
                            editor.putBoolean("EnablePreZohorAzanNotify", true);
                            MyCafeFront.mRenderer.bZohorEarlyNotify = true;
                        }
                        editor.commit();
                    } else if(ptexture.id.equals("asar_pre_notify")) {
                        // Here the lock is checked before azan_notify, the reverse of the other
                        // toggles. Either failed check leaves the switch the same way.
                        if(MyCafeFront.mRenderer.setting_locked)
                            break;
                        if(!MyCafeFront.mRenderer.azan_notify)
                            break;

                        if(ptexture.display_mode == 0) {
                            ptexture.display_mode = 1;
                        } else {
                            ptexture.display_mode = 0;
                        }

                        SharedPreferences.Editor editor = settings.edit();

                        if (ptexture.display_mode == 0) {
                            Log.d("set", "EnablePreAsarAzanNotify=false");
                            editor.putBoolean("EnablePreAsarAzanNotify", false);
                            MyCafeFront.mRenderer.bAsarEarlyNotify = false;
                            ptexture.color = new float[] {0.45f, 0.45f, 0.45f, 0.45f};
                        } else {
                            Log.d("set", "EnablePreAsarAzanNotify=true");
                            editor.putBoolean("EnablePreAsarAzanNotify", true);
                            MyCafeFront.mRenderer.bAsarEarlyNotify = true;
                            ptexture.color = new float[] {1.0f, 1.0f, 1.0f, 0.75f};
                        }
                        editor.commit();
                    } else if(ptexture.id.equals("maghrib_pre_notify")) {
                        if(!MyCafeFront.mRenderer.azan_notify)
                            break;
                        if(MyCafeFront.mRenderer.setting_locked)
                            break;

                        if(ptexture.display_mode == 0) {
                            ptexture.display_mode = 1;
                        } else {
                            ptexture.display_mode = 0;
                        }

                        SharedPreferences.Editor editor = settings.edit();

                        if (ptexture.display_mode == 0) {
                            Log.d("set", "EnablePreMaghribAzanNotify=false");
                            editor.putBoolean("EnablePreMaghribAzanNotify", false);
                            MyCafeFront.mRenderer.bMaghribEarlyNotify = false;
                            ptexture.color = new float[] {0.45f, 0.45f, 0.45f, 0.45f};
                        } else {
                            Log.d("set", "EnablePreMaghribAzanNotify=true");
                            editor.putBoolean("EnablePreMaghribAzanNotify", true);
                            MyCafeFront.mRenderer.bMaghribEarlyNotify = true;
                            ptexture.color = new float[] {1.0f, 1.0f, 1.0f, 0.75f};
                        }
                        editor.commit();
                    } else if(ptexture.id.equals("isyak_pre_notify")) {
                        if(!MyCafeFront.mRenderer.azan_notify)
                            break;
                        if(MyCafeFront.mRenderer.setting_locked)
                            break;

                        if(ptexture.display_mode == 0) {
                            ptexture.display_mode = 1;
                        } else {
                            ptexture.display_mode = 0;
                        }

                        SharedPreferences.Editor editor = settings.edit();

                        if (ptexture.display_mode == 0) {
                            Log.d("set", "EnablePreIsyakAzanNotify=false");
                            editor.putBoolean("EnablePreIsyakAzanNotify", false);
                            MyCafeFront.mRenderer.bIsyakEarlyNotify = false;
                            ptexture.color = new float[] {0.45f, 0.45f, 0.45f, 0.45f};
                        } else {
                            Log.d("set", "EnablePreIsyakAzanNotify=true");
                            editor.putBoolean("EnablePreIsyakAzanNotify", true);
                            MyCafeFront.mRenderer.bIsyakEarlyNotify = true;
                            ptexture.color = new float[] {1.0f, 1.0f, 1.0f, 0.75f};
                        }
                        editor.commit();
                    } else if(ptexture.id.equals("tahajud_notify")) {
                        if(!MyCafeFront.mRenderer.azan_notify)
                            break;
                        if(MyCafeFront.mRenderer.setting_locked)
                            break;

                        if(ptexture.display_mode == 0) {
                            ptexture.display_mode = 1;
                        } else {
                            ptexture.display_mode = 0;
                        }

                        SharedPreferences.Editor editor = settings.edit();

                        if (ptexture.display_mode == 0) {
                            Log.d("331", "EnableTahajjudAzanNotify=false");
                            editor.putBoolean("EnableTahajjudAzanNotify", false);
                            MyCafeFront.mRenderer.bTahajjudNotify = false;
                            ptexture.color = new float[] {0.45f, 0.45f, 0.45f, 0.45f};
                        } else {
                            Log.d("331", "EnableTahajjudAzanNotify=true");
                            editor.putBoolean("EnableTahajjudAzanNotify", true);
                            MyCafeFront.mRenderer.bTahajjudNotify = true;
                            ptexture.color = new float[] {1.0f, 1.0f, 1.0f, 0.75f};
                        }
                        editor.commit();
                    } else if(ptexture.id.equals("sahur_notify")) {
                        if(!MyCafeFront.mRenderer.azan_notify)
                            break;
                        if(MyCafeFront.mRenderer.setting_locked)
                            break;

                        if(ptexture.display_mode == 0) {
                            ptexture.display_mode = 1;
                        } else {
                            ptexture.display_mode = 0;
                        }

                        SharedPreferences.Editor editor = settings.edit();

                        if (ptexture.display_mode == 0) {
                            Log.d("331", "EnableSahurAzanNotify=false");
                            editor.putBoolean("EnableSahurAzanNotify", false);
                            MyCafeFront.mRenderer.bSahurNotify = false;
                            ptexture.color = new float[] {0.45f, 0.45f, 0.45f, 0.45f};
                        } else {
                            Log.d("331", "EnableSahurAzanNotify=true");
                            editor.putBoolean("EnableSahurAzanNotify", true);
                            MyCafeFront.mRenderer.bSahurNotify = true;
                            ptexture.color = new float[] {1.0f, 1.0f, 1.0f, 0.75f};
                        }
                        editor.commit();
                    } else if(ptexture.id.equals("syuruk_notify")) {
                        if(!MyCafeFront.mRenderer.azan_notify)
                            break;
                        if(MyCafeFront.mRenderer.setting_locked)
                            break;

                        if(ptexture.display_mode == 0) {
                            ptexture.display_mode = 1;
                        } else {
                            ptexture.display_mode = 0;
                        }

                        SharedPreferences.Editor editor = settings.edit();

                        if (ptexture.display_mode == 0) {
                            Log.d("331", "EnableSyurukAzanNotify=false");
                            editor.putBoolean("EnableSyurukAzanNotify", false);
                            MyCafeFront.mRenderer.bSyurukNotify = false;
                            ptexture.color = new float[] {0.45f, 0.45f, 0.45f, 0.45f};
                        } else {
                            Log.d("331", "EnableSyurukAzanNotify=true");
                            editor.putBoolean("EnableSyurukAzanNotify", true);
                            MyCafeFront.mRenderer.bSyurukNotify = true;
                            ptexture.color = new float[] {1.0f, 1.0f, 1.0f, 0.75f};
                        }
                        editor.commit();
                    } else if(ptexture.id.equals("dhuha_notify")) {
                        if(!MyCafeFront.mRenderer.azan_notify)
                            break;
                        if(MyCafeFront.mRenderer.setting_locked)
                            break;

                        if(ptexture.display_mode == 0) {
                            ptexture.display_mode = 1;
                        } else {
                            ptexture.display_mode = 0;
                        }

                        SharedPreferences.Editor editor = settings.edit();

                        if (ptexture.display_mode == 0) {
                            Log.d("331", "EnableDhuhaAzanNotify=false");
                            editor.putBoolean("EnableDhuhaAzanNotify", false);
                            MyCafeFront.mRenderer.bDhuhaNotify = false;
                            ptexture.color = new float[] {0.45f, 0.45f, 0.45f, 0.45f};
                        } else {
                            Log.d("331", "EnableDhuhaAzanNotify=true");
                            editor.putBoolean("EnableDhuhaAzanNotify", true);
                            MyCafeFront.mRenderer.bDhuhaNotify = true;
                            ptexture.color = new float[] {1.0f, 1.0f, 1.0f, 0.75f};
                        }
                        editor.commit();
                    } else if(ptexture.id.equals("fajr_notify")) {
                        if(!MyCafeFront.mRenderer.azan_notify)
                            break;
                        if(MyCafeFront.mRenderer.setting_locked)
                            break;

                        if(ptexture.display_mode == 0) {
                            ptexture.display_mode = 1;
                        } else {
                            ptexture.display_mode = 0;
                        }

                        SharedPreferences.Editor editor = settings.edit();

                        if (ptexture.display_mode == 0) {
                            Log.d("331", "EnableSubuhAzanNotify=false");
                            editor.putBoolean("EnableSubuhAzanNotify", false);
                            MyCafeFront.mRenderer.bSubuhNotify = false;
                            ptexture.color = new float[] {0.45f, 0.45f, 0.45f, 0.45f};
                        } else {
                            Log.d("331", "EnableSubuhAzanNotify=true");
                            editor.putBoolean("EnableSubuhAzanNotify", true);
                            MyCafeFront.mRenderer.bSubuhNotify = true;
                            ptexture.color = new float[] {1.0f, 1.0f, 1.0f, 0.75f};
                        }
                        editor.commit();
                    } else if(ptexture.id.equals("zohor_notify")) {
                        if(!MyCafeFront.mRenderer.azan_notify)
                            break;
                        if(MyCafeFront.mRenderer.setting_locked)
                            break;

                        if(ptexture.display_mode == 0) {
                            ptexture.display_mode = 1;
                        } else {
                            ptexture.display_mode = 0;
                        }

                        SharedPreferences.Editor editor = settings.edit();

                        if (ptexture.display_mode == 0) {
                            Log.d("331", "EnableZohorAzanNotify=false");
                            editor.putBoolean("EnableZohorAzanNotify", false);
                            MyCafeFront.mRenderer.bZohorNotify = false;
                            ptexture.color = new float[] {0.45f, 0.45f, 0.45f, 0.45f};
                        } else {
                            Log.d("331", "EnableZohorAzanNotify=true");
                            editor.putBoolean("EnableZohorAzanNotify", true);
                            MyCafeFront.mRenderer.bZohorNotify = true;
                            ptexture.color = new float[] {1.0f, 1.0f, 1.0f, 0.75f};
                        }
                        editor.commit();
                    } else if(ptexture.id.equals("asar_notify")) {
                        if(!MyCafeFront.mRenderer.azan_notify)
                            break;
                        if(MyCafeFront.mRenderer.setting_locked)
                            break;

                        if(ptexture.display_mode == 0) {
                            ptexture.display_mode = 1;
                        } else {
                            ptexture.display_mode = 0;
                        }

                        SharedPreferences.Editor editor = settings.edit();

                        if (ptexture.display_mode == 0) {
                            Log.d("331", "EnableAsarAzanNotify=false");
                            editor.putBoolean("EnableAsarAzanNotify", false);
                            MyCafeFront.mRenderer.bAsarNotify = false;
                            ptexture.color = new float[] {0.45f, 0.45f, 0.45f, 0.45f};
                        } else {
                            Log.d("331", "EnableAsarAzanNotify=true");
                            editor.putBoolean("EnableAsarAzanNotify", true);
                            MyCafeFront.mRenderer.bAsarNotify = true;
                            ptexture.color = new float[] {1.0f, 1.0f, 1.0f, 0.75f};
                        }
                        editor.commit();
                    } else if(ptexture.id.equals("maghrib_notify")) {
                        if(!MyCafeFront.mRenderer.azan_notify)
                            break;
                        if(MyCafeFront.mRenderer.setting_locked)
                            break;

                        if(ptexture.display_mode == 0) {
                            ptexture.display_mode = 1;
                        } else {
                            ptexture.display_mode = 0;
                        }

                        SharedPreferences.Editor editor = settings.edit();

                        if (ptexture.display_mode == 0) {
                            Log.d("331", "EnableMaghribAzanNotify=false");
                            editor.putBoolean("EnableMaghribAzanNotify", false);
                            MyCafeFront.mRenderer.bMaghribNotify = false;
                            ptexture.color = new float[] {0.45f, 0.45f, 0.45f, 0.45f};
                        } else {
                            Log.d("331", "EnableMaghribAzanNotify=true");
                            editor.putBoolean("EnableMaghribAzanNotify", true);
                            MyCafeFront.mRenderer.bMaghribNotify = true;
                            ptexture.color = new float[] {1.0f, 1.0f, 1.0f, 0.75f};
                        }
                        editor.commit();
                    } else if(ptexture.id.equals("isyak_notify")) {
                        if(!MyCafeFront.mRenderer.azan_notify)
                            break;
                        if(MyCafeFront.mRenderer.setting_locked)
                            break;

                        if(ptexture.display_mode == 0) {
                            ptexture.display_mode = 1;
                        } else {
                            ptexture.display_mode = 0;
                        }

                        SharedPreferences.Editor editor = settings.edit();

                        if (ptexture.display_mode == 0) {
                            Log.d("331", "EnableIsyakAzanNotify=false");
                            editor.putBoolean("EnableIsyakAzanNotify", false);
                            MyCafeFront.mRenderer.bIsyakNotify = false;
                            ptexture.color = new float[] {0.45f, 0.45f, 0.45f, 0.45f};
                        } else {
                            Log.d("331", "EnableIsyakAzanNotify=true");
                            editor.putBoolean("EnableIsyakAzanNotify", true);
                            MyCafeFront.mRenderer.bIsyakNotify = true;
                            ptexture.color = new float[] {1.0f, 1.0f, 1.0f, 0.75f};
                        }
                        editor.commit();
                    } else if(ptexture.id.equals("stop_azan")) {
                        // Stops azan playback, hides the stop button and its label, and moves the
                        // button back to 0,0.
                        Log.d("stop", "stop AzanPlayService");
                        Intent stopIntent = new Intent(this, AzanPlayService.class);
                        stopService(stopIntent);
                        ptexture.setInvisible();
                        ptexture.x = 0.0f;
                        ptexture.y = 0.0f;
                        TextObject lbl = MyCafeFront.mRenderer.tm.getObject("azan_stop_label");
                        if(lbl != null) {
                            lbl.setInvisible();
                        }
                    } else if(ptexture.id.equals("lock_setting")) {
                        TextObject lbl = MyCafeFront.mRenderer.tm.getObject("lock_setting_label");
                        if(lbl != null) {
                            SharedPreferences.Editor editor = settings.edit();
                            TextureObject texture_obj = (TextureObject) MyCafeFront.mRenderer.sceneSprite.texture_list.get("lock_setting");
                            // The lock flag is flipped and the label is set to the state just
                            // entered. While setting_locked is true, every notify toggle above
                            // exits early.
                            if(MyCafeFront.mRenderer.setting_locked) {
                                lbl.SetText("UNLOCK");
                                MyCafeFront.mRenderer.setting_locked = false;
                                lbl.color = new float[] {0.15f, 0.15f, 0.15f, 1.0f};
                                texture_obj.color = new float[] {0.75f, 0.75f, 0.75f, 0.75f};
                            } else {
                                lbl.SetText("LOCK");
                                MyCafeFront.mRenderer.setting_locked = true;
                                lbl.color = new float[] {0.75f, 0.75f, 0.75f, 0.75f};
                                texture_obj.color = new float[] {0.45f, 0.45f, 0.45f, 0.75f};
                            }
                            // The new lock state is saved after either branch. This runs only when
                            // the lock_setting_label object exists.
                            editor.putBoolean("setting_locked", MyCafeFront.mRenderer.setting_locked);
                            editor.commit();
                        }
                    } else if(ptexture.id.equals("hour_format")) {
                        SharedPreferences.Editor editor = settings.edit();
                        TextObject lbl = MyCafeFront.mRenderer.tm.getObject("hour_format_label");

                        // The 24-hour flag is flipped first, so the label and the stored
                        // pref24hrFormat both show the new format.
                        if(MyCafeFront.mRenderer.pref24hrFormat) {
                            MyCafeFront.mRenderer.pref24hrFormat = false;
                        } else {
                            MyCafeFront.mRenderer.pref24hrFormat = true;
                        }
                        if(lbl!=null) {
                            if(MyCafeFront.mRenderer.pref24hrFormat) {
                                lbl.SetText("24");
                            } else {
                                lbl.SetText("12");
                            }
                        }

                        editor.putBoolean("pref24hrFormat", MyCafeFront.mRenderer.pref24hrFormat);
                        editor.commit();
                        MyCafeFront.mRenderer.solatcalc.JakimIsyak="";
                    } else if(ptexture.id.equals("clock_wise")) {
                        if(ptexture.vert_mirror) {
                            ptexture.vert_mirror = false;
                        } else {
                            ptexture.vert_mirror = true;
                        }

                        // The frame, background and label are reset together to angle 0, and the
                        // three hands stop animating when the direction changes. The tasbih
                        // counter is also reset to 0.
                        MyCafeFront.mRenderer.solatclock.clock_frame.angle = 0.0f;
                        MyCafeFront.mRenderer.solatclock.clock_backgnd.angle = MyCafeFront.mRenderer.solatclock.clock_frame.angle;
                        MyCafeFront.mRenderer.solatclock.clock_label.angle = MyCafeFront.mRenderer.solatclock.clock_frame.angle;

                        MyCafeFront.mRenderer.solatclock.hour.setInanimate();
                        MyCafeFront.mRenderer.solatclock.minute.setInanimate();
                        MyCafeFront.mRenderer.solatclock.second.setInanimate();

                        // The anticlockwise preference is the inverse of the mirror flag. Case 306
                        // applies the same mapping when it restores the texture from settings.
                        MyCafeFront.mRenderer.prefAntiClockWise = !ptexture.vert_mirror;

                        SharedPreferences.Editor edit = settings.edit();
                        edit.putBoolean("prefAntiClockWise", MyCafeFront.mRenderer.prefAntiClockWise);
                        edit.commit();
                        MyCafeFront.mRenderer.solatclock.tasbih_counter = 0;
                        new Thread(new GenOldSolatImageTask(mUpdateHandler)).start();
                    } else if(ptexture.id.equals("disp_mode")) {
                        // second_step flips on every tap, so over the five-step display_mode cycle
                        // it does not come back in step with the mode.
                        MyCafeFront.mRenderer.solatclock.second_step = !MyCafeFront.mRenderer.solatclock.second_step;
                        ((GLWaktuSolat) MyCafeFront.mRenderer).display_mode++;
                        // display_mode cycles through 0 to 4. When it wraps back to 0, message 307
                        // or 308 is sent to reapply or replace the clock theme, the same way an
                        // asmaul_husna tap does.
                        if(((GLWaktuSolat) MyCafeFront.mRenderer).display_mode > 4) {
                            ((GLWaktuSolat) MyCafeFront.mRenderer).display_mode = 0;
                            if(!MyCafeFront.mRenderer.clock_theme_enabled) {
                                Message message = new Message();
                                message.what = 307;
                                mUpdateHandler.sendMessage(message);
                            } else {
                                Message message = new Message();
                                message.what = 308;
                                mUpdateHandler.sendMessage(message);
                            }
                        }

                        // Turns display_mode into a rotation of a quarter turn per step, since
                        // mode * PI * 360 / 4 / 180 equals mode * PI / 2. For example, mode 3
                        // gives 3 * PI / 2, about 4.712.
                        ptexture.angle = (float) (((GLWaktuSolat) MyCafeFront.mRenderer).display_mode *
                                Math.PI * 360.0 / 4.0) / 180.0f;

                        // This background alpha table must stay the same as the one in case 306:
                        // modes 2 and 4 give 0.65, mode 1 gives 0.45, mode 3 gives 1.0 and mode 0
                        // gives 0.25. Only mode 4 also regenerates the image in the background.
                        if(MyCafeFront.mRenderer.solatclock.backgnd_img_1 != null)
                            if(((GLWaktuSolat) MyCafeFront.mRenderer).display_mode == 4) {
                                MyCafeFront.mRenderer.solatclock.backgnd_img_1.color = new float[] {1.0f, 1.0f, 1.0f, 0.65f};
                                new Thread(new GenOldSolatImageTask(mUpdateHandler)).start();
                            } else if(((GLWaktuSolat) MyCafeFront.mRenderer).display_mode == 2) {
                                MyCafeFront.mRenderer.solatclock.backgnd_img_1.color = new float[] {1.0f, 1.0f, 1.0f, 0.65f};
                            } else if(((GLWaktuSolat) MyCafeFront.mRenderer).display_mode == 1) {
                                MyCafeFront.mRenderer.solatclock.backgnd_img_1.color = new float[] {1.0f, 1.0f, 1.0f, 0.45f};
                            } else if(((GLWaktuSolat) MyCafeFront.mRenderer).display_mode == 3) {
                                MyCafeFront.mRenderer.solatclock.backgnd_img_1.color = new float[] {1.0f, 1.0f, 1.0f, 1.0f};
                            } else {
                                MyCafeFront.mRenderer.solatclock.backgnd_img_1.color = new float[] {1.0f, 1.0f, 1.0f, 0.25f};
                            }

                        Log.d("mode", "disp_mode:" + ((GLWaktuSolat) MyCafeFront.mRenderer).display_mode);

                        SharedPreferences.Editor editor = settings.edit();
                        editor.putInt("display_mode", ((GLWaktuSolat) MyCafeFront.mRenderer).display_mode);
                        editor.putBoolean("disp_mode", ptexture.vert_mirror);
                        editor.commit();
                    }

                    // This is the shared feedback for case 330. Only branches that end without a
                    // break get it.
                    vb.vibrate(150L);

                    break;
                }

                case 404: {
                    // If no bitmap can be made from the view, nothing is written.
                    Bitmap shareBitmap = getViewBitmap((View) msg.obj);
                    if (shareBitmap!=null) {

                        File baseDir = BravivexApplication.get_external_path();
                        // The share image also has a fixed name and is replaced on every share.
                        File sharePhotoFile = new File(baseDir, "timeline_share.png");
                        if (sharePhotoFile.exists()) {
                            sharePhotoFile.delete();
                        }
                        try {
                            FileOutputStream out = new FileOutputStream(sharePhotoFile);
                            shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.flush();
                            out.close();
                            Log.d("save", sharePhotoFile.getAbsolutePath());
                            Intent intent = new Intent(this, ViewImageFull.class);
                            intent.putExtra("url_link", sharePhotoFile.getAbsolutePath());
                            intent.putExtra("whatsapp_only",true);
                            intent.putExtra("userid", userid);
                            startActivity(intent);

                        } catch (IOException e) { }
                        shareBitmap.recycle();
                    }

                    break;
                }

                case 910: {

                    Bitmap mBgBitmap = (Bitmap) msg.obj;

                    try {
                        File baseDir = BravivexApplication.get_external_path();
                        if (baseDir.exists()) {
                            if (!baseDir.exists() && !baseDir.exists()) {
                                baseDir.mkdir();
                            }

                            SharedPreferences preferences = PreferenceManager
                                    .getDefaultSharedPreferences(this);
                            File svalue = new File(baseDir, "backgnd_img_1.png");
                            FileOutputStream out;
                            try {
                                out = new FileOutputStream(svalue);
                                mBgBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                out.flush();
                                out.close();
                                SharedPreferences.Editor editor = preferences.edit();
                                // Only the file name is stored. Case 306 rebuilds the full path
                                // from get_external_path(), so both must use the same base
                                // directory.
                                editor.putString("backgnd_img_1", "backgnd_img_1.png");
                                editor.commit();
                            } catch (IOException e) {
                            }
                        }

                        // bitmap_list is also read by the renderer, so the background texture is
                        // added while _mutex is held.
                        MyCafeFront.mRenderer._mutex.lock();

                        // ServiceID backgnd_img_1 with z_order -2 puts this behind the clock. Case
                        // 306 uses the same id when it restores the background at start-up.
                        BitmapTexture ttx = new BitmapTexture(mBgBitmap, "backgnd_img_1.png");
                        ttx.y = 0.0f;
                        ttx.x = 0.0f;
                        ttx.w = 1.0f;
                        ttx.h = 1.0f;
                        ttx.mode = 1;
                        ttx.z_order = -2;
                        ttx.visible = true;
                        ttx.ServiceID = "backgnd_img_1";
                        ttx.touch_filtered = false;
                        MyCafeFront.mRenderer.bitmap_list.add(ttx);

                        MyCafeFront.mRenderer._mutex.unlock();

                        // The reward is sent only for a signed-in user. Otherwise the user is
                        // asked to log in.
                        if(myCafeFront.login_ok)
                            myCafeFront.add_reward("BACKGND", 1.0f, "Change background");
                        else
                            myCafeFront.showMsg("Please login to remove ads!");

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                }


                case 911: {
                    Bitmap mAdvBitmap = (Bitmap) msg.obj;
                    try {
                        File baseDir = BravivexApplication.get_external_path();

                        if (baseDir.exists()) {
                            if (!baseDir.exists() && !baseDir.exists()) {
                                baseDir.mkdir();
                            }

                            PreferenceManager.getDefaultSharedPreferences(this);

                            File sharePhotoFile = new File(baseDir, "crop_img.png");

                            FileOutputStream out;
                            try {
                                out = new FileOutputStream(sharePhotoFile);
                                mAdvBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                out.flush();
                                out.close();

                                Intent ci = new Intent(this, CropResizeActivity.class);
                                ci.putExtra("file", "crop_img.png");
                                ci.putExtra("width_ratio", 0.9f);
                                ci.putExtra("aspect_ratio", 1.0f);
                                // The crop result comes back with request code 5. The crop is
                                // square, with aspect 1.0, at 0.9 of the width.
                                startActivityForResult(ci, 5);
                            } catch (IOException e) {
                            }
                        }
                        // The bitmap has already been written to crop_img.png, which is the file
                        // the crop activity is given, so it can be recycled here.
                        mAdvBitmap.recycle();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                }

                // Code 900 is accepted and ignored.
                case 900:
                    break;

                case 62:
                    // Needs a non-empty jarray and a target EditText, or nothing is shown.
                    if (myCafeFront.softnetclass.jarray.length() > 0) {
                        if (msg.obj != null) {
                            myCafeFront.softnetclass.show_user_info(myCafeFront.softnetclass.jarray, (EditText) msg.obj);
                        }
                    }
                    break;



                case 44: {
                    JSONObject js = (JSONObject) msg.obj;

                    // Only an "access" value of exactly "OK" logs in. Any other value is shown to
                    // the user, and the login form is restored and enabled again.
                    if (js.optString("access").equals("OK")) {
                        userid = js.optString("ID");

                        // Reassigns the static editor and saves the user id and LOGIN_OK before
                        // the in-memory state changes.
                        editor = settings.edit();
                        editor.putString("point_value_section", "point_val");
                        editor.putString("user_id_section", "user_id_1");
                        editor.putString("user_id_1", userid);
                        editor.putBoolean("LOGIN_OK", true);
                        editor.commit();
                        login_ok = true;
                        mOpenHelper.save_meta_data("profile", "user_id", userid);
                        hideSoftKeyboard(mPasswordView);
                        // Removing the login view and copying userid into myCafeFront must happen
                        // before load_table and the server request.
                        rl.removeView(login_view);
                        myCafeFront.login_ok = true;
                        myCafeFront.userid = userid;
                        myCafeFront.load_table();
                        myCafeFront.proceed = true;

                        MyCafeFront.mRenderer.action_ball_visible = false;
                        myCafeFront.TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);
                        myCafeFront.do_svr_action(16, null, null, true);
                        break;
                    }
                    myCafeFront.showMsg(js.optString("access"));
                    loginbut.setEnabled(true);
                    login_view.findViewById(R.id.login_status).setVisibility(View.GONE);
                    login_view.findViewById(R.id.login_form).setVisibility(View.VISIBLE);
                    break;
                }

                case 45: {
                    JSONObject js = (JSONObject) msg.obj;

                    // A non-empty user_id means the identity exists. Otherwise the user is asked
                    // for an id, which is passed to create_fb_identity.
                    if (js.optString("user_id").length() > 0) {
                        userid = js.optString("user_id");
                        editor = settings.edit();
                        editor.putString("point_value_section", "point_val");
                        editor.putString("user_id_section", "user_id_1");
                        editor.putString("user_id_1", userid);
                        editor.putBoolean("LOGIN_OK", true);
                        editor.commit();
                        login_ok = true;
                        mOpenHelper.save_meta_data("profile", "user_id", userid);
                        rl.removeView(login_view);
                        myCafeFront.login_ok = true;
                        myCafeFront.userid = userid;
                        myCafeFront.load_table();
                        myCafeFront.proceed = true;
                        MyCafeFront.mRenderer.action_ball_visible = false;
                        myCafeFront.TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);
                        myCafeFront.do_svr_action(16, null, null, true);
                        break;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Enter userid:");

                    final EditText input = new EditText(this);
                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    builder.setView(input);

                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            loginProcedure.create_fb_identity(input.getText().toString());
                            hideSoftKeyboard(input);
                            dialog.dismiss();
                        }
                    });

                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    builder.show();

                    break;
                }

                case 46: {
                    JSONObject js = (JSONObject) msg.obj;

                    if (js.optString("user_id").length() > 0) {
                        userid = js.optString("user_id");

                        editor = settings.edit();
                        editor.putString("point_value_section", "point_val");
                        editor.putString("user_id_section", "user_id_1");
                        editor.putString("user_id_1", userid);
                        editor.putBoolean("LOGIN_OK", true);
                        editor.commit();
                        // On a new identity, the profile image is uploaded right after the id is
                        // saved.
                        loginProcedure.upload_profile_img(userid);
                        login_ok = true;
                        mOpenHelper.save_meta_data("profile", "user_id", userid);
                        rl.removeView(login_view);
                        myCafeFront.login_ok = true;
                        myCafeFront.userid = userid;
                        myCafeFront.load_table();
                        myCafeFront.proceed = true;
                        myCafeFront.TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);
                        myCafeFront.do_svr_action(16, null, null, true);
                        MyCafeFront.mRenderer.action_ball_visible = false;
                        break;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // This prompt appears when the requested login id was not accepted.
                    builder.setTitle("login id exist, enter a new one!");

                    final EditText input = new EditText(this);
                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    builder.setView(input);

                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            loginProcedure.create_fb_identity(input.getText().toString());
                            hideSoftKeyboard(input);
                            dialog.dismiss();
                        }
                    });

                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    builder.show();

                    break;
                }

                case 805: {
                    // Refuses to start a second adjustment while one is in progress. Case 5000
                    // clears this flag.
                    if (backgnd_adjusting)
                        break;

                    SharedPreferences preferences = PreferenceManager
                            .getDefaultSharedPreferences(this);
                    String svalue = preferences.getString("backgnd_img", "");

                    // backgnd_adjust is set to true before the file is checked. A missing image
                    // therefore still marks the adjustment as done, and it is not tried again.
                    if (!preferences.getBoolean("backgnd_adjust", false)) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("backgnd_adjust", true);
                        editor.commit();
                        File svalue_file = new File(svalue);
                        if (svalue_file.exists()) {
                            myCafeFront.ClockView.findViewById(R.id.gpuimage).setVisibility(View.VISIBLE);
                            ((ImageView) myCafeFront.ClockView.findViewById(R.id.clock_backgnd)).setImageBitmap(null);
                            myCafeFront.ClockView.findViewById(R.id.clock_backgnd).setVisibility(View.GONE);

                            mGPUImageView = (GPUImageView) myCafeFront.ClockView.findViewById(R.id.gpuimage);

                            if(mGPUImageView!=null) {
                                // The flag is raised only once a GPUImageView is found, so a
                                // missing view does not block later attempts.
                                backgnd_adjusting = true;
                                mGPUImageView.setImage(svalue_file);
                                mGPUImageView.setRatio(1.0f);
                                // The save is scheduled 2000 ms after the image is loaded into the
                                // filter view.
                                mSavingHandler.sleep(2000);
                            }
                        }
                    }
                    break;
                }

                case 803:
                    if (myCafeFront.ClockView != null) {
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("backgnd_img", "");
                        editor.commit();

                        String svalue = preferences.getString("backgnd_img", "");
                        File img_path = new File(svalue);
                        if(!img_path.exists())
                            img_path = new File(myCafeFront.directory, "def_back_wide.PNG");
                        if (img_path.exists()) {
                            img_path.delete();
                        }
                        AQuery aq = new AQuery(myCafeFront.ClockView);
                        // The image is loaded through AQuery with a target width of 300.
                        aq.id(R.id.clock_backgnd).image(img_path, 300);
                        myCafeFront.ClockView.findViewById(R.id.solat_clock_id).setBackgroundResource(R.color.adarkgreen);

                    }
                    break;

                case 5000: {
                    if(mGPUImageView!=null) {
                        mGPUImageView.setImage((Bitmap)null);
                    }
                    myCafeFront.ClockView.findViewById(R.id.gpuimage).setVisibility(View.GONE);
                    myCafeFront.ClockView.findViewById(R.id.clock_backgnd).setVisibility(View.VISIBLE);
                    myCafeFront.ClockView.findViewById(R.id.solat_clock_id).setBackgroundColor(Color.argb(0, 255, 255, 255));
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                    String svalue = preferences.getString("backgnd_img", "");
                    // The previous background file is deleted only when it is a different file.
                    // Saving to the same path keeps it.
                    if(!svalue.equals(((File)msg.obj).getAbsolutePath())) {
                        File sfile = new File(svalue);
                        if (sfile.exists()) {
                            sfile.delete();
                        }
                    }
                    SharedPreferences.Editor editor = preferences.edit();
                    Log.d("d", "saving...2" + ((File)msg.obj).getAbsolutePath());
                    // Store the new path, mark the adjustment done and clear backgnd_adjusting.
                    // Clearing it lets case 805 run again.
                    editor.putString("backgnd_img", ((File)msg.obj).getAbsolutePath());
                    editor.putBoolean("backgnd_adjust", true);
                    editor.commit();

                    backgnd_adjusting = false;
                    AQuery aq = new AQuery(myCafeFront.ClockView);
                    aq.id(R.id.clock_backgnd).image((File)msg.obj, 300);
                    break;
                }

                case 800: {
                    Intent intent = new Intent(this, SolatTimeOffset.class);
                    // The offset screen returns with request code 5001.
                    startActivityForResult(intent, 5001);
                    break;
                }

                case 802: {
                    // The picked image comes back with request code 1.
                    Intent intent = new Intent("android.intent.action.PICK");
                    intent.setType("image/*");
                    startActivityForResult(intent, 1);
                    break;
                }

                // Capture a photo into a newly created image file.
                case 600:
                case 801: {
                    File photoFile = null;
                    try {
                        // If the file cannot be created, no camera intent is started.
                        photoFile = createImageFile();
                    } catch (IOException ex) {
                    }
                    if (photoFile != null) {
                        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // "output" is the camera's target file, passed as a FileProvider content
                        // URI. The flag lets the camera app use that URI.
                        intent.putExtra("output",
                                FileProvider.getUriForFile(this, getResources().getString(com.softnetactif.lib.R.string.file_provider), photoFile));
                        startActivityForResult(intent, 2);
                    }
                    break;
                }

                case 345:
                    // The gallery opens only when a location is known.
                    if (mCurrentLocation != null) {
                        Intent ci = new Intent(this, ActivityGallery.class);
                        ci.putExtra("camera", false);
                        ci.putExtra("lat", mCurrentLocation.getLatitude());
                        ci.putExtra("lng", mCurrentLocation.getLongitude());
                        ci.putExtra("userid", userid);
                        startActivity(ci);
                    }
                    break;

                case 346:
                    // Reloads data and requests the server update, as after login.
                    myCafeFront.load_table();
                    myCafeFront.proceed = true;
                    myCafeFront.TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);
                    myCafeFront.do_svr_action(16, null, null, true);
                    break;

                case 700: {
                    // The tapped view is kept so case 701, the save_id given to the dialog, can
                    // write the edits back into this same view's JSON tag.
                    lview = (View) msg.obj;
                    JSONObject json = (JSONObject) lview.getTag();
                    CheckinFragment ccf = new CheckinFragment();
                    ccf.mContext = getApplicationContext();
                    ccf.mHandler = mUpdateHandler;
                    ccf.venueid = json.optString("venueid");
                    // The fragment reports through mUpdateHandler with code 701 once the venue has
                    // been edited.
                    ccf.save_id = 701;
                    ccf.Venuename = json.optString("name");
                    ccf.venue_desc = json.optString("venue_desc");
                    ccf.City = json.optString("city");
                    ccf.Locality = json.optString("locality");
                    ccf.venue_type = json.optString("venue_type");
                    ccf.venue_status = json.optString("venue_status");
                    ccf.Latitude = json.optDouble("lat");
                    ccf.Longitude = json.optDouble("lng");
                    ccf.userid = userid;
                    ccf.show(getSupportFragmentManager(), "MyDF");

                    break;
                }

                case 701: {
                    Log.d("MM", "601:");
                    Bundle b = msg.getData();

                    // lview must have been set by case 700 first. If it was not, the exception
                    // ends this case in the outer catch.
                    JSONObject json = (JSONObject) lview.getTag();
                    json.put("name", b.getString("name"));
                    json.put("venue_desc", b.getString("venue_desc"));
                    json.put("venue_status", b.getString("venue_status"));
                    json.put("city", b.getString("city"));
                    json.put("locality", b.getString("locality"));
                    json.put("venue_type", b.getString("venue_type"));
                    json.put("lat", b.getDouble("lat"));
                    json.put("lng", b.getDouble("lng"));
                    Log.d("MM", "601:1");
                    myCafeFront.update_venue(lview);
                    break;
                }

                case 2000: {
                    Intent intent = new Intent(this, VenueDetailActivity.class);
                    // An empty venueid opens the detail screen for a new venue, and it returns
                    // with request code 2001.
                    intent.putExtra("venueid", "");
                    intent.putExtra("userid", userid);
                    intent.putExtra("finish_on_done", true);
                    startActivityForResult(intent, 2001);
                    break;
                }

                case 2001: {

                    Bundle b = msg.getData();
                    // The icon depends on venue_type_id: 1 and 2 each have their own image, and
                    // any other value gets the default.
                    String bim = b.getInt("venue_type_id") == 1 ? "https://www.vendor.example/apps/images/ic_action_masjid_silhouette.png" : (b.getInt("venue_type_id") == 2 ? "https://www.vendor.example/apps/images/ic_action_restaurant_icon.png" : "https://www.vendor.example/apps/images/mycafe512iconnew.png");
                    JSONObject json = new JSONObject();
                    json.put("venueid", b.getString("venueid"));
                    json.put("name", b.getString("name"));
                    json.put("lat", b.getDouble("lat"));
                    json.put("lng", b.getDouble("lng"));
                    json.put("isbookmark", false);
                    json.put("member_status", 0);
                    json.put("locality", "");
                    json.put("city", "");
                    json.put("venue_desc", "");
                    json.put("distance", 0.0);
                    json.put("url_link", bim);
                    json.put("user_id", userid);
                    json.put("public_status", "PRIVATE");
                    View ncv = myCafeFront.add_nearby(json);
                    if(ncv!=null) {
                        // The card is three view widths wide and one high. For example, a
                        // viewWidth of 120 gives 360 x 120.
                        ncv.setLayoutParams(new ViewGroup.LayoutParams((3 * myCafeFront.viewWidth), myCafeFront.viewWidth));
                        // Inserting at index 0 puts the new venue first in the row.
                        myCafeFront.hrl2.addView(ncv,0);
                    }
                    break;
                }

                case 149: {
                    JSONObject jo = null;

                    jo = (JSONObject) msg.obj;

                    // getDouble throws if "reward" is missing, which ends the case before any
                    // dialog. Zero or less is reported as the daily limit having been reached.
                    double reward = jo.getDouble("reward");

                    String reward_desc;
                    if (reward > 0.0)
                        reward_desc = "You have earn " + String.valueOf(reward) + " reward point(s)";
                    else
                        reward_desc = "0 reward point, maximum reward per day already achieved!";

                    new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert)
                            .setTitle(reward_desc)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                    break;
                }

                case 3000: {
                    EditText et = (EditText) msg.obj;
                    // The EditText's tag carries the JSONArray to display.
                    JSONArray ja = (JSONArray) et.getTag();
                    myCafeFront.softnetclass.show_user_info(ja, et);
                    break;
                }

                case 1000:
                    load_profile();
                    break;

                case 920: {

                    // Snapshot mode is switched off before saving, so it ends even if writing the
                    // file fails.
                    if (MyCafeFront.mRenderer != null)
                        MyCafeFront.mRenderer.doSnapshot = false;
                    Bitmap bitmap = (Bitmap) msg.obj;
                    File baseDir = BravivexApplication.get_external_path();

                    // A fixed file name means each snapshot replaces the last one.
                    File sharePhotoFile = new File(baseDir, "app_share.png");
                    if (sharePhotoFile.exists()) {
                        sharePhotoFile.delete();
                    }
                    try {
                        FileOutputStream out = new FileOutputStream(sharePhotoFile);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                        out.close();

                        bitmap.recycle();

                        Log.d("save", sharePhotoFile.getAbsolutePath());
                        // share_mode 1 opens the gallery with the snapshot and needs a known
                        // location, or nothing opens. Any other value opens the full-screen
                        // viewer.
                        if(share_mode == 1) {
                            if (mCurrentLocation != null) {
                                Intent ci = new Intent(this, ActivityGallery.class);
                                ci.putExtra("camera", false);
                                ci.putExtra("lat", mCurrentLocation.getLatitude());
                                ci.putExtra("lng", mCurrentLocation.getLongitude());
                                ci.putExtra("userid", userid);
                                ci.putExtra("image_path", sharePhotoFile.getAbsolutePath());
                                startActivity(ci);
                            }
                        } else {
                            Intent intent = new Intent(this, ViewImageFull.class);
                            intent.putExtra("url_link", sharePhotoFile.getAbsolutePath());
                            intent.putExtra("text_info", true);
                            intent.putExtra("userid", userid);
                            intent.putExtra("whatsapp_only",false);
                            startActivity(intent);
                        }
                    } catch (IOException e) {
                    }
                    break;
                }

                case 930: {

                    Log.d("914", "venue_profile_img");
                    ActifQueue aq = (ActifQueue) msg.obj;
                    Bitmap fBit = (Bitmap) aq.obj;
                    JSONObject json = (JSONObject) aq.view.getTag();
                    DatabaseHandler helper = BravivexApplication.getHelper(this);
                    File baseDir = BravivexApplication.get_external_path();
                    String fPath = helper.get_link_file_by_id(json.optString("venueid") + "_profile");
                    Log.d("cache", fPath);
                    boolean file_exist = false;

                    if (fPath.length() > 0) {
                        File ifile = new File(baseDir, fPath);
                        file_exist = ifile.exists();
                        if (fBit == null)
                            fBit = BitmapFactory.decodeFile(ifile.getAbsolutePath());
                        // The radius is half the width, so a square bitmap becomes a circle. For
                        // example, 200 px wide gives a radius of 100.
                        Bitmap output = GLClockDesign.getRoundedCornerBitmap(fBit, fBit.getWidth() / 2);
                        // The source is recycled only when a new bitmap was returned, so a bitmap
                        // still in use is never freed.
                        if(output != fBit) {
                            fBit.recycle();
                            fBit = output;
                        }
                    } else if(fBit!=null) {
                        Bitmap output = GLClockDesign.getRoundedCornerBitmap(fBit, fBit.getWidth() / 2);
                        if(output != fBit) {
                            fBit.recycle();
                            fBit = output;
                        }
                    }

                    // The view is updated only when a cached file exists for this venue. A bitmap
                    // that arrives without one is rounded but not shown.
                    if (file_exist) {
                        try {
                            ((ImageView) aq.view.findViewById(R.id.mosque_image)).setImageBitmap(fBit);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    break;
                }

                case 306: {
                    // An empty ActiveAzanStr clears back_posted before the background is chosen.
                    final String azan_file2 = MyCafeFront.mRenderer.solatclock.ActiveAzanStr;
                    if (azan_file2.length() == 0)
                        MyCafeFront.mRenderer.back_posted = false;

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                    String svalue2 = preferences.getString("backgnd_img_1", "");

                    File filepath = null;
                    // The stored backgnd_img_1 name is resolved against the external path. If that
                    // file exists it is used. Otherwise a default texture is chosen, with alpha
                    // taken from display_mode.
                    if (svalue2.length() > 0) {
                        File baseDir = BravivexApplication.get_external_path();
                        filepath = new File(baseDir, svalue2);
                    }
                    if (filepath != null && filepath.exists()) {
                        Log.i("path", filepath.getAbsolutePath());
                        BitmapTexture bt_txt = new BitmapTexture(null, "");
                        bt_txt.y = 0.0f;
                        bt_txt.x = 0.0f;
                        bt_txt.w = 1.0f;
                        bt_txt.h = 1.0f;
                        bt_txt.mode = 5;
                        bt_txt.z_order = -2;
                        bt_txt.visible = true;
                        bt_txt.filename = svalue2;
                        bt_txt.resource_file = false;
                        bt_txt.ServiceID = "backgnd_img_1";
                        bt_txt.touch_filtered = false;
                        MyCafeFront.mRenderer.bitmap_list.add(bt_txt);
                    } else {
                        BitmapTexture bt_txt = new BitmapTexture(null, "");
                        bt_txt.s_x = 0.0f;
                        bt_txt.s_y = 0.0f;
                        bt_txt.s_w = 0.0f;
                        bt_txt.s_h = 0.0f;

                        if (((GLWaktuSolat) MyCafeFront.mRenderer).display_mode == 4) {
                            bt_txt.color = new float[] {1.0f, 1.0f, 1.0f, 0.65f};
                        } else if(((GLWaktuSolat) MyCafeFront.mRenderer).display_mode == 2) {
                            bt_txt.color = new float[] {1.0f, 1.0f, 1.0f, 0.65f};
                        } else if(((GLWaktuSolat) MyCafeFront.mRenderer).display_mode == 1) {
                            bt_txt.color = new float[] {1.0f, 1.0f, 1.0f, 0.45f};
                        } else if(((GLWaktuSolat) MyCafeFront.mRenderer).display_mode == 3) {
                            bt_txt.color = new float[] {1.0f, 1.0f, 1.0f, 1.0f};
                        } else {
                            bt_txt.color = new float[] {1.0f, 1.0f, 1.0f, 0.25f};
                        }

                        bt_txt.mode = 5;
                        bt_txt.texture_index = 0;
                        bt_txt.z_order = -2;
                        bt_txt.visible = true;
                        bt_txt.filename = "dubai_mosque";
                        bt_txt.ServiceID = "backgnd_img_1";
                        bt_txt.touch_filtered = false;

                        if (azan_file2.length() > 0) {
                            DatabaseHandler helper = BravivexApplication.getHelper(this);
                            String file_link = helper.get_meta_data("backgnd1", azan_file2);
                            if (file_link.length() > 0) {
                                File linkpath = new File(file_link);
                                // Maps a stored link onto the local uploads folder by its last
                                // path segment. For example, ".../pics/a1.jpg" becomes
                                // "uploads/a1.jpg".
                                String imgpath = "uploads/" + file_link.substring(file_link.lastIndexOf("/") + 1);
                                File baseDir = BravivexApplication.get_external_path();
                                File img_file = new File(baseDir, imgpath);

                                if (!img_file.exists()) {
                                    Log.d("mainActivity", "not found imgpath:"+file_link);
                                    // If the upload copy is missing, it is moved in. Only when the
                                    // move produced the file does the stored link point to it, so
                                    // later loads skip this step.
                                    BravivexApplication.move2internal(imgpath);
                                    if(img_file.exists()) {
                                        helper.save_meta_data("backgnd1", azan_file2, img_file.getAbsolutePath());
                                    }
                                }
                                if (img_file.exists())
                                    linkpath = img_file;
                                // The texture switches to the uploaded file only when that file or
                                // the linked path exists. Otherwise it keeps the default filename.
                                if (linkpath.exists()) {
                                    bt_txt.filename = "uploads/" + file_link.substring(file_link.lastIndexOf("/") + 1);
                                    Log.d("file", bt_txt.filename);
                                    bt_txt.resource_file = false;
                                }
                            }
                        }
                        MyCafeFront.mRenderer.bitmap_list.add(bt_txt);
                    }

                    MyCafeFront.mRenderer._mutex.lock();

                    // Settings are reloaded under the mutex. The clock_wise mirror is then set to
                    // the inverse of prefAntiClockWise, the same rule used when that button is
                    // tapped.
                    TextureObject texture_obj = (TextureObject) MyCafeFront.mRenderer.sceneSprite.texture_list.get("clock_wise");
                    if(texture_obj!=null) {
                        MyCafeFront.mRenderer.reloadsettings();
                        if(MyCafeFront.mRenderer.prefAntiClockWise)
                            texture_obj.vert_mirror = false;
                        else
                            texture_obj.vert_mirror = true;
                    }

                    MyCafeFront.mRenderer._mutex.unlock();

                    // Location and prayer-time setup run after the background texture has been
                    // queued.
                    MyCafeFront.mRenderer.gen_Location();
                    MyCafeFront.mRenderer.setup_solat_type();
                    break;
                }

                case 304:
                    new Thread(new GenOldSolatImageTask(mUpdateHandler)).start();
                    break;

                case 305: {
                    Bitmap mImgBitmp = (Bitmap) msg.obj;

                    if (mImgBitmp != null) {
                        // Result of the solat image task. It is added at z_order 0, above the
                        // background at -2.
                        MyCafeFront.mGLView.mRenderer._mutex.lock();
                        BitmapTexture ttex = new BitmapTexture(mImgBitmp, "solat_old_display.png");
                        ttex.mode = 1;
                        ttex.z_order = 0;
                        ttex.visible = true;
                        ttex.ServiceID = "solat_old_display";
                        ttex.touch_filtered = false;
                        MyCafeFront.mRenderer.bitmap_list.add(ttex);

                        MyCafeFront.mRenderer._mutex.unlock();

                        // The style is copied to the renderer only once an image has arrived.
                        MyCafeFront.mRenderer.solatclock.display_style = myCafeFront.display_style;
                        Log.d("style", String.valueOf(myCafeFront.display_style));
                    }

                    break;
                }

                case 307:
                    MyCafeFront.mRenderer._mutex.lock();
                    MyCafeFront.mRenderer.set_clock_theme();
                    MyCafeFront.mRenderer._mutex.unlock();
                    break;

                // Swaps in the plain clock made from location.png: label, frame and the three
                // hands, with z_order 1 to 5. All of them start invisible, and the list is changed
                // while the renderer mutex is held.
                case 308: {
                    MyCafeFront.mRenderer._mutex.lock();

                    BitmapTexture ttex = new BitmapTexture(null, "");

                    // Only the last value given to each source-rect field takes effect. This
                    // clock_label rect is set twice to the same 501, 1, 398 x 398.
                    ttex.s_x = 501.0f;
                    ttex.s_y = 1.0f;
                    ttex.s_w = 398.0f;
                    ttex.s_h = 398.0f;

                    ttex.s_x = 501.0f;
                    ttex.s_y = 1.0f;
                    ttex.s_w = 398.0f;
                    ttex.s_h = 398.0f;

                    ttex.color2 = new float[] {0.0f, 0.75f, 1.0f, 1.0f};
                    ttex.mode = 5;

                    ttex.texture_index = 0;
                    ttex.resource_file = false;
                    ttex.filename = "location.png";
                    ttex.ServiceID = "clock_label";
                    ttex.z_order = 1;
                    ttex.visible = false;

                    // These are the hand lengths in pixels used with these textures: second 55,
                    // minute 150, hour 84.
                    MyCafeFront.mRenderer.second_pixel = 55.0f;
                    MyCafeFront.mRenderer.minute_pixel = 150.0f;
                    MyCafeFront.mRenderer.hour_pixel = 84.0f;

                    MyCafeFront.mRenderer.bitmap_list.add(ttex);

                    ttex = new BitmapTexture(null, "");

                    // The clock_frame rect is assigned several times. The values that remain are
                    // s_x 400, s_y 800 and 400 x 400.
                    ttex.s_x = 0.0f;
                    ttex.s_y = 400.0f;
                    ttex.s_w = 400.0f;
                    ttex.s_h = 400.0f;

                    ttex.s_y = 1200.0f;
                    ttex.s_w = 400.0f;
                    ttex.s_h = 400.0f;

                    ttex.s_x = 400.0f;
                    ttex.s_y = 400.0f;
                    ttex.s_w = 400.0f;
                    ttex.s_h = 400.0f;

                    ttex.s_y = 800.0f;
                    ttex.s_w = 400.0f;
                    ttex.s_h = 400.0f;

                    ttex.color = new float[] {0.75f, 0.75f, 0.75f, 0.75f};
                    ttex.color2 = new float[] {0.95f, 0.95f, 0.0f, 0.45f};
                    ttex.mode = 5;
                    ttex.z_order = 2;
                    ttex.visible = false;

                    ttex.texture_index = 0;
                    ttex.priority = 0;
                    ttex.resource_file = false;
                    ttex.filename = "location.png";
                    ttex.ServiceID = "clock_frame";
                    ttex.angle = 0.0f;
                    MyCafeFront.mRenderer.bitmap_list.add(ttex);

                    ttex = new BitmapTexture(null, "");

                    ttex.s_x = 329.0f;
                    ttex.s_y = 3.0f;
                    ttex.s_w = 154.0f;
                    ttex.s_h = 362.0f;

                    ttex.color = new float[] {1.0f, 0.75f, 0.0f, 0.75f};
                    ttex.mode = 3;
                    ttex.texture_index = 0;
                    ttex.z_order = 3;
                    ttex.ServiceID = "hour";
                    ttex.visible = false;
                    MyCafeFront.mRenderer.bitmap_list.add(ttex);

                    ttex = new BitmapTexture(null, "");

                    ttex.s_x = 728.0f;
                    ttex.s_y = 83.0f;
                    ttex.s_w = 68.0f;
                    ttex.s_h = 515.0f;

                    ttex.color = new float[] {1.0f, 0.85f, 0.0f, 0.75f};
                    ttex.mode = 3;
                    ttex.texture_index = 0;
                    ttex.z_order = 4;
                    ttex.ServiceID = "minute";
                    ttex.visible = false;
                    MyCafeFront.mRenderer.bitmap_list.add(ttex);

                    ttex = new BitmapTexture(null, "");

                    ttex.s_x = 618.0f;
                    ttex.s_y = 399.0f;
                    ttex.s_w = 23.0f;
                    ttex.s_h = 193.0f;

                    ttex.color = new float[] {1.0f, 0.5f, 0.0f, 0.5f};
                    ttex.mode = 3;
                    ttex.texture_index = 0;
                    ttex.z_order = 5;
                    ttex.ServiceID = "second";
                    ttex.visible = false;
                    MyCafeFront.mRenderer.bitmap_list.add(ttex);

                    // The flag is set false just above, so "clock_theme" is always stored as false
                    // in this case.
                    MyCafeFront.mRenderer.clock_theme_enabled = false;

                    SharedPreferences.Editor editor = settings.edit();
                    if(!MyCafeFront.mRenderer.clock_theme_enabled)
                        editor.putBoolean("clock_theme", false);
                    else
                        editor.putBoolean("clock_theme", true);
                    editor.commit();

                    MyCafeFront.mRenderer._mutex.unlock();
                    break;
                }

                case 309:
                    Log.d("test_play", "ringer_normal");
                    // From API 26 (O) on, ActifNotification is used, and ActifNotificationLollipop
                    // below that. Both are created only for their side effects.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Intent sintent = new Intent("com.bravivex.prayertime.ACTION_ONE");
                        sintent.putExtra("ringer_normal", true);
                        new ActifNotification(this, sintent, false, true, "update");
                    } else {
                        Intent sintent = new Intent("com.bravivex.prayertime.ACTION_ONE");
                        sintent.putExtra("ringer_normal", true);
                        new ActifNotificationLollipop(this, sintent, false, true, "update");
                    }
                    break;

                default:
                    break;
            }

        } catch(Exception ex) {
        }
    }

}
