/*
 * Runs the main screen of a prayer-time app. onCreate loads counters and first-run defaults into
 * the default SharedPreferences, walks the location, camera and storage permission prompts, copies
 * the bundled Quran database, draws a label image and starts location updates; setLoginState then
 * builds the drawer, the shortcuts and the MyCafeFront object that owns the clock views.
 * Background work and MyCafeFront reach the activity through mUpdateHandler, whose messages
 * activity_handleMessage dispatches on the main thread by their what code. Results from launched
 * screens arrive in onActivityResult by request code, and app broadcasts arrive in
 * DataUpdateReceiver, which onResume registers and onPause removes. The nested image tasks decode,
 * rotate and scale pictures off the main thread and post the bitmaps back as messages 305 and 911,
 * while translateLocation turns coordinates into a city and country kept in preferences.
 */
package com.bravivex.prayertime;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.BravivexApplication;
import com.softnetactif.lib.LoginProcedure;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import org.json.JSONException;
import org.json.JSONObject;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.bravivex.lib.ActifQueue;
import com.bravivex.lib.BitmapTexture;
import com.bravivex.lib.GLClockDesign;
import com.bravivex.lib.IQRunnableBmp;
import com.bravivex.lib.JSONfunctions;
import com.bravivex.lib.LoadImageFileTask;
import com.bravivex.lib.TextObject;
import com.bravivex.lib.TextureObject;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.softnetactif.lib.ActivityGallery;
import com.softnetactif.lib.CheckinFragment;
import com.softnetactif.lib.CropResizeActivity;
import com.softnetactif.lib.FindActivity;
import com.softnetactif.lib.NearbyActivity;
import com.softnetactif.lib.NewQiblatDirection;
import com.softnetactif.lib.NotificationActivity;
import com.softnetactif.lib.PlayQuranActivity;
import com.softnetactif.lib.QuranicSuraListActivity;
import com.softnetactif.lib.VenueDetailActivity;
import com.softnetactif.lib.ViewImageFull;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import org.json.JSONArray;

