package com.bravivex.prayertime;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.baseScroller;
import com.softnetactif.lib.GLWaktuSolat;
import com.softnetactif.lib.WaktuSolatClock;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.TimeZone;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCafeFront extends baseScroller {
    private String tag="myCafeFront";


    public LinearLayout hrl2 = null;


    public int viewWidth = 100;


    private String LastAddr = "";


    private View nearby_view2 = null;


    public boolean nearby_load = false;


    public WaktuSolatClock mWaktuSolatClock = null;

    public boolean prefEnglish = true;



    public int display_style = 3;

    public String Locality = "";



    public boolean enable_notification = false;



    private String active_section = "point_val";
    private double start_detect_location;

    public void manualSilentMode(){
        mysilentdialog = new Dialog(context);
        mysilentdialog.setContentView(R.layout.silent_mode);

        Button applyBtn=mysilentdialog.findViewById(R.id.silent_mode_id_apply);
        applyBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AudioManager am;
                am=(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                SharedPreferences pref;
                pref = PreferenceManager.getDefaultSharedPreferences(context);
                boolean bVibrateWhenOnSilent = pref.getBoolean("bVibrateWhenOnSilent",false);

                boolean notification_only_tmp=false;
                // A NullPointerException anywhere below, from a missing view or no spinner
                // selection, ends the click silently. Steps already done, such as a ringer change
                // or saved prefs, are not undone, and the dialog stays open.
                try {
                    android.widget.Spinner duration_sp = (Spinner) mysilentdialog.findViewById(R.id.silent_duration);
                    CheckBox notification_only = (CheckBox) mysilentdialog.findViewById(R.id.notification_only);
                    String str_mode = duration_sp.getSelectedItem().toString();
                    // The first whitespace token of the spinner label is the minute count, so "30
                    // minutes" gives i=30. An empty label leaves i at 1.
                    StringTokenizer st = new StringTokenizer(str_mode);
                    int i=1;
                    if (st.hasMoreElements()) {
                        String token = (String) st.nextElement();
                        Log.d(tag,"Token="+String.valueOf(i)+" "+token);
                        i = Integer.valueOf(token);
                    }
                    if(notification_only.isChecked()==true) {
                        //must still vibrate mode
                        notification_only_tmp=true;
                    } else {
                        // Default mode
                        if (bVibrateWhenOnSilent == false) {
                            NotificationManager notificationManager = (NotificationManager)
                                    context.getSystemService(Context.NOTIFICATION_SERVICE);
                            // Without policy access the settings screen is opened and the ringer
                            // is left unchanged. The silent state and alarm below are still
                            // recorded.
                            if (notificationManager.isNotificationPolicyAccessGranted()) {
                                am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                            } else {
                                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                                context.startActivity(intent);
                            }
                        } else {
                            am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                        }
                    }
                    long current_time_long=System.currentTimeMillis();
                    // Absolute end time in epoch ms. For example, i=30 adds 30*60000 = 1,800,000
                    // ms to now.
                    long duration=current_time_long+(i*60000);
                    // Stored as a string so it can be read back after a restart. The fields below
                    // hold the same value for the running screen.
                    putString("RingerSilentDuration",String.valueOf(duration));
                    putBoolean("ringer_silent",true);
                    putBoolean("notification_only",notification_only_tmp);
                    auto_ringer_silent_enable=true;
                    RingerSilentDuration=duration;
                    // The renderer is static and keeps its own copy, so it must be updated to show
                    // the silent countdown.
                    if(mRenderer != null) {
                        mRenderer.auto_ringer_silent_enable = auto_ringer_silent_enable;
                        mRenderer.RingerSilentDuration = RingerSilentDuration;
                    }
                    if(opengl==false && mWaktuSolatClock != null) {
                        mWaktuSolatClock.LastMinute = -1;//to update screen on next iteration
                    }
                    //set alert
                    AlarmManager alarmManager;
                    alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    // ringer_normal marks this as the request to restore the ringer when the time
                    // ends. The O and later path and the older path get the same intent.
                    Intent in=new Intent("com.bravivex.prayertime.ACTION_ONE");
                    in.putExtra("ringer_normal",true);
                    in.putExtra("notification_only",notification_only_tmp);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    {
                        new ActifNotification(context, in,false,true,"manualSilentMode");
                    } else {
                        new ActifNotificationLollipop(context, in,false,true,"manualSilentMode");
                    }
                    mysilentdialog.dismiss();
                    mysilentdialog=null;
                } catch (NullPointerException e) {
                }
            }
        });

        mysilentdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Every key is consumed by returning true, so back never reaches the dialog's own
                // cancel handling; the dismiss is done here.
                if ((keyCode ==  KeyEvent.KEYCODE_BACK)) {
                    try {
                        mysilentdialog.dismiss();
                        mysilentdialog=null;
                    } catch (NullPointerException e) {
                    }
                }
                return true;
            }
        });
        mysilentdialog.setTitle("Silent Mode");
        mysilentdialog.setCancelable(true);
        mysilentdialog.show();

    }


    private boolean ImsakEnabled=true;

    public boolean opengl=true;
    private DatabaseHandler mOpenHelper;

    /**
     * Builds one row per stored nearby venue, and only once nearby_view2 is set. Rows with
     * unreadable JSON are skipped. nearby_load turns true when at least one view is added.
     */
    void init_table_nearby() {
        if(nearby_view2 != null) {
            SQLiteDatabase db_read2 = mOpenHelper.getReadableDB();
            String query_tmp="Select * from nearby_venue where type='nearby'";
            Cursor cur_group = db_read2.rawQuery(query_tmp, null);
            if (cur_group.moveToFirst()) {
                do {
                    if (cur_group != null) {
                        int columnIndex = cur_group.getColumnIndex("venue_info");
                        // getColumnIndex returns -1 when the column is absent; getString(-1) would
                        // throw.
                        if (columnIndex >= 0) { // this is important
                            try {
                                String resp= cur_group.getString(columnIndex);
                                JSONObject json=new JSONObject(resp);
                                calc_distance(json);
                                View listView_tmp = add_nearby(json);
                                if(listView_tmp != null) {
                                    // Each row is three widths wide and one high, so viewWidth 100
                                    // gives 300 x 100.
                                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(viewWidth*3, viewWidth);
                                    listView_tmp.setLayoutParams(layoutParams);
                                    hrl2.addView(listView_tmp);
                                    nearby_load=true;
                                }
                            } catch (JSONException e1) {
                            }

                        }
                    }
                } while (cur_group.moveToNext());
            }
            cur_group.close();
        }
    }

    /**
     * Values are joined into querystr without encoding, so CountryCode must not contain '&' or
     * '='. querystr has to be set before the call, which passes only the id and two nulls.
     */
    public void update_max_hijri(String CountryCode,int h, int max) {
        querystr = "function_id=" + String.valueOf(75)+"&userid="+userid;
        querystr = querystr + "&h_m=" + String.valueOf(h) + "&imax_day=" + String.valueOf(max)+"&country_code="+CountryCode;
        do_server_action(75, null, null);
    }




    public int first_time;
    public int DATABASE_VERSION;
    void init_waktu_solat() {
        SharedPreferences pref;
        pref = PreferenceManager.getDefaultSharedPreferences(context);

        Calendar ca=Calendar.getInstance();
        int year=ca.get(Calendar.YEAR);
        int month=ca.get(Calendar.MONTH)+1;//zero base
        int day=ca.get(Calendar.DAY_OF_MONTH);
        String month_str=String.valueOf(month);
        if(month_str.length() < 2) {
            month_str="0"+month_str;
        }
        String day_str=String.valueOf(day);
        if(day_str.length() < 2) {
            day_str="0"+day_str;
        }
        // Date key as yyyy-MM-dd with month and day zero-padded, so month 3 becomes "03".
        String day_tmp=String.valueOf(year)+"-"+month_str+"-"+day_str;
        first_time=pref.getInt("FIRST_TIME",0);
        DATABASE_VERSION=pref.getInt("DATABASE_VERSION",0);
        display_style=pref.getInt("DISPLAY_STYLE2",0);
        // If any value fails to parse, the defaults are written back for the next run. Fields
        // assigned before the failing parse keep their new values, and the rest keep their old
        // ones.
        try {
            Locality = pref.getString("CITY", "");
            LastAddr = pref.getString("CUR_LOC", "");
            prefEnglish=pref.getBoolean("prefEnglish",false);
            GLT = Float.parseFloat(pref.getString("LAT", "3.1597"));
            GBT = Float.parseFloat(pref.getString("LONG", "101.7"));
            HGT = Float.parseFloat(pref.getString("HEIGHT2", "0"));
            GMT = Float.parseFloat(pref.getString("GMT2", "8"));
        } catch (Exception e)
        {
            SharedPreferences.Editor prefEditor = pref.edit();
            prefEditor.putString("LAT", "3.25");
            prefEditor.putString("LONG", "101.42");
            prefEditor.putString("HEIGHT2", "0");
            prefEditor.putString("GMT2", "8");
            prefEditor.apply();
        }
        TimeZone tz = TimeZone.getDefault();
        // Device offset in hours for the current instant, daylight saving included. For example,
        // +28,800,000 ms / 3,600,000 = 8.0, and a half-hour zone gives 5.5.
        float k=tz.getOffset(new Date().getTime()) / (1000.0f * 60 * 60);
        // The device zone always wins, so a stored GMT2 is overwritten whenever it differs.
        if(k != GMT) {
            SharedPreferences.Editor prefEditor = pref.edit();
            prefEditor.putString("GMT2", String.valueOf(k));
            prefEditor.apply();
            GMT=k;
        }
        final Resources res = context.getResources();
        // Any exception during set-up is swallowed. mWaktuSolatClock can then be non-null but only
        // partly configured, or null if the constructor failed.
        try {
            mWaktuSolatClock = new WaktuSolatClock(context,res);
            mWaktuSolatClock.jlang=mOpenHelper.get_language(pref.getString("language", "english"));
            mWaktuSolatClock.display_type=3;
            mWaktuSolatClock.solatcalc.calc_GLT = GLT;
            mWaktuSolatClock.solatcalc.calc_GBT = GBT;
            mWaktuSolatClock.showNotificationIcon=enable_notification;
            mWaktuSolatClock.solatcalc.GMT=GMT;
            mWaktuSolatClock.solatcalc.alert_prior=10;
            mWaktuSolatClock.solatcalc.Format24hr=mWaktuSolatClock.pref24hrFormat;
            mWaktuSolatClock.isNotActivate=isNotActivate;
            mWaktuSolatClock.CurrCity=Locality;
            mWaktuSolatClock.theme_type=2;
            mWaktuSolatClock.activity_launch=true;
            // Only the MY country code reads a stored time count for today's zone.
            if(mWaktuSolatClock.solatcalc.countrycode.equals("MY") == true) {
                mWaktuSolatClock.db_count=mOpenHelper.getSolatTimeCount(mWaktuSolatClock.solatcalc.solatzone,day_tmp);
            }
            // CurrCity is Locality during this calculation and is switched to LastAddr only
            // afterwards.
            mWaktuSolatClock.solatcalc.CalcSolatTime(prefEnglish,context,0,0,0,"solat",false);
            mWaktuSolatClock.CurrCity=LastAddr;
        } catch (Exception e) {
        }
    }

    private double GBT;
    private double GLT;
    private double GMT;
    private double HGT;

    /**
     * A null or empty userid stops before the dialog is shown.
     */
    public  void activate_now()
    {
        if(userid == null) {
            showMsg("Please register!");
            return;
        }
        if(userid.isEmpty()) {
            showMsg("Please register!");
            return;
        }

        new AlertDialog.Builder(context)
            .setTitle("App Activation!")
            .setIcon(R.drawable.appicon)
            .setMessage("Click on Payment to make payment, then Email the payment information to us. After verification has been made, we will activate your app then ads will be disappeared.")
            .setPositiveButton("Email",
            new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            Intent intent =  new Intent(android.content.Intent.ACTION_SEND);
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Payment has been made, Please activate the app");
            String[] recipients={"activation@example.com"};
            intent.putExtra(Intent.EXTRA_EMAIL, recipients);
            intent.setType("plain/text");
            String temp_msg="";
            temp_msg=temp_msg+"\nDevice unique id:"+BravivexApplication.getDeviceID()+"\n\n";
            temp_msg=temp_msg+"userid:"+userid+"\n\n";
            temp_msg=temp_msg+"Payment Reference:";
            intent.putExtra(Intent.EXTRA_TEXT, temp_msg);
            context.startActivity(intent);
            }
            })
            .setNegativeButton("Payment",
            new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=YOUR_BUTTON_ID"));
            context.startActivity(intent);
            }
            })
            .show();
    }

    public static GLWaktuSolat mRenderer;
    private Dialog mysilentdialog=null;


    public boolean auto_ringer_silent_enable=false;
    public double RingerSilentDuration=0.0d;
    public boolean notification_only=false;

    private boolean isNotActivate=true;

    /**
     * Returns true when the app is not activated. The helper's flag decides, except that a stored
     * "point_val" of 500 or more also forces true. Random values drawn here never change the
     * result.
     */
    protected boolean get_activate()
    {

        boolean activated=SolatApplication.getHelper(context).isActivate();
        boolean not_active=!activated;
        if(not_active) {
            Log.d(tag,"not active1=true");
        } else {
            Log.d(tag,"not active1=false");
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        float ringgit_decimal_last = pref.getFloat(active_section, 0);
        // Six minutes ahead of now (360000 ms), kept in start_detect_location.
        double register_time=System.currentTimeMillis()+360000.0;
        start_detect_location=register_time;
        Random rand = new Random();
        int rndnumber=rand.nextInt(14);
        int max_rnd=rndnumber;
        if(activated) {
            // Remaining amount out of 500. Bands 30 wide pick max_rnd. For example, stored 480
            // gives 20 and max_rnd 1, stored 200 gives 300 and max_rnd 11, and stored 0 gives 500
            // and max_rnd 17. A stored value above 500 goes negative and falls in the first band.
            float ringgit_decimal=500-ringgit_decimal_last;
            if(ringgit_decimal < 30) {
                max_rnd=1;
            } else {
                max_rnd=14;}
            if(ringgit_decimal < 60 && ringgit_decimal >= 30) {
                max_rnd=2;
            }
            if(ringgit_decimal < 90 && ringgit_decimal >= 60) {
                max_rnd=3;
            }
            if(ringgit_decimal < 120 && ringgit_decimal >= 90) {
                max_rnd=4;
            }
            if(ringgit_decimal < 150 && ringgit_decimal >= 120) {
                max_rnd=5;
            }
            if(ringgit_decimal < 180 && ringgit_decimal >= 150) {
                max_rnd=6;
            }
            if(ringgit_decimal < 210 && ringgit_decimal >= 180) {
                max_rnd=7;
            }
            if(ringgit_decimal < 270 && ringgit_decimal >= 240) {
                max_rnd=9;
            }
            if(ringgit_decimal < 300 && ringgit_decimal >= 270) {
                max_rnd=10;
            }
            if(ringgit_decimal < 330 && ringgit_decimal >= 300) {
                max_rnd=11;
            }
            if(ringgit_decimal < 360 && ringgit_decimal >= 330) {
                max_rnd=12;
            }
            if(ringgit_decimal < 390 && ringgit_decimal >= 360) {
                max_rnd=13;
            }
            if(ringgit_decimal < 420 && ringgit_decimal >= 390) {
                max_rnd=14;
            }
            if(ringgit_decimal < 450 && ringgit_decimal >= 420) {
                max_rnd=15;
            }
            if(ringgit_decimal < 480 && ringgit_decimal >= 450) {
                max_rnd=16;
            }
            if(ringgit_decimal < 510 && ringgit_decimal >= 480) {
                max_rnd=17;
            }
            // nextInt needs a positive bound; every branch above leaves max_rnd at 1 or more.
            rndnumber = rand.nextInt(max_rnd);
            int max_number=(max_rnd+1)/2;
           if(not_active==true) {
                Log.d(tag, "not active2=true");
            } else {
                Log.d(tag, "not active2=false");
            }
            if(ringgit_decimal_last >= 500) {
                not_active=true;
            }
            if(not_active==true) {
                Log.d("WS", "not active3=true");
            } else {
                Log.d(tag, "not active3=false");
            }
        }
        if(not_active==true) {
            Log.d(tag, "not active=true");
        } else {
            Log.d(tag, "not active=false");
        }
        return not_active;
    }

    private SharedPreferences getGCMPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A missing own package is not expected, so it is rethrown unchecked.
     */
    private int getAppVersion() {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Needs mWaktuSolatClock to have been built by init_waktu_solat; its fields are read without a
     * null check.
     */
    public void reportSolat_errors()
    {
        showMsg("Sometimes click on update location can solve errors");
        Calendar ca=Calendar.getInstance();
        int year=ca.get(Calendar.YEAR);
        int month=ca.get(Calendar.MONTH)+1;//zero base
        int day=ca.get(Calendar.DAY_OF_MONTH);
        String month_str=String.valueOf(month);
        if(month_str.length() < 2) {
            month_str="0"+month_str;
        }
        String day_str=String.valueOf(day);
        if(day_str.length() < 2) {
            day_str="0"+day_str;
        }
        String day_tmp=String.valueOf(year)+"-"+month_str+"-"+day_str;
        Intent intent =  new Intent(android.content.Intent.ACTION_SEND);
        String addressees[] = {"support@example.com"};
        intent.putExtra(Intent.EXTRA_EMAIL, addressees);
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Solat Time Error!");
        String temp_msg="";
        intent.setType("plain/text");
        temp_msg=temp_msg+"\nDevice unique id:"+BravivexApplication.getDeviceID()+"\n\n";
        temp_msg=temp_msg+"Date:"+day_tmp+"\n\n";
        // Zone and stored count are reported only for MY, BN and SG.
        if(mWaktuSolatClock.solatcalc.countrycode.equals("MY") == true ||mWaktuSolatClock.solatcalc.countrycode.equals("BN") == true ||mWaktuSolatClock.solatcalc.countrycode.equals("SG") == true) {
            temp_msg=temp_msg+"Solat Zone:"+mWaktuSolatClock.solatcalc.solatzone+"\n\n";
            temp_msg=temp_msg+"Count:"+mOpenHelper.getSolatTimeCount(mWaktuSolatClock.solatcalc.solatzone, day_tmp)+"\n\n";
        }
        SharedPreferences pref;
        pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        temp_msg=temp_msg+"OS Version:"+android.os.Build.VERSION.RELEASE+"\n\n";
        if(pref.getBoolean("AUTOLOCATION",true)==true) {
            temp_msg=temp_msg+"Auto Location:true\n\n";
        } else {
            temp_msg=temp_msg+"Auto Location:false\n\n";
        }

        if(userid != null) {
            temp_msg=temp_msg+"userid:"+userid+"\n\n";
        }
        LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        // A provider check that throws counts as disabled.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ex) {}

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch(Exception ex) {}

        if(gps_enabled==false && network_enabled==false) {
            temp_msg=temp_msg+"Location Services:Off\n\n";
        } else {
            temp_msg=temp_msg+"Location Services:On\n\n";
        }
        int FAJR_OFFSET_MINUTE=0;
        // The offset prefs must hold integer strings; Integer.valueOf throws NumberFormatException
        // otherwise. Each prayer line reads "Name:time (user offset,calculated offset)".
        FAJR_OFFSET_MINUTE=Integer.valueOf(pref.getString("SubuhOffsetMinute", "0"));
        if(ImsakEnabled==true) {
            temp_msg=temp_msg+"Imsak:"+mWaktuSolatClock.solatcalc.JakimImsak+"\n\n";
        }
        temp_msg=temp_msg+"Fajr:"+mWaktuSolatClock.solatcalc.JakimSubuh;
        temp_msg=temp_msg+" ("+String.valueOf(FAJR_OFFSET_MINUTE)+",";
        temp_msg=temp_msg+String.valueOf(mWaktuSolatClock.solatcalc.CalcSubuhOffsetMinute)+")";

        temp_msg=temp_msg+"\n\n";
        int SYURUK_OFFSET_MINUTE=0;
        SYURUK_OFFSET_MINUTE=Integer.valueOf(pref.getString("SyurukOffsetMinute", "0"));
        temp_msg=temp_msg+"Syuruk:"+mWaktuSolatClock.solatcalc.JakimSyuruk;
        temp_msg=temp_msg+" ("+String.valueOf(SYURUK_OFFSET_MINUTE)+",";
        temp_msg=temp_msg+String.valueOf(mWaktuSolatClock.solatcalc.CalcSyurukOffsetMinute)+")";

        temp_msg=temp_msg+"\n\n";
        int ZOHOR_OFFSET_MINUTE=0;
        ZOHOR_OFFSET_MINUTE=Integer.valueOf(pref.getString("ZohorOffsetMinute", "0"));
        temp_msg=temp_msg+"Zohor:"+mWaktuSolatClock.solatcalc.JakimZohor;//Dhuhr
        temp_msg=temp_msg+" ("+String.valueOf(ZOHOR_OFFSET_MINUTE)+",";
        temp_msg=temp_msg+String.valueOf(mWaktuSolatClock.solatcalc.CalcZohorOffsetMinute)+")";

        temp_msg=temp_msg+"\n\n";
        int ASAR_OFFSET_MINUTE=0;
        ASAR_OFFSET_MINUTE=Integer.valueOf(pref.getString("AsarOffsetMinute", "0"));
        temp_msg=temp_msg+"Asar:"+mWaktuSolatClock.solatcalc.JakimAsar;//Asr
        temp_msg=temp_msg+" ("+String.valueOf(ASAR_OFFSET_MINUTE)+",";
        temp_msg=temp_msg+String.valueOf(mWaktuSolatClock.solatcalc.CalcAsarOffsetMinute)+")";
        temp_msg=temp_msg+"\n\n";

        int MAGHRIB_OFFSET_MINUTE=0;
        MAGHRIB_OFFSET_MINUTE=Integer.valueOf(pref.getString("MaghribOffsetMinute", "0"));
        temp_msg=temp_msg+"Maghrib:"+mWaktuSolatClock.solatcalc.JakimMaghrib;//Maghrib
        temp_msg=temp_msg+" ("+String.valueOf(MAGHRIB_OFFSET_MINUTE)+",";
        temp_msg=temp_msg+String.valueOf(mWaktuSolatClock.solatcalc.CalcMaghribOffsetMinute)+")";
        temp_msg=temp_msg+"\n\n";

        int ISYAK_OFFSET_MINUTE=0;
        ISYAK_OFFSET_MINUTE=Integer.valueOf(pref.getString("IsyakOffsetMinute", "0"));
        temp_msg=temp_msg+"Isyak:"+mWaktuSolatClock.solatcalc.JakimIsyak;//Isha
        temp_msg=temp_msg+" ("+String.valueOf(ISYAK_OFFSET_MINUTE)+",";
        temp_msg=temp_msg+String.valueOf(mWaktuSolatClock.solatcalc.CalcIsyakOffsetMinute)+")";

        temp_msg=temp_msg+"\n\n";

        PackageManager manager=null;
        manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
            temp_msg = temp_msg + "App Version:" + info.versionName + "\n\n";
            temp_msg = temp_msg + "Package:" + context.getPackageName() + "\n\n";
            temp_msg = temp_msg + " DeviceName:" + getDeviceName() + "\n\n";
        } catch (PackageManager.NameNotFoundException e) {}
            temp_msg=temp_msg+"Country:"+mWaktuSolatClock.solatcalc.countrycode+"\n\n";
            temp_msg=temp_msg+"Juristic:"+String.valueOf(mWaktuSolatClock.solatcalc.Juristic)+"\n\n";

            temp_msg=temp_msg+"Daylight:"+String.valueOf(mWaktuSolatClock.solatcalc.daylight)+"\n\n";
            temp_msg=temp_msg+"Location:"+Locality+"\n\n";
            temp_msg=temp_msg+"Lat:"+String.valueOf(GLT)+"\n\n";
            temp_msg=temp_msg+"Lon:"+String.valueOf(GBT)+"\n\n";
            temp_msg=temp_msg+"Gmt:"+String.valueOf(mWaktuSolatClock.solatcalc.GMT)+"\n\n";
            temp_msg=temp_msg+"Calculation Method:"+String.valueOf(mWaktuSolatClock.solatcalc.calc_method)+"\n\n";

            temp_msg=temp_msg+"\n\n"+"Error Description:";
        intent.putExtra(Intent.EXTRA_TEXT,temp_msg);
        // Failure to start a mail app is ignored; the report is just not sent.
        try {
            context.startActivity(intent);
        } catch (Exception e) {}
    }
    /**
     * Only the first character changes; null or empty gives "".
     */
    private String capitalize(String str) {
        if (str == null || str.length() == 0) {
            return "";
        }
        char first = str.charAt(0);
        if (Character.isUpperCase(first)) {
            return str;
        } else {
            return Character.toUpperCase(first) + str.substring(1);
        }
    }
    /**
     * "abc" with model "abc 5" gives "Abc 5", and "abc" with model "Z9" gives "Abc Z9".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


}
