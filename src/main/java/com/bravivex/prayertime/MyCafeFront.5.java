package com.bravivex.prayertime;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.location.LocationManager;
import android.opengl.GLSurfaceView;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bravivex.lib.GLSurf;
import com.bravivex.lib.baseScroller;
import com.softnetactif.lib.GLWaktuSolat;
import com.softnetactif.lib.WaktuSolatClock;

import java.io.File;
import java.util.Random;

public class MyCafeFront extends baseScroller {
	private String tarikh=""; 
	private String ftarikh="";
	private int IDNews=0;
	public boolean update_table=false;
	public int viewWidth=100;
	private boolean animate_mode=false;
	public File directory;
	private int anim_type;
	private int animate_count=0;
	public WaktuSolatClock mWaktuSolatClock=null;	
	public boolean prefEnglish=true;
	public  View ClockView=null;
	public ImageView prayerTimeImgView=null;
	private boolean img_set=false;
	private RefreshHandler mRedrawHandler = new RefreshHandler();
	private TextView tv_to_waktu_solat=null;
	private TextView tv_location=null;
	private TextView tv_hijri_date=null;	
	public int display_style=3;
	public String Locality="";
	public boolean enable_notification=false;
	private boolean isNotActivate=true;
	public boolean proceed=false;
	public static GLSurf mGLView;
	public static GLWaktuSolat mRenderer;
	private double GBT;
	private double GLT;
	private double GMT;
	public int first_time;
	private AlertDialog.Builder builder;
	private double start_detect_location;
	private float xSkew=0;
	private float xVelocity=1;
	public boolean auto_ringer_silent_enable=false;
	public double RingerSilentDuration=0.0;
	public boolean bDisplaySilentModeTimeLapse=true;
	public boolean opengl=true;
	private boolean pause_sync=false;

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
				// The view is 3*viewWidth square plus about 0.405*viewWidth of extra height.
				// Example: viewWidth 100 gives 300 by 340, since 40.5 truncates to 40.
				int add=(int)(viewWidth*0.135f*3);
				int vertical_add=3*viewWidth;
				ll.setLayoutParams(new RelativeLayout.LayoutParams(vertical_add,vertical_add+add));
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				String settingsCity = prefs.getString("CITY", "");
				if (mGLView!=null)
				{
					// An empty city, or a first run with first_time 0, shows "Wait..." until a
					// locality is known.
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
		
		// Only when backgnd_adjust is set is a picture loaded. The saved path is tried first, then
		// def_back_wide.PNG in directory. If neither exists, the layout background is kept.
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
				aq.id(R.id.clock_backgnd).image(backgnd,300);
				
				View widget=view.findViewById(R.id.solat_clock_id);
				// The clock image is made fully transparent so the loaded picture shows behind it.
				widget.setBackgroundColor(Color.argb(0, 255, 255,255));
			}
		}
				
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
		params.height=3*viewWidth;
		params.width=3*viewWidth;
		params.addRule(RelativeLayout.BELOW, view.findViewById(R.id.time_info).getId());
		view.findViewById(R.id.image_id).setLayoutParams(params);
		prayerTimeImgView = (ImageView)view.findViewById(R.id.solat_clock_id);
		prayerTimeImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	
            	if (display_style==3)
				{	
					set_display_stype();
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
	            	if (!animate_mode)
	            	{
	            		// display_style cycles from 0 to 11 and wraps at both ends. A press while
	            		// an animation is running changes the style without restarting the
	            		// animation.
	            		display_style+=1;
		                if (display_style>11)
		                    		display_style=0;
		                		set_display_stype();
		                		Random rand = new Random();
		                		// A new random effect is picked for every style change that starts
		                		// an animation.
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
                        set_display_stype();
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
			            	display_style-=1;
			                if (display_style<0)
			                    		display_style=11;
			                		set_display_stype();
			                		mWaktuSolatClock.LastMinute=-1;
			                		animate_mode=true;
			                		xSkew=0;
			                		xVelocity=1;
			                		Random rand = new Random();
									anim_type=rand.nextInt(8);
			                		animate_count=0;
		            	}
		            	else
		            	{
		            		display_style-=1;
			                if (display_style<0)
			                    		display_style=11;
			                set_display_stype();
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
	public Bitmap gen_old_bitmap()
	{
		Bitmap bitmap=null;
		if (mWaktuSolatClock!=null)
		{
			
			// GLT and GBT are set again after the reloads so these values are the ones in effect
			// for the calculation.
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
			
			set_display_stype();
			try{
				try{
				
					Minute=mWaktuSolatClock.solatcalc.Minute;
					LastMinute=mWaktuSolatClock.LastMinute;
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
		// The style is saved even when there is no clock to draw.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor=prefs.edit();								
        editor.putInt("DISPLAY_STYLE2",display_style);
        editor.commit();
		return bitmap;
	}
	private Bitmap drawMatrix(Bitmap bitmap) {
	    Matrix matrix = new Matrix();
	    try 
	    {	    
		    float scale=0;
		    // At 200 or more the bitmap is returned untouched. This is the resting state once an
		    // animation reaches its end.
		    if (xSkew>=200)
		    {	
		    	return  bitmap;
		    }
		    
		    // anim_type comes from nextInt(8), so it matches cases 0 to 7. With xSkew from 0 to
		    // 200, skews run from -1 to 1, scales from 0 to 1 and rotations from 200 degrees down
		    // to 0.
		    switch (anim_type) {
			case 0:	
				 scale=(float) (xSkew-100)/100;
				
				matrix.postSkew(scale,scale);
				break;
			
			case 1:matrix.postRotate(200-xSkew);
				break;
			case 2:
				scale=(xSkew/200);
				matrix.postScale(scale,scale );
				break;
			case 3:scale=(float) (xSkew-100)/100;
				matrix.postSkew(scale,0);
				break;
			case 4:scale=(float) (xSkew-100)/100;
			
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
	 * Returns -1 when the view is not shown. Otherwise it returns the percentage of the view's
	 * area that is on screen, truncated to an int.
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
	private void updateUI()
	{
		
		// This returns early while sync is paused or the OpenGL clock is in use, so it schedules
		// no next tick. Refreshing then depends on a later call.
		if (pause_sync)
			return;
		// only the bitmap clock is refreshed here
		if (opengl)
			return;
		// Ticks are every 25 ms while animating and every second otherwise. The next tick is
		// scheduled before the visibility check, so skipped refreshes keep polling.
		if (animate_mode)
       		mRedrawHandler.sleep(25);
        else
		{	
			mRedrawHandler.sleep(1000);
		}
		// Each animation tick advances xSkew by xVelocity, which starts at 1 after a style change.
		// After 200 ticks of 25 ms (about 5 s), animate_mode turns off. At 200 the velocity flips
		// sign.
		if (animate_mode)
		{
			if (xSkew>=200)
				this.xVelocity*=-1;
			xSkew+=xVelocity;
			animate_count+=1;
			if (animate_count>200)
				animate_mode=false;
		}
        // The redraw is skipped when under half the clock view is on screen, a bitmap has already
        // been set and no animation is running. A hidden view returns -1, which also counts as
        // under half.
        if (getVisiblePercent(ClockView)<50 && img_set && !animate_mode)
        	return;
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
						float limit_berkat=30;
						if (mWaktuSolatClock.solatcalc.next_waktu==2 || mWaktuSolatClock.solatcalc.next_waktu==8)
						limit_berkat=0;
						if (mWaktuSolatClock.solatcalc.next_waktu==10)
							limit_berkat=0;
					
								if (first_time==0)
								{
									// countdown until location detection gives up
									long milisecond =System.currentTimeMillis();
									// start_detect_location is an absolute deadline in epoch
									// milliseconds, so a negative difference means detection has
									// run out of time. Example: 3725.4 s left gives hour 1, minute
									// floor(62.09) - 60 = 2 and seconds 3725.4 - 3600 - 120 = 5.4,
									// shown as "01:02:05". Minutes and seconds are padded to two
									// digits, and so are hours below 10.
									double millisecond =(double)(start_detect_location-milisecond);
									double second=millisecond/((double)1000);
									d_for_ditka_solat=second;
									double hour=(double) Math.floor(second/3600);
									String s_hour=String.valueOf((int)hour);
									if (s_hour.length()==1)
										s_hour =""+"0"+String.valueOf((int)hour);
												
									double pre_minute=hour*(double)60.0;
									double minute=(double) Math.floor(second/60)-pre_minute;
									String minuteStr=String.valueOf((int)minute); 
											
									double pre_second=pre_minute*60+minute*60;
									double seconds=second-pre_second;
									String stringSeconds=String.valueOf((int)seconds); 
									if (stringSeconds.length()==1)
										stringSeconds=""+"0"+String.valueOf((int)seconds);
									
									if (minuteStr.length()==1)
										minuteStr=""+"0"+String.valueOf((int)minute);
									
									if (second>=0)
										tv_to_waktu_solat.setText(s_hour+":"+minuteStr+":"+stringSeconds);
									else
										tv_to_waktu_solat.setText("Your location can't be located. Try again!");
								}
								else 
								{
									if (auto_ringer_silent_enable && bDisplaySilentModeTimeLapse)
									{
								 		double time_now=System.currentTimeMillis();
						 		   		// RingerSilentDuration is an epoch time in milliseconds.
						 		   		// Once it has passed, the flag is cleared, so the silent
						 		   		// countdown is not shown again until something sets the
						 		   		// flag.
						 		   		if (RingerSilentDuration<=time_now)
						 		   		{
						 		   			auto_ringer_silent_enable=false;
						 		   			d_for_ditka_solat=0;
						 		   		}
						 		   		else
						 		   		{
						 		   			d_for_ditka_solat=(double) (RingerSilentDuration-time_now)/(double)1000.0 ;
		
											double second=d_for_ditka_solat;
											double hour=(double) Math.floor(second/3600);
											
											String s_hour=String.valueOf((int)hour);
											if (s_hour.length()==1)
												s_hour =""+"0"+String.valueOf((int)hour);
													
											double pre_minute=hour*(double)60.0;
											double minute=(double) Math.floor(second/60)-pre_minute;
											String minuteStr=String.valueOf((int)minute); 
												
											double pre_second=pre_minute*60+minute*60;
											double seconds=second-pre_second;
											String stringSeconds=String.valueOf((int)seconds); 
											if (stringSeconds.length()==1)
												stringSeconds=""+"0"+String.valueOf((int)seconds);
											
											if (minuteStr.length()==1)
												minuteStr=""+"0"+String.valueOf((int)minute);
									
											tv_to_waktu_solat.setText("Silent Mode:"+s_hour+":"+minuteStr+":"+stringSeconds);
						 		   		}
							 		}
									else
							 		{
										// lapse_time is divided by 60 to compare it with
										// limit_berkat in minutes. Under the default limit of 30,
										// ALapseTime is shown for up to 1800 s. When next_waktu is
										// 2, 8 or 10 the limit is 0, so it shows only when
										// lapse_time is 0 or less.
										if (mWaktuSolatClock.solatcalc.lapse_time/60.0<=limit_berkat)
											tv_to_waktu_solat.setText(mWaktuSolatClock.solatcalc.ALapseTime);
										else
											tv_to_waktu_solat.setText(mWaktuSolatClock.solatcalc.to_waktu_solat);
							 		}
								}
			}
			// While first_time is 0, fixed wait messages replace the city and the Hijri date.
			if (first_time==0)
				tv_location.setText("Getting location ... wait");
			else
				tv_location.setText(mWaktuSolatClock.CurrCity.toUpperCase());
					mWaktuSolatClock.draw_hadith=false;
					mWaktuSolatClock.lapse_time=d_for_ditka_solat;
					mWaktuSolatClock.prefAntiClockWise=false;
					mWaktuSolatClock.prefInnerClockBackGnd=false;
					set_display_stype();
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

	 @Override
	 protected boolean firstload_cond()
		{ 
			// Without a location this always returns false. If both GPS and network providers are
			// off, it first offers the location settings screen.
			if (mCurrentLocation==null)
			{
				LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
					
				boolean gps_enabled = false;
				boolean network_enabled = false;
			
				// A provider whose check throws is treated as disabled.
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
			// This returns true only for the first load: nothing loaded yet, a location known, no
			// load in progress and proceed set.
			if (bfirst_loaded==false && mCurrentLocation!=null && !bloading && proceed)
				return true;
			else
				return false;  
		}
	 
	 @Override
	 protected void onClear()
	 {
		 // While update_table is set, the loaded state and news position are kept so a table
		 // update does not reset them.
		 if (!update_table)
		 {
			 data_loaded=false;
			 IDNews=0;
			 tarikh="";
			 ftarikh="";
		 }
	 }
	 @Override
	 public void Clear()
	 {
	    // With update_table set nothing is removed. Otherwise the title view is rebuilt in mode 0
	    // and appended after any remaining children.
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
	
}