/**
 * Implements the drawer listener so onNavigationItemSelected receives drawer menu taps;
 * setLoginState registers it. Much state lives in fields shared between lifecycle methods, message
 * cases and callbacks, and the static settings and editor fields are reassigned from several
 * places, so a method reading settings sees whichever preferences object was assigned last.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    private static final String TAG="mainActivity";

    /**
     * Passed with the overlay-permission settings screen in accessDrawOverlays. onActivityResult
     * has no case for this code, so returning from that screen changes nothing here; the overlay
     * state is read again the next time checkPermission runs.
     */
    static public final int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE=5469;

    /**
     * Base address for the web registration page opened from the login view's register button,
     * which appends the apps registration path to it.
     */
    private String solat_svr = "https://www.solat-server.example/";

    private static final String nearby_svr="https://www.prayer-app.example/";


    /**
     * Created in the floating button's listener when nobody is logged in, and given mUpdateHandler
     * as its handler. The login replies handled in cases 44 to 46 of activity_handleMessage call
     * back into it and into the login view, so those cases assume the login form path ran first.
     */
    private LoginProcedure loginProcedure;
    /**
     * Application-wide database helper. Its get_meta_data and save_meta_data calls keep string
     * flags by section and key, such as db/gen for the Quran database copy, launch/count,
     * appoverlay/requested and azan/reset; get_meta_data returns the given default when a key is
     * absent.
     */
    private DatabaseHandler mOpenHelper;
    /**
     * Request codes for onActivityResult. REQUEST_PICK_CAMERA and REQUEST_CODE_LOCATION share the
     * value 2, and REQUEST_LOCATION_SERVICE and REQUEST_CODE_EXTERNAL_STORAGE share 3, without
     * clashing, because one of each pair is an activity result and the other a permission result,
     * delivered to different callbacks.
     */
    private static final int REQUEST_PICK_IMAGE = 1;
    private static final int REQUEST_PICK_CAMERA = 2;
    /**
     * The crop screen started from case 911 answers with this code; onActivityResult then copies
     * the cropped file into the clock background.
     */
    private static final int REQUEST_PICK_CROP_IMAGE = 5;
    /**
     * Hidden in setLoginState. Its click listener either reloads the logged-in view or opens the
     * login form, and hides the button in both paths.
     */
    private FloatingActionButton fab;
    private boolean mCanShowAd=false;


    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static int UNIQUE_FRAGMENT_GROUP_ID = 1300;



    /**
     * The login_layer container that receives the inflated login form; cases 44 to 46 remove the
     * form from it after a successful login.
     */
    private LinearLayout rl;
    boolean bloading = false;




    /**
     * Built by setLoginState near the end of onCreate and kept for the activity's life. Many
     * message cases and listeners dereference it without a null test and rely on the try in
     * activity_handleMessage; others, such as onResume, some DataUpdateReceiver paths and
     * onLocationChanged, test it first.
     */
    private MyCafeFront myCafeFront=null;



    /**
     * Request code for the system location settings screen; its result re-checks the GPS and
     * network providers in onActivityResult.
     */
    private static final int REQUEST_LOCATION_SERVICE=3;
    private static final int REQUEST_CODE_LOCATION = 2;


    /**
     * Static, so they are shared by all code in this class and outlive one activity instance.
     * settings is reassigned in onCreate, generate_imp_image, setBadge, the 1080 result and the
     * LOCATION_UPDATE receiver, and editor holds whichever editor was opened last; each place that
     * writes through editor opens a fresh one just before.
     */
    static SharedPreferences settings;
    static SharedPreferences.Editor editor;
    /**
     * Absolute path of the temporary camera file made by createImageFile; the REQUEST_PICK_CAMERA
     * result turns it back into a file Uri, so it has to survive until the camera returns.
     */
    String mCurrentPhotoPath;






    /**
     * Upper-case hex digest written by getKeyHash; with several signing certificates it holds the
     * digest of the last one.
     */
    private String ShaString="";


    /**
     * True while case 805 is loading the saved background into the GPU image view; further 805
     * messages are ignored until case 5000 clears it after the filtered image has been saved.
     */
    private boolean backgnd_adjusting = false;

    /**
     * Read from preferences in onCreate; when true, the stored PreSubuhDuration is clamped to at
     * most 9.
     */
    private boolean ImsakEnabled=true;
    /**
     * Mirrors the prefAutoRingerSilent preference read in onCreate; CheckNotificationPolicyAccess
     * asks for do-not-disturb policy access only when it is true.
     */
    boolean prefAutoRingerSilent=true;

    /**
     * Chooses where the snapshot saved by case 920 goes: 1 opens the gallery with the current
     * location, any other value opens the full-screen image viewer. share_interface sets it to 0.
     */
    private int share_mode = 0;
    private String old_userid;
    static String deviceId;

    private View active_ll;
    private LinearLayout ll_home;
    private LinearLayout ll_myvenue;
    private LinearLayout ll_nearby;
    private LinearLayout ll_news;
    private View login_view;
    private Button loginbut;
    /**
     * View of the venue, menu or event being edited. Case 700 sets it from msg.obj; case 701, the
     * 160 and 161 results and dialogClickListener read its tag, so they act on whichever view case
     * 700 stored last.
     */
    private View lview;
    /**
     * GPU filter view used when there is no OpenGL clock; handleImage and case 805 load a picture
     * into it, and saveImage later saves the filtered result.
     */
    private GPUImageView mGPUImageView;
    private EditText mPasswordView;
    /**
     * Null until an interstitial finishes loading. onResume starts a load only while it is null,
     * so one instance loads at most one ad.
     */
    private InterstitialAd mInterstitialAd = null;
    /**
     * Set from the 200 result's coordinates just before message 1800 is posted.
     */
    private Location mLocation = null;
    /**
     * Menu items captured in onPrepareOptionsMenu; show_lang_options rewrites the language item's
     * title after a choice, which needs the menu to have been prepared first.
     */
    private MenuItem language = null;
    private MenuItem quran_item = null;
    /**
     * Copied from mOpenHelper.isActivate() in onCreate. onCreate sets login_ok to false before its
     * last test of it, so that test sets this to true; onResume loads an interstitial only while
     * it is true.
     */
    private boolean isNotActivate = true;
    /**
     * Set when onResume starts loading an interstitial. Case 7777 reveals the main layout only
     * while it is false, leaving that to the ad callbacks otherwise.
     */
    private boolean ads_init = false;
    /**
     * Starts from the ads_loaded intent extra and is set to true at the end of every onResume, so
     * an interstitial is considered only on the first resume of an instance that was not started
     * with the extra.
     */
    private boolean ads_loaded = false;
    /**
     * The bottom shortcut last marked current; setLoginState points it at the settings shortcut,
     * and the shortcut listeners update it before opening their screens.
     */
    private LinearLayout curll = null;
    /**
     * Set once the MEDIA_PLAY broadcast has started AzanPlayService on Android 10 and later.
     * Nothing here resets it, so one activity instance starts the service at most once from that
     * broadcast.
     */
    private boolean start_play = false;
    /**
     * Created lazily in onResume and registered there for several actions, both as a normal
     * receiver and with LocalBroadcastManager; onPause removes both registrations.
     */
    private DataUpdateReceiver dataUpdateReceiver = null;
    /**
     * Latest location from the update callback or onLocationChanged. Cases 345 and 920 open the
     * gallery only when it is not null.
     */
    private Location mCurrentLocation = null;
    /**
     * The update callback and client are kept in fields so the callback can remove itself from
     * fusedClient after the first usable location.
     */
    private LocationCallback locationCallback = null;
    private FusedLocationProviderClient fusedClient = null;
    private boolean do_once = false;
    /**
     * Whether the user already chose to rate the app, from the RATED preference; while false the
     * back key and drawer taps can prompt for a rating.
     */
    private boolean brated = false;
    /**
     * Value of auto_nearby_venue read in onCreate; setLoginState uses it to set the header switch,
     * whose listener writes the preference directly.
     */
    private boolean auto_nearby_venue = true;
    /**
     * Debounces saveImage: each sleep call drops the pending save and schedules a new one, so only
     * the last of several quick picture loads is saved.
     */
    private SavingHandler mSavingHandler = new SavingHandler();
    /**
     * Vibrator for the tactile feedback given to clock texture taps in case 330.
     */
    Vibrator vb = null;
    /**
     * Launch counter kept in meta launch/count. onCreate saves the incremented value only while it
     * is below 5, so the stored value stops at 4 and the in-memory value reaches at most 5;
     * onResume needs it above 2 before loading an ad.
     */
    private int launch_count = 0;
    /**
     * Copy of the TIMES_RUN preference after onCreate's increment, capped at 100. A value of 1
     * means a first start, which writes the default durations, and onResume requires more than 3
     * for an ad.
     */
    private int times_run = 0;
    String sharedPrefDbName = "SOLAT";
    private boolean admod_ads_enable = false;

    /**
     * Bound to the main looper, so messages sent from background threads such as
     * GenOldSolatImageTask and the image loaders are handled on the UI thread, where
     * activity_handleMessage may touch views.
     */
    Handler mUpdateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            activity_handleMessage(msg);
        }
    };

    /**
     * Confirms the menu editor dialog. Only the positive button acts, and only when the name field
     * is not empty: the edited fields go into temporary keys on the menu JSON, and server action
     * 47 is started with the view that carries it.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // lview's tag is the menu's row view, and that view's tag is the menu JSON object,
                // so the two getTag calls must follow that nesting.
                View v = (View) lview.getTag();
                JSONObject menu = (JSONObject) v.getTag();
                EditText menu_name = (EditText) lview.findViewById(R.id.menu_name);
                if (menu_name.getText().toString().length() > 0) {
                    try {
                        menu.put("menu_name_temp", menu_name.getText().toString());
                        menu.put("share", 1);
                        EditText menu_desc = (EditText) lview.findViewById(R.id.menu_desc_id);
                        menu.put("menu_desc_temp", menu_desc.getText().toString());
                        EditText sub_category = (EditText) lview.findViewById(R.id.sub_category);
                        menu.put("sub_category_temp", sub_category.getText().toString());
                        EditText price_unit = (EditText) lview.findViewById(R.id.price_unit);
                        // The price must parse as a double. Blank or non-numeric text sends
                        // nothing.
                        menu.put("price_unit_temp", Double.valueOf(price_unit.getText().toString()));
                        RadioGroup radioGroup = (RadioGroup) lview.findViewById(R.id.myRadioGroup);
                        // Food is stored when the food radio button is checked; any other choice,
                        // including none, is stored as drink.
                        if (radioGroup.getCheckedRadioButtonId() == R.id.food_id)
                            menu.put("menu_type_temp", "FOOD");
                        else
                            menu.put("menu_type_temp", "DRINK");
                        // do_svr_action returns false while another request is running; the
                        // message tells the user which case applied.
                        if (!myCafeFront.do_svr_action(47, v, null, true))
                            myCafeFront.showMsg("process busy!");
                        else
                            myCafeFront.showMsg("Wait...");
                    } catch (JSONException | NumberFormatException e) {
                        // the menu is not sent
                    }
                }
            }
        }
    };




    /**
     * Formats a byte array as upper-case hex with two digits per byte. The BigInteger has signum
     * 1, so bytes are read as unsigned, and the width bytes.length*2 keeps leading zeros: bytes
     * 0x00 0x0A give 10, formatted with %04X as 000A.
     */
    public static String toHex(byte[] bytes) {
        BigInteger bi = new BigInteger(1, bytes);
        return String.format("%0" + (bytes.length << 1) + "X", bi);
    }
    /**
     * Computes the digest named by algo over each signing certificate of this package and logs it;
     * ShaString keeps the last one. Package, algorithm and other errors are logged and leave
     * ShaString as it was.
     */
    private void getKeyHash(String algo){
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance(algo);
                md.update(signature.toByteArray());
                ShaString=toHex(md.digest());
                Log.e("KeyHash", algo+":"+ShaString);

            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("KeyHash", "name not found:"+e.toString());


        } catch (NoSuchAlgorithmException e) {
            Log.e("KeyHash", "no such an algorithm:"+e.toString());

        }
        catch (Exception e) {
            Log.e("KeyHash", "exception:"+e.toString());

        }
    }
    /**
     * Copies the bundled quran.db asset to the app's actif_quran database path when that file is
     * absent, or in every case when overwrite is true. The open database is closed first so the
     * file can be replaced, and SolatApplication.getQuranDB reopens it at the end whether or not
     * the copy worked.
     */
    public void installDatabaseFromAssets(Context context, boolean overwrite) {
        InputStream inputStream = null;
        try {
            SolatApplication.closeQuranDB();
            String DB_PATH=context.getDatabasePath("actif_quran").getPath();
            File database = new File(DB_PATH);
            if (overwrite) {
                if (database.exists()) {
                    // Deleting here makes the existence test below start a fresh copy.
                    database.delete();
                }
            }
            if (!database.exists()) {
                inputStream = context.getAssets().open("quran.db");
                if (inputStream != null) {
                    FileOutputStream fileOutputStream = null;
                    try {
                        fileOutputStream = new FileOutputStream(database);
                        int read;
                        byte[] buffer = new byte[1024];
                        // Copies in 1 KB chunks until read reports the end of the asset with -1.
                        while ((read = inputStream.read(buffer)) > 0) {
                            fileOutputStream.write(buffer, 0, read);
                        }
                    } finally {
                        if (fileOutputStream != null) fileOutputStream.close();
                    }
                }
            }
        } catch (Exception e) {
            // a failed copy leaves no partial file and is tried again at the next start
            context.getDatabasePath("actif_quran").delete();
            mOpenHelper.save_meta_data("db", "gen", "0");
        } finally {
            try {
                if (inputStream != null) inputStream.close();
            } catch (Exception e) {
            }
        }
        SolatApplication.getQuranDB(this);
    }


    /**
     * Runs the start-up steps in order: layout, Firebase and ads set-up, counters, exact-alarm and
     * permission prompts, first-run defaults, the label image, the Quran database, the FCM token,
     * setLoginState and location updates. setLoginState must run before anything that uses
     * myCafeFront, and the permission prompts only start dialogs whose answers arrive later in
     * onRequestPermissionsResult.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A caller that passes ads_loaded true keeps onResume from loading an interstitial for
            // this instance.
            ads_loaded=extras.getBoolean("ads_loaded",false);
        }
        setContentView(R.layout.activity_main);
        // The clock area, its button row and the action bar stay hidden until case 7777, an
        // interstitial callback or a granted storage permission reveals them.
        View fragment_scroll =findViewById(R.id.fragment_scroll_id);
        fragment_scroll.setVisibility(View.GONE);
        View event_list_buttons33=findViewById(R.id.event_list_buttons33);
        event_list_buttons33.setVisibility(View.GONE);
        vb = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
        FirebaseApp.initializeApp(MainActivity.this);
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        // Ads initialization runs asynchronously; the callback only logs, and nothing else waits
        // for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d("ads","mobileads completed!");
            }
        });
        mOpenHelper=SolatApplication.getHelper(this);
        // The ads network name defaults to admob. A stored value of inmobi is not passed on, which
        // leaves the application's own choice unchanged; onResume loads an interstitial only when
        // the application reports admob.
        String adsnetwork=mOpenHelper.get_meta_data("ads", "network","admob");
        String launch=mOpenHelper.get_meta_data("launch", "count","0");
        launch_count=Integer.parseInt(launch);
        ++launch_count;
        // Example: a stored 2 gives launch_count 3, which is saved; a stored 4 gives 5, which is
        // not, so the stored count stays at 4.
        if (launch_count<5) {
            launch=String.valueOf(launch_count);
            mOpenHelper.save_meta_data("launch", "count",launch);
        }
        Log.d("ads_network",adsnetwork);
        if (!adsnetwork.equals("inmobi"))
            SolatApplication.set_ads_network(adsnetwork);
        Log.d("deviceid",BravivexApplication.getDeviceId(this));
        isNotActivate=mOpenHelper.isActivate();
        settings=PreferenceManager.getDefaultSharedPreferences(this);
        // On Android 12 and later the exact-alarm check runs once per install: the meta flag is
        // set to 1 before testing, so the settings screen opens at most once even if the user
        // leaves it without granting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            String val=mOpenHelper.get_meta_data("set", "exact_alarm","0");
            if (val.equals("0")) {
                mOpenHelper.save_meta_data("set", "exact_alarm","1");
                AlarmManager alarmManager= (AlarmManager)getSystemService(ALARM_SERVICE);
                Log.d("mainActivity","SCHEDULE_EXACT_ALARM:checking :"+val);
                if(!alarmManager.canScheduleExactAlarms()){
                    Log.d("mainActivity","SCHEDULE_EXACT_ALARM:checking not granted");
                    Uri packageUri = Uri.parse("package:" + getPackageName());
                    Intent intent=  new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, packageUri);
                    startActivity(intent);
                }

            }
        }

        // Only one prompt is started by this chain per start: missing fine location shows the
        // disclosure, else missing camera is requested, else storage access. The later steps
        // happen from onRequestPermissionsResult or on a later start.
        if (checkSelfPermission( Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {// Permission is not granted
            Log.i(TAG,"ACCESS_FINE_LOCATION NOT GRANTED");
            prominentLocationDisclosure();
        }
        else {
            Log.i(TAG,"ACCESS_FINE_LOCATION GRANTED");
            if (checkSelfPermission( Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {// Permission is not granted
                requestPermissions(new String[]{Manifest.permission.CAMERA},
                        REQUEST_CODE_EXTERNAL_CAMERA);
            }
            else {
                Log.i(TAG,"ACCESS_FINE_LOCATION GRANTED");
                // checkPermission2 treats Android 11 and later as granted; on older versions
                // WRITE_EXTERNAL_STORAGE is requested, and its grant reveals the main layout in
                // onRequestPermissionsResult.
                if (!checkPermission2()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        try {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
                            startActivityForResult(intent, 2296);
                        } catch (Exception e) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                            startActivityForResult(intent, 2296);
                        }
                    } else {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_CODE_EXTERNAL_STORAGE);
                    }
                }
            }
        }
        times_run = settings.getInt("TIMES_RUN", 0);
        prefAutoRingerSilent=settings.getBoolean("prefAutoRingerSilent", true);
        Log.d(TAG,"daylight="+settings.getString("daylight", "0"));
        Log.d(TAG,"Juristic="+settings.getString("Juristic", "1.0"));
        // The count is capped at 100 so it stops growing after 100 starts; the code here only
        // compares it with small thresholds.
        ++times_run;
        if (times_run>100)
            times_run=100; //just in case of overflow!
        editor=settings.edit();
        editor.putInt("TIMES_RUN", times_run);

        // times_run is 1 only on the first start, so these default durations and auto-silent
        // minutes are written once and later starts keep the user's values.
        if (times_run < 2) {
            editor.putString("TAHAJUDTIME2", "60");
            editor.putString("TAHAJUDTIME3", "45");
            editor.putString("powerpercent", "55");
            editor.putString("PreImsakDuration", "10");
            editor.putBoolean("ImsakEnabled", false);
            editor.putString("PreSubuhDuration", "10");
            editor.putString("PreZohorDuration", "10");
            editor.putString("PreJumaatDuration", "30");
            editor.putString("PreAsarDuration", "10");
            editor.putString("PreMaghribDuration", "10");
            editor.putString("PreIsyakDuration", "10");
            editor.putString("prefAutoRingerSilentMinuteSubuh", "25");
            editor.putString("prefAutoRingerSilentMinuteZohor", "25");
            editor.putString("prefAutoRingerSilentMinuteAsar", "25");
            editor.putString("prefAutoRingerSilentMinuteMaghrib", "25");
            editor.putString("prefAutoRingerSilentMinuteIsyak", "25");
            editor.putString("prefAutoRingerSilentMinuteJumaat", "60");
        }
        editor.apply();
        // On the first start ImsakEnabled was just written as false, so the clamp is skipped. When
        // enabled, a PreSubuhDuration above 9 is rewritten as 9, for example 10 becomes 9, while 9
        // and below stay as they are.
        ImsakEnabled=settings.getBoolean("ImsakEnabled", true);
        if (ImsakEnabled) {
            String PreSubuhDuration=settings.getString("PreSubuhDuration", "9");
            int predur=Integer.valueOf(PreSubuhDuration);
            if (predur>9) {
                editor = settings.edit();
                editor.putString("PreSubuhDuration", "9");
                editor.commit();

            }
        }
        // point_val defaults to 0 when the preference is missing.
        float point_val=settings.getFloat("point_val", 0);
        brated=settings.getBoolean("RATED", false);
        auto_nearby_venue=settings.getBoolean("auto_nearby_venue", true);
        login_ok = settings.getBoolean("LOGIN_OK", false);
        if (!login_ok) {
            userid = "";

        }
        if (login_ok) {
            userid="";
            mOpenHelper.save_meta_data("profile", "user_id", userid);
            userid = mOpenHelper.get_meta_data("profile", "user_id");
            if (userid.length() == 0) {
                String user_id_section=settings.getString("user_id_section","user_id_1");
                userid = settings.getString(user_id_section, "");
                mOpenHelper.save_meta_data("profile", "user_id", userid);
            }
            if (userid.length()==0)
                login_ok=false;
        }
        login_ok=false;
        int max_count=14;
        Random ran = new Random();
        int x = ran.nextInt(max_count);
        if (isNotActivate) {
            float rem=(500-point_val);
            if (rem<30)
                max_count=1;
            if ((rem<60) && (rem>=30))
                max_count=2;
            if ((rem<90) && (rem>=60))
                max_count=3;
            if ((rem<120) && (rem>=90))
                max_count=4;
            if ((rem<150) && (rem>=120))
                max_count=5;
            if ((rem<180) && (rem>=150))
                max_count=6;
            if ((rem<210) && (rem>=180))
                max_count=7;
            if ((rem<270) && (rem>=240))
                max_count=9;
            if ((rem<300) && (rem>=270))
                max_count=10;
            if ((rem<330) && (rem>=300))
                max_count=11;
            if ((rem<360) && (rem>=330))
                max_count=12;
            if ((rem<390) && (rem>=360))
                max_count=13;
            if ((rem<420) && (rem>=390))
                max_count=14;
            if ((rem<450) && (rem>=420))
                max_count=15;
            if ((rem<480) && (rem>=450))
                max_count=16;
            if ((rem<510) && (rem>=480))
                max_count=17;
            x = ran.nextInt(max_count);
            int ranmax=(max_count+1)/2;
            if (point_val>=500)
                isNotActivate=false;
        }
        if (!login_ok)
            isNotActivate=true;
        mCurrentLocation=null;
        // Computes and logs the signing-certificate digest; the result stays in ShaString.
        getKeyHash("SHA");


        // The label image and its draw parameters are rebuilt on every start, from the language
        // currently stored in preferences.
        generate_imp_image();


        // db/gen is 0 only before the first database copy or after a failed one. The flag is
        // written as 1 before the copy, and installDatabaseFromAssets sets it back to 0 when the
        // copy throws, so the next start tries again.
        String azan=mOpenHelper.get_meta_data("db", "gen","0");
        if (azan.equals("0")) {
            mOpenHelper.save_meta_data("db", "gen","1");
            // Marking azan/reset here means a fresh install does not run the azan-file clearing in
            // the else branch.
            mOpenHelper.save_meta_data("azan", "reset","1");
            installDatabaseFromAssets(this,false);
        }
        else {
            // When the database was copied earlier but azan/reset is still 0, the stored azan
            // sound files for the prayers and reminders are cleared once and the flag is set to 1.
            azan=mOpenHelper.get_meta_data("azan", "reset","0");


            if (azan.equals("0")) {
                editor = settings.edit();
                editor.putString("PreSubuhAZANFILE", "");
                editor.putString("PreJumaatAZANFILE", "");
                editor.putString("PreZohorAZANFILE", "");
                editor.putString("PreAsarAZANFILE", "");
                editor.putString("PreMaghribAZANFILE", "");
                editor.putString("PreIsyakAZANFILE", "");
                editor.putString("PreImsakAZANFILE", "");
                editor.putString("TahajjudAZANFILE", "");
                editor.putString("SahurAZANFILE", "");
                editor.putString("SubuhAZANFILE", "");
                editor.putString("SyurukAZANFILE", "");
                editor.putString("ZohorAZANFILE", "");
                editor.putString("AsarAZANFILE", "");
                editor.putString("MaghribAZANFILE", "");
                editor.putString("IsyakAZANFILE", "");
                editor.commit();
                mOpenHelper.save_meta_data("azan", "reset","1");
            }
        }
        // The FCM registration token is fetched asynchronously and stored in meta token/value with
        // token/update set to ok; a failed fetch only logs and leaves the stored token as it was.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w("token", "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();
                        Log.d("token","new method:"+token);
                        DatabaseHandler db=BravivexApplication.getHelper(MainActivity.this);
                        db.save_meta_data("token", "value",token);
                        db.save_meta_data("token", "update","ok");

                    }
                });
        // appoverlay/requested is 1 after CheckNotificationPolicyAccess saw auto-silent on with
        // storage permission, and checkPermission writes 2 when it has run, so this delayed
        // overlay check runs on the next start after that flag was set.
        String val=mOpenHelper.get_meta_data("appoverlay", "requested","0");
        Log.d(TAG,"val:"+val);
        if (val.equals("1")) {
            checkPermission();
        }
        // setLoginState builds myCafeFront, which later code and the handler cases depend on.
        setLoginState();
        // Location updates start only with Google Play services available and fine location
        // granted; otherwise the disclosure dialog is offered, and its running flag keeps it from
        // appearing a second time.
        if (checkGooglePlayServices(this)) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {// Permission is not granted
                Log.i(TAG,"ACCESS_FINE_LOCATION NOT GRANTED");
                prominentLocationDisclosure();
            } else
                startLocationUpdates();

        }
        // Passing false lets the check open the do-not-disturb access screen after a short delay
        // when access is missing.
        CheckNotificationPolicyAccess(false);
    }
    /**
     * True only when Google Play services report SUCCESS; a missing, disabled or outdated install
     * gives false, and then no location updates are started.
     */
    private boolean checkGooglePlayServices(Context context)
    {
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);

        return (result == ConnectionResult.SUCCESS);
    }

    /**
     * Set when the disclosure dialog is first shown and not cleared here, so one activity instance
     * shows it at most once, whichever path asks.
     */
    private boolean prominentdisclosurerunning = false;

    /**
     * Shows the location-use disclosure before the system prompt. Accept requests fine location
     * with REQUEST_CODE_LOCATION, whose answer continues in onRequestPermissionsResult; Reject
     * closes the dialog without asking.
     */
    void prominentLocationDisclosure() {
        if (!prominentdisclosurerunning) {
            prominentdisclosurerunning = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Permission Required!")
                    .setIcon(R.drawable.appicon)
                    .setMessage("Prayer Times App collects location data to enable calculation of prayer times of your area and identify nearby venues" +
                            " when the app is opened.")
                    .setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    REQUEST_CODE_LOCATION);
                        }
                    })
                    .setNegativeButton("Reject", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    })
            ;
            builder.show();

        }
    }

    /**
     * Main-thread handler that runs saveImage when its delayed message arrives; the message
     * content is ignored.
     */
    class SavingHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            saveImage();
        }
        /**
         * Replaces any pending save with one that fires after delayMillis. Example: calls at 0 ms
         * and at 1500 ms with 2000 leave a single save at 3500 ms.
         */
        public void sleep(long delayMillis) {
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    }


    private static final int REQUEST_CODE_EXTERNAL_STORAGE = 3;
    private static final int REQUEST_CODE_EXTERNAL_CAMERA = 4;



    public static final String PROPERTY_REG_ID = "registration_id";
    /**
     * Login state for this instance. onCreate ends with it false; the 1080 result and cases 44 to
     * 46 set it to true.
     */
    private boolean login_ok = false;
    /**
     * User id passed as the userid extra to most launched screens; it can be empty, which onResume
     * uses to skip loading the profile.
     */
    private String userid;

    /**
     * Intercepts the first back key press, ignoring auto-repeat. Until the user has rated, a
     * dialog offers Rate, which stores RATED, opens the store page and finishes, or Exit, which
     * just finishes; once rated, the activity finishes at once.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

            brated = settings.getBoolean("RATED", false);

            if (brated == false) {

                new AlertDialog.Builder(this)
                        .setTitle("Do you like our app?")
                        .setIcon(R.drawable.appicon)
                        .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                brated = true;
                                editor = settings.edit();
                                editor.putBoolean("RATED", brated);
                                editor.commit();
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                try {
                                    // A device without a store app throws here; the catch skips
                                    // the store page and the activity still finishes.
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
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void checkPermission() {

        // The timer's ticks do nothing, so it serves as a one-shot 2.5 s delay before checking
        // permissions. A screen closed meanwhile checks nothing; its next start checks again.
        new CountDownTimer(2500, 100){
            public void onTick(long millisUntilFinished){}
            public void onFinish(){
                if (isFinishing() || isDestroyed()) return;
                // The overlay dialog is offered only when fine location is granted and drawing
                // over other apps is not yet allowed.
                boolean haslocation = (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
                //has DrawOverlay
                if (!Settings.canDrawOverlays(MainActivity.this)&&haslocation) {
                    accessDrawOverlays();
                    // The flag becomes 2 on both paths, so onCreate does not schedule this check
                    // again until CheckNotificationPolicyAccess sets it back to 1.
                    mOpenHelper.save_meta_data("appoverlay", "requested", "2");
                    return;
                }
                mOpenHelper.save_meta_data("appoverlay", "requested", "2");
            }
        }.start();
    }

    /**
     * Treats Android 11 and later as having storage access; on older versions it tests
     * WRITE_EXTERNAL_STORAGE.
     */
    private boolean checkPermission2() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) ? true
                : checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Explains the overlay permission and, on Accept, waits 2.5 seconds before opening the system
     * overlay settings for this package. A device without that screen throws
     * ActivityNotFoundException, which is ignored; Reject does nothing.
     */
    void accessDrawOverlays(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Permission Required!")
                .setIcon(R.drawable.appicon)
                .setMessage("Actif Solat App require permission to draw over lay")
                .setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        new CountDownTimer(2500, 100){
                            public void onTick(long millisUntilFinished){}
                            public void onFinish(){
                                Log.d("mainActivity", "start display setup");
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                                try {
                                    startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
                                } catch (ActivityNotFoundException ignored) {}
                            }
                        }.start();
                    }
                })
                .setNegativeButton("Reject", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();
    }

    /**
     * Returns the translation stored under k, or k itself when languages is null or lacks the key.
     * Example: {Subuh: Fajr} with key Subuh gives Fajr, and a null object gives Subuh.
     */
    public String get_language(JSONObject languages, String k, boolean upper_case){

        String result = k;
        if((languages != null) &&(languages.has(k))){
            result = languages.optString(k);
        }
        return result;
    }

    /**
     * Draws a prepared text layout with its top-left at (x, y) and returns where it landed as
     * JSON: x is x plus the first line's left offset plus 1, then y, h the layout height, w the
     * first line width and size the textSize argument. Example: x 3 with a left offset of 0 gives
     * x 4.
     */
    JSONObject draw_solat_type(StaticLayout my_text_layout, String key, JSONObject jo, Canvas c, Paint paint, int y, int textSize, int x){

        int h = my_text_layout.getHeight();
        float w_from_left = my_text_layout.getLineWidth(0);

        // save and restore undo the translate, so the next block is drawn in plain canvas
        // coordinates.
        c.save();
        c.translate(x, y);
        my_text_layout.draw(c);
        c.restore();

        JSONObject result = new JSONObject();

        try {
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
     * Draws the prayer labels in the chosen language onto a copy of the imp_images drawable,
     * flowing them left to right and wrapping rows, saves each block's position in meta
     * language/draw_param and writes the image as imp_images.png in the external directory.
     */
    void generate_imp_image(){

        settings = PreferenceManager.getDefaultSharedPreferences(this);
        String language = settings.getString("language", "english");
        JSONObject jo = mOpenHelper.get_language(language);

        // The drawable is looked up by name at run time, giving 0 when it is absent.
        int id = getResources().getIdentifier("drawable/imp_images", null, getPackageName());

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
        // decodeResource returns an immutable bitmap, and a Canvas needs a mutable one, so a
        // mutable ARGB_8888 copy is drawn on.
        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        if (bitmap != null) {

            Paint paint = new Paint();
            Canvas canvas = new Canvas(bitmap);

            //Calculate the max size of the imsaikiyah header
            int textSize = 160; // any value bigger then the max size
            // The loop below finds the largest size from 160 down at which TAHAJJUD's right edge
            // stays under 270 pixels; that size is stored only as the size field of each block's
            // parameters, while drawing uses the fitted sizes further down.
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
            paint.setColor(Color.WHITE);

            TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            TextPaint textPaintSolat = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(Color.WHITE);
            textPaint.setTypeface(customFont);
            textPaintSolat.setColor(Color.WHITE);
            textPaintSolat.setTypeface(customFont);

            String text_max = "TAHAJJUD";
            // Fit limits for each label: the layout wraps at 200 pixels, and a size is accepted
            // only when the label stays on one line, at most 90 pixels tall and narrower than the
            // space left in the row (400 for this first block).
            float fontsize = 56;
            int max_width = 200;
            int max_heigh = 90;
            text_max = get_language(jo, "Tahajjud", true).toUpperCase();
            int row_text_y = 801;

            // Shrinks by 0.5 from 56 until the label fits. If even size 6 fails, the loop ends at
            // 5.5 and the size-6 layout is the one drawn.
            while (fontsize >= 6) {
                textPaint.setTextSize(fontsize);
                textPaint.setShadowLayer(5, 2, 2, Color.rgb(15, 15, 15));
                my_text_layout = new StaticLayout(text_max, textPaint, max_width, Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);

                if ((my_text_layout.getHeight() > max_heigh) || (my_text_layout.getLineCount() > 1) ||(my_text_layout.getLineWidth(0) >= 400)) {
                    fontsize = fontsize - 0.5f;
                    continue;
                }
                break;
            }
            // The first block starts 3 pixels from the left edge of the first row, at y 801.
            x1 = 3;

            try{
                rJson = draw_solat_type(my_text_layout, "Tahajjud", jo, canvas, paint, row_text_y, textSize, x1);
                json_draw_param.put("tahajud", rJson);
                // last_h_max is the tallest block in the current row; it sets how far down the
                // next row starts.
                int last_h_max = rJson.optInt("h");
                //=================================================================================
                //next block drawing time
                x1 = (int) my_text_layout.getLineWidth(0) + 1 + (int) my_text_layout.getLineLeft(0) + 2;

                //calculate the maximum available for next block
                int next_max_block = canvas.getWidth() - x1;
                // x1 has just moved past this label by its width plus left offset plus 3, e.g. a
                // 150-pixel label at offset 0 gives 153. Fewer than 160 pixels left wraps to a new
                // row at x 1, lowered by the row's tallest block plus 10. Example: canvas width
                // 720 with x1 600 leaves 120, so x1 becomes 1 and y goes from 801 to 871 for a
                // 60-pixel row.
                if (next_max_block < 160) {
                    //wrap to a new row
                    x1 = 1;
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
                // Each block is drawn 2 pixels right of x1, while the next x1 is measured from x1
                // itself.
                x2 = x1 + 2;
                rJson = draw_solat_type(my_text_layout, "Sahur", jo, canvas, paint, row_text_y, textSize, x2);
                json_draw_param.put("sahur", rJson);
                // x1 of 1 means this block opened a new row, so the row height restarts from it;
                // otherwise the taller of the two is kept.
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

                // The remaining blocks repeat the Sahur steps: fit, draw, track the row height,
                // advance x and wrap. Each result is stored under its own key in json_draw_param.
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
                // The Subuh label's parameters are stored under the key fajr.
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

                // The last block measures the sample time 03:45 with the separate time paint and
                // is stored as solat_time; no wrap test follows because nothing is drawn after it.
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

            // The parameters are saved even when a JSONException stopped the chain, in which case
            // only the blocks drawn before it are present.
            mOpenHelper.save_meta_data("language", "draw_param", json_draw_param.toString());

            // The PNG is written only when the external directory already exists; a failed write
            // is ignored.
            File dir = BravivexApplication.get_external_path();
            if(dir.exists()){
                if (!dir.exists()) {
                    if (!dir.exists()){
                        dir.mkdir();
                    }
                }

                File file = new File(dir, "imp_images.png");
                try {
                    FileOutputStream fOut = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    fOut.flush();
                    fOut.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Logs the Base64 form of the SHA digest of each signing certificate; package and algorithm
     * errors are ignored.
     */
    private void facebookHashKey()
    {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String hashKey = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                System.out.println("Print the hashKey for Facebook :" + hashKey);
                Log.d("KeyHash:", hashKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }
    }

    /**
     * Builds the main screen controls: the hidden toolbar and floating button, the login flow, the
     * drawer and its header switch, the bottom shortcuts and myCafeFront, which needs the content
     * view and screen width. On the first run it also warns when both location providers are off.
     */
    void setLoginState(){

        facebookHashKey();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // The action bar stays hidden until the main layout is revealed.
        actionBar.hide();

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.hide();

        // With a login, the button reloads the data and starts server action 16. Without one, it
        // inflates the login form into login_layer and creates the LoginProcedure that answers
        // through mUpdateHandler. The button hides itself in both cases.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myCafeFront.login_ok) {

                    myCafeFront.load_table();

                    myCafeFront.proceed = true;

                    myCafeFront.TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);
                    myCafeFront.do_svr_action(16, null, null, true);
                    view.setVisibility(View.GONE);
                    myCafeFront.mRenderer.action_ball_visible = false;
                } else {
                    LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    login_view = vi.inflate(R.layout.activity_login, null);

                    rl = (LinearLayout) findViewById(R.id.login_layer);
                    rl.addView(login_view);
                    view.setVisibility(View.GONE);
                    loginProcedure = new LoginProcedure(MainActivity.this, "https://www.solat-server.example/", "apps");
                    loginProcedure.mHandler = mUpdateHandler;

                    loginbut = (Button) login_view.findViewById(R.id.sign_in_button);
                    // The login view is stored in the button's tag so the click handler can switch
                    // the form to its progress state.
                    loginbut.setTag(login_view);
                    loginbut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The button stays disabled until a failed reply in case 44 enables it
                            // again.
                            loginbut.setEnabled(false);
                            EditText mEmailView = (EditText) findViewById(R.id.email);
                            mPasswordView = (EditText) findViewById(R.id.password);
                            View lview = (View) view.getTag();

                            // Show a progress spinner, and kick off a background task to
                            // perform the user login attempt.
                            lview.findViewById(R.id.login_status).setVisibility(View.VISIBLE);
                            lview.findViewById(R.id.login_form).setVisibility(View.GONE);

                            loginProcedure.validate_identity(mEmailView.getText().toString(), mPasswordView.getText().toString());
                        }
                    });

                    Button rbut = (Button) login_view.findViewById(R.id.register_button);
                    rbut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent it = new Intent(Intent.ACTION_VIEW);
                            it.setData(Uri.parse(solat_svr + "apps/wp-login.php?action=register"));
                            startActivity(it);

                        }
                    });
                }

            }
        });

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        View headerLayout = navigationView.getHeaderView(0);

        if (login_ok){
            load_profile();
        }

        Log.d("WS", "enable_auto_nearby setting");
        Switch enable_nearby_sw = (Switch) headerLayout.findViewById(R.id.enable_auto_nearby);

        enable_nearby_sw.setChecked(auto_nearby_venue);
        enable_nearby_sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                // The switch writes the preference at once; the auto_nearby_venue field keeps its
                // start-up value.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                editor.putBoolean("auto_nearby_venue", isChecked);
                editor.commit();

                if (isChecked)
                    Log.d("WS", "auto_nearby_venue=true");
                else
                    Log.d("WS", "auto_nearby_venue=false");

            }
        });

        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);

        // ll_home is first bound to the mosque shortcut, which opens the qibla screen, then
        // rebound to the home shortcut, which opens notifications; after this method the field
        // refers to the home shortcut.
        ll_home = (LinearLayout) findViewById(R.id.masjid_id);

        ll_home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent notification_view = new Intent(MainActivity.this, NewQiblatDirection.class);
                notification_view.putExtra("userid",userid);
                startActivity(notification_view);
            }
        });

        ll_home = (LinearLayout) findViewById(R.id.home_id);

        ll_home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent notification_view = new Intent(MainActivity.this, NotificationActivity.class);
                notification_view.putExtra("userid",userid);
                startActivity(notification_view);

                // Opening notifications hides the unread badge and resets the launcher badge and
                // the BADGE preference to 0.
                TextView tv = (TextView) findViewById(R.id.notify_display);
                tv.setVisibility(View.GONE);

                setBadge(MainActivity.this, 0);
            }
        });

        ll_news = (LinearLayout) findViewById(R.id.news_id);
        curll = ll_news;

        ll_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ll_news != curll){
                    curll = ll_news;
                }

                Intent venue_view = new Intent(MainActivity.this, FindActivity.class);
                venue_view.putExtra("userid",userid);
                startActivity(venue_view);
            }
        });


        ll_myvenue = (LinearLayout) findViewById(R.id.myvenue_id);
        ll_myvenue.setOnClickListener(new View.OnClickListener() {

                                          @Override
                                          public void onClick(View v) {
                                              if (ll_myvenue != curll){
                                                  curll = ll_myvenue;
                                              }

                                              Intent venue_view = new Intent(MainActivity.this, QuranicSuraListActivity.class);
                                              venue_view.putExtra("userid",userid);
                                              startActivity(venue_view);
                                          }
                                      }


        );

        ll_nearby = (LinearLayout) findViewById(R.id.more_id);
        curll = ll_nearby;

        ll_nearby.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                if (ll_nearby != curll){
                    curll = ll_nearby;
                }


                Intent setting_view = new Intent(MainActivity.this, SettingActivity.class);
                setting_view.putExtra("userid",userid);
                setting_view.putExtra("waktu_solat",true);
                startActivity(setting_view);
            }
        }
        );

        // The badge starts hidden; onResume shows it when the BADGE preference is above 0.
        TextView tv = (TextView) findViewById(R.id.notify_display);
        tv.setVisibility(View.GONE);

        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        int dwidth = displaymetrics.widthPixels;

        // MyCafeFront receives the content view, the current user id, the server base, the screen
        // width in pixels and mUpdateHandler for its replies; its unique device id is then stored
        // in meta device/unique.
        myCafeFront = new MyCafeFront(MainActivity.this, findViewById(android.R.id.content), "",userid, "https://www.solat-server.example/",true,dwidth,mUpdateHandler,false);
        mOpenHelper.save_meta_data("device", "unique", myCafeFront.getUniqueID());

        // FIRST_TIME stays 0 until a LOCATION_UPDATE broadcast marks it, so this provider check
        // can repeat on later starts until then. A provider query that throws counts as disabled.
        if (settings.getInt("FIRST_TIME", 0) == 0){
            //check and display location setting when app first install
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = false;
            boolean network_enabled = false;

            try {
                gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
            }

            try {
                network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {
            }


            if ((!gps_enabled) && (!network_enabled)) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setMessage(getResources().getString(R.string.gps_network_not_enabled));
                dialog.setPositiveButton(getResources().getString(R.string.open_location_settings), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(myIntent);
                    }
                });
                dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {

                    }
                });
                dialog.show();
            }
        }

        // With the OpenGL clock the display settings entry is hidden from the drawer.
        if (myCafeFront.opengl) {
            MenuItem nav_display_set = navigationView.getMenu().findItem(R.id.nav_display_set);
            nav_display_set.setVisible(false);
        }

        CheckNotificationPolicyAccess(false);
    }

    /**
     * Reports whether do-not-disturb policy access is settled. It returns false only when
     * auto-silent is on, storage write permission is granted and access is missing; then, unless
     * bcheck_flag is true, the access settings screen opens after 1.5 seconds. In every other case
     * it returns true. Whenever the first two conditions hold it also sets appoverlay/requested to
     * 1.
     */
    boolean CheckNotificationPolicyAccess(boolean bcheck_flag){
        final boolean ok_permission;

        ok_permission = checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        if (prefAutoRingerSilent && ok_permission) {
            Log.d("autosilent", "true");
            mOpenHelper.save_meta_data("appoverlay", "requested", "1");

            NotificationManager n = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);

            if (!n.isNotificationPolicyAccessGranted()) {

                if (!bcheck_flag) {
                    // open the policy access settings after a short delay
                    new CountDownTimer(1500,100) {
                        @Override
                        public void onTick(long l) {

                        }

                        @Override
                        public void onFinish() {
                            Log.d("mainActivity", "start display setup");

                            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                            try {
                                startActivity(intent);
                            }catch( ActivityNotFoundException e ){
                            }
                        }
                    }.start();
                }
                return false;

            } else {
                Log.d("autosilent", "isNotificationPolicyAccessGranted already granted");
            }
        }
        else{
            Log.d("autosilent", "false");
        }

        return true;
    }
    /**
     * Back first closes an open drawer; otherwise normal back handling runs.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Opens the screen for the chosen drawer item with the user id. Themes returns with 6000,
     * which refreshes the location on success; QuickSetting and NotificationSettings use 5000 and
     * 5001, which onActivityResult does not handle. The drawer closes after every item.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_qibla) {
            Intent in_cane = new Intent(this, NewQiblatDirection.class);
            in_cane.putExtra("userid",userid);
            startActivity(in_cane);
        }
        else if (id == R.id.nav_nearby_venue) {
            Intent in_cane = new Intent(this, NearbyActivity.class);
            in_cane.putExtra("userid",userid);
            startActivity(in_cane);
        }
        else if (id == R.id.nav_solat_time_list) {
            Intent in_cane = new Intent(this, SolatTimeList.class);
            in_cane.putExtra("userid",userid);
            startActivity(in_cane);
        }
        else if (id == R.id.nav_location_set) {
            Intent in_cane = new Intent(this, Themes.class);
            in_cane.putExtra("userid",userid);
            startActivityForResult(in_cane, 6000);
        }
        else if (id == R.id.nav_display_set) {
            Intent in_cane = new Intent(this, DisplaySetting.class);
            in_cane.putExtra("userid",userid);
            startActivity(in_cane);
        }
        else if (id == R.id.nav_prayer_time_set) {
            Intent in_cane = new Intent(this, QuickSetting.class);
            in_cane.putExtra("userid",userid);
            startActivityForResult(in_cane, 5000); //QuickSetting
        }
        else if (id == R.id.nav_notification_set) {
            Intent in_cane = new Intent(this, NotificationOptions.class);
            in_cane.putExtra("userid",userid);
            startActivity(in_cane);
        }
        else if (id == R.id.nav_advance_set) {
            Intent in_cane = new Intent(this, NotificationSettings.class);
            in_cane.putExtra("userid",userid);
            startActivityForResult(in_cane,5001);
        }
        else if (id == R.id.nav_auto_silent_set) {
            Intent in_cane = new Intent(this, AutoSilentDuration.class);
            in_cane.putExtra("userid",userid);
            startActivity(in_cane);
        }
        else if (id == R.id.nav_update_location) {
            // The stored notify/solat value is emptied before the location is fetched again.
            mOpenHelper.save_meta_data("notify","solat","");
            getLocationUpdate();
        }
        else if (id == R.id.set_silent_mode) {
            myCafeFront.manualSilentMode();
        }
        else if (id == R.id.nav_report_error) {
            // location must be available before reporting an error
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = false;
            boolean network_enabled = false;

            try {
                gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
            }

            try {
                network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {
            }

            // Reporting a wrong time needs a GPS or network provider; with both off, the location
            // settings open with REQUEST_LOCATION_SERVICE, whose result re-checks them.
            if ((!gps_enabled) && (!network_enabled)) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setMessage(getResources().getString(R.string.gps_network_not_enabled));
                dialog.setPositiveButton(getResources().getString(R.string.open_location_settings), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(myIntent, REQUEST_LOCATION_SERVICE);
                    }
                });
                dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {

                    }
                });
                dialog.show();
            }
            else
                myCafeFront.reportSolat_errors();
        }

        // While not rated, any drawer choice has a one-in-five chance of opening the rating
        // screen: nextInt(5) + 1 gives 1 to 5 and only 3 triggers it. Its answer comes back as
        // 5002.
        if (!brated) {
            Random random = new Random();
            int randindex = random.nextInt(5) + 1;
            if (randindex == 3) {
                //start rating dialog
                Intent in_menu_rating = new Intent(this, RegistrationRating.class);
                in_menu_rating.putExtra("user_id", userid);
                in_menu_rating.putExtra("deviceid", myCafeFront.UniqueID);
                startActivityForResult(in_menu_rating, 5002);
            }
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Shows the user's email, nickname and round picture in the drawer header. The picture comes
     * from the cached file linked to userid_profile when that file exists, else from the
     * profile_url preference; with neither, the header is left untouched.
     */
    private void load_profile() {
        // load profile
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
        String profileURL = shared.getString("profile_url", "");

        DatabaseHandler dbHandler = BravivexApplication.getHelper(this);
        File external_path = BravivexApplication.get_external_path();
        String fname = dbHandler.get_link_file_by_id(userid + "_profile");

        if (fname.length() > 0){
            File target = new File(external_path, fname);
            profileURL = shared.getString("profile_url", "");
            if (target.exists())
                profileURL = target.getAbsolutePath();
        }
        else
            profileURL = shared.getString("profile_url", "");


        if (profileURL.length() > 0) {


            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            View headerLayout = navigationView.getHeaderView(0);
            AQuery aq = new AQuery(headerLayout);
            aq.id(R.id.textView).text(shared.getString("user_email", ""));
            aq.id(R.id.display_name).text(shared.getString("nickname", ""));

            BitmapAjaxCallback cb = new BitmapAjaxCallback() {
                @Override
                public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                    if (bm != null) {
                        // getCircularBitmap with 150 gives the header a round picture; a failed
                        // load leaves the old image in place.
                        iv.setImageBitmap(GLClockDesign.getCircularBitmap(bm, 150));
                    }
                }
            };
            cb.url(profileURL).animation(-1).ratio(1.f);

            aq.id(R.id.imageView).image(cb);
        }
    }

    private boolean getLocationUpdate() {
        // no_permission is true when fine location is NOT granted. In that case only the
        // disclosure is shown and no location is fetched here; continueGetLocation runs only once
        // the permission is already granted.
        boolean no_permission = checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;

        if (no_permission) {
            prominentLocationDisclosure();
            Log.d("WS", "ACCESS_FINE_LOCATION NOT GRANTED");
        } else {
            Log.d("WS", "ACCESS_FINE_LOCATION GRANTED");

            continueGetLocation();
        }
        return true;
    }

	/**
	 * Starts a location refresh, limited to one per 30 seconds through the WaitNotification2
	 * preference, which holds the earliest next time in milliseconds. A call inside the window
	 * only shows how many seconds remain.
	 */
	private void continueGetLocation(){
		SharedPreferences sharedPreferences=
				PreferenceManager.getDefaultSharedPreferences(this);
		long dtnow=System.currentTimeMillis();
		// A missing preference defaults to now, giving delta 0 and an immediate refresh. Example:
		// a refresh 10 seconds ago stored that moment plus 30 seconds, so delta is 20 and the user
		// is asked to wait 20 seconds.
		long dtNext=Long.parseLong(sharedPreferences.getString("WaitNotification2", String.valueOf(dtnow)));
		long delta=(dtNext-dtnow)/1000;
		if(delta>0){
			// A stored time more than 30 seconds ahead, as after a clock change, is pulled back to
			// 30 seconds from now.
			if(delta>30){
				SharedPreferences.Editor editor=sharedPreferences.edit();
				editor.putString("WaitNotification2", String.valueOf(dtnow+30000));
				editor.apply();
				delta=30;
			}
			if(myCafeFront!=null)
				myCafeFront.showMsg("Please wait " + String.valueOf(delta) + " seconds");
		}else {

			{
				// The next allowed time is written before the fetch starts, so a second tap within
				// 30 seconds is refused even while this one is in progress.
				SharedPreferences.Editor editor=sharedPreferences.edit();
				editor.putString("WaitNotification2", String.valueOf(dtnow+30000));
				editor.apply();

				Log.d("mainActivity", "startTracking");
				if (this.getApplicationContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this.getApplicationContext());
					// getLastLocation returns a cached location without requesting a new one.
					fusedLocationProviderClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
						@Override
						public void onComplete(Task<Location> task) {

							Calendar calendar = Calendar.getInstance();
							AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
							calendar.setTimeInMillis(System.currentTimeMillis());
							calendar.add(Calendar.SECOND, 5);
							Intent alarmIntent = new Intent(getApplicationContext(), LocationReceiver.class);
							// Cancels any alarm still pending for LocationReceiver with the same
							// request code, so that alarm does not fire after this direct update.
							PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), ActifLocation.LOCATION_RECEIVER_ID, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
							alarmManager.cancel(pi);
							Intent intent = new Intent(getApplicationContext(), LocationReceiver.class);
							Location lastLocation = task.isSuccessful() ? task.getResult() : null;
							// The last known location is null when no fix is cached or the task failed.
							// ActifLocation still runs, but the intent then carries only the force
							// flags and no lat/lng.
							if (lastLocation != null) {
								Log.d("mainActivity", "l:" + lastLocation.getLatitude() + " g:" + lastLocation.getLongitude());
								SharedPreferences sharedPreferences =
										PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
								SharedPreferences.Editor editor = sharedPreferences.edit();
								// LAT and LONG are stored as strings, unlike the float lat and lng
								// keys written by onLocationChanged.
								editor.putString("LAT", String.valueOf(lastLocation.getLatitude()));
								editor.putString("LONG", String.valueOf(lastLocation.getLongitude()));
								editor.apply();
								intent.putExtra("lat", lastLocation.getLatitude());
								intent.putExtra("lng", lastLocation.getLongitude());
							}
							intent.putExtra("force_update", true);
							intent.putExtra("force_config", true);
							// ActifLocation is constructed for its side effects; the instance is
							// not kept.
							new ActifLocation(MainActivity.this, intent, false, "continueLocation");
						}
					});
				}
			}
			if(myCafeFront!=null) {

				myCafeFront.showMsg("Please wait ...");
				// Nearby venues load here only on a first run and once per front object, marked by
				// nearby_load; server action 31 does the loading.
				if(!myCafeFront.nearby_load){
					final SharedPreferences settings=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					myCafeFront.first_time=settings.getInt("FIRST_TIME", 0);
				    if(myCafeFront.first_time==0){
						myCafeFront.nearby_load=true;

						if (!myCafeFront.do_svr_action(31, null, null, true))
							myCafeFront.showMsg("process busy!");


					}
				}
			}
		}
	}

	/**
	 * Continues the permission chain. A location grant also asks for the camera when missing and
	 * starts a location refresh; a storage grant reveals the main layout, redraws the label image,
	 * installs the database if needed, refreshes the renderer and the old-style image, then asks
	 * for the camera or refreshes the location. A camera answer refreshes the location whether or
	 * not it was granted. Denied location or storage requests do nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int permsRequestCode,
										   String[] permissions,
										   int[] grantResults){
		super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);

		switch(permsRequestCode){

			case REQUEST_CODE_LOCATION:{

				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
						requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_EXTERNAL_CAMERA);
					}
					// The refresh starts at once, not after the camera answer; when the camera was
					// asked for, its answer calls again, and the 30-second window in
					// continueGetLocation turns that call into a wait message.
					continueGetLocation();
				}

			}break;
			case REQUEST_CODE_EXTERNAL_STORAGE:{

				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					findViewById(R.id.start_layer).setVisibility(View.GONE);
					findViewById(R.id.fragment_scroll_id).setVisibility(View.VISIBLE);

					findViewById(R.id.event_list_buttons33).setVisibility(View.VISIBLE);
					getSupportActionBar().show();

					generate_imp_image();

					// The "gen" flag is written before the install, which clears it again when the
					// copy fails.
					if(mOpenHelper.get_meta_data("db","gen","0").equals("0")){
						mOpenHelper.save_meta_data("db","gen","1");
						installDatabaseFromAssets(MainActivity.this, false);
					}

					// The renderer is changed under its mutex, as elsewhere in this class, and
					// only when the OpenGL renderer exists.
					if(MyCafeFront.mRenderer!=null){
						MyCafeFront.mRenderer._mutex.lock();
						MyCafeFront.mRenderer.gen_Location();
						MyCafeFront.mRenderer.setup_solat_type();
						MyCafeFront.mRenderer._mutex.unlock();
					}

					new Thread(new GenOldSolatImageTask(mUpdateHandler)).start();

					if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
						requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_EXTERNAL_CAMERA);
					}else
						continueGetLocation();

				}

			}break;
			case REQUEST_CODE_EXTERNAL_CAMERA:{

				continueGetLocation();
			}break;

		}
	}
	private SharedPreferences getGCMPreferences(Context context) {

		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * TYPE_NULL stops the field from bringing the keyboard back, then the keyboard is hidden for
	 * the field's window.
	 */
	protected void hideSoftKeyboard(EditText input) {
		input.setInputType(InputType.TYPE_NULL);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
	}
	/**
	 * Derives a UUID from the ANDROID_ID: its hash fills the high 64 bits and a fixed value made
	 * from two constant strings fills the low bits, so the same ANDROID_ID gives the same UUID
	 * each time. A null id becomes the text null through the string concatenation.
	 */
	public static String getUniqueID(Context context) {
		TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String myAndroidDeviceId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		UUID deviceUuid = new UUID(myAndroidDeviceId.hashCode(), ((long) "00000".hashCode() << 32) | "XXXXX".hashCode());
		return deviceUuid.toString();
	}

	/**
	 * Handles the answers of screens started with startActivityForResult, by request code. Nearly
	 * every case acts only on RESULT_OK; codes without a case, such as 5000, 5001 and the overlay
	 * code, fall through the switch.
	 */
	@Override
	public void onActivityResult(int requestCode,
									  int resultCode,
									  Intent data){
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode){
			case REQUEST_PICK_IMAGE:{

				if (resultCode == Activity.RESULT_OK) {
					// The picked image goes through handleImage, which on the OpenGL clock ends in
					// the crop screen and otherwise in the GPU image view.
					Uri selectedImage = data.getData();
					handleImage(selectedImage);

				}}break;
			case REQUEST_PICK_CAMERA:{
				if (resultCode == Activity.RESULT_OK) {
					// The camera wrote to the temporary file from createImageFile, so the Uri is
					// rebuilt from mCurrentPhotoPath rather than taken from data.
					Uri uri=Uri.fromFile(new File(mCurrentPhotoPath));
					handleImage(uri);
				}}break;
			case REQUEST_LOCATION_SERVICE:{
				LocationManager lm = null;
				boolean gps_enabled = false,network_enabled = false;

				// Only RESULT_OK is acted on. With a provider now on, the location is refreshed;
				// otherwise the dialog offers the settings screen again with the same code.
				if(resultCode== Activity.RESULT_OK){
					if(lm==null)lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
					try{
						gps_enabled=lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
					}
					catch(Exception ex){}
					try{
						network_enabled=lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
					}
					catch(Exception ex){}

					if(gps_enabled||network_enabled) {
						getLocationUpdate();
					}else{

						android.app.AlertDialog.Builder  builder=new android.app.AlertDialog.Builder(this);
						builder.setMessage(getResources().getString(R.string.gps_network_not_enabled));

						builder.setPositiveButton(getResources().getString(R.string.open_location_settings), new DialogInterface.OnClickListener(){
							@Override
							public	void onClick(DialogInterface dialogInterface, int k){
								Intent myIntent = new Intent(  Settings.ACTION_LOCATION_SOURCE_SETTINGS );
								startActivityForResult(myIntent,REQUEST_LOCATION_SERVICE);
							}});
						builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
							@Override
							public	void onClick(DialogInterface dialog, int id){
							}});
						builder.show();
					}
				}
			}break;
			// Completes the picture chain: the cropped event_backgnd_crop.png is copied over
			// backgnd_img_1.png, the preference points at it, and a full-screen texture reading
			// that file is queued for the renderer under its mutex.
			case REQUEST_PICK_CROP_IMAGE:{

				try {
					if (resultCode == Activity.RESULT_OK) {
						File appDir = BravivexApplication.get_external_path();
						SharedPreferences settings= PreferenceManager.getDefaultSharedPreferences(this);

						Log.d("packagename",appDir.getAbsolutePath());
						File app_img_1 = new File(appDir, "backgnd_img_1.png");

						File app_img_2 = new File(appDir, "event_backgnd_crop.png");

						try {
							copy(app_img_2, app_img_1);
							SharedPreferences.Editor editor= settings.edit();
							editor.putString("backgnd_img_1","backgnd_img_1.png");
							editor.commit();

						} catch (IOException e) {
							break; // no file, no texture
						}

						MyCafeFront.mRenderer._mutex.lock();
						// The texture carries only a file name, no bitmap; the textures built from
						// an already decoded bitmap elsewhere in this class use mode 1 instead of
						// 5.
						BitmapTexture bmp2 = new BitmapTexture(null,"");
						bmp2.y =0;
						bmp2.x =0 ;
						bmp2.w =1f;
						bmp2.h =1f;
						bmp2.mode = 5;
						bmp2.z_order = -2;
						bmp2.visible = true;

						bmp2.filename = "backgnd_img_1.png";
						bmp2.ServiceID="backgnd_img_1";
						bmp2.touch_filtered=false;
						bmp2.resource_file=false;
						MyCafeFront.mRenderer.bitmap_list.add(bmp2);

						MyCafeFront.mRenderer._mutex.unlock();
					}

				}
				catch(Exception e1){e1.printStackTrace();}
			}
			break;

			case 150:{

				// The chosen venue id goes into active_ll's tag before the front refreshes that
				// view.
				if (resultCode == Activity.RESULT_OK && data != null) {
					try {
						String venueid= data.getStringExtra("venueid");
						JSONObject tag=(JSONObject) active_ll.getTag();
						tag.put("venueid",venueid);
						myCafeFront.update_by_venue(active_ll);
					} catch (JSONException e) {
					}


				}}break;

			// A latitude of 0 is taken as no answer. Message 1800 has no case in
			// activity_handleMessage, so it only reaches the default branch.
			case 200:{

				if (resultCode == Activity.RESULT_OK && data != null) {
					double lat=data.getDoubleExtra("lat",0);
					double lng=data.getDoubleExtra("lng",0);
					if(lat!=0) {
						mLocation=new Location("A");
						mLocation.setLatitude(lat);
						mLocation.setLongitude(lng);
						Message msg=new Message();
						msg.what=1800;
						mUpdateHandler.sendMessage(msg);
					}
				}
			}break;

			case 700:{

				if (resultCode == Activity.RESULT_OK)
					if (data != null) {
						double latitude=data.getDoubleExtra("lat",0);
						double longitude=data.getDoubleExtra("lng",0);

					}

			}break;

			// A login screen that succeeded leaves the user id in meta profile/user_id; the front
			// is switched to that user and reloads with server action 16.
			case 1080:{

				if (resultCode == Activity.RESULT_OK) {

					settings=PreferenceManager.getDefaultSharedPreferences(this);
					userid = mOpenHelper.get_meta_data("profile","user_id");

					Log.d("DB","get result:"+userid);

					login_ok = settings.getBoolean("LOGIN_OK", false);
					myCafeFront.login_ok=true;

					myCafeFront.userid=userid;
					myCafeFront.load_table();
					myCafeFront.proceed=true;
					myCafeFront.TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);
					myCafeFront.do_svr_action(16, null, null, true);

				}
			}
			break;

			case 1200:{
				Log.d("result","ok");
				if (resultCode == Activity.RESULT_OK) {
					Log.d("result","ok2");

					// With a 1000 ms interval on a 200 ms timer no tick runs, so this is a 200 ms
					// delay before message 307 applies the clock theme.
					new CountDownTimer(200, 1000) {
						@Override
						public void onTick(long millisUntilFinished) {
						}
						@Override
						public void onFinish() {
							Message msg=new Message();
							msg.what=307;
							mUpdateHandler.sendMessage(msg);
						}}.start();


				}
			}break;

			// The venue screen returns the venue as a JSON string; it is marked with member status
			// 2 and the user id and shown first in the nearby row, three view widths wide and one
			// tall. A missing json extra does nothing.
			case 2001:{

				try {
					if (resultCode == Activity.RESULT_OK) {
						String strdata= data.getStringExtra("json");
						if(strdata!=null) {
							JSONObject shop = new JSONObject(strdata);
							shop.put("member_status", 2);
							shop.put("user_id", this.userid);


							View l2shop = myCafeFront.add_nearby(shop);
							if (l2shop != null) {
								l2shop.setLayoutParams(new ViewGroup.LayoutParams(3 * myCafeFront.viewWidth, myCafeFront.viewWidth));
								myCafeFront.hrl2.addView(l2shop, 0);
							}
						}

					}}catch (JSONException e) {
				}


			}break;

			case 6000:{
				if (resultCode == Activity.RESULT_OK) {
					getLocationUpdate();
				}
			}break;

			case 160:{

				try {
					if (resultCode == Activity.RESULT_OK && data != null) {
						String menuid= data.getStringExtra("menuid");
						// The returned menu id goes into lview's tag, so lview must still be the
						// view that opened the menu screen.
						JSONObject tag = (JSONObject) lview.getTag();
						tag.put("menuid",menuid);
						myCafeFront.update_menu(lview);

					}}catch (JSONException e) {
				}


			}break;
			case 161:{

				if (resultCode == Activity.RESULT_OK && data != null) {
					try {
						String eventid= data.getStringExtra("eventid");
						// Same as the menu result, for the event id.
						JSONObject tag=(JSONObject) lview.getTag();
						tag.put("eventid",eventid);
						myCafeFront.update_event(lview);
					} catch (JSONException e) {
					}


				}}break;

			// Answer of the rating screen. MODE 0 marks the app rated, stores the user id and
			// opens the store page; MODE 1 stores the user id and opens an email draft for
			// feedback. Other modes change nothing.
			case 5002:{
				if (resultCode == Activity.RESULT_OK) {
					int mode=data.getIntExtra("MODE",0);

					if(mode==0) {
						brated = true;
						editor = settings.edit();
						editor.putBoolean("RATED", brated);
						userid = data.getStringExtra("userid");
						editor.putString("userid", userid);
						editor.commit();

						Intent intent = new Intent(Intent.ACTION_VIEW);

						try {
							intent.setData(Uri.parse("market://details?id=" + getPackageName()));
							startActivity(intent);
						} catch (Exception e) {
						}
					}
					if(mode==1){
						editor = settings.edit();
						userid = data.getStringExtra("userid");
						editor.putString("userid", userid);
						editor.commit();

						Intent email = new Intent(Intent.ACTION_SEND);
						email.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
						email.putExtra(Intent.EXTRA_SUBJECT, "Needs Improvement!");

						email.setType("plain/text");

						try {

							startActivity(email);
						} catch (Exception e) {
						}
					}

				}}break;

		}

	}

	/**
	 * Copies src to dst in 1 KB chunks, replacing dst. Both streams are closed in finally blocks,
	 * so a failed read or write still releases them, and the IOException reaches the caller.
	 */
	public void copy(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				// Transfer bytes from in to out
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Sends the launcher badge broadcast with the count and stores it as the BADGE preference that
	 * onResume displays. Without a launcher activity for this package nothing is sent or stored.
	 */
	public void setBadge(Context context, int count) {
		String launcherClassName = getLauncherClassName(context);
		if (launcherClassName == null) {
			return;
		}
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", launcherClassName);
		// sent to every package, since the launcher that shows the badge is another app
		this.sendBroadcast(intent);

		settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor= settings.edit();
		editor.putInt("BADGE",count);
		editor.commit();

	}

	/**
	 * Returns the class name of the first launcher activity whose package matches this app,
	 * compared without case, or null when none does.
	 */
	public static String getLauncherClassName(Context context) {
		PackageManager pm = context.getPackageManager();

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
		for (ResolveInfo resolveInfo : resolveInfos) {
			String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
			if (pkgName.equalsIgnoreCase(context.getPackageName())) {
				return resolveInfo.activityInfo.name;
			}
		}
		return null;
	}


	/**
	 * Renders a view into a new bitmap through its drawing cache. The cache is switched on with a
	 * transparent background for the call and both settings are restored afterwards; a copy is
	 * returned because the cache is destroyed. It returns null when the cache cannot be built.
	 */
	public Bitmap getViewBitmap(View v) {

		v.clearFocus();
		v.setPressed(false);

		boolean willNotCache = v.willNotCacheDrawing();
		v.setWillNotCacheDrawing(false);

		// Reset the drawing cache background color to fully transparent
		// for the duration of this operation
		int color = v.getDrawingCacheBackgroundColor();
		v.setDrawingCacheBackgroundColor(0);

		// A cache built with a non-transparent background is thrown away so it is rebuilt with the
		// transparent one.
		if (color != 0) {
			v.destroyDrawingCache();
		}
		v.buildDrawingCache();
		Bitmap cacheBitmap = v.getDrawingCache();
		if (cacheBitmap == null) {
			Log.e("quran", "failed getViewBitmap(" + v+ ")", new RuntimeException());
			v.setWillNotCacheDrawing(willNotCache);
			v.setDrawingCacheBackgroundColor(color);
			return null;
		}



		Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

		// Restore the view
		v.destroyDrawingCache();
		v.setWillNotCacheDrawing(willNotCache);
		v.setDrawingCacheBackgroundColor(color);


		return bitmap;
	}

    // Dispatches the messages posted to mUpdateHandler by their message code.
    protected void activity_handleMessage(Message msg) {

        // Every case runs inside this try, and the catch logs everything. A JSON key that is
        // missing, a null renderer or view, or a cast that does not match ends the case at that
        // point. The steps after it in the same case do not run.
        try {
            Log.d("mainActivity", "myCafeFront: resume: activi-handle: msg.what:"+msg.what);
            switch (msg.what) {
                // Server profile reply. With a profile_url it saves the name, login and email
                // under the user id and downloads the picture under the id userid_profile, the
                // same id load_profile looks up. A new_news count above 0 shows the red action
                // ball with the count; 0 hides it.
                case 61: {
                    JSONObject profile = (JSONObject) msg.obj;
                    // Any profile reply clears the launcher badge.
                    setBadge(this, 0);
                    if (profile.has("profile_url")) {
                        mOpenHelper.save_meta_data("profile_name", userid, profile.getString("nickname"));
                        mOpenHelper.save_meta_data("profile_login", userid, profile.getString("user_login"));
                        mOpenHelper.save_meta_data("profile_email", userid, profile.getString("user_email"));
                        new Thread(new LoadImageFileTask(this, true, userid + "_profile", mUpdateHandler,
                                profile.optString("profile_url"), MyCafeFront.mRenderer.mScreenWidth,
                                MyCafeFront.mRenderer.mScreenHeight, 1.0f, 1000, null)).start();
                    }
                    // The news part runs only when the OpenGL renderer exists.
                    if (profile.has("new_news") && MyCafeFront.mRenderer != null) {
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

                // Reveals the main layout unless an interstitial load has started, in which case
                // the ad callbacks reveal it.
                case 7777:
                    if(!ads_init) {
                        findViewById(R.id.start_layer).setVisibility(View.GONE);
                        findViewById(R.id.fragment_scroll_id).setVisibility(View.VISIBLE);
                        findViewById(R.id.event_list_buttons33).setVisibility(View.VISIBLE);
                        getSupportActionBar().show();
                    }
                    break;

                case 16:
                    if (MyCafeFront.mRenderer != null) {
                        MyCafeFront.mRenderer.solatclock.action_ball_label.visible = false;
                        MyCafeFront.mRenderer.solatclock.action_ball.setInvisible();
                    }
                    break;

                // Labels the action ball Sign-up when not logged in and clears the label
                // otherwise.
                case 31:
                    if (!myCafeFront.login_ok) {
                        MyCafeFront.mRenderer.tm.putText("action_ball_label", "Sign-up");
                    } else {
                        MyCafeFront.mRenderer.tm.putText("action_ball_label", "");
                    }
                    break;

                // Tap on a renderer texture, dispatched by texture id. Branches that finish
                // normally end in the 150 ms vibration at the end of the case; the zikir_back
                // branch, and toggles stopped by a locked or disabled state, leave the switch with
                // break and skip it.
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
                        // Previous and next change the old-style display style and regenerate its
                        // image in the background; the result comes back as message 305.
                        myCafeFront.display_style--;
                        new Thread(new GenOldSolatImageTask(mUpdateHandler)).start();

                    } else if(ptexture.id.equals("next_item")) {
                        myCafeFront.display_style++;
                        new Thread(new GenOldSolatImageTask(mUpdateHandler)).start();
                    }
                    if(ptexture.id.equals("asmaul_husna")) {
                        if(ptexture.origin_loc) {
                            ptexture.origin_loc = false;
                            ptexture.time_hold = 0.0f;
                        }
                        // 307 applies the clock theme and 308 builds the plain clock, chosen by
                        // whether the theme is enabled.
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
                        // Tasbih counting: a tap adds one, the 33rd tap vibrates for 120 ms, and
                        // the next tap resets the count to 0, advances the level through 0, 1, 2
                        // and back to 0 and flips the mirror. Example: count 32 becomes 33, giving
                        // the 120 ms and then the 35 ms vibration; count 33 becomes 34 and resets.
                        MyCafeFront.mRenderer.solatclock.tasbih_counter++;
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
                            break;
                        }
                        vb.vibrate(35L);
                        break;
                    } else if(ptexture.id.equals("zikir")) {

                        // The zikir button cycles: an idle tap starts counting and turns it red, a
                        // tap with progress resets the count and level, and a tap at zero stops
                        // counting and restores its colour.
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
                        // The notification toggles share one pattern: nothing happens when azan
                        // notifications are off or settings are locked; otherwise display_mode
                        // flips between 0 and 1, the matching preference and renderer flag follow
                        // it, and most also dim the texture at 0 and brighten it at 1. Example:
                        // fajr_pre_notify at mode 0 becomes 1 and sets EnablePreSubuhAzanNotify
                        // true.
                        if(!MyCafeFront.mRenderer.azan_notify)
                            break;
                        if(MyCafeFront.mRenderer.setting_locked) {
                            Log.d("set", "setting_locked=true");
                            break;
                        }
                        Log.d("set", "setting_locked=false");

                        if(ptexture.display_mode == 0) {
                            ptexture.display_mode = 1;
                        } else {
                            ptexture.display_mode = 0;
                        }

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
                        // Here the lock is tested before the notify flag; either one stops the
                        // toggle.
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
                        // Stops the azan sound service, then hides and parks the stop button and
                        // its label; a MEDIA_PLAY broadcast shows them again.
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
                        // Toggles setting_locked, which blocks the notification toggles, and saves
                        // it; the label reads UNLOCK after unlocking and LOCK after locking.
                        // Without the label object nothing changes.
                        TextObject lbl = MyCafeFront.mRenderer.tm.getObject("lock_setting_label");
                        if(lbl != null) {
                            SharedPreferences.Editor editor = settings.edit();
                            TextureObject texture_obj = (TextureObject) MyCafeFront.mRenderer.sceneSprite.texture_list.get("lock_setting");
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
                            editor.putBoolean("setting_locked", MyCafeFront.mRenderer.setting_locked);
                            editor.commit();
                        }
                    } else if(ptexture.id.equals("hour_format")) {
                        // Switches between 24- and 12-hour time, relabels the button when present,
                        // saves pref24hrFormat and empties solatcalc.JakimIsyak.
                        SharedPreferences.Editor editor = settings.edit();
                        TextObject lbl = MyCafeFront.mRenderer.tm.getObject("hour_format_label");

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
                        // Flips the clock direction: the mirror flag is toggled and
                        // prefAntiClockWise becomes its opposite, the frame, background and label
                        // angles reset to 0, the hands stop animating, the setting is saved, the
                        // tasbih count resets and the old-style image is regenerated.
                        if(ptexture.vert_mirror) {
                            ptexture.vert_mirror = false;
                        } else {
                            ptexture.vert_mirror = true;
                        }

                        MyCafeFront.mRenderer.solatclock.clock_frame.angle = 0.0f;
                        MyCafeFront.mRenderer.solatclock.clock_backgnd.angle = MyCafeFront.mRenderer.solatclock.clock_frame.angle;
                        MyCafeFront.mRenderer.solatclock.clock_label.angle = MyCafeFront.mRenderer.solatclock.clock_frame.angle;

                        MyCafeFront.mRenderer.solatclock.hour.setInanimate();
                        MyCafeFront.mRenderer.solatclock.minute.setInanimate();
                        MyCafeFront.mRenderer.solatclock.second.setInanimate();

                        MyCafeFront.mRenderer.prefAntiClockWise = !ptexture.vert_mirror;

                        SharedPreferences.Editor edit = settings.edit();
                        edit.putBoolean("prefAntiClockWise", MyCafeFront.mRenderer.prefAntiClockWise);
                        edit.commit();
                        MyCafeFront.mRenderer.solatclock.tasbih_counter = 0;
                        new Thread(new GenOldSolatImageTask(mUpdateHandler)).start();
                    } else if(ptexture.id.equals("disp_mode")) {
                        // Advances the display mode through 0 to 4; passing 4 wraps to 0 and
                        // re-applies the clock theme or the plain clock with message 307 or 308.
                        MyCafeFront.mRenderer.solatclock.second_step = !MyCafeFront.mRenderer.solatclock.second_step;
                        MyCafeFront.mRenderer.display_mode++;
                        if(MyCafeFront.mRenderer.display_mode > 4) {
                            MyCafeFront.mRenderer.display_mode = 0;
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

                        // The button turns a quarter turn per mode: mode times pi times 360 / 4,
                        // divided by 180, is mode times pi/2 radians, so mode 1 gives about 1.571.
                        ptexture.angle = (float) (MyCafeFront.mRenderer.display_mode *
                                Math.PI * 360.0 / 4.0) / 180.0f;

                        // Background opacity by mode: 0 gives 0.25, 1 gives 0.45, 2 and 4 give
                        // 0.65 and 3 is opaque; mode 4 also regenerates the old-style image.
                        if(MyCafeFront.mRenderer.solatclock.backgnd_img_1 != null)
                            if(MyCafeFront.mRenderer.display_mode == 4) {
                                MyCafeFront.mRenderer.solatclock.backgnd_img_1.color = new float[] {1.0f, 1.0f, 1.0f, 0.65f};
                                new Thread(new GenOldSolatImageTask(mUpdateHandler)).start();
                            } else if(MyCafeFront.mRenderer.display_mode == 2) {
                                MyCafeFront.mRenderer.solatclock.backgnd_img_1.color = new float[] {1.0f, 1.0f, 1.0f, 0.65f};
                            } else if(MyCafeFront.mRenderer.display_mode == 1) {
                                MyCafeFront.mRenderer.solatclock.backgnd_img_1.color = new float[] {1.0f, 1.0f, 1.0f, 0.45f};
                            } else if(MyCafeFront.mRenderer.display_mode == 3) {
                                MyCafeFront.mRenderer.solatclock.backgnd_img_1.color = new float[] {1.0f, 1.0f, 1.0f, 1.0f};
                            } else {
                                MyCafeFront.mRenderer.solatclock.backgnd_img_1.color = new float[] {1.0f, 1.0f, 1.0f, 0.25f};
                            }

                        Log.d("mode", "disp_mode:" + MyCafeFront.mRenderer.display_mode);

                        SharedPreferences.Editor editor = settings.edit();
                        editor.putInt("display_mode", MyCafeFront.mRenderer.display_mode);
                        // display_mode stores the mode, and disp_mode the button's mirror flag.
                        editor.putBoolean("disp_mode", ptexture.vert_mirror);
                        editor.commit();
                    }

                    vb.vibrate(150L);

                    break;
                }

                // Shares a view as a picture: the bitmap is saved as timeline_share.png, replacing
                // any older one, and opened in the full-screen viewer by path. The bitmap is
                // recycled afterwards since the viewer receives only the path.
                case 404: {
                    Bitmap shareBitmap = getViewBitmap((View) msg.obj);
                    if (shareBitmap!=null) {

                        File baseDir = BravivexApplication.get_external_path();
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

                // New clock background: the bitmap is saved as backgnd_img_1.png when the external
                // directory exists, then queued for the renderer as a full-screen texture. A
                // logged-in user gets a reward for the change; others see a message instead.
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
                                editor.putString("backgnd_img_1", "backgnd_img_1.png");
                                editor.commit();
                            } catch (IOException e) {
                            }
                        }

                        MyCafeFront.mRenderer._mutex.lock();

                        // This texture holds the decoded bitmap itself and uses mode 1, unlike the
                        // file-based mode 5 textures.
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

                        if(myCafeFront.login_ok)
                            myCafeFront.add_reward("BACKGND", 1.0f, "Change background");
                        else
                            myCafeFront.showMsg("Please login to remove ads!");

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                }


                // Bitmap from LoadImageTask: saved as crop_img.png and handed to the crop screen,
                // whose result returns with REQUEST_PICK_CROP_IMAGE. A null bitmap from a failed
                // decode ends in this case's catch.
                case 911: {
                    Bitmap loadedBitmap = (Bitmap) msg.obj;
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
                                loadedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                out.flush();
                                out.close();

                                Intent ci = new Intent(this, CropResizeActivity.class);
                                ci.putExtra("file", "crop_img.png");
                                ci.putExtra("width_ratio", 0.9f);
                                ci.putExtra("aspect_ratio", 1.0f);
                                startActivityForResult(ci, REQUEST_PICK_CROP_IMAGE);
                            } catch (IOException e) {
                            }
                        }
                        // The source bitmap is recycled whether or not the file was written.
                        loadedBitmap.recycle();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                }

                case 900:
                    break;

                // Shows the front's user info list when it is not empty and an edit field came
                // with the message.
                case 62:
                    if (myCafeFront.softnetclass.jarray.length() > 0) {
                        if (msg.obj != null) {
                            myCafeFront.softnetclass.show_user_info(myCafeFront.softnetclass.jarray, (EditText) msg.obj);
                        }
                    }
                    break;



                // Login reply. access OK stores the id in user_id_1, points user_id_section and
                // point_value_section at their keys, sets LOGIN_OK and logs the front in; any
                // other value is shown as the message and the form comes back with the button
                // enabled.
                case 44: {
                    JSONObject js = (JSONObject) msg.obj;

                    if (js.optString("access").equals("OK")) {
                        userid = js.optString("ID");

                        editor = settings.edit();
                        editor.putString("point_value_section", "point_val");
                        editor.putString("user_id_section", "user_id_1");
                        editor.putString("user_id_1", userid);
                        editor.putBoolean("LOGIN_OK", true);
                        editor.commit();
                        login_ok = true;
                        mOpenHelper.save_meta_data("profile", "user_id", userid);
                        hideSoftKeyboard(mPasswordView);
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

                // A reply carrying a user id logs in the same way. Without one the user is asked
                // for an id, and OK passes it to create_fb_identity.
                case 45: {
                    JSONObject js = (JSONObject) msg.obj;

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

                // Like case 45, but a successful id also starts the profile picture upload;
                // without an id the user is told the id exists and asked for another.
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

                // One-time adjustment of the saved bitmap-clock background. It is skipped while
                // one is running or once backgnd_adjust is set; the flag is set before the file
                // test, so a missing file also counts as done. An existing file is shown in the
                // GPU view and saved two seconds later through mSavingHandler.
                case 805: {
                    if (backgnd_adjusting)
                        break;

                    SharedPreferences preferences = PreferenceManager
                            .getDefaultSharedPreferences(this);
                    String svalue = preferences.getString("backgnd_img", "");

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
                                backgnd_adjusting = true;
                                mGPUImageView.setImage(svalue_file);
                                mGPUImageView.setRatio(1.0f);
                                mSavingHandler.sleep(2000);
                            }
                        }
                    }
                    break;
                }

                // Removes the custom background: the preference is emptied, the stored file, or
                // def_back_wide.PNG when that is missing, is deleted, and the clock falls back to
                // the dark green colour.
                case 803:
                    if (myCafeFront.ClockView != null) {
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                        String svalue = preferences.getString("backgnd_img", "");
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("backgnd_img", "");
                        editor.commit();

                        File img_path = new File(svalue);
                        if(!img_path.exists())
                            img_path = new File(myCafeFront.directory, "def_back_wide.PNG");
                        if (img_path.exists()) {
                            img_path.delete();
                        }
                        AQuery aq = new AQuery(myCafeFront.ClockView);
                        aq.id(R.id.clock_backgnd).image(img_path, 300);
                        myCafeFront.ClockView.findViewById(R.id.solat_clock_id).setBackgroundResource(R.color.adarkgreen);

                    }
                    break;

                // Filtered background saved, with msg.obj as the new file. The GPU view is emptied
                // and hidden, a previous background at another path is deleted, the new path is
                // stored with backgnd_adjust set, and backgnd_adjusting is cleared.
                case 5000: {
                    if(mGPUImageView!=null) {
                        mGPUImageView.setImage((Bitmap)null);
                    }
                    myCafeFront.ClockView.findViewById(R.id.gpuimage).setVisibility(View.GONE);
                    myCafeFront.ClockView.findViewById(R.id.clock_backgnd).setVisibility(View.VISIBLE);
                    myCafeFront.ClockView.findViewById(R.id.solat_clock_id).setBackgroundColor(Color.argb(0, 255, 255, 255));
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                    String svalue = preferences.getString("backgnd_img", "");
                    if(!svalue.equals(((File)msg.obj).getAbsolutePath())) {
                        File sfile = new File(svalue);
                        if (sfile.exists()) {
                            sfile.delete();
                        }
                    }
                    SharedPreferences.Editor editor = preferences.edit();
                    Log.d("d", "saving...2" + ((File)msg.obj).getAbsolutePath());
                    editor.putString("backgnd_img", ((File)msg.obj).getAbsolutePath());
                    editor.putBoolean("backgnd_adjust", true);
                    editor.commit();

                    backgnd_adjusting = false;
                    AQuery aq = new AQuery(myCafeFront.ClockView);
                    aq.id(R.id.clock_backgnd).image((File)msg.obj, 300);
                    break;
                }

                // Opens the time offset screen; 5001 has no case in onActivityResult.
                case 800: {
                    Intent intent = new Intent(this, SolatTimeOffset.class);
                    startActivityForResult(intent, 5001);
                    break;
                }

                // Picks a gallery image for the background; the answer arrives as
                // REQUEST_PICK_IMAGE.
                case 802: {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, REQUEST_PICK_IMAGE);
                    break;
                }

                // Capture a photo into a newly created image file.
                case 600:
                // Without camera permission only the request is made; the capture starts on a
                // later message once granted.
                case 801: {
                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_EXTERNAL_CAMERA);
                        break;
                    }
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                    } catch (IOException ex) {
                    }
                    if (photoFile != null) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The camera writes to a FileProvider Uri for the new file, and the
                        // REQUEST_PICK_CAMERA result reads that file back by path.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                FileProvider.getUriForFile(this, getResources().getString(com.softnetactif.lib.R.string.file_provider), photoFile));
                        startActivityForResult(intent, REQUEST_PICK_CAMERA);
                    }
                    break;
                }

                // Opens the gallery at the current location; without a known location nothing
                // happens.
                case 345:
                    if (mCurrentLocation != null) {
                        Intent ci = new Intent(this, ActivityGallery.class);
                        ci.putExtra("camera", false);
                        ci.putExtra("lat", mCurrentLocation.getLatitude());
                        ci.putExtra("lng", mCurrentLocation.getLongitude());
                        ci.putExtra("userid", userid);
                        startActivity(ci);
                    }
                    break;

                // Reloads the front's data and starts server action 16 with the progress bar
                // shown.
                case 346:
                    myCafeFront.load_table();
                    myCafeFront.proceed = true;
                    myCafeFront.TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);
                    myCafeFront.do_svr_action(16, null, null, true);
                    break;

                // Opens the check-in dialog for the venue in msg.obj's tag. Its save_id is 701 and
                // it gets mUpdateHandler, and case 701 copies the returned fields into the tag of
                // the same lview.
                case 700: {
                    lview = (View) msg.obj;
                    JSONObject json = (JSONObject) lview.getTag();
                    CheckinFragment ccf = new CheckinFragment();
                    ccf.mContext = getApplicationContext();
                    ccf.mHandler = mUpdateHandler;
                    ccf.venueid = json.optString("venueid");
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

                // Writes the edited venue fields from the message data into lview's tag and sends
                // the update; lview still has to be the view case 700 stored.
                case 701: {
                    Log.d("MM", "601:");
                    Bundle b = msg.getData();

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

                // Opens an empty venue screen for a new venue; its answer comes back as the 2001
                // result.
                case 2000: {
                    Intent intent = new Intent(this, VenueDetailActivity.class);
                    intent.putExtra("venueid", "");
                    intent.putExtra("userid", userid);
                    intent.putExtra("finish_on_done", true);
                    startActivityForResult(intent, 2001);
                    break;
                }

                // Adds a just-created private venue to the front of the nearby row. The icon
                // address is chosen by venue_type_id: 1 and 2 each have their own, any other value
                // the default.
                case 2001: {

                    Bundle b = msg.getData();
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
                        ncv.setLayoutParams(new ViewGroup.LayoutParams((3 * myCafeFront.viewWidth), myCafeFront.viewWidth));
                        myCafeFront.hrl2.addView(ncv,0);
                    }
                    break;
                }

                // Reward reply: a positive reward shows the points earned, 0 or less says the
                // daily maximum was reached.
                case 149: {
                    JSONObject jo = null;

                    jo = (JSONObject) msg.obj;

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

                // The edit field carries its user list in its tag.
                case 3000: {
                    EditText et = (EditText) msg.obj;
                    JSONArray ja = (JSONArray) et.getTag();
                    myCafeFront.softnetclass.show_user_info(ja, et);
                    break;
                }

                case 1000:
                    load_profile();
                    break;

                // Snapshot result: the renderer's snapshot flag is cleared, the bitmap is saved as
                // app_share.png and recycled, and share_mode picks the gallery, which also needs a
                // location, or the full-screen viewer.
                case 920: {

                    if (MyCafeFront.mRenderer != null)
                        MyCafeFront.mRenderer.doSnapshot = false;
                    Bitmap bitmap = (Bitmap) msg.obj;
                    File baseDir = BravivexApplication.get_external_path();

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

                // Round venue picture: the bitmap in the queue item, or the cached file linked to
                // venueid_profile when none was given, is cut with a corner radius of half its
                // width, which turns a square picture into a circle. The view is updated only when
                // the cached file exists.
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
                        Bitmap output = GLClockDesign.getRoundedCornerBitmap(fBit, fBit.getWidth() / 2);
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

                    if (file_exist) {
                        try {
                            ((ImageView) aq.view.findViewById(R.id.mosque_image)).setImageBitmap(fBit);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    break;
                }

                // Rebuilds the renderer background. The saved backgnd_img_1 file is used when it
                // exists; otherwise the default texture is dimmed by display mode and, while an
                // azan is active, replaced by the background linked to that azan. Then the
                // settings reload under the mutex and the location and prayer types are refreshed.
                case 306: {
                    final String azan_file2 = MyCafeFront.mRenderer.solatclock.ActiveAzanStr;
                    // With no active azan the back_posted flag is cleared.
                    if (azan_file2.length() == 0)
                        MyCafeFront.mRenderer.back_posted = false;

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                    String svalue2 = preferences.getString("backgnd_img_1", "");

                    File filepath = null;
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
                        MyCafeFront.mRenderer._mutex.lock();
                        MyCafeFront.mRenderer.bitmap_list.add(bt_txt);
                        MyCafeFront.mRenderer._mutex.unlock();
                    } else {
                        BitmapTexture bt_txt = new BitmapTexture(null, "");
                        bt_txt.s_x = 0.0f;
                        bt_txt.s_y = 0.0f;
                        bt_txt.s_w = 0.0f;
                        bt_txt.s_h = 0.0f;

                        if (MyCafeFront.mRenderer.display_mode == 4) {
                            bt_txt.color = new float[] {1.0f, 1.0f, 1.0f, 0.65f};
                        } else if(MyCafeFront.mRenderer.display_mode == 2) {
                            bt_txt.color = new float[] {1.0f, 1.0f, 1.0f, 0.65f};
                        } else if(MyCafeFront.mRenderer.display_mode == 1) {
                            bt_txt.color = new float[] {1.0f, 1.0f, 1.0f, 0.45f};
                        } else if(MyCafeFront.mRenderer.display_mode == 3) {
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
                                // The file name after the last slash is looked up under uploads;
                                // for example a link ending in /img/a.png gives uploads/a.png.
                                String imgpath = "uploads/" + file_link.substring(file_link.lastIndexOf("/") + 1);
                                File baseDir = BravivexApplication.get_external_path();
                                File img_file = new File(baseDir, imgpath);

                                // A missing file is moved in with move2internal and, if that
                                // worked, the meta link is updated to its new absolute path.
                                if (!img_file.exists()) {
                                    Log.d("mainActivity", "not found imgpath:"+file_link);
                                    BravivexApplication.move2internal(imgpath);
                                    if(img_file.exists()) {
                                        helper.save_meta_data("backgnd1", azan_file2, img_file.getAbsolutePath());
                                    }
                                }
                                if (img_file.exists())
                                    linkpath = img_file;
                                if (linkpath.exists()) {
                                    bt_txt.filename = "uploads/" + file_link.substring(file_link.lastIndexOf("/") + 1);
                                    Log.d("file", bt_txt.filename);
                                    bt_txt.resource_file = false;
                                }
                            }
                        }
                        MyCafeFront.mRenderer._mutex.lock();
                        MyCafeFront.mRenderer.bitmap_list.add(bt_txt);
                        MyCafeFront.mRenderer._mutex.unlock();
                    }

                    MyCafeFront.mRenderer._mutex.lock();

                    // The direction button's mirror follows prefAntiClockWise: anticlockwise shows
                    // it unmirrored.
                    TextureObject texture_obj = (TextureObject) MyCafeFront.mRenderer.sceneSprite.texture_list.get("clock_wise");
                    if(texture_obj!=null) {
                        MyCafeFront.mRenderer.reloadsettings();
                        if(MyCafeFront.mRenderer.prefAntiClockWise)
                            texture_obj.vert_mirror = false;
                        else
                            texture_obj.vert_mirror = true;
                    }

                    MyCafeFront.mRenderer._mutex.unlock();

                    MyCafeFront.mRenderer.gen_Location();
                    MyCafeFront.mRenderer.setup_solat_type();
                    break;
                }

                case 304:
                    new Thread(new GenOldSolatImageTask(mUpdateHandler)).start();
                    break;

                // Old-style display bitmap from GenOldSolatImageTask, queued as a texture under
                // the renderer lock; the front's display style is then copied to the clock.
                case 305: {
                    Bitmap imgBitmap = (Bitmap) msg.obj;

                    if (imgBitmap != null) {
                        MyCafeFront.mGLView.mRenderer._mutex.lock();
                        BitmapTexture ttex = new BitmapTexture(imgBitmap, "solat_old_display.png");
                        ttex.mode = 1;
                        ttex.z_order = 0;
                        ttex.visible = true;
                        ttex.ServiceID = "solat_old_display";
                        ttex.touch_filtered = false;
                        MyCafeFront.mRenderer.bitmap_list.add(ttex);

                        MyCafeFront.mRenderer._mutex.unlock();

                        MyCafeFront.mRenderer.solatclock.display_style = myCafeFront.display_style;
                        Log.d("style", String.valueOf(myCafeFront.display_style));
                    }

                    break;
                }

                // set_clock_theme runs under the renderer mutex.
                case 307:
                    MyCafeFront.mRenderer._mutex.lock();
                    MyCafeFront.mRenderer.set_clock_theme();
                    MyCafeFront.mRenderer._mutex.unlock();
                    break;

                // Builds the plain clock: five hidden textures from regions of location.png for
                // the label, frame and hands, with hand lengths set in pixels. Where a region is
                // assigned several times the last assignment counts; the frame ends at x 400, y
                // 800, 400 by 400. The theme flag is turned off and saved as false.
                case 308: {
                    MyCafeFront.mRenderer._mutex.lock();

                    BitmapTexture ttex = new BitmapTexture(null, "");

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

                    MyCafeFront.mRenderer.second_pixel = 55.0f;
                    MyCafeFront.mRenderer.minute_pixel = 150.0f;
                    MyCafeFront.mRenderer.hour_pixel = 84.0f;

                    MyCafeFront.mRenderer.bitmap_list.add(ttex);

                    ttex = new BitmapTexture(null, "");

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

                // Puts the ringer back to normal through the notification helper that matches the
                // Android version.
                case 309:
                    Log.d("test_play", "ringer_normal");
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
            Log.e("mainActivity", "msg.what:" + msg.what, ex);
        }
    }

    /**
     * Decodes the picture at full size from its file descriptor, replaces the stored background
     * file with a new time-stamped PNG, points backgnd_img_1 at it and queues the bitmap as a
     * full-screen texture.
     */
    private void uriToBitmap(Uri selectedFileUri)
    {
        try {
            ParcelFileDescriptor parcelFileDescriptor =
                    this.getContentResolver().openFileDescriptor(selectedFileUri, "r");

            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

            Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);

            try {
                String newFileName = System.currentTimeMillis() + ".png";
                File fileDir = BravivexApplication.get_external_path();
                if (fileDir.exists()) {
                    if (!fileDir.exists() && !fileDir.exists()) {
                        fileDir.mkdir();
                    }

                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
                    Log.d("packagename", fileDir.getAbsolutePath());
                    String backgnd = sp.getString("backgnd_img_1", "");
                    File del_file = new File(fileDir, backgnd);
                    if (del_file.exists()) {
                        del_file.delete();
                    }
                    File destination = new File(fileDir, newFileName);
                    FileOutputStream out;
                    try {
                        out = new FileOutputStream(destination);
                        image.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                        out.close();
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("backgnd_img_1", newFileName);
                        editor.commit();
                    } catch (IOException e) {
                    }
                }
                MyCafeFront.mGLView.mRenderer._mutex.lock();

                BitmapTexture bitmapTexture = new BitmapTexture(image, newFileName);
                bitmapTexture.y = 0f;
                bitmapTexture.x = 0;
                bitmapTexture.w = 1;
                bitmapTexture.h = 1;
                bitmapTexture.mode = 1;
                bitmapTexture.z_order = -2;
                bitmapTexture.visible = true;
                bitmapTexture.ServiceID = "backgnd_img_1";
                bitmapTexture.touch_filtered = false;
                MyCafeFront.mGLView.mRenderer.bitmap_list.add(bitmapTexture);
                MyCafeFront.mGLView.mRenderer._mutex.unlock();
            } catch (Exception e) {
                e.printStackTrace();
            }
            parcelFileDescriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a uniquely named temporary JPEG in the app's pictures directory and remembers its
     * path for the camera result.
     */
    private File createImageFile() throws IOException
    {
        String imageFileName = "tempFileName";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * With the OpenGL view the image is decoded off the main thread and arrives as message 911;
     * otherwise it is shown in the GPU filter view and saved two seconds after the last load.
     */
    private void handleImage(final Uri selectedUri)
    {
        if (MyCafeFront.mGLView != null) {
            new Thread(new LoadImageUriTask(selectedUri, mUpdateHandler)).start();
        } else {
            myCafeFront.ClockView.findViewById(R.id.gpuimage).setVisibility(View.VISIBLE);
            myCafeFront.ClockView.findViewById(R.id.clock_backgnd).setVisibility(View.GONE);
            mGPUImageView = myCafeFront.ClockView.findViewById(R.id.gpuimage);
            if (mGPUImageView != null) {
                // File Uris are opened as files; other schemes are passed on as a Uri.
                if (ContentResolver.SCHEME_FILE.equals(selectedUri.getScheme())) {
                    mGPUImageView.setImage(new File(selectedUri.getPath()));
                } else {
                    mGPUImageView.setImage(selectedUri);
                }
                mGPUImageView.setRatio(1.f);
                mSavingHandler.sleep(2000);
            }
        }
    }

    /**
     * Saves the GPU view's filtered image under a time-stamped name; the view reports back through
     * mUpdateHandler.
     */
    private void saveImage()
    {
        String fileName = System.currentTimeMillis() + ".png";
        mGPUImageView.saveToPictures(fileName, null, null, mUpdateHandler, null);
    }

    /**
     * Decodes an image to about 1.2 million pixels. The bounds pass finds the first sample size n
     * with width times height over n squared no more than 1.2 million; one step back gives a
     * bitmap at or above that, which is then scaled to that pixel count with the aspect ratio
     * kept. I/O errors and running out of memory return null.
     */
    private Bitmap getBitmap(Uri selectedFileUri)
    {
        try {
            InputStream input = this.getContentResolver().openInputStream(selectedFileUri);
            BitmapFactory.Options dbo = new BitmapFactory.Options();
            dbo.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, null, dbo);
            input.close();

            double maxResolution = 1.2E06;
            int inSampleSize;
            // Example: 2400 by 2000 is 4.8 million pixels; n 2 gives 1.2 million, which is not
            // above the limit, so n stops at 2 and steps back to 1.
            for (inSampleSize = 1; dbo.outWidth * dbo.outHeight * (1.0 / Math.pow(inSampleSize, 2)) > maxResolution; ++inSampleSize)
                ;

            Bitmap image;
            input = this.getContentResolver().openInputStream(selectedFileUri);
            if (inSampleSize > 1) {
                // step back one so the decoded bitmap stays above the target and is scaled down below
                --inSampleSize;

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = inSampleSize;

                Bitmap srcBitmap = BitmapFactory.decodeStream(input, null, options);

                // resize to desired dimensions
                double scaleY = srcBitmap.getHeight();
                double scaleX = srcBitmap.getWidth();
                double scaleRatio = scaleX / scaleY;
                // Solves width times height equal to 1.2 million with the ratio kept. Continuing
                // the example, ratio 1.2 gives height sqrt(1,000,000) = 1000 and width 1200.
                double desiredScaleY = Math.sqrt(maxResolution / scaleRatio);
                double desiredScaleX = desiredScaleY / scaleY * scaleX;

                int nexW = (int) desiredScaleX;
                int nexH = (int) desiredScaleY;
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(srcBitmap, nexW, nexH, true);
                srcBitmap.recycle();

                image = scaledBitmap;
                System.gc();
            } else {
                image = BitmapFactory.decodeStream(input);
            }
            input.close();
            return image;
        } catch (IOException | OutOfMemoryError e) {
            return null;
        }
    }

    public static int getOrientation(Context context, Uri photoUri)
    {
        return getImageOrientation(context, photoUri);
    }

    /**
     * EXIF is tried first and the MediaStore only when EXIF gives 0 or less, so a normal EXIF
     * orientation also leads to a MediaStore query.
     */
    public static int getImageOrientation(Context context, Uri imagePath)
    {
        int rotate = getOrientationFromExif(new File(imagePath.getPath()).getAbsolutePath());
        if (rotate <= 0) {
            rotate = getOrientationFromMediaStore(context, imagePath);
        }
        return rotate;
    }

    /**
     * Maps the EXIF orientation to 0, 90, 180 or 270 degrees; undefined or other values and
     * unreadable files give -1.
     */
    private static int getOrientationFromExif(String imagePath)
    {
        int rotate = -1;
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                    rotate = 0;
                    break;
                case ExifInterface.ORIENTATION_UNDEFINED:
                default:
                    rotate = -1;
                    break;
            }

        } catch (IOException e) {
            Log.e("WS", "Unable to get image exif orientation", e);
        }
        return rotate;
    }

    /**
     * Returns the orientation column of the first row for the Uri, or -1 when the query returns
     * nothing.
     */
    private static int getOrientationFromMediaStore(Context context, Uri imagePath)
    {
        String[] projection = {MediaStore.Images.ImageColumns.ORIENTATION};

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(imagePath, projection, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {

            int orientation = cursor.getInt(0);
            cursor.close();
            return orientation;
        }

        if (cursor != null) cursor.close();
        return -1;
    }

    static Bitmap rotate(float degree, Bitmap bitmap, int target_width, int target_height)
    {
        Matrix matrix = new Matrix();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Scales the bitmap to target_width x target_height before rotating, since postRotate applies
        // after postScale. A 500x250 bitmap with 1000 and 500 gets a scale of 2 on both axes.
        float scale_width = (float) target_width / width;
        float scale_height = (float) target_height / height;
        matrix.postScale(scale_width, scale_height);
        matrix.postRotate(degree);

        Bitmap returnBitmap = null;
        // Returns null when the device runs out of memory for the new bitmap.
        try {
            returnBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        } catch (OutOfMemoryError e) {
        }
        return returnBitmap;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Requests high-accuracy updates every second and keeps only the first usable location: the
     * callback removes itself, stores the coordinates and passes them on to onLocationChanged.
     * Without fine location permission nothing is requested.
     */
    @SuppressLint("MissingPermission")
    private void startLocationUpdates()
    {
        fusedClient = LocationServices.getFusedLocationProviderClient(this);
        // LocationRequest（新版本推薦用 Builder）
        LocationRequest request = new LocationRequest.Builder(
                        Priority.PRIORITY_HIGH_ACCURACY,
                        1000L // interval ms
                )
                .setWaitForAccurateLocation(false)
                .setMinUpdateIntervalMillis(1000L) // fastest
                .setMaxUpdateDelayMillis(2000L)    // batching
                .build();
        // 建立 LocationCallback
        locationCallback = new LocationCallback()
        {
            @Override
            public void onLocationResult(LocationResult result) {
                for (Location location : result.getLocations()) {
                    if (location != null) {
                        double lat = location.getLatitude();
                        double lon = location.getLongitude();
                        mCurrentLocation = location;
                        Log.i("mainActivity", "Location:Lat: $" + lat + ", Lon: " + lon);
                        // Removing updates inside the loop still lets the remaining locations of
                        // the same batch through this loop.
                        fusedClient.removeLocationUpdates(locationCallback);
                        Log.d("mainActivity", "LocationCallback: lat:" + location.getLatitude() + " lng:" + location.getLongitude());
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                        // LAST_LAT2 and LAST_LNG2 default to 0, 0, so a first location far from
                        // that point is stored; later they change only after a move of more than
                        // 150 km.
                        double lat2 = sp.getFloat("LAST_LAT2", 0);
                        double lng2 = sp.getFloat("LAST_LNG2", 0);
                        Location mobile = new Location("A");
                        mobile.setLongitude(lng2);
                        mobile.setLatitude(lat2);
                        double meter = mCurrentLocation.distanceTo(mobile);
                        double kilometer = meter / 1000;
                        if (kilometer > 150) {
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putFloat("LAST_LAT2", (float) mCurrentLocation.getLatitude());
                            editor.putFloat("LAST_LNG2", (float) mCurrentLocation.getLongitude());
                            editor.apply();
                        }
                        String countrycode = sp.getString("countrycode", "MY");
                        Log.d("mainActivity", "CountryCode=" + countrycode);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putFloat("lat", (float) mCurrentLocation.getLatitude());
                        editor.putFloat("lng", (float) mCurrentLocation.getLongitude());
                        editor.apply();
                        onLocationChanged(location);
                    }
                }
            }
        };
        // 註冊 (需有權限 ACCESS_FINE_LOCATION)
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // Updates arrive on the main looper, so the callback can change fields and preferences
            // directly.
            fusedClient.requestLocationUpdates(request, locationCallback, Looper.getMainLooper());
        }
    }

    /**
     * Stores a new location: LAST_LAT2 and LAST_LNG2 move only when it is more than 150 km from
     * them, lat and lng are committed as floats, and myCafeFront is told when it exists. A null
     * location is only logged.
     */
    public void onLocationChanged(Location m_location)
    {
        mCurrentLocation = m_location;
        if (mCurrentLocation == null) {
            Log.e("mainActivity", "location = null get lastknown");
            checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (mCurrentLocation != null) {
            Log.e("mainActivity", "position: " + mCurrentLocation.getLatitude() + ", " +
                    mCurrentLocation.getLongitude() + " accuracy: " + mCurrentLocation.getAccuracy());

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
            double lat2 = sp.getFloat("LAST_LAT2", 0);
            double lng2 = sp.getFloat("LAST_LNG2", 0);
            Location mobile = new Location("A");
            mobile.setLatitude(lat2);
            mobile.setLongitude(lng2);
            double meter = mCurrentLocation.distanceTo(mobile);
            double kilometer = meter / 1000;
            if (kilometer > 150) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putFloat("LAST_LAT2", (float) mCurrentLocation.getLatitude());
                editor.putFloat("LAST_LNG2", (float) mCurrentLocation.getLongitude());
                editor.apply();
            }
            String countrycode = sp.getString("countrycode", "MY");
            Log.d("SC", "CountryCode=" + countrycode);
            editor = sp.edit();
            editor.putFloat("lat", (float) mCurrentLocation.getLatitude());
            editor.putFloat("lng", (float) mCurrentLocation.getLongitude());
            editor.commit();
            if (myCafeFront != null) {
                myCafeFront.LocationChanged(mCurrentLocation);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    /**
     * The receiver was registered both globally and with LocalBroadcastManager in onResume, so
     * both registrations are removed; the next resume registers it again.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        if (myCafeFront != null) {
            myCafeFront.onPause();
        }
        if (dataUpdateReceiver != null) {
            unregisterReceiver(dataUpdateReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(dataUpdateReceiver);
        }
    }

    /**
     * Refreshes the screen, registers the broadcast receiver on every resume, and may load one
     * interstitial ad.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        if (myCafeFront != null) {
            // Cancelling the tagged work first leaves a single pending cleanup job.
            WorkManager.getInstance(this).cancelAllWorkByTag("cleanup");
            OneTimeWorkRequest work =
                    new OneTimeWorkRequest.Builder(UpdateWorker.class)
                            .addTag("cleanup")
                            .build();
            WorkManager.getInstance(this).enqueue(work);

            myCafeFront.onResume();
            try {
                if (userid != null && userid.length() > 0) {
                    this.load_profile();
                }
            } catch (NullPointerException e) {
            }
            // Message 306 rebuilds the renderer background; display mode 4 also regenerates the
            // old-style image.
            if (MyCafeFront.mRenderer != null) {
                if (MyCafeFront.mRenderer != null) {
                    if (MyCafeFront.mRenderer.display_mode == 4) {
                        new Thread(
                                new GenOldSolatImageTask(mUpdateHandler)
                        ).start();
                    }
                }
                Message msg = new Message();
                msg.what = 306;
                mUpdateHandler.sendMessage(msg);
            }
            // The badge shows the stored BADGE count when it is above 0.
            if (sp.getInt("BADGE", 0) > 0) {
                ((TextView) findViewById(R.id.notify_display)).setText(String.valueOf(sp.getInt("BADGE", 0)));
                ((TextView) findViewById(R.id.notify_display)).setVisibility(View.VISIBLE);
            } else {
                ((TextView) findViewById(R.id.notify_display)).setVisibility(View.GONE);
            }
        }
        if (dataUpdateReceiver == null) dataUpdateReceiver = new DataUpdateReceiver();
        // The same receiver is registered once per action; the single unregisterReceiver in
        // onPause removes all those registrations.
        IntentFilter intentFilter = new IntentFilter("UPLOAD_SERVICE");
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                registerReceiver(dataUpdateReceiver, intentFilter,
                        Context.RECEIVER_NOT_EXPORTED);
            else
                registerReceiver(dataUpdateReceiver, intentFilter);
        }
        intentFilter = new IntentFilter("UPDATE_BADGE");

        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                registerReceiver(dataUpdateReceiver, intentFilter,
                        Context.RECEIVER_NOT_EXPORTED);
            else
                registerReceiver(dataUpdateReceiver, intentFilter);
        }
        intentFilter = new IntentFilter("LOCATION_UPDATE");
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                registerReceiver(dataUpdateReceiver, intentFilter,
                        Context.RECEIVER_NOT_EXPORTED);
            else
                registerReceiver(dataUpdateReceiver, intentFilter);
        }
        intentFilter = new IntentFilter("MEDIA_STOP");
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                registerReceiver(dataUpdateReceiver, intentFilter,
                        Context.RECEIVER_NOT_EXPORTED);
            else
                registerReceiver(dataUpdateReceiver, intentFilter);
        }
        intentFilter = new IntentFilter("MEDIA_PLAY");
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                registerReceiver(dataUpdateReceiver, intentFilter,
                        Context.RECEIVER_NOT_EXPORTED);
            else
                registerReceiver(dataUpdateReceiver, intentFilter);
        }
        intentFilter = new IntentFilter("SILENT_MODE");
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                registerReceiver(dataUpdateReceiver, intentFilter,
                        Context.RECEIVER_NOT_EXPORTED);
            else
                registerReceiver(dataUpdateReceiver, intentFilter);
        }
        // push messages send UPDATE_BADGE and MEDIA_STOP through LocalBroadcastManager
        intentFilter = new IntentFilter("UPDATE_BADGE");
        intentFilter.addAction("MEDIA_STOP");
        LocalBroadcastManager.getInstance(this).registerReceiver(dataUpdateReceiver, intentFilter);
        // The draw gives 1 to 5 and odd values allow an ad. When the value is odd and MEDIA_STOP
        // is stored as false, it is drawn again.
        String ads_network = SolatApplication.get_ads_network();
        Random rand = new Random();
        int myrand = (rand.nextInt(5) + 1);
        Log.d("mainActivity", "ads:" + ads_network);
        if (myrand != 2 && myrand != 4) {
            if (!sp.getBoolean("MEDIA_STOP", true)) {
                myrand = (rand.nextInt(5) + 1);
            }
        }
        boolean granted = false;
        // This check does not open the settings screen; when access is settled the delayed overlay
        // check runs too.
        if (this.CheckNotificationPolicyAccess(true)) {
            this.checkPermission();
            granted = true;
        }


        Log.d("mainActivity", "ads: granted:" + granted + " times_run:" + times_run + " ads_loaded:" + ads_loaded + " myrand:" + myrand + " isNotActivate:" + isNotActivate);
        // An interstitial loads only when all of these hold: policy access settled, no ad yet for
        // this instance, an odd draw, isNotActivate true, more than 3 runs, the admob network and
        // no ad held; launch_count must also be above 2, that is from the third launch on.
        if (granted && !ads_loaded && (myrand == 1 || myrand == 3 || myrand == 5) && isNotActivate && times_run > 3 && ads_network.equals("admob") && mInterstitialAd == null) {
            if (launch_count > 2) {
                ads_init = true;

                String mAdUnit = this.getResources().getString(R.string.interstitial_main);
                Log.d("mainActivity", "adunit=" + mAdUnit);
                AdRequest adRequest = new AdRequest.Builder().build();

                InterstitialAd.load(MainActivity.this, mAdUnit, adRequest, new InterstitialAdLoadCallback()
                {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        // The dismiss and the failure callbacks both reveal the main layout, as
                        // does a failed load; the shown callback only logs.
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback()
                        {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d("mainActivity", "The ad was dismissed.");
                                findViewById(R.id.start_layer).setVisibility(View.GONE);
                                findViewById(R.id.fragment_scroll_id).setVisibility(View.VISIBLE);
                                findViewById(R.id.event_list_buttons33).setVisibility(View.VISIBLE);
                                getSupportActionBar().show();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.d("mainActivity", "The ad failed to show.");
                                findViewById(R.id.start_layer).setVisibility(View.GONE);
                                findViewById(R.id.fragment_scroll_id).setVisibility(View.VISIBLE);
                                findViewById(R.id.event_list_buttons33).setVisibility(View.VISIBLE);
                                getSupportActionBar().show();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                Log.d("mainActivity", "The ad was shown.");
                            }
                        });
                        displayInterstitial();

                        Log.i("mainActivity", "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        findViewById(R.id.start_layer).setVisibility(View.GONE);
                        findViewById(R.id.fragment_scroll_id).setVisibility(View.VISIBLE);
                        findViewById(R.id.event_list_buttons33).setVisibility(View.VISIBLE);
                        getSupportActionBar().show();
                    }
                });
            }
        }
        // Set even when no ad was tried, so later resumes of this instance skip the ad logic.
        ads_loaded = true;
    }

    /**
     * Shows the loaded interstitial after a 2-second delay; with no ad loaded it does nothing.
     */
    public void displayInterstitial()
    {
        // If Ads are loaded, show Interstitial else show nothing.
        if (mInterstitialAd != null) {
            ads_loaded = true;
            Log.d("mainActivity", "displayIntersitial");
            new CountDownTimer(2000, 100)
            {
                @Override
                public void onFinish() {
                    mInterstitialAd.show(MainActivity.this);
                }

                @Override
                public void onTick(long millisUntilFinished) {
                }
            }.start();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.my, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Keeps the language and Quran menu items for later title updates and shows the stored
     * language description, English by default.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        language = menu.findItem(R.id.language);
        quran_item = menu.findItem(R.id.auto_play_quran);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        String langdesc = sp.getString("langdesc", "English");
        language.setTitle("Language - " + langdesc);
        sp.getBoolean("opengl", true);
        return super.onPrepareOptionsMenu(menu);
    }


    /**
     * Offers a single share target. Choosing it sets share_mode 0, turns on the renderer's
     * snapshot flag and 200 ms later requests the snapshot; case 920 receives the bitmap and
     * clears the flag.
     */
    void share_interface(){

        final View view = findViewById(R.id.toolbar);
        PopupMenu mPopup = new PopupMenu( MainActivity.this, view);
        mPopup.getMenu().add(Menu.NONE,1,Menu.NONE,"to App");

        mPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() ==1 ){
                    share_mode = 0;
                    MyCafeFront.mRenderer.doSnapshot =true;
                    new CountDownTimer(200, 1000) {
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            MyCafeFront.mRenderer.Snapshot = true;
                        }
                    }.start();
                }
                return true;
            }
        });
        mPopup.show();

    }




    /**
     * Lists the supported languages with the array index as item id, so a choice reads the same
     * entry back. Choosing one saves language and langdesc, renames the menu item, rebuilds the
     * renderer labels under its lock, resumes the front and regenerates the old-style image.
     */
    void show_lang_options(JSONArray langs){
        final View view = findViewById(R.id.toolbar);
        PopupMenu mPopup = new PopupMenu( MainActivity.this, view);
        for (int i=0;i<langs.length();i++) {
            try {
                mPopup.getMenu().add(Menu.NONE,i,Menu.NONE,langs.getJSONObject(i).getString("desc"));
            } catch (JSONException e) {
            }
        }
        mPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                try {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                    editor.putString("language", langs.getJSONObject(item.getItemId()).getString("lang"));
                    editor.putString("langdesc", langs.getJSONObject(item.getItemId()).getString("desc"));
                    editor.commit();
                    language.setTitle("Language - "+langs.getJSONObject(item.getItemId()).getString("desc"));
                    if (MyCafeFront.mRenderer!=null) {
                        MyCafeFront.mRenderer._mutex.lock();
                        MyCafeFront.mRenderer.gen_Location();
                        MyCafeFront.mRenderer.setup_solat_type();
                        MyCafeFront.mRenderer._mutex.unlock();
                    }
                    myCafeFront.onResume();
                    new Thread(new GenOldSolatImageTask(mUpdateHandler)).start();

                } catch (JSONException e) {
                }
                return true;
            }
        });

        mPopup.show();


    }







    /**
     * Handles the toolbar menu. Clearing the background and sharing run only with the OpenGL
     * clock; the camera item first makes sure of the permission and a temporary file.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.auto_play_quran){
            PlayQuranActivity.QuickSetting(this);
        }
        if (id==R.id.quick_setting){
            myCafeFront.QuickSetting();
        }else if (id == R.id.solat_time_offset){
            Intent intent_setting = new Intent(MainActivity.this,SolatTimeOffset.class);
            startActivityForResult(intent_setting,5001);
        }else if (id == R.id.backgnd_img_gallery){
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent,REQUEST_PICK_IMAGE);
        }else if (id == R.id.clear_backgnd_img && MyCafeFront.mGLView != null){ // the OpenGL clock only
            MyCafeFront.mGLView.mRenderer._mutex.lock();
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("backgnd_img_1", "");
            editor.commit();
            // Clearing sets backgnd_img_1 empty and queues the default background texture, dimmed
            // by display mode: 1 gives 0.45, 2 gives 0.65, 3 is opaque and other modes 0.25.
            BitmapTexture texture = new BitmapTexture(null,"");
            texture.s_x = 0;
            texture.s_y = 0;
            texture.s_w = 600;
            texture.s_h = 600;
            if (MyCafeFront.mRenderer.display_mode ==2){
                texture.color = new float[]{1f,1f,1f,0.65f};
            }else if (MyCafeFront.mRenderer.display_mode ==1){
                texture.color = new float[]{1f,1f,1f,0.45f};
            }
            else if (MyCafeFront.mRenderer.display_mode ==3){
                texture.color = new float[]{1f,1f,1f,1.0f};
            }
            else {
                texture.color = new float[]{1f,1f,1f,0.25f};
            }
            texture.mode =5;
            texture.texture_index = 2;
            texture.z_order = -2;
            texture.visible = true;
            texture.filename="dubai_mosque";
            texture.ServiceID = "backgnd_img_1";
            texture.touch_filtered = false;
            MyCafeFront.mGLView.mRenderer.bitmap_list.add(texture);
            MyCafeFront.mGLView.mRenderer._mutex.unlock();
        } else if (id == R.id.backgnd_img_camera) {
            int hasCameraPermission =
                    checkSelfPermission(Manifest.permission.CAMERA);
            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                // only the permission is asked for; once it is granted the next pick opens the camera
                requestPermissions(new String[]{Manifest.permission.CAMERA},
                        REQUEST_CODE_EXTERNAL_CAMERA);
                return true;
            }
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File

            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(this,
                                getResources().getString(R.string.file_provider),
                                photoFile));
                startActivityForResult(takePictureIntent, REQUEST_PICK_CAMERA);

            }
        }else if (id == R.id.language){
            JSONArray langs = mOpenHelper.get_language_support();
            if (langs!=null) {
                show_lang_options(langs);
            }
        }else if (id == R.id.action_share && MyCafeFront.mRenderer != null){ // the OpenGL clock only
            this.share_interface();
        }



        return super.onOptionsItemSelected(item);
    }


    /**
     * Applies app broadcasts: UPLOAD_SERVICE calls the front's LoadTop, MEDIA_PLAY and MEDIA_STOP
     * show and hide the stop-azan controls, UPDATE_BADGE sets the badge, SILENT_MODE reloads
     * renderer settings and LOCATION_UPDATE stores the place and refreshes the prayer offsets.
     */
    private class DataUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("UPLOAD_SERVICE")){
                myCafeFront.LoadTop();
            }
            if (intent.getAction().equals("MEDIA_PLAY")){
                if (myCafeFront!=null && myCafeFront.opengl ) {
                    if (MyCafeFront.mRenderer!=null && MyCafeFront.mRenderer.sceneSprite!=null ) {
                        TextureObject tx = MyCafeFront.mRenderer.sceneSprite.texture_list.get("stop_azan");
                        if (tx != null) {
                            if (tx.visible == false) {
                                tx.visible = true;
                            }
                        }

                        if (MyCafeFront.mRenderer.tm!=null) {
                            TextObject tz = MyCafeFront.mRenderer.tm.getObject("azan_stop_label");
                            if (tz != null) {
                                tz.visible = true;
                            }
                        }

                        // On Android 10 and later the first MEDIA_PLAY also starts AzanPlayService
                        // from here.
                        if (android.os.Build.VERSION.SDK_INT>= Build.VERSION_CODES.Q) {
                            if (start_play==false) {
                                start_play = true;
                                Intent intent_playing = new Intent(MainActivity.this, AzanPlayService.class);
                                startService(intent_playing);
                            }
                        }
                    }
                }
            }

            if (intent.getAction().equals("MEDIA_STOP")){
                if (myCafeFront!=null && myCafeFront.opengl ) {
                    if (MyCafeFront.mRenderer!=null && MyCafeFront.mRenderer.sceneSprite!=null) {
                        TextureObject tx = MyCafeFront.mRenderer.sceneSprite.texture_list.get("stop_azan");
                        if (tx != null) {
                            tx.visible = false;
                        }
                        if (MyCafeFront.mRenderer.tm!=null) {
                            TextObject tz = MyCafeFront.mRenderer.tm.getObject("azan_stop_label");
                            if (tz != null) {
                                tz.visible = false;
                            }
                        }
                    }
                }
            }
            if (intent.getAction().equals("UPDATE_BADGE")){
                // A missing COUNT gives 0, which hides the badge.
                int num = intent.getIntExtra("COUNT",0);
                if (num>0) {
                    TextView notify_display = (TextView) findViewById(R.id.notify_display);
                    notify_display.setText(String.valueOf(num));
                    notify_display.setVisibility(View.VISIBLE);
                }else{
                    TextView notify_display = (TextView) findViewById(R.id.notify_display);
                    notify_display.setVisibility(View.GONE);
                }
            }
            if (intent.getAction().equals("SILENT_MODE")){
                if (myCafeFront!=null && myCafeFront.opengl ) {
                    if (MyCafeFront.mRenderer!=null ) {
                        MyCafeFront.mRenderer.reloadsettings();
                    }
                }
            }


            if (intent.getAction().equals("LOCATION_UPDATE")) {
                settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                myCafeFront.first_time = settings.getInt("FIRST_TIME", 0);
                myCafeFront.DATABASE_VERSION = settings.getInt("DATABASE_VERSION", 0);
                intent.getBooleanExtra("prefEnglish", false);
                // checked decides whether this broadcast may mark the first run as done.
                boolean checked = intent.getBooleanExtra("checked", false);
                if (MyCafeFront.mGLView != null ) {
                    String Locality = intent.getStringExtra("Locality");
                    // With the OpenGL clock the new locality goes to the renderer, whose own
                    // handler gets message 306.
                    if (Locality != null) {
                        myCafeFront.Locality = Locality;
                        if (myCafeFront.opengl) {
                            MyCafeFront.mRenderer.locality = Locality;
                            Message m = new Message();
                            m.what = 306;
                            MyCafeFront.mRenderer.mMsgHandler.sendMessage(m);
                        }
                    }
                }
                // On the first location after install, or with a stored database version other
                // than 57, a broadcast with checked set marks FIRST_TIME 1 and DATABASE_VERSION 57
                // and picks English unless the device language is ms or in. Example: a device in
                // en gets prefEnglish true, one in ms false.
                if ((myCafeFront.first_time==0 ||  myCafeFront.DATABASE_VERSION !=57)&& checked) {

                    myCafeFront.first_time =1;
                    myCafeFront.DATABASE_VERSION = 57;
                    editor = settings.edit();
                    editor.putInt("FIRST_TIME", myCafeFront.first_time);
                    editor.putInt("DATABASE_VERSION",myCafeFront.DATABASE_VERSION);
                    boolean language = Locale.getDefault().getLanguage().equals("ms");
                    if (!language) {
                        language = Locale.getDefault().getLanguage().equals("in");
                    }
                    language = !language;
                    editor.putBoolean("prefEnglish", language);
                    editor.commit();
                    CheckNotificationPolicyAccess(false);
                }
                if (myCafeFront != null) {
                    Log.d("WS","Reload Offset");
                    if (!myCafeFront.opengl && myCafeFront.mWaktuSolatClock != null) {
                        // the resume path reads the place again and rebuilds the listing, the hijri
                        // card and the important dates; its redraw replaces the pending one
                        myCafeFront.onResume();
                        myCafeFront.mWaktuSolatClock.jlang = mOpenHelper.get_language(settings.getString("language", "english"));
                        myCafeFront.mWaktuSolatClock.solatcalc.reloadOffset();

                        myCafeFront.set_display_style();

                        myCafeFront.mWaktuSolatClock.LastMinute = -1;
                        // The one-time background adjustment is requested only while
                        // backgnd_adjust is unset.
                        if (!settings.getBoolean("backgnd_adjust",false)) {
                            myCafeFront.send_message(805, null, null);
                        }

                    } else if (MyCafeFront.mGLView != null) {
                        // With the OpenGL clock only the offsets are reloaded.
                        MyCafeFront.mRenderer.solatcalc.reloadOffset();
                    }

                }

            }
        }
    }


    /**
     * Image loader for a picked Uri: http and https addresses are read from the network, anything
     * else through the content resolver.
     */
    private class LoadImageUriTask extends LoadImageTask {
        private final Uri mUri;

        public LoadImageUriTask(final Uri uri, final Handler handler) {
            super(handler);
            mUri = uri;
        }

        @Override
        protected Bitmap decode(BitmapFactory.Options options) {
            try {
                final InputStream is;
                // A Uri without a scheme throws here, and decode returns null from the catch.
                if (mUri.getScheme().startsWith("http")
                        || mUri.getScheme().startsWith("https")) {
                    is = new URL(mUri.toString()).openStream();
                } else {
                    is = getContentResolver().openInputStream(mUri);
                }
                Bitmap bmp = BitmapFactory.decodeStream(is, null, options);
                is.close();
                return bmp;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }

        /**
         * Uses the MediaStore orientation when the query returns exactly one row, else reads EXIF
         * from the Uri's path; an unreadable path throws IOException to the caller, and unknown
         * EXIF values count as 0.
         */
        @Override
        protected int getImageOrientation() throws IOException {
            Log.d("WS","Get Image Orientation");
            final Cursor cursor = getContentResolver().query(mUri,
                    new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
            if (cursor != null && cursor.getCount() == 1 ) {
                cursor.moveToFirst();
                int orientation = cursor.getInt(0);
                cursor.close();
                return orientation;
            }
            if (cursor != null) cursor.close();

            // If we don't have the media Uri, fallback to EXIF

            Log.d("WS","not found in MediaStore:"+mUri.getPath());
            ExifInterface exif = new ExifInterface(mUri.getPath());
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        }
    }


    /**
     * Background task that scales and rotates a picked image to the screen size and writes it as
     * def_back_wide.PNG, then stores that name in backgnd_img and shows it in the bitmap clock.
     * The rotation is read in the constructor, on the calling thread.
     */
    class SetBackGndTask extends AsyncTask<android.content.Context, ProgressBar, Drawable> {

        int rotate;
        String tracetxt = "";
        Uri selectedImage;
        SetBackGndTask(Uri selectedImage){
            this.rotate = getOrientation(MainActivity.this, selectedImage);
            this.selectedImage = selectedImage;
        }
        @Override
        protected Drawable doInBackground(android.content.Context... params) {
            tracetxt=tracetxt+"start,";
            tracetxt=tracetxt+"2,";
            DisplayMetrics metrics = new DisplayMetrics();
            MainActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int heightpix = metrics.heightPixels;
            int widthpix = metrics.widthPixels;
            Bitmap bmp = getBitmap(selectedImage);
            if (rotate>0) {
                bmp = rotate(rotate,bmp,widthpix,heightpix);
            }
            tracetxt=tracetxt+"wideimg,";
            OutputStream out;
            try {
                File file = new File(myCafeFront.directory, "def_back_wide.PNG");
                file.createNewFile();
                out = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();

            } catch (Exception e) {
                e.printStackTrace();
            }catch (OutOfMemoryError e){
            }
            return null;
        }

        @Override
        protected void onPostExecute(Drawable result) {
            if (myCafeFront.ClockView != null) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("backgnd_img","def_back_wide.PNG");
                editor.commit();



                String path = settings.getString("backgnd_img", "");
                File file = new File(path);
                if (!file.exists()) {
                    file = new File(myCafeFront.directory, "def_back_wide.PNG");
                }
                if (file.exists()) {
                    AQuery aq = new AQuery(myCafeFront.ClockView);
                    aq.id(R.id.clock_backgnd).image(file,300);
                }
            }
        }
    }


    /**
     * Regenerates the old-style clock image off the main thread and posts it as message 305. It
     * copies the 24-hour and direction settings to the bitmap clock first, and returns nothing
     * outside display mode 4.
     */
    private class GenOldSolatImageTask extends IQRunnableBmp {
        private Handler mHandler;

        public GenOldSolatImageTask(Handler handler) {
            mHandler = handler;
        }

        @Override
        protected Bitmap doInBackground() {
            // the bitmap clock (no OpenGL renderer) has no old-style image to make, nor has a
            // front whose clock could not be built
            if (MyCafeFront.mRenderer == null || myCafeFront.mWaktuSolatClock == null) return null;

            myCafeFront.mWaktuSolatClock.solatcalc.Format24hr = MyCafeFront.mRenderer.pref24hrFormat;
            myCafeFront.mWaktuSolatClock.prefAntiClockWise = MyCafeFront.mRenderer.prefAntiClockWise;
            if (MyCafeFront.mRenderer.display_mode!=4){
                return null;
            }
            return myCafeFront.gen_old_bitmap();

        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                Message m = new Message();
                m.what = 305;
                m.obj = bitmap;
                mHandler.sendMessage(m);
            }
        }
    }

