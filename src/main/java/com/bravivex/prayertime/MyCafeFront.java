/*
 * Builds the scrolling front screen of a prayer-time app. The title container holds a prayer clock
 * (an OpenGL renderer, or a bitmap redrawn by a Handler), a seven-day prayer-time strip, a Hijri
 * calendar with upcoming dates, nearby venues and posts, and cards sent by the server. Below it
 * sits a post timeline cached in a local database. The base scroller calls getUrl, onPreAction,
 * InsertItems, onPreprocess and onPostAction for each numbered server command, and getUrl leaves
 * the request body in querystr. Location callbacks start the first requests and onPostAction
 * chains the later ones, with fields such as mode, tarikh, ftarikh, update_table and nearby_load
 * carrying state between them.
 */
package com.bravivex.prayertime;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.GLClockDesign;
import com.bravivex.lib.GLSurf;
import com.bravivex.lib.MyScrollView;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.baseScroller;
import com.softnetactif.lib.GLWaktuSolat;
import com.softnetactif.lib.HijriCalendar;
import com.softnetactif.lib.BravivexClass;
import com.softnetactif.lib.WaktuSolatClock;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.CompoundButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;
import com.bravivex.lib.DSolatCalc;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.softnetactif.lib.CafeActivity;
import com.softnetactif.lib.DrawEvent;
import com.softnetactif.lib.OrderActivity;
import com.softnetactif.lib.PlayQuranActivity;
import com.softnetactif.lib.PostActivity;
import com.softnetactif.lib.QuranicSuraListActivity;
import com.softnetactif.lib.SignageApplication;
import com.softnetactif.lib.ToastAdListener;
import com.softnetactif.lib.ViewImageFull;
import de.ailis.pherialize.MixedArray;
import de.ailis.pherialize.Pherialize;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;
import org.json.JSONException;

/*
 * Front screen cards: the ayah of the day, the hadith of the day and
 * the app message list.
 */
public class MyCafeFront extends baseScroller {

	public BravivexClass softnetclass;
	private static final String TAG = "CAFE"; 
	private String tag = "myCafeFront"; 

	/**
	 * Static, so the clock built most recently by InsertClockView is shared by every instance of
	 * this screen. updateUI only refreshes mRenderer's location fields while mGLView is set, and
	 * onResume drops mGLView when prayer times are turned off.
	 */
	public static GLSurf mGLView;
	public static GLWaktuSolat mRenderer;
		
	static final String site = "apps";

	private DatabaseHandler mOpenHelper;
	/**
	 * Read from the DATABASE_VERSION preference in init_waktu_solat. continue_getLocation asks for
	 * a forced configuration whenever it differs from 57.
	 */
	public int DATABASE_VERSION;
	public File directory;

	/**
	 * Longitude in degrees, parsed from the LONG preference. GLT below holds latitude from LAT.
	 * Both are copied into every DSolatCalc built here, so they must be loaded (init_waktu_solat
	 * or onResume) before any prayer times are computed.
	 */
	private double GBT;
	private double GLT;
	/**
	 * Hours from UTC. init_waktu_solat replaces the stored value with the device time zone offset
	 * whenever the two differ, and also writes the new value back to the GMT2 preference.
	 */
	private double GMT;
	private double HGT;
	/**
	 * Read from FIRST_TIME. While it is 0, updateUI shows a location-detection countdown and
	 * placeholder texts instead of times and city, InsertClockView labels the GL clock Wait...,
	 * and continue_getLocation forces both an update and a configuration.
	 */
	public int first_time;
	public View notify_settings;
	/**
	 * Epoch milliseconds at which the location countdown in updateUI reaches zero. get_activate
	 * sets it to the time of its call plus 360000 ms, so the countdown starts at six minutes,
	 * shown as 00:06:00.
	 */
	private double start_detect_location;
	private View venue_reporting;

	/**
	 * Post date of the oldest row loaded so far, sent as tarikh when scrolling down (mode 2). An
	 * empty value means nothing has been loaded yet, which makes onReachTop and onReachBottom fall
	 * back to mode 0.
	 */
	private String tarikh = "";
	/**
	 * Post date of the newest row loaded so far, sent as tarikh for modes 0 and 1. load_table
	 * takes it from the first cached row, and onPreprocess updates it from server rows.
	 */
	private String ftarikh = "";
	private String nearby_svr = "https://www.prayerapp.example/";
	
	/**
	 * Key value of the last row handled by onPreprocess, sent as idnews with the timeline request.
	 * onClear resets it to 0 before the cached table has been loaded.
	 */
	private int IDNews = 0;
	/**
	 * Messages collected from replies with cmd 911. A message with idd 0 starts a fresh array, and
	 * the cmd 300 reply replays every stored message into the message card through insertMessage.
	 */
	private JSONArray msgArray = null;
    
	/**
	 * False until load_table has copied the cached timeline into the list. While it is false,
	 * update_layer does not write rows to the database, and Clear and onClear may reset the list.
	 * Once true, load_table no longer runs.
	 */
	public boolean update_table = false;
	/**
	 * Makes update_layer empty the cached timeline only on its first database write after
	 * update_table turns true. A fresh server load therefore replaces the whole cache once, and
	 * later rows are added to it.
	 */
	private boolean table_clear = true;
	
	
	public static final String PROPERTY_REG_ID = "registration_id_1";
	public static final String PROPERTY_USER_ID = "reg_userid";
	private static int ALARM_RECEIVER_ID = 2000;
	private static int LOCATION_RECEIVER_ID = 2001;
	

	public int list_style = 0;
	public int last_index = -1;
	
	private int id_2 = 0;
	
	
	
	private String newversion = "";
	private LinearLayout hrl = null; 
	private LinearLayout crl = null;
	public LinearLayout hrl2 = null;
	public LinearLayout hrl3 = null;
	public LinearLayout hrl4 = null;
	
	
	public View ayahoftheday = null;
	private View search_ayah = null;
	public View hadithoftheday = null;
	public View app_message = null;
	private View important_dates = null;
	/**
	 * Width unit for cards: one third of the layout width passed to the constructor. Most cards
	 * are 3*viewWidth wide, and nearby grid cells are viewWidth square.
	 */
	public int viewWidth = 100;
	private String LastAddr = "";

	private View nearby_view = null;
	private View nearby_view2 = null;
	private View remove_ads = null;
	
    public boolean nearby_load = false;    //disable next proceed loc changed
    private boolean first_load = false;    //when true means, proceed Real next loc changed
	/**
	 * True while the bitmap clock's style-switch animation runs. updateUI then ticks every 25 ms
	 * instead of 1000 ms and ends the animation after 200 ticks. Tapping the clock also ends it.
	 */
	private boolean animate_mode = false;
	
	/**
	 * Ticks since the current animation started. updateUI clears animate_mode once the count
	 * passes 200.
	 */
	private int animate_count = 0;
	
	private HorizontalScrollView horizontalScrollView = null;
	private HorizontalScrollView horizontalScrollView2 = null;
	
	public String UniqueID = "";
	public View date_setting = null;
	private String SENDER_ID = "YOUR_SENDER_ID";
    private String regid;
	private static final String PROPERTY_APP_VERSION = "appVersion_1";
	private static final String APP_ID = "YOUR_APP_ID";
	
	/**
	 * Style saved by QuickSetting while the dialog forces style 0. DelayHandler id 100 and
	 * notifySettingClickListener copy it back into display_style.
	 */
	private int temp_display_style;

	public WaktuSolatClock mWaktuSolatClock = null;
	public View hijri_month = null;
	public boolean prefEnglish = true;
	public View ClockView = null;
	
	public ImageView prayerTimeImgView = null; 
	/**
	 * Set once a clock bitmap has been produced. Together with the clock's visible share, it lets
	 * updateUI skip redrawing a clock that is mostly off-screen.
	 */
	private boolean img_set = false;


	/**
	 * Drives updateUI. Each sleep call replaces any pending tick, so at most one redraw is queued
	 * at a time.
	 */
	private RefreshHandler mRedrawHandler = new RefreshHandler();
	class RefreshHandler extends Handler {

        @Override
        public void handleMessage(Message msg) 
        {
        	updateUI();
        }

        public void sleep(long delayMillis) 
        {
            // Dropping message 0 first keeps repeated sleep calls (constructor, onResume,
            // load_table, InsertItems) from stacking several parallel redraw loops.
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    }
	
	/**
	 * One-shot delayed action selected by id. sleep overwrites both the id and any pending
	 * message, so only the latest request runs when the delay ends.
	 */
	private DelayHandler mDelayHandler = new DelayHandler();
	class DelayHandler extends Handler 
	{
		private int id;
        @Override
        public void handleMessage(Message msg) 
        {
        	// Only id 100 has an effect. It restores the style saved by QuickSetting and restarts
        	// the switch animation with a random transform 0-7 from its start. Clearing LastMinute
        	// makes the bitmap clock redraw on its next tick even within the same minute.
        	if(id==100)
        	{
        		display_style = temp_display_style;
        		set_display_style();
        		Random r = new Random();
        	    anim_type = r.nextInt(8);
        		animate_mode = true;
    			animate_count = 0;
    			xSkew = 0;
    			xVelocity = 1;
        		if(mWaktuSolatClock!=null)
        		{
        			mWaktuSolatClock.LastMinute = -1;  
        			
        		}
        	}
		}
        public void sleep(int delayedid,long delayMillis) 
        {
        	this.id = delayedid;
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    };
    
		
	
	private TextView tv_to_waktu_solat = null;
	private TextView tv_location = null;
	private TextView tv_hijri_date = null;
	/**
	 * Clock style index read by set_display_style and persisted as DISPLAY_STYLE2. The next and
	 * prev buttons cycle it through 0-11, while gen_old_bitmap wraps it into 0-12.
	 */
	public int display_style = 3;
	public String Locality = "";
	public boolean solat_time_enabled = false;
	public boolean enable_notification = false;
	private boolean inbedded = false;
	/**
	 * Read from the auto_nearby_venue preference. It decides whether location changes load nearby
	 * venues (command 31) or only posts and registration.
	 */
	private boolean auto_nearby_venue = true;
	/**
	 * Preference key under which get_activate reads the point value. The constructor switches it
	 * to point_value when the screen is not embedded.
	 */
	private String active_section = "point_val";
	
	
	
	private boolean isNotActivate = true;
	public String country_code = "";
	public boolean proceed = false;
	public boolean login_ok = false;
	
	/**
	 * Animation progress for drawMatrix. updateUI adds xVelocity on each tick and reverses the
	 * direction once the value reaches 200.
	 */
	private float xSkew = 0;
	private float xVelocity = 1;
	public boolean bravivex_prayer = false;
	private Dialog mysilentdialog = null;
	private View adcolony_view = null; 
	public boolean auto_ringer_silent_enable = false;
	/**
	 * Epoch milliseconds at which manual silent mode ends. updateUI counts down to it and clears
	 * auto_ringer_silent_enable once the time has passed.
	 */
	public double RingerSilentDuration = 0;
	public boolean bDisplaySilentModeTimeLapse = true;
	public boolean notification_only = false;
	private boolean ImsakEnabled = true;
	/**
	 * True selects the OpenGL clock. InsertClockView sets it to false, and persists that, when the
	 * device lacks OpenGL ES 2.0. Most bitmap-clock refreshes run only when it is false.
	 */
	public boolean opengl = true;
	
	public boolean logging_in_progress = false;
	public String deviceid = "";
	
	/**
	 * Set by onPause so that updateUI returns without rescheduling itself. onResume clears it and
	 * restarts the tick.
	 */
	private boolean pause_sync = false;
	public View solat_time_list = null;
	/**
	 * While true, location changes request posts (command 20) first, and onPostAction then
	 * requests nearby venues (31). While false, they request venues directly.
	 */
	private boolean post_nearby = true;
	/**
	 * Which of drawMatrix's eight transforms the animation uses, picked at random from 0-7
	 * whenever an animation starts.
	 */
	private int anim_type;

	private String venueid;
	private HijriCalendar hijriCalendar = null;
	
	public View UserInput=null; 
	
    DialogInterface.OnClickListener notifySettingClickListener = new DialogInterface.OnClickListener() 
    {
        // Positive and negative both schedule DelayHandler id 100, which brings the saved style
        // back after 5 s and animates it. The bitmap clock also gets the style back at once.
        // Neutral keeps the temporary style 0.
        public void onClick(DialogInterface dialog, int which) {
        	switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
            	mDelayHandler.sleep(100,5000);
            	if(!opengl)
            	{
	            	display_style = temp_display_style;
	        		set_display_style();
	        		mWaktuSolatClock.LastMinute = -1;
            	}
                break;
            case DialogInterface.BUTTON_NEGATIVE:
            	mDelayHandler.sleep(100,5000);
            	if(!opengl)
            	{
	            	display_style = temp_display_style;
	        		set_display_style();
	        		mWaktuSolatClock.LastMinute = -1;
            	}
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                break;
        	}
        }
    };
    
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
            case DialogInterface.BUTTON_POSITIVE:
                //Yes button clicked
            	RadioGroup rb = (RadioGroup) venue_reporting.findViewById(R.id.radioReport);
                // The position of the checked button among the group's children becomes reportid.
                // With nothing checked, the id is -1, findViewById finds no view, and indexOfChild
                // returns -1.
                int radioButtonID = rb.getCheckedRadioButtonId();
            	
                View radioButton = rb.findViewById(radioButtonID);
                int idx = rb.indexOfChild(radioButton);
                
                EditText comment_box = (EditText) venue_reporting.findViewById(R.id.report_comment);
                // A report needs a non-empty comment. Without one, a message is shown, nothing is
                // sent and the dialog closes.
                if(comment_box.getText().toString().length()>0)
                {
                	// reportVenue tags this form with the venue row view, and that row's own tag
                	// is the venue JSON whose venueid is sent.
                	View view = (View) venue_reporting.getTag();
                	
                	try {
						String comment = URLEncoder.encode(comment_box.getText().toString(), "UTF-8");
						JSONObject obj = (JSONObject) view.getTag();
						// querystr is filled here because getUrl case 60 only sets the URL and
						// sends whatever querystr already holds. The comment is URL-encoded above,
						// so spaces and ampersands cannot break the query.
						querystr = "function_id=" + 60 + "&userid=" + userid+ "&venueid=" + obj.optString("venueid")+"&reportid="+idx+"&comment="+comment;
	                	do_server_action(60,view,null);
					} catch (UnsupportedEncodingException e) {
						
					}
                	              	
                }
                else
                {
                	showMsg("Please enter comment!");
                }

                break;
                
