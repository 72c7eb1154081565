package com.bravivex.prayertime;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.baseScroller;
import com.softnetactif.lib.GLWaktuSolat;
import com.softnetactif.lib.PlayQuranActivity;
import com.softnetactif.lib.SignageApplication;
import com.softnetactif.lib.BravivexClass;
import com.softnetactif.lib.WaktuSolatClock;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCafeFront extends baseScroller {
	
	/**
	 * Because this is static, a change to next_notification_status here affects the renderer
	 * shared by every instance.
	 */
	public static GLWaktuSolat mRenderer;
	
	private String tag = "myCafeFront";

	/**
	 * This stays null until command 911 delivers an entry with idd 0.
	 */
	private JSONArray msgArray = null;
	
	public int list_style = 0;
	private String regid;
	private String newversion = "";
	
	public LinearLayout hrl2 = null;
	
	private View search_ayah = null;

	public View hadithoftheday = null;
	
	/**
	 * This is the base width unit. Panels are built three units wide.
	 */
	public int viewWidth = 100;
	
	private View remove_ads = null;
	public View date_setting = null;
	
	/*
	 * Applies a server reply of the given type to the list: updates the
	 * views and their JSON tags for posts, ratings, follows, bookmarks,
	 * venues, hadith, Quran and server commands.
	 */
	@Override
	protected void InsertItems(int item_id,View insertView,JSONArray inflatedView,int arrCount){
		switch(item_id){
		
		case 8:
			// A post is deleted from the database only in list style 0. The view is removed in
			// every style.
			if (list_style==0) {
				JSONObject jObj = (JSONObject) insertView.getTag();
				mOpenHelper.delete_post(jObj);
			}
			rl.removeView(insertView);
			
			break;
			
		case 9:
			String post_title;
			try {
				post_title = inflatedView.getJSONObject(arrCount).getString("post_title");
				AQuery aq = new AQuery(insertView);
				aq.id(R.id.caption_id).text(post_title);
				
				int index=0;
				if (post_title.length()>0) {
					SpannableString spannablestring = new SpannableString(post_title);
					// set_span_string is called with the last index it returned, and the loop ends
					// when it returns 0. Each pass starts where the previous one stopped.
					do {
						index  = softnetclass.set_span_string(post_title,spannablestring,index); 
					}while (index!=0);

					TextView hour = (TextView) insertView.findViewById(R.id.caption_id);
					hour.setText(spannablestring);
				}
				// getString throws when post_content is missing, and the catch then skips every
				// later step in this case, including update_content.
				if (inflatedView.getJSONObject(arrCount).getString("post_content").length()>0) {
					insertView.findViewById(R.id.content_id).setVisibility(View.VISIBLE);
					aq.id(R.id.content_txt).text(inflatedView.getJSONObject(arrCount).getString("post_content"));
					String postcontent=inflatedView.getJSONObject(arrCount).getString("post_content");
					SpannableString spannablestring = new SpannableString(postcontent);
					index = 0;
					do {
						index  = softnetclass.set_span_string(postcontent,spannablestring,index); 
					}while (index!=0);

					TextView hour = (TextView) insertView.findViewById(R.id.content_txt);
					hour.setText(spannablestring);
				}
				else {
					insertView.findViewById(R.id.content_id).setVisibility(View.GONE);
				}
				
				// optString returns "" for a missing target_id, so the target profile is shown
				// only for the exact value "2".
				if (inflatedView.getJSONObject(arrCount).optString("target_id").equals("2")) {
					insertView.findViewById(R.id.target_profile).setVisibility(View.VISIBLE);
					aq.id(R.id.target_profile_img).progress(null).image(inflatedView.getJSONObject(arrCount).getString("target_url"), true, true, 200, 0,null,-1, Float.MAX_VALUE);
					aq.id(R.id.target_profile_name).text(inflatedView.getJSONObject(arrCount).getString("target_nickname"));
					aq.id(R.id.target_user_login).text("@"+inflatedView.getJSONObject(arrCount).getString("target_user_login"));
				}
				else {
					insertView.findViewById(R.id.target_profile).setVisibility(View.GONE);
				}
				
				// The tag object is updated in place so that the view and the stored copy match
				// the server reply.
				JSONObject jObj = (JSONObject) insertView.getTag();
				jObj.put("post_content",inflatedView.getJSONObject(arrCount).getString("post_content"));
				jObj.put("post_title", inflatedView.getJSONObject(arrCount).getString("post_title"));
				
				jObj.put("target_id", inflatedView.getJSONObject(arrCount).getString("target_id"));
				jObj.put("target_nickname", inflatedView.getJSONObject(arrCount).getString("target_nickname"));
				jObj.put("target_url", inflatedView.getJSONObject(arrCount).getString("target_url"));
				jObj.put("target_user_login", inflatedView.getJSONObject(arrCount).getString("target_user_login"));
				
				if (jObj!=null) mOpenHelper.update_content(jObj);
			} catch (JSONException e6) {
			}
			break;
			
		case 1:
			try {
				softnetclass.setLike(insertView,inflatedView.getJSONObject(arrCount) );
			} catch (JSONException e1) {
				Log.d("SC","BravivexClass.POST_LIKE="+e1.getMessage());
			}
			break;
			
			case 19:
			
			try {
				new AQuery(insertView);
				boolean isfollowing = inflatedView.getJSONObject(arrCount).getBoolean("isfollowing");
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
				boolean isbookmark = inflatedView.getJSONObject(arrCount).getBoolean("isbookmark");
				Button btn_bookmark = (Button) insertView.findViewById(R.id.bookmark_id);
				
				if (isbookmark) {
					btn_bookmark.setBackgroundResource(R.drawable.button_bg_highlight);
					// member_status is read from the tag, not from the reply. If it is missing,
					// the exception leaves the background already highlighted while the text and
					// isbookmark stay as they were.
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
				jObj.put("myrating", inflatedView.getJSONObject(arrCount).getDouble("myrating"));
				jObj.put("rating",inflatedView.getJSONObject(arrCount).getDouble("rating"));
				jObj.put("total_rating",inflatedView.getJSONObject(arrCount).getInt("total_rating"));
				
				aq.id(R.id.tv_total_rating).text(jObj.getString("total_rating"));
				// String.format uses the default locale, so a rating of 4.333 shows as "4.33", or
				// as "4,33" where the locale uses a comma separator.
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
				jsonobj.put("name",inflatedView.getJSONObject(arrCount).optString("name"));
				jsonobj.put("menu_desc",inflatedView.getJSONObject(arrCount).optString("menu_desc"));
				jsonobj.put("menu_category",inflatedView.getJSONObject(arrCount).optString("menu_category"));
				
				jsonobj.put("sub_category",inflatedView.getJSONObject(arrCount).optString("sub_category"));
				jsonobj.put("price_unit",inflatedView.getJSONObject(arrCount).optString("price_unit"));
				// currency_format is a format string taken from the tag. For example, "%.2f"
				// applied to a price_unit of 12.5 gives "12.50". getDouble parses the price string
				// stored just above, so a non-numeric price throws, and the name and description
				// are then not refreshed.
				aq1.id(R.id.price_unit).text(jsonobj.getString("currency")+" "+String.format(jsonobj.getString("currency_format"),jsonobj.getDouble("price_unit")));
					
				aq1.id(R.id.profile_name).text(jsonobj.optString("name"));
				aq1.id(R.id.menu_desc).text(jsonobj.optString("menu_desc"));
				
			} catch (JSONException e3) {
			}
		break;
		
		case 61:
			try {
				send_message(61, null, inflatedView.getJSONObject(arrCount));
			} catch (JSONException e1) {
			}
			break;
		
		case 69:
			try {
				// optInt returns 0 for a missing STATUS, so only an explicit 1 switches the
				// buttons. Anything else shows "Not Allowed!".
				if (inflatedView.getJSONObject(arrCount).optInt("STATUS")==1) {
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
					if (inflatedView.getJSONObject(arrCount).optInt("STATUS")==1) {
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
				update_layer(item_id,insertView,inflatedView.getJSONObject(arrCount));
			} catch (JSONException e) {
			}
			break;
			
		case 16:
			LinearLayout hrl1 = null;
			if (mode==0||mode==2) {
				// The clock and the ad are inserted only for item 1 in modes 0 and 2. The clock is
				// added only once, while ClockView is null. super.InsertItems runs for every
				// case-16 item.
				if (arrCount==1) {
					if (ClockView==null&&solat_time_enabled) {
						ClockView = InsertClockView();
						if (ClockView!=null) {
						hrl1 = (LinearLayout) TitleView.findViewById(R.id.event_list_buttons0);
						hrl1.addView(ClockView);
						if (!opengl) {
							set_display_stype();
							// Without OpenGL, LastMinute is set to -1 and a redraw is scheduled
							// after 500 ms.
							mWaktuSolatClock.LastMinute=-1;
							mRedrawHandler.sleep(500);
							}
						}
					}
					
					View v = InsertAdmobAds();
					
					if (v!=null) {
					if (mode==2) {
					if (BottomView!=null) {
						// When a BottomView exists and rl has children, the ad goes before the
						// last child, so the last child stays at the end. Otherwise the ad is
						// appended.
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
			super.InsertItems(item_id,insertView,inflatedView,arrCount);
			break;
			
			case 20:
				JSONObject jsonobj;
				try {
					jsonobj = inflatedView.getJSONObject(arrCount);
				int cmd = jsonobj.optInt("cmd");
				// server command carried in the reply
				switch (cmd) {

				case 200:
					Log.d("post", jsonobj.toString());
					break;
				case 1000:
					if (jsonobj.has("activate")) {
					int activate_value = jsonobj.optInt("activate");
					if (activate_value==1) {
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("activate", activate_value);
						// The float is stored under a key read from the point_value_section
						// preference, or "point_val" when that is unset. An activate value of 1
						// stores 501, and any other value stores 0.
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
					if (jsonobj.has("notify_status")) {
					// The colour is reset to the default array on every reply that carries
					// notify_status. It is replaced only when the status is exactly "active".
					mRenderer.next_notification_status = new float[] {0.45F,0.45F,0.45F,0.45F};
					if (jsonobj.optString("notify_status").equals("active")) {
						mRenderer.next_notification_status = new float[] {0.45F,0.45F,0.85F,0.65F};
						}
					}
				break;
				
				case 1050:
					if (jsonobj.has("hijri")) {
						JSONArray jArr = jsonobj.getJSONArray("hijri");
						Log.d("hijri_follow",jArr.toString());
						for (int i=0;i<jArr.length();i++) {
							JSONObject jsonObj = jArr.getJSONObject(i);
							Log.d("hijri.calendar",jsonobj.toString());
							String max_day = jsonObj.optString("offset_symbol");
							// The key is built as year_month_maxday, so year 1445 and month 9 give
							// "1445_9_maxday". The value saved under it is the entry's
							// offset_symbol.
							String key = jsonObj.optString("year")+"_"+jsonObj.optString("month")+"_"+"maxday";
							mOpenHelper.save_meta_data("hijri", key, max_day);
							Log.d("hijri_key","svr: "+key+":"+max_day);
						}
					}
					break;
					
				case 910:
						newversion = jsonobj.optString("version");
						
						Log.d("version","ver:"+newversion+" ver:"+getAppVersionName());
						// This is an exact string match, so any difference from getAppVersionName
						// shows the notice, whether the server's version is higher or lower.
						// date_setting stays null until command 300 has built the panel.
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
				// An idd of 0 starts a new message batch. Messages that arrive before the first
				// idd 0 are dropped, because msgArray is still null.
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
					
					// The settings panel is built only when the app is not both activated and
					// logged in. Any previous remove_ads view is taken out of the row first,
					// whichever way this test goes.
					if (!(get_activate()&&login_ok)) {
						
						LayoutInflater service = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						// The panel width is three times viewWidth; for example, 100 gives 300 px.
						ViewGroup.LayoutParams vparam =  new ViewGroup.LayoutParams(viewWidth*3,ViewGroup.LayoutParams.WRAP_CONTENT);
							date_setting = service.inflate(R.layout.date_time_settings, null);
						
							TimeZone tz = TimeZone.getDefault();
							// getOffset is in milliseconds and includes daylight saving, so
							// dividing by 3.6E06 gives hours. For example, 19,800,000 ms gives
							// 5.5, shown as "+5.50". A zero offset gets no sign and shows "0.00".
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
							
							String sura = mOpenHelper.get_meta_data("read_whole_chapter","sura");
							
							// With no stored position, the defaults are sura 1 and verse 0.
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
									        			// A position is saved only if the typed sura number
									        			// appears in the stored sura_list. The verse is
									        			// saved exactly as typed. A non-numeric sura is
									        			// ignored through the NumberFormatException catch.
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
									        							// Only the first matching sura entry is applied.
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
							
							
							// Index 1 puts the panel after the first child of event_list_buttons0.
							vrl0.addView(date_setting,1);
						
						// Messages buffered by command 911 are replayed only after the panel has
						// been added.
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
					// The login_session from the reply is appended to the subscription page URL.
					intent.setData(Uri.parse("https://www.prayer-app.example/index.php?force=1&side_id=id_subscribe&login_session="
							+ inflatedView.getJSONObject(arrCount).optString("login_session")));
					context.startActivity(intent);
				} catch (JSONException e1) {
				}
			}
			break;
			
		case 1000:
			
			try {
				// This always reads element 0, whatever arrCount is.
				JSONObject jObj1 = inflatedView.getJSONObject(0);
				if (jObj1.getString("STATUS").equals("OK")) {
					
					Log.d("CAFE",inflatedView.getJSONObject(0).toString(4));
					storeRegistrationId(regid,inflatedView.getJSONObject(0));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				Log.d("CAFE",e.getMessage());
			}
			
			
			break;
			
		case 1050:
			try {
				JSONObject jObj1 = inflatedView.getJSONObject(arrCount);
				View child = this.InsertHadith(jObj1);
				LinearLayout venue_id = (LinearLayout) hadithoftheday.findViewById(R.id.content_id);
				// The hadith box holds a single child. It is replaced along with its tag, and the
				// next button is enabled again.
				venue_id.removeAllViews();
				hadithoftheday.setTag(jObj1);
				venue_id.addView(child);
				Button btn_next = (Button) hadithoftheday.findViewById(R.id.id_venue_more);
				btn_next.setEnabled(true);
				
			}
			catch (JSONException e1) {
			}
			
			break;
		case 31:
			try {
				JSONObject jObj1 = inflatedView.getJSONObject(arrCount);
				View child = this.add_nearby(jObj1);
				// A venue is saved and shown only when add_nearby returns a view. Its size is
				// viewWidth*3 by viewWidth, so 100 gives 300 by 100.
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
	
	public WaktuSolatClock mWaktuSolatClock = null;
	public View ClockView = null;
	
	private RefreshHandler mRedrawHandler = new RefreshHandler();
	public boolean solat_time_enabled = false;
	public boolean login_ok = false;
	
	public BravivexClass softnetclass;
	private AlertDialog.Builder builder;
	private DatabaseHandler mOpenHelper;
	
	public boolean opengl = true;
	
}