/**
 * Decodes an image scaled and cropped to the OpenGL view's size off the main thread and posts it,
 * possibly null, as message 911. Subclasses supply decode and the orientation.
 */
private abstract class LoadImageTask extends IQRunnableBmp
{
	private Handler			mHandler        = null;

	private int				mOutputWidth    = 0;
	private int				mOutputHeight   = 0;
	private int				mScaleType      = 0;

	/**
	 * mScaleType and CENTER_CROP are both 0 and not changed here, so the center-crop rules apply:
	 * cover the output, then cut off the overflow.
	 */
	private int				CENTER_CROP     = 0;

	public LoadImageTask(Handler hm)
	{
		super();

		mHandler = hm;
	}

	/**
	 * The output size starts as the renderer's screen size; loadResizedImage then recomputes the
	 * height from the image's aspect ratio.
	 */
	protected Bitmap doInBackground()
	{
		mOutputWidth = (int) MyCafeFront.mGLView.mRenderer.mScreenWidth;
		mOutputHeight = (int) MyCafeFront.mGLView.mRenderer.mScreenHeight;
		return loadResizedImage();
	}

	protected void onPostExecute(Bitmap result)
	{
        super.onPostExecute(result);
        
        Message		msg = new Message();
		msg.what = 911;
        msg.obj = result;
		mHandler.sendMessage(msg);
	}

