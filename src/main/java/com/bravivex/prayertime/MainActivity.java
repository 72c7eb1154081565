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

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    private static final String TAG="mainActivity";

    static public final int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE=5469;

    private String solat_svr = "https://www.prayer-app.example/";

    private static final String nearby_svr="https://www.prayer-app.example/";


    private LoginProcedure loginProcedure;
    private DatabaseHandler mOpenHelper;
    private static final int REQUEST_PICK_IMAGE = 1;
    private static final int REQUEST_PICK_CAMERA = 2;
    private static final int REQUEST_PICK_CROP_IMAGE = 5;
    private FloatingActionButton fab;
    private boolean mCanShowAd=false;


    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static int UNIQUE_FRAGMENT_GROUP_ID = 1300;



    private LinearLayout rl;
    boolean bloading = false;




    private MyCafeFront myCafeFront=null;



    private static final int REQUEST_LOCATION_SERVICE=3;
    private static final int REQUEST_CODE_LOCATION = 2;


    static SharedPreferences settings;
    static SharedPreferences.Editor editor;
    String mCurrentPhotoPath;






    private String ShaString="";


    private boolean backgnd_adjusting=false;

    private boolean ImsakEnabled=true;
    boolean prefAutoRingerSilent=true;

    private int share_mode=0;
    private String old_userid;
    static String deviceId;

    private View active_ll;
    private LinearLayout ll_home;
    private LinearLayout ll_myvenue;
    private LinearLayout ll_nearby;
    private LinearLayout ll_news;
    private View login_view;
    private Button loginbut;
    private View lview;
    private GPUImageView mGPUImageView;
    private EditText mPasswordView;
    private InterstitialAd mInterstitialAd = null;
    private Location mLocation = null;
    private MenuItem language = null;
    private MenuItem quran_item = null;
    private boolean isNotActivate = true;
    private boolean ads_init = false;
    private boolean ads_loaded = false;
    private LinearLayout curll = null;
    private boolean start_play = false;
    private DataUpdateReceiver dataUpdateReceiver = null;
    private Location mCurrentLocation = null;
    private LocationCallback locationCallback = null;
    private FusedLocationProviderClient fusedClient = null;
    private boolean do_once = false;
    private boolean brated = false;
    private boolean auto_nearby_venue = true;
    private SavingHandler mSavingHandler = new SavingHandler();
    Vibrator vb = null;
    private int launch_count = 0;
    private int times_run = 0;
    String sharedPrefDbName = "SOLAT";
    private boolean admod_ads_enable = false;

    /**
     * The handler is bound to the main looper, so activity_handleMessage always runs on the UI
     * thread, whichever thread sends the message.
     */
    Handler mUpdateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            activity_handleMessage(msg);
        }
    };

    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive button acts. lview's tag is the item view, and that view's tag
            // holds the menu JSON, which is filled with the "_temp" fields.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                View v = (View) lview.getTag();
                JSONObject menu = (JSONObject) v.getTag();
                EditText menu_name = (EditText) lview.findViewById(R.id.menu_name);
                // An empty menu name leaves the menu unchanged and sends nothing.
                if (menu_name.getText().toString().length() > 0) {
                    try {
                        menu.put("menu_name_temp", menu_name.getText().toString());
                        menu.put("share", 1);
                        EditText menu_desc = (EditText) lview.findViewById(R.id.menu_desc_id);
                        menu.put("menu_desc_temp", menu_desc.getText().toString());
                        EditText sub_category = (EditText) lview.findViewById(R.id.sub_category);
                        menu.put("sub_category_temp", sub_category.getText().toString());
                        EditText price_unit = (EditText) lview.findViewById(R.id.price_unit);
                        // The price must parse as a double. Double.valueOf throws
                        // NumberFormatException for blank or non-numeric text.
                        menu.put("price_unit_temp", Double.valueOf(price_unit.getText().toString()));
                        RadioGroup radioGroup = (RadioGroup) lview.findViewById(R.id.myRadioGroup);
                        if (radioGroup.getCheckedRadioButtonId() == R.id.food_id)
                            menu.put("menu_type_temp", "FOOD");
                        else
                            menu.put("menu_type_temp", "DRINK");
                        // A false return is shown to the user as busy. Otherwise a wait message is
                        // shown while action 47 runs.
                        if (!myCafeFront.do_svr_action(47, v, null, true))
                            myCafeFront.showMsg("process busy!");
                        else
                            myCafeFront.showMsg("Wait...");
                    } catch (JSONException e) {
                        // the menu is not sent
                    }
                }
            }
        }
    };




    public static String toHex(byte[] bytes) {
        BigInteger bi = new BigInteger(1, bytes);
        // BigInteger with signum 1 reads the bytes as unsigned. The width of two hex digits per
        // byte keeps leading zero bytes, so {0x00, 0x0A} formats with "%04X" as "000A" rather than
        // "A".
        return String.format("%0" + (bytes.length << 1) + "X", bi);
    }
    /**
     * Failures are only logged, and ShaString keeps its previous value. With several signatures,
     * only the last digest is kept.
     */
    private void getKeyHash(String algo){
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance(algo);
                md.update(signature.toByteArray());
                String sig=new String(toHex(md.digest()));
                ShaString=sig;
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
     * The Quran database is closed before its file is touched, and it is reopened at the end
     * whether or not the copy worked. The asset is copied only when the file is missing, so
     * overwrite=true forces a fresh copy.
     */
    public void installDatabaseFromAssets(Context context, boolean overwrite) {
        InputStream inputStream = null;
        try {
            SolatApplication.closeQuranDB();
            String DB_PATH="/data/data/" + context.getPackageName() + "/databases/actif_quran";
            File database = new File(DB_PATH);
            if (overwrite) {
                if (database.exists()) {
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
                        // read() returns -1 at end of stream, which ends the loop. Each chunk
                        // writes only the bytes actually read.
                        while ((read = inputStream.read(buffer)) > 0) {
                            fileOutputStream.write(buffer, 0, read);
                        }
                    } finally {
                        if (fileOutputStream != null) fileOutputStream.close();
                    }
                }
            }
        } catch (Exception e) {
            // a failed copy is ignored, the database is reopened below
        } finally {
            try {
                if (inputStream != null) inputStream.close();
            } catch (Exception e) {
            }
        }
        SolatApplication.getQuranDB(this);
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The flag is taken from the launching intent and defaults to false when absent.
            boolean ads_loaded=extras.getBoolean("ads_loaded",false);
            this.ads_loaded=ads_loaded;
        }
        setContentView(R.layout.activity_main);
        View fragment_scroll =findViewById(R.id.fragment_scroll_id);
        fragment_scroll.setVisibility(View.GONE);
        View event_list_buttons33=findViewById(R.id.event_list_buttons33);
        event_list_buttons33.setVisibility(View.GONE);
        vb = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
        // Firebase is initialised before FirebaseMessaging is used, both here and for the token
        // request below.
        FirebaseApp.initializeApp(MainActivity.this);
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d("ads","mobileads completed!");
            }
        });
        mOpenHelper=SolatApplication.getHelper(this);
        String adsnetwork=mOpenHelper.get_meta_data("ads", "network","admob");
        String launch=mOpenHelper.get_meta_data("launch", "count","0");
        launch_count=Integer.parseInt(launch);
        ++launch_count;
        // The stored count stops at 4. A stored "4" becomes 5 here and is not saved, so
        // launch_count in memory never exceeds 5. parseInt throws if the stored value is not
        // numeric.
        if (launch_count<5) {
            launch=String.valueOf(launch_count);
            mOpenHelper.save_meta_data("launch", "count",launch);
        }
        Log.d("ads_network",adsnetwork);
        // The stored network name is passed on unless it is "inmobi". In that case the application
        // keeps its current setting.
        if (!adsnetwork.equals("inmobi"))
            SolatApplication.set_ads_network(adsnetwork);
        Log.d("deviceid",BravivexApplication.getDeviceId(this));
        isNotActivate=mOpenHelper.isActivate();
        settings=PreferenceManager.getDefaultSharedPreferences(this);
        // canScheduleExactAlarms exists only from API 31. The flag is saved before the check, so
        // the exact-alarm settings screen opens at most once, even if the user leaves it denied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            String val=mOpenHelper.get_meta_data("set", "exact_alarm","0");
            if (val.equals("0")) {
                mOpenHelper.save_meta_data("set", "exact_alarm","1");
                AlarmManager alarmManager= (AlarmManager)getSystemService(ALARM_SERVICE);
                Log.d("mainActivity","SCHEDULE_EXACT_ALARM:checking :"+val);
                if(!alarmManager.canScheduleExactAlarms()){
                    Log.d("mainActivity","SCHEDULE_EXACT_ALARM:checking not granted");
                    String packageName=getPackageName();
                    Uri packageUri = Uri.parse("package:" + packageName);
                    Intent intent=  new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, packageUri);
                    startActivity(intent);
                }

            }
        }

        // Permissions are requested one step per launch: location first, then camera only once
        // location is granted, then storage only once camera is granted.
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
                if (!checkPermission2()) {
                    // From API 30 on, storage access goes through the all-files settings screen.
                    // If the package-specific screen cannot be started, the general screen is used
                    // with the same request code 2296.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        try {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                            intent.addCategory("android.intent.category.DEFAULT");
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
        ++times_run;
        // The cap keeps the run counter bounded. Once it reaches 2 it never drops back, so the
        // defaults below are written only on the very first run.
        if (times_run>100)
            times_run=100; //just in case of overflow!
        editor=settings.edit();
        editor.putInt("TIMES_RUN", times_run);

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
        // apply() updates the in-memory preferences at once, so the read just below already sees
        // ImsakEnabled=false on the first run.
        editor.apply();
        ImsakEnabled=settings.getBoolean("ImsakEnabled", true);
        // While Imsak is on, the pre-Subuh duration is held at 9 minutes at most. For example, a
        // stored "10" is rewritten as "9". Integer.valueOf throws if the stored text is not a
        // number.
        if (ImsakEnabled) {
            String PreSubuhDuration=settings.getString("PreSubuhDuration", "9");
            int predur=Integer.valueOf(PreSubuhDuration);
            if (predur>9) {
                editor = settings.edit();
                editor.putString("PreSubuhDuration", "9");
                editor.commit();

            }
        }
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
        // max_count grows with the points still missing below 500. For example, point_val 380
        // gives rem 120 and max_count 5. A negative rem gives 1. A rem in [210,240) or of 510 and
        // above keeps 14.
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
        // Without a login the activation flag is set again, overriding the 500-point check above.
        if (!login_ok)
            isNotActivate=true;
        mCurrentLocation=null;
        getKeyHash("SHA");


        generate_imp_image();


        // On a fresh install the azan reset is marked done before the database copy, so the
        // AZANFILE clearing below runs only on installs that already had db/gen set but no
        // azan/reset flag. It runs once there, then its flag is saved.
        String azan=mOpenHelper.get_meta_data("db", "gen","0");
        if (azan.equals("0")) {
            mOpenHelper.save_meta_data("db", "gen","1");
            mOpenHelper.save_meta_data("azan", "reset","1");
            installDatabaseFromAssets(this,false);
        }
        else {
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
        // The token arrives asynchronously. On failure only a warning is logged and any stored
        // token is left as it was.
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
                        // The token value is saved before the update marker, and the marker is set
                        // to "ok" on every successful fetch.
                        db.save_meta_data("token", "value",token);
                        db.save_meta_data("token", "update","ok");

                    }
                });
        // The overlay permission is rechecked only when an earlier request has been recorded as
        // "1".
        String val=mOpenHelper.get_meta_data("appoverlay", "requested","0");
        Log.d(TAG,"val:"+val);
        if (val.equals("1")) {
            checkPermission();
        }
        setLoginState();
        // Location updates and the location disclosure both depend on Google Play services.
        // Without them neither happens here.
        Boolean bval=checkGooglePlayServices(this);
        if (bval) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {// Permission is not granted
                Log.i(TAG,"ACCESS_FINE_LOCATION NOT GRANTED");
                prominentLocationDisclosure();
            } else
                startLocationUpdates();

        }
        CheckNotificationPolicyAccess(false);
    }
    private boolean checkGooglePlayServices(Context context)
    {
        // Only SUCCESS counts, so a device whose Play services need an update or are disabled is
        // treated as having none.
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);

        return (result == ConnectionResult.SUCCESS);
    }

    private boolean prominentdisclosurerunning = false;

    void prominentLocationDisclosure() {
        // This guard keeps the disclosure from showing twice when onCreate reaches it from both
        // permission checks. It is set and never cleared here, so the dialog appears at most once
        // per activity instance.
        if (!prominentdisclosurerunning) {
            prominentdisclosurerunning = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Permission Required!")
                    .setIcon(R.drawable.appicon)
                    .setMessage("Prayer Times App collects location data to enable calculation of prayer times of your area and identify nearby venues" +
                            " when the app is opened.")
                    .setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The location permission is requested only after the user accepts the
                            // disclosure. Reject closes the dialog without asking.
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

    class SavingHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            saveImage();
        }
        /**
         * Each call drops any pending save and schedules a new one, so repeated calls within
         * delayMillis lead to a single saveImage after the last call.
         */
        public void sleep(long delayMillis) {
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    }


    private static final int REQUEST_CODE_EXTERNAL_STORAGE = 3;
    private static final int REQUEST_CODE_EXTERNAL_CAMERA = 4;



    public static final String PROPERTY_REG_ID = "registration_id";
    private boolean login_ok = false;
    private String userid;


}
