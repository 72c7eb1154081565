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

public class MyCafeFront extends baseScroller {

	public BravivexClass softnetclass;
	private static final String TAG = "CAFE"; 
	private String tag = "myCafeFront"; 

	public static GLSurf  mGLView;
	public static GLWaktuSolat  mRenderer;
		
	static final String site = "apps";

	private DatabaseHandler mOpenHelper;
	public int DATABASE_VERSION;
	public File directory;

	private double GBT;
	private double GLT;
	private double GMT;
	private double HGT;
	public int first_time;
	public View notify_settings;
	private double start_detect_location;
	private View venue_reporting;

	private String tarikh = "";
	private String ftarikh = "";
	private String nearby_svr = "https://www.prayer-apps.example/";
	
	private int IDNews = 0;
	private JSONArray msgArray = null;
    
	public boolean update_table = false;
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
	public int viewWidth = 100;
	private String LastAddr = "";

	private View nearby_view = null;
	private View nearby_view2 = null;
	private View remove_ads = null;
	
	public boolean nearby_load = false;
	private boolean first_load = false;
	private boolean animate_mode = false;
	
	private int animate_count = 0;
	
	private HorizontalScrollView horizontalScrollView = null;
	private HorizontalScrollView horizontalScrollView2 = null;
	
	public String UniqueID = "";
	public View date_setting = null;
	private String SENDER_ID = "YOUR_SENDER_ID";
    private String regid;
	private static final String PROPERTY_APP_VERSION = "appVersion_1";
	private static final String APP_ID = "YOUR_APP_ID";
	
	private int temp_display_style;

	public WaktuSolatClock mWaktuSolatClock = null;
	public View hijri_month = null;
	public boolean prefEnglish = true;
	public View ClockView = null;
	
	public ImageView prayerTimeImgView = null; 
	private boolean img_set = false;


	private RefreshHandler mRedrawHandler = new RefreshHandler();
	/**
	 * Posts message 0 after a delay and redraws through updateUI when it arrives.
	 */
	class RefreshHandler extends Handler {

        @Override
        public void handleMessage(Message msg) 
        {
        	updateUI();
        }

        public void sleep(long delayMillis) 
        {
            // Any pending redraw is dropped before the new one is posted, so at most one is
            // queued; repeated calls push the redraw later instead of stacking.
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    }
	
	private DelayHandler mDelayHandler = new DelayHandler();
	class DelayHandler extends Handler 
	{
		private int id;
        @Override
        public void handleMessage(Message msg) 
        {
        	// Only id 100 does anything; messages with any other id end with no effect.
        	if(id==100)
        	{
        		display_style = temp_display_style;
        		set_display_stype();
        		Random r = new Random();
        	    // nextInt(8) picks one of eight animation types, 0 to 7.
        	    anim_type = r.nextInt(8);
        		animate_mode = true;
    			animate_count = 0;
    			xSkew = 0;
    			xVelocity = 1;
        		if(mWaktuSolatClock!=null)
        		{
        			// Set to -1, a value no minute takes, so it cannot match the minute last
        			// drawn.
        			mWaktuSolatClock.LastMinute = -1;  
        			
        		}
        	}
		}
        public void sleep(int delayedid,long delayMillis) 
        {
        	// A single id field serves the handler, and removeMessages(0) cancels the earlier
        	// message, so the id of the last sleep call is the one handled.
        	this.id = delayedid;
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    };
    
		
	
	private TextView tv_to_waktu_solat = null;
	private TextView tv_location = null;
	private TextView tv_hijri_date = null;
	public int display_style = 3;
	public String Locality = "";
	public boolean solat_time_enabled = false;
	public boolean enable_notification = false;
	private boolean inbedded = false;
	private boolean auto_nearby_venue = true;
	private String active_section = "point_val";
	
	
	
	private boolean isNotActivate = true;
	public String country_code = "";
	public boolean proceed = false;
	public boolean login_ok = false;
	
	private float xSkew = 0;
	private float xVelocity = 1;
	public boolean bravivex_prayer = false;
	private Dialog mysilentdialog = null;
	private View adcolony_view = null; 
	public boolean auto_ringer_silent_enable = false;
	public double RingerSilentDuration = 0;
	public boolean bDisplaySilentModeTimeLapse = true;
	public boolean notification_only = false;
	private boolean ImsakEnabled = true;
	public boolean opengl = true;
	