	protected abstract Bitmap decode(BitmapFactory.Options decodeOptions);
	protected abstract int getImageOrientation() throws IOException;

	/**
	 * Two decode passes, bounds first and then a subsampled decode, followed by rotation, scaling
	 * and cropping.
	 */
	private Bitmap loadResizedImage()
	{
		Bitmap		output = null;
	
		BitmapFactory.Options decodeBoundsOptions = new BitmapFactory.Options();
		decodeBoundsOptions.inJustDecodeBounds = true;
	
		decode(decodeBoundsOptions);
	
		// resize the height according to the width
		float ratio = (float) decodeBoundsOptions.outHeight / decodeBoundsOptions.outWidth;
		// The height follows the width and the image ratio, swapped for 90 and 270 degrees.
		// Example: 4000 by 3000 on a 1080-wide screen gives ratio 0.75 and height 810; rotated 90
		// it gives 1440.
		try {
			int currentOrientation = getImageOrientation();
			if (currentOrientation == 90 || currentOrientation == 270) {
				mOutputHeight = (int)(mOutputWidth/ratio);
			} else {
				mOutputHeight = (int)(mOutputWidth*ratio);
			}
		} catch(IOException ea) {
			ea.printStackTrace();
		}
	
		// Largest sample that keeps both sides above the output, minus one: for 4000 by 3000 into
		// 1080 by 810, 3 still gives 1333 by 1000 but 4 gives 1000 wide, so the loop stops at 4
		// and the sample becomes 3.
		int roughScale = 1;
		while (checkSize(
					decodeBoundsOptions.outWidth / roughScale > mOutputWidth,
					decodeBoundsOptions.outHeight / roughScale > mOutputHeight)) {
			roughScale++;
		}
		roughScale--;
		if (roughScale < 1) {
			roughScale = 1;
		}
	
		BitmapFactory.Options decodeFinalOptions = new BitmapFactory.Options();
		decodeFinalOptions.inSampleSize = roughScale;
		// RGB_565 uses two bytes per pixel and drops transparency.
		decodeFinalOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		decodeFinalOptions.inPurgeable = true;
		decodeFinalOptions.inTempStorage = new byte[32 * 1024];  
	
		Bitmap rough = decode(decodeFinalOptions);
		if(rough == null)  return null;
	
		output = scaleBitmap(rotateImage(rough));
	
		return output;
	}

