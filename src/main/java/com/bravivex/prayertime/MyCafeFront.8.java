package com.bravivex.prayertime;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.baseScroller;
import com.softnetactif.lib.CafeActivity;
import com.softnetactif.lib.PostActivity;
import com.softnetactif.lib.BravivexClass;

import de.ailis.pherialize.MixedArray;
import de.ailis.pherialize.Pherialize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the home-screen sections inside TitleView's event_list_buttons0 layout and reacts to
 * server command codes in onPreAction, onInitAction and onPostAction. nearby_load ensures command
 * 31 is requested at most once.
 */
public class MyCafeFront extends baseScroller{
	
	public BravivexClass softnetclass;

	private String tag = "myCafeFront";
	private LinearLayout hrl=null;
	public LinearLayout hrl2 = null;
	private View important_dates = null;
	 
	public int viewWidth = 100;

	private AlertDialog.Builder builder;
	
	private View venue_reporting;

	private String LastAddr="";

	private DatabaseHandler mOpenHelper;
	private View nearby_view = null;
	private View nearby_view2 = null; 
	public boolean nearby_load = false;
	private boolean first_load = false;
	
	private HorizontalScrollView  horizontalScrollView=null;
	private HorizontalScrollView  horizontalScrollView2= null;
	private int appVersion;
	
	public String UniqueID="";
	
	public View hijri_month = null;
	
	private boolean inbedded = false;
	
	private boolean auto_nearby_venue = true;
	public boolean login_ok = false;
	
	public View solat_time_list = null;
	public View UserInput = null;
	
