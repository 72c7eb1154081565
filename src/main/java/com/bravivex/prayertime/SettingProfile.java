/*
 * Drives the settings and profile screen of the prayer-time app on top of the genericScroller
 * request cycle, where getUrl builds each server request, InsertItems parses the JSON reply and
 * onPostAction updates the views afterwards. The first request (cmd 68) fetches the profile. Its
 * reply is kept in jsobj, and the settings layout is then inflated and attached once the request
 * finishes. Other requests register the device token (1000), change the account mode (84), open a
 * login session in the browser and send a payment reference (91). Shared preferences and the
 * DatabaseHandler meta data carry state between these steps and across launches.
 */
package com.bravivex.prayertime;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.MyScrollView;
import com.bravivex.lib.genericScroller;
import com.softnetactif.lib.BookmarkActivity;
import com.softnetactif.lib.MoreDetailActivity;
import com.softnetactif.lib.SavedActivity;
import com.softnetactif.lib.UserProfileActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each cmd number is used as the request id in getUrl, InsertItems and onPostAction, so one number
 * must stay consistent across all three methods.
 */
public class SettingProfile extends genericScroller {

    public final static String PROPERTY_REG_ID = "registration_id_1";
     public final static String PROPERTY_USER_ID = "reg_userid";

    private static final String PROPERTY_APP_VERSION = "appVersion_1";
    /**
     * Token read from the database meta data when the cmd 1000 query is built, and later saved by
     * storeRegistrationId under PROPERTY_REG_ID.
     */
    private String regid;
    public String country_code = "";
    /**
     * Payment dialog view inflated in onPostAction for cmd 1000; paymentDetailClickListener reads
     * both text fields back from it, so it must be set before that listener runs.
     */
    private View lview = null;
    /**
     * Used both as the request cmd and as the "id" parameter sent to actif_functions.php.
     */
    public static final int GEN_LOGIN_SESSION = 306;
    /**
     * Message code passed to send_message when the prayer-time quick settings row is tapped.
     */
    public static final int QUICKSETTING = 3;

    /**
     * Also sent as function_id when the payment reference and note are sent from the activation
     * dialog.
     */
    private static final int UPDATE_PAYMENT_REFERENCE =91;
    
    /**
     * Path segment inserted between nearby_svr and sc_functions.php in most request URLs.
     */
    public String site = "apps";
    private final static String TAG = "CAFE";

    private String SENDER_ID = "YOUR_SENDER_ID";

    public boolean inbedded = true;
    /**
     * Activation flag mirrored from the "activate" preference and from the cmd 1000 reply;
     * onPostAction for cmd 1000 uses it to choose between locking the switch on and showing the
     * payment dialog.
     */
    private int activate =0;

    private static int LOCATION_RECEIVER_ID = 2001;
    public View SettingLayer = null;
    /**
     * When true, InsertSettingLayer hides first_layer; otherwise it hides activate_layer.
     */
    public boolean waktu_solat = false;
	private  boolean bravivex_prayer = false;
    private boolean registering = false;
    /**
     * Holds the last profile reply (cmd 68) or login session reply. It is also updated with
     * payref/paynote by cmd 91 and read by onPostAction to fill the views.
     */
    private JSONObject jsobj = null;
    private DatabaseHandler mOpenHelper;
    /**
     * Device id read once from the database meta data; it is sent with requests and compared in
     * getRegistrationId.
     */
    private String UniqueID;
    private int appVersion;


    /**
     * mOpenHelper has to be assigned before getUniqueID is called, because that method reads from
     * it. init_cmd 68 makes the profile fetch the first request the scroller sends.
     */
    public SettingProfile(Context context, View inflt, String nearby_svr,
            String content, boolean inbedded,boolean bravivex) {
        super(context, inflt, (MyScrollView) inflt
                .findViewById(R.id.fragment_scroll_id),
                (LinearLayout) inflt.findViewById(R.id.big_frame), nearby_svr,
                content);
        init_cmd = 68; // get profile
		bravivex_prayer = bravivex;
        this.inbedded = inbedded;
        mOpenHelper = SolatApplication.getHelper(context);
        UniqueID = getUniqueID ();
        appVersion = getAppVersion();

    }