	/**
	 * Scales the rough bitmap to cover the output and cuts out the centre. Example: a scaled 1620
	 * by 810 for a 1080 by 810 output starts the crop at x 270, y 0 and keeps 1080 by 810.
	 */
	private Bitmap scaleBitmap(Bitmap rough)
	{
		Bitmap  output = rough;
	
		int[] size = getScaleSize(rough.getWidth(), rough.getHeight());
		Bitmap scaled = Bitmap.createScaledBitmap(rough, size[0], size[1], true);
		if (scaled != rough) {
			rough.recycle();
			output = scaled;
		}
		System.gc();
	
		if (mScaleType == CENTER_CROP) {
			Bitmap centerCroped = Bitmap.createBitmap(scaled, (
													(size[0] - mOutputWidth) / 2), (
													(size[1]- mOutputHeight) / 2), (
													size[0] - (size[0] - mOutputWidth)), (
													size[1] - (size[1] - mOutputHeight)));
			if (centerCroped != scaled) {
				scaled.recycle();
				output = centerCroped;
			}
		}
		return output;
	}

	/**
	 * Picks the scale that covers the output: an image wider than the output ratio matches the
	 * height, otherwise the width. Example: 2000 by 1000 (ratio 2.0) into 1080 by 810 (1.33) gives
	 * height 810 and width 1620.
	 */
	private int[] getScaleSize(int curWidth, int curHeight)
	{
		int[] output = new int[]{ 0, 0 };
	
		float curRatio		= (float) curWidth / curHeight;
		float scaleTargetRatio = (float) mOutputWidth / mOutputHeight;
	
		float scaleWidth = 0;
		float scaleHeight = 0;
	
		if (mScaleType == CENTER_CROP ? curRatio > scaleTargetRatio : curRatio < scaleTargetRatio) {
			scaleHeight = mOutputHeight;
			scaleWidth  = scaleHeight / curHeight * curWidth;
		} else {
			scaleWidth  = mOutputWidth;
			scaleHeight = scaleWidth / curWidth * curHeight;
		}
	
		output[0] = Math.round(scaleWidth);
		output[1] = Math.round(scaleHeight);
	
		return output;
	}

