package com.bravivex.prayertime;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.baseScroller;
import com.softnetactif.lib.GLWaktuSolat;
import com.softnetactif.lib.WaktuSolatClock;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCafeFront extends baseScroller  {
	public static GLWaktuSolat mRenderer;

	private String tag = "myCafeFront";

	private DatabaseHandler mOpenHelper;

	private String tarikh = "";

	private String ftarikh = "";

	public boolean update_table = false;

	private int id_2 = 0;

	public boolean nearby_load = false;
	public String UniqueID="";

	public WaktuSolatClock mWaktuSolatClock = null;
	public View ClockView = null;
	public ImageView prayerTimeImgView = null;
	private RefreshHandler mRedrawHandler = new RefreshHandler();

	/**
	 * Gives the stored registration id only if app version, device id and userid all match what
	 * was saved with it; any mismatch returns "" so the caller registers again.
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
	 * Returns true when a new registration was requested (server action 1000), false when a valid
	 * id exists and only message 1000 is sent.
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


	@Override
	protected void onReachTop(int position) {
		// mode 0 while tarikh is empty; otherwise 1 for a top reload and 2 for a bottom reload.
		// load_table picks the insert position from it.
		if (tarikh.length() == 0)
			mode = 0;
		else
			mode = 1;

		if (TitleView!=null)
		 TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);

	}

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
	 * Copies column field into j under name, or under field when name is empty. A missing column
	 * is skipped; JSON errors are ignored.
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
	 * Parses the json column of the current row; returns null when the column is missing or the
	 * text is not valid JSON.
	 */
	JSONObject get_json(Cursor c) {
		int index = c.getColumnIndex("json");
		if (index >= 0)
			try {
				String s = c.getString(index);
				return new JSONObject(s);
			} catch (JSONException e) {
			}
		return null;
	}

	/**
	 * Adds "distance" in kilometres, since distanceTo gives metres (2,500 m becomes 2.5). Does
	 * nothing without a current location; with vlat or vlng missing, no distance is added.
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
	 * post_date of the newest TIME_LINES row, or "" when the table is empty.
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
		return result;

	}

	public void load_table() {
		// enabled bottom_control button
		rootView.findViewById(R.id.bottom_control).setVisibility(View.VISIBLE);
		LinearLayout buttons = (LinearLayout) rootView.findViewById(R.id.event_list_buttons3);
		if (buttons != null) {
			buttons.removeAllViews();
			buttons.setVisibility(View.GONE);
		}

		bot_scroll = true;
		top_scroll = true;
		nearby_load = false;
		// Runs once until update_table is cleared; later calls do nothing.
		if (!update_table) {
			Log.d("SC", "loading... table");
			// Older timeline rows are deleted before reading, so only what remains is shown.
			mOpenHelper.DeleteTimeLinePriorDate();
			SQLiteDatabase db = mOpenHelper.getReadableDB();
			String query_text = "Select * from TIME_LINES order by post_date DESC";
			Cursor c = db.rawQuery(query_text, null);
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Calendar cal2 = Calendar.getInstance();
			float offset = (TimeZone.getDefault().getOffset(new Date().getTime())) / (3600.0f * 1000.0f);

			int i = 0;
			if (c.moveToFirst()) {
				do {
					JSONObject tmp = get_json(c);
					Log.d("SC", "loading... table id=" + tmp.optString("id"));

					try {
						// Default lapse so the row still has a value when post_date_gmt fails to
						// parse.
						tmp.put("lapse", "0");

						// ftarikh keeps the newest post_date because rows come in descending order
						// and it is set only while empty.
						if (ftarikh.length() == 0) {
							ftarikh = tmp.getString("post_date");
						}
						calc_distance(tmp);

						try {
							Calendar cal = Calendar.getInstance();
							cal.setTime(sdf2.parse(tmp.getString("post_date_gmt")));
							double timezone = (double) offset;
							// Lapse in seconds: now minus (zone offset minus one hour) minus
							// post_date_gmt. At UTC+8, offset2 = 7 * 3,600,000 = 25,200,000 ms, so
							// a post 7 h older by wall clock gives a lapse of 0.
							long offset2 = (long) ((timezone - 1) * 60 * 60 * 1000);
							long diff = cal2.getTimeInMillis() - offset2 - cal.getTimeInMillis();
							Log.d("WW", "post_ID=" + tmp.getString("post_ID") + " offset=" + String.valueOf(offset2) + " curtime=" + String.valueOf(cal2.getTimeInMillis()) + " post_date=" + String.valueOf(cal.getTimeInMillis()) + " diff=" + String.valueOf(diff / 1000));
							tmp.put("lapse", diff / 1000);
						} catch (ParseException pe) {

						}

						// Clock and ad are inserted once, while the second row is handled, so they
						// sit below the first row. With one row or none they are never added.
						if (i == 1) {
							if (solat_time_enabled && (ClockView == null)) {
								ClockView = InsertClockView();
								if (ClockView != null) {
									LinearLayout buttons_1 = (LinearLayout) TitleView.findViewById(R.id.event_list_buttons0);
									buttons_1.addView(ClockView);
									if (!opengl) {
										set_display_stype();							
										// LastMinute -1 makes the next tick redraw instead of
										// waiting for the minute to change; the first redraw comes
										// after 500 ms.
										mWaktuSolatClock.LastMinute = -1;
										mRedrawHandler.sleep(500);
									}

								}
							}
							View admobView = InsertAdmobAds();
							if (admobView != null) {
								if (BottomView!=null)
								{
									// With a bottom view the ad goes in front of the last child,
									// so the bottom view stays last.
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
							// Bottom scroll: the row goes in front of the last child. With two or
							// fewer children it is not added.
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
								rl.addView(tmp_, 1);
							}
							else if (BottomView!=null) //got bottom view
								{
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

	 

	public int display_style = 3;
	public boolean solat_time_enabled = false;
	public  boolean opengl = true;
	

	/**
	 * Shade, fixed_style, hadith and rotate are reset first so each style starts from the same
	 * defaults; a style not listed below keeps only those defaults.
	 */
	public void set_display_stype() {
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
		// Styles 13 to 16 differ only in rotation (90 or -90) and whether the image is aligned to
		// its end or start.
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
	 * The switch reads and writes the key "Enable"+salat+"AzanNotify"; salat is kept in the switch
	 * tag so the listener rebuilds the same key.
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
				    		// commit writes synchronously, so the renderer and clock reload the
				    		// new value right away.
				    		pref_objEd.commit();
				    		
				    		 if (mRenderer!=null)
				    			 {
				    			 mRenderer.refresh_param();
				    			 // Display mode 4 also needs message 304 after a settings change.
				    			 if ((((GLWaktuSolat) mRenderer).display_mode==4))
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
	  * Binds one row: the pre-notify switch, the notify switch and the duration bar. max is the
	  * top of the bar.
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
				    			 if ((((GLWaktuSolat) mRenderer).display_mode==4))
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
					    			 if ((((GLWaktuSolat) mRenderer).display_mode==4))
					    			 {
					    				 
					    				 send_message(304, null, null);
					    			 }
					    			 }
					    		
					    		 mWaktuSolatClock.reloadsettings();	    	  
						    	 	
					      }
					  });
			 } catch(JSONException e){}
		 
		// Duration is stored as a string, default "10"; a non-numeric stored value makes
		// Integer.valueOf throw.
		String snum=sp.getString("Pre"+salat+"Duration", "10");  
		int num=Integer.valueOf(snum);
		SeekBar sbar_subuh=(SeekBar) view.findViewById(R.id.seekBar2);
		sbar_subuh.setProgress(num);
		label_Pre_notification.setText(salat+" ("+String.valueOf(num)+")");
		sbar_subuh.setMax(max);
		// The bar's tag is the row view, and the row's tag holds the salat name; the listener
		// reaches the label and the key through them.
		sbar_subuh.setTag(view);
		
		 
		try {	
			JSONObject tag=new JSONObject();
		    tag.put("azan", salat);
		    view.setTag(tag);
			sbar_subuh.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		 
		        @Override
		        public void onProgressChanged(SeekBar seekBar,
		                int progres, boolean fromUser) {
		            
		       	 // Progress below 1 is pushed back to 1, so the stored duration is never below 1.
		       	 // setProgress fires this listener again with 1.
		       	 if (progres<1)
		       		 seekBar.setProgress(1);
		       	 
		       	 
		       	 if (progres<1)
		       		 progres=1;
		       	 View label2=(View)seekBar.getTag();
		       	 JSONObject tag=(JSONObject)label2.getTag();
		       	 TextView label_Pre_notification_ = (TextView) label2.findViewById(R.id.notify_id);	    	  		 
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

}