    /**
     * The check result is not used here. The method shows a wait message and always sends the cmd
     * 1000 registration request, whose reply is handled in InsertItems and onPostAction.
     */
    boolean register_gcm_id(){
        getRegistrationId();

        showMsg("Wait...");
        do_server_action(1000, null, null);
        return true;
    }
    /**
     * Gets the current registration ID for application on GCM service.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    private String getRegistrationId() {
        final SharedPreferences prefs = getGCMPreferences();
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion();
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        // A stored registration is only reused when the device id and user id saved with it by
        // storeRegistrationId still match the current ones. Either change returns "".
        String reg_userid = prefs.getString (PROPERTY_USER_ID,"");
        String id_stored = prefs.getString ("device_id","");
        Log.d ("WW","stored="+id_stored+" gen="+UniqueID);
        if ( (!id_stored.equals(UniqueID)) ){
            Log.i(TAG, "Diff uniqueid");
            return "";
        }


        if (!userid.equals(reg_userid)){
            Log.i(TAG, "Userid changed.");
            return "";
        }
        return registrationId;
    }
    /**
     * Upper-cases only the first character and leaves the rest as it is. For example, "abc t5"
     * becomes "Abc t5", and null or "" gives "".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * The startsWith check is case-sensitive. Maker "abc" with model "abc T5" gives "Abc T5", and
     * model "T5" gives "Abc T5".
     */
    public  String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        }

        return capitalize(manufacturer) + " " + model;
    }
    /**
     * Returns whatever the database holds under meta data "device"/"id". It is cached in UniqueID
     * by the constructor.
     */
    public String getUniqueID () {
        return mOpenHelper.get_meta_data("device", "id");

    }

    /**
     * @return Application's {@code SharedPreferences}.
     */
    private SharedPreferences getGCMPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private int getAppVersion() {
        // A missing package is turned into an unchecked RuntimeException, so callers such as the
        // constructor never handle a checked exception.
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
    /**
     * Requires mCurrentLocation because the cmd 68 query in getUrl reads its latitude and
     * longitude.
     */
    protected boolean firstload_cond (){
        return (!bfirst_loaded && !bloading && mCurrentLocation != null);
    }
    private String getAppVersionName() {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
   

   

    /**
     * getUrl case 75 sets only the URL, so the query string must be fully built here before
     * do_server_action runs. For example, month 9, max day 30 and code MY add
     * "&h_m=9&imax_day=30&country_code=MY".
     */
    public void update_max_hijri (String country_code,int hijri_month,int max_day){
        querystr = "function_id=" + String.valueOf(75) + "&userid="
                    + userid;
        querystr += "&h_m="+String.valueOf (hijri_month)+"&imax_day="+String.valueOf (max_day)+"&country_code="+country_code;
        do_server_action(75, null, null);

    }
    /**
     * Returns the endpoint for cmd and, for most cmds, also overwrites the shared querystr. Cmds
     * 75 and 91 keep the querystr their callers prepared. An unknown cmd returns null.
     */
    protected String getUrl(int cmd,View vw) {
        String url = null;
        switch (cmd) {
        case 68:
            url = nearby_svr + site + "/sc_functions.php";
            querystr = "function_id=" + String.valueOf(68) + "&userid="
                    + userid + "&profile_id=" + userid+"&mode="+String.valueOf (mode)+"&id="+String.valueOf (id);
            // mCurrentLocation must be non-null here, which firstload_cond ensures for the first
            // load.
            querystr += "&lat="+String.valueOf (mCurrentLocation.getLatitude())+"&lng="+String.valueOf (mCurrentLocation.getLongitude());
            
            querystr += "&deviceid=" + UniqueID;

            break;
        case 75:
            url = nearby_svr + site + "/sc_functions.php";
           
            break;
            // This endpoint sits directly under nearby_svr without the site segment, and it takes
            // "id"/"user_id" in place of function_id/userid.
            case GEN_LOGIN_SESSION: // generate a login session
                    url = nearby_svr+"actif_functions.php";
                     querystr = "id=" + String.valueOf(GEN_LOGIN_SESSION) + "&user_id=" + userid;

                    break;


            case 1000:
                try {
                    // regid is refreshed on every cmd 1000 request so that storeRegistrationId
                    // saves the same token that was sent.
                    regid = mOpenHelper.get_meta_data("token", "value");
                    url = nearby_svr + site + "/sc_functions.php";

                    String version_name = getAppVersionName();
                    // Both the numeric versionCode and the versionName are sent, together with the
                    // Android release string.
                    querystr = "function_id=1000&regId=" + regid+"&deviceid="+UniqueID+"&app=2&userid="+userid+"&version="+String.valueOf(appVersion)+"&os="+Build.VERSION.RELEASE+"&fcm=1&appid=actifsolat&version_name="+version_name;

                    String mDevModel = getDeviceName();
                    
                    // The model can contain spaces, so it is URL-encoded. "Abc T5" becomes
                    // "Abc+T5".
                    if (mDevModel.length() > 0 ){
                          String mDevModel_enc = URLEncoder.encode(mDevModel, "UTF-8");
                            querystr += "&dev_model="+mDevModel_enc;
                    }
                    String mScreenSize = "";
                     WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                     Display display = wm.getDefaultDisplay();

                     int width = display.getWidth();
                     int height = display.getHeight();

                 // A 1080 by 1920 display gives "1080,1920", which encodes to "1080%2C1920".
                 mScreenSize = String.valueOf(width)+","+String.valueOf(height);
                    if (mScreenSize.length() >0){
                         String mScreenSize_enc = URLEncoder.encode(mScreenSize, "UTF-8");
                            querystr += "&screen="+mScreenSize_enc;
                    }

                } catch (IOException eee) {
                    // UnsupportedEncodingException from URLEncoder is an IOException. If it
                    // occurs, the url is still returned with whatever query was built up to that
                    // point.
                    Log.i(TAG, eee.getMessage());
                }
                break;
            // The query for this cmd is built by paymentDetailClickListener before the request is
            // sent.
            case UPDATE_PAYMENT_REFERENCE:
                url = nearby_svr + site + "/sc_functions.php";

                break;
            case 84:
               // The view is the private-account switch. Its tag object holds user_mode_temp,
               // which the switch listener sets just before requesting cmd 84; this local shadows
               // the jsobj field.
               JSONObject jsobj = (JSONObject) vw.getTag();

                url = nearby_svr + site + "/sc_functions.php";

                querystr = "function_id=" + String.valueOf(84) + "&userid="
                    + userid + "&profile_id=" + userid +"&user_mode="+ String.valueOf(jsobj.optInt ("user_mode_temp"));

                break;
        }
        return url;
    }

    /**
     * Parses server replies by cmd. Cmds not listed fall through to the base class, and cmd 39 is
     * deliberately ignored.
     */
    protected void InsertItems(int cmd,View vw, JSONArray response,
            int start_idx) {
        switch (cmd) {
                case 39:
                break;
            case 68: //get profile item
                try {
                    // On a malformed reply the exception is swallowed and jsobj keeps its previous
                    // value, possibly null, which onPostAction checks.
                    jsobj = response.getJSONObject(0);

                } catch (JSONException e1) {
                }
                break;

            case 1000:
                try {
                    // Profile fields and the registration are stored only when the first element
                    // has STATUS "OK". A missing STATUS key throws and skips storing.
                    String status = response.getJSONObject(
                           0).getString("STATUS");
                    if (status.equals("OK")) {
                        Log.d("WS",response.getJSONObject (0).toString (4));

                        storeRegistrationId(regid,response.getJSONObject(
                            0));

                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    Log.d("WS",e1.getMessage ());

                }
                // Reset whether or not the reply parsed.
                registering = false;
                break;
            case UPDATE_PAYMENT_REFERENCE:
                // Copying payref and paynote into jsobj lets the activation dialog pre-fill them
                // the next time it opens. Nothing is copied when no profile has been loaded.
                if (jsobj != null) {
                    try {
                        if (response.getJSONObject(start_idx).has("payref")) {
                            jsobj.put("payref", response.getJSONObject(
                                    start_idx).optString("payref"));
                        }
                        if (response.getJSONObject(start_idx).has("paynote")) {
                            jsobj.put("paynote", response.getJSONObject(
                                    start_idx).optString("paynote"));
                        }
                    } catch (JSONException ee) {
                    }
                }
                showMsg("Done...");
                break;
            case 84:
                SharedPreferences SP = PreferenceManager
                        .getDefaultSharedPreferences(context);

                try {
                    Switch swt = (Switch)vw;
                    SharedPreferences.Editor edtr = SP.edit();
                    // The switch and the saved "user_mode" follow the server's answer rather than
                    // the user's toggle. Any value other than 1, including a missing key, counts
                    // as 0.
                    if ( response.getJSONObject(start_idx).optInt ("user_mode") == 1 ) {
                        edtr.putInt ("user_mode", 1);
                        swt.setChecked(true);
                    }
                    else {
                        edtr.putInt ("user_mode", 0);
                        swt.setChecked(false);
                    }
                    edtr.commit();
                } catch (JSONException e1) {
                }
                break;
            case GEN_LOGIN_SESSION:
                try {
                    // jsobj now holds the session reply instead of the profile, and onPostAction
                    // reads its "login_session" field to build the browser URL.
                    jsobj = response.getJSONObject(0);

                } catch (JSONException e) {
                }
                break;
            default:
                super.InsertItems(cmd,vw, response, start_idx);
        }
    }

    public View InsertTitle () {
        
        
        return super.InsertTitle ();
    }

    /**
     * Builds the settings view, sets the initial state of every switch from shared preferences and
     * wires the click handlers. Most of the listeners refer to the SettingLayer field, so that
     * field must be assigned this view (as onPostAction for cmd 68 does) before any toggle fires.
     */
    protected View InsertSettingLayer() {

        View vw = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.waktusolat_setting, null);
        
        if (waktu_solat) {
            (vw.findViewById(R.id.first_layer)).setVisibility (View.GONE);

        }
        else {
            (vw.findViewById(R.id.activate_layer)).setVisibility (View.GONE);
        }
        
        
        final SharedPreferences SP = PreferenceManager
                .getDefaultSharedPreferences(context);
        // "SOLAT_TIMES" defaults to false, so on a fresh install the prayer-time settings section
        // starts hidden.
        boolean enable_solat_time = SP.getBoolean("SOLAT_TIMES", false);
        final View layer = vw;
        Switch swt = (Switch) vw
                .findViewById(R.id.enable_solat_time);
         swt.setChecked(enable_solat_time);
        if (!enable_solat_time) {
            (vw.findViewById(R.id.waktu_solat_setting_layer))
                    .setVisibility(View.GONE);
        }
         // Turning the prayer-time switch off also unchecks the notification and auto-location
         // switches and writes false for both preferences. isChecked is false in that branch, so
         // the two putBoolean calls store false.
         swt.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                                final SharedPreferences SP = PreferenceManager
                                        .getDefaultSharedPreferences(context);

                                SharedPreferences.Editor edtr = SP
                                        .edit();
                                edtr.putBoolean("SOLAT_TIMES", isChecked);
                                edtr.commit();
                                if (!isChecked) {
                                    SettingLayer.findViewById(
                                            R.id.waktu_solat_setting_layer)
                                            .setVisibility(View.GONE);
                                    SettingLayer.findViewById(
                                            R.id.waktu_solat_setting_sublayer1)
                                            .setVisibility(View.GONE);
                                    SettingLayer.findViewById(
                                            R.id.waktu_solat_setting_sublayer2)
                                            .setVisibility(View.GONE);
                                    Switch swt = (Switch) layer.findViewById(R.id.enable_solat_time_notification);
                                    swt.setChecked(false);
                                    edtr = SP.edit();
                                    edtr.putBoolean("NOTIFICATION_ENABLED",
                                        isChecked);
                                    edtr.commit();
                                    swt = (Switch) layer.findViewById(R.id.enable_solat_time_auto_location);
                                    swt.setChecked(false);

                                    edtr = SP.edit();
                                    edtr.putBoolean("AUTOLOCATION",
                                        isChecked);
                                    edtr.commit();

                                } else {
                                    SettingLayer.findViewById(
                                            R.id.waktu_solat_setting_layer)
                                            .setVisibility(View.VISIBLE);
                                    SettingLayer.findViewById(
                                            R.id.waktu_solat_setting_sublayer1)
                                            .setVisibility(View.VISIBLE);
                                    SettingLayer.findViewById(
                                            R.id.waktu_solat_setting_sublayer2)
                                            .setVisibility(View.VISIBLE);
                                }

                    }
                });

        // When notifications are off, the three rows that depend on them stay hidden until the
        // notification switch is turned on.
        boolean fan_notification_enabled = SP.getBoolean(
                "NOTIFICATION_ENABLED", false);
        if (!fan_notification_enabled) {
            (vw.findViewById(R.id.notification_option))
                    .setVisibility(View.GONE);
            (vw.findViewById(R.id.auto_silent_mode))
                    .setVisibility(View.GONE);
            (vw.findViewById(R.id.more_options))
                    .setVisibility(View.GONE);
        }
        
         (vw.findViewById(R.id.notification_option))
                .setOnClickListener(new OnClickListener() {
                            // The click handlers hand numeric codes to send_message: 4 for
                            // notification options, then 5 to 10 for location update, auto-silent,
                            // qibla, more options, display and location settings.
                            public void onClick(View v) {
                                  send_message(4, null,
                                        null);

                            }
                        });
        
        
      swt = (Switch) vw
                 .findViewById(R.id.enable_solat_time_notification);
         swt.setChecked(fan_notification_enabled);
      swt.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {   
                                SharedPreferences.Editor edtr = PreferenceManager
                                        .getDefaultSharedPreferences(context).edit();
                                edtr.putBoolean("NOTIFICATION_ENABLED",
                                        isChecked);
                                edtr.commit();
                                if (isChecked) {
                                    SettingLayer.findViewById(
                                            R.id.notification_option)
                                            .setVisibility(View.VISIBLE);
                                    SettingLayer.findViewById(
                                            R.id.auto_silent_mode)
                                            .setVisibility(View.VISIBLE);
                                    SettingLayer.findViewById(
                                            R.id.more_options)
                                            .setVisibility(View.VISIBLE);

                                } else {
                                    SettingLayer.findViewById(
                                            R.id.notification_option)
                                            .setVisibility(View.GONE);
                                    SettingLayer.findViewById(
                                            R.id.auto_silent_mode)
                                            .setVisibility(View.GONE);
                                    SettingLayer.findViewById(
                                            R.id.more_options)
                                            .setVisibility(View.GONE);
                                }

                            }
                        });                

         (vw.findViewById(R.id.waktu_solat_setting))
                .setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                  send_message(QUICKSETTING, null,
                                        null);

                            }
                        });
         
         boolean autolocation = SP.getBoolean("AUTOLOCATION", false);
         
        (vw.findViewById(R.id.update_location))
                .setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                  send_message(5, null,
                                        null);

                            }
                        });
        
        (vw.findViewById(R.id.auto_silent_mode))
                .setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                  send_message(6, null,
                                        null);

                            }
                        });
       (vw.findViewById(R.id.qibla_direction))
                .setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                  send_message(7, null,
                                        null);

                            }
                        });
       (vw.findViewById(R.id.more_options))
               .setOnClickListener(new OnClickListener() {
                           public void onClick(View v) {
                                 send_message(8, null,
                                       null);

                           }
                       });
       (vw.findViewById(R.id.display_settings))
               .setOnClickListener(new OnClickListener() {
                           public void onClick(View v) {
                                 send_message(9, null,
                                       null);

                           }
                       });
       (vw.findViewById(R.id.location_setting))
               .setOnClickListener(new OnClickListener() {
                           public void onClick(View v) {
                                 send_message(10, null,
                                       null);

                           }
                       });





       swt = (Switch) vw
                 .findViewById(R.id.enable_solat_time_auto_location);
         swt.setChecked(autolocation);
      swt.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {     
                        SharedPreferences.Editor edtr = PreferenceManager
                                .getDefaultSharedPreferences(context).edit();
                        edtr.putBoolean("AUTOLOCATION",
                                isChecked);
                        edtr.commit();

                            }
                        });
 
                    
         (vw.findViewById(R.id.id_my_profile))
                        .setOnClickListener(new OnClickListener() {
                                    public void onClick(View v) {
                                        // The profile, saved-posts and bookmark screens all get
                                        // the current user as both userid and profile_id, and only
                                        // the profile screen is opened in edit mode.
                                        Intent intent = new Intent(context, UserProfileActivity.class);

                                        intent.putExtra("userid",userid);
                                         intent.putExtra("profile_id",userid);
                                         intent.putExtra("edit",true);

                                        SettingProfile.this.context.startActivity(intent);

                                    }
                                });

                
                  (vw.findViewById(R.id.id_saved_post))
                        .setOnClickListener(new OnClickListener() {
                                    public void onClick(View v) {
                                        Intent intent = new Intent(context, SavedActivity.class);

                                        intent.putExtra("userid",userid);
                                         intent.putExtra("profile_id",userid);

                                        SettingProfile.this.context.startActivity(intent);

                                    }
                                });        
                    
               (vw.findViewById(R.id.id_bookmarks))
                        .setOnClickListener(new OnClickListener() {
                                    public void onClick(View v) {
                                        Intent intent = new Intent(context, BookmarkActivity.class);

                                        intent.putExtra("userid",userid);
                                         intent.putExtra("profile_id",userid);

                                        SettingProfile.this.context.startActivity(intent);

                                    }
                                }); 

                  (vw.findViewById(R.id.id_venue))
                        .setOnClickListener(new OnClickListener() {
                                    public void onClick(View v) {
                                           // MoreDetailActivity is reused for four lists that
                                           // differ only in the cmd number (71, 52, 25, 24) and
                                           // the desc title passed with it.
                                           Intent intent = new Intent(context, MoreDetailActivity.class);

                           intent.putExtra("userid",userid);


                           intent.putExtra("cmd",71);

                           intent.putExtra("desc","Venues");

                           SettingProfile.this.context.startActivity(intent);

                                    }
                                });
           (vw.findViewById(R.id.id_menu))
                        .setOnClickListener(new OnClickListener() {
                                    public void onClick(View v) {
                                           Intent intent = new Intent(context, MoreDetailActivity.class);

                           intent.putExtra("userid",userid);


                           intent.putExtra("cmd",52);

                           intent.putExtra("desc","Menu Items");

                           SettingProfile.this.context.startActivity(intent);

                                    }
                                });

            (vw.findViewById(R.id.id_event))
                        .setOnClickListener(new OnClickListener() {
                                    public void onClick(View v) {
                                           Intent intent = new Intent(context, MoreDetailActivity.class);

                           intent.putExtra("userid",userid);


                           intent.putExtra("cmd",25);

                           intent.putExtra("desc","Events");

                           SettingProfile.this.context.startActivity(intent);

                                    }
                                });
            (vw.findViewById(R.id.id_rating))
                        .setOnClickListener(new OnClickListener() {
                                    public void onClick(View v) {
                                           Intent intent = new Intent(context, MoreDetailActivity.class);

                           intent.putExtra("userid",userid);


                           intent.putExtra("cmd",24);

                           intent.putExtra("desc","Ratings");

                           SettingProfile.this.context.startActivity(intent);

                                    }
                                });


            // Any stored user_mode other than 0 shows the private-account switch as on.
            int user_mode = SP.getInt("user_mode", 0);

            Switch swt2 = (Switch) vw
                 .findViewById(R.id.enable_private_account);
             if (user_mode == 0) {
                swt2.setChecked(false);

             }
             else {
                swt2.setChecked(true);
             }

             try {
               // The tag object is shared with getUrl case 84, which reads user_mode_temp from it
               // when the request is built.
               JSONObject jsobj = new JSONObject ();
                jsobj.put ("user_mode", user_mode);
                swt2.setTag (jsobj);
                swt2.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

                            public void onCheckedChanged(CompoundButton buttonView,
                                    boolean isChecked) {
                                        JSONObject jsobj = (JSONObject) buttonView.getTag();

                                        final SharedPreferences  SP = PreferenceManager
                                                .getDefaultSharedPreferences(context);
                                        try {

                                            SharedPreferences.Editor edtr = SP.edit();
                                            if (isChecked) {
                                                 jsobj.put("user_mode_temp", 1);
                                            }
                                            else {
                                               jsobj.put("user_mode_temp", 0);
                                            }
                                                                                     
                                            edtr.commit();
                                            // The switch itself is passed as the view, so the cmd
                                            // 84 reply in InsertItems can set its final state.
                                            do_svr_action(84, buttonView, null, true);


                                        } catch (JSONException e1) {
                                        }
                                    }
                                });
             }
             catch (JSONException e1) {
             }

             // With activate 1 the switch is locked on by a listener that re-checks it whenever it
             // is turned off. Otherwise the listener does nothing, and the switch can be toggled
             // freely.
             activate = SP.getInt("activate", 0);
             swt2 = (Switch) vw.findViewById(R.id.app_activated);
             if (activate == 1) {
                swt2.setChecked(true);
                swt2.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

                            public void onCheckedChanged(CompoundButton buttonView,
                                    boolean isChecked) {
                                        if (!isChecked) ((Switch)buttonView).setChecked(true);


                            }
                        });

             }
             else {
                swt2.setChecked(false);
                swt2.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

                            public void onCheckedChanged(CompoundButton buttonView,
                                    boolean isChecked) {


                            }
                        });
             }

             (vw.findViewById(R.id.buy_actif_plan))
                        .setOnClickListener(new OnClickListener() {
                                    public void onClick(View v) {
                                        showMsg("Wait...");
                                        // Requests a login session; onPostAction then opens it in
                                        // the browser.
                                        do_server_action(GEN_LOGIN_SESSION, null, null);

                                    }
                                });

            (vw.findViewById(R.id.logout_layer))
                    .setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {

                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                                    alertDialog
                                            .setMessage("Log Out?")
                                            .setPositiveButton("Yes",
                                            new DialogInterface.OnClickListener() {
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int id) {
                                                            final SharedPreferences SP = PreferenceManager
                                                                    .getDefaultSharedPreferences(context);
                                                            SharedPreferences.Editor edtr = SP.edit();
                                                            // The stored "user_id_1" is cleared only for
                                                            // accounts marked with the "FACEBOOK" flag. All
                                                            // three login flags are then reset to false.
                                                            boolean bfb_acc = SP.getBoolean("FACEBOOK", false);
                                                            if (bfb_acc) edtr.putString ("user_id_1","");
                                                            edtr.putBoolean("LOGIN_OK", false);
                                                            edtr.putBoolean("FACEBOOK_LINK", false);
                                                            edtr.putBoolean("FACEBOOK", false);
                                                            edtr.commit();

                                                            // Clears the saved default venue and the profile
                                                            // meta data for this user, then sends message 9000
                                                            // to the screen's message handler.
                                                            mOpenHelper.save_meta_data("venue", "default", "");
                                                            mOpenHelper.save_meta_data("link_file", userid + "_profile", "");
                                                            mOpenHelper.save_meta_data("profile", "user_id", "");

                                                            send_message(9000,
                                                                     null, null);
                                                        }
                                                    })
                                            .setNegativeButton("No", null).show();

                                }
                            });

        return vw;

    }
    /**
     * Writes the four values that getRegistrationId later compares (token, user id, device id and
     * app version), so a reused registration must match all of them. Profile fields missing from
     * the reply are stored as "" or 0 because of optString/optInt.
     */
    private void storeRegistrationId(String regId,JSONObject json) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        Log.i(TAG, "Saving regId on app version and userid " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putString (PROPERTY_USER_ID, userid);
        editor.putString ("device_id", UniqueID);
        editor.putString ("user_url",json.optString ("user_url"));
        editor.putString ("user_email",json.optString ("user_email"));
        editor.putString ("nickname",json.optString ("nickname"));
        editor.putString ("profile_url",json.optString ("profile_url"));
        editor.putString ("user_motto",json.optString ("user_motto"));
        editor.putInt ("user_mode", json.optInt ("user_mode"));
        editor.putInt ("user_level", json.optInt ("user_level"));
        editor.putInt ("activate", json.optInt ("activate"));
        // Also updates the field so that onPostAction for cmd 1000, which runs after this reply,
        // sees the new activation state.
        activate = json.optInt ("activate");

        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }
    /**
     * Only cmd 38 is handled. When the data carries an "id", that id is stored, and done becomes
     * true if mode is 0 or 1. Other modes, other cmds and a missing id return done unchanged.
     */
    @Override
    protected boolean onPreprocess(int cmd, View parent, JSONObject data, boolean done) {
        Log.d("SC","onPreprocess cmd="+String.valueOf (cmd));
        switch (cmd) {

            case 38:
                try {
                    if (data.has ("id")) {
                        id = data.getInt ("id");
                        if ( (mode == 0) &&  (!done) ) done = true;
                        if ( (mode == 1) &&  (!done) ) done = true;
                    }
                } catch (JSONException e) {
                }
                break;
            default:
        }
        Log.d ("SC","onPreprocess done cmd="+String.valueOf (cmd));
        return done;

        
    }
    
    /**
     * Runs after each request finishes. It then resets last_index, hides the header progress bar
     * and calls the base class in every case, including cmds it does not handle.
     */
    @Override
    protected void onPostAction(int cmd, View dataview, boolean done) {
         switch (cmd) {
            case 1000:
                final Switch swt2 = (Switch) SettingLayer
                        .findViewById(R.id.app_activated);
                // The activate value here comes from the storeRegistrationId call made by
                // InsertItems for the same request. If the reply was not OK, the value from the
                // preferences or an earlier reply is used.
                if (activate == 1) {
                swt2.setChecked(true);
                swt2.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

                            public void onCheckedChanged(CompoundButton buttonView,
                                    boolean isChecked) {
                                        if (!isChecked) ((Switch)buttonView).setChecked(true);


                            }
                        });

                }
                else {
                    registering = true;
                    swt2.setChecked(false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("App Activation...");
                    LayoutInflater inflater = (LayoutInflater)context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // The dialog fields are pre-filled from the payref and paynote already kept in
                    // jsobj, so a reference sent earlier shows up again.
                    lview = inflater.inflate(R.layout.payment_detail, null);
                    if (jsobj != null) {
                        if (jsobj.has("payref")) {
                            ((EditText)lview.findViewById(R.id.payment_detail)).setText (jsobj.optString("payref"));
                        }
                        if (jsobj.has("paynote")) {
                            ((EditText)lview.findViewById(R.id.payment_note)).setText (jsobj.optString("paynote"));
                        }
                    }
                    registering = false;
                    builder.setView(lview);
                    // "Update" sends the entered fields through paymentDetailClickListener;
                    // "Payment" opens the payment page in a browser via ACTION_VIEW.
                    builder.setPositiveButton("Update", paymentDetailClickListener)
                            .setNegativeButton("Payment", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, 
                                           Uri.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=YOUR_HOSTED_BUTTON_ID"));
                                    context.startActivity(intent);
                                }
                            }).show();
                }
                break;
                case GEN_LOGIN_SESSION:
                    // The session token from the GEN_LOGIN_SESSION reply, held in jsobj by
                    // InsertItems, is appended to the browser URL.
                    Intent intent = new Intent(Intent.ACTION_VIEW);

                    intent.setData(Uri.parse("https://www.app.example/index.php?force=1&side_id=id_subscribe&login_session="+jsobj.optString ("login_session")));
                    context.startActivity(intent);
                    break;
                
                case 68: //get profile item
                
                // The settings view is created only after the profile reply arrives, and it is
                // assigned to SettingLayer before the listeners inside it can fire.
                SettingLayer = InsertSettingLayer();
                rl.addView (SettingLayer);
                if (jsobj != null) {
                    ((View)SettingLayer).findViewById (R.id.id_point).setVisibility(View.GONE);
        
                    if (jsobj.has("activate")) {
                        // This local shadows the activate field, and its value is stored only in
                        // the preferences.
                        int activate = jsobj.optInt("activate", 0);
                        final Switch swt = (Switch) ((View)SettingLayer)
                             .findViewById(R.id.app_activated);
               
                        if (activate == 1) {
                            swt.setChecked(true);
                            swt.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

                                public void onCheckedChanged(CompoundButton buttonView,
                                                                         boolean isChecked) {
                                    if (!isChecked) ((Switch)buttonView).setChecked(true);
                  
                                }
                            });
                        }
                        final SharedPreferences SP = PreferenceManager
                                    .getDefaultSharedPreferences(context);
                        SharedPreferences.Editor edtr = SP.edit();
                        edtr.putInt ("activate", activate);
                        if (activate == 1) {
                            // The float key is read from the "point_value_section" preference and
                            // defaults to "point_val". Activation stores 501 under it and marks
                            // the database as activated.
                            edtr.putFloat(SP.getString("point_value_section", "point_val"), 501);
                            mOpenHelper.updateActivateOk("YES");
                        }
                        edtr.commit();
                        }
                        else {
                            // Reached when the profile has no "activate" key. The switch is locked
                            // off, the activation preference and points are set to 0, and the
                            // database is marked as not activated.
                            final Switch swt = (Switch) ((View)SettingLayer)
                                 .findViewById(R.id.app_activated);
                            swt.setChecked(false);
                            swt.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

                                                public void onCheckedChanged(CompoundButton buttonView,
                                                                                         boolean isChecked) {
                                                    if (isChecked) ((Switch)buttonView).setChecked(false);

                                                }
                                            });
                             final SharedPreferences SP = PreferenceManager
                                     .getDefaultSharedPreferences(context);
                                SharedPreferences.Editor edtr = SP.edit();
                                edtr.putInt ("activate", 0);
                                edtr.putFloat(SP.getString("point_value_section", "point_val"), 0);
                                edtr.commit();
                                  mOpenHelper.updateActivateOk("NO");
                        }
                        // The saved-posts row gets the count, so a total_saved of 12 shows "Saved
                        // Post (12)".
                        if (jsobj.has("total_saved")) {
                              ((TextView)SettingLayer.findViewById (R.id.saved_posts)).setText (
                               "Saved Post ("+jsobj.optString ("total_saved")+")");
                        }
                    }
                else {
                    ((View)SettingLayer).findViewById (R.id.id_point).setVisibility(View.GONE);
                }
                    
                    break;
                case UPDATE_PAYMENT_REFERENCE:
                    
                break;
            }
        
        // Runs after every cmd, handled or not.
        last_index = -1;

        TitleView.findViewById (R.id.pbHeaderProgress).setVisibility (View.GONE);
        super.onPostAction(cmd, dataview, done);
    }
    /**
     * Only the positive button does anything. It rebuilds the shared querystr because getUrl case
     * 91 sets just the URL. Both fields are URL-encoded, so a reference "AB 12" is sent as
     * "AB+12".
     */
    DialogInterface.OnClickListener paymentDetailClickListener =
    new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
       
            switch (which){
            case DialogInterface.BUTTON_POSITIVE:
                String update_ref = ((EditText)lview.findViewById(R.id.payment_detail)).getText().toString();
                Log.d ("WWW","update_ref="+update_ref);
                try {
                    update_ref = URLEncoder.encode(update_ref, "UTF-8");
                }
                catch (UnsupportedEncodingException ee){
                        Log.d ("WW",ee.getMessage ());
                        // If encoding fails, the reference is sent empty rather than unencoded.
                        update_ref = "";
                }
                    querystr = "function_id=" + String.valueOf(UPDATE_PAYMENT_REFERENCE)
                        + "&userid=" + userid +"&deviceid="+UniqueID;
                        
                    querystr += "&payref="+update_ref;

                String update_note = ((EditText)lview.findViewById(R.id.payment_note)).getText().toString();
                Log.d ("WWW","update_note="+update_note);
                try {
                    update_note = URLEncoder.encode(update_note, "UTF-8");
                }
                catch (UnsupportedEncodingException ee){
                        Log.d ("WW",ee.getMessage ());

                }
                    querystr += "&paynote="+update_note;
                showMsg("Wait...");
                do_server_action (UPDATE_PAYMENT_REFERENCE,null,null);
                break;
            }
        }
};
    

/**
 * Returns null for every cmd; this class builds its only view through InsertSettingLayer in
 * onPostAction.
 */
@Override
    protected View InsertLayer(int cmd, JSONObject jsb) {
        
            return null;
    }

}