	/**
	 * With center crop the sample keeps growing only while both sides are still too big; otherwise
	 * while either is.
	 */
	private boolean checkSize(boolean overWidth, boolean overHeight)
	{
		boolean output = false;
	
		if (mScaleType == CENTER_CROP) {
			output = overWidth && overHeight;
		} else {
			output = overWidth || overHeight;
		}
	
		return output;
	}

	/**
	 * Queries the orientation again; 0 or a failed query returns the input unchanged, otherwise
	 * the rotated copy replaces it and the input is recycled.
	 */
	private Bitmap rotateImage(final Bitmap input)
	{
		if(input == null) return null;
	
		Bitmap		output = input;
		try {
			int orientation = getImageOrientation();
			Log.d("WS","orientation:"+String.valueOf(orientation));
			if(orientation == 0) return output;
	
			Matrix matrix = new Matrix();
			matrix.postRotate(orientation);
	
			int w = input.getWidth();
			int h = input.getHeight();
	
			output = Bitmap.createBitmap(input, 0, 0, w, h, matrix, true);
			input.recycle();
		} catch (IOException ea) {
			ea.printStackTrace();
		}
	
		return output;
	}
}

/**
 * Reverse-geocodes a coordinate with the Google Geocoding web service and keeps the city, country,
 * ISO country code and postal code in preferences. The constructor sets checked and force_update,
 * so the lookup runs; parsing rules pick a locality from the address components, and when none is
 * found the stored values are loaded instead.
 */
