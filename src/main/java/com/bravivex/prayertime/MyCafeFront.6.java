package com.bravivex.prayertime;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.bravivex.lib.DSolatCalc;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.GLSurf;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.baseScroller;
import com.softnetactif.lib.GLWaktuSolat;
import com.softnetactif.lib.BravivexClass;
import com.softnetactif.lib.WaktuSolatClock;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCafeFront extends baseScroller {

	public boolean update_table = false; 
	private boolean table_clear = true;
	public int list_style = 0;
	private View important_dates = null;
	/**
	 * These are static, so every instance of the class shares the same GL view and renderer.
	 */
	public static GLSurf mGLView;
	public static GLWaktuSolat mRenderer;
	public int viewWidth = 100;
	public WaktuSolatClock mWaktuSolatClock = null;
    
	public BravivexClass softnetclass;
	private DatabaseHandler mOpenHelper;
	
	/**
	 * Builds the card of upcoming hijri important dates with the number of days until each one.
	 * Returns null when the database gives no list. mRenderer must be set because its prefEnglish
	 * is read.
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
		if (mRedrawHandler !=null) {
		    // mRenderer must be non-null here, even though the check is on the handler.
		    solatcalc.Format24hr = mRenderer.pref24hrFormat;
		} else {
			solatcalc.Format24hr = true;
		}
		solatcalc.TAG = "hijri.calc";
		solatcalc.offset_second = 0;
		solatcalc.CalcSolatTime (mRenderer.prefEnglish, context,year,month,day,solatcalc.TAG, true) ;			
		mOpenHelper = BravivexApplication.getHelper(context);
		JSONArray important_dates = mOpenHelper.get_imp_dates();
		if (null == important_dates) 
			return null;
		JSONArray important_dates2 = new JSONArray();
		for (i =0; i < important_dates.length();i++) {
			try {
				JSONObject imp_date = important_dates.getJSONObject(i);
				String desc = imp_date.getString("day_desc");
				// Entries whose day_desc is "Ashura" are left out. An entry without day_desc
				// throws and is skipped.
				if (!desc.equals("Ashura"))
				    important_dates2.put(important_dates.getJSONObject(i));
			} catch (JSONException e) {
			}
		}
		View mHijri = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.hijri_important_dates, null);
		// With the default viewWidth of 100, this gives 300 x 190 px.
		mHijri.setLayoutParams(new ViewGroup.LayoutParams((int)(viewWidth * 3), (int) (viewWidth * 1.9F)));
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
				// A date on today's day of the current hijri month counts as passed, so it is
				// shown almost a full year away, never as 0 days. Such dates go to items2 and
				// earlier months go to items3, and both are rolled into the next hijri year.
				if (imp_month < solatcalc.h_m || (imp_month == solatcalc.h_m && imp_day <= solatcalc.h_d)) {
					// date already passed this year: count days up to it in the next hijri year
					for (m = solatcalc.h_m; m <= 12; m++) {
						// Odd months start at 30 days and even months at 29. The "hijri" meta
						// entry "<year>_<month>_maxday" adjusts this: ">" adds 1, "<" takes 1 and
						// "<<" takes 2. The default "0" leaves the length as is.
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
						// Only the rest of the current month counts. For example, on day 10 of a
						// 30-day month this adds 20.
						if (m == solatcalc.h_m) 
							day -= solatcalc.h_d;
						jday +=  day;
					}
					// Months before the target are read with the year h_y + 1, because the date
					// falls in the next hijri year. For example, today 3/10 and target 2/5 with no
					// adjustments: 20 + 265 (months 4 to 12) + 30 (month 1) + 5 = 320 days.
					for (m = 1; m < imp_month; m++) {
						day = 30;
						if (m % 2 == 0)  //even month
							day = 29;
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
					if (imp_month < solatcalc.h_m)
						items3.put(imp_date);
					else
						items2.put(imp_date);
				} else {
					if (imp_month == solatcalc.h_m) {
						if (imp_day > solatcalc.h_d) {
							jday =+ imp_day - solatcalc.h_d;
							hijri_date = solatcalc.to_hijri(imp_day,imp_month);
							imp_date.put("to_day", jday);
							imp_date.put("hijri_date", hijri_date);
							items.put(imp_date);
						}
					} else {					
						jday = 0;
						// For example, today 3/10 and target 5/12 with no adjustments: (30 - 10) +
						// 29 + 12 = 61 days.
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
		
		// The final order is items (later this year), then items3 (earlier months, next year),
		// then items2 (this month's passed dates) in reverse order.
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
				 date_txt = hijri_date + ", " + jday + " day";
				 // "1 day" stays singular. Every other count, including 0, gets "days".
				 if (jday != 1)
					 date_txt += "s";
				// Only the first nine entries get a row in the layout. Any later entries are
				// dropped.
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

	   
	public View solat_time_list = null;
	public View hijri_month = null;
	public View ClockView = null;
	private RefreshHandler mRedrawHandler = new RefreshHandler();
    public String Locality = "";
    
    public boolean solat_time_enabled = false;
    public boolean enable_notification = false;
    
    private boolean inbedded = false;

    public boolean login_ok = false;

    public boolean auto_ringer_silent_enable = false;
    public double RingerSilentDuration = 0;
    
    public boolean notification_only = false;
    
    private boolean ImsakEnabled = true;
    
    public boolean opengl = true;
    
    public String deviceid = "";
    
    private boolean pause_sync = false;
    
	/**
	 * pause_sync stays true until onResume clears it.
	 */
	public void onPause() {
    	pause_sync = true;
    	if (mGLView != null)
    		mGLView.onPause();	
	}

        
    @Override
    public void onResume() {
    	pause_sync = false;
    	if (mGLView != null)
    		mGLView.onResume();
    	mRedrawHandler.sleep(1000);   	    	
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	solat_time_enabled = prefs.getBoolean("SOLAT_TIMES",false);
    	enable_notification = prefs.getBoolean("NOTIFICATION_ENABLED",false);
    	auto_ringer_silent_enable = prefs.getBoolean("ringer_silent",false);
    	notification_only = prefs.getBoolean("notification_only",false);
    	RingerSilentDuration = Double.valueOf(prefs.getString("RingerSilentDuration", "0"));
    	ImsakEnabled = prefs.getBoolean("ImsakEnabled", true);
    	if (ImsakEnabled) {
	    	// The pre-dawn duration is capped at 9, and the cap is written back so later reads see
	    	// 9.
	    	int snooze = Integer.valueOf(prefs.getString("PreSubuhDuration", "9"));
	    	if (snooze > 9) {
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
    	
        // Parsing stops at the first bad value, so the fields after it keep their earlier values.
        // Defaults apply only when a key is missing.
        try {
        	Locality = prefs.getString("CITY", "");
     		GLT = Float.valueOf(prefs.getString("LAT", "3.1597"));
     		GBT = Float.valueOf(prefs.getString("LONG", "101.7"));
     		HGT = Float.valueOf(prefs.getString("HEIGHT2", "0"));
     		GMT = Float.valueOf(prefs.getString("GMT2", "8"));		 		
     	} catch (Exception e) {
     	}
    	// The embedded mode turns both features on, and it wins over the login check below.
    	if (inbedded) {
    		enable_notification = true;
    		solat_time_enabled = true;
    	}
    	if (!login_ok && !inbedded) {
    		enable_notification = false;
    		solat_time_enabled = false;
    	}
    	if (!solat_time_enabled) {
    		if (mGLView != null) {
    		  // The clock view is removed only when a GL view existed.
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
    		    	// Builds the date as yyyy-MM-dd with zero padding. For example, 5 March 2024
    		    	// gives "2024-03-05".
    		    	String ct = String.valueOf(cmonth);
    		    	if (ct.length() < 2)
    		    		ct = "0" + ct;
    		    	String cday1 = String.valueOf(cday);
    		    	if (cday1.length() < 2)
    		    		cday1 = "0" + cday1;        		    	
    		    	String cd = String.valueOf(cyear) + "-" + ct + "-" + cday1;        		     
            		mWaktuSolatClock.db_count = mOpenHelper.getSolatTimeCount(mWaktuSolatClock.solatcalc.solatzone,cd);
            	}
        		
    		    // The views sit at child indexes 1, 2 and 3 of event_list_buttons0, in that order.
    		    // When refreshing, the old view is removed before the new one goes into the same
    		    // slot. The important-dates slot stays empty when the builder returns null.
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
            			set_display_stype();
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

    
    public void update_venue(View view) {
    	// A false result means a request is already running. The user then sees "process busy!"
    	// and no wait message.
    	if (!do_server_action(43,view,null)) {
			  showMsg("process busy!");
			  return;
        }    	
    	showMsg("Wait...");
    }

    @Override
    protected boolean update_layer(int i, View view, JSONObject object) {
    	try {
    		softnetclass.update_header(view, object, 500);
    		// The timeline table is cleared only once per instance, on the first server update.
    		// Later rows are appended only in mode 0 or 1.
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

    @Override
    protected View InsertLayer(int i, JSONObject object) {
    	// On a NullPointerException this returns whatever was inflated, or null if inflation
    	// itself failed.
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
     * mCurrentLocation must be set before this call, because its coordinates go into the query
     * string. The query is stored in querystr before the request is sent.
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
    
    
	private double GLT;
	private double GBT;
	private double HGT;
	private double GMT;
    

    /**
     * A missing own package is not expected, so NameNotFoundException is rethrown unchecked.
     */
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


}
