/*
 * Shows one Hijri month of daily prayer times as a table, one row per day, with buttons to move to
 * the next or previous month. onCreate works out today's Hijri date from a reference Gregorian
 * date in the settings plus offsets, then finds the Gregorian day the month starts on.
 * CreateHijriMonth either fetches that month's times from the download server in getSolatdata or
 * draws straight away. mCreateHijriMonth then builds each row through InsertLayer, which checks
 * the local database, stores or updates server times there, and hands the chosen times to
 * DSolatCalc before showing them. The fields h_y/h_m and ayear/amonth/aday are shared by all these
 * steps, and NextMonth/PrevMonth change them before redrawing.
 */
package com.bravivex.prayertime;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravivex.lib.Contact;
import com.bravivex.lib.DSolatCalc;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.JSONfunctions;
import com.softnetactif.lib.baseActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;

public class SolatTimeList extends baseActivity {
/**
 * Outer container that every table row is added to; mCreateHijriMonth empties it before each
 * redraw.
 */
private LinearLayout rl ;
/**
 * Cell width and height used by InsertDate/InsertDay when they size a cell, and iday, the day
 * counter that walks from the month's first Gregorian day.
 */
private int xwidth=80,iday=0,iprev_day=-1,yheight=30;
private boolean bstart=false;
private  String datestr="",areazone="";
private Calendar c=null;
private int new_day_off;

/**
 * Hold the values read from the LAT, LONG, HEIGHT2 and GMT2 settings; these literals stay in use
 * only when parsing fails.
 */
private  float GLT=3.1587f,GBT=101.7f,GMT=8,HGT=0;
private DSolatCalc solatcalc=null;

/**
 * Gregorian date of the first day of the Hijri month on screen; amonth is 0-based as Calendar
 * expects. NextMonth and PrevMonth move it by whole Hijri months.
 */
private int amonth,aday,ayear;
private SQLiteDatabase adb;
/**
 * Today's date as zero-padded "YYYY-MM-DD", so a plain string comparison against a row's date
 * orders them by time.
 */
private String start_date="";
private ProgressDialog mProgressDialog=null;
/**
 * The download running for the month on screen, if any; kept so it can be cancelled when another
 * month is asked for or the screen closes.
 */
private getSolatdata mSolatTask=null;
private String download_svr="http://www.download-host.example/";

/**
 * Reads the "device"/"id" meta data through the application's database helper; sent with each
 * download request.
 */
public static String getUniqueID(Context context) {
	return  SolatApplication.getHelper(context.getApplicationContext()).get_meta_data("device", "id");
}
private String UniqueID,version="";
private DatabaseHandler mOpenHelper;
/**
 * Month names indexed by h_m - 1, so h_m must stay in 1..12 when the title is drawn.
 */
String [] hijri_months=new String[]
		{	"Muharram",
			"Safar", 
			"Rabiul Awwal",
			"Rabiul Akhir",
			"Jamadil Awwal",
			"Jamadil Akhir", 
			"Rejab",
			"Syaaban", 
			"Ramadan", 
			"Syawal",
			"Zulkaedah", 
			"ZulHijja"		
			};
/**
 * Day shift read from the HIJRI_OFFSET setting; 0 when that value does not parse.
 */
private int hijri_offset;
	 
private SharedPreferences settings;
private int h_offset_d;
/**
 * Year, month and day of the Hijri month being shown; gregorian_to_hijri writes them and the month
 * navigation updates h_m and h_y.
 */
public int h_m,h_d;
private int h_y;
private int cur_h_d,cur_h_m,cur_h_y;
/**
 * Today's Gregorian date with a 1-based month, used to highlight today's row and to measure how
 * far ahead a row lies.
 */
int today_day,today_month,today_year;
private int dayofweek;
		