	public boolean logging_in_progress = false;
	public String deviceid = "";
	
	private boolean pause_sync = false;
	public View solat_time_list = null;
	private boolean post_nearby = true;
	private int anim_type;

	private String venueid;
	private HijriCalendar hijriCalendar = null;
	
	public View UserInput=null; 
	
    DialogInterface.OnClickListener notifySettingClickListener = new DialogInterface.OnClickListener() 
    {
        public void onClick(DialogInterface dialog, int which) {
        	switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
            	// Both buttons schedule the style change through id 100 after 5000 ms; without
            	// OpenGL it is also applied at once. The neutral button leaves the style
            	// unchanged.
            	mDelayHandler.sleep(100,5000);
            	if(!opengl)
            	{
	            	display_style = temp_display_style;
	        		set_display_stype();
	        		mWaktuSolatClock.LastMinute = -1;
            	}
                break;
            case DialogInterface.BUTTON_NEGATIVE:
            	mDelayHandler.sleep(100,5000);
            	if(!opengl)
            	{
	            	display_style = temp_display_style;
	        		set_display_stype();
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
                int radioButtonID = rb.getCheckedRadioButtonId();
            	
                View radioButton = rb.findViewById(radioButtonID);
                // idx is the checked button's position among the group's children; with nothing
                // checked the id is -1, and idx is sent as reportid=-1.
                int idx = rb.indexOfChild(radioButton);
                
                EditText comment_box = (EditText) venue_reporting.findViewById(R.id.report_comment);
                if(comment_box.getText().toString().length()>0)
                {
                	// venue_reporting's tag holds the reported row view, and that view's tag holds
                	// the venue JSON that supplies venueid.
                	View view = (View) venue_reporting.getTag();
                	
                	try {
						// Only the comment text is URL-encoded, so an & or = typed by the user
						// stays inside the comment value instead of splitting the query string.
						String comment = URLEncoder.encode(comment_box.getText().toString(), "UTF-8");
						JSONObject obj = (JSONObject) view.getTag();
						querystr = "function_id=" + 60 + "&userid=" + userid+ "&venueid=" + obj.optString("venueid")+"&reportid="+idx+"&comment="+comment;
	                	// querystr is assigned before this call because do_server_action takes no
	                	// query argument of its own and is given the same code 60 as function_id.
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
		// rootview must contain fragment_scroll_id and big_frame, since the base class receives
		// them straight from this lookup.
		super(context, rootview,(MyScrollView)rootview.findViewById(R.id.fragment_scroll_id), (LinearLayout)rootview.findViewById(R.id.big_frame),uid, "post_ID", true, false, true);
		
		this.softnetclass = new BravivexClass(context,false,this);
		this.mHandler = Guihandler;
		this.inbedded = inbedded;
		this.bravivex_prayer = bravivex_prayer;
		mOpenHelper = SolatApplication.getHelper(context);
		
		this.bot_scroll = false;
		this.top_scroll = false;
		
			
		// viewWidth is a third of layout_id; for example 1080 gives 360.
		viewWidth  = layout_id/3;
		
		File directory = BravivexApplication.get_external_path();
		 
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
		
		// This setting is read from the database meta store through getBoolean below, not from
		// SharedPreferences like the settings after it.
		auto_ringer_silent_enable = getBoolean("ringer_silent",false);
		bDisplaySilentModeTimeLapse = prefs.getBoolean("bDisplaySilentModeTimeLapse",true);
		ImsakEnabled = prefs.getBoolean("ImsakEnabled",true);
		opengl = prefs.getBoolean("opengl",true);
		
		// Embedded and stand-alone modes keep separate user ids, "user_id_1" and "user_id".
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
		
		login_ok = false;
			
		solat_time_enabled =prefs.getBoolean("SOLAT_TIMES", false);
		enable_notification =prefs.getBoolean("NOTIFICATION_ENABLED", false);
		
		this.auto_nearby_venue = prefs.getBoolean("auto_nearby_venue", true);
		
		mOpenHelper = SolatApplication.getHelper(context);
		deviceid = mOpenHelper.get_meta_data("device", "id");
		
		UniqueID = getUniqueID();
		if (getRegistrationId() == "") 
		{
			Log.d(tag, "clear time-line db!");
			mOpenHelper.clear_time_line();
		}
		
		this.init_cmd = 0x10;
		
		
		// Stand-alone mode goes on to load the table; embedded mode turns notifications and prayer
		// times on whatever the preferences said.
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
		
		// These overrides run after the preferences were read, so a stand-alone user who is not
		// logged in gets neither prayer times nor notifications.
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
		
		
		
		
		this.isNotActivate = this.get_activate();
		
		IDNews = 0;
		tarikh = "";
		ftarikh = "";
		appVersion = this.getAppVersion();
		
		this.venueid = venueid;
		
		LastAddr = prefs.getString("CUR_LOC", "");
		
		// The clock header is built whenever prayer times are enabled or the view is embedded.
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
				// Without OpenGL the clock is redrawn through RefreshHandler, with the first
				// redraw 500 ms from now.
				if(!opengl)
				{
					set_display_stype();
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
		
		
	
		
		
		
		
		// Only one of these three paths runs: proceed first, then a logged-in user, then automatic
		// nearby venues.
		if(proceed)
		{
			load_table();
		}
		else if(login_ok)
		{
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
								// Insert at index 2 only when at least two children exist, since
								// addView needs an index no larger than the child count. With one
								// child, index 2 would be out of range, so the view is appended at
								// 1.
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

		
		
		
		items = new String[]{"Background - Gallery","Reset Background"};
    	adapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item, items);
    	builder = new AlertDialog.Builder(context);
    	builder.setTitle("Settings");
    	builder.setAdapter(adapter, new DialogInterface.OnClickListener() 
    	{

			public void onClick(DialogInterface dialog, int which) 
			{
				// The menu is dismissed before its choice is posted; choice 0 sends 801 and choice
				// 1 sends 802.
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
	View InsertUserInput()
	{



		View layout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(com.softnetactif.lib.R.layout.share_personal_wall, null);

		AQuery aq = new AQuery(layout);
		DatabaseHandler dbhelper = BravivexApplication.getHelper(context);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		File directory = BravivexApplication.get_external_path();

		String profile_url = "";
		// The profile image comes from the cached local file when the database names one and it
		// exists; otherwise from the profile_url preference, which may be empty.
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

				// A square bitmap gets a corner radius of half its width, which makes it a circle:
				// 200 by 200 gives radius 100. Other shapes are shown unchanged.
				if (bm.getHeight() == bm.getWidth()) {
					bm = GLClockDesign.getRoundedCornerBitmap(bm, bm.getWidth() / 2);
				}
				iv.setImageBitmap(bm);

			}

		};

		cb2.url(profile_url).animation(AQuery.FADE_IN).ratio(1f);
		aq.id(com.softnetactif.lib.R.id.profile_img).image(cb2);

		// notify_display2 starts hidden; clicking it hides it again and sends the same refresh
		// request, 346, as refresh_timeline.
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

	
	
	
	
	
	public View InsertHijri()
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
	    View view = inflater.inflate(R.layout.hijri_header, null);

	    	
	    // The header is three viewWidths wide and 2.64 high, truncated to int: viewWidth 360 gives
	    // 1080 by 950.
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
	    // hijriCalendar is assigned before the view is returned, so the click listeners above
	    // cannot run before it exists.
	    hijriCalendar = new HijriCalendar(context, hrl4, view);
		return view;
		
	}
	public AlertDialog dialog1;

	private AlertDialog.Builder builder;
	private String[] items;
	private ArrayAdapter<String> adapter;
	private int appVersion;

	/**
	 * Booleans are stored under the "ringer" meta group as "1" or "0"; the default is encoded the
	 * same way, and any stored value other than "1" reads as false.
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
	 * Strings share the "ringer" group and key space with the booleans above, so a key used in
	 * both ways overwrites the other.
	 */
	void putString(String key, String value)
	{
		mOpenHelper.save_meta_data("ringer", key, value);
	}
	String getString(String key, String defval)
	{
		String val = mOpenHelper.get_meta_data("ringer", key,defval);
		return val;
		
	}
	 
	
}