            case DialogInterface.BUTTON_NEGATIVE:
                //No button clicked
                break;
            }
        }
    };
	
    public MyCafeFront(Context context, View rootview, String venueid, String uid,String nearby_svr, boolean inbedded, int layout_id, Handler Guihandler,boolean bravivex_prayer) 
	{
		super(context, rootview,(MyScrollView)rootview.findViewById(R.id.fragment_scroll_id), (LinearLayout)rootview.findViewById(R.id.big_frame),uid, "post_ID", true, false, true);
		
		this.softnetclass = new BravivexClass(context,false,this);
		this.mHandler = Guihandler;
		this.inbedded = inbedded;
		this.bravivex_prayer = bravivex_prayer;
		mOpenHelper = SolatApplication.getHelper(context);
		
		this.bot_scroll = false;
		this.top_scroll = false;
		
			
		// For example, a layout width of 1080 gives viewWidth 360, so full-width cards are 1080
		// wide and nearby grid cells are 360 square. Integer division drops any remainder, e.g.
		// 1081 also gives 360.
		viewWidth  = layout_id/3;
		
		File directory = BravivexApplication.get_external_path();
		 
		// this.directory is set only when the external path already exists. Otherwise it stays
		// null, and InsertClockView's fallback background lookup then uses a null parent
		// directory.
		if(directory.exists())
		{
			if(directory.exists())
				this.directory = directory;
			else
			{
				this.directory = directory;
				if(!this.directory.exists())
					this.directory.mkdir();
			}
				
		}
		
		anim_type = 0;
	    Random r = new Random();
	    anim_type = r.nextInt(8);
	    
			
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		// The silent-mode flag lives in the database meta table under the ringer group, where
		// manualSilentMode writes it, rather than in SharedPreferences like the flags below.
		auto_ringer_silent_enable = getBoolean("ringer_silent",false);
		bDisplaySilentModeTimeLapse = prefs.getBoolean("bDisplaySilentModeTimeLapse",true);
		ImsakEnabled = prefs.getBoolean("ImsakEnabled",true);
		opengl = prefs.getBoolean("opengl",true);
		
		// Embedded mode keeps its user id under a separate key. Without LOGIN_OK, or with an empty
		// id, the user counts as logged out and userid is emptied.
		userid = prefs.getString(inbedded?"user_id_1":"user_id", ""); 
		login_ok = prefs.getBoolean("LOGIN_OK", false);
		if(login_ok == false)
		{
			userid = "";
		}
		if(userid.length() == 0)
		{
			login_ok = false;
		}
		
		// login_ok is cleared here whatever the checks above found.
		login_ok = false;
			
		solat_time_enabled =prefs.getBoolean("SOLAT_TIMES", false);
		enable_notification =prefs.getBoolean("NOTIFICATION_ENABLED", false);
		
		this.auto_nearby_venue = prefs.getBoolean("auto_nearby_venue", true);
		
		mOpenHelper = SolatApplication.getHelper(context);
		deviceid = mOpenHelper.get_meta_data("device", "id");
		
		// UniqueID is the device id stored in the meta table. getRegistrationId compares it with
		// the id saved at registration time.
		UniqueID = getUniqueID();
		// When no valid registration is stored (for example after an app update, or with another
		// device id or user), the cached timeline is emptied before anything is shown.
		if (getRegistrationId() == "") 
		{
			Log.d(tag, "clear time-line db!");
			mOpenHelper.clear_time_line();
		}
		
		this.init_cmd = 0x10;
		
		
		// A standalone screen may load the timeline straight away. An embedded one instead forces
		// the clock and notifications on.
		if(inbedded==false)
		{
			active_section = "point_value";
			proceed = true;
		}
		else
		{
			this.enable_notification = true;
			solat_time_enabled = true;
		}
		
		// Logged-out standalone screen: no timeline load, no bottom control, an ad placed in
		// event_list_buttons3, and the clock and notifications switched off for this instance.
		if(!login_ok && inbedded == false)
		{
			proceed = false;
			if(TitleView==null)
			{
				TitleView = InsertTitle();
				if(TitleView!=null)
				rl.addView(TitleView);
			}
			TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.GONE);
			this.rootView.findViewById(R.id.bottom_control).setVisibility(View.GONE);//bottom control
			View view2 = InsertAdmobAds();
			
			if(view2 !=null)
			{
				LinearLayout main_scroller = (LinearLayout)rootView.findViewById(R.id.event_list_buttons3);
				main_scroller.addView(view2);
				if(SolatApplication.get_ads_network().equals("inmobi") )
				{
					
				}
			}
			solat_time_enabled = false;
			enable_notification = false;
		}
		
		
		
		
		// Besides deciding activation, get_activate sets start_detect_location, which the location
		// countdown in updateUI uses.
		this.isNotActivate = this.get_activate();
		
		IDNews = 0;
		tarikh = "";
		ftarikh = "";
		appVersion = this.getAppVersion();
		
		this.venueid = venueid;
		
		LastAddr = prefs.getString("CUR_LOC", "");
		
		// Clock branch: creates the title container if needed, computes today's times in
		// init_waktu_solat, then adds the clock. The bitmap clock gets its style and its first
		// redraw 500 ms later. init_waktu_solat has to run first because InsertClockView shares
		// its solatcalc.
		if(this.solat_time_enabled ||this.inbedded )
		{
			if(TitleView==null)
			{
				TitleView = InsertTitle();
				if(TitleView!=null)
				rl.addView(TitleView);
			}
			
			TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.GONE);
			
			init_waktu_solat();
			ClockView = this.InsertClockView();
			if(ClockView!=null)
			{
				LinearLayout event_list_buttons0 = (LinearLayout)TitleView.findViewById(R.id.event_list_buttons0);
				event_list_buttons0.addView(ClockView);//INSERT CLOCK VIEW
				if(!opengl)
				{
					set_display_style();
					mWaktuSolatClock.LastMinute = -1;
					this.mRedrawHandler.sleep(500);
				}
					
				
				
			}
			
			this.rootView.findViewById(R.id.bottom_control).setVisibility(View.GONE);//bottom control
			View view2 = InsertAdmobAds();
			
			if(view2 !=null)
			{
				if(!login_ok)
				{
					LinearLayout main_scroller = (LinearLayout)rootView.findViewById(R.id.event_list_buttons3);
					main_scroller.addView(view2);
					
				}
				else
				{
					rl.addView(view2);
				}
				SolatApplication.get_ads_network();
			}
			if(login_ok)
			{
				this.rootView.findViewById(R.id.bottom_control).setVisibility(View.VISIBLE);
				this.rootView.findViewById(R.id.event_list_buttons3).setVisibility(View.GONE);
			}
		}
		
		
		
	
		
		
		this.nearby_svr = nearby_svr;
		
		
	
		
		
		
		
		// proceed loads the cached timeline. Otherwise the nearby venue strip is added, either
		// when logged in or when auto_nearby_venue is set.
		if(proceed)
		{
			load_table();
		}
		else if(login_ok)
		{
			if(nearby_view2==null)
			{
				// When logged in, the strip and the post input go into the title container.
				// Otherwise the strip is placed in rl at index 2, or at the end when rl has one
				// child or none.
				nearby_view2 = InsertNearby2();
				((TextView) nearby_view2.findViewById(R.id.id_nearby_tv)).setText("Nearby Venue: " + LastAddr);
				if(nearby_view2!=null)
				{
					if(login_ok)
					{
						LinearLayout event_list_buttons0 = (LinearLayout)TitleView.findViewById(R.id.event_list_buttons0);//TITLEVIEW
						UserInput = InsertUserInput();		//USER INPUT
						event_list_buttons0.addView(nearby_view2);
						event_list_buttons0.addView(UserInput);
					}
					else
					{
						if(BottomView != null)
						{
								if(rl.getChildCount() > 1)
								{
									rl.addView(nearby_view2,2);
								}
								else
								{
									rl.addView(nearby_view2,rl.getChildCount());
								}
						}
						else
						{
							if(rl.getChildCount() > 1)
							{
								rl.addView(nearby_view2,2);
							}
							else
							{
								rl.addView(nearby_view2,rl.getChildCount());
							}
							
						}
					}								
				}
			}
			
		}
		else if(auto_nearby_venue)
		{
			// Same placement rules as the branch above, reached when the user is not logged in but
			// automatic nearby venues are on.
			if(nearby_view2==null)
			{
				nearby_view2 = InsertNearby2();
				((TextView) nearby_view2.findViewById(R.id.id_nearby_tv)).setText("Nearby Venue: " + LastAddr);
				if(nearby_view2!=null)
				{
					if(login_ok)
					{
						LinearLayout event_list_buttons0 = (LinearLayout)TitleView.findViewById(R.id.event_list_buttons0);//TITLEVIEW
						UserInput = InsertUserInput();		//USER INPUT
						event_list_buttons0.addView(nearby_view2);
						event_list_buttons0.addView(UserInput);
					}
					else
					{
						if(BottomView != null)
						{
							if(rl.getChildCount() > 1)
							{
								rl.addView(nearby_view2,2);
							}
							else
							{
								rl.addView(nearby_view2,rl.getChildCount());
							}
						}
						else
						{
							if(rl.getChildCount() > 1)
							{
								rl.addView(nearby_view2,2);
							}
							else
							{
								rl.addView(nearby_view2,rl.getChildCount());
							}
							
						}
					}								
				}
			}
			
		}

		
		
		
		// Settings menu with two entries. The chosen index goes to the GUI handler as message 801
		// or 802, and the built dialog is kept in dialog1 so it can be shown later.
		items = new String[]{"Background - Gallery","Reset Background"};
    	adapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item, items);
    	builder = new AlertDialog.Builder(context);
    	builder.setTitle("Settings");
    	builder.setAdapter(adapter, new DialogInterface.OnClickListener() 
    	{

			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
				if(which==0)
				{
					
					send_message(801,null,null);
				}
				else if(which==1)
				{
					send_message(802,null,null);
				}
				else if (which==2)
				{
					send_message(803,null,null);
				}
			}
    	});
    	dialog1 = builder.create();


	}
	/**
	 * Builds the post input header shown with the nearby strip for logged-in users: profile
	 * picture, refresh and share buttons, each button forwarding a message to the GUI handler.
	 */
	View InsertUserInput()
	{



		View layout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(com.softnetactif.lib.R.layout.share_personal_wall, null);

		AQuery aq = new AQuery(layout);
		DatabaseHandler dbhelper = BravivexApplication.getHelper(context);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		File directory = BravivexApplication.get_external_path();

		String profile_url = "";
		// A profile picture saved locally under the name userid_profile is preferred. When that
		// name is unknown, or its file is missing, the profile_url preference is used instead.
		String filename = dbhelper.get_link_file_by_id(userid + "_profile");

		if (filename.length() > 0) {
			File file = new File(directory, filename);

			if (file.exists()) {

				profile_url = file.getAbsolutePath();

			} else {

				profile_url = prefs.getString("profile_url", "");

			}

		} else {

			profile_url = prefs.getString("profile_url", "");

		}

		BitmapAjaxCallback cb2 = new BitmapAjaxCallback() {

			public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {

				// No bitmap (empty url or failed download): the view keeps its default image.
				if (bm == null)
					return;
				// Square bitmaps are drawn round by rounding their corners with half the width as
				// radius, e.g. a 200x200 image gets radius 100. Other shapes are shown unchanged.
				if (bm.getHeight() == bm.getWidth()) {
					bm = GLClockDesign.getRoundedCornerBitmap(bm, bm.getWidth() / 2);
				}
				iv.setImageBitmap(bm);

			}

		};

		cb2.url(profile_url).animation(AQuery.FADE_IN).ratio(1f);
		aq.id(com.softnetactif.lib.R.id.profile_img).image(cb2);

		// The new-posts notice starts hidden. Tapping it hides it again and refreshes the timeline
		// in the same way as the refresh button.
		layout.findViewById(R.id.notify_display2).setVisibility(View.GONE);
		layout.findViewById(R.id.refresh_timeline).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				send_message(346, 0, null);
			}
		});
		layout.findViewById(R.id.notify_display2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				view.setVisibility(View.GONE);
				send_message(346, 0, null);
			}
		});

		layout.findViewById(com.softnetactif.lib.R.id.id_share_post).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				send_message(345, 0, null);
			}
		});


		return layout;
	}

	
	
	
	
	
	/**
	 * Builds the Hijri month card. Its config, previous and next buttons call into the
	 * HijriCalendar, which draws the month into big_frame (hrl4).
	 */
	public View InsertHijri()
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
	    View view = inflater.inflate(R.layout.hijri_header, null);

	    	
	    // The card is three units wide and 2.64 units high, e.g. viewWidth 360 gives 1080x950.
	    view.setLayoutParams(new ViewGroup.LayoutParams(viewWidth*3,(int)(viewWidth*2.64)));

	    
	    
	    LinearLayout ll_config = (LinearLayout)view.findViewById(R.id.config);
	    if(ll_config!=null)
	    {
	    	ll_config.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) 
				{
					hijriCalendar.config();
				}
			});

	    }
	    LinearLayout ll_prev =(LinearLayout) view.findViewById(R.id.prev);
	    LinearLayout ll_next = (LinearLayout)view.findViewById(R.id.next);
	    if(ll_next!=null)
	    {
	    	ll_next.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) 
				{
					hijriCalendar.NextMonth();
				}
			});

	    }
	    if(ll_prev!=null)
	    {
	    	ll_prev.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) 
				{
					hijriCalendar.PrevMonth();
				}
			});
	    }
	    
	    hrl4 = (LinearLayout) view.findViewById(R.id.big_frame);
	    // The listeners read the hijriCalendar field when tapped, so the calendar created here, or
	    // a later one from another InsertHijri call, handles each tap.
	    hijriCalendar = new HijriCalendar(context, hrl4, view);
		return view;
		
	}
	public AlertDialog dialog1;

	private AlertDialog.Builder builder;
	private String[] items;
	private ArrayAdapter<String> adapter;
	private int appVersion;

	/**
	 * Booleans in the ringer group of the meta table are stored as the strings 1 and 0. Any other
	 * stored value reads as false, and the default is passed to the helper as the matching string.
	 */
	boolean getBoolean(String key, boolean b)
	{
		String defval = "0";
		if(b)
			defval = "1";
		
		String val = mOpenHelper.get_meta_data("ringer", key,defval);
		if (val.equals("1"))
			return true;
		return false;
	}
	/**
	 * Writes 1 or 0 so that getBoolean reads the value back.
	 */
	void putBoolean(String key, boolean b)
	{

		if(b)
		{
			mOpenHelper.save_meta_data("ringer", key,"1");
		}
		else
		{
			mOpenHelper.save_meta_data("ringer", key,"0");
		}
		
	}
	/**
	 * String counterpart, used for the silent-mode end time that onResume parses back with
	 * Double.valueOf.
	 */
	void putString(String key, String value)
	{
		mOpenHelper.save_meta_data("ringer", key, value);
	}
	String getString(String key, String defval)
	{
		return mOpenHelper.get_meta_data("ringer", key,defval);
		
	}

    /**
     * Shows the silent mode dialog. Apply silences or vibrates the ringer, records the end time in
     * the meta table, copies it to the renderer, and hands an intent with ringer_normal set to
     * ActifNotification, or to its Lollipop variant below Android O.
     */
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
                // In the default mode, bVibrateWhenOnSilent switches to vibrate instead of full
                // silence, and no notification policy access is needed for that.
                boolean bVibrateWhenOnSilent = pref.getBoolean("bVibrateWhenOnSilent",false);

                boolean notification_only_tmp=false;
                try {
                    android.widget.Spinner duration_sp = (Spinner) mysilentdialog.findViewById(R.id.silent_duration);
                    CheckBox notification_only = (CheckBox) mysilentdialog.findViewById(R.id.notification_only);
                    // The duration is the first whitespace-separated token of the chosen spinner
                    // text, e.g. 30 minutes gives 30. With no token at all, i stays 1.
                    String str_mode = duration_sp.getSelectedItem().toString();
                    StringTokenizer st = new StringTokenizer(str_mode);
                    int i=1;
                    if (st.hasMoreElements()) {
                        String token = (String) st.nextElement();
                        Log.d(tag,"Token="+String.valueOf(i)+" "+token);
                        i = Integer.valueOf(token);
                    }
                    // Notification-only leaves the ringer mode as it is and only records the flag,
                    // which is also passed on in the intent below.
                    if(notification_only.isChecked()==true) {
                        //must still vibrate mode
                        notification_only_tmp=true;
                    } else {
                        // Default mode
                        if (bVibrateWhenOnSilent == false) {
                            NotificationManager notificationManager = (NotificationManager)
                                    context.getSystemService(Context.NOTIFICATION_SERVICE);
                            // Without policy access the settings screen is opened and the ringer
                            // is left unchanged. Nothing below is recorded and the dialog stays
                            // open.
                            if (notificationManager.isNotificationPolicyAccessGranted()) {
                                am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                            } else {
                                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                                context.startActivity(intent);
                                return;
                            }
                        } else {
                            am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                        }
                    }
                    // The end time is now plus i minutes, e.g. 30 gives now + 1,800,000 ms.
                    // updateUI later counts down to this value.
                    long current_time_long=System.currentTimeMillis();
                    long duration=current_time_long+(i*60000);
                    putString("RingerSilentDuration",String.valueOf(duration));
                    putBoolean("ringer_silent",true);
                    putBoolean("notification_only",notification_only_tmp);
                    auto_ringer_silent_enable=true;
                    RingerSilentDuration=duration;
                    // The GL renderer keeps its own copies of the silent flag and end time, so
                    // they are refreshed here as well.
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
                    // Cleared so that a later call builds a new dialog. The back-key handler
                    // clears it in the same way.
                    mysilentdialog=null;
                } catch (NullPointerException e) {
                }
            }
        });

        mysilentdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Every key event is consumed, since true is returned, so of the keys only back
                // closes the dialog. The catch covers a dialog that has already been cleared.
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

    /**
     * Refills the nearby venue strip from the venues cached in nearby_venue with type nearby,
     * recomputing each distance from the current location. It has an effect only after
     * InsertNearby2 has set hrl2.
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
                        if (columnIndex >= 0) { // this is important
                            try {
                                String resp= cur_group.getString(columnIndex);
                                JSONObject json=new JSONObject(resp);
                                calc_distance(json);
                                View listView_tmp = add_nearby(json);
                                if(listView_tmp != null) {
                                    // Each venue card is three units wide and one unit high, e.g.
                                    // 1080x360 for viewWidth 360. nearby_load marks the strip as
                                    // filled, so location changes may reload it.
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
     * querystr is built here because getUrl case 75 only sets the URL. h and max are sent as h_m
     * and imax_day, together with the country code.
     */
    public void update_max_hijri(String CountryCode,int h, int max) {
        querystr = "function_id=" + String.valueOf(75)+"&userid="+userid;
        querystr = querystr + "&h_m=" + String.valueOf(h) + "&imax_day=" + String.valueOf(max)+"&country_code="+CountryCode;
        do_server_action(75, null, null);
    }
    /**
     * Loads the location and display settings and builds mWaktuSolatClock with today's times. A
     * stored number that fails to parse makes the catch write fixed defaults for the next run,
     * while this run keeps whatever was parsed before the failure.
     */
    void init_waktu_solat() {
        SharedPreferences pref;
        pref = PreferenceManager.getDefaultSharedPreferences(context);

        Calendar ca=Calendar.getInstance();
        int year=ca.get(Calendar.YEAR);
        int month=ca.get(Calendar.MONTH)+1;//zero base
        int day=ca.get(Calendar.DAY_OF_MONTH);
        String month_str=String.valueOf(month);
        // Month and day are zero-padded, e.g. year Y, month 3, day 7 gives Y-03-07, the form
        // getSolatTimeCount expects.
        if(month_str.length() < 2) {
            month_str="0"+month_str;
        }
        String day_str=String.valueOf(day);
        if(day_str.length() < 2) {
            day_str="0"+day_str;
        }
        String day_tmp=String.valueOf(year)+"-"+month_str+"-"+day_str;
        first_time=pref.getInt("FIRST_TIME",0);
        DATABASE_VERSION=pref.getInt("DATABASE_VERSION",0);
        display_style=pref.getInt("DISPLAY_STYLE2",0);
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
        // getOffset includes daylight saving for the current instant, e.g. 28,800,000 ms gives 8.0
        // hours. A different value is stored back to GMT2 and used from now on.
        TimeZone tz = TimeZone.getDefault();
        float k=tz.getOffset(new Date().getTime()) / (1000.0f * 60 * 60);
        if(k != GMT) {
            SharedPreferences.Editor prefEditor = pref.edit();
            prefEditor.putString("GMT2", String.valueOf(k));
            prefEditor.apply();
            GMT=k;
        }
        final Resources res = context.getResources();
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
            // The count of stored zone times for today is looked up only for country code MY.
            if(mWaktuSolatClock.solatcalc.countrycode.equals("MY") == true) {
                mWaktuSolatClock.db_count=mOpenHelper.getSolatTimeCount(mWaktuSolatClock.solatcalc.solatzone,day_tmp);
            }
            // Computes today's times into solatcalc. CurrCity then switches from the stored city
            // to the last known address. Any failure leaves the clock partly configured and is
            // ignored.
            mWaktuSolatClock.solatcalc.CalcSolatTime(prefEnglish,context,0,0,0,"solat",false);
            mWaktuSolatClock.CurrCity=LastAddr;
        } catch (Exception e) {
        }
    }

    /**
     * Requires a user id, showing a message when it is missing or empty. Otherwise shows a dialog:
     * Email prepares a message containing the device id and user id for payment details, and
     * Payment opens a payment page in the browser.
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

    /**
     * Returns true when the app counts as not activated, starting from the helper's isActivate
     * result. It also sets start_detect_location to now plus six minutes for updateUI's location
     * countdown.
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
        // Point value kept under the active_section preference key. For activated installs, a
        // value of 500 or more is reported as not activated.
        float ringgit_decimal_last = pref.getFloat(active_section, 0);
        double register_time=System.currentTimeMillis()+360000.0;
        start_detect_location=register_time;
        Random rand = new Random();
        int rndnumber=rand.nextInt(14);
        int max_rnd=rndnumber;
        if(activated) {
            // ringgit_decimal is 500 minus the stored value, and the chain maps it to max_rnd in
            // steps of 30. E.g. stored 100 gives 400, which falls in 390-420, so 14. Below 30
            // gives 1. Values in 210-240, or from 510 up, match no range and keep 14.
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
            rndnumber = rand.nextInt(max_rnd);
            int max_number=(max_rnd+1)/2;
           if(not_active==true) {
                Log.d(tag, "not active2=true");
            } else {
                Log.d(tag, "not active2=false");
            }
            // An activated install with 500 or more stored points still reports not activated.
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
     * versionCode of the installed package. getRegistrationId compares it with the version saved
     * at registration.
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
     * Opens an email draft with diagnostics: device id, date, zone and stored count (for MY, BN
     * and SG only), OS version, location settings, each prayer time with its user and calculated
     * offsets, app and device data, and location and calculation settings.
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
        // For MY, BN and SG the zone and the number of stored times for today are included, as
        // these countries use zone-based times.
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

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ex) {}

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch(Exception ex) {}

        // Location services are reported On when either provider is enabled, and Off only when
        // both are disabled.
        if(gps_enabled==false && network_enabled==false) {
            temp_msg=temp_msg+"Location Services:Off\n\n";
        } else {
            temp_msg=temp_msg+"Location Services:On\n\n";
        }
        int FAJR_OFFSET_MINUTE=0;
        // Each prayer line reads as time (user offset, calculated offset), e.g. a user offset of 2
        // and a calculated offset of 0 give (2,0). The user offsets are read from the preferences
        // as strings and parsed.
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
        // A startActivity failure, such as having no mail app, is ignored.
        try {
            context.startActivity(intent);
        } catch (Exception e) {}
    }
    /**
     * Uppercases only the first character, e.g. acme gives Acme. null or an empty string gives an
     * empty string.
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
     * Returns the model alone when it already begins with the manufacturer, e.g. manufacturer acme
     * with model acme X1 gives Acme X1. Otherwise returns manufacturer, a space and the model.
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

	/**
	 * Returns the stored registration id only if the saved app version, device id and user id all
	 * match the current ones. Any mismatch returns an empty string, which makes register_gcm_id
	 * register again.
	 */
	private String getRegistrationId() {
		final SharedPreferences prefs = getGCMPreferences();
		String registrationId = prefs.getString("registration_id_1", "");
		if (registrationId.isEmpty()) {
			Log.i("CAFE", "Registration not found.");
			return "";
		}
		int registeredVersion = prefs.getInt("appVersion_1",
				Integer.MIN_VALUE);
		if (registeredVersion != getAppVersion()) {
			Log.i("CAFE", "App version changed.");
			return "";
		}
		String	uniqueid = prefs.getString("device_id", "");
		Log.d(tag,"stored="+id_2+" gen="+UniqueID);
		if (!uniqueid.equals(UniqueID)) {
			Log.i("CAFE", "Diff uniqueid");
			return "";
		}
			
		String reg_userid = prefs.getString("reg_userid", "");
		if (!userid.equals(reg_userid)){
			Log.i("CAFE", "Userid changed.");
			return "";			
		}
		return registrationId;
	}
	
	public String getUniqueID()
	{
		  return mOpenHelper.get_meta_data("device", "id");
	}

	/**
	 * Returns true when a new server registration (command 1000) was started. Returns false when a
	 * registration is stored, after telling the GUI handler. Callers request command 61 when it
	 * returns false.
	 */
	boolean register_gcm_id() {
		String regid = getRegistrationId();
		if (regid.isEmpty()) {
			do_server_action(1000, null, null);
			return true;
		} else {
			// kat gcm dah register
			send_message(1000, null, null);
			Log.d("WS", "Device already Registered");
			return false;
		}
	}


	/**
	 * Pulling at the top asks for newer posts (mode 1), or for a first load (mode 0) when nothing
	 * is loaded yet, and shows the header spinner.
	 */
	@Override
	protected void onReachTop(int position) {
		if (tarikh.length() == 0)
			mode = 0;
		else
			mode = 1;

		if (TitleView!=null)
		 TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);

	}

	/**
	 * Reaching the bottom asks for older posts (mode 2), or for a first load when nothing is
	 * loaded yet, and shows the bottom view.
	 */
	@Override
	protected void onReachBottom(int position) {
		if (tarikh.length() == 0)
			mode = 0;
		else
			mode = 2;
		
		if (BottomView!=null)
		 BottomView.setVisibility(View.VISIBLE);
	}

	/**
	 * Copies a cursor column into the JSON under name, or under the column's own name when name is
	 * empty. Missing columns are skipped.
	 */
	void addcolumn(Cursor c, JSONObject j, String field, String name)

	{
		if (name.equals(""))
			name = field;
		int index = c.getColumnIndex(field);
		if (index >= 0)
			try {
				j.put(name, c.getString(index));
			} catch (JSONException e) {
			}
	}

	/**
	 * Parses the json column of the current row. Returns null when the column is missing or holds
	 * invalid JSON.
	 */
	JSONObject get_json(Cursor c) {
		int index = c.getColumnIndex("json");
		if (index >= 0)
			try {
				return new JSONObject(c.getString(index));
			} catch (JSONException e) {
			}
		return null;
	}

	/**
	 * Adds the distance from the current location to the venue's vlat/vlng. distanceTo returns
	 * metres, so 2500 m is stored as 2.5. Nothing is added without a location, or when coordinates
	 * are missing.
	 */
	void calc_distance(JSONObject tmp) {
		if (mCurrentLocation != null) {
			try {
				Location currentshop = new Location("a");
				currentshop.setLatitude(tmp.getDouble("vlat"));
				currentshop.setLongitude(tmp.getDouble("vlng"));
				float distance = currentshop.distanceTo(mCurrentLocation) / 1000.0f;
				tmp.put("distance", distance);
			} catch (JSONException e) {
			}

		}
	}

	/**
	 * Returns post_date of the newest cached timeline row, or an empty string when the table is
	 * empty. getUrl case 61 sends it as last_date.
	 */
	public String get_previous_load_date() {
		String result = "";
		SQLiteDatabase db = mOpenHelper.getReadableDB();
		String query_text = "Select * from TIME_LINES order by post_date DESC LIMIT 1";
		Cursor c = db.rawQuery(query_text, null);
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar cal2 = Calendar.getInstance();
		float offset = (TimeZone.getDefault().getOffset(new Date().getTime())) / (3600.0f * 1000.0f);

		 
		if (c.moveToFirst()) {
			JSONObject tmp = get_json(c);
			result = tmp.optString("post_date");
			Log.d("SC", "loading... last_date=" + result);
		}
		c.close();
		return result;

	}

	/**
	 * Shows the cached timeline once: old rows are deleted, then each cached post becomes a view.
	 * update_table turns true at the end, so later calls do nothing and update_layer starts
	 * writing server rows to the cache.
	 */
	public void load_table() {
		// enabled bottom_control button
		rootView.findViewById(R.id.bottom_control).setVisibility(View.VISIBLE);
		LinearLayout buttons = (LinearLayout) rootView.findViewById(R.id.event_list_buttons3);
		if (buttons != null) {
			buttons.removeAllViews();
			buttons.setVisibility(View.GONE);
		}

		// Enables pulling in both directions for the base scroller, and marks the nearby strip as
		// not loaded.
		bot_scroll = true;
		top_scroll = true;
		nearby_load = false;
		if (!update_table) {
			Log.d("SC", "loading... table");
			mOpenHelper.DeleteTimeLinePriorDate();
			SQLiteDatabase db = mOpenHelper.getReadableDB();
			String query_text = "Select * from TIME_LINES order by post_date DESC";
			Cursor c = db.rawQuery(query_text, null);
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Calendar cal2 = Calendar.getInstance();
			// Device offset from UTC in hours, e.g. 8.0, used for each row's lapse below.
			float offset = (TimeZone.getDefault().getOffset(new Date().getTime())) / (3600.0f * 1000.0f);

			int i = 0;
			if (c.moveToFirst()) {
				do {
					JSONObject tmp = get_json(c);
					Log.d("SC", "loading... table id=" + tmp.optString("id"));

					try {
						// lapse defaults to 0 and stays 0 when post_date_gmt cannot be parsed.
						tmp.put("lapse", "0");

						// The first row is the newest, since the query sorts by date descending,
						// and it fixes ftarikh for the next refresh request.
						if (ftarikh.length() == 0) {
							ftarikh = tmp.getString("post_date");
						}
						calc_distance(tmp);

						try {
							Calendar cal = Calendar.getInstance();
							cal.setTime(sdf2.parse(tmp.getString("post_date_gmt")));
							double timezone = offset;
							// lapse is now minus (offset - 1) hours minus the parsed post time, in
							// seconds. With offset 8 that subtracts 7 h, or 25,200,000 ms. cal2 is
							// read once before the loop, so all rows share one value of now.
							long offset2 = (long) ((timezone - 1) * 60 * 60 * 1000);
							long diff = cal2.getTimeInMillis() - offset2 - cal.getTimeInMillis();
							Log.d("WW", "post_ID=" + tmp.getString("post_ID") + " offset=" + String.valueOf(offset2) + " curtime=" + String.valueOf(cal2.getTimeInMillis()) + " post_date=" + String.valueOf(cal.getTimeInMillis()) + " diff=" + String.valueOf(diff / 1000));
							tmp.put("lapse", diff / 1000);
						} catch (ParseException pe) {

						}

						// After the first row, the clock (when enabled and not built yet) and an
						// ad are inserted, so they sit just below the first post.
						if (i == 1) {
							if (solat_time_enabled && (ClockView == null)) {
								ClockView = InsertClockView();
								if (ClockView != null) {
									LinearLayout buttons_1 = (LinearLayout) TitleView.findViewById(R.id.event_list_buttons0);
									buttons_1.addView(ClockView);
									if (!opengl) {
										set_display_style();							
										mWaktuSolatClock.LastMinute = -1;
										mRedrawHandler.sleep(500);
									}

								}
							}
							View admobView = InsertAdmobAds();
							if (admobView != null) {
								if (BottomView!=null)
								{
									if (rl.getChildCount()>0)
										rl.addView(admobView, rl.getChildCount()-1);
									else
										rl.addView(admobView, rl.getChildCount());
								}
								else
									rl.addView(admobView, rl.getChildCount());
							}

						}

						View tmp_ = InsertLayer(0, tmp);
						if (tmp_ != null) {
							// In mode 2 the row is inserted before the last child (the bottom
							// view) when rl has more than two children. Otherwise it is not added.
							if (mode==2)
							{
								if (rl.getChildCount()>2)
									rl.addView(tmp_,rl.getChildCount()-1);
							}
							else if (mode==1)
							{
								//view already present?? remove it first
								for (int cc=0;cc<rl.getChildCount();cc++)
								{
									 View child=rl.getChildAt(cc);
				                     JSONObject check=(JSONObject) child.getTag();
				                     if (check!=null && check.has(keyid))
				                     {
				                    	 if (tmp.has(keyid))
				                    	 {
				                    		 if (check.getInt(keyid)==tmp.getInt(keyid))
				                    		 {
				                    			 rl.removeViewAt(cc);
				                    			 break;
				                    		 }
				                    	 }
				                     }
								}
								// In mode 1, newer rows go to index 1, just below the title, after
								// any row with the same key has been removed.
								rl.addView(tmp_, 1);
							}
							else if (BottomView!=null) //got bottom view
								{
									// Default placement: before the bottom view when there is one,
									// otherwise at the end.
									if (rl.getChildCount()>0)
										rl.addView(tmp_,rl.getChildCount()-1);
									else
										rl.addView(tmp_);
								}
								else
									rl.addView(tmp_);
						}

					} catch (JSONException e) {
						Log.d("SC", e.getMessage());
					}
					i++;
				} while (c.moveToNext());
			}
			c.close();
			update_table = true;
			data_loaded = true;
		}
	}
	

	/**
	 * Maps display_style to clock settings. Shade, fixed_style 1, no hadith and no rotation are
	 * reset first, so each case starts from the same base. Styles not listed keep that base and
	 * the previous display_type, and the image scale type follows each style's layout.
	 */
	public void set_display_style() {
		 mWaktuSolatClock.bwithshade = true;
		 mWaktuSolatClock.fixed_style = 1;
		 mWaktuSolatClock.draw_hadith = false;
		 mWaktuSolatClock.rotate = 0;
		switch (display_style) {
		case 0:
			  mWaktuSolatClock.display_type = 3;
			  mWaktuSolatClock.draw_second_hand = false;
			  if (prayerTimeImgView!=null)
				 prayerTimeImgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			break;
		case 1:
			 mWaktuSolatClock.display_type = 4;
			 mWaktuSolatClock.fixed_style = 1;
			 mWaktuSolatClock.draw_second_hand = false;
			 if (prayerTimeImgView!=null)
				 prayerTimeImgView.setScaleType(ImageView.ScaleType.FIT_END);
			break;

		case 3:
			 mWaktuSolatClock.display_type = 4;
			 mWaktuSolatClock.fixed_style = 3;								
			 mWaktuSolatClock.draw_second_hand = false;
			if (prayerTimeImgView!=null)
				 prayerTimeImgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			break;
		case 4:
			 mWaktuSolatClock.display_type = 1;
			break;
		case 5:
			 mWaktuSolatClock.display_type = 2;
			break;
		case 2:
			 mWaktuSolatClock.display_type = 0;
			 mWaktuSolatClock.theme_type=6;
			break;
		case 6:
			 mWaktuSolatClock.display_type = 0;
			 mWaktuSolatClock.theme_type=0;
			break;
		case 7:
			 mWaktuSolatClock.display_type = 0;
			 mWaktuSolatClock.theme_type=1;
			break;
		case 8:
			 mWaktuSolatClock.display_type = 0;
			 mWaktuSolatClock.theme_type=2;
			break;
		case 9:
			 mWaktuSolatClock.display_type = 0;
			 mWaktuSolatClock.theme_type=3;
			break;
		case 10:
			 mWaktuSolatClock.display_type = 0;
			 mWaktuSolatClock.theme_type=4;
			break;
		case 11:
			 mWaktuSolatClock.display_type = 0;
			 mWaktuSolatClock.theme_type=5;
			break;
		case 12:
			mWaktuSolatClock.display_type = 100;
			mWaktuSolatClock.bwithshade = false;
			mWaktuSolatClock.draw_second_hand = false;
			if (prayerTimeImgView!=null)
				 prayerTimeImgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		break;
		// Styles 13 to 16 differ only in rotation, 90 or -90 degrees, and in whether the image is
		// aligned to its end or to its start.
		case 13:
			 mWaktuSolatClock.display_type = 4;
			 mWaktuSolatClock.fixed_style = 1;
			 mWaktuSolatClock.rotate=90;
			 mWaktuSolatClock.draw_second_hand = false;
			 if (prayerTimeImgView!=null)
				 prayerTimeImgView.setScaleType(ImageView.ScaleType.FIT_END);
			break;
			
		case 14:
			 mWaktuSolatClock.display_type = 4;
			 mWaktuSolatClock.fixed_style = 1;
			 mWaktuSolatClock.rotate=-90;
			 mWaktuSolatClock.draw_second_hand = false;
			 if (prayerTimeImgView!=null)
				 prayerTimeImgView.setScaleType(ImageView.ScaleType.FIT_END);
			break;
			
	 case 15:
			 mWaktuSolatClock.display_type = 4;
			 mWaktuSolatClock.fixed_style = 1;
			 mWaktuSolatClock.rotate=-90;
			 mWaktuSolatClock.draw_second_hand = false;
			 if (prayerTimeImgView!=null)
				 prayerTimeImgView.setScaleType(ImageView.ScaleType.FIT_START);
			break;
			
	 case 16:
			 mWaktuSolatClock.display_type = 4;
			 mWaktuSolatClock.fixed_style = 1;
			 mWaktuSolatClock.rotate=90;
			 mWaktuSolatClock.draw_second_hand = false;
			 if (prayerTimeImgView!=null)
				 prayerTimeImgView.setScaleType(ImageView.ScaleType.FIT_START);
			break;
			
		}
	}

	

	/**
	 * Binds one on/off switch to the preference Enable{salat}AzanNotify, e.g.
	 * EnableSyurukAzanNotify. The salat name travels in the switch's JSON tag, so the same
	 * listener code serves every row.
	 */
	protected void set_notification(View view, String salat, boolean default_val) {
		 
		 SharedPreferences	 sp = PreferenceManager.getDefaultSharedPreferences(context);
		 boolean state=sp.getBoolean("Enable"+salat+"AzanNotify", default_val) ;  
		 Switch sw_Notification = (Switch) view.findViewById(R.id.notify);
		 sw_Notification.setText(salat);
		 sw_Notification.setChecked(state);
		 
		 try {
		 JSONObject tag=new JSONObject();
		  tag.put("azan", salat);
		  sw_Notification.setTag(tag);
		  sw_Notification.setOnCheckedChangeListener(
				  new CompoundButton.OnCheckedChangeListener()
				  {

				      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				    	  JSONObject tag=(JSONObject)buttonView.getTag();
				    	  SharedPreferences	 sp = PreferenceManager.getDefaultSharedPreferences(context);
				    	  SharedPreferences.Editor pref_objEd=sp.edit();
				    	  pref_objEd.putBoolean("Enable"+tag.optString("azan")+"AzanNotify", isChecked);
				    		pref_objEd.commit();
				    		
				    		 // After each change the renderer reloads its settings, the GUI
				    		 // handler gets message 304 when the renderer's display_mode is 4, and
				    		 // the bitmap clock reloads its settings too.
				    		 if (mRenderer!=null)
				    			 {
				    			 mRenderer.refresh_param();
				    			 if (mRenderer.display_mode==4)
				    			 {
				    				 
				    				 send_message(304, null, null);
				    			 }
				    			 }
				    		
				    		 mWaktuSolatClock.reloadsettings();	    	  
					    	 	
				      }
				  });
		 } catch(JSONException e){}

	}	
	
	
	 /**
	  * One row with a pre-alert switch (EnablePre{salat}AzanNotify), the main alert switch
	  * (Enable{salat}AzanNotify) and a duration slider (Pre{salat}Duration, default 10) whose
	  * maximum is max.
	  */
	 protected void set_prenotification(View view,String salat, boolean default_val,final int max)
	 {
		 SharedPreferences	 sp = PreferenceManager.getDefaultSharedPreferences(context);
		 boolean bEnabled=sp.getBoolean("EnablePre"+salat+"AzanNotify",default_val);
		 Switch sw_prenotification = (Switch) view.findViewById(R.id.pre_notify);
		 TextView label_Pre_notification = (TextView) view.findViewById(R.id.notify_id);
		 
		 label_Pre_notification.setText(salat);
		 sw_prenotification.setChecked(bEnabled);
		 try {
		 JSONObject tag=new JSONObject();
		  tag.put("azan", salat);
		  sw_prenotification.setTag(tag);
		  sw_prenotification.setOnCheckedChangeListener(
				  new CompoundButton.OnCheckedChangeListener()
				  {
				      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				    	  JSONObject tag=(JSONObject)buttonView.getTag();
				    	  SharedPreferences	 sp = PreferenceManager.getDefaultSharedPreferences(context);
				    	  SharedPreferences.Editor pref_objEd=sp.edit();
				    	  pref_objEd.putBoolean("EnablePre"+tag.optString("azan")+"AzanNotify", isChecked);
				    		pref_objEd.commit();
				    		
				    		 if (mRenderer!=null)
				    			 {
				    			 mRenderer.refresh_param();
				    			 if (mRenderer.display_mode==4)
				    			 {
				    				 
				    				 send_message(304, null, null);
				    			 }
				    			 }
				    		
				    		 mWaktuSolatClock.reloadsettings();	    	  
					    	 	
				      }
				  });
		 } catch(JSONException e){}
		 
		 
		 boolean state=sp.getBoolean("Enable"+salat+"AzanNotify", default_val) ;  
		 Switch sw_Notification = (Switch) view.findViewById(R.id.notify);
		 sw_Notification.setChecked(state);
		 
		 try {
			 JSONObject tag=new JSONObject();
			  tag.put("azan", salat);
			  sw_Notification.setTag(tag);
			  sw_Notification.setOnCheckedChangeListener(
					  new CompoundButton.OnCheckedChangeListener()
					  {

					      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					    	  JSONObject tag=(JSONObject)buttonView.getTag();
					    	  SharedPreferences	 sp = PreferenceManager.getDefaultSharedPreferences(context);
					    	  SharedPreferences.Editor pref_objEd=sp.edit();
					    	  pref_objEd.putBoolean("Enable"+tag.optString("azan")+"AzanNotify", isChecked);
					    		pref_objEd.commit();
					    		
					    		 if (mRenderer!=null)
					    			 {
					    			 mRenderer.refresh_param();
					    			 if (mRenderer.display_mode==4)
					    			 {
					    				 
					    				 send_message(304, null, null);
					    			 }
					    			 }
					    		
					    		 mWaktuSolatClock.reloadsettings();	    	  
						    	 	
					      }
					  });
			 } catch(JSONException e){}
		 
		// Progress is set before the maximum, so setMax clamps a larger stored value on the
		// slider. onResume caps PreSubuhDuration at 9 when Imsak is on, which matches the maximum
		// of 9 used for Subuh.
		int num=Integer.valueOf(sp.getString("Pre"+salat+"Duration", "10"));
		SeekBar sbar_duration=(SeekBar) view.findViewById(R.id.seekBar2);
		sbar_duration.setProgress(num);
		label_Pre_notification.setText(salat+" ("+String.valueOf(num)+")");
		sbar_duration.setMax(max);
		// The slider is tagged with its row, and the row with a JSON holding the salat name, so
		// the listener can find its label and its preference key.
		sbar_duration.setTag(view);
		
		 
		try {	
			JSONObject tag=new JSONObject();
		    tag.put("azan", salat);
		    view.setTag(tag);
			sbar_duration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		 
		        @Override
		        public void onProgressChanged(SeekBar seekBar,
		                int progres, boolean fromUser) {
		            
		       	 // Values below 1 are pushed back to 1, and 1 is shown and stored.
		       	 if (progres<1)
		       		 seekBar.setProgress(1);
		       	 
		       	 
		       	 if (progres<1)
		       		 progres=1;
		       	 View row_view=(View)seekBar.getTag();
		       	 JSONObject tag=(JSONObject)row_view.getTag();
		       	 TextView label_Pre_notification_ = (TextView) row_view.findViewById(R.id.notify_id);	    	  		 
		         label_Pre_notification_.setText(tag.optString("azan")+" ("+String.valueOf(progres)+")");
		          
		         SharedPreferences	 sp = PreferenceManager.getDefaultSharedPreferences(context);
			     SharedPreferences.Editor pref_objEd=sp.edit();
			     pref_objEd.putString("Pre"+tag.optString("azan")+"Duration",String.valueOf(progres));
			     pref_objEd.commit();	     		
		       	  
		        }
		 
		        @Override
		        public void onStartTrackingTouch(SeekBar seekBar) {
		        }
		 
		        @Override
		        public void onStopTrackingTouch(SeekBar seekBar) {
		        	
		        }
		    });
		} catch(JSONException e){}
		
		 
	 }

	/**
	 * Opens the quick notification settings. The clock shows style 0 while the dialog is open. The
	 * previous style is kept in temp_display_style and comes back 5 s after the dialog is closed
	 * with the back key.
	 */
	protected void QuickSetting()
	{	
		temp_display_style = display_style;
		display_style = 0;
		if (!opengl)
		{
			set_display_style();
			if (mWaktuSolatClock != null)
				mWaktuSolatClock.LastMinute = -1;
			
		}

		AlertDialog.Builder DialogBuilder = new AlertDialog.Builder(context);
		DialogBuilder.setTitle("Quick Settings");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	      LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	      notify_settings = vi.inflate(R.layout.notify_settings, null);
	      
	      
			// The master audio switch is stored in the ringer group of the meta table through
			// putBoolean, not in SharedPreferences.
			boolean fPlaySound = getBoolean("AZANNOTIFY",true);

			Switch  azanswitch = (Switch) notify_settings.findViewById(R.id.audio_notification);
			azanswitch.setChecked(fPlaySound);
			azanswitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			    @Override
			    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			    	SharedPreferences.Editor editor = prefs.edit();
			    	putBoolean("AZANNOTIFY",isChecked);
			    	
			    	editor.commit();
			    	if (mRenderer != null)
			    	{
			    		mRenderer.refresh_param();

						if (mRenderer.display_mode == 4)
						
				    	{
				    		
				    		send_message(304,null, null);
				    	
				    	}			    				    		
			    	}
			    	
			    	mWaktuSolatClock.reloadsettings();
			   	
			    	
			    }
			});
	      
			LinearLayout notify_list = (LinearLayout) notify_settings.findViewById(R.id.notify_list);
			
			View v;

			v = vi.inflate(R.layout.audio_notify_layout, null);
			v.findViewById(R.id.pre_notify).setVisibility(View.GONE);
			
			// Tahajjud minutes, default 45. The listener below keeps the value at 25 or more.
			int minutes = Integer.valueOf(prefs.getString("TAHAJUDTIME3", "45"));
			SeekBar seek_bar = (SeekBar)v.findViewById(R.id.seekBar2);
			// The maximum of 120 is set first, so a stored value up to 120 is shown as it is. No
			// listener is attached yet, so a stored value below 25 is shown unchanged and is not
			// rewritten.
			seek_bar.setMax(120);
			seek_bar.setProgress(minutes);

			TextView tv = (TextView)v.findViewById(R.id.notify_id);
			String title = "Tahajjud (" + String.valueOf(minutes) + ")";
			tv.setText(title);
			seek_bar.setTag(v);

			seek_bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			    @Override
			    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			    	
			    	// Moving below 25 snaps the slider back to 25, and 25 is what the label shows
			    	// and the preference stores.
			    	if (progress < 25)
			    		seekBar.setProgress(25);
			    	if (progress < 25)
			    		progress = 25;
					View v = (View)seekBar.getTag();
					TextView tv = (TextView)v.findViewById(R.id.notify_id);

					String title = "Tahajjud (" + String.valueOf(progress) + ")";
					tv.setText(title);
			    	
			    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			    	SharedPreferences.Editor editor = prefs.edit();
			    	editor.putString("TAHAJUDTIME3", String.valueOf(progress));
			    	editor.commit();
			    	
			    }

			    @Override
			    public void onStartTrackingTouch(SeekBar seekBar) {
			    }

			    @Override
			    public void onStopTrackingTouch(SeekBar seekBar) {
			    }
			});

			Switch  notifyswitch = (Switch) v.findViewById(R.id.notify);
			
			// Tahajjud alert switch, default on. Like every switch here, it refreshes the renderer
			// and the bitmap clock after saving.
			Boolean snotify = prefs.getBoolean("EnableTahajjudAzanNotify", true);
			notifyswitch.setChecked(snotify);
			
			notifyswitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			    @Override
			    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			    	SharedPreferences.Editor editor = prefs.edit();
			    	editor.putBoolean("EnableTahajjudAzanNotify", isChecked);
			    	editor.commit();
			    	
			    	if (mRenderer != null)
			    	{
			    		mRenderer.refresh_param();

						if (mRenderer.display_mode == 4)
						
				    	{
				    		
				    		send_message(304,null, null);
				    	
				    	}			    				    		
			    	}
			    	
			    	mWaktuSolatClock.reloadsettings();
			    	
			    }
			});
			
		    notify_list.addView(v);
		    
			v = vi.inflate(R.layout.audio_notify_layout, null);
			v.findViewById(R.id.pre_notify).setVisibility(View.GONE);
			
			// Sahur minutes, default 60. Progress is set before setMax(90), so a larger stored
			// value is clamped on the slider without being written back, since no listener is
			// attached yet.
			minutes = Integer.valueOf(prefs.getString("TAHAJUDTIME2", "60"));
			seek_bar = (SeekBar)v.findViewById(R.id.seekBar2);
			seek_bar.setProgress(minutes);

			tv = (TextView)v.findViewById(R.id.notify_id);
			title = "Sahur (" + String.valueOf(minutes) + ")";
			tv.setText(title);
			seek_bar.setMax(90);
			seek_bar.setTag(v);

			seek_bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			    @Override
			    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			    	
			    	if (progress < 25)
			    		seekBar.setProgress(25);
			    	if (progress < 25)
			    		progress = 25;
					View v = (View)seekBar.getTag();
					TextView tv = (TextView)v.findViewById(R.id.notify_id);

					String title = "Sahur (" + String.valueOf(progress) + ")";
					tv.setText(title);
			    	
			    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			    	
			    	SharedPreferences.Editor editor = prefs.edit();
			    	editor.putString("TAHAJUDTIME2", String.valueOf(progress));
			    	editor.commit();
			    	
			    }

			    @Override
			    public void onStartTrackingTouch(SeekBar seekBar) {
			    }

			    @Override
			    public void onStopTrackingTouch(SeekBar seekBar) {
			    }
			});

			notifyswitch = (Switch) v.findViewById(R.id.notify);
			
			snotify = prefs.getBoolean("EnableSahurAzanNotify", true);
			notifyswitch.setChecked(snotify);
			
			notifyswitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			    @Override
			    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			    	SharedPreferences.Editor editor = prefs.edit();
			    	editor.putBoolean("EnableSahurAzanNotify", isChecked);
			    	editor.commit();
			    	
			    	if (mRenderer != null)
			    	{
			    		mRenderer.refresh_param();

						if (mRenderer.display_mode == 4)
						
				    	{
				    		
				    		send_message(304,null, null);
				    	
				    	}			    				    		
			    	}
			    	
			    	mWaktuSolatClock.reloadsettings();
			    	
			    }
			});
	      		
	      		notify_list.addView(v);

			// Single switch bound to bEnableMondayAndThursdayOnly, default on, with the label
			// shown on the switch.
			v = vi.inflate(R.layout.audio_single_notify, null);
			Switch mySwitch = (Switch) v.findViewById(R.id.notify);
			
			mySwitch.setText("Sahur - Follow Hijri Calendar");
			mySwitch.setChecked(prefs.getBoolean("bEnableMondayAndThursdayOnly", true));
			
			mySwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
		        @Override
		        public void onCheckedChanged(CompoundButton v, boolean isChecked) {

			    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			    	SharedPreferences.Editor editor = prefs.edit();
			    	editor.putBoolean("bEnableMondayAndThursdayOnly", isChecked);
			    	
			    	editor.commit();
			    	
			    	if (mRenderer != null)
			    	{
			    		mRenderer.refresh_param();

						if (mRenderer.display_mode == 4)
						
				    	{
				    		
				    		send_message(304,null, null);
				    	
				    	}			    				    		
			    	}
			    	
			    	mWaktuSolatClock.reloadsettings();
			   	
			        }
			    });
			notify_list.addView(v);
			
			// The Imsak row appears only when Imsak is enabled. Its minutes (default 10, maximum
			// 30) are kept at 1 or more, and its switch defaults to off.
			if (ImsakEnabled)
			{
			v = vi.inflate(R.layout.audio_notify_layout, null);
			v.findViewById(R.id.pre_notify).setVisibility(View.GONE);
			minutes = Integer.valueOf(prefs.getString("PreImsakDuration", "10"));
			seek_bar = (SeekBar)v.findViewById(R.id.seekBar2);
			seek_bar.setProgress(minutes);

			tv = (TextView)v.findViewById(R.id.notify_id);
			title = "Imsak (" + String.valueOf(minutes) + ")";
			tv.setText(title);
			seek_bar.setMax(30);
			seek_bar.setTag(v);

			seek_bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			    @Override
			    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			    	
			    	if (progress < 1)
			    		seekBar.setProgress(1);
			    	if (progress < 1)
			    		progress = 1;
					View v = (View)seekBar.getTag();
					TextView tv = (TextView)v.findViewById(R.id.notify_id);

					String title = "Imsak (" + String.valueOf(progress) + ")";
					tv.setText(title);
			    	
			    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			    	SharedPreferences.Editor editor = prefs.edit();
			    	editor.putString("PreImsakDuration", String.valueOf(progress));
			    	editor.commit();
			    	
			    }

			    @Override
			    public void onStartTrackingTouch(SeekBar seekBar) {
			    }

			    @Override
			    public void onStopTrackingTouch(SeekBar seekBar) {
			    }
			});

			notifyswitch = (Switch) v.findViewById(R.id.notify);
			
			snotify = prefs.getBoolean("EnablePreImsakAzanNotify", false);
			notifyswitch.setChecked(snotify);
			
			notifyswitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			    @Override
			    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			    	SharedPreferences.Editor editor = prefs.edit();
			    	editor.putBoolean("EnablePreImsakAzanNotify", isChecked);
			    	editor.commit();
			    	
			    	if (mRenderer != null)
			    	{
			    		mRenderer.refresh_param();

						if (mRenderer.display_mode == 4)
						
				    	{
				    		
				    		send_message(304,null, null);
				    	
				    	}			    				    		
			    	}
			    	
			    	mWaktuSolatClock.reloadsettings();
		    		
			    }
			});

		    notify_list.addView(v);
			}

		    v = vi.inflate(R.layout.audio_notify_layout, null);
			Switch  btnStartCheckBox = (Switch )v.findViewById(R.id.pre_notify);
				// The Subuh pre-alert slider is limited to 9 minutes while Imsak is shown,
				// matching the cap applied in onResume, and to 30 otherwise.
				if (ImsakEnabled)
	      	  	{
					set_prenotification(v, "Subuh", true,9);
	      	  	}
	      	  	else
	      	  	{
	      		set_prenotification(v, "Subuh", true,30);
	      	  	}
	      	  	notify_list.addView(v);

			v = vi.inflate(R.layout.audio_single_notify, null);
			set_notification(v, "Syuruk",true);
			notify_list.addView(v);
				  	
			v = vi.inflate(R.layout.audio_single_notify, null);
			set_notification(v, "Dhuha",true);			
			notify_list.addView(v);

		  	// Friday row: the pre switch and the main switch are stored inverted, as
		  	// prefDisableNotificationFriday and prefDisableAzanFriday, so checked means not
		  	// disabled.
		  	v = vi.inflate(R.layout.audio_notify_layout, null);
		  	tv = (TextView)v.findViewById(R.id.notify_id);
		  	tv.setText("Jummuah");
		  	btnStartCheckBox = (Switch )v.findViewById(R.id.pre_notify);
		  	
		  	btnStartCheckBox.setChecked(!prefs.getBoolean("prefDisableNotificationFriday", false));
		  	btnStartCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			    @Override
			    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			    	SharedPreferences.Editor editor = prefs.edit();
			    	editor.putBoolean("prefDisableNotificationFriday", !isChecked);
			    	editor.commit();
			    	
			    	if (mRenderer != null)
			    	{
			    		mRenderer.refresh_param();

						if (mRenderer.display_mode == 4)
						
				    	{
				    		
				    		send_message(304,null, null);
				    	
				    	}			    				    		
			    	}
			    	
			    	mWaktuSolatClock.reloadsettings();
			    	
			    }
			});

		  	
		  	// Friday pre-alert minutes, default 10, maximum 60, kept at 1 or more.
		  	minutes = Integer.valueOf(prefs.getString("PreJumaatDuration", "10"));
			seek_bar = (SeekBar)v.findViewById(R.id.seekBar2);
			seek_bar.setProgress(minutes);

			tv = (TextView)v.findViewById(R.id.notify_id);
			title = "Jummuah (" + String.valueOf(minutes) + ")";
			tv.setText(title);
			seek_bar.setMax(60);
			seek_bar.setTag(v);
			

			
			seek_bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			    @Override
			    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			    	
			    	if (progress < 1)
			    		seekBar.setProgress(1);
			    	if (progress < 1)
			    		progress = 1;
			    	View v = (View)seekBar.getTag();
					TextView tv = (TextView)v.findViewById(R.id.notify_id);

					String title = "Jummuah (" + String.valueOf(progress) + ")";
					tv.setText(title);
			    	
			    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			    	SharedPreferences.Editor editor = prefs.edit();
			    	editor.putString("PreJumaatDuration", String.valueOf(progress));
			    	editor.commit();
			    	
			    }

			    @Override
			    public void onStartTrackingTouch(SeekBar seekBar) {
			    }

			    @Override
			    public void onStopTrackingTouch(SeekBar seekBar) {
			    }
			});
		    
			Switch btnCheckBox = (Switch )v.findViewById(R.id.notify);
		    btnCheckBox.setChecked(!prefs.getBoolean("prefDisableAzanFriday", false));
		    btnCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			    @Override
			    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			    	SharedPreferences.Editor editor = prefs.edit();
			    	editor.putBoolean("prefDisableAzanFriday", !isChecked);
			    	editor.commit();
			    	
			    	if (mRenderer != null)
			    	{
			    		mRenderer.refresh_param();

						if (mRenderer.display_mode == 4)
						
				    	{
				    		
				    		send_message(304,null, null);
				    	
				    	}			    				    		
			    	}
			    	
			    	mWaktuSolatClock.reloadsettings();
	
			    }
			});
		    
		    notify_list.addView(v);
		    
		    // The remaining prayers share set_prenotification with a 30-minute maximum.
		    v = vi.inflate(R.layout.audio_notify_layout, null);
		    set_prenotification(v, "Zohor", true, 30);
		  	notify_list.addView(v);
		  	v = vi.inflate(R.layout.audio_notify_layout, null);
			set_prenotification(v, "Asar", true, 30);
		  	notify_list.addView(v);
		  	
		  	v = vi.inflate(R.layout.audio_notify_layout, null);
			set_prenotification(v, "Maghrib", true, 30);
		  	notify_list.addView(v);
		
		  	v = vi.inflate(R.layout.audio_notify_layout, null);
			set_prenotification(v, "Isyak", true, 30);
		  	notify_list.addView(v);
	      
	      DialogBuilder.setView(notify_settings);
	      
	      
	      notify_settings.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	      final AlertDialog notify_dlg  = DialogBuilder.create();
	         
	      notify_dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	      
	      // The gravity is set on the window's own attributes object before show, which anchors
	      // the dialog at the top-left.
	      WindowManager.LayoutParams wmlp = notify_dlg.getWindow().getAttributes();

	      wmlp.gravity = Gravity.LEFT | Gravity.TOP;

	      notify_dlg.setOnKeyListener(new  DialogInterface.OnKeyListener() {
	              
	              public boolean onKey(DialogInterface arg0, int keyCode,
	        	     KeyEvent event) {
	                  // Settings are applied again on back before the
	                  // dialog closes.
	                  if(keyCode == KeyEvent.KEYCODE_BACK) {
	                	  // back key: apply settings and close
	                	        if (mRenderer != null)
	         			    	{
	         			    		mRenderer.refresh_param();
	         			    		
	         			    		if (mRenderer.display_mode == 4)
 									
 			    						send_message(304,null, null);
                             	}
	         			    	
	                	        
	         			    	mWaktuSolatClock.reloadsettings();

	         			    	// Schedules DelayHandler id 100, which restores the style saved
	         			    	// when the dialog opened and animates the change 5 s later.
	         			    	mDelayHandler.sleep(100, 5000);

	         			    	arg0.dismiss();
	         			      
	                	       }
	                  // Every key is consumed. Back applies the settings and dismisses the dialog,
	                  // while other keys do nothing.
	                  return true;
	              }
	          });
	      notify_dlg.show();
	}

	/**
	 * reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 stands for 2.0 and
	 * any later version compares greater.
	 */
	private boolean hasGLES20() 
	{// Check if the system supports OpenGL ES 2.0.
		ActivityManager am = (ActivityManager)context.getSystemService( Context.ACTIVITY_SERVICE );
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		return info.reqGlEsVersion >= 0x20000;
	}

	/**
	 * Builds the clock view. With OpenGL ES 2.0, a GLSurf renders GLWaktuSolat continuously,
	 * sharing the solatcalc of mWaktuSolatClock, which init_waktu_solat must already have created.
	 * Otherwise it falls back to the bitmap clock layout, with a background image and next/prev
	 * style buttons.
	 */
	protected View InsertClockView() {
		if (opengl)
		{
			if (hasGLES20())
			{
				mGLView = new GLSurf(context);
				mRenderer = new GLWaktuSolat(context,false);
				mRenderer.solatcalc=mWaktuSolatClock.solatcalc;
				mGLView.mRenderer=mRenderer;
				mGLView.setRenderer(mRenderer);
				mGLView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
				mRenderer.mMsgHandler=mHandler;
				LayoutInflater LocInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = LocInflater.inflate(R.layout.new_clock, null);
				LinearLayout ll=(LinearLayout)view.findViewById(R.id.opengl_clock_id);
				RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
				ll.addView(mGLView,params);
				// The GL area is a 3*viewWidth square plus 0.405*viewWidth for the text band, e.g.
				// 360 gives 1080 wide and 1080+145 = 1225 high.
				int extra_height=(int)(viewWidth*0.135f*3);
				int clock_side=3*viewWidth;
				ll.setLayoutParams(new RelativeLayout.LayoutParams(clock_side,clock_side+extra_height));
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				String settingsCity = prefs.getString("CITY", "");
				if (mGLView!=null)
				{
					// The renderer shows Wait... until a city is known or while it is the first
					// run, then works out its location label.
					if (settingsCity.equals(""))
						settingsCity="Wait...";
					
					if (first_time==0)
						settingsCity="Wait...";
					
					mRenderer.locality=settingsCity;
					mRenderer.gen_Location();
				}
				return view;
			}
			else
			{
				// no OpenGL ES 2.0: fall back to the bitmap clock from now on
				opengl=false;
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor=prefs.edit();													
				editor.putBoolean("opengl", opengl);
				editor.commit();
			}
		}
		LayoutInflater LocInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = LocInflater.inflate(R.layout.clock_view, null);	
		view.findViewById(R.id.gpuimage).setVisibility(View.GONE);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String backgnd_path=prefs.getString("backgnd_img","");
		boolean backgnd_adjust=prefs.getBoolean("backgnd_adjust",false);
		
		// Without backgnd_adjust, the GUI handler handles the background (message 805). Otherwise
		// the chosen image, or def_back_wide.PNG in the app directory, is loaded, and the clock
		// image's background is made transparent so it shows through.
		if (!backgnd_adjust)
			send_message(805, null, null);
		else
		{
			File backgnd=new File(backgnd_path);
			if (!backgnd.exists())
			{
				backgnd=new File(directory,"def_back_wide.PNG");
			}
			if (backgnd.exists())
			{
				AQuery aq = new AQuery(view);
				// AQuery loads the file downsampled to a target width of about 300 pixels.
				aq.id(R.id.clock_backgnd).image(backgnd,300);
				
				View widget=view.findViewById(R.id.solat_clock_id);
				widget.setBackgroundColor(Color.argb(0, 255, 255,255));
			}
		}
				
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
		// The clock image is a 3*viewWidth square placed below time_info.
		params.height=3*viewWidth;
		params.width=3*viewWidth;
		params.addRule(RelativeLayout.BELOW, view.findViewById(R.id.time_info).getId());
		view.findViewById(R.id.image_id).setLayoutParams(params);
		prayerTimeImgView = (ImageView)view.findViewById(R.id.solat_clock_id);
		prayerTimeImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	
            	// Tapping the clock re-applies style 3 with a forced redraw when that style is
            	// active, and stops a running animation.
            	if (display_style==3)
				{	
					set_display_style();
					mWaktuSolatClock.LastMinute=-1;
				}
				
				if (animate_mode)
				{
					animate_mode=false;
					animate_count=0;
				}
            }
        });
		
		tv_to_waktu_solat=(TextView)view.findViewById(R.id.lapse_id);
		tv_location=(TextView)view.findViewById(R.id.id_prayer_time_location);
		tv_hijri_date=(TextView)view.findViewById(R.id.time_info_desc);
		LinearLayout ll_prev=(LinearLayout)view.findViewById(R.id.prev);
		LinearLayout ll_next=(LinearLayout)view.findViewById(R.id.next);
		if (ll_next!=null)
			ll_next.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	            	// When not animating, steps to the next style (wrapping 11 to 0), starts the
	            	// switch animation with a random transform and persists the style. During an
	            	// animation, the style only advances and is persisted.
	            	if (!animate_mode)
	            	{
	            		display_style+=1;
		                if (display_style>11)
		                    		display_style=0;
		                		set_display_style();
		                		Random rand = new Random();
		                		anim_type=rand.nextInt(8);
		                		
		                		animate_mode=true;
		                		animate_count=0;
		                		xSkew=0;
		                		xVelocity=1;
		                		mWaktuSolatClock.LastMinute=-1;
		                		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
								SharedPreferences.Editor editor = prefs.edit();
								
				             	editor.putInt("DISPLAY_STYLE2",display_style);
				             	editor.commit();
	            	}
	            	else
	            	{
	            		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                		
            			display_style+=1;
                        if (display_style>11)
                        	display_style=0;
                        set_display_style();
                        mWaktuSolatClock.LastMinute=-1;
    					SharedPreferences.Editor editor = prefs.edit();
    					
    		        	 editor.putInt("DISPLAY_STYLE2",display_style);
    		        	 editor.commit();
	            	}
	            }
	        });
		if (ll_prev!=null)
			ll_prev.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View view) {
		            	if (!animate_mode)
		            	{
			            	// Same as next in reverse, wrapping 0 to 11.
			            	display_style-=1;
			                if (display_style<0)
			                    		display_style=11;
			                		set_display_style();
			                		mWaktuSolatClock.LastMinute=-1;
			                		animate_mode=true;
			                		xSkew=0;
			                		xVelocity=1;
			                		Random rand = new Random();
									anim_type=rand.nextInt(8);
			                		animate_count=0;
			                		// the chosen style is kept, as the next button keeps it
			                		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("DISPLAY_STYLE2",display_style).commit();
		            	}
		            	else
		            	{
		            		display_style-=1;
			                if (display_style<0)
			                    		display_style=11;
			                set_display_style();
			                mWaktuSolatClock.LastMinute=-1;
		             	
		             		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	                		SharedPreferences.Editor editor = prefs.edit();
							
		            		editor.putInt("DISPLAY_STYLE2",display_style);
		            		editor.commit();	
		            	}
		            }
		    });
		
		return view;
	}
	/**
	 * Renders one bitmap clock frame with a fresh calculation and returns it. Returns null when
	 * there is no clock object or memory runs out. display_style is wrapped into 0-12 and saved as
	 * DISPLAY_STYLE2 either way.
	 */
	public Bitmap gen_old_bitmap()
	{
		Bitmap bitmap=null;
		if (mWaktuSolatClock!=null)
		{
			
			mWaktuSolatClock.solatcalc.calc_GLT=GLT;
			mWaktuSolatClock.solatcalc.calc_GBT=GBT;
			mWaktuSolatClock.solatcalc.GMT=GMT;
			mWaktuSolatClock.solatcalc.alert_prior=10;
			mWaktuSolatClock.showNotificationIcon=enable_notification;
			mWaktuSolatClock.solatcalc.reloadOffset();
			mWaktuSolatClock.reloadsettings();
			mWaktuSolatClock.solatcalc.hijri_date="";
			mWaktuSolatClock.solatcalc.JakimIsyak="";
			mWaktuSolatClock.solatcalc.calc_GLT=GLT;
			mWaktuSolatClock.solatcalc.calc_GBT=GBT;
			
			mWaktuSolatClock.CurrCity=Locality;
			mWaktuSolatClock.isNotActivate=isNotActivate;
			mWaktuSolatClock.prefInnerClockBackGnd=false;
			mWaktuSolatClock.theme_type=6;
			mWaktuSolatClock.display_type=0;
			if (display_style>12)
				display_style=0;
			if (display_style<0)
				display_style=12;
			boolean old_setting=prefEnglish;
			double Minute,LastMinute;	
			{
				Minute=mWaktuSolatClock.solatcalc.Minute;
				LastMinute=mWaktuSolatClock.LastMinute;
				mWaktuSolatClock.solatcalc.CalcSolatTime(prefEnglish,context,0,0,0,"solat",false);
			}
			
			mWaktuSolatClock.CurrCity=Locality;
			mWaktuSolatClock.draw_hadith=false;
			mWaktuSolatClock.lapse_time=0;
			mWaktuSolatClock.prefInnerClockBackGnd=false;
			
			set_display_style();
			try{
				try{
				
					Minute=mWaktuSolatClock.solatcalc.Minute;
					LastMinute=mWaktuSolatClock.LastMinute;
					// LastMinute -1 makes DisplayWaktuSolat draw a new frame even within the same
					// minute.
					mWaktuSolatClock.LastMinute=-1;
					mWaktuSolatClock.draw_clock_hand=false;
					bitmap=mWaktuSolatClock.DisplayWaktuSolat(prefEnglish,old_setting);
				}catch(OutOfMemoryError oe)
				{
					Log.d("MM", oe.getMessage());
				}
				if (bitmap!=null)
					img_set=true;
			}
			catch (Exception ne)
			{
				if (mWaktuSolatClock!=null)
					mWaktuSolatClock.LastMinute=-1;						
			}
		
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor=prefs.edit();								
        editor.putInt("DISPLAY_STYLE2",display_style);
        editor.commit();
		return bitmap;
	}
	/**
	 * Builds the animation transform for xSkew in the range 0-200 and returns a new transformed
	 * bitmap. At 200 or more, or when memory runs out, the input is returned unchanged.
	 */
	private Bitmap drawMatrix(Bitmap bitmap) {
	    Matrix matrix = new Matrix();
	    try 
	    {	    
		    float scale=0;
		    if (xSkew>=200)
		    {	
		    	return  bitmap;
		    }
		    
		    switch (anim_type) {
			// Skew types map 0-200 to -1..1, e.g. xSkew 50 gives -0.5. Scale types map it to 0..1,
			// e.g. 50 gives 0.25. Rotations turn by 200 - xSkew degrees, reaching 0 at the end.
			case 0:	
				 scale=(xSkew-100)/100;
				
				matrix.postSkew(scale,scale);
				break;
			
			case 1:matrix.postRotate(200-xSkew);
				break;
			case 2:
				scale=(xSkew/200);
				matrix.postScale(scale,scale );
				break;
			case 3:scale=(xSkew-100)/100;
				matrix.postSkew(scale,0);
				break;
			case 4:scale=(xSkew-100)/100;
			
				matrix.postSkew(0,scale);
				break;
			case 5:
				scale=(xSkew/200);
				matrix.postScale(1, scale);
				break;
			case 6:
				scale=(xSkew/200);
				matrix.postScale(scale, 1);
				break;
			case 7:matrix.postRotate(-(200-xSkew));
			
				break;
			}
		    return  Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	    
	    }catch(OutOfMemoryError e)
	    {	    	    	
	    	return bitmap;
	    }
	}	
	/**
	 * Percent of the view's area that is on screen, e.g. a 1000x1000 view with 500 rows visible
	 * gives 50. Returns -1 when the view is not shown.
	 */
	public static int getVisiblePercent(View v) {
	    if (v.isShown()) {
	        Rect r = new Rect();
	        v.getGlobalVisibleRect(r);
	        double sVisible = r.width() * r.height();
	        double sTotal = v.getWidth() * v.getHeight();
	        return (int) (100 * sVisible / sTotal);
	    } else {
	        return -1;
	    }
	}
	/**
	 * One tick of the bitmap clock. It reschedules itself (25 ms while animating, otherwise 1 s),
	 * advances the animation, recomputes the times, updates the countdown, location and Hijri
	 * texts, and redraws. With the GL clock or while paused it returns before rescheduling, which
	 * ends the loop.
	 */
	private void updateUI()
	{
		
		if (pause_sync)
			return;
		// only the bitmap clock is refreshed here
		if (opengl)
			return;
		if (animate_mode)
       		mRedrawHandler.sleep(25);
        else
		{	
			mRedrawHandler.sleep(1000);
		}
		if (animate_mode)
		{
			// xSkew rises by 1 per tick and reverses at 200. After 201 ticks, about 5 s at 25 ms,
			// the animation ends.
			if (xSkew>=200)
				this.xVelocity*=-1;
			xSkew+=xVelocity;
			animate_count+=1;
			if (animate_count>200)
				animate_mode=false;
		}
        // A clock less than half visible, or hidden (which gives -1), is not redrawn once an image
        // exists, unless an animation is running.
        if (getVisiblePercent(ClockView)<50 && img_set && !animate_mode)
        	return;
		// With a GL view, only the renderer's location fields are refreshed, and the bitmap path
		// below is skipped.
		if (mGLView!=null)
		{
			if (mRenderer !=null)
			{
				mRenderer.solatcalc.calc_GLT=GLT;
				mRenderer.solatcalc.calc_GBT=GBT;
				mRenderer.solatcalc.GMT=GMT;
				mRenderer.solatcalc.alert_prior=10;
			}
		}
		else
		if (mWaktuSolatClock!=null)
		{
			mWaktuSolatClock.solatcalc.calc_GLT=GLT;
			mWaktuSolatClock.solatcalc.calc_GBT=GBT;
			mWaktuSolatClock.solatcalc.GMT=GMT;
			mWaktuSolatClock.solatcalc.alert_prior=10;
			mWaktuSolatClock.solatcalc.Format24hr=true;
			mWaktuSolatClock.isNotActivate=isNotActivate;
			
			mWaktuSolatClock.prefInnerClockBackGnd=false;
			mWaktuSolatClock.theme_type=6;
			mWaktuSolatClock.display_type=0;
			
			double Minute,LastMinute;	
			{
				Minute=mWaktuSolatClock.solatcalc.Minute;
				LastMinute=mWaktuSolatClock.LastMinute;
				mWaktuSolatClock.solatcalc.CalcSolatTime(prefEnglish,context,0,0,0,"solat",false);
			}
			
			mWaktuSolatClock.CurrCity=Locality;
			if (tv_hijri_date!=null)
			{
				if (first_time==0)
					tv_hijri_date.setText("Sit back and relax.");
				else
					tv_hijri_date.setText(mWaktuSolatClock.solatcalc.hijri_date);
			}
				
			double d_for_ditka_solat=0;						
			if (tv_to_waktu_solat!=null)
			{
						// The countdown switches to ALapseTime once within limit_berkat minutes of
						// the next prayer. The limit is 30, or 0 when next_waktu is 2, 8 or 10.
						// E.g. lapse_time 1500 is 25 minutes, which is within 30, so ALapseTime is
						// shown.
						float limit_berkat=30;
						if (mWaktuSolatClock.solatcalc.next_waktu==2 || mWaktuSolatClock.solatcalc.next_waktu==8)
						limit_berkat=0;
						if (mWaktuSolatClock.solatcalc.next_waktu==10)
							limit_berkat=0;
					
								if (first_time==0)
								{
									// countdown until location detection gives up
									long time_now =System.currentTimeMillis();
									// The remaining seconds are split into hh:mm:ss. E.g. 3725
									// gives hour 1, minute 62 - 60 = 2 and seconds 3725 - 3600 -
									// 120 = 5, shown as 01:02:05. Once below zero, a failure
									// message replaces the countdown.
									double millisecond =start_detect_location-time_now;
									double second=millisecond/1000;
									d_for_ditka_solat=second;
									double hour=Math.floor(second/3600);
									String s_hour=String.valueOf((int)hour);
									if (s_hour.length()==1)
										s_hour ="0"+String.valueOf((int)hour);
												
									double pre_minute=hour*60.0;
									double minute=Math.floor(second/60)-pre_minute;
									String minuteStr=String.valueOf((int)minute); 
											
									double pre_second=pre_minute*60+minute*60;
									double seconds=second-pre_second;
									String stringSeconds=String.valueOf((int)seconds); 
									if (stringSeconds.length()==1)
										stringSeconds="0"+String.valueOf((int)seconds);
									
									if (minuteStr.length()==1)
										minuteStr="0"+String.valueOf((int)minute);
									
									if (second>=0)
										tv_to_waktu_solat.setText(s_hour+":"+minuteStr+":"+stringSeconds);
									else
										tv_to_waktu_solat.setText("Your location can't be located. Try again!");
								}
								else 
								{
									// Manual silent mode shows its own countdown instead. Once its
									// end time has passed, the flag is cleared and the normal
									// countdown text returns from the next tick.
									if (auto_ringer_silent_enable && bDisplaySilentModeTimeLapse)
									{
								 		double time_now=System.currentTimeMillis();
						 		   		if (RingerSilentDuration<=time_now)
						 		   		{
						 		   			auto_ringer_silent_enable=false;
						 		   			d_for_ditka_solat=0;
						 		   		}
						 		   		else
						 		   		{
						 		   			d_for_ditka_solat=(RingerSilentDuration-time_now)/1000.0 ;
		
											double second=d_for_ditka_solat;
											double hour=Math.floor(second/3600);
											
											String s_hour=String.valueOf((int)hour);
											if (s_hour.length()==1)
												s_hour ="0"+String.valueOf((int)hour);
													
											double pre_minute=hour*60.0;
											double minute=Math.floor(second/60)-pre_minute;
											String minuteStr=String.valueOf((int)minute); 
												
											double pre_second=pre_minute*60+minute*60;
											double seconds=second-pre_second;
											String stringSeconds=String.valueOf((int)seconds); 
											if (stringSeconds.length()==1)
												stringSeconds="0"+String.valueOf((int)seconds);
											
											if (minuteStr.length()==1)
												minuteStr="0"+String.valueOf((int)minute);
									
											tv_to_waktu_solat.setText("Silent Mode:"+s_hour+":"+minuteStr+":"+stringSeconds);
						 		   		}
							 		}
									else
							 		{
										if (mWaktuSolatClock.solatcalc.lapse_time/60.0<=limit_berkat)
											tv_to_waktu_solat.setText(mWaktuSolatClock.solatcalc.ALapseTime);
										else
											tv_to_waktu_solat.setText(mWaktuSolatClock.solatcalc.to_waktu_solat);
							 		}
								}
			}
			// While FIRST_TIME is 0, a waiting text replaces the city, which is otherwise shown in
			// capitals.
			if (first_time==0)
				tv_location.setText("Getting location ... wait");
			else
				tv_location.setText(mWaktuSolatClock.CurrCity.toUpperCase());
					mWaktuSolatClock.draw_hadith=false;
					// The lapse passed to the drawing is the countdown computed above in seconds,
					// or 0 when none applied.
					mWaktuSolatClock.lapse_time=d_for_ditka_solat;
					mWaktuSolatClock.prefAntiClockWise=false;
					mWaktuSolatClock.prefInnerClockBackGnd=false;
					set_display_style();
					Bitmap bitmap=null;
					try{
						try{
						
							Minute=mWaktuSolatClock.solatcalc.Minute;
							LastMinute=mWaktuSolatClock.LastMinute;
							bitmap=mWaktuSolatClock.DisplayWaktuSolat(prefEnglish,prefEnglish);
						}catch(OutOfMemoryError oe)
						{
							Log.d("MM", oe.getMessage());
						}
						if (bitmap!=null)
						{
							prayerTimeImgView.setImageBitmap(bitmap);
							img_set=true;
						}
					}
					catch (Exception ne)
					{
						if (mWaktuSolatClock!=null)
							mWaktuSolatClock.LastMinute=-1;						
					}
			
		}
	}

	 /**
	  * Without a location it returns false, offering the location settings when both providers are
	  * off. With a location, the first load may start only if it has not run yet, nothing is
	  * loading and proceed is set.
	  */
	 @Override
	 protected boolean firstload_cond()
		{ 
			if (mCurrentLocation==null)
			{
				LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
					
				boolean gps_enabled = false;
				boolean network_enabled = false;
			
				try{
				gps_enabled=locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);}
				catch(Exception e){}
				
				try{
				network_enabled=locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);}
				catch(Exception e){}
		
				if(!gps_enabled && !network_enabled){
					AlertDialog.Builder dialog = new AlertDialog.Builder(context);
					dialog.setMessage(context.getResources().getString(R.string.gps_network_not_enabled));
					dialog.setPositiveButton(context.getResources().getString(R.string.open_location_settings), new DialogInterface.OnClickListener() {
			        	@Override
			        	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
			        			
			        			Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			                    context.startActivity(myIntent);
			        	}
			        });
					dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			        	@Override
			        	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
			        	}
			        });
					dialog.show();
				}
				return false;
			}
			if (bfirst_loaded==false && mCurrentLocation!=null && !bloading && proceed)
				return true;
			else
				return false;  
		}
	 
	 /**
	  * Resets the load state only before the cached table has been loaded. Afterwards, the dates
	  * and IDNews survive a clear.
	  */
	 @Override
	 protected void onClear()
	 {
		 if (!update_table)
		 {
			 data_loaded=false;
			 IDNews=0;
			 tarikh="";
			 ftarikh="";
		 }
	 }
	 /**
	  * Rebuilds rl with a fresh title view only while the table has not been loaded. BottomView is
	  * dropped so that onPostAction creates a new one.
	  */
	 @Override
	 public void Clear()
	 {
	    if (!update_table)
	    {  
		 	if (rl!=null)
		 	try {
		 		rl.removeAllViews();
				}catch (NullPointerException ned){}
	
	    onClear();	
	    mode=0;
		TitleView=InsertTitle();
		mode=0;
		rl.addView(TitleView,rl.getChildCount());
		BottomView=null;
	 }
	 }	
	
	/**
	 * Lists up to nine upcoming Hijri dates with the days remaining until each. Today's Hijri date
	 * comes from a fresh DSolatCalc. Dates from the helper, except Ashura, are counted forward:
	 * later dates this year come first, then dates already passed, which fall in next year.
	 */
	protected View HijriImportantDates() {
		String day_desc, hijri_date;
		Calendar c = Calendar.getInstance();
		int year, month, day, i;
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH) +1 ;
		day = c.get(Calendar.DAY_OF_MONTH);
		DSolatCalc solatcalc = new DSolatCalc(context);
		solatcalc.reloadOffset();
		solatcalc.hijri_date = "";
		solatcalc.JakimIsyak = "";
		solatcalc.cal = c;
		solatcalc.calc_GLT = GLT;
		solatcalc.calc_GBT = GBT;
		solatcalc.GMT = GMT;
		solatcalc.ignored_timed = true;
		solatcalc.do_hijri_calc = true;
		if (mRenderer !=null) {
		    solatcalc.Format24hr = mRenderer.pref24hrFormat;
		} else {
			solatcalc.Format24hr = true;
		}
		solatcalc.TAG = "hijri.calc";
		solatcalc.offset_second = 0;
		solatcalc.CalcSolatTime (mRenderer != null ? mRenderer.prefEnglish : prefEnglish, context,year,month,day,solatcalc.TAG, true) ;			
		mOpenHelper = BravivexApplication.getHelper(context);
		JSONArray important_dates = mOpenHelper.get_imp_dates();
		if (null == important_dates) 
			return null;
		JSONArray important_dates2 = new JSONArray();
		for (i =0; i < important_dates.length();i++) {
			try {
				JSONObject imp_date = important_dates.getJSONObject(i);
				String desc = imp_date.getString("day_desc");
				if (!desc.equals("Ashura"))
				    important_dates2.put(important_dates.getJSONObject(i));
			} catch (JSONException e) {
			}
		}
		View mHijri = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.hijri_important_dates, null);
		mHijri.setLayoutParams(new ViewGroup.LayoutParams(viewWidth * 3, (int) (viewWidth * 1.9F)));
   	    JSONArray items = new JSONArray();
   	    JSONArray items2 = new JSONArray();
   	    JSONArray items3 = new JSONArray();
		for (i =0; i < important_dates2.length();i++) {
   	    	int jday = 0;
   	    	int m;
			try {
				JSONObject imp_date = important_dates2.getJSONObject(i);
				int imp_month = imp_date.getInt("month");
				int imp_day = imp_date.getInt("day");
				// Date passed, or today: count the rest of this year from today, then next year's
				// months before it, then its day. E.g. today 5/9 and target 10/1 give 25+29+30+29
				// = 113, plus 10, so 123.
				if (imp_month < solatcalc.h_m || (imp_month == solatcalc.h_m && imp_day <= solatcalc.h_d)) {
					// date already passed this year: count days up to it in the next hijri year
					for (m = solatcalc.h_m; m <= 12; m++) {
						// Odd months have 30 days and even months 29, corrected by the stored
						// maxday symbol: > adds one day, < removes one, << removes two. Missing
						// data reads as 0 and changes nothing.
						day = 30;
						if (m % 2 == 0)  //even month
							day = 29;
						String cday = mOpenHelper.get_meta_data("hijri",String.valueOf(solatcalc.h_y) + "_" + String.valueOf(m) + "_maxday","0");
						if (cday.equals(">"))
							day++;
						else if (cday.equals("<"))
							day--;
						else if (cday.equals("<<"))
							day-=2;						
						if (m == solatcalc.h_m) 
							day -= solatcalc.h_d;
						jday +=  day;
					}
					for (m = 1; m < imp_month; m++) {
						day = 30;
						if (m % 2 == 0)  //even month
							day = 29;
						// Corrections for next year's months are read under year h_y + 1.
						String cday = mOpenHelper.get_meta_data("hijri",String.valueOf(solatcalc.h_y + 1) + "_" + String.valueOf(m) + "_maxday","0");
						if (cday.equals(">"))
							day++;
						else if (cday.equals("<"))
							day--;
						else if (cday.equals("<<"))
							day-=2;						
						jday +=  day;
					}
					jday += imp_day;
					hijri_date = solatcalc.to_hijri(imp_day,imp_month);
					imp_date.put("to_day", jday);
					imp_date.put("hijri_date", hijri_date);
					// Passed dates in earlier months go to items3. Passed dates in the current
					// month go to items2, which is appended to items3 later in reverse order.
					if (imp_month < solatcalc.h_m)
						items3.put(imp_date);
					else
						items2.put(imp_date);
				} else {
					if (imp_month == solatcalc.h_m) {
						if (imp_day > solatcalc.h_d) {
							// Same month with a later day: only the difference counts, e.g. day 5
							// to day 12 gives 7.
							jday =+ imp_day - solatcalc.h_d;
							hijri_date = solatcalc.to_hijri(imp_day,imp_month);
							imp_date.put("to_day", jday);
							imp_date.put("hijri_date", hijri_date);
							items.put(imp_date);
						}
					} else {					
						jday = 0;
						// Later month this year: the rest of this month, plus the full months
						// between, plus the day. E.g. today 5/9 and target 1/10 give 30 - 5 = 25,
						// plus 1, so 26.
						for (m = solatcalc.h_m; m < imp_month; m++) {
							day = 30;
							if (m % 2 == 0)  //even month
								day = 29;
							String cday = mOpenHelper.get_meta_data("hijri",String.valueOf(solatcalc.h_y) + "_" + String.valueOf(m) + "_maxday","0");
							if (cday.equals(">"))
								day++;
							else if (cday.equals("<"))
								day--;
							else if (cday.equals("<<"))
								day-=2;						
							if (m == solatcalc.h_m) 
								day -= solatcalc.h_d;
							jday +=  day;
						}
						jday += imp_day;
						hijri_date = solatcalc.to_hijri(imp_day,imp_month);
						imp_date.put("to_day", jday);
						imp_date.put("hijri_date", hijri_date);
						items.put(imp_date);
					}

				}
			} catch (JSONException e) {
			}
		}
		
		// items2 is added to items3 back to front. items4 then holds this year's dates followed by
		// next year's.
		for (i=items2.length();i>0;i--) {
			 try {
				 items3.put(items2.getJSONObject(i-1));
			} catch (JSONException e) {
			}
			 
		 }
		 JSONArray items4 = new JSONArray();
		 for (i=0;i<items.length();i++) {
			 try {
				 items4.put(items.getJSONObject(i));
			} catch (JSONException e) {
			}
		 }
		 for (i=0;i<items3.length();i++) {
			 try {
				 items4.put(items3.getJSONObject(i));
			} catch (JSONException e) {
			}
		 }
		 String date_txt; 
		 for (i=0;i<items4.length();i++) {
			try {
				 JSONObject jarr = items4.getJSONObject(i);
				 hijri_date = jarr.optString("hijri_date");
				 int jday = jarr.optInt("to_day");
				 day_desc = jarr.optString("day_desc");
				 // The label reads date, N days, with the singular day only for 1.
				 date_txt = hijri_date + ", " + jday + " day";
				 if (jday != 1)
					 date_txt += "s";
				// Only the first nine entries have slots, and the slot ids reuse the prayer-time
				// layout's names.
				switch (i) {
				case 0 :
					   		((TextView) mHijri.findViewById(R.id.id_date_1)).setText(day_desc);
							((TextView) mHijri.findViewById(R.id.id_waktu_imsak)).setText(date_txt);
					     	break;
				case 1 :					     	
				   		((TextView) mHijri.findViewById(R.id.id_date_2)).setText(day_desc);
						((TextView) mHijri.findViewById(R.id.id_waktu_fajr)).setText(date_txt);
					break;
				case 2 :					     	
			   		((TextView) mHijri.findViewById(R.id.id_date_3)).setText(day_desc);
					((TextView) mHijri.findViewById(R.id.id_waktu_syuruk)).setText(date_txt);
				break;
				case 3 :					     	
				   		((TextView) mHijri.findViewById(R.id.id_date_4)).setText(day_desc);
						((TextView) mHijri.findViewById(R.id.id_waktu_dhuha)).setText(date_txt);
					break;
				case 4 :					     	
			   		((TextView) mHijri.findViewById(R.id.id_date_5)).setText(day_desc);
					((TextView) mHijri.findViewById(R.id.id_waktu_zohor)).setText(date_txt);
				break;
				case 5 :					     	
				   		((TextView) mHijri.findViewById(R.id.id_date_6)).setText(day_desc);
						((TextView) mHijri.findViewById(R.id.id_waktu_asar)).setText(date_txt);
					break;
				case 6 :					     	
			   		((TextView) mHijri.findViewById(R.id.id_date_7)).setText(day_desc);
					((TextView) mHijri.findViewById(R.id.id_waktu_maghrib)).setText(date_txt);
				break;
				case 7 :					     	
				   		((TextView) mHijri.findViewById(R.id.id_date_8)).setText(day_desc);
						((TextView) mHijri.findViewById(R.id.id_waktu_isyak)).setText(date_txt);
					break;
				case 8 :					     	
			   		((TextView) mHijri.findViewById(R.id.id_date_9)).setText(day_desc);
					((TextView) mHijri.findViewById(R.id.id_waktu_9)).setText(date_txt);
				
				}

			} catch (JSONException e) {
			}
		 }
   	    return mHijri;
 	}
    
	/**
	 * pause_sync stops the updateUI loop at its next tick, and the GL view is paused with the
	 * screen.
	 */
	public void onPause() {
    	pause_sync = true;
    	if (mGLView != null)
    		mGLView.onPause();	
	}

        
    /**
     * Reloads settings and location, then rebuilds the prayer-time strip, Hijri card and important
     * dates at positions 1, 2 and 3 of the title container, or builds the bitmap clock if it is
     * missing. Finally it sends message 7777 to the GUI handler.
     */
    @Override
    public void onResume() {
    	pause_sync = false;
    	if (mGLView != null)
    		mGLView.onResume();
    	// Restarts the redraw loop that pause_sync stopped.
    	mRedrawHandler.sleep(1000);   	    	
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	solat_time_enabled = prefs.getBoolean("SOLAT_TIMES",false);
    	enable_notification = prefs.getBoolean("NOTIFICATION_ENABLED",false);
    	// the silent state lives where manualSilentMode and the alarms write it (DB meta "ringer")
    	auto_ringer_silent_enable = getBoolean("ringer_silent",false);
    	notification_only = getBoolean("notification_only",false);
    	RingerSilentDuration = Double.valueOf(getString("RingerSilentDuration", "0"));
    	ImsakEnabled = prefs.getBoolean("ImsakEnabled", true);
    	if (ImsakEnabled) {
	    	// With Imsak enabled, the Subuh pre-alert is capped at 9 minutes, matching the slider
	    	// maximum in QuickSetting.
	    	int pre_subuh_duration = Integer.valueOf(prefs.getString("PreSubuhDuration", "9"));
	    	if (pre_subuh_duration > 9) {
	    		SharedPreferences.Editor editor = prefs.edit();
	    		editor.putString("PreSubuhDuration", "9");
	    		editor.commit();
	    	}	    	
    	}            	
    	Log.d("SOLAT","OnResume");
    	prefs.getString("backgnd_img","");
     	boolean backgnd_adjust = prefs.getBoolean("backgnd_adjust", false);
    	if (!backgnd_adjust) {
    		send_message(805,null,null);
    	}	        	
    	
        try {
        	Locality = prefs.getString("CITY", "");
     		GLT = Float.valueOf(prefs.getString("LAT", "3.1597"));
     		GBT = Float.valueOf(prefs.getString("LONG", "101.7"));
     		HGT = Float.valueOf(prefs.getString("HEIGHT2", "0"));
     		GMT = Float.valueOf(prefs.getString("GMT2", "8"));		 		
     	} catch (Exception e) {
     	}
    	// Embedded mode forces both on, and a logged-out standalone screen forces both off, as in
    	// the constructor.
    	if (inbedded) {
    		enable_notification = true;
    		solat_time_enabled = true;
    	}
    	if (!login_ok && !inbedded) {
    		enable_notification = false;
    		solat_time_enabled = false;
    	}
    	// With prayer times off, the GL clock view is removed from the title container and mGLView
    	// is dropped.
    	if (!solat_time_enabled) {
    		if (mGLView != null) {
    		  mGLView = null;
    		  if (ClockView != null) {
    		    ((LinearLayout)TitleView.findViewById(R.id.event_list_buttons0)).removeView(ClockView);
    		  }
    		}
    	} else {
    		if (mGLView != null) {
				mRenderer.solatcalc.reloadOffset();
				mRenderer.reset_param();
				mRenderer.solatcalc.calc_GLT = GLT;
				mRenderer.solatcalc.calc_GBT = GBT;
			}
        	if (mWaktuSolatClock != null) {   
	     		mWaktuSolatClock.jlang = mOpenHelper.get_language(prefs.getString("language", "english"));
        		mWaktuSolatClock.showNotificationIcon = enable_notification;
        		
        		mWaktuSolatClock.solatcalc.reloadOffset();
        		mWaktuSolatClock.reloadsettings();
        		mWaktuSolatClock.solatcalc.hijri_date = "";
        		mWaktuSolatClock.solatcalc.JakimIsyak = "";
        		mWaktuSolatClock.solatcalc.calc_GLT = GLT;
        		mWaktuSolatClock.solatcalc.calc_GBT = GBT;
        		mWaktuSolatClock.CurrCity = Locality;
        		if (mWaktuSolatClock.solatcalc.countrycode.equals("MY")) {
            		Calendar cc = Calendar.getInstance();
    		    	int cyear = cc.get(Calendar.YEAR);
    		    	int cmonth = cc.get(Calendar.MONTH)+1;
    		    	int cday = cc.get(Calendar.DAY_OF_MONTH);
    		    	String ct = String.valueOf(cmonth);
    		    	if (ct.length() < 2)
    		    		ct = "0" + ct;
    		    	String cday1 = String.valueOf(cday);
    		    	if (cday1.length() < 2)
    		    		cday1 = "0" + cday1;        		    	
    		    	String cd = String.valueOf(cyear) + "-" + ct + "-" + cday1;        		     
            		mWaktuSolatClock.db_count = mOpenHelper.getSolatTimeCount(mWaktuSolatClock.solatcalc.solatzone,cd);
            	}
        		
    		    // The strip, Hijri card and important dates are replaced on every resume, so they
    		    // follow changed settings and the current date.
    		    if (solat_time_list == null) {          
    		      LinearLayout mylayout = (LinearLayout) TitleView.findViewById(R.id.event_list_buttons0);
    		      solat_time_list = SolatListing();
    		      mylayout.addView(solat_time_list,1); 
    		      hijri_month = InsertHijri();
                  mylayout.addView(hijri_month,2);
                  important_dates = HijriImportantDates();
                  if (important_dates != null)
                      mylayout.addView(important_dates,3);
		        }else {
		          LinearLayout mylayout = (LinearLayout) TitleView.findViewById(R.id.event_list_buttons0);
		          mylayout.removeView(solat_time_list);
		          solat_time_list = SolatListing();
		          mylayout.addView(solat_time_list,1); 		          
		          mylayout.removeView(hijri_month);
		          hijri_month = InsertHijri();
		          mylayout.addView(hijri_month,2);
		          if (important_dates != null)
		            mylayout.removeView(important_dates);
		          important_dates = HijriImportantDates();
                  if (important_dates != null)
                	  mylayout.addView(important_dates,3);
		        }
		 
        		if (mWaktuSolatClock.pref24hrFormat) {
        			  Log.d("SOLAT","24");
        		  } else {
        			  Log.d("SOLAT","12");
        		  }        		
        	} else if (!opengl) {
        		init_waktu_solat();
        		ClockView = InsertClockView();
            	if (ClockView != null) {
            		LinearLayout mylayout = (LinearLayout) TitleView.findViewById(R.id.event_list_buttons0);
            		mylayout.addView(ClockView);
            		if (!opengl) {
            			set_display_style();
            			mWaktuSolatClock.refresh_display();
            			mRedrawHandler.sleep(500);
            		}
            	}
        	}
  		}
        send_message(7777, 0, 0);
	}
    
    @Override
    public View InsertTitle() {
    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	return inflater.inflate(R.layout.time_line, null);  
    }

    
    /**
     * do_server_action returns false while another request is busy, and then only a message is
     * shown. The same pattern serves update_menu, update_event and update_by_venue.
     */
    public void update_venue(View view) {
    	if (!do_server_action(43,view,null)) {
			  showMsg("process busy!");
			  return;
        }    	
    	showMsg("Wait...");
    }

    /**
     * Fills a timeline row from its JSON. Once update_table is set, which means the rows come from
     * the server, the first call empties the cached table, and rows arriving in mode 0 or 1 are
     * cached while mode 2 rows are not.
     */
    @Override
    protected boolean update_layer(int i, View view, JSONObject object) {
    	try {
    		softnetclass.update_header(view, object, 500);
    		if (update_table && list_style == 0) {
    			if (table_clear) {
    				table_clear = false;
    				mOpenHelper.clear_time_line();
    			}
    			if (mode == 0 || mode == 1)
    				mOpenHelper.add_time_line(object);
    			Log.d("SC", "from server..");
    		} else {
    			Log.d("SC", "from db..");
    		}
    	} catch (NullPointerException e) {
    		Clear();
    	}
    	return true;
    }

    /**
     * Inflates a timeline row with the profile sections hidden and fills it through update_layer.
     * A NullPointerException clears the list and returns whatever view was built.
     */
    @Override
    protected View InsertLayer(int i, JSONObject object) {
    	View view = null;
    	try {
    		view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.news_layout, null);
    		view.findViewById(R.id.profile_menu).setVisibility(View.GONE);
    		view.findViewById(R.id.profile_venue).setVisibility(View.GONE);
    		view.findViewById(R.id.profile_event).setVisibility(View.GONE);
    		update_layer(i, view, object);
    		return view;
    	} catch (NullPointerException e) {
    		Clear();
    		return view;
    	}
    }
    
    public void update_menu(View view) {
    	if (!do_server_action(54,view,null)) {
			  showMsg("process busy!");
			  return;
        }    	
    	showMsg("Wait...");
    }
    
    
    public void update_event(View view) {
    	if (!do_server_action(33,view,null)) {
			  showMsg("process busy!");
			  return;
        }    	
    	showMsg("Wait...");    	
    }
    
    public void update_by_venue(View view) {
    	if (!do_server_action(34,view,null)) {
			  showMsg("process busy!");
			  return;
        }    	
    	showMsg("Wait...");
    }
    
    /**
     * Needs a current location. querystr is built here because getUrl case 149 only sets the URL.
     * onPreAction adds the returned reward_balance to the stored points.
     */
    public void add_reward(String reward_code, float reward, String reward_desc) {
    	int function_id = 149;
    	querystr = "function_id=" + String.valueOf(function_id) + "&userid=" + userid + "&lat=" + String.valueOf(mCurrentLocation.getLatitude()) + "&lng=" + String.valueOf(mCurrentLocation.getLongitude()) + "&mode=" + String.valueOf(mode) + "&appid=actif.solat" + "&deviceid=" + deviceid;
        querystr = querystr + "&reward_code=" + reward_code + "&reward=" + String.valueOf(reward) + "&reward_desc=" + reward_desc;
    	if (!do_server_action(function_id,null,null)) {
			  showMsg("process busy!");
			  return;
        }    	
    	showMsg("Wait...");
    }
    

    private String getAppVersionName() {
	    try {
	        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	        return packageInfo.versionName;
	    } catch (PackageManager.NameNotFoundException e) {
	        throw new RuntimeException("Could not get package name: " + e);
	    }
	}
    
    private String getAppPackage() {
	    try {
	        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	        return packageInfo.packageName;
	    } catch (PackageManager.NameNotFoundException e) {
	        throw new RuntimeException("Could not get package name: " + e);
	    }
	}

	// Builds the request URL and the query string for each server function, chosen by the function id.
	@Override
	protected String getUrl(int id, View view) {

		// The query string is not returned; each case writes it to the querystr field. A null
		// return, from the default case, from case 1001 or when a tag or the clock is missing,
		// leaves that field as the previous call set it.
		String url = null;
		switch (id)
		{
			case 1:
			{
				// Like toggles: a post not yet liked sends like=1, and a liked one sends like=0.
				JSONObject jsonObj = (JSONObject) view.getTag();
				if (jsonObj == null) {
					Log.d("SC", "jsonObj=null");
					return null;
				}

				url = nearby_svr + "apps/sc_functions.php";
				querystr = "function_id=" + String.valueOf(id) + "&userid=" + userid + "&post_id=" + jsonObj.optString("post_ID");
				if (jsonObj.optBoolean("islike") == false)
					querystr += "&like=1";
				else
					querystr += "&like=0";
			}
			break;
			case 16:
				try {

					// Without a location, the same request goes out with lat and lng set to 0.
					// Modes 0 and 1 send ftarikh (the newest loaded), mode 2 sends tarikh (the
					// oldest).
					if (mCurrentLocation != null){
						if (nearby_svr==null)nearby_svr = "https://www.prayerapp.example/";
						url = nearby_svr + "apps/sc_functions.php";

						String url_encoded = URLEncoder.encode(tarikh, "UTF-8");
						if (mode==0 || mode==1) url_encoded = URLEncoder.encode(ftarikh, "UTF-8");
						querystr = "function_id=" + String.valueOf(id) + "&userid=" + userid + "&version=0&venueid=" + venueid
								+ "&lat=" + String.valueOf(mCurrentLocation.getLatitude())
								+ "&lng=" + String.valueOf(mCurrentLocation.getLongitude()) + "&mode=" + String.valueOf(mode) + "&idnews="
								+ String.valueOf(IDNews) + "&tarikh=" + url_encoded + "&ignore=1";
						list_type = 16;
					}
					else
					{
						if (nearby_svr==null)nearby_svr = "https://www.prayerapp.example/";
						url = nearby_svr + "apps/sc_functions.php";

						String url_encoded = URLEncoder.encode(tarikh, "UTF-8");
						if (mode==0 || mode==1) url_encoded = URLEncoder.encode(ftarikh, "UTF-8");
						querystr = "function_id=" + String.valueOf(id) + "&userid=" + userid + "&version=0&venueid=" + venueid
								+ "&lat=0"
								+ "&lng=0&mode=" + String.valueOf(mode) + "&idnews="
								+ String.valueOf(IDNews) + "&tarikh=" + url_encoded + "&ignore=1";
						list_type = 16;
					}
				} catch (UnsupportedEncodingException e) {
					// UTF-8 is always supported
				}

				break;
			case 20:
			{
				url = nearby_svr + "prayerapp_functions.php";

				// The language choice defaults to 200 when the quranic lang_use meta value is
				// empty.
				int lang_use = 200;
				String lang_use_setting = mOpenHelper.get_meta_data("quranic","lang_use");
				if (lang_use_setting.length() > 0) {
					lang_use = Integer.valueOf(lang_use_setting);
				}

				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
				// hijri_follow is sent as 1 or 0, default 1.
				boolean hijri_follow = prefs.getBoolean("hijri_follow",true);
				String hijri = "1";
				if (hijri_follow == false)
					hijri = "0";
				try {
					// without the GL renderer (bitmap clock) the clock's calculation and prefEnglish are sent
					DSolatCalc sc = mRenderer != null ? mRenderer.solatcalc : mWaktuSolatClock.solatcalc;
					boolean english = mRenderer != null ? mRenderer.prefEnglish : prefEnglish;
					if (mCurrentLocation != null) {
						querystr = "id=" + String.valueOf(id) + "&userid=" + userid + "&lat=" + String.valueOf(mCurrentLocation.getLatitude())
								+ "&lng=" + String.valueOf(mCurrentLocation.getLongitude()) + "&mode=" + String.valueOf(mode) + "&appid=prayerapp.solat&quran=1&lang=" + english + "&lang_use=" + lang_use+ "&deviceid=" + deviceid+ "&gmt=" + sc.GMT + "&package="+this.getAppPackage()+ "&country_code="+country_code
									+ "&hijri_follow="+hijri+"&hyear="+sc.h_y+"&hmonth="+sc.h_m;
					} else {
						querystr = "id=" + String.valueOf(id) + "&userid=" + userid + "&lat=0&lng=0&mode=" + String.valueOf(mode) + "&appid=prayerapp.solat&quran=1&lang=" + english + "&lang_use=" + lang_use + "&deviceid=" + deviceid+ "&gmt=" + sc.GMT + "&package="+this.getAppPackage() + "&country_code="+country_code
								+ "&hijri_follow="+hijri+"&hyear="+sc.h_y+"&hmonth="+sc.h_m;
					}
				} catch (NullPointerException e) {
					// no request while no clock is ready
					return null;
				}
			}

				break;
			case 1000:
			{
				// Registration request: the token from the meta table, device id, user, version
				// code and name, OS, device model, screen size (e.g. 1080,1920 encoded as
				// 1080%2C1920) and the display style.
				try {
					regid = mOpenHelper.get_meta_data("token", "value");
					url = nearby_svr + "apps/sc_functions.php";

					String version_name = getAppVersionName();
					querystr = "function_id=" + 1000 + "&regId=" + regid + "&deviceid=" + this.UniqueID
							+ "&app=2" + "&userid=" + userid + "&version=" + String.valueOf(appVersion)
							+ "&os=" + Build.VERSION.RELEASE + "&fcm=1&appid=prayerappsolat&version_name=" + version_name;
					String device_model = getDeviceName();
					if (device_model.length() > 0) {
						String strUrl = URLEncoder.encode(device_model, "UTF-8");
						querystr += "&dev_model=" + strUrl;
					}

					WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
					Display display = wm.getDefaultDisplay();
					int width = display.getWidth();
					int height = display.getHeight();

					String screen_str = String.valueOf(width) + "," + String.valueOf(height);
					if (screen_str.length() > 0) {
						String strUrl = URLEncoder.encode(screen_str, "UTF-8");
						querystr += "&screen=" + strUrl;
					}
					querystr += "&display_style=" + String.valueOf(display_style);


				} catch (IOException ex) {
					Log.i("CAFE", ex.getMessage());
				}
			}
				break;
			case 1001:
			{


				// Downloads the image synchronously, saves it as a PNG named by the current
				// milliseconds under Pictures/SampleCafe, and posts message 5000 with the File to
				// the GUI handler. No URL is returned.
				String filename = System.currentTimeMillis()+".png";
				JSONObject jsonObj = (JSONObject) view.getTag();
				String urlString = "";
				try
				{
					urlString = jsonObj.optString("url_link");
					Log.d("CAFE",urlString);
					HttpURLConnection conn = (HttpURLConnection)new URL(urlString).openConnection();
					conn.setDoInput(true);
					conn.connect();

					Bitmap bitmap = BitmapFactory.decodeStream(conn.getInputStream());
					conn.disconnect();
					try {
						File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
						File file = new File(directory, "SampleCafe/"+filename);

						FileOutputStream fos = null;
						// Create the storage directory if it does not exist

						try {
							if (file.exists()) {
								file.delete();
							}
							Log.d("d","saving...1");
							file.getParentFile().mkdirs();
							Log.d("d","saving...2");
							fos = new FileOutputStream(file);
							// PNG is lossless, so the quality argument 80 has no effect.
							bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
							fos.close();
							Log.d("d","saving...3");
							if (mHandler != null) {
								Log.d("d","saving...4");
								Message msg = new Message();
								msg.what = 5000;
								msg.obj = file;
								mHandler.sendMessage(msg);
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				catch (IOException ex)
				{

				}
			}
				break;
			case 1002:
			{
				JSONObject jsonObj = (JSONObject) view.getTag();
				url = nearby_svr + "apps/sc_functions.php";
				querystr = "function_id=" + String.valueOf(id) + "&userid=" + userid + "&post_id=" + jsonObj.optString("post_ID");
			}
				break;
			case 9:
			{
				try {
					JSONObject jsonObj = (JSONObject) view.getTag();

					if (jsonObj == null) {
						Log.d("SC", "jsonObj=null");
						return null;
					}

					url = nearby_svr + "apps/sc_functions.php";
					querystr = "function_id=" + String.valueOf(id) + "&userid=" + userid + "&post_id=" + jsonObj.optString("post_ID");
					String url_encoded = URLEncoder.encode(jsonObj.optString("post_title"), "UTF-8");
					querystr += "&post_title=" + url_encoded;
					String url_encoded1 = URLEncoder.encode(jsonObj.optString("post_content"), "UTF-8");
					querystr += "&post_content=" + url_encoded1;
					querystr += "&target_id=" + jsonObj.optString("target_id");

				} catch (UnsupportedEncodingException e) {
					// UTF-8 is always supported
				}
			}
			break;
			case 10:
			{
				JSONObject jsonObj = (JSONObject) view.getTag();
				if (jsonObj == null) {
					Log.d("SC", "jsonObj=null");
					return null;
				}

				url = nearby_svr + "apps/sc_functions.php";
				querystr = "function_id=" + String.valueOf(id) + "&userid=" + userid + "&menuid=" + jsonObj.optString("menuid") + "&set_rating=" + jsonObj.optString("set_rating");

			}
				break;
			case 47:
			{
				try {
					JSONObject jsonObj = (JSONObject) view.getTag();
					if (jsonObj == null) {
						return null;
					}

					url = nearby_svr + "apps/sc_functions.php";
					querystr = "function_id=" + String.valueOf(id) + "&userid=" + userid + "&menuid=" + jsonObj.optString("menuid");

					String menu_name = "";
					menu_name = URLEncoder.encode(jsonObj.optString("menu_name_temp"), "UTF-8");
					querystr += "&menu_name=" + menu_name;

					String menu_desc = "";
					menu_desc = URLEncoder.encode(jsonObj.optString("menu_desc_temp"), "UTF-8");
					querystr += "&menu_desc=" + menu_desc;

					String sub_category = "";
					sub_category = URLEncoder.encode(jsonObj.optString("sub_category_temp"), "UTF-8");
					querystr += "&sub_category=" + sub_category;

					querystr += "&menu_type=" + jsonObj.optString("menu_type_temp");
					querystr += "&price_unit=" + jsonObj.optString("price_unit_temp");
				} catch (UnsupportedEncodingException e) {
					// UTF-8 is always supported
				}
			}
			break;
			case 19:
			{
				url = nearby_svr + "apps/sc_functions.php";
				JSONObject jsonObj = (JSONObject) view.getTag();

				// Rows with cmd 3 identify the profile by user_id, and others by follow_id. The
				// follow value flips the current state.
				boolean isfollowing = jsonObj.optBoolean("isfollowing");
				if (jsonObj.optInt("cmd") == 3) {
					querystr = "function_id=" + String.valueOf(id) + "&userid=" + userid + "&profile_id=" + jsonObj.optString("user_id");
					if (isfollowing == false)
						querystr += "&follow=1";
					else
						querystr += "&follow=0";
				} else {
					querystr = "function_id=" + String.valueOf(id) + "&userid=" + userid + "&profile_id=" + jsonObj.optString("follow_id");
					if (isfollowing == false)
						querystr += "&follow=1";
					else
						querystr += "&follow=0";
				}

			}

				break;
			case 22:
			{
				url = nearby_svr + "apps/sc_functions.php";
				JSONObject jsonObj = (JSONObject) view.getTag();
				// Bookmark flips the current state: an unbookmarked venue sends bookmark=1.
				boolean isbookmark = jsonObj.optBoolean("isbookmark");

				querystr = "function_id=" + String.valueOf(id) + "&userid=" + userid + "&venueid=" + jsonObj.optString("venueid");
				if (isbookmark == false)
					querystr += "&bookmark=1";
				else
					querystr += "&bookmark=0";

			}

				break;
			case 69:
			{
				JSONObject jsonObj = (JSONObject) view.getTag();
				url = nearby_svr + "apps/sc_functions.php";
				querystr = "function_id=" + String.valueOf(id) + "&userid=" + userid + "&venueid=" + jsonObj.optString("venueid");
			}
				break;
			case 70:
			{
				JSONObject jsonObj = (JSONObject) view.getTag();
				url = nearby_svr + "apps/sc_functions.php";
				querystr = "function_id=" + String.valueOf(id) + "&userid=" + userid + "&venueid=" + jsonObj.optString("venueid");
			}
				break;
			case 43:
				try {
					JSONObject jsonObj = (JSONObject) view.getTag();
					url = nearby_svr + "apps/sc_functions.php";

					// The venue update sends the tagged venue's fields, with the text fields
					// URL-encoded, plus the current location.
					querystr = "function_id=" + String.valueOf(id) + "&userid=" + userid + "&venue_id=" + jsonObj.optString("venueid") + "&lat1=" + jsonObj.optString("lat") + "&lng1=" + jsonObj.optString("lng");
					String url_encoded = "";

					url_encoded = URLEncoder.encode(jsonObj.optString("name"), "UTF-8");
					querystr += "&venue_name=" + url_encoded;

					url_encoded = URLEncoder.encode(jsonObj.optString("venue_desc"), "UTF-8");
					querystr += "&venue_desc=" + url_encoded;

					querystr += "&venue_type=" + jsonObj.optString("venue_type");

					url_encoded = URLEncoder.encode(jsonObj.optString("city"), "UTF-8");
					querystr += "&city=" + url_encoded;

					url_encoded = URLEncoder.encode(jsonObj.optString("locality"), "UTF-8");
					querystr += "&locality=" + url_encoded;

					querystr += "&venue_status=" + jsonObj.optString("venue_status");
					querystr += "&country_code=" + country_code;
					querystr += "&lat=" + String.valueOf(mCurrentLocation.getLatitude());
					querystr += "&lng=" + String.valueOf(mCurrentLocation.getLongitude());
				} catch (UnsupportedEncodingException e) {
					// UTF-8 is always supported
				}
				break;

			case 54:
			{
				JSONObject jsonObj = (JSONObject) view.getTag();
				url = nearby_svr + "apps/sc_functions.php";
				querystr = "function_id=" + String.valueOf(id) + "&userid=" + userid + "&menuid=" + jsonObj.optString("menuid") + "&post_ID=" + jsonObj.optString("post_ID");
				querystr += "&lat=" + String.valueOf(mCurrentLocation.getLatitude());
				querystr += "&lng=" + String.valueOf(mCurrentLocation.getLongitude());
			}
				break;
			case 33:
			{
				JSONObject jsonObj = (JSONObject) view.getTag();
				url = nearby_svr + "apps/sc_functions.php";
				querystr = "function_id=" + String.valueOf(id) + "&userid=" + userid + "&eventid=" + jsonObj.optString("eventid") + "&post_ID=" + jsonObj.optString("post_ID");
				querystr += "&lat=" + String.valueOf(mCurrentLocation.getLatitude());
				querystr += "&lng=" + String.valueOf(mCurrentLocation.getLongitude());
			}
				break;

			case 34:
			{
				JSONObject jsonObj = (JSONObject) view.getTag();
				url = nearby_svr + "apps/sc_functions.php";
				querystr = "function_id=" + String.valueOf(id) + "&userid=" + userid + "&venueid=" + jsonObj.optString("venueid") + "&post_ID=" + jsonObj.optString("post_ID");
				querystr += "&lat=" + String.valueOf(mCurrentLocation.getLatitude());
				querystr += "&lng=" + String.valueOf(mCurrentLocation.getLongitude());
			}
				break;

			// The querystr for 60 was set by dialogClickListener before the call.
			case 60:
				url = nearby_svr + "apps/sc_functions.php";
				break;
			case 8:
			{
				JSONObject jsonObj = (JSONObject) view.getTag();
				if (jsonObj == null) {
					Log.d("SC", "jsonObj=null");
					return null;
				}

				url = nearby_svr + "apps/sc_functions.php";
				querystr = "function_id=" + String.valueOf(id) + "&userid=" + userid + "&post_id=" + jsonObj.optString("post_ID");

			}
				break;
			case 101:
			{
				JSONObject jsonObj = (JSONObject) view.getTag();
				if (jsonObj == null) {
					Log.d("SC", "jsonObj=null");
					return null;
				}

				url = nearby_svr + "apps/sc_functions.php";
				querystr = "function_id=" + String.valueOf(id) + "&userid=" + userid + "&post_id=" + jsonObj.optString("post_ID");

			}
				break;
			// 149 and 75 likewise send the querystr prepared by add_reward and update_max_hijri.
			case 149:
				url = nearby_svr + "apps/sc_functions.php";
				break;
			case 306:
				url = nearby_svr + "prayerapp_functions.php";
				querystr = "id=" + String.valueOf(id) + "&user_id=" + userid;
				break;
			case 31:
				// 31 goes to a server picked by the helper's get_random_svr rather than to
				// nearby_svr.
				url = mOpenHelper.get_random_svr() + "prayerapp_functions.php";
				if (mCurrentLocation != null) {
					querystr = "id=" + String.valueOf(id) + "&userid=" + userid + "&lat=" + String.valueOf(mCurrentLocation.getLatitude())
							+ "&lng=" + String.valueOf(mCurrentLocation.getLongitude()) + "&mode=" + String.valueOf(mode)+ "&appid=prayerapp.solat&deviceid=" + deviceid;
				} else {
					querystr = "id=" + String.valueOf(id) + "&userid=" + userid + "&lat=0&lng=0&mode=" + String.valueOf(mode)+ "&appid=prayerapp.solat&deviceid=" + deviceid;
				}
				break;
			case 75:
				url = nearby_svr + "apps/sc_functions.php";
				break;
			case 61:
			{
				url = nearby_svr + "apps/sc_functions.php";
				String url_encoded = "";

				// last_date is the newest cached post date, sent without URL encoding.
				url_encoded = get_previous_load_date();
				querystr = "function_id=" + String.valueOf(id) + "&userid=" + userid + "&last_date=" + url_encoded;
				if (mCurrentLocation != null)
					querystr += "&lat=" + String.valueOf(mCurrentLocation.getLatitude()) + "&lng=" + String.valueOf(mCurrentLocation.getLongitude());
				else
					querystr += "&lat=0&lng=0";

			}
				break;
			case 62:
			case 63:
			case 64:
			case 65:
				// Search commands 62-65 send softnetclass.searchtxt. Both location branches use
				// the same URL.
				if (mCurrentLocation != null) {
					url = nearby_svr + "apps/sc_functions.php";
				} else {
					url = nearby_svr + "apps/sc_functions.php";
				}
				try {
					querystr = "function_id=" + String.valueOf(id) + "&userid=" + userid + "&txt=" + URLEncoder.encode(softnetclass.searchtxt, "UTF-8") + "&mode=0&id=0";
				} catch (UnsupportedEncodingException e) {
					// UTF-8 is always supported
				}
				if (mCurrentLocation != null)
					querystr += "&lat=" + String.valueOf(mCurrentLocation.getLatitude()) + "&lng=" + String.valueOf(mCurrentLocation.getLongitude());
				else
					querystr += "&lat=0&lng=0";
				querystr += "&country_code=" + country_code;
				break;

			case 1050:
				url = nearby_svr + "prayerapp_areacode.php";
				querystr = "id=" + String.valueOf(id);
				break;
			default:
				break;
		}

		return url;
	}
	
	/**
	 * Builds the nearby venue strip and points hrl2 at its item row. The new-venue button is
	 * hidden when logged out; tapped while logged in with a location provider on, it sends message
	 * 2000. The auto switch is hidden, though its listener still saves auto_nearby_venue.
	 */
	protected View InsertNearby2() {		

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view = inflater.inflate(R.layout.horiz_view_venue, null);
		hrl2 = (LinearLayout) view.findViewById(R.id.shapeLayout);
		horizontalScrollView2= (HorizontalScrollView) view.findViewById(R.id.horizontalScrollView1);
		
		final LinearLayout prevBtn = (LinearLayout) view.findViewById(R.id.prev);
		final LinearLayout nextBtn = (LinearLayout) view.findViewById(R.id.next);
		TextView tv = (TextView) view.findViewById(R.id.id_nearby_tv);
		
		if(!login_ok){
			View new_but= view.findViewById(R.id.new_button);
			new_but.setVisibility(View.GONE);
		}
		
		Switch s=(Switch) view.findViewById(R.id.enable_auto_nearby);
		s.setVisibility(View.GONE);
		
		
			View new_but= view.findViewById(R.id.new_button);
			new_but.setOnClickListener(new View.OnClickListener() {
			 	 
				@Override
				public void onClick(View v) {
					if(login_ok){
					LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE); 
		    		boolean gps_enabled = false;
		    		boolean network_enabled = false;
		    		
		    		try {
		    			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		    		} catch(Exception ex) {}
		    		
		    		try {
		    			network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		    		} catch(Exception ex) {}
		    		
		    		if(!gps_enabled && !network_enabled) {
		    			
		    			showMsg("Please enable location services");
		    			
		    			
		    		}
		    		else
		    			send_message( 2000 , null, null );
					
					
					
					}
					else{
						showMsg("Please Register!");
					}
					
				}
			});
			tv.setText("Nearby Venue: " +LastAddr);	
			
			s.setChecked(auto_nearby_venue);
			
			s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			    
			    @Override
			    public void onCheckedChanged(CompoundButton buttonView,
			      boolean isChecked) {
			     
			    	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);		
		    		
					SharedPreferences.Editor editor = sharedPreferences.edit();
		    		editor.putBoolean("auto_nearby_venue", isChecked);
		    		editor.commit();
		    		
		    		auto_nearby_venue = isChecked;
			     
			    }
			});
		
	
		
		return view;	    		
	}
	
	/**
	 * Builds the nearby posts strip, with hrl as its item row.
	 */
	protected View InsertNearby() {		

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view = inflater.inflate(R.layout.horiz_view, null);
		hrl = (LinearLayout) view.findViewById(R.id.shapeLayout);
		horizontalScrollView= (HorizontalScrollView) view.findViewById(R.id.horizontalScrollView1);
		
		final LinearLayout prevBtn = (LinearLayout) view.findViewById(R.id.prev);
		final LinearLayout nextBtn = (LinearLayout) view.findViewById(R.id.next);
		TextView tv = (TextView) view.findViewById(R.id.id_nearby_tv);
		
			tv.setText("Nearby Post: " +LastAddr);	
			// next/prev buttons scroll the strip by one item width
			if(nextBtn!=null){
			nextBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Scrolls one viewWidth to the right after 100 ms. The prev button below
					// scrolls to the left in the same way.
					new Handler().postDelayed(new Runnable() {
				        public void run() {
				        	horizontalScrollView.smoothScrollTo(horizontalScrollView.getScrollX() + viewWidth , horizontalScrollView.getScrollY());
				        }
				    }, 100L);					
				}
			});
			}
			
			if(prevBtn!=null){
			prevBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new Handler().postDelayed(new Runnable() {
				        public void run() {
				        	horizontalScrollView.smoothScrollTo(horizontalScrollView.getScrollX() - viewWidth , horizontalScrollView.getScrollY());
				        }
				    }, 100L);
					
				}
			});
			}
		
		return view;	    		
	}
	
	
	
	/**
	 * Shows the report dialog. The inflated form is tagged with the venue row, so
	 * dialogClickListener can read the venue JSON.
	 */
	void reportVenue(View v){
		JSONObject venue = (JSONObject) v.getTag();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Select item and explain...");		
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		venue_reporting = inflater.inflate(R.layout.venue_reporting, null);
		venue_reporting.setTag(v);
		builder.setView(venue_reporting);
		
		
		
		builder.setPositiveButton("Yes", dialogClickListener)
			 .setNegativeButton("No", dialogClickListener).show();
		
	
	}

	/**
	 * Runs before a command's results are inserted. 62 stores the result array for softnetclass.
	 * 31 creates or clears the nearby venue strip and the cached nearby venues. 20 creates the
	 * posts strip only when results came back, otherwise clears it. 149 passes the first reply on
	 * and adds its reward_balance to the stored points.
	 */
	@Override
	protected void onPreAction(int cmd, View view, JSONArray jarray) {
		
		
		if (cmd == 62) {
			
			 softnetclass.jarray=jarray;
		}
		else
		if (cmd == 31) {
			
			if(nearby_view2 == null){
				nearby_view2 = InsertNearby2();
				// The cache is cleared here so that only this reply's venues are stored again, by
				// InsertItems case 31.
				mOpenHelper.clear_venue("nearby");
				TextView tv = (TextView) nearby_view2.findViewById(R.id.id_nearby_tv);
				tv.setText("Nearby Venue: " +LastAddr);	
				if(nearby_view2 != null){
					if(login_ok){
						LinearLayout event_list_buttons0 = (LinearLayout) TitleView.findViewById(R.id.event_list_buttons0);
						UserInput = InsertUserInput();						
						event_list_buttons0.addView(nearby_view2);
						event_list_buttons0.addView(UserInput);
					}
					else
					if(BottomView!=null){
						if(rl.getChildCount()>1)
							rl.addView(nearby_view2, 2);
						else
							rl.addView(nearby_view2, rl.getChildCount());
					}
					else{
						if(rl.getChildCount()>1)
							rl.addView(nearby_view2, 2);
						else
							rl.addView(nearby_view2, rl.getChildCount());
					}
				}
			}
			else
			if(hrl2!=null){
				TextView tv = (TextView) nearby_view2.findViewById(R.id.id_nearby_tv);
				tv.setText("Nearby Venue: " +LastAddr);	
				mOpenHelper.clear_venue("nearby");
				hrl2.removeAllViews();
				
			}
			
			
		}
		else
		if (cmd == 20) {
			
			if(nearby_view == null){
				
				if(jarray.length()>0){
				
				nearby_view = InsertNearby();
				TextView tv = (TextView) nearby_view.findViewById(R.id.id_nearby_tv);
				tv.setText("");	
				if(nearby_view != null){
				
					LinearLayout event_list_buttons0 = (LinearLayout) TitleView.findViewById(R.id.event_list_buttons0);
					// The posts strip is placed at index 2 of the title container.
					event_list_buttons0.addView(nearby_view, 2);
					Log.d("coreasync", "1:event_list_buttons0.getChildCount():"+event_list_buttons0.getChildCount());
				}
				}
				
			}
			else
			if(hrl!=null){
				TextView tv = (TextView) nearby_view.findViewById(R.id.id_nearby_tv);
				tv.setText("");	
				hrl.removeAllViews();
				
			}
		}
		else if (cmd == 149) {
			if(jarray.length()>0){
				try{
		        	 send_message(149 , null, jarray.getJSONObject(0));
				
		        	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
					
					// Points live under the key named by point_value_section (default point_val).
					// E.g. 100 stored plus a reward_balance of 5 stores 105.
					String point_value_section = sharedPreferences.getString("point_value_section", "point_val");					
					float point_val = sharedPreferences.getFloat(point_value_section, 0.0f);
					point_val += (float) jarray.getJSONObject(0).getDouble("reward_balance");
					SharedPreferences.Editor editor = sharedPreferences.edit();		 		
					editor.putFloat(point_value_section, point_val);
		 			editor.commit();
				  }catch (JSONException e) {
						
				    }
			}
			
		}
		
		
		
		
	}
	
	/**
	 * For 31, inserts or replaces the prayer-time strip, Hijri card and important dates at
	 * positions 1-3 of the title container. It then adds the nearby venue strip when missing,
	 * placed as in the constructor.
	 */
	@Override
	protected void onInitAction(int cmd, View view, View oView) {
		
			if (cmd == 31) {
				
				
				if(solat_time_list == null){
					
					 LinearLayout rl1 = (LinearLayout) TitleView.findViewById(R.id.event_list_buttons0);
					 solat_time_list = SolatListing();
							 
					 rl1.addView(solat_time_list,1);
					 
					 rl1.addView(hijri_month = InsertHijri(),2);
							 
					 important_dates = HijriImportantDates();
					 if(important_dates!=null){
					 rl1.addView(important_dates,3);
					 }
				}
				else{
					LinearLayout rl1 = (LinearLayout) TitleView.findViewById(R.id.event_list_buttons0);
					rl1.removeView(solat_time_list);
					rl1.addView(solat_time_list = SolatListing(),1);
					rl1.removeView(hijri_month);
					rl1.addView(hijri_month = InsertHijri(),2);
					if(important_dates!=null)
					rl1.removeView(important_dates);
					important_dates =  HijriImportantDates();
					 if(important_dates!=null)
					 rl1.addView(important_dates,3);	
				}
				
			
			
			
			if(nearby_view2 == null){
				
				nearby_view2 = InsertNearby2();
				
				TextView tv = (TextView) nearby_view2.findViewById(R.id.id_nearby_tv);
				tv.setText("Nearby Venue: " +LastAddr);	
				if(nearby_view2 != null){
					if(login_ok){
						LinearLayout event_list_buttons0 = (LinearLayout) TitleView.findViewById(R.id.event_list_buttons0);	
						UserInput = InsertUserInput();
						event_list_buttons0.addView(nearby_view2);
						event_list_buttons0.addView(UserInput);
						
						
					
					}
					else
					if(BottomView!=null){
						if(rl.getChildCount()>1)
							rl.addView(nearby_view2, 2);
						else
							rl.addView(nearby_view2, rl.getChildCount());
					}
					else{
						if(rl.getChildCount()>1)
							rl.addView(nearby_view2, 2);
						else
							rl.addView(nearby_view2, rl.getChildCount());
					}
				}
				
			}
			
		}
		
		
	}
	
	/**
	 * Chains requests after each command. 20 leads to 31 once first_load is set and venues are not
	 * loaded. 31 marks venues loaded and, when logged in, registers or loads messages (61). 16
	 * with a location starts 31 once. 1000 leads to 61 and 1001 to 1002. Every command then hides
	 * the spinner and the bottom view.
	 */
	@Override
	protected void onPostAction(int cmd, View view , boolean result) {
		if (cmd == 20) {
			
			
			if(nearby_view != null){
				TextView tv = (TextView) nearby_view.findViewById(R.id.id_nearby_tv);
				tv.setText("What's News:");	
			}
			
			Log.d("coreasync", "cmd:31 first_load:"+first_load+" nearby_load:"+nearby_load);
			if(first_load && !nearby_load){
				nearby_load = true;
				Log.d("coreasync", "cmd:31 trace:3");
				
				if(!do_svr_action( 31 , null, null, true))
					showMsg("process busy!");
				
				
				
			}
			
			
		}
		else
		if (cmd == 31) {
			nearby_load = true;
			if(nearby_view2!=null){
				TextView tv = (TextView) nearby_view2.findViewById(R.id.id_nearby_tv);
				// The address is shown only when there is no posts strip.
				if(nearby_view == null)
					tv.setText("Nearby Venue: " +LastAddr);	
				else
					tv.setText("Nearby Venue:");
			}
			
			// register_gcm_id returns false when a registration is already stored, and only then
			// is 61 requested here. Otherwise the handling of 1000 below requests it.
			if((!inbedded || auto_nearby_venue) && login_ok){
			if(!register_gcm_id()){
				do_svr_action( 61 , null, null, true);
			}
			}
			
			
			send_message( 31 , null, null );
			
			
			
		}
		else
		if (cmd == 62) {
			
			if(softnetclass.jarray!=null){
				send_message(62, view, null);
			}
			
		}
		else
		if (cmd == 16) {
			send_message(16, null, null);
			
			
			
			// No location yet: offer the location settings when both providers are off.
			if(mCurrentLocation==null){
				LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE); 
	    		boolean gps_enabled = false;
	    		boolean network_enabled = false;
	    		
	    		try {
	    			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	    		} catch(Exception ex) {}
	    		
	    		try {
	    			network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	    		} catch(Exception ex) {}
	    		
	    		if(!gps_enabled && !network_enabled) {
	    		// notify user
		    		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		    		dialog.setMessage(context.getResources().getString(R.string.gps_network_not_enabled));
		    		dialog.setPositiveButton(context.getResources().getString(R.string.open_location_settings), new DialogInterface.OnClickListener() {
		    		    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
		    		    	Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			    				context.startActivity(myIntent);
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
			else{
    			
    			   if(!first_load){
						first_load = true;
						
					}
    			
				 if(first_load && !nearby_load){
						nearby_load = true;
						
						if(!do_svr_action( 31 , null, null, true))
							showMsg("process busy!");
						
						
						
					}
				 
			 }
				
			
			
			
		}
		else
		if(cmd==101){
			showMsg("Saved!");
		}
		else
		if(cmd==1000){
			do_svr_action( 61 , null, null, true);
			
		}
		else
		if(cmd==1001){
			
			do_svr_action( 1002 , view, null, true);
		}
   
        TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.GONE);	
        
        if(BottomView==null)	            	
        	BottomView = InsertBottomLayer();
		if(BottomView!=null){								
			
			BottomView.setVisibility(View.GONE);
		}
	}

	/**
	 * Adds one grid image cell to menu_arrange1 of v and returns it.
	 */
	protected View getFirstView(View v) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.img_gridw_1, null);
		LinearLayout menu_arrange1 = (LinearLayout) v.findViewById(R.id.menu_arrange1);
			menu_arrange1.addView(view);
		return view;
	}
	
	
	Intent get_venue_profile_intent(Context context) {
		return new Intent(context, CafeActivity.class);
	}
	
	/**
	 * Adds a viewWidth-square cell for item _i to the posts strip: image, distance and, for menu
	 * 1, the rating. A tap opens the post when post_ID is positive, otherwise the venue page.
	 */
	void insertLayerList1(JSONArray mVal, int _i) {
		View view1 = null;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.horizw_grid1, null);
		
		android.view.ViewGroup.LayoutParams params2 = new android.view.ViewGroup.LayoutParams(viewWidth, viewWidth);
		view.setLayoutParams(params2);
        try{
    	   Log.d("SC", mVal.getJSONObject(_i).optString("url_link"));
    	   
    	   	view1 = getFirstView(view);
    	    
			final ImageView img = (ImageView) view1.findViewById(R.id.post_image);
			img.setTag(mVal.getJSONObject(_i));
			AQuery aq = new AQuery(view1);	
    	    aq.id(R.id.post_image).progress(null).image(mVal.getJSONObject(_i).optString("url_link"),true,true,200,0,null,AQuery.FADE_IN,Float.MAX_VALUE);
	        
    	   // The distance is printed with two decimals, e.g. 2.5 gives 2.50km. A missing distance
    	   // throws and skips the rest of the setup, but the cell is still added.
    	   aq.id(R.id.id_away).text(String.format("%.2fkm", mVal.getJSONObject(_i).getDouble("distance")));
	        
	    int row_type1 = mVal.getJSONObject(_i).getInt("menu");
	    if(row_type1 == 1){
    	    aq.id(R.id.tv_total_rating).text(mVal.getJSONObject(_i).getString("total_rating"));   
	    	aq.id(R.id.tv_rating_value).text(String.format("%.2f", mVal.getJSONObject(_i).getDouble("rating")));	       
		    RatingBar rb = (RatingBar) view1.findViewById(R.id.ratingBar1);
		    rb.setRating((float) mVal.getJSONObject(_i).getDouble("rating"));
	    }
	    else{
	    	View v = view1.findViewById(R.id.id_second_layer);
	    	 v.setVisibility(View.GONE);
	    }
	    
			img.setOnClickListener(new View.OnClickListener(){
	            @Override
	            public void onClick(View v) {
	            	Intent myIntent;
	            	JSONObject tag = (JSONObject) v.getTag();
	            	if(tag.optInt("post_ID")>0){
	            		myIntent = new Intent(context, PostActivity.class);
	            		myIntent.putExtra("post_ID", tag.optInt("post_ID"));
	            		myIntent.putExtra("userid", userid);
                		
                		
						context.startActivity(myIntent);
	            	}
	            	else{
	                		myIntent = new Intent(context, CafeActivity.class);
	                		 
	                		myIntent.putExtra("lat", Double.valueOf(tag.optString("lat")));
			        		myIntent.putExtra("lng", Double.valueOf(tag.optString("lng")));
			        		myIntent.putExtra("name", tag.optString("name"));
			        		myIntent.putExtra("url", tag.optString("url_link"));
			        		myIntent.putExtra("locality", tag.optString("locality"));
			        		myIntent.putExtra("city", tag.optString("city"));
			        		
			        		myIntent.putExtra("venue_type", "restaurant");		        		 
			        		myIntent.putExtra("venue_status", tag.optString("venue_status"));;
			        		
			        		
			        		myIntent.putExtra("slat", 0.0);
			        		myIntent.putExtra("slng", 0.0);
			        		myIntent.putExtra("userid", userid);
			        		myIntent.putExtra("venueid", tag.optString("venueid"));
			        		
			        		context.startActivity(myIntent);
	            	}
	            	
	            }
	            
	        });
	        
        }
        catch(JSONException e){
        	
        	
        }
        
       	if(hrl!=null){
			hrl.addView(view);
			
		}
		
	}
	
	/**
	 * Saves the registration with the current user, device id and app version, which
	 * getRegistrationId later checks, plus the profile fields in preferences and the meta table.
	 * Then tells the GUI handler with message 1000.
	 */
	private void storeRegistrationId(String regId, JSONObject userObj) {
    	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	    Log.i("CAFE", "Saving regId on app version and userid " + appVersion);
    	    SharedPreferences.Editor editor = prefs.edit();
    	    editor.putString("registration_id_1", regId);
    	    editor.putString("reg_userid", userid);
    	    editor.putString("device_id", UniqueID);
    	    editor.putString("user_url", userObj.optString("user_url"));
    	    editor.putString("user_email", userObj.optString("user_email"));
    	    editor.putString("nickname", userObj.optString("nickname"));
    	    editor.putString("profile_url", userObj.optString("profile_url"));
    	    editor.putString("user_motto", userObj.optString("user_motto"));
    	    editor.putInt("user_mode", userObj.optInt("user_mode"));
    	    editor.putInt("user_level", userObj.optInt("user_level"));    	    
    	    
    	    editor.putInt("activate", userObj.optInt("activate"));
    	    
    	        	   
    	    editor.putInt("appVersion_1", appVersion);
    	    editor.commit();
    	    
    	    mOpenHelper.save_meta_data("user_profile", "profile_url", userObj.optString("profile_url"));
			mOpenHelper.save_meta_data("user_profile", "nickname", userObj.optString("nickname"));
			mOpenHelper.save_meta_data("user_profile", "user_motto", userObj.optString("user_motto"));
    	    
    	    send_message(1000, null, null);
    	}
	
	
	/**
	 * Draws a view into a new ARGB_8888 bitmap of its current size, after measuring and laying it
	 * out at exactly that size. The local viewWidth shadows the field.
	 */
	public Bitmap getViewBitmap(View v)
    {            
        Bitmap returnedBitmap = null;
        int viewWidth = v.getWidth();
        int viewHeight = v.getHeight();
       
        int measuredWidth = View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.EXACTLY);
        int measuredHeight = View.MeasureSpec.makeMeasureSpec(viewHeight, View.MeasureSpec.EXACTLY);

        // Cause the view to re-layout
        v.measure(measuredWidth, measuredHeight);
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        returnedBitmap = Bitmap.createBitmap(viewWidth, viewHeight,Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(returnedBitmap);
       
        v.draw(c);
                
        return returnedBitmap;
        
       }
   
    /**
     * Scales to the given size. The input is returned untouched when it already has that size.
     * Otherwise it is recycled once the new bitmap exists, so callers must not use it afterwards.
     */
    public Bitmap getResizedBitmap2(Bitmap bm, int newWidth, int newHeight) {
       int width = bm.getWidth();
       int height = bm.getHeight();
       if(newWidth == width && newHeight==height)
    	   return bm;
       float scaleWidth = ((float) newWidth) / width;
       float scaleHeight = ((float) newHeight) / height;
       // CREATE A MATRIX FOR THE MANIPULATION
       Matrix matrix = new Matrix();
       // RESIZE THE BIT MAP
       matrix.postScale(scaleWidth, scaleHeight);

       // "RECREATE" THE NEW BITMAP
       Bitmap resizedBitmap = Bitmap.createBitmap(
          bm, 0, 0, width, height, matrix, true);
       if(resizedBitmap!=bm)
    	   bm.recycle();
       return resizedBitmap;
    }
    
    /**
     * Starts a GetRecurringEvent card when the event_location array has back_gnd_link, copying the
     * link into obj first.
     */
    void insertEvent(JSONObject obj) {
    	if(obj.has("event_location")){
		        
			// event_location holds a PHP-serialized array
			MixedArray array = Pherialize.unserialize(obj.optString("event_location")).toArray(); 
			
			if(array!=null){
			
				if(array.containsKey("back_gnd_link")){
					
					String back_gnd_link = array.getString("back_gnd_link");
					Log.d("recurring", "back_gnd_link:"+back_gnd_link);
					
					try {
						obj.put("back_gnd_link", back_gnd_link);
						new GetRecurringEvent(context, obj).execute();
					} catch (JSONException e) {
					}
				}
			}	
			
    	}
	}
    
    /**
     * Builds the ayah card: Uthmani font for the Arabic text, the verse number in Arabic-Indic
     * digits, the sura heading, and the translation prefixed with the verse number except for sura
     * 1 verse 1.
     */
    public View InsertAyah(JSONObject ayahVerse_json) {
		
    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		int ayah = ayahVerse_json.optInt("VerseID");
		int sura = ayahVerse_json.optInt("SuraID");
		
		View solat_box = inflater.inflate(R.layout.ayah_of_theday, null);
			    		
		
		AQuery aq = new AQuery(solat_box);		
		Typeface quiot = Typeface.createFromAsset(context.getResources().getAssets(), "Fonts/UthmanicHafs1.otf");
		TextView tektes = (TextView) solat_box.findViewById(R.id.arabic_text);
		tektes.setTypeface(quiot);
		
		TextView aqtektes = (TextView) solat_box.findViewById(R.id.translation_text);
		
		
			// Arabic-Indic digits 0-9
			 char[] arabicChars = {
					    '\u0660',
					    '\u0661',
					    '\u0662',
					    '\u0663',
					    '\u0664',
					    '\u0665',
					    '\u0666',
					    '\u0667',
					    '\u0668',
					    '\u0669'
			 };
					 
			 String arabic1 = ayahVerse_json.optString("AyahText");
			 String englishVal = String.valueOf(ayah);
			 
			 // convert the verse number to Arabic-Indic digits
			 StringBuilder arabicNumbers = new StringBuilder();
			 // Each digit picks its table entry by the character minus '0', e.g. verse 25 uses
			 // entries 2 and 5. Other characters are copied as they are.
			 for (int idx = 0; idx < englishVal.length(); ++idx) {
				  
			       if (Character.isDigit(englishVal.charAt(idx))) {			    	  
				           arabicNumbers.append(arabicChars[englishVal.charAt(idx) - '0']);
			       } else {			    	  
			    	   arabicNumbers.append(englishVal.charAt(idx));
			       }
			}

			 
			 aq.id(R.id.arabic_text_numeric).text(arabicNumbers.toString());
			aq.id(R.id.arabic_text).text(arabic1);
			aq.id(R.id.ayah_sura).text(String.valueOf(sura)+". "+ayahVerse_json.optString("sura_eng"));
			if(sura==1 && ayah==1)
				aq.id(R.id.translation_text).text(ayahVerse_json.optString("Translation"));
			else
				aq.id(R.id.translation_text).text(englishVal+". "+ayahVerse_json.optString("Translation"));
		
		return solat_box;
    }

	void insert_ads()
	{
		LinearLayout layout0=(LinearLayout) TitleView.findViewById(R.id.event_list_buttons0);
		

		SolatApplication.get_ads_network();		
	}
	/**
	 * Replaces the ayah card at position 1 of the title container. Its share button saves the card
	 * as quran_share.png and opens the image viewer, and its more button opens the sura list with
	 * the ayah JSON.
	 */
	void insertQuranAyah(JSONObject jjo)
	{
		LinearLayout layout0=(LinearLayout) TitleView.findViewById(R.id.event_list_buttons0);
		if (ayahoftheday!=null){
			layout0.removeView(ayahoftheday);
		}
		TextView venue;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ayahoftheday = inflater.inflate(R.layout.recurring_event, null);
		ViewGroup.LayoutParams lparams=new ViewGroup.LayoutParams(viewWidth*3,ViewGroup.LayoutParams.WRAP_CONTENT);
		ayahoftheday.setLayoutParams(lparams);
		venue=(TextView) ayahoftheday.findViewById(R.id.venue_name);
		venue.setText(jjo.optString("title"));
		layout0.addView(ayahoftheday, 1);

		View vx=InsertAyah(jjo);
		
		LinearLayout content_layer= (LinearLayout) ayahoftheday.findViewById(R.id.content_id);
		ayahoftheday.setTag(jjo);
		content_layer.addView(vx);

		Button sbutton=(Button) ayahoftheday.findViewById(R.id.id_share_event);
		sbutton.setTag(ayahoftheday);

		sbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// save the card as an image and open it for sharing
				View vv=(View) v.getTag();
			    // event_frame is the part of the card that is rendered to the image.
			    View v1 = vv.findViewById(R.id.event_frame);
			    Bitmap viewBitmap = getViewBitmap(v1);

			    if (viewBitmap!=null){
					File dir_path=BravivexApplication.get_external_path();
					String imag_fn="quran_share.png";
					File file_obj=new File(dir_path,imag_fn);
					if (file_obj.exists())
						file_obj.delete(); 
				    FileOutputStream fos;
					try {
						fos = new FileOutputStream(file_obj);
					    viewBitmap.compress(CompressFormat.PNG, 100, fos);                    
					  	fos.flush();
					    fos.close();
	
					  	Log.d("save", file_obj.getAbsolutePath());    
						Intent intent = new Intent(context,ViewImageFull.class);
						intent.putExtra("url_link", file_obj.getAbsolutePath());
						intent.putExtra("whatsapp_only", true);
						intent.putExtra("userid", userid);
						context.startActivity(intent);
				    
					} catch (IOException e) {
					}   
				    // The bitmap is recycled after the viewer has started, whether or not the save
				    // succeeded.
				    viewBitmap.recycle();			    	
			    }	
			}
		});
		ayahoftheday.setTag(jjo);
		Button pbutton=(Button) ayahoftheday.findViewById(R.id.id_venue_more);
		pbutton.setTag(ayahoftheday);
		pbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				View vv=(View) v.getTag();
				JSONObject jo=(JSONObject) vv.getTag();
				Intent intent = new Intent(context,QuranicSuraListActivity.class);
				intent.putExtra("userid", userid);
				
				intent.putExtra("search", true);
				intent.putExtra("jso", jo.toString());
				context.startActivity(intent);
			}
		});
	}
	/**
	 * Hadith body with the number and the text. The translation view gets the Uthmani font and is
	 * hidden.
	 */
	public View InsertHadith(JSONObject jjo)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vx = inflater.inflate(R.layout.hadith_of_the_day, null);
		
		AQuery aq=new AQuery(vx);
	    Typeface font = Typeface.createFromAsset(context.getResources().getAssets(),"Fonts/UthmanicHafs1.otf");
	    TextView mTranslationtv = (TextView) vx.findViewById(R.id.translation_text);
		mTranslationtv.setTypeface(font);
	    mTranslationtv.setVisibility(View.GONE);
	    aq.id(R.id.arabic_text_numeric).text(jjo.optString("hadith_number"));
	    aq.id(R.id.arabic_text).text(jjo.optString("hadith"));		
		return vx;
	}
	/**
	 * Works like insertQuranAyah but saves hadith_share.png. The more button disables itself and
	 * requests another hadith with 1050, and InsertItems case 1050 swaps the content and enables
	 * the button again.
	 */
	void insertHadith(JSONObject jjo)
	{
		LinearLayout layout0=(LinearLayout) TitleView.findViewById(R.id.event_list_buttons0);
		if (hadithoftheday!=null){
			layout0.removeView(hadithoftheday);
		}
		TextView venue;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		hadithoftheday = inflater.inflate(R.layout.recurring_event, null);
		ViewGroup.LayoutParams lparams=new ViewGroup.LayoutParams(viewWidth*3,ViewGroup.LayoutParams.WRAP_CONTENT);
		hadithoftheday.setLayoutParams(lparams);

		venue=(TextView) hadithoftheday.findViewById(R.id.venue_name);
		venue.setText(jjo.optString("title"));
		layout0.addView(hadithoftheday, 1);

		View vx=InsertHadith(jjo);
		
		LinearLayout content_layer= (LinearLayout) hadithoftheday.findViewById(R.id.content_id);
		hadithoftheday.setTag(jjo);
		content_layer.addView(vx);

		Button sbutton=(Button) hadithoftheday.findViewById(R.id.id_share_event);
		sbutton.setTag(hadithoftheday);

		sbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// save the card as an image and open it for sharing
				View vv=(View) v.getTag();
			    View v1 = vv.findViewById(R.id.event_frame);
			    Bitmap viewBitmap = getViewBitmap(v1);

			    if (viewBitmap!=null){
					File dir_path=BravivexApplication.get_external_path();
					String imag_fn="hadith_share.png";
					File file_obj=new File(dir_path,imag_fn);
					if (file_obj.exists())
						file_obj.delete(); 
				    FileOutputStream fos;
					try {
						fos = new FileOutputStream(file_obj);
					    viewBitmap.compress(CompressFormat.PNG, 100, fos);                    
					  	fos.flush();
					    fos.close();
	
					  	Log.d("save", file_obj.getAbsolutePath());    
						Intent intent = new Intent(context,ViewImageFull.class);
						intent.putExtra("url_link", file_obj.getAbsolutePath());
						intent.putExtra("whatsapp_only", true);
						intent.putExtra("userid", userid);
						context.startActivity(intent);
				    
					} catch (IOException e) {
					}   
				    viewBitmap.recycle();			    	
			    }	
			}
		});
		hadithoftheday.setTag(jjo);
		Button pbutton=(Button) hadithoftheday.findViewById(R.id.id_venue_more);
		pbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((Button)hadithoftheday.findViewById(R.id.id_venue_more)).setEnabled(false);
				do_svr_action(1050, null, null, true);
			}
		});

	}

	/**
	 * Adds a message to the message card. A message with idd 0 first removes the old card, so each
	 * new series gets a new card. An empty or missing title is hidden.
	 */
	void insertMessage(JSONObject jjo)
	{
		View vx;
		LinearLayout layout0=(LinearLayout) TitleView.findViewById(R.id.event_list_buttons0);
		if (app_message!=null && jjo.optInt("idd")==0){
			layout0.removeView(app_message);
			app_message=null;
		}
		if (app_message==null){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			app_message = inflater.inflate(R.layout.message_layout, null);
			ViewGroup.LayoutParams lparams=new ViewGroup.LayoutParams(viewWidth*3,ViewGroup.LayoutParams.WRAP_CONTENT);
			app_message.setLayoutParams(lparams);
			layout0.addView(app_message, 1);
		}
		if (app_message!=null){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vx = inflater.inflate(R.layout.message_item, null);
			TextView venue;
			
			LinearLayout content_layer= (LinearLayout) app_message.findViewById(R.id.message_layer);
			venue=(TextView) vx.findViewById(R.id.id_the_message);
			venue.setText(jjo.optString("message"));
			content_layer.addView(vx);
			TextView title=(TextView) vx.findViewById(R.id.id_the_title);
			if (jjo.has("title")){
				if (jjo.optString("title").length()>0)
					title.setText(jjo.optString("title"));
				else
					title.setVisibility(View.GONE);
			}else
				title.setVisibility(View.GONE);
		}
	}	
	
	/*
	 * Applies a server reply of the given type to the list: updates the
	 * views and their JSON tags for posts, ratings, follows, bookmarks,
	 * venues, hadith, Quran and server commands.
	 */
	@Override
	protected void InsertItems(int item_id,View insertView,JSONArray jarray,int pos){
		switch(item_id){
		
		// A deleted post is also removed from the cache in list style 0.
		case 8:
			if (list_style==0) {
				JSONObject jObj = (JSONObject) insertView.getTag();
				mOpenHelper.delete_post(jObj);
			}
			rl.removeView(insertView);
			
			break;
			
		case 9:
			String post_title;
			try {
				post_title = jarray.getJSONObject(pos).getString("post_title");
				AQuery aq = new AQuery(insertView);
				aq.id(R.id.caption_id).text(post_title);
				
				// set_span_string returns the next index to scan, or 0 when done, so the loop
				// marks every span in the text.
				int index=0;
				if (post_title.length()>0) {
					SpannableString spannablestring = new SpannableString(post_title);
					do {
						index  = softnetclass.set_span_string(post_title,spannablestring,index); 
					}while (index!=0);

					TextView caption_tv = (TextView) insertView.findViewById(R.id.caption_id);
					caption_tv.setText(spannablestring);
				}
				if (jarray.getJSONObject(pos).getString("post_content").length()>0) {
					insertView.findViewById(R.id.content_id).setVisibility(View.VISIBLE);
					aq.id(R.id.content_txt).text(jarray.getJSONObject(pos).getString("post_content"));
					String postcontent=jarray.getJSONObject(pos).getString("post_content");
					SpannableString spannablestring = new SpannableString(postcontent);
					index = 0;
					do {
						index  = softnetclass.set_span_string(postcontent,spannablestring,index); 
					}while (index!=0);

					TextView content_tv = (TextView) insertView.findViewById(R.id.content_txt);
					content_tv.setText(spannablestring);
				}
				else {
					insertView.findViewById(R.id.content_id).setVisibility(View.GONE);
				}
				
				// target_id 2 shows the target profile block with image, name and login.
				if (jarray.getJSONObject(pos).optString("target_id").equals("2")) {
					insertView.findViewById(R.id.target_profile).setVisibility(View.VISIBLE);
					aq.id(R.id.target_profile_img).progress(null).image(jarray.getJSONObject(pos).getString("target_url"), true, true, 200, 0,null,AQuery.FADE_IN, Float.MAX_VALUE);
					aq.id(R.id.target_profile_name).text(jarray.getJSONObject(pos).getString("target_nickname"));
					aq.id(R.id.target_user_login).text("@"+jarray.getJSONObject(pos).getString("target_user_login"));
				}
				else {
					insertView.findViewById(R.id.target_profile).setVisibility(View.GONE);
				}
				
				JSONObject jObj = (JSONObject) insertView.getTag();
				jObj.put("post_content",jarray.getJSONObject(pos).getString("post_content"));
				jObj.put("post_title", jarray.getJSONObject(pos).getString("post_title"));
				
				jObj.put("target_id", jarray.getJSONObject(pos).optString("target_id"));
				jObj.put("target_nickname", jarray.getJSONObject(pos).optString("target_nickname"));
				jObj.put("target_url", jarray.getJSONObject(pos).optString("target_url"));
				jObj.put("target_user_login", jarray.getJSONObject(pos).optString("target_user_login"));
				
				if (jObj!=null) mOpenHelper.update_content(jObj);
			} catch (JSONException e6) {
			}
			break;
			
		case 1:
			try {
				softnetclass.setLike(insertView,jarray.getJSONObject(pos) );
			} catch (JSONException e1) {
				Log.d("SC","BravivexClass.POST_LIKE="+e1.getMessage());
			}
			break;
			
			// The follow state from the reply drives the button and is written back into the row's
			// tag for the next toggle.
			case 19:
			
			try {
				new AQuery(insertView);
				boolean isfollowing = jarray.getJSONObject(pos).getBoolean("isfollowing");
				Button btn_follow = (Button) insertView.findViewById(R.id.follow_id);
				
				if (isfollowing) {
					btn_follow.setBackgroundResource(R.drawable.button_bg_highlight);
					btn_follow.setText("FOLLOWING");
					JSONObject jObj = (JSONObject) insertView.getTag();
					jObj.put("isfollowing",true);
				}
				else {
					btn_follow.setBackgroundResource(R.drawable.button_bg_transparent);
					btn_follow.setText("+FOLLOW");
					JSONObject jObj = (JSONObject) insertView.getTag();
					jObj.put("isfollowing",false);
				}
			} catch (JSONException e1) {
			}
		break;
		
		case 22:
			
			try {
				final JSONObject jObj = (JSONObject) insertView.getTag();
				boolean isbookmark = jarray.getJSONObject(pos).getBoolean("isbookmark");
				Button btn_bookmark = (Button) insertView.findViewById(R.id.bookmark_id);
				
				if (isbookmark) {
					btn_bookmark.setBackgroundResource(R.drawable.button_bg_highlight);
					// A bookmarked row shows BLOCKED for member status 3, ADMIN for 2 and
					// BOOKMARKED otherwise.
					if (jObj.getInt("member_status")==3) {
						btn_bookmark.setText("BLOCKED");
					}
					else if (jObj.getInt("member_status")==2) {
						btn_bookmark.setText("ADMIN");
					}
					else {
						btn_bookmark.setText("BOOKMARKED");
					}
					jObj.put("isbookmark",true);
				}
				else {
					btn_bookmark.setBackgroundResource(R.drawable.button_bg_transparent_grey);
					btn_bookmark.setText("+BOOKMARK");
					jObj.put("isbookmark",false);
				}
			} catch (JSONException e1) {
			}
			
		break;
		
		case 10:
			AQuery aq = new AQuery(insertView);
			JSONObject jObj = (JSONObject) insertView.getTag();
			try {
				jObj.put("myrating", jarray.getJSONObject(pos).getDouble("myrating"));
				jObj.put("rating",jarray.getJSONObject(pos).getDouble("rating"));
				jObj.put("total_rating",jarray.getJSONObject(pos).getInt("total_rating"));
				
				aq.id(R.id.tv_total_rating).text(jObj.getString("total_rating"));
				aq.id(R.id.tv_rating_value).text(String.format("%.2f",jObj.getDouble("rating")));
					
				RatingBar ratingbar = (RatingBar) insertView.findViewById(R.id.ratingBar1);
				ratingbar.setRating((float)jObj.getDouble("rating"));
			}
			catch (JSONException e5) {
			}
			break;
		
		case 47:
			AQuery aq1 = new AQuery(insertView);
			try {
				JSONObject jsonobj = (JSONObject) insertView.getTag();
				jsonobj.put("name",jarray.getJSONObject(pos).optString("name"));
				jsonobj.put("menu_desc",jarray.getJSONObject(pos).optString("menu_desc"));
				jsonobj.put("menu_category",jarray.getJSONObject(pos).optString("menu_category"));
				
				jsonobj.put("sub_category",jarray.getJSONObject(pos).optString("sub_category"));
				jsonobj.put("price_unit",jarray.getJSONObject(pos).optString("price_unit"));
				// The price uses the row's currency and its currency_format pattern.
				aq1.id(R.id.price_unit).text(jsonobj.getString("currency")+" "+String.format(jsonobj.getString("currency_format"),jsonobj.getDouble("price_unit")));
					
				aq1.id(R.id.profile_name).text(jsonobj.optString("name"));
				aq1.id(R.id.menu_desc).text(jsonobj.optString("menu_desc"));
				
			} catch (JSONException e3) {
			}
		break;
		
		case 61:
			try {
				send_message(61, null, jarray.getJSONObject(pos));
			} catch (JSONException e1) {
			}
			break;
		
		case 69:
			try {
				// Status 1 means the venue is now public: the owner buttons are hidden, and report
				// and bookmark are shown.
				if (jarray.getJSONObject(pos).optInt("STATUS")==1) {
					Button btn_makes_id = (Button) insertView.findViewById(R.id.make_public_id);
					btn_makes_id.setVisibility(View.GONE);
					
					Button btn_removes_id = (Button) insertView.findViewById(R.id.remove_id);
					btn_removes_id.setVisibility(View.GONE);
					
					Button btn_edit_id = (Button) insertView.findViewById(R.id.edit_id);
					btn_edit_id.setVisibility(View.GONE);
					
					Button btn_reports_id = (Button) insertView.findViewById(R.id.report_id);
					btn_reports_id.setVisibility(View.VISIBLE);
						
					Button btn_bookmarks_id = (Button) insertView.findViewById(R.id.bookmark_id);
					btn_bookmarks_id.setVisibility(View.VISIBLE);
						
					Button btn_post_id = (Button) insertView.findViewById(R.id.post_id);
					btn_post_id.setVisibility(View.GONE);
					
					Button btn_order_id = (Button) insertView.findViewById(R.id.order_id);
					btn_order_id.setVisibility(View.GONE);
					
					JSONObject jsonobj = (JSONObject) insertView.getTag();
					jsonobj.put("public_status", "PUBLIC");
				}
				else {
					showMsg("Not Allowed!");
				}
			} catch (JSONException e1) {
			}
		break;
		
		case 70:
				try {
					// Status 1 removes the venue card from the strip.
					if (jarray.getJSONObject(pos).optInt("STATUS")==1) {
						hrl2.removeView(insertView);
					}
					else {
						showMsg("Not Allowed!");
					}
				} catch (JSONException e1) {
				}
				break;
			
		case 34:
		case 54:
			try {
				update_layer(item_id,insertView,jarray.getJSONObject(pos));
			} catch (JSONException e) {
			}
			break;
			
		case 16:
			LinearLayout hrl1 = null;
			// Modes 0 and 2 add the clock and an ad after the first row, as load_table does,
			// before the base class inserts the row.
			if (mode==0||mode==2) {
				if (pos==1) {
					if (ClockView==null&&solat_time_enabled) {
						ClockView = InsertClockView();
						if (ClockView!=null) {
						hrl1 = (LinearLayout) TitleView.findViewById(R.id.event_list_buttons0);
						hrl1.addView(ClockView);
						if (!opengl) {
							set_display_style();
							mWaktuSolatClock.LastMinute=-1;
							mRedrawHandler.sleep(500);
							}
						}
					}
					
					View v = InsertAdmobAds();
					
					if (v!=null) {
					if (mode==2) {
					if (BottomView!=null) {
						if (rl.getChildCount()>0) 
							rl.addView(v,rl.getChildCount()-1);
						else rl.addView(v,rl.getChildCount());
					}
					else rl.addView(v,rl.getChildCount());
					}
					else {
					if (BottomView!=null) {
					if (rl.getChildCount()>0) 
						rl.addView(v,rl.getChildCount()-1);
					else rl.addView(v,rl.getChildCount());
					}
					else rl.addView(v,rl.getChildCount());
					}
					}
				}
			}
			super.InsertItems(item_id,insertView,jarray,pos);
			break;
			
			case 20:
				JSONObject jsonobj;
				try {
					jsonobj = jarray.getJSONObject(pos);
				// Each reply object carries a cmd naming the card or setting it updates.
				int cmd = jsonobj.optInt("cmd");
				// server command carried in the reply
				switch (cmd) {

				case 200:
					Log.d("post", jsonobj.toString());
					break;
				// activate 1 stores 501 points and YES in the helper. Any other value stores 0
				// points and NO.
				case 1000:
					if (jsonobj.has("activate")) {
					int activate_value = jsonobj.optInt("activate");
					if (activate_value==1) {
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("activate", activate_value);
						editor.putFloat(prefs.getString("point_value_section", "point_val"), 501);
						mOpenHelper.updateActivateOk("YES");
						editor.commit();
						}
					else {
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("activate", activate_value);
						editor.putFloat(prefs.getString("point_value_section", "point_val"), 0F);
						mOpenHelper.updateActivateOk("NO");
						editor.commit();
					}
					}
				break;
				case 1150:
					// Sets the renderer's notification indicator colour, using a second colour
					// when notify_status is active.
					if (jsonobj.has("notify_status") && mRenderer != null) {
					mRenderer.next_notification_status = new float[] {0.45F,0.45F,0.45F,0.45F};
					if (jsonobj.optString("notify_status").equals("active")) {
						mRenderer.next_notification_status = new float[] {0.45F,0.45F,0.85F,0.65F};
						}
					}
				break;
				
				case 1050:
					// Stores each month's offset symbol as {year}_{month}_maxday in the hijri meta
					// group, which HijriImportantDates reads.
					if (jsonobj.has("hijri")) {
						JSONArray jArr = jsonobj.getJSONArray("hijri");
						Log.d("hijri_follow",jArr.toString());
						for (int i=0;i<jArr.length();i++) {
							JSONObject jsonObj = jArr.getJSONObject(i);
							Log.d("hijri.calendar",jsonobj.toString());
							String max_day = jsonObj.optString("offset_symbol");
							String key = jsonObj.optString("year")+"_"+jsonObj.optString("month")+"_maxday";
							mOpenHelper.save_meta_data("hijri", key, max_day);
							Log.d("hijri_key","svr: "+key+":"+max_day);
						}
					}
					break;
					
				case 910:
						newversion = jsonobj.optString("version");
						
						Log.d("version","ver:"+newversion+" ver:"+getAppVersionName());
						// A matching version hides the update link. A different one shows the
						// newer-version notice.
						if (newversion.equals(getAppVersionName())) {
							if (date_setting!=null) {
								TextView tv = (TextView) date_setting.findViewById(R.id.update_app);
								tv.setVisibility(View.GONE);
							}
						}
						else {
							if (date_setting!=null) {
								TextView app_version = (TextView) date_setting.findViewById(R.id.id_app_version);
								app_version.setText("A newer version of actif solat lite is available.");
								}
						}
				break;
				case 900:
					insertHadith(jsonobj);
					Log.d("quran", jsonobj.toString());
				break;
				case 250:
					insertQuranAyah(jsonobj);
					if (!login_ok) insert_ads();
					Log.d("quran", jsonobj.toString());
				break;
				
				case 911:
				if (jsonobj.optInt("idd")==0) {
					msgArray = new JSONArray();
					}
					if (msgArray!=null) msgArray.put(jsonobj);
				
				break;
					
				case 300:
					LinearLayout vrl0 = (LinearLayout) TitleView.findViewById(R.id.event_list_buttons0);
					if (remove_ads!=null) {
						vrl0.removeView(remove_ads);
						remove_ads=null;
					}
					
					// The settings card is built unless the app is activated and the user is
					// logged in. The old card is removed first, so it is not added twice.
					if (!(get_activate()&&login_ok)) {
						
						LayoutInflater service = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						ViewGroup.LayoutParams vparam =  new ViewGroup.LayoutParams(viewWidth*3,ViewGroup.LayoutParams.WRAP_CONTENT);
							date_setting = service.inflate(R.layout.date_time_settings, null);
						
							TimeZone tz = TimeZone.getDefault();
							// Offset in hours with a sign, e.g. 19,800,000 ms gives +5.50.
							double mGMTOffset = tz.getOffset(new Date().getTime())/3.6E06F;
						
							TextView tv = (TextView) date_setting.findViewById(R.id.id_gmt_offset_value);
							if (mGMTOffset>0) tv.setText(String.format("+%.02f", mGMTOffset));
							else tv.setText(String.format("%.02f", mGMTOffset));
							
							date_setting.findViewById(R.id.date_time_setting).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
											context.startActivity(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS));
									}
									catch (Exception e) {
							        
									}
								}
							});
							
							date_setting.findViewById(R.id.update_app).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(Intent.ACTION_VIEW);
									try {
										intent.setData(Uri.parse("market://details?id=com.bravivex.prayertime"));
										context.startActivity(intent);
									}
									catch (Exception ee2) {
							        
									}
								}
							});
							
							date_setting.findViewById(R.id.auto_play_quran_setting).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										PlayQuranActivity.QuickSetting(context);
									}
									catch (Exception ee2) {
							        
									}
								}
							});
							
							
							ViewGroup.LayoutParams params =  new ViewGroup.LayoutParams(
							vparam.width,ViewGroup.LayoutParams.WRAP_CONTENT);
							date_setting.setLayoutParams(params);
						
							if (newversion.equals(getAppVersionName())) {
								if (date_setting!=null) {
									TextView tv11 = (TextView) date_setting.findViewById(R.id.update_app);
									tv11.setVisibility(View.GONE);
								}
							}
							else {
								if (date_setting!=null) {
									TextView app_version = (TextView) date_setting.findViewById(R.id.id_app_version);
									app_version.setText("A newer version of actif solat lite is available.");
									}
							}
							
							// Reading position for whole-chapter playback. Empty values read as
							// sura 1, verse 0.
							String sura = mOpenHelper.get_meta_data("read_whole_chapter","sura");
							
							int int_sura = 1;
							if (sura.length()>0) {
								int_sura= Integer.valueOf(sura);
							}
							
							String verse = mOpenHelper.get_meta_data("read_whole_chapter","verse");
							int int_verse = 0;
							if (verse.length()>0) {
								int_verse= Integer.valueOf(verse);
							}
							
							TextView verse_sura = (TextView) date_setting.findViewById(R.id.auto_verse_sura);
							verse_sura.setText("Current Sura:"+int_sura+ " Verse:"+int_verse);
							
							
							date_setting.findViewById(R.id.reset_auto_play_sura_ayah).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										String sura = mOpenHelper.get_meta_data("read_whole_chapter","sura");
										int int_sura = 1;
										if (sura.length()>0) {
											int_sura= Integer.valueOf(sura);
										}
										String verse = mOpenHelper.get_meta_data("read_whole_chapter","verse");
										int int_verse = 0;
										if (verse.length()>0) {
											int_verse= Integer.valueOf(verse);
										}
										
										AlertDialog.Builder alert = new AlertDialog.Builder(context);
										
										LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
										search_ayah = inflater.inflate(R.layout.search_ayah,null);
										
										EditText etSura = (EditText) search_ayah.findViewById(R.id.sura_id);
										etSura.setText(String.valueOf(int_sura));
										
										EditText etAyah = (EditText) search_ayah.findViewById(R.id.ayah_id);
										etAyah.setText(String.valueOf(int_verse));
										
										alert.setView(search_ayah);
										alert.setTitle("Reset Position?")
									    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
									        @Override
									        public void onClick(DialogInterface dialog, int which) {
									        	EditText req2  = (EditText) search_ayah.findViewById(R.id.sura_id);
									        	int suraID;
									        	try {
									        		suraID = Integer.valueOf(req2.getText().toString());
									        		String sura_data = SignageApplication.getQuranDB(context).get_meta_data("quranic","sura_list");
									        			// The new position is saved only when the sura id is
									        			// in the stored sura list. The verse text is stored
									        			// as typed.
									        			if (sura_data.length()>0) {
									        				try {
									        					int suraID_found = 0;
									        					JSONArray arr = new JSONArray(sura_data);
									        					for (int i=0;i<arr.length();i++) {
									        						if (arr.getJSONObject(i).optInt("suraID")==suraID) {
									        							suraID_found = suraID;
									        							EditText req3 =(EditText) search_ayah.findViewById(R.id.ayah_id);
									        							
									        							mOpenHelper.save_meta_data("read_whole_chapter","sura",String.valueOf(suraID_found));
									        							mOpenHelper.save_meta_data("read_whole_chapter","verse",req3.getText().toString());
									        							
									        							String sura = mOpenHelper.get_meta_data("read_whole_chapter","sura");
									        							
									        							int int_sura = 1;
									        							if (sura.length()>0) {
									        								int_sura= Integer.valueOf(sura);
									        							}
									        							
									        							String verse = mOpenHelper.get_meta_data("read_whole_chapter","verse");
									        							int int_verse = 0;
									        							if (verse.length()>0) {
									        								int_verse= Integer.valueOf(verse);
									        							}
									        							
									        							
									        							TextView verse_sura = (TextView) date_setting.findViewById(R.id.auto_verse_sura);
									        							verse_sura.setText("Current Sura:"+int_sura+ " Verse:"+int_verse);
									        							break;
									        						}
									        					}
									        				}
									        				catch (JSONException e) {
									        				}
									        			}
									        	}
									        	catch (NumberFormatException e) {
									        	}
									        }
									    })
									    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
									        @Override
									        public void onClick(DialogInterface dialog, int which) {
									        }
									    })
									     .setIcon(R.drawable.ic_action_timeline_list_grid_list_icon)
									     .show();
									}
									catch (Exception e) {
										Log.d("error",e.getMessage());
							        
									}
								}
							});
							
							
							vrl0.addView(date_setting,1);
							remove_ads = date_setting;
						
						// The stored messages are shown again after the card has been rebuilt.
						if (msgArray!=null) {
						for (int i=0;i<msgArray.length();i++) {
							try {
							insertMessage(msgArray.getJSONObject(i));
							}
							catch (JSONException e) {
							}
						}
					}
					}
					break;
					
				default:
					break;
				}
				
				} catch (JSONException ee) {
				}
			
			break;
			
		case 306:
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				try {
					intent.setData(Uri.parse("https://www.prayer-app.example/index.php?force=1&side_id=id_subscribe&login_session="
							+ jarray.getJSONObject(pos).optString("login_session")));
					context.startActivity(intent);
				} catch (JSONException e1) {
				}
			}
			break;
			
		case 1000:
			
			try {
				// This always reads element 0, whatever pos is.
				JSONObject jObj1 = jarray.getJSONObject(0);
				if (jObj1.getString("STATUS").equals("OK")) {
					
					Log.d("CAFE",jarray.getJSONObject(0).toString(4));
					// regid holds the token read in getUrl case 1000.
					storeRegistrationId(regid,jarray.getJSONObject(0));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				Log.d("CAFE",e.getMessage());
			}
			
			
			break;
			
		case 1050:
			try {
				JSONObject jObj1 = jarray.getJSONObject(pos);
				View child = this.InsertHadith(jObj1);
				LinearLayout content_layer = (LinearLayout) hadithoftheday.findViewById(R.id.content_id);
				content_layer.removeAllViews();
				hadithoftheday.setTag(jObj1);
				content_layer.addView(child);
				Button btn_next = (Button) hadithoftheday.findViewById(R.id.id_venue_more);
				btn_next.setEnabled(true);
				
			}
			catch (JSONException e1) {
			}
			
			break;
		case 31:
			try {
				JSONObject jObj1 = jarray.getJSONObject(pos);
				// Each venue is cached in the database and added to the strip as a card three
				// units wide.
				View child = this.add_nearby(jObj1);
				if (child!=null) {
					mOpenHelper.add_venue(jObj1, "nearby");
					child.setLayoutParams(new ViewGroup.LayoutParams(viewWidth*3,viewWidth));
					hrl2.addView(child);
				}
			}
			catch (JSONException e1) {
			}
			
			break;
			
		case 43:
			update_nearby(insertView);
			break;
			
		default:
			  break;
		}
	}
    
    
        
    /**
     * Creates the strip and points hrl3 at its row before add_solat_time_value fills it.
     */
    protected View SolatListing()
    {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v2= inflater.inflate(R.layout.horiz_time_listing, null);
        hrl3=( LinearLayout ) v2.findViewById(R.id.shapeLayout);
        add_solat_time_value();  
        return v2;
    }
    
    /**
     * Appends seven day columns to hrl3: today first, then the six days after it. The 24-hour and
     * English preferences come from mRenderer, or without it (bitmap clock) from mWaktuSolatClock
     * and prefEnglish.
     */
    protected void add_solat_time_value()
    {
        boolean f24 = mRenderer != null ? mRenderer.pref24hrFormat : mWaktuSolatClock.pref24hrFormat;
        boolean english = mRenderer != null ? mRenderer.prefEnglish : prefEnglish;
        Calendar cal=Calendar.getInstance();
        int dyear=cal.get(Calendar.YEAR);
        int dmonth=cal.get(Calendar.MONTH)+1;
        int dday=cal.get(Calendar.DAY_OF_MONTH);
        DSolatCalc solatcalc = new DSolatCalc(context);
        solatcalc.reloadOffset();
        solatcalc.hijri_date="";
        solatcalc.JakimIsyak="";
        solatcalc.cal=cal;
        solatcalc.calc_GLT=this.GLT;
        solatcalc.calc_GBT=this.GBT;
        solatcalc.GMT=this.GMT;
        solatcalc.ignored_timed=true;
        solatcalc.do_hijri_calc=true;
        solatcalc.Format24hr=f24;
        solatcalc.CalcSolatTime(english,context, dyear, dmonth, dday, "waktusolat",true);
        add_solat_time(solatcalc,cal);
    
        // cal advances by one day per block, and Calendar rolls over month and year, so the day
        // after a month's last day is the 1st of the next month.
        cal.add(Calendar.DAY_OF_MONTH,1);dyear=cal.get(Calendar.YEAR);
        dmonth=cal.get(Calendar.MONTH)+1;
        dday=cal.get(Calendar.DAY_OF_MONTH);
        solatcalc = new DSolatCalc(context);
        solatcalc.reloadOffset();
        solatcalc.hijri_date="";
        solatcalc.JakimIsyak="";
        solatcalc.cal=cal;
        solatcalc.calc_GLT=this.GLT;
        solatcalc.calc_GBT=this.GBT;
        solatcalc.GMT=this.GMT;
        solatcalc.ignored_timed=true;
        solatcalc.do_hijri_calc=true;
        solatcalc.Format24hr=f24;
        solatcalc.CalcSolatTime(english,context, dyear, dmonth, dday, "waktusolat",true);
        add_solat_time(solatcalc,cal);
        
        cal.add(Calendar.DAY_OF_MONTH,1);dyear=cal.get(Calendar.YEAR);
        dmonth=cal.get(Calendar.MONTH)+1;
        dday=cal.get(Calendar.DAY_OF_MONTH);
        solatcalc = new DSolatCalc(context);
        solatcalc.reloadOffset();
        solatcalc.hijri_date="";
        solatcalc.JakimIsyak="";
        solatcalc.cal=cal;
        solatcalc.calc_GLT=this.GLT;
        solatcalc.calc_GBT=this.GBT;
        solatcalc.GMT=this.GMT;
        solatcalc.ignored_timed=true;
        solatcalc.do_hijri_calc=true;
        solatcalc.Format24hr=f24;
        solatcalc.CalcSolatTime(english,context, dyear, dmonth, dday, "waktusolat",true);
        add_solat_time(solatcalc,cal);
        
        cal.add(Calendar.DAY_OF_MONTH,1);dyear=cal.get(Calendar.YEAR);
        dmonth=cal.get(Calendar.MONTH)+1;
        dday=cal.get(Calendar.DAY_OF_MONTH);
        solatcalc = new DSolatCalc(context);
        solatcalc.reloadOffset();
        solatcalc.hijri_date="";
        solatcalc.JakimIsyak="";
        solatcalc.cal=cal;
        solatcalc.calc_GLT=this.GLT;
        solatcalc.calc_GBT=this.GBT;
        solatcalc.GMT=this.GMT;
        solatcalc.ignored_timed=true;
        solatcalc.do_hijri_calc=true;
        solatcalc.Format24hr=f24;
        solatcalc.CalcSolatTime(english,context, dyear, dmonth, dday, "waktusolat",true);
        add_solat_time(solatcalc,cal);
        
        cal.add(Calendar.DAY_OF_MONTH,1);dyear=cal.get(Calendar.YEAR);
        dmonth=cal.get(Calendar.MONTH)+1;
        dday=cal.get(Calendar.DAY_OF_MONTH);
        solatcalc = new DSolatCalc(context);
        solatcalc.reloadOffset();
        solatcalc.hijri_date="";
        solatcalc.JakimIsyak="";
        solatcalc.cal=cal;
        solatcalc.calc_GLT=this.GLT;
        solatcalc.calc_GBT=this.GBT;
        solatcalc.GMT=this.GMT;
        solatcalc.ignored_timed=true;
        solatcalc.do_hijri_calc=true;
        solatcalc.Format24hr=f24;
        solatcalc.CalcSolatTime(english,context, dyear, dmonth, dday, "waktusolat",true);
        add_solat_time(solatcalc,cal);
        
        cal.add(Calendar.DAY_OF_MONTH,1);dyear=cal.get(Calendar.YEAR);
        dmonth=cal.get(Calendar.MONTH)+1;
        dday=cal.get(Calendar.DAY_OF_MONTH);
        solatcalc = new DSolatCalc(context);
        solatcalc.reloadOffset();
        solatcalc.hijri_date="";
        solatcalc.JakimIsyak="";
        solatcalc.cal=cal;
        solatcalc.calc_GLT=this.GLT;
        solatcalc.calc_GBT=this.GBT;
        solatcalc.GMT=this.GMT;
        solatcalc.ignored_timed=true;
        solatcalc.do_hijri_calc=true;
        solatcalc.Format24hr=f24;
        solatcalc.CalcSolatTime(english,context, dyear, dmonth, dday, "waktusolat",true);
        add_solat_time(solatcalc,cal);
        
        cal.add(Calendar.DAY_OF_MONTH,1);dyear=cal.get(Calendar.YEAR);
        dmonth=cal.get(Calendar.MONTH)+1;
        dday=cal.get(Calendar.DAY_OF_MONTH);
        solatcalc = new DSolatCalc(context);
        solatcalc.reloadOffset();
        solatcalc.hijri_date="";
        solatcalc.JakimIsyak="";
        solatcalc.cal=cal;
        solatcalc.calc_GLT=this.GLT;
        solatcalc.calc_GBT=this.GBT;
        solatcalc.GMT=this.GMT;
        solatcalc.ignored_timed=true;
        solatcalc.do_hijri_calc=true;
        solatcalc.Format24hr=f24;
        solatcalc.CalcSolatTime(english,context, dyear, dmonth, dday, "waktusolat",true);
        add_solat_time(solatcalc,cal);

    }
    
     /**
      * One column: the date in the calculator's format, the Hijri date and the eight times.
      */
     public void add_solat_time(DSolatCalc solatcalc,Calendar cal)
    {
        LayoutInflater mInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View waktuSolat=mInflater.inflate(R.layout.solat_time_view, null);
        waktuSolat.setLayoutParams(new ViewGroup.LayoutParams(viewWidth*3, ViewGroup.LayoutParams.WRAP_CONTENT) );
    
        TextView tv=(TextView)waktuSolat.findViewById(R.id.id_waktu_date);
        tv.setText(DateFormat.format(solatcalc.mDateFormat,cal).toString());
        //hijri date
        tv=(TextView)waktuSolat.findViewById(R.id.id_waktu_date_hijri);
        tv.setText(solatcalc.hijri_date);
        
        tv=(TextView)waktuSolat.findViewById(R.id.id_waktu_imsak);
        tv.setText(solatcalc.JakimImsak);
        
        tv=(TextView)waktuSolat.findViewById(R.id.id_waktu_fajr);
        tv.setText(solatcalc.JakimSubuh);
        
        tv=(TextView)waktuSolat.findViewById(R.id.id_waktu_syuruk);
        tv.setText(solatcalc.JakimSyuruk);
        tv=(TextView)waktuSolat.findViewById(R.id.id_waktu_dhuha);
        tv.setText(solatcalc.DhuhaTime);

        tv=(TextView)waktuSolat.findViewById(R.id.id_waktu_zohor);
        tv.setText(solatcalc.JakimZohor);
        
        tv=(TextView)waktuSolat.findViewById(R.id.id_waktu_asar);
        tv.setText(solatcalc.JakimAsar);
        
        tv=(TextView)waktuSolat.findViewById(R.id.id_waktu_maghrib);
        tv.setText(solatcalc.JakimMaghrib);
        
        tv=(TextView)waktuSolat.findViewById(R.id.id_waktu_isyak);
        tv.setText(solatcalc.JakimIsyak);
        
        this.hrl3.addView(waktuSolat);
    }
    
    /**
     * Creates a venue card tagged with its JSON and fills it through update_nearby.
     */
    public View add_nearby(JSONObject o){
        LayoutInflater mInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = mInflater.inflate(R.layout.mycafe_grid5, null);
        v.setTag(o);
        update_nearby(v);
        return v;
    }
     /**
      * Locale.ENGLISH keeps a dot as the decimal separator, e.g. 3.1597 becomes 3.159700. The maps
      * app is tried first, then any viewer, then a toast is shown.
      */
     public void NavigateRoute (double lat,double lon){
          String LATLNG= "%f,%f (%s)";
          String MAPS="http://maps.google.com/maps?&daddr="+LATLNG;
          //%f = lat, %f = lon, %s = (your marker label)
          String URL=String.format(Locale.ENGLISH, MAPS, lat,lon,"");
          Intent maps_intent=new Intent(android.content.Intent.ACTION_VIEW, 
              Uri.parse(URL));
          maps_intent.setClassName("com.google.android.apps.maps",   
              "com.google.android.maps.MapsActivity"); 
          try {
              context.startActivity(maps_intent);
          } catch (ActivityNotFoundException ex) {
              try 
              {
                  Intent view_intent=new Intent(android.content.Intent.ACTION_VIEW, 
                      Uri.parse(URL));
                  context.startActivity(view_intent);
              } catch (ActivityNotFoundException innerEx) {
                  Toast.makeText(context, "Please install a maps application",
                      Toast.LENGTH_LONG).show();
              }
          }
      }
    /**
     * Fills a venue card and wires its buttons from the tag JSON. Owners of a non-public venue see
     * publish and remove. Others see navigate, while bookmark and report start hidden here. A
     * missing isbookmark, member_status or public_status throws and leaves the card half filled.
     */
    void update_nearby(View rowView)
    {
        JSONObject o=(JSONObject)rowView.getTag();
        try{
        if (o.optString("public_status").equals("PUBLIC"))
        {
            rowView.findViewById(R.id.make_public_id).setVisibility(View.GONE);
            rowView.findViewById(R.id.remove_id).setVisibility(View.GONE);
        }    
        rowView.findViewById(R.id.edit_id).setVisibility(View.GONE);
        rowView.findViewById(R.id.order_id).setVisibility(View.GONE);
        
        boolean bmatch=o.getBoolean("isbookmark");//if false, allow add bookmark
        int member_status=o.getInt("member_status");
        int current_event=0;
        int ongoing_event=0;
        ongoing_event=o.optInt("ongoing_event");
        
        TextView ed=(TextView)rowView.findViewById(R.id.ongoing_event);
        // The event counters are filled but hidden. A zero count is drawn in dark grey.
        if (ongoing_event==0)
            ed.setTextColor(Color.rgb(64, 64, 64));//dark grey
        ed.setText(""+ongoing_event);
        ed.setVisibility(View.GONE);
        
        current_event=o.optInt("future_event");
        ed=(TextView)rowView.findViewById(R.id.future_event);
        ed.setText(""+current_event);
        ed.setVisibility(View.GONE);
        
        
        ed=(TextView)rowView.findViewById(R.id.ongoing_event);
        ed.setTag(o);
        ed.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                JSONObject o0=(JSONObject)v.getTag();
                    //show ongoing
                    String venueid=o0.optString("venueid");
                    Intent browserIntent=new Intent(MyCafeFront.this.context, CafeActivity.class);
                    browserIntent.putExtra("userid", userid);
                    if (!o0.optString("public_status").equals("PUBLIC"))
                        browserIntent.putExtra("edit_enabled", true);
                    browserIntent.putExtra("venueid", venueid);
                    context.startActivity(browserIntent);
            }
        });
        ed=(TextView)rowView.findViewById(R.id.future_event);
        ed.setTag(o);
        ed.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                JSONObject o0=(JSONObject)v.getTag();
                    String venueid=o0.optString("venueid");
                    Intent browserIntent=new Intent(MyCafeFront.this.context, CafeActivity.class);
                    browserIntent.putExtra("userid", userid);
                    if (!o0.optString("public_status").equals("PUBLIC"))
                        browserIntent.putExtra("edit_enabled", true);
                    browserIntent.putExtra("venueid", venueid);
                    context.startActivity(browserIntent);
            }
        });
        
        View b;
        String public_status=o.getString("public_status");
        if (public_status.equals("PUBLIC"))
        {
            String type=o.optString("venue_type");
            if (type.equals("restaurant"))
            {
            }
        }
            
            
            
        b= rowView.findViewById(R.id.order_id);    
        b.setTag(rowView);
        b.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The action buttons wait until loading has finished.
                if (bloading || !data_loaded)
                {
                    showMsg("Busy!");
                    return;
                }
                JSONObject o0=(JSONObject)((View)v.getTag()).getTag();
                
                if (!login_ok)
                {
                    showMsg("Please Register!");
                    return;
                }
                else
                {
                    Intent browserIntent=new Intent(MyCafeFront.this.context, OrderActivity.class);
                    browserIntent.putExtra("userid", userid);
                    browserIntent.putExtra("profile_id", userid);
                    browserIntent.putExtra("venueid", o0.optString("venueid"));
                    context.startActivity(browserIntent);
                }
            }
        });  
        
        
        if (o.optString("user_id").equals(userid))
        {
            if (!o.getString("public_status").equals("PUBLIC"))
            {
                rowView.findViewById(R.id.post_id).setVisibility(View.GONE);
                rowView.findViewById(R.id.bookmark_id).setVisibility(View.GONE);
                rowView.findViewById(R.id.report_id).setVisibility(View.GONE);
            
                rowView.findViewById(R.id.make_public_id).setVisibility(View.VISIBLE);
                b= rowView.findViewById(R.id.make_public_id);
                b.setTag(rowView);
                b.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        if (bloading||!data_loaded)
                        {
                            showMsg("Busy!");
                            return;    
                        }
                        v.setBackgroundResource(R.drawable.button_bg_highlight);
                        View rv= (View)v.getTag();
                        JSONObject o= (JSONObject)rv.getTag();
                        do_server_action(69,rv,null);
                    }
                });
                rowView.findViewById(R.id.remove_id).setVisibility(View.VISIBLE);
                b= rowView.findViewById(R.id.remove_id);
                b.setTag(rowView);
                b.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        if (bloading||!data_loaded)
                        {
                            showMsg("Busy!");
                            return;    
                        }
                        v.setBackgroundResource(R.drawable.button_bg_highlight);
                        View rv= (View)v.getTag();
                        JSONObject o= (JSONObject)rv.getTag();
                        do_server_action(70,rv,null);
                    }
                });
            } 
        }
        else
        {
            Log.d("notequal", o.optString("user_id"));
        }
        
        String imgurl=o.optString("url_link");
        
        AQuery androidQuery = new AQuery(rowView);
        Button btnPost=(Button) rowView.findViewById(R.id.post_id);
        btnPost.setTag(rowView);
        btnPost.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                 JSONObject o=(JSONObject)((View)v.getTag()).getTag();
                 NavigateRoute(o.optDouble("lat"),o.optDouble("lng"));
            }});

        Button btnBook=(Button) rowView.findViewById(R.id.bookmark_id);
        btnBook.setVisibility(View.GONE);
        if (bmatch)
        {
            btnBook.setBackgroundResource(R.drawable.button_bg_highlight);
            if (member_status==4)
                btnBook.setText("MEMBER");
            else if (member_status==3)
                btnBook.setText("BLOCKED");
            else if (member_status==2)
                btnBook.setText("ADMIN");
            else
                btnBook.setText("BOOKMARKED");    
        }
        else
        {
            btnBook.setBackgroundResource(R.drawable.button_bg_transparent_grey);
            btnBook.setText("+BOOKMARK");
        }
    
        btnBook.setTag(rowView);
        btnBook.setOnClickListener( new OnClickListener() {        
            public void onClick(View v) {
                if (!data_loaded)
                {
                    return;
                }
                View rv=null;
                try {
                    rv=(View)v.getTag();
                    JSONObject o=(JSONObject)rv.getTag();
                if (!login_ok)
                {
                    showMsg("Please Register!");
                    return;
                }
                else
                {
                    // Only member status 0 can bookmark. The button turns green until the reply
                    // arrives.
                    if (o.getInt("member_status")==0)
                    {  
                        v.setBackgroundColor(Color.GREEN);
                        if (!do_svr_action(22 ,rv,null,true)){
                            showMsg("process busy!");
                            return;
                        }
                    } 
                }
                } catch (JSONException e) {
                    Log.d("MM",e.getMessage());
                }
            }});
         
        Button btnReport=(Button) rowView.findViewById(R.id.report_id);
        btnReport.setTag(rowView);
        
        btnReport.setVisibility(View.GONE);
            btnReport.setOnClickListener( new OnClickListener() {        
                public void onClick(View v) {
                    if (bloading || !data_loaded)
                    {
                        return;
                    }
                    
                    if (!login_ok)
                    {
                        showMsg("Please Register!");
                        return;
                    }
                    else
                    {
                        View rv=(View)v.getTag();
                        JSONObject o=(JSONObject)rv.getTag();    
                        reportVenue(rv);
                    }
                    }});
        
        
        
        androidQuery.id(R.id.tv_file_desc).text(o.optString("name"));
        String addr=o.optString("locality");
        String city=o.optString("city");
        String location="";
        // The location reads locality, city when both exist, and city alone otherwise.
        if (addr.length()>0 && o.optString("city").length()>0)
            location=addr + ", " + city;
        else
            location=city;
        
        if (location.length()>0)
        {
            androidQuery.id(R.id.tv_location).text(location);
            ((TextView)rowView.findViewById(R.id.tv_location)).setVisibility(View.VISIBLE);
        }    
        else
            ((TextView)rowView.findViewById(R.id.tv_location)).setVisibility(View.GONE);
        
        
        if (o.optString("venue_desc").length()==0)
        {
            
            ((TextView)rowView.findViewById(R.id.tv_desc)).setVisibility(View.GONE);
        }
        else
        {
            androidQuery.id(R.id.tv_desc).text(o.optString("venue_desc"));
            ((TextView)rowView.findViewById(R.id.tv_desc)).setVisibility(View.VISIBLE);
        }    
        float dst= Float.valueOf(o.optString("distance"));
        // miles to km
        double dstKm=dst*1.609344;
        String distance= String.format("%.2f km", dstKm); 
        androidQuery.id(R.id.tv_distance).text(distance);
        
        BitmapAjaxCallback cb=new BitmapAjaxCallback(){
        
            @Override
            public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
              
            if (bm!=null)
            {
                    iv.setImageBitmap(GLClockDesign.getCircularBitmap(bm));
            }
        
            }
        };
        // The image fades in and ratio(1) keeps it square. When no bitmap comes back, the view
        // keeps its default image.
        cb.url(imgurl).animation(AQuery.FADE_IN).ratio(1);
        androidQuery.id(R.id.mosque_image).image(cb);     
    }catch (JSONException e) {
    }
    }
    /**
     * Returns an ad view, or null when the app is activated and the user logged in. The inmobi
     * network gets its layout as it is. Otherwise an AdMob banner is loaded, with logging
     * listeners when logged out and activated, and a toast listener in the remaining cases.
     */
    protected View InsertAdmobAds() {
        Log.d("ads","inseradmob");
        LayoutInflater mInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        String ads_network=SolatApplication.get_ads_network();
        if (get_activate()){
            if (login_ok)
                return null;
        }
        Log.d("ads","inseradmob:1");
        if (ads_network.equals("inmobi"))
        { 
            return mInflater.inflate(R.layout.inmobi_ads, null);
        }
        else
        {
            boolean activate=mOpenHelper.isActivate();    
            if (!login_ok && activate) { 
                Log.d("ads","inseradmob:2");
                View v=mInflater.inflate(R.layout.admob_ads_lite, null);
                AdView mAdView = (AdView) v.findViewById(R.id.adView1);
                if (mAdView!=null)
                {
                    Log.d("ads","inseradmob:3");
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                    Log.d("ads","unitid:"+mAdView.getAdUnitId());
                    mAdView.setAdListener(new AdListener(){
                        @Override
                        public void onAdLoaded() {
                            Log.d("ads","inseradmob:4 loaded!");
                    
                        }

                    
                        @Override
                        public void onAdOpened() {
                            
                            Log.d("ads","inseradmob:6 adopened!");
                        }
                        
                        @Override
                        public void onAdClicked() {
                            Log.d("ads","inseradmob:7 clicked!");
                                   
                        }
                        
                        @Override
                        public void onAdClosed() {
                            Log.d("ads","inseradmob:9 closed!");
                            
                        }
                    });
                }
                return v;
            }
            else
            {
                View v=mInflater.inflate(R.layout.admob_ads_lite, null);
                AdView mAdView = (AdView) v.findViewById(R.id.adView1);
                if (mAdView!=null)
                {
                    mAdView.setAdListener(new ToastAdListener(context));
                    
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                }
                return v;
            }
        }    
        
    }//end method InsertAdmobAds
    
    
     /**
      * Tracks paging state from each timeline row before it is inserted. IDNews takes the row key,
      * and list style 1 records id only. Mode 0 sets tarikh to each row's date and ftarikh to the
      * first one's (when result arrives false), mode 1 updates ftarikh, and mode 2 updates tarikh.
      */
     @Override
     protected boolean onPreprocess(int id,View v,JSONObject o,boolean result) 
     { 
        try 
        {
		    switch (id){
                case 16:
                {
                    IDNews=o.getInt(keyid);
                    int _mode=mode;
                    if (o.has("mode"))
                        _mode=o.getInt("mode"); 
                    if (list_style==1)
                    {
                        if (o.has("id")){
                            id_2= o.getInt("id");
                            if (_mode==0&&!result)
                                result=true;    
                            if (_mode==1&&!result)
                                result=true;
                            
                        }
                        break;
                    }
                    if (_mode==0)
                    {
                        String s= o.getString("post_date");
                        tarikh=s;
                        if (!result)
                        {
                            ftarikh=s;
                            result=true;
                        }
                    }
                    if (_mode==1)
                    {
                        String s= o.getString("post_date");
                        ftarikh=s;
                    }
                    if (_mode==2)
                    {
                        String s= o.getString("post_date");
                        tarikh=s;
                    }
                    
                    break;
                }
                
            }
        } catch (JSONException e) {
            
        }
        return result;
     }

    /**
     * Only the first fix starts loading. With proceed it calls firstLoad; otherwise it chooses
     * posts (20), venues (31) or registration and messages (61) from the cached venue count,
     * auto_nearby_venue, login state and post_nearby. Later fixes go to
     * set_location_changed(true).
     */
    @Override
    public void LocationChanged(Location location) {
        mCurrentLocation = location;
        if (!location_changed_loaded) {
            location_changed_loaded = true;
            bfirst_loaded = false;
            data_loaded = false;
            if (!proceed) {
                Log.d("WS", "LocationChanged");
                if (mOpenHelper.get_total_nearby_venue("nearby") == 0) {
                    Log.d("WS", "LocationChanged total nearby=0");
                    if (auto_nearby_venue) {
                        Log.d("coreasync", "cmd:31 trace:5");
                        do_svr_action(31, null, null, true);
                    } else if (login_ok) {
                        if (!register_gcm_id())
                            do_svr_action(61, null, null, true);
                    }
                } else {
                    if (auto_nearby_venue) {
                        Log.d("coreasync", "cmd:31 trace:6");
                        if (post_nearby) {
                            first_load = true;
                            do_svr_action(20, null, null, true);
                        } else
                            do_svr_action(31, null, null, true);
                    } else {
                        if (login_ok) {
                            if (post_nearby) {
                                first_load = true;
                                do_svr_action(20, null, null, true);
                            } else {
                                if (!register_gcm_id())
                                    do_svr_action(61, null, null, true);
                            }
                        } else {
                            if (post_nearby) {
                                first_load = true;
                                do_svr_action(20, null, null, true);
                            }
                        }
                    }
                }
            } else
                firstLoad();
            // Records this position when it has moved more than 500 m, without rescheduling, since
            // set_alarm_manager runs right after.
            set_location_changed(false);
            set_alarm_manager();
        } else
            set_location_changed(true);
    }

    /**
     * Compares with LAST_LAT3/LAST_LNG3. With nothing stored, the origin 0,0 is far away, so the
     * first call stores the position. A move of more than 500 m stores it, may reschedule alarms
     * and reloads the loaded strips. Smaller moves only refresh LastAddr.
     */
    void set_location_changed(boolean yes_loc_change) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        double last_lat = preferences.getFloat("LAST_LAT3", 0.0f);
        double last_lng = preferences.getFloat("LAST_LNG3", 0.0f);
        Location last_location = new Location("A");
        last_location.setLatitude(last_lat);
        last_location.setLongitude(last_lng);
        double distance = mCurrentLocation.distanceTo(last_location);
        Log.d("SW", "distance=" + distance);
        // only react when moved more than 500 m from the last stored position
        if (distance > 500) {
            if (yes_loc_change)
                set_alarm_manager();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putFloat("LAST_LAT3", (float) mCurrentLocation.getLatitude());
            editor.putFloat("LAST_LNG3", (float) mCurrentLocation.getLongitude());
            editor.commit();
            // Clearing nearby_load lets the reload run again. The request chosen mirrors the one
            // in LocationChanged.
            if (nearby_load) {
                if (hrl != null || hrl2 != null) {
                    nearby_load = false;//disable nearby
                    first_load = true;
                    if (!login_ok) {
                        if (auto_nearby_venue) {
                            if (post_nearby) {
                                first_load = true;
                                Log.d("coreasync.post", "cmd:31 trace:1");
                                do_svr_action(20, null, null, true);
                            } else
                                do_svr_action(31, null, null, true);
                        } else {
                            if (post_nearby) {
                                first_load = true;
                                Log.d("coreasync.post", "cmd:20 trace:2");
                                do_svr_action(20, null, null, true);
                            }
                        }
                    } else {
                        if (!proceed) {
                            if (auto_nearby_venue) {
                                Log.d("coreasync", "cmd:31 trace:0.15");
                                if (post_nearby) {
                                    first_load = true;
                                    Log.d("coreasync.post", "cmd:20 trace:3");
                                    do_svr_action(20, null, null, true);
                                } else
                                    do_svr_action(31, null, null, true);
                            } else {
                                if (post_nearby) {
                                    first_load = true;
                                    Log.d("coreasync.post", "cmd:20 trace:4");
                                    do_svr_action(20, null, null, true);
                                }
                            }
                        } else {
                            if (post_nearby) {
                                Log.d("coreasync.post", "cmd:20 trace:5");
                                do_svr_action(20, null, null, true);
                            } else {
                                nearby_load = true;
                                Log.d("coreasync", "cmd:31 trace:1");
                                if (!do_svr_action(31, null, null, true))
                                    showMsg("process busy!");
                            }
                        }
                    }
                }
            }
        } else {
            LastAddr = preferences.getString("CUR_LOC", "");
            Log.d("SC", "CUR_LOC=" + LastAddr);
        }
    }

    /**
     * Hands the current position and provider state to ActifLocation in an intent for
     * LocationReceiver. The first run forces both update and config, and a DATABASE_VERSION other
     * than 57 forces config.
     */
    void continue_getLocation() {
        Log.d("trace_location", "continue_getLocation");
        Intent intent1 = new Intent(context.getApplicationContext(), LocationReceiver.class);
        if (mCurrentLocation != null) {
            final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = false;
            try {
                gps_enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
            }
            boolean network_enabled = false;
            try {
                network_enabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {
            }

            if (!(gps_enabled || network_enabled)) {
                intent1.putExtra("location_ok", false);
            } else {
                intent1.putExtra("location_ok", true);
            }

            intent1.putExtra("lat", mCurrentLocation.getLatitude());
            intent1.putExtra("lng", mCurrentLocation.getLongitude());
        }
        if (first_time == 0) {
            intent1.putExtra("force_update", true);
            intent1.putExtra("force_config", true);
        } else
            intent1.putExtra("force_update", false);
        if (DATABASE_VERSION != 57) {
            Log.d("trace_location", "DB version not equal so force_config=true");
            intent1.putExtra("force_config", true);//when db version not equal yes force config
        }
        new ActifLocation(context, intent1, false, "continue_getLocation");
    }

    /**
     * Does nothing unless prayer times are on or the screen is embedded. With fine location
     * granted it refreshes the location, and with notifications on it reschedules through
     * ActifNotification, or through its Lollipop variant below Android O.
     */
    void set_alarm_manager() {
        if (!(solat_time_enabled || inbedded))
            return;
        Log.e("WS", "SDK_INT >= 23");
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            Log.d("WS", "ACCESS_FINE_LOCATION GRANTED");
            continue_getLocation();
        }
        if (enable_notification || inbedded) {
            final Intent intent1 = new Intent(context, AlarmReceiver.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                new ActifNotification(context, intent1, false, true, "set_alarm_manager");
            } else {
                new ActifNotificationLollipop(context, intent1, false, true, "set_alarm_manager");
            }
        }
    }

    /**
     * Draws an event card bitmap off the UI thread, then adds the card to the posts strip (hrl)
     * with open and share buttons.
     */
    public class GetRecurringEvent extends AsyncTask<Void, Void, Bitmap> {
        Context context;
        JSONObject jso;
        DrawEvent drawEvent;

        public GetRecurringEvent(Context context, JSONObject jso) {
            this.context = context;
            this.jso = jso;
            drawEvent = new DrawEvent(this.context, jso, 100);
            drawEvent.mUri = jso.optString("back_gnd_link");
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            Bitmap bmp = drawEvent.getbitmap();
            if (bmp != null) {
                double fw = bmp.getWidth();
                double fh = bmp.getHeight();
                // The width is three units minus 12 and the height keeps the aspect ratio, e.g.
                // 800x600 with viewWidth 360 gives 1068 wide and 1068 / 1.333 = 801 high.
                double new_w = viewWidth * 3 - 12;
                double new_h = new_w / (fw / fh);
                Bitmap resizedbmp = getResizedBitmap2(bmp, (int) new_w, (int) new_h);
                bmp.recycle();
                return drawEvent.drawEvent(resizedbmp, jso);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                LayoutInflater inf = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View item_view = inf.inflate(R.layout.recurring_event, null);
                item_view.setLayoutParams(new ViewGroup.LayoutParams(viewWidth * 3, ViewGroup.LayoutParams.WRAP_CONTENT));
                ImageView back_img = (ImageView) item_view.findViewById(R.id.back_img);
                back_img.setImageBitmap(bitmap);
                TextView row_txt_1 = (TextView) item_view.findViewById(R.id.venue_name);
                row_txt_1.setText(jso.optString("venue_name"));
                TextView row_txt_2 = (TextView) item_view.findViewById(R.id.venue_distance);
                row_txt_2.setText(String.format("%.2fkm", jso.optDouble("distance")));
                item_view.setTag(jso);

                Button button_view_venue = (Button) item_view.findViewById(R.id.id_venue_more);
                button_view_venue.setTag(item_view);
                button_view_venue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the venue activity for the tagged event. Non-public venues open in
                        // edit mode.
                        JSONObject jso2 = (JSONObject) ((View) v.getTag()).getTag();
                        Intent intent = get_venue_profile_intent(context);
                        intent.putExtra("userid", userid);
                        intent.putExtra("venue_type_id", jso2.optInt("venue_type_id"));
                        if (!jso2.optString("public_status").equals("PUBLIC"))
                            intent.putExtra("edit_enabled", true);
                        intent.putExtra("venueid", jso2.optString("venueid"));
                        context.startActivity(intent);
                    }
                });

                Button button_share_org = (Button) item_view.findViewById(R.id.id_share_event);
                button_share_org.setTag(item_view);
                button_share_org.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View view = (View) v.getTag();
                        view = view.findViewById(R.id.event_frame);
                        Bitmap bm = getViewBitmap(view);
                        if (bm != null) {
                            // Shares through the same quran_share.png file as the ayah card.
                            String outFile = "quran_share.png";
                            File dirs = BravivexApplication.get_external_path();
                            File file = new File(dirs, outFile);
                            if (file.exists()) {
                                file.delete();
                            }
                            try {
                                FileOutputStream fos = new FileOutputStream(file);
                                bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                fos.flush();
                                fos.close();
                                Log.d("save", file.getAbsolutePath());
                                Intent intent = new Intent(context, ViewImageFull.class);
                                intent.putExtra("url_link", file.getAbsolutePath());
                                intent.putExtra("whatsapp_only", true);
                                intent.putExtra("userid", userid);
                                context.startActivity(intent);
                            } catch (IOException ex) {
                            }
                            bm.recycle();
                        }
                    }
                });
                // Without a posts strip, the card is dropped.
                if (hrl != null) {
                    hrl.addView(item_view);
                }
            }
        }
    }

    public class getColor extends AsyncTask<Context, Void, JSONArray> {
        private Bitmap bitmap;

        getColor(Bitmap photo) {
            bitmap = photo;
        }

        /**
         * Returns a colour made of the most frequent value of each channel taken separately, so it
         * may not occur in the image; e.g. two red pixels and one blue pixel give red. The pixels
         * come from an ARGB_4444 copy, so each channel has at most 16 distinct values. Ties go to
         * whichever value the map visits first.
         */
        public int getDominantColor1(Bitmap bitmap) {
            int pixelCount = bitmap.getWidth() * bitmap.getHeight();

            Bitmap bmp = bitmap.copy(Bitmap.Config.ARGB_4444, false);
            int[] pixels = new int[pixelCount];
            bmp.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            List<HashMap<Integer, Integer>> list = new ArrayList<HashMap<Integer, Integer>>();
            list.add(new HashMap<Integer, Integer>());
            list.add(new HashMap<Integer, Integer>());
            list.add(new HashMap<Integer, Integer>());

            for(int y = 0; y < pixelCount; ++y)   // for each pixel
            {
                int pixel = pixels[y];
                int R = Color.red(pixel);
                int G = Color.green(pixel);
                int B = Color.blue(pixel);
                {
                    Integer count = list.get(0).get(R);
                    if (count == null)
                        count = 0;
                    count++;
                    list.get(0).put(R, count);
                }
                {
                    Integer count = list.get(1).get(G);
                    if (count == null)
                        count = 0;
                    count++;
                    list.get(1).put(G, count);
                }
                {
                    Integer count = list.get(2).get(B);
                    if (count == null)
                        count = 0;
                    count++;
                    list.get(2).put(B, count);
                }

            }

            int dominant_color[] = new int[3];
            for (int x = 0; x < 3; ++x)// for each color
            {
                int max_count = 0;
                int max_value = 0;
                for (Map.Entry<Integer, Integer> entry : list.get(x).entrySet()) {
                    if (entry.getValue() > max_count) {
                        max_count = entry.getValue();
                        max_value = entry.getKey();
                    }
                }
                dominant_color[x] = max_value;
            }
            return Color.rgb(dominant_color[0], dominant_color[1], dominant_color[2]);
        }

        @Override
        protected JSONArray doInBackground(Context... context) {
            return null;
        }

        @Override
        protected void onPostExecute(JSONArray jsonArray) {
        }
    }
	 
	
}