	/**
	 * Runs the whole setup in order: location settings, time zone, the calculator, the layout,
	 * today's Hijri date, and the month's first Gregorian day. It ends by drawing the month.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		

		super.onCreate(savedInstanceState);	
		
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		UniqueID=getUniqueID(SolatTimeList.this);

		mOpenHelper=SolatApplication.getHelper(getApplicationContext());

		download_svr=mOpenHelper.get_download_svr();
		
		adb=mOpenHelper.getReadableDB();

		try {
			// Any parse failure leaves every value from that point on at its default.
			GLT=Float.valueOf(settings.getString("LAT","3.1597"));
			 GBT=Float.valueOf(settings.getString("LONG","101.70000"));
			 HGT=Float.valueOf(settings.getString("HEIGHT2","0"));
			 GMT=Float.valueOf(settings.getString("GMT2", "8"));
			
		} catch (Exception e) {
			// keep the default location values
		}
		
		 
		 // Device time zone offset in hours at the current moment; for example +28800000 ms gives
		 // 8.0. When it differs from GMT2 the setting is rewritten, so the calculator always uses
		 // the device's zone.
		 float dzone =  TimeZone.getDefault().getOffset(new Date().getTime()) / 3600000.0f;
		 if (dzone!=GMT ) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("GMT2", String.valueOf(dzone));
			editor.commit();	
			GMT=dzone;
		 } 
		// The calculator gets the location and zone before any row is calculated; InsertLayer
		// later changes its other fields for each day.
		solatcalc=new DSolatCalc(getApplicationContext());		
		solatcalc.calc_GLT=GLT;
		solatcalc.calc_GBT=GBT;
		solatcalc.GMT=GMT;
		
		try {			
			version=getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			
		}
		catch (Exception e){
			
		}		
		
		
		setContentView(R.layout.fasting_calendar);
		
		activate_ads();
		
		rl = (LinearLayout) this.findViewById(R.id.big_frame);				
		
		DisplayMetrics dm = new DisplayMetrics();		
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float scale = dm.density;
		// The default "-1" shifts the Hijri day back by one when the setting was never saved.
		String hijri_str=settings.getString("HIJRI_OFFSET", "-1");
		// With automatic location the area code comes from LOC_CODE, otherwise from the chosen
		// CODE. An empty code means no download and only calculated times.
		boolean autolocation=settings.getBoolean("AUTOLOCATION", true);	
		if (autolocation==false)
			areazone=settings.getString("CODE", "");
		else
			areazone=settings.getString("LOC_CODE", "");
	
		
		 try {
				 hijri_offset=0;		
				 if (hijri_str!="") 					 
					 hijri_offset=Integer.valueOf(hijri_str);				 				
			} catch (Exception e) {
				hijri_offset=0;
			}
		 
		 // Builds start_date from today's date, padding month and day to two digits, e.g. 2014, 3,
		 // 7 becomes "2014-03-07".
		 c = Calendar.getInstance();
		   
		 today_year = c.get(Calendar.YEAR);
		 today_month = c.get(Calendar.MONTH)+1;
		 today_day=c.get(Calendar.DAY_OF_MONTH);	
		String today_smonth=String.valueOf(today_month);
		if (today_smonth.length()<2)
			today_smonth="0"+today_smonth;
		
		String today_sday=String.valueOf(today_day);		
		if (today_sday.length()<2)
			today_sday="0"+today_sday;
		
		
		start_date=String.valueOf(today_year)+"-"+today_smonth+"-"+today_sday;
		
		
	
		int day_offset= hijri_offset;
		dayofweek=c.get(Calendar.DAY_OF_WEEK);	
		Log.d("WS", "Currentday="+String.valueOf(today_day));
		

		
		// reference gregorian date stored in the settings
		String h_date=settings.getString("hijri_date","2014-01-01");
		// The fixed positions assume the stored value is exactly "YYYY-MM-DD"; a shorter string
		// would throw here.
		int hy=Integer.valueOf(h_date.substring(0,4));
		int hm=Integer.valueOf(h_date.substring(5,7));
		int hd=Integer.valueOf(h_date.substring(8,10));
		Log.d("WS",h_date+" set def y="+String.valueOf(hy)+" m="+String.valueOf(hm)+" d="+String.valueOf(hd));
		Calendar hc = Calendar.getInstance();
		int m = 0;
		// Maps the 1-based month to the Calendar constant; values outside 1..12 fall back to
		// December.
		switch(hm-1) {
    	case 0: m = Calendar.JANUARY; break;
    	case 1: m = Calendar.FEBRUARY; break;
    	case 2: m = Calendar.MARCH; break;
    	case 3: m = Calendar.APRIL; break;
    	case 4: m = Calendar.MAY; break;
    	case 5: m = Calendar.JUNE; break;
    	case 6: m = Calendar.JULY; break;
    	case 7: m = Calendar.AUGUST; break;
    	case 8: m = Calendar.SEPTEMBER; break;
    	case 9: m = Calendar.OCTOBER; break;
    	case 10: m = Calendar.NOVEMBER; break;
    	case 11: m = Calendar.DECEMBER; break;
    	default:
    		m = Calendar.DECEMBER;
    		break;
		}
		hc.set(hy, m ,hd);
		Calendar cc = Calendar.getInstance();
		int am = 0;
		switch(today_month-1) {
    	case 0: am = Calendar.JANUARY; break;
    	case 1: am = Calendar.FEBRUARY; break;
    	case 2: am = Calendar.MARCH; break;
    	case 3: am = Calendar.APRIL; break;
    	case 4: am = Calendar.MAY; break;
    	case 5: am = Calendar.JUNE; break;
    	case 6: am = Calendar.JULY; break;
    	case 7: am = Calendar.AUGUST; break;
    	case 8: am = Calendar.SEPTEMBER; break;
    	case 9: am = Calendar.OCTOBER; break;
    	case 10: am = Calendar.NOVEMBER; break;
    	case 11: am = Calendar.DECEMBER; break;
    	default:
    		am = Calendar.DECEMBER;
    		break;
		}
		cc.set(today_year, am ,today_day);
		 // Whole days from the reference date to today. Dividing by a double and rounding absorbs
		 // an hour gained or lost to daylight saving time; for example 23.96 days becomes 24.
		 long diffDays = Math.round((cc.getTimeInMillis()-hc.getTimeInMillis())/ (1000*60*60*24.0));
		Log.d("WS", "day diff="+String.valueOf(diffDays));
		Log.d("WS", "before offset "+String.valueOf(day_offset)+" set def y="+String.valueOf(today_year)+" m="+String.valueOf(today_month+1)+" d="+String.valueOf(today_day));
		// Converts the reference date itself to Hijri; for the default 2014-01-01 this gives day
		// 28, month 2, year 1435.
		gregorian_to_hijri(hy,hm,hd);
		
		Log.d("WS", "hijri before h_y="+String.valueOf(h_y)+" h_m="+String.valueOf(h_m)+" h_d="+String.valueOf(h_d));
		int accmulate=settings.getInt("accumulate", 0);
		// Today's Hijri day is the reference Hijri day moved by the offset setting, the stored
		// "accumulate" count and the days since the reference. For example, 28 + (-1) + 0 + 10 =
		// 37, which the loop below carries into the next month.
		h_d+=day_offset+accmulate+(int)diffDays;
		cur_h_d=h_d;
		cur_h_m=h_m;
		cur_h_y=h_y;
		// Month length comes from solatcalc.month_days. When that returns 0 the fallback is 30
		// days for odd months and 29 for even ones. The same rule is repeated wherever a month
		// length is needed.
		int imax_month=30;
		if (cur_h_m%2==1)
			imax_month=30;
		else
			imax_month=29;
		int imax_day=solatcalc.month_days(h_y,h_m);
		if (imax_day==0)
			imax_day=imax_month;
		// roll the day over into the following hijri months
		while (h_d>imax_day) {
			// Each pass moves one month forward and takes off the length of the month just left.
			// With 37 days in a 30-day month this gives day 7 of the next month. After month 12 it
			// wraps to month 1 of the next year.
			h_m++;
			h_d-=imax_day;
			
			 if (h_m>12) {
				 h_y+=1;	
				 h_m=1;
				}		
			 if (h_m%2==1)
					imax_month=30;
				else
					imax_month=29;
				 imax_day=solatcalc.month_days(h_y,h_m);
				 if (imax_day==0)
					 imax_day=imax_month;
				 cur_h_d=h_d;
				 cur_h_m=h_m;
				 cur_h_y=h_y;
				 
		}
		Log.d("WS", "hijri after offset h_y="+String.valueOf(h_y)+" h_m="+String.valueOf(h_m)+" h_d="+String.valueOf(h_d)+" max="+String.valueOf(imax_day));
		int m1 = 0;
		switch(hm-1) {
    	case 0: m1 = Calendar.JANUARY; break;
    	case 1: m1 = Calendar.FEBRUARY; break;
    	case 2: m1 = Calendar.MARCH; break;
    	case 3: m1 = Calendar.APRIL; break;
    	case 4: m1 = Calendar.MAY; break;
    	case 5: m1 = Calendar.JUNE; break;
    	case 6: m1 = Calendar.JULY; break;
    	case 7: m1 = Calendar.AUGUST; break;
    	case 8: m1 = Calendar.SEPTEMBER; break;
    	case 9: m1 = Calendar.OCTOBER; break;
    	case 10: m1 = Calendar.NOVEMBER; break;
    	case 11: m1 = Calendar.DECEMBER; break;
    	default:
    		m1 = Calendar.DECEMBER;
    		break;
		}		
		// This date is used only for the log line below; h_offset_d is still 0 here.
		c.set(hy, m1 ,hd);
		c.add(Calendar.DAY_OF_MONTH, h_offset_d);		
		int today_year1 = c.get(Calendar.YEAR);
		int today_month1 = c.get(Calendar.MONTH);
		int today_day1=c.get(Calendar.DAY_OF_MONTH);		
		Log.d("WS", "grego after offset year="+String.valueOf(today_year1)+" month="+String.valueOf(today_month1+1)+" day="+String.valueOf(today_day1));		
		
		Log.d("WS", " new hijri="+String.valueOf(h_d)+"/"+String.valueOf(h_m)+"/"+String.valueOf(h_y));

		// From here on, h_offset_d holds today's day within the Hijri month.
		h_offset_d=h_d;
				
		// first gregorian day of the current hijri month
		c = Calendar.getInstance();
	    // Going back (day - 1) days from today lands on day 1 of the Hijri month; if today is day
	    // 7, the start is 6 days earlier.
	    c.add(Calendar.DAY_OF_MONTH, -h_offset_d+1);
	    ayear= c.get(Calendar.YEAR);
	  
		amonth= c.get(Calendar.MONTH);
		aday=c.get(Calendar.DAY_OF_MONTH);	
	
		
		CreateHijriMonth();
		
	}		
	// 1 when the screen is wider than it is tall, otherwise 2
	public int getScreenOrientation() {
	    if (getResources().getDisplayMetrics().widthPixels>getResources().getDisplayMetrics().heightPixels)
	    	return 1;
	    return 2;
	}
	/**
	 * Decides how the month on screen gets its data. With an area code, and when the calculator's
	 * svr_calc_latlng flag is false, the month's first date is sent to the download task, which
	 * draws on completion. Otherwise the table is drawn at once with no server data.
	 */
	void CreateHijriMonth() {
	    c = Calendar.getInstance();

		c.set(ayear, amonth ,aday);
		new_day_off=c.get(Calendar.DAY_OF_WEEK);	
		iday=0;	

	    	// iday is 0 here, so the added days do nothing and first_date is the stored start date
	    	// in "YYYY-MM-DD" form.
	    	c = Calendar.getInstance();
			c.set(ayear, amonth ,aday);
	     c.add(Calendar.DAY_OF_MONTH, iday);
	     int today_year1 = c.get(Calendar.YEAR);
	     int todaymonth=c.get(Calendar.MONTH)+1;
	     String  datestr1=String.valueOf(c.get(Calendar.DAY_OF_MONTH));
	     String text_month=String.valueOf(todaymonth);
	     if (text_month.length()<2)
	    	 text_month="0"+text_month;
	     if (datestr1.length()<2)
	    	 datestr1="0"+datestr1;
	     String first_date=String.valueOf(today_year1)+"-"+text_month+"-"+datestr1;
	     if (areazone.length()>0) {
	    	 if (solatcalc.svr_calc_latlng==false) {
		    	 // a newer month replaces a download still running
		    	 if (mSolatTask!=null) mSolatTask.cancel(true);
		    	 mSolatTask=new getSolatdata(first_date);
		    	 mSolatTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,SolatTimeList.this);
	    	 }
	    	 else
	    		 mCreateHijriMonth(null);
	     }
	     else {
	    	 mCreateHijriMonth(null);
	     }
	}
	/**
	 * Redraws the whole month: title row, column header, then one row per Hijri day. jArray is the
	 * server reply, or null when there was no download or it failed. Rows whose date is missing
	 * from jArray are drawn as if no reply came.
	 */
	void mCreateHijriMonth(final JSONArray jArray) {
		
		rl.removeAllViews();
		
		xwidth=80;
		iday=0;	
		iprev_day=-1;
		yheight=30;
		bstart=false;
			View v=  ((LayoutInflater)SolatTimeList.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layerui, null);
			 xwidth=getWidth(SolatTimeList.this);
			 yheight=130;
			 
			    c = Calendar.getInstance();
			    
				c.set(ayear, amonth ,aday);
				new_day_off=c.get(Calendar.DAY_OF_WEEK);	
				View t=InsertTitle(v);
				 TextView txt=(TextView)t.findViewById(R.id.txtLabel);
				 // The title shows the Hijri month name and year; this needs h_m in 1..12.
				 txt.setText(hijri_months[h_m-1]+", "+String.valueOf(h_y));
				
			rl.addView(v);			 
			 // Nine equal columns, the date plus eight times, across the screen width; for example
			 // 1080 px gives 1080 / 9 + 1 = 121 px per cell.
			 xwidth=getWidth(SolatTimeList.this);xwidth=xwidth/9+1;
			 yheight=70;	 
			 InsertLayerDay();
				
			 if (getScreenOrientation()==1) {
				 yheight=90;
			}
				 else 
				 
					 yheight=90;
			 
		// Sets the number of rows from the Hijri month length, using the same rule as in onCreate.
		int imax_month=30;
		if (h_m%2==1)
			imax_month=30;
		else
			imax_month=29;
		int imax_day=solatcalc.month_days(h_y,h_m);
		if (imax_day==0)
			imax_day=imax_month;
		 
		 // Each pass shows the start date plus iday days. iday is raised before the row is built,
		 // so the row number passed on runs from 1.
		 for (int i=0;i<imax_day;i++) {
		    c = Calendar.getInstance();
			c.set(ayear, amonth ,aday);
		     c.add(Calendar.DAY_OF_MONTH, iday);
		     int today_year1 = c.get(Calendar.YEAR);
		     int todaymonth=c.get(Calendar.MONTH);
		     int today_day1=c.get(Calendar.DAY_OF_MONTH);
		     iday++;
		     datestr=String.valueOf(today_day1)+"/"+String.valueOf(todaymonth+1);	     
		     String text_month=String.valueOf(todaymonth+1);
		     if (text_month.length()<2)
		    	 text_month="0"+text_month;
		     String text_day=String.valueOf(today_day1);
		     if (text_day.length()<2)
		    	 text_day="0"+text_day;
		     datestr=String.valueOf(today_year1)+"-"+text_month+"-"+text_day;
		     	    	    	 
		     boolean bfound=false;
		     int index=-1;
		     // Linear search for the entry whose "tarikh" equals this row's date. Entries that
		     // throw JSONException are passed over, and the first match wins.
		     if (jArray!=null) {
		    	 for (int j=0;j<jArray.length();j++) {
		    		 try {
		    			 if (jArray.getJSONObject(j).getString("tarikh").equals(datestr)) {		     			  
		    				 bfound=true;
		    				 index=j;
		    				 break;
		    			 }
		    		 } catch (JSONException eb) {
		    			 // skip entries that cannot be read
		    		 }
		    	 }
		     }
		     
		     int imax_month1=30;
	 		if (h_m%2==1)
	 			imax_month1=30;
	 		else
	 			imax_month1=29;
	 		int imax_day1=solatcalc.month_days(h_y,h_m);
	 		 if (imax_day1==0)
	 				imax_day1=imax_month1;
	 		 // Keeps the shown day number within the month length.
	 		 if (iday>imax_day1) {
	 			 iday=imax_day1;
	 		 }
		     if (bfound)	
		    	 InsertLayer(iday,datestr,index,jArray,today_year1,todaymonth+1,today_day1,true);
		     else
		    	 InsertLayer(iday,datestr,0,null,today_year1,todaymonth+1,today_day1,false);
		}
	
	}
	/**
	 * Moves forward by the length of the month being left, so the new start date is the day after
	 * its last day. Only then does h_m advance, wrapping 12 to 1 and adding a year. h_m is raised
	 * after the length lookup because the length must be that of the old month.
	 */
	public void NextMonth() {
		int imax_month=30;
		if (h_m%2==1)
			imax_month=30;
		else
			imax_month=29;
		int imax_day=solatcalc.month_days(h_y,h_m);
		if (imax_day==0)
			imax_day=imax_month;
		iday=imax_day;
		h_d=1;
		
		 c = Calendar.getInstance();
		c.set(ayear, amonth ,aday);
	    c.add(Calendar.DAY_OF_MONTH, iday);
	    ayear= c.get(Calendar.YEAR);
	  
		amonth= c.get(Calendar.MONTH);
		aday=c.get(Calendar.DAY_OF_MONTH);	
		
		h_m++;
		if(h_m>12) {
			h_m=1;
			h_y++;
		}

		CreateHijriMonth();	
	}
	/**
	 * h_m is lowered first because the start must move back by the previous month's length, not
	 * the current one's. For example, going from month 3 to month 2 uses month 2's 29 or 30 days.
	 * Month 1 wraps to 12 of the year before.
	 */
	public void PrevMonth() {
		h_m--;
		if(h_m==0) {
			h_m=12;
			h_y--;
		}
		
		int imax_month=30;
		if (h_m%2==1)
			imax_month=30;
		else
			imax_month=29;
		int imax_day=solatcalc.month_days(h_y,h_m);
		if (imax_day==0)
			imax_day=imax_month;
		iday=imax_day;
		h_d=1;
		c = Calendar.getInstance();
		c.set(ayear, amonth ,aday);
	    c.add(Calendar.DAY_OF_MONTH, -iday);
	    ayear= c.get(Calendar.YEAR);
	  
		amonth= c.get(Calendar.MONTH);
		aday=c.get(Calendar.DAY_OF_MONTH);	

		CreateHijriMonth();		
	}
	/**
	 * Scales density-independent units to pixels against the 160 dpi baseline; for example 10 dp
	 * at 320 dpi gives 10 * 320 / 160 = 20.
	 */
	static public int getDPI(final int dp, final DisplayMetrics displayMetrics) {
	    return dp * displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
	}
	/**
	 * Width of the default display in pixels, used for the column widths.
	 */
	public static int getWidth(final Context context) {
	    Display display = ((WindowManager) context
	            .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    Point size = new Point();
	    display.getSize(size);
	    return size.x;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	// the download and its dialog end with the screen
	@Override
	protected void onDestroy() {
		if (mSolatTask!=null) mSolatTask.cancel(true);
		if (mProgressDialog!=null) mProgressDialog.dismiss();
		super.onDestroy();
	}

	
	/**
	 * Puts the title bar into v and wires its next/previous buttons to NextMonth/PrevMonth. Each
	 * click rebuilds the whole table. The returned view lets the caller fill in the month label.
	 */
	View InsertTitle(View v) {	
		
		View vi=  ((LayoutInflater)SolatTimeList.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.hijri_title, null);		
		
	    LinearLayout rl_title = (LinearLayout) v.findViewById(R.id.layer_id);
	    rl_title.addView(vi);
	    
	    LinearLayout mPrev_Btn = (LinearLayout) vi.findViewById(R.id.prev);
	    
	    LinearLayout mNext_Btn = (LinearLayout) vi.findViewById(R.id.next);
	    
	    if (mNext_Btn!=null) {      
	    	mNext_Btn.setOnClickListener(new View.OnClickListener() {
	    		@Override
				public void onClick(View arg0) {    							
					NextMonth();
				}
			});  
	}
	    
	    if (mPrev_Btn!=null) {      
	    	mPrev_Btn.setOnClickListener(new View.OnClickListener() {
	    	@Override
			public void onClick(View arg0) {    							
				PrevMonth();
			}
		});   
	    }
	  
	    
	    // The progress bar in the title is hidden; loading is shown by the dialog of getSolatdata
	    // instead.
	    vi.findViewById(R.id.pbHeaderProgress).setVisibility(View.GONE);
	    
	    return vi;
	}
	
	/**
	 * Adds one time cell to v, sized to the current xwidth by yheight, and returns it so the
	 * caller can set text and colour.
	 */
	View InsertDay(View v,boolean init) {	
		
		View vi=  ((LayoutInflater)SolatTimeList.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.timeui, null);		
	    LinearLayout rl_title = (LinearLayout) v.findViewById(R.id.layer_id);
	    LinearLayout rllayer = (LinearLayout) vi.findViewById(R.id.layoutday);
	    LinearLayout.LayoutParams llp =new LinearLayout.LayoutParams(xwidth,yheight);	      	   
	    rllayer.setLayoutParams(llp);
	    rl_title.addView(vi);    
	
	
    return vi;
	}
	
	
	
	/**
	 * Same as InsertDay but uses the date cell layout; the header row also uses it for its labels.
	 */
	View InsertDate(View v,boolean init) {		
		
		View vi=  ((LayoutInflater)SolatTimeList.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dateui, null);		
	    LinearLayout rl_title = (LinearLayout) v.findViewById(R.id.layer_id);
	    LinearLayout rllayer = (LinearLayout) vi.findViewById(R.id.layoutday);
	    LinearLayout.LayoutParams llp =new LinearLayout.LayoutParams(xwidth,yheight);	      	   
	    rllayer.setLayoutParams(llp);
	    rl_title.addView(vi);    
	

    return vi;
	}
	
	
	
	/**
	 * Builds the header row with nine labels in the same order as the cells of InsertLayer: DATE,
	 * then the eight times with DHUHA fourth. xwidth and yheight must already be set, since every
	 * label cell takes their values.
	 */
	View InsertLayerDay() {	
		View v=  ((LayoutInflater)SolatTimeList.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layerui, null);
		
		View vi=InsertDate(v,false);	 
	    TextView txt = (TextView) vi.findViewById(R.id.from_id);	   
		txt.setText("DATE");
		txt.setGravity(Gravity.CENTER_HORIZONTAL);
		
		vi=InsertDate(v,false);	     
		
	    txt = (TextView) vi.findViewById(R.id.from_id);	   
		txt.setText("IMSAK");
		txt.setGravity(Gravity.CENTER_HORIZONTAL);	
		
		
	    vi=InsertDate(v,false);	     
		
	    txt = (TextView) vi.findViewById(R.id.from_id);	   
		txt.setText("SUBUH");
		txt.setGravity(Gravity.CENTER_HORIZONTAL);	
		
		vi=InsertDate(v,false);	     
		
	    txt = (TextView) vi.findViewById(R.id.from_id);	   
		txt.setText("SYURUK");
		txt.setGravity(Gravity.CENTER_HORIZONTAL);	
		
		vi=InsertDate(v,false);	     
		
	    txt = (TextView) vi.findViewById(R.id.from_id);	   
		txt.setText("DHUHA");
		txt.setGravity(Gravity.CENTER_HORIZONTAL);	
		
		vi=InsertDate(v,false);	     
		
	    txt = (TextView) vi.findViewById(R.id.from_id);	   
		txt.setText("ZOHOR");
		txt.setGravity(Gravity.CENTER_HORIZONTAL);	
		
		vi=InsertDate(v,false);	     
		
	    txt = (TextView) vi.findViewById(R.id.from_id);	   
		txt.setText("ASAR");
		txt.setGravity(Gravity.CENTER_HORIZONTAL);	
		
		vi=InsertDate(v,false);	     
		
	    txt = (TextView) vi.findViewById(R.id.from_id);	   
		txt.setText("MAGHRIB");
		txt.setGravity(Gravity.CENTER_HORIZONTAL);	
		
		vi=InsertDate(v,false);	     
		
	    txt = (TextView) vi.findViewById(R.id.from_id);	   
		txt.setText("ISYAK");
		txt.setGravity(Gravity.CENTER_HORIZONTAL);	
		
	    
	    rl.addView(v);
	    return v;
	}
	
	
 	    /**
 	     * Builds the row for one day. The times come from the server reply when jArray is given,
 	     * else from the local database, else from the calculator alone. Server times are stored
 	     * locally or replace differing stored ones. The date cell colour tells the source: yellow
 	     * for server or stored times, white for server times not saved, grey for calculated times.
 	     */
 	    View InsertLayer(int cur_day,String tarikh,int i,JSONArray jArray,int year,int monthofyear,int day_of_month,boolean bfound) {
	 		 int month=monthofyear;
	    	 
	 		 String imsak="",subuh="",syuruk="",zohor="",asar="",maghrib="",isyak="";
	     	 String imsak1="",subuh1="",syuruk1="",zohor1="",asar1="",maghrib1="",isyak1="";
	     	 
	     	int backcolor=0;
	          try{
	        		// With neither a reply nor an area code the database is not consulted and the
	        		// calculator works unaided.
	        		if (jArray==null && areazone.length()<=0) {
	        			solatcalc.use_jakim_time=false;
	        			backcolor=Color.rgb(128, 128, 128);
	        		}
	        		else {
	        			backcolor=Color.rgb(255, 255, 0);
	        			  
	        			  // Looks up this area and date. If the lookup gives no cursor, bexist
	        			  // stays true and all stored times stay empty.
	        			  Cursor cursor = mOpenHelper.CheckIsDataExist(adb,areazone,tarikh);
	        			  // a missing cursor is treated as an existing row without times
	          		  boolean bexist=true;
	          		   if (cursor != null) {
	          			   if(cursor.moveToFirst()){	
	          				   Log.d("WS", "found="+tarikh); 
	          				    int s=0; 
	          				    s=cursor.getColumnIndex("ws_imsak");	
	          				    imsak1="";
	          						    
	          				    // Each column is read only if it exists. A SQL null or the text
	          				    // "null" is turned into an empty string, so the empty checks below
	          				    // treat both as missing.
	          				    if (s>=0) {
	          				    	imsak1=cursor.getString(s);	
	          				    	if (imsak1!=null) {
	          				    		Log.d("WS", "Imsak "+cursor.getString(s));	 
	          				    		if (imsak1.equals("null")) 
	          		              	      imsak1="";	
	          				    	}
	          				    	else
	          				    		imsak1="";
	          				 } 
	          				    s=cursor.getColumnIndex("ws_subuh");	
	          				    subuh1="";
	          				    if (s>=0) {
	          				    	subuh1=cursor.getString(s);
	          				    	if (subuh1!=null) {
	          				    		Log.d("WS", "Subuh="+cursor.getString(s));	
	          			              	    if (subuh1.equals("null"))
	          			              	    	subuh1="";
	          				    	}
	          				    	else
	          				    		subuh1="";
	          				    } 
	          				    s=cursor.getColumnIndex("ws_syuruk");	
	          				    syuruk1="";
	          						    
	          				    if (s>=0) {
	          				    	syuruk1=cursor.getString(s);	
	          				    	if (syuruk1!=null) {
	          				    		Log.d("WS", "Syuruk="+cursor.getString(s));	 
	          		              	    if (syuruk1.equals("null")) 
	          		              	    	syuruk1="";	
	          				    	}
	          				    	else
	          				    		syuruk1="";
	          				    } 
	          				    s=cursor.getColumnIndex("ws_zohor");
	          				    zohor1="";
	          				    if (s>=0) {
	          				    	zohor1=cursor.getString(s);	
	          				     	if (zohor1!=null) {
	          				     		Log.d("WS", "Zohor "+cursor.getString(s));	
	          		              		  if (zohor1.equals("null"))
	          		              			zohor1="";
	          				     	}
	          				     	else
	          				    		zohor1="";
	          				    }
	          				    s=cursor.getColumnIndex("ws_asar");
	          				    asar1="";
	          				    if (s>=0) {
	          				    	asar1=cursor.getString(s);	
	          				     	if (asar1!=null) {
	          				     		Log.d("WS", "ASAR="+cursor.getString(s));	
	          		              		  if (asar1.equals("null"))
	          		              			asar1="";
	          				     	}
	          				     	else
	          				    		asar1="";
	          				    }
	          				    s=cursor.getColumnIndex("ws_maghrib");	
	          				    maghrib1="";
	          				    if (s>=0) {
	          					    maghrib1=cursor.getString(s);	
	          				    	if (maghrib1!=null) {
	          		              	    Log.d("WS", "Maghrib="+cursor.getString(s));		
	          	              	     if (maghrib1.equals("null"))
	          	              	    	 maghrib1="";
	          				    	}
	          				    	else
	          				    		maghrib1="";
	          				    } 
	          				    s=cursor.getColumnIndex("ws_isyak");	 
	          				    isyak1="";          				    
	          				    if (s>=0) {
	          				    	isyak1=cursor.getString(s);		
	          				    	if (isyak1!=null) {
	          	   					   Log.d("WS", "ISYAK="+cursor.getString(s));			 
	          			              	if (isyak1.equals("null"))
	          			              		isyak1="";
	          				    	}
	          				    	else
	          				    		isyak1="";
	          				    }   
	          				   
	          			   }
	          			  else {
	          				  // No stored row: white unless the server times get saved below,
	          				  // which turns the cell yellow again.
	          				  backcolor=Color.rgb(255, 255, 255);
	          				  Log.d("WS", "not found="+tarikh);
	          				  bexist=false;
	          			  }
	          			   // Server times take priority when this date was in the reply; otherwise
	          			   // the stored times, possibly empty, are used.
	          			   cursor.close();
	          		   }
	        			  
	        			 if (jArray!=null)  {
		     		 				imsak=jArray.getJSONObject(i).getString("Imsak");
		     		 				subuh=jArray.getJSONObject(i).getString("Subuh");
		     				     	syuruk=jArray.getJSONObject(i).getString("Syuruk");
		     				     	zohor=jArray.getJSONObject(i).getString("Zohor");
		     				     	asar=jArray.getJSONObject(i).getString("Asar");
		     				     	maghrib=jArray.getJSONObject(i).getString("Maghrib");
		     				     	isyak=jArray.getJSONObject(i).getString("Isyak");
	        			 }
		     		 				else {
		     		 					imsak=imsak1;
		     		 					subuh=subuh1;
		     		 					syuruk=syuruk1;
		     		 					zohor=zohor1;
		     		 					asar=asar1;
		     		 					maghrib=maghrib1;
		     		 					isyak=isyak1;
		     		 				}
	        			
	        			 // Server times are saved only for dates from today on; the zero-padded
	        			 // "YYYY-MM-DD" format makes the string comparison follow date order.
	        			 if (bexist==false) {	
	        				 if (jArray!=null) {
	        					 Log.d("WS", "today_date"+String.valueOf(today_year)+"-"+String.valueOf(today_month)+"-"+String.valueOf(today_day));     
    		 					 Log.d("WS", "prog_date"+String.valueOf(year)+"-"+String.valueOf(month)+"-"+String.valueOf(day_of_month)); 
    		 				    
    		 					 if (tarikh.compareTo(start_date)>=0) {
    		 					    final Calendar c1 = Calendar.getInstance();
    		 					    int cmonth=0;
    	    					    switch(today_month-1) {
    	    				    	case 0: cmonth = Calendar.JANUARY; break;
    	    				    	case 1: cmonth = Calendar.FEBRUARY; break;
    	    				    	case 2: cmonth = Calendar.MARCH; break;
    	    				    	case 3: cmonth = Calendar.APRIL; break;
    	    				    	case 4: cmonth = Calendar.MAY; break;
    	    				    	case 5: cmonth = Calendar.JUNE; break;
    	    				    	case 6: cmonth = Calendar.JULY; break;
    	    				    	case 7: cmonth = Calendar.AUGUST; break;
    	    				    	case 8: cmonth = Calendar.SEPTEMBER; break;
    	    				    	case 9: cmonth = Calendar.OCTOBER; break;
    	    				    	case 10: cmonth = Calendar.NOVEMBER; break;
    	    				    	case 11: cmonth = Calendar.DECEMBER; break;
    	    				    	default:
    	    				    		cmonth = Calendar.DECEMBER;
    	    					    		break;
    	    					  }
    	    					 c1.set(today_year, cmonth ,today_day);
    	    					 Long d1=c1.getTimeInMillis();	
    	    					 int pmonth=0;
    	    					 switch(monthofyear-1) {
    	    				    	case 0: pmonth = Calendar.JANUARY; break;
    	    				    	case 1: pmonth = Calendar.FEBRUARY; break;
    	    				    	case 2: pmonth = Calendar.MARCH; break;
    	    				    	case 3: pmonth = Calendar.APRIL; break;
    	    				    	case 4: pmonth = Calendar.MAY; break;
    	    				    	case 5: pmonth = Calendar.JUNE; break;
    	    				    	case 6: pmonth = Calendar.JULY; break;
    	    				    	case 7: pmonth = Calendar.AUGUST; break;
    	    				    	case 8: pmonth = Calendar.SEPTEMBER; break;
    	    				    	case 9: pmonth = Calendar.OCTOBER; break;
    	    				    	case 10: pmonth = Calendar.NOVEMBER; break;
    	    				    	case 11: pmonth = Calendar.DECEMBER; break;
    	    				    	default:
    	    				    		pmonth = Calendar.DECEMBER;
    	    					    		break;
    	    					  } 
    	    					 c1.set(year,  pmonth , day_of_month);
    					
    	    		               	Long d2= c1.getTimeInMillis();	 		    
    					
    						        // Days from today to this row, rounded so a daylight saving
    						        // hour does not cut a day off.
    						        Long diffDays = Math.round((d2-d1)/ (1000*60*60*24.0));	
    						        
    						        
    								 int count=mOpenHelper.getSolatTimeCount(areazone,start_date);
    								 Log.d("WS", "count="+String.valueOf(count)+" diff="+String.valueOf(diffDays));
    								 // The row is saved when fewer than 15 rows from today on are
    								 // stored for the area, or when the date is under 15 days
    								 // ahead. For example, with 20 rows stored a date 19 days
    								 // ahead is not saved, but one 10 days ahead is.
    								 if (count<15 || diffDays<15) {
    									 Contact cont=new Contact(0,areazone,day_of_month,monthofyear,year,imsak, subuh, syuruk, zohor, asar, maghrib, isyak);
    									 // insert data
    	        							
    									 mOpenHelper.addWaktuSolat(cont,tarikh);
    	        						
    									 backcolor=Color.rgb(255, 255, 0);
    	        						
    									 Log.d("WS", "added="+tarikh);			        						  	    								 
    								 }
    		 					 }
	        				 }
	        			 }
	        			 // Updates a stored row when any time it holds differs from the chosen
	        			 // one; empty stored times are not compared. Without a reply the chosen
	        			 // times are the stored ones, so only server data can trigger an update.
	        			 if (bexist) {
	        				 boolean time_diff=false;
	        				 if (imsak1.length()>0) {
	        					 if (!imsak.equals(imsak1)) 
	        						 time_diff=true;
	        				 }
	        				 if (subuh1.length()>0) {
	        					 if (!subuh.equals(subuh1)) 
	        						 time_diff=true;
	        				 }
	        				 if (syuruk1.length()>0) {
	        					 if (!syuruk.equals(syuruk1)) 
	        						 time_diff=true;
	        				 }
	        				 if (zohor1.length()>0) {
	        					 if (!zohor.equals(zohor1)) 
	        						 time_diff=true;
	        				 }
	        				 if (asar1.length()>0) {
	        					 if (!asar.equals(asar1)) 
	        						 time_diff=true;
	        				 }
	        				 if (maghrib1.length()>0) {
	        					 if (!maghrib.equals(maghrib1)) 
	        						 time_diff=true;
	        				 }
	        				 if (isyak1.length()>0) {
	        					 if (!isyak.equals(isyak1)) 
	        						 time_diff=true;
	        				 }
	        				 if (time_diff) {
	        					 Log.d("WS", "time_diff");  	
	        					 Contact cont=new Contact(0,areazone,day_of_month,monthofyear,year,imsak, subuh, syuruk, zohor, asar, maghrib, isyak);
	        					 mOpenHelper.updateWaktuSolat(cont, tarikh);
	        				 }
	        			 }            			  
	        			 // With no reply and no stored row, the calculator works out the times
	        			 // itself and the cell is grey. Otherwise the chosen times are loaded into
	        			 // the calculator fields with use_jakim_time set, and the calculator's day
	        			 // cache and database read turned off for this call.
	        			 if (jArray==null && bexist==false) {
	        			 solatcalc.use_jakim_time=false;
	        			
        				 backcolor=Color.rgb(128, 128, 128);
	        			 }
	        			 else {
	        				 solatcalc.day_cache=false;
	        				 solatcalc.use_jakim_time=true;
	        				 solatcalc.bgetfromdb=false;
	        				 solatcalc.JakimIsyak=isyak;
	        				 solatcalc.JakimMaghrib=maghrib;
	        				 solatcalc.JakimAsar=asar;
	        				 solatcalc.JakimZohor=zohor;
	        				 solatcalc.JakimSyuruk=syuruk;
	        				 solatcalc.JakimSubuh=subuh;
	        				 solatcalc.JakimImsak=imsak;
	        			 }	 	     		 					 
	        		}
	        
	     				   // Runs the calculator for this date. The values shown below are read
	     				   // back from its fields afterwards, so they are whatever this call
	     				   // leaves there.
	     				   solatcalc.CalcSolatTime(true, getApplicationContext(),year,monthofyear, day_of_month, "list",false);
	     	    	    				   
	     			    // Any calculation method other than 0 marks the row grey.
	     			    if (solatcalc.calc_method!=0) 
	     			    	 backcolor=Color.rgb(128, 128, 128);

	          }  catch (JSONException eb) {
					// show the row with whatever times are already set
				} 
	         // Reads the times out of the calculator even when the JSON step threw, so the row
	         // shows whatever values the calculator holds then.
	         String imsak2=solatcalc.JakimImsak;
	         String subuh2=solatcalc.JakimSubuh;
	         String syuruk2=solatcalc.JakimSyuruk;
	         String zohor2=solatcalc.JakimZohor;
	         String asar2=solatcalc.JakimAsar; 
	         String magrib2=solatcalc.JakimMaghrib; 
	         String isyak2=solatcalc.JakimIsyak; 
	         String dhuha=solatcalc.DhuhaTime;
	        View vg=  ((LayoutInflater)SolatTimeList.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layerui, null); 	        
	        View vi= InsertDate(vg,false );
	        TextView txt = (TextView) vi.findViewById(R.id.from_id);
	       	txt.setText(String.valueOf(cur_day));
	        txt.setGravity(Gravity.CENTER_HORIZONTAL);
		    // Green by default, then replaced by the colour for the time source chosen above.
		    LinearLayout currentTime = (LinearLayout) vi.findViewById(R.id.layoutday1);    
		    currentTime.setBackgroundColor(Color.rgb(0, 255, 0));
		    if (backcolor!=0)
		    	currentTime.setBackgroundColor(backcolor);	
			txt = (TextView) vi.findViewById(R.id.time_id);
			txt.setText(tarikh);			
			txt.setGravity(Gravity.CENTER_HORIZONTAL);	    
			
			
			vi= InsertDay(vg,false);
		    txt = (TextView) vi.findViewById(R.id.from_id);
			  		
		    txt.setText(imsak2);
		    txt.setGravity(Gravity.CENTER_HORIZONTAL);	    
	    	 currentTime = (LinearLayout) vi.findViewById(R.id.layoutday1);    
		    // Each time cell is green for today's date, otherwise it alternates between two blues
		    // by row number so neighbouring days stand apart.
		    if (today_year==year && today_month==month && today_day==day_of_month) 
		    	currentTime.setBackgroundColor(Color.rgb(0, 255, 0));
		    else if (cur_day%2==0)
		    	currentTime.setBackgroundColor(Color.rgb(0, 128, 255));	
		    else 
			    currentTime.setBackgroundColor(Color.rgb(0, 192, 255));			
			
			vi= InsertDay(vg,false);
		    txt = (TextView) vi.findViewById(R.id.from_id);
			  		
		    txt.setText(subuh2);
		    txt.setGravity(Gravity.CENTER_HORIZONTAL);	    
	    	 currentTime = (LinearLayout) vi.findViewById(R.id.layoutday1);    
		    if (today_year==year && today_month==month && today_day==day_of_month) 
		    	currentTime.setBackgroundColor(Color.rgb(0, 255, 0));
		    else if (cur_day%2==0)
		    	currentTime.setBackgroundColor(Color.rgb(0, 128, 255));	
		    else 
			    currentTime.setBackgroundColor(Color.rgb(0, 192, 255));			
			
			vi= InsertDay(vg,false);
		    txt = (TextView) vi.findViewById(R.id.from_id);
			  		 
		    txt.setText(syuruk2);
		    txt.setGravity(Gravity.CENTER_HORIZONTAL);	    
	    	 currentTime = (LinearLayout) vi.findViewById(R.id.layoutday1);    
		    if (today_year==year && today_month==month && today_day==day_of_month) 
		    	currentTime.setBackgroundColor(Color.rgb(0, 255, 0));
		    else if (cur_day%2==0)
		    	currentTime.setBackgroundColor(Color.rgb(0, 128, 255));	
		    else 
			    currentTime.setBackgroundColor(Color.rgb(0, 192, 255));		
			
			vi= InsertDay(vg,false);
		    txt = (TextView) vi.findViewById(R.id.from_id);
			  			
		    txt.setText(dhuha);
		    txt.setGravity(Gravity.CENTER_HORIZONTAL);	    
	    	 currentTime = (LinearLayout) vi.findViewById(R.id.layoutday1);    
		    if (today_year==year && today_month==month && today_day==day_of_month) 
		    	currentTime.setBackgroundColor(Color.rgb(0, 255, 0));
		    else if (cur_day%2==0)
		    	currentTime.setBackgroundColor(Color.rgb(0, 128, 255));	
		    else 
			    currentTime.setBackgroundColor(Color.rgb(0, 192, 255));		
		    
			vi= InsertDay(vg,false);
		    txt = (TextView) vi.findViewById(R.id.from_id);
			  		
		    txt.setText(zohor2);
		    txt.setGravity(Gravity.CENTER_HORIZONTAL);	    
	    	 currentTime = (LinearLayout) vi.findViewById(R.id.layoutday1);    
		    if (today_year==year && today_month==month && today_day==day_of_month) 
		    	currentTime.setBackgroundColor(Color.rgb(0, 255, 0));
		    else if (cur_day%2==0)
		    	currentTime.setBackgroundColor(Color.rgb(0, 128, 255));	
		    else 
			    currentTime.setBackgroundColor(Color.rgb(0, 192, 255));		
			
			vi= InsertDay(vg,false);
		    txt = (TextView) vi.findViewById(R.id.from_id);
			  
		    
		    txt.setText(asar2);
		    txt.setGravity(Gravity.CENTER_HORIZONTAL);	    
	    	 currentTime = (LinearLayout) vi.findViewById(R.id.layoutday1);    
		    if (today_year==year && today_month==month && today_day==day_of_month) 
		    	currentTime.setBackgroundColor(Color.rgb(0, 255, 0));
		    else if (cur_day%2==0)
		    	currentTime.setBackgroundColor(Color.rgb(0, 128, 255));	
		    else 
			    currentTime.setBackgroundColor(Color.rgb(0, 192, 255));		
			
			vi= InsertDay(vg,false);
		    txt = (TextView) vi.findViewById(R.id.from_id);
			  		 
		    txt.setText(magrib2);
		    txt.setGravity(Gravity.CENTER_HORIZONTAL);	    
	    	 currentTime = (LinearLayout) vi.findViewById(R.id.layoutday1);    
		    if (today_year==year && today_month==month && today_day==day_of_month) 
		    	currentTime.setBackgroundColor(Color.rgb(0, 255, 0));
		    else if (cur_day%2==0)
		    	currentTime.setBackgroundColor(Color.rgb(0, 128, 255));	
		    else 
			    currentTime.setBackgroundColor(Color.rgb(0, 192, 255));
			
			vi= InsertDay(vg,false);
		    txt = (TextView) vi.findViewById(R.id.from_id);
			  		    		
				
		    txt.setText(isyak2);
		    txt.setGravity(Gravity.CENTER_HORIZONTAL);	    
	    	 currentTime = (LinearLayout) vi.findViewById(R.id.layoutday1);    
		    if (today_year==year && today_month==month && today_day==day_of_month) 
		    	currentTime.setBackgroundColor(Color.rgb(0, 255, 0));
		    else if (cur_day%2==0)
		    	currentTime.setBackgroundColor(Color.rgb(0, 128, 255));	
		    else 
			    currentTime.setBackgroundColor(Color.rgb(0, 192, 255));
		   
			    
			    
			    // Rows are added in call order, so the table follows the order of the loop in
			    // mCreateHijriMonth.
			    rl.addView(vg);
				
	            return vg;     
	}
/**
 * Converts a Gregorian date to a Hijri date by plain integer arithmetic and writes the result into
 * h_y, h_m and h_d rather than returning it. For example, 2014-01-01 gives Julian day 2456659,
 * then day 28, month 2, year 1435.
 */
private void gregorian_to_hijri(int year,int month,int day) {
	float jd;
	// julian day number of the gregorian (or older julian calendar) date
	 if ((year > 1582) || ((year == 1582) && (month > 10)) || ((year == 1582) && (month == 10) && (day > 14)))
	    {
	        // All divisions are integer divisions that truncate toward zero; the (month - 14) / 12
	        // term is -1 for January and February and 0 otherwise. For 2014-01-01 this gives
	        // 2488448 + 336 - 51 + 1 - 32075 = 2456659.
	        jd = ((1461 * (year + 4800 + (month - 14) / 12)) / 4 + (367 * (month - 2 - 12 * ((month - 14) / 12))) / 12
	                - (3 * ((year + 4900 + (month - 14) / 12) / 100)) / 4 + day - 32075);
	    }
	    else
	    {
	        // Dates up to 1582-10-14 use the Julian calendar form.
	        jd = (367 * year - (7 * (year + 5001 + (month - 9) / 7)) / 4 + (275 * month) / 9 + day + 1729777);
	    }
    int formatted_jd=(int)jd;

	// arithmetic conversion of the julian day number to a hijri date
	int l = formatted_jd - 1937808;
	// n counts whole 10631-day blocks since the start point, and l becomes the day within the
	// current block, offset by 354. For 2456659: n = 48 and l = 8917.
	int n = (formatted_jd - 1937809) / 10631;
	l = l - (10631 * n) + 354;
	int j = ((10985 - l) / 5316) * ((50 * l) / 17719) + (l / 5670) * ((43 * l) / 15238);
	l = l - ((30 - j) / 15) * ((17719 * j) / 50) - (j / 16) * ((15238 * j) / 43) + 29;
	// With l reduced to 87 for the example, month = 2088 / 709 = 2, day = 87 - 1418 / 24 = 28, and
	// year = 30 * 48 + 25 - 30 = 1435.
	int month1 = (24 * l) / 709;
	int day1 = l - (709 * month1) / 24;
	int year1 = (30 * n) + j - 30;

	h_y=year1;
	h_m=month1;
	h_d=day1;
}

	 /**
	  * Fetches a month of times for areazone starting at a given date, off the main thread, and
	  * hands the parsed array to mCreateHijriMonth on the main thread. Any error gives null, which
	  * draws the month without server data.
	  */
	 public class getSolatdata extends AsyncTask<Context, Void, JSONArray> {
		    JSONArray jArray;
		    String adate="";
		  
			   /**
			    * Must be built on the main thread because it shows a dialog. Any dialog left over
			    * from an earlier download is closed first, so only one is ever shown.
			    */
			   getSolatdata(String idate) {				   
				   if (mProgressDialog!=null) mProgressDialog.dismiss();
				   mProgressDialog = new ProgressDialog(SolatTimeList.this);
		           mProgressDialog.setMessage("Getting data...");
		           mProgressDialog.setIndeterminate(false);
		           mProgressDialog.setMax(100);
		           mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		           mProgressDialog.setCancelable(true);

		           mProgressDialog.show();
		        
		            
		            adate=idate;
		        }
			   /**
			    * A cancelled task skips onPostExecute, so a superseded download never redraws the
			    * table.
			    */
			   @Override
	            protected void onCancelled() {
	            }
	            @Override
	            protected JSONArray doInBackground(Context... arg0) {
	            	// Builds the request from the base address stored in the helper, with the
	            	// start date, area code, device id, OS and app versions. The 32-day limit
	            	// covers a whole Hijri month.
	            	String url2 = download_svr+"bravivex/solatdata.php?";	
	    			
	    	    	url2 += "&tarikh=" + adate;						
	    	    	
	    	    	url2 += "&areacode=" + areazone;					
	    	    	url2 += "&uniqueid=" + UniqueID;
	    	    	url2 += "&osversion=" + Build.VERSION.RELEASE;
	    	    	url2 += "&version=" + version;
	    	    	url2 += "&limit="+32;
	    	  
	    	    	Log.d("WS",url2);
	    	    	
	    	   
	                 // Any failure, parse or network, turns into a null result instead of an
	                 // exception.
	                 try{
	                	  Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
	                	  jArray = JSONfunctions.getJSONfromURL(url2);
	                	  if (jArray!=null)
	                	 Log.d("WS",jArray.toString(4));

	     
	                }
	                catch(JSONException e){
	                	jArray=null;
	                }
	                catch(Exception e){
	                	jArray=null;
	                }	                

	                return jArray;
	                
	            }

	            /**
	             * Draws the month before closing the dialog; a null reply still draws the table
	             * from stored or calculated times.
	             */
	            @Override
	            protected void onPostExecute(JSONArray r) {
	            	mCreateHijriMonth(r);
	            	  if(mProgressDialog!=null)
		            	    mProgressDialog.dismiss();
		              mProgressDialog = null;	
	            }

	    }
}