	protected View InsertNearby2() {		

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view = inflater.inflate(R.layout.horiz_view_venue, null);
		hrl2 = (LinearLayout) view.findViewById(R.id.shapeLayout);
		horizontalScrollView2= (HorizontalScrollView) view.findViewById(R.id.horizontalScrollView1);
		
		final LinearLayout prevBtn = (LinearLayout) view.findViewById(R.id.prev);
		final LinearLayout nextBtn = (LinearLayout) view.findViewById(R.id.next);
		TextView tv = (TextView) view.findViewById(R.id.id_nearby_tv);
		
		// The button is hidden only if the user is not logged in when the view is built. The click
		// handler checks login_ok again because it can change later.
		if(!login_ok){
			View new_but= view.findViewById(R.id.new_button);
			new_but.setVisibility(View.GONE);
		}
		
		Switch s=(Switch) view.findViewById(R.id.enable_auto_nearby);
		// The switch is hidden but still wired up. Its state mirrors auto_nearby_venue, and
		// changes are saved under the "auto_nearby_venue" preference.
		s.setVisibility(View.GONE);
		
		
			View new_but= view.findViewById(R.id.new_button);
			new_but.setOnClickListener(new View.OnClickListener() {
			 	 
				@Override
				public void onClick(View v) {
					if(login_ok){
					LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE); 
		    		boolean gps_enabled = false;
		    		boolean network_enabled = false;
		    		
		    		// An exception from isProviderEnabled leaves the flag false, so that provider
		    		// counts as disabled.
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
		    		// commit writes synchronously, so the preference is stored before the field is
		    		// updated.
		    		editor.commit();
		    		
		    		auto_nearby_venue = isChecked;
			     
			    }
			});
		
	
		
		return view;	    		
	}
	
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
					new Handler().postDelayed(new Runnable() {
				        public void run() {
				        	// Scrolls by viewWidth, the same size insertLayerList1 gives each
				        	// cell, so one tap moves one item. smoothScrollTo clamps to the
				        	// scrollable range.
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
	 * v's tag must be a JSONObject, otherwise the cast throws. The dialog view keeps v as its tag
	 * so that dialogClickListener, shared by both buttons, can find the reported item.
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

	@Override
	protected void onPreAction(int cmd, View view, JSONArray jarray) {
		
		
		// The array is only stored here. onPostAction for 62 forwards it only when it is non-null.
		if (cmd == 62) {
			
			 softnetclass.jarray=jarray;
		}
		else
		if (cmd == 31) {
			
			// The first 31 builds the venue strip and clears the cached "nearby" venues. Later 31
			// calls keep the strip, reset its label, clear the cache and remove old children.
			if(nearby_view2 == null){
				nearby_view2 = InsertNearby2();
				mOpenHelper.clear_venue("nearby");
				TextView tv = (TextView) nearby_view2.findViewById(R.id.id_nearby_tv);
				tv.setText("Nearby Venue: " +LastAddr);	
				if(nearby_view2 != null){
					if(login_ok){
						// When logged in, the strip is appended at the end, followed by the user
						// input view.
						LinearLayout rl = (LinearLayout) TitleView.findViewById(R.id.event_list_buttons0);
						UserInput = InsertUserInput();						
						rl.addView(nearby_view2);
						rl.addView(UserInput);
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
				
				// The news strip is created only for a non-empty response. Otherwise nearby_view
				// stays null and the next 20 tries again.
				if(jarray.length()>0){
				
				nearby_view = InsertNearby();
				TextView tv = (TextView) nearby_view.findViewById(R.id.id_nearby_tv);
				tv.setText("");	
				if(nearby_view != null){
				
					LinearLayout rl = (LinearLayout) TitleView.findViewById(R.id.event_list_buttons0);
					// Index 2 requires at least two children already present, as onInitAction
					// leaves them.
					rl.addView(nearby_view, 2);
					Log.d("coreasync", "1:rl.getChildCount():"+rl.getChildCount());
				}
				}
				
			}
			else
			if(hrl!=null){
				// Later 20 responses reuse the strip and empty it before insertLayerList1 refills
				// hrl.
				TextView tv = (TextView) nearby_view.findViewById(R.id.id_nearby_tv);
				tv.setText("");	
				hrl.removeAllViews();
				
			}
		}
		else if (cmd == 149) {
			if(jarray.length()>0){
				try{
		        	 // Only the first element of the response is used.
		        	 send_message(149 , null, jarray.getJSONObject(0));
				
		        	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
					
					// The preference named by point_value_section holds the key of the running
					// total. It falls back to "point_val", and a missing total starts at 0. For
					// example, a stored 10.5 plus a reward_balance of 2 gives 12.5.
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
	
	@Override
	protected void onInitAction(int cmd, View view, View oView) {
		
			if (cmd == 31) {
				
				
				if(solat_time_list == null){
					
					 LinearLayout rl1 = (LinearLayout) TitleView.findViewById(R.id.event_list_buttons0);
					 solat_time_list = SolatListing();
							 
					 // Sections are inserted at 1, 2 and 3 in increasing order, so each index is
					 // valid after the previous insert. Index 1 assumes a child already sits at 0.
					 rl1.addView(solat_time_list,1);
					 
					 rl1.addView(hijri_month = InsertHijri(),2);
							 
					 important_dates = HijriImportantDates();
					 View v = important_dates;
					 if(v!=null){
					 rl1.addView(v,3);
					 }
				}
				else{
					LinearLayout rl1 = (LinearLayout) TitleView.findViewById(R.id.event_list_buttons0);
					// Each section is removed and rebuilt at the same index to keep the order:
					// list, Hijri month, important dates. When important_dates was null, nothing
					// is removed for it.
					rl1.removeView(solat_time_list);
					rl1.addView(solat_time_list = SolatListing(),1);
					rl1.removeView(hijri_month);
					rl1.addView(hijri_month = InsertHijri(),2);
					if(important_dates!=null)
					rl1.removeView(important_dates);
					important_dates =  HijriImportantDates();
					View v = important_dates;
					 if(v!=null)
					 rl1.addView(v,3);	
				}
				
			
			
			
			if(nearby_view2 == null){
				
				nearby_view2 = InsertNearby2();
				
				TextView tv = (TextView) nearby_view2.findViewById(R.id.id_nearby_tv);
				tv.setText("Nearby Venue: " +LastAddr);	
				if(nearby_view2 != null){
					if(login_ok){
						LinearLayout rl = (LinearLayout) TitleView.findViewById(R.id.event_list_buttons0);	
						UserInput = InsertUserInput();
						rl.addView(nearby_view2);
						rl.addView(UserInput);
						
						
					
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
	
	@Override
	protected void onPostAction(int cmd, View view , boolean result) {
		if (cmd == 20) {
			
			
			if(nearby_view != null){
				TextView tv = (TextView) nearby_view.findViewById(R.id.id_nearby_tv);
				tv.setText("What's News:");	
			}
			
			Log.d("coreasync", "cmd:31 first_load:"+first_load+" nearby_load:"+nearby_load);
			// Command 31 is requested only after a located 16 has set first_load. nearby_load is
			// set before the request, so later 20 or 16 completions do not send it again.
			if(first_load && !nearby_load){
				nearby_load = true;
				Log.d("coreasync", "cmd:31 trace:3");
				
				if(!do_svr_action( 31 , null, null, true))
					showMsg("process busy!");
				
				
				
			}
			
			
		}
		else
		if (cmd == 31) {
			// Marks the nearby load done, so pending triggers in the 20 and 16 branches skip it.
			nearby_load = true;
			if(nearby_view2!=null){
				TextView tv = (TextView) nearby_view2.findViewById(R.id.id_nearby_tv);
				// LastAddr is shown only when no news strip exists.
				if(nearby_view == null)
					tv.setText("Nearby Venue: " +LastAddr);	
				else
					tv.setText("Nearby Venue:");
			}
			
			// Registration runs only when logged in and either inbedded is false or
			// auto_nearby_venue is on. When register_gcm_id returns false, command 61 is sent.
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
			
			
			
			// With no current location, the user is sent to the location settings if both
			// providers are off. With a location, the first load is marked and the nearby request
			// starts.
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
   
        // Runs after every command: hides the header progress, creates BottomView on first use and
        // keeps it hidden.
        TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.GONE);	
        
        if(BottomView==null)	            	
        	BottomView = InsertBottomLayer();
		if(BottomView!=null){								
			
			BottomView.setVisibility(View.GONE);
		}
	}

	/**
	 * Inflates img_gridw_1 into v's menu_arrange1 and returns the inflated child, not v.
	 */
	protected View getFirstView(View v) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.img_gridw_1, null);
		LinearLayout menu_arrange1 = (LinearLayout) v.findViewById(R.id.menu_arrange1);
			menu_arrange1.addView(view);
		return view;
	}
	
	
	/**
	 * Returns a CafeActivity intent with no extras.
	 */
	Intent get_venue_profile_intent(Context context) {
    	Intent myIntent = null;
    	myIntent = new Intent(context, CafeActivity.class);
		return myIntent;
	}
	
	void insertLayerList1(JSONArray mVal, int _i) {
		View view1 = null;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.horizw_grid1, null);
		
		// Each cell is a square viewWidth pixels a side, for example 100 x 100.
		android.view.ViewGroup.LayoutParams params2 = new android.view.ViewGroup.LayoutParams(viewWidth, viewWidth);
		view.setLayoutParams(params2);
        try{
    	   Log.d("SC", mVal.getJSONObject(_i).optString("url_link"));
    	   
    	   	view1 = getFirstView(view);
    	    
			final ImageView img = (ImageView) view1.findViewById(R.id.post_image);
			// The item's JSON is kept as the image tag so the click handler can read it.
			img.setTag(mVal.getJSONObject(_i));
			AQuery aq = new AQuery(view1);	
    	    ((AQuery)aq.id(R.id.post_image).progress(null)).image(mVal.getJSONObject(_i).optString("url_link"),true,true,200,0,null,-1,Float.MAX_VALUE);
	        
    	   ((AQuery)aq.id(R.id.id_away)).text(String.format("%.2fkm", mVal.getJSONObject(_i).getDouble("distance")));
	        
	    // Only menu 1 items show the rating row. All others hide the second layer.
	    int row_type1 = mVal.getJSONObject(_i).getInt("menu");
	    if(row_type1 == 1){
    	    ((AQuery)aq.id(R.id.tv_total_rating)).text(mVal.getJSONObject(_i).getString("total_rating"));   
	    	((AQuery)aq.id(R.id.tv_rating_value)).text(String.format("%.2f", mVal.getJSONObject(_i).getDouble("rating")));	       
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
	            	// optInt returns 0 for a missing post_ID, so such items open as a venue.
	            	if(tag.optInt("post_ID")>0){
	            		myIntent = new Intent(context, PostActivity.class);
	            		myIntent.putExtra("post_ID", tag.optInt("post_ID"));
	            		myIntent.putExtra("userid", userid);
                		
                		
						context.startActivity(myIntent);
	            	}
	            	else{
	                		myIntent = new Intent(context, CafeActivity.class);
	                		 
	                		// lat and lng must be numeric strings, otherwise Double.valueOf throws
	                		// NumberFormatException.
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
        
       	// The cell is attached only if InsertNearby has already created hrl. Otherwise it is built
       	// and dropped.
       	if(hrl!=null){
			hrl.addView(view);
			
		}
		
	}
	
	/**
	 * Saves the registration id together with the profile fields. Missing fields are stored as ""
	 * (optString) or 0 (optInt). appVersion is saved under "appVersion_1".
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
	 * The view must already have a non-zero size. Bitmap.createBitmap throws for a width or height
	 * of 0. The local viewWidth hides the field.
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
     * Scale factors are target size divided by source size, for example 200x100 to 100x100 gives
     * 0.5 and 1.0.
     */
    public Bitmap getResizedBitmap2(Bitmap bm, int newWidth, int newHeight) {
       int width = bm.getWidth();
       int height = bm.getHeight();
       // Same size returns bm itself, unrecycled.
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
       // The source is recycled whenever a new bitmap was made, so the caller must not use bm
       // afterwards.
       if(resizedBitmap!=bm)
    	   bm.recycle();
       return resizedBitmap;
    }
    
    void insertEvent(JSONObject obj) {
    	// Only events whose PHP-serialized event_location contains back_gnd_link start
    	// GetRecurringEvent, with the link copied into obj.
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
    
    public View InsertAyah(JSONObject ayahVerse_json) {
		
    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// optInt gives 0 when VerseID or SuraID is missing.
		int ayah = ayahVerse_json.optInt("VerseID");
		int sura = ayahVerse_json.optInt("SuraID");
		
		View solat_box = inflater.inflate(R.layout.ayah_of_theday, null);
			    		
		
		AQuery aq = new AQuery(solat_box);		
		// The font is loaded from assets on every call.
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
			 for (int idx = 0; idx < englishVal.length(); ++idx) {
				  
			       if (Character.isDigit(englishVal.charAt(idx))) {			    	  
				           // Each digit minus '0' indexes the table, for example "12" maps to
				           // U+0661 U+0662. Non-digits such as '-' pass through unchanged.
				           arabicNumbers.append(arabicChars[(int)(englishVal.charAt(idx) - '0')]);
			       } else {			    	  
			    	   arabicNumbers.append(englishVal.charAt(idx));
			       }
			}

			 
			 aq.id(R.id.arabic_text_numeric).text(arabicNumbers.toString());
			aq.id(R.id.arabic_text).text(arabic1);
			aq.id(R.id.ayah_sura).text(String.valueOf(sura)+". "+ayahVerse_json.optString("sura_eng"));
			// The verse-number prefix is left off only for sura 1, verse 1.
			if(sura==1 && ayah==1)
				aq.id(R.id.translation_text).text(ayahVerse_json.optString("Translation"));
			else
				aq.id(R.id.translation_text).text(englishVal+". "+ayahVerse_json.optString("Translation"));
		
		return solat_box;
    }
    
}