class translateLocation extends AsyncTask<Context, ProgressBar, JSONObject> {

    private String		state = "";
	private String		ErrorStr = "";
	private String		countryname = "";
	private String		countrycode = "";
	private String		locality = "";
	private String		postalcode = "";
	private boolean		force_update;
	private boolean		checked;
	
	private double 		Latitude;
	private double 		Longitude;
	private Context		context;

	translateLocation(Context context1, double Latitude, double Longitude) {
		context = context1;
		checked = true;
		force_update = true;
		this.Latitude = Latitude;
		this.Longitude = Longitude;
	}

	@Override
	protected JSONObject doInBackground( Context...parms ){
		if(checked) {
	        // The coordinates go into the latlng parameter; a failed request gives null.
	        String jsonurl = "https://maps.googleapis.com/maps/api/geocode/json?key=YOUR_API_KEY&latlng="+String.valueOf(Latitude)+","+String.valueOf(Longitude) +"&sensor=false";
			try {
				// keep the API key out of the log
				Log.d("WS",jsonurl.replaceFirst("key=[^&]*", "key=***"));
	        	return JSONfunctions.getJSONObjectfromURL(jsonurl);
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	protected void onPostExecute(JSONObject json) {
		SharedPreferences sharedPrefs;

		long t = System.currentTimeMillis();

		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		long timeLastSuccess = sharedPrefs.getLong("TimeLastSuccess2", 0);

		// results holds one or more addresses, each with address_components carrying long_name,
		// short_name and a types list.
		if (json != null) {
			try {
				JSONArray jsonResult = json.getJSONArray("results");

				String countryname = "", locality = "", postalcode = "", isocountry = "";
				for (int i = 0; i < jsonResult.length(); i++) {

					JSONArray addcomponent = jsonResult.getJSONObject(i).getJSONArray("address_components");
					for (int j = 0; j < addcomponent.length(); j++) {
						JSONObject obj = (addcomponent.getJSONObject(j));
						String long_name = obj.getString("long_name");
						if (long_name == null) long_name = "";
						String short_name = obj.getString("short_name");
						if (short_name == null) short_name = "";
						JSONArray temp = obj.getJSONArray("types");
						String lastname = "";
						// lastname is the previous entry of the same types list, so a pair such as
						// locality followed by political is recognised when political arrives.
						for (int l = 0; l < temp.length(); l++) {
							if (lastname.equals("locality") && (temp.getString(l).equals("political") && long_name.length() > 0)) {
								if (locality.length() == 0) locality = long_name;
								// isocountry is filled by a country component, so the VN rules
								// apply once a component read before has given VN.
								if (isocountry.equals("VN"))  // #### Vietnam has unique case ####
									locality = long_name;
							}

							if (isocountry.equals("VN"))    // #### Vietnam has unique case ####
								if (lastname.equals("administrative_area_level_2") && temp.getString(l).equals("political")) {
									if (long_name.length() > 0) locality = long_name;
									if (short_name.length() > 0) locality = short_name;
								}

							// Administrative level 3 and 4 names replace an earlier locality;
							// level 1 is used only when nothing has been found yet.
							if (lastname.equals("administrative_area_level_3") && temp.getString(l).equals("political")) {
								if (long_name.length() > 0) locality = long_name;
								if (short_name.length() > 0 && locality.length() == 0) locality = short_name;
							}

							if (lastname.equals("administrative_area_level_1") && temp.getString(l).equals("political")) {
								if (long_name.length() > 0 && locality.length() == 0) locality = long_name;
								if (short_name.length() > 0 && locality.length() == 0) locality = short_name;
							}

							if (lastname.equals("administrative_area_level_4") && temp.getString(l).equals("political")) {
								if (long_name.length() > 0) locality = long_name;
								if (short_name.length() > 0 && locality.length() == 0) locality = short_name;
							}

							// Country information is taken here only while no locality is known;
							// the plain country test below takes it regardless.
							if (lastname.equals("country") && temp.getString(l).equals("political")) {
								if (long_name.length() > 0 && locality.length() == 0)
									countryname = long_name;
								if (short_name.length() > 0 && locality.length() == 0)
									isocountry = short_name;
							}

							if (temp.getString(l).equals("locality") && (long_name.length() > 0 && locality.length() == 0))
								locality = long_name;
							if (temp.getString(l).equals("country")) {
								if (long_name.length() > 0) countryname = long_name;
								if (short_name.length() > 0) isocountry = short_name;
							}
							if (temp.getString(l).equals("postal_code") && long_name.length() > 0)
								postalcode = long_name;

							temp.getString(l).equals("administrative_area_level_2");

							lastname = temp.getString(l);
						}

						// this.locality is the field, which stays empty until the loops finish, so
						// this fallback runs for each component: a level 3 area sets the locality
						// and stops, and a level 2 area fills it only when still empty.
						if(this.locality.length() == 0) {
							for (int l = 0; l < temp.length(); l++) {
								if (temp.getString(l).equals("administrative_area_level_3") ) {
									locality = long_name; break;
								}
								if (temp.getString(l).equals("administrative_area_level_2") && locality.length() == 0) {
									locality = long_name;
								}
							}
						}
						
						// Once locality, country and postal code are all known, the rest of this
						// address's components are skipped; the next address is still read.
						if(locality.length() > 0 && countryname.length() > 0 && postalcode.length() > 0) break;
					}
				}

				// A locality that differs from the field replaces it and forces an update; it is
				// then saved as CITY.
				if (locality.length() > 0 && !this.locality.equals(locality)) {
					this.force_update = true;
					this.locality = locality;
				}

				if (this.locality.length() > 0) {
					SharedPreferences.Editor editor = sharedPrefs.edit();
					editor.putString("CITY", this.locality);
					editor.commit();
				}

                Log.d("update","locality:"+locality);

				if (countryname.length() > 0 && !this.countryname.equals(countryname))	this.countryname = countryname;
				if (postalcode.length() > 0  && !this.postalcode.equals(postalcode)) this.postalcode = postalcode;
				if (isocountry.length() > 0 &&  !this.countrycode.equals(isocountry)) this.countrycode = isocountry;

				// A parse that produced a locality counts as success and records TimeLastSuccess2.
				checked = false;

				if (this.locality.length() > 0) {
					SharedPreferences.Editor editor1 = sharedPrefs.edit();
					editor1.putLong("TimeLastSuccess2", t);
					editor1.commit();
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				ErrorStr = "1]" + e1.getMessage();
				checked = true;
			}
		}else {
			ErrorStr = "2]"+JSONfunctions.ErrorStr;
		}

		if (this.locality.length() == 0) {
			checked = true;
		}

		// Without a usable answer the stored values are loaded into the fields: after more than 3
		// hours without success with My Place and MY as defaults, restarting the timer; otherwise,
		// since force_update is set, with an empty default code. Example: a last success 4 hours
		// ago is 240 minutes, above 180.
		if (checked) {
			long minutes = (t - timeLastSuccess) / (1000 * 60);
			if (minutes > 60 * 3) {  // no fetch success for 3 hours, use the previous data
				postalcode = sharedPrefs.getString("poscode", "");
				locality = sharedPrefs.getString("CITY", "");
				if(locality.length() == 0) locality = "My Place";
				countryname = sharedPrefs.getString("country", "");
				countrycode = sharedPrefs.getString("countrycode","MY");
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putLong("TimeLastSuccess2", t);
				editor.commit();
			} else if (this.force_update) {
				postalcode = sharedPrefs.getString("poscode", "");
				countryname = sharedPrefs.getString("country", "");
				countrycode = sharedPrefs.getString("countrycode","");
				locality = sharedPrefs.getString("CITY", "");
				if(locality.length() == 0) locality = "My Place";
			}
		}

        Log.d("WS",ErrorStr+" "+locality +";"+countryname+";"+postalcode+";"+countrycode);


		Log.d("WS","3. country code="+this.countrycode);

		// The country and code fields are written back on each run, including empty values.
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString("country", this.countryname);
		editor.putString("countrycode", this.countrycode);
		editor.commit();

		if(postalcode == null) postalcode = "";
		if(countryname == null) countryname = "";
	}
}


}
