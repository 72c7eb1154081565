package com.bravivex.prayertime;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.baseScroller;
import com.softnetactif.lib.GLWaktuSolat;
import com.softnetactif.lib.BravivexClass;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import org.json.JSONObject;

public class MyCafeFront extends baseScroller  {

	private String tag = "myCafeFront";
	public static GLWaktuSolat mRenderer;
	private DatabaseHandler mOpenHelper;
	public String 	country_code = "";
	private String  venueid;
	public String 	deviceid = "";
	private int appVersion;

	private String  tarikh = "", ftarikh = "";

	public BravivexClass softnetclass;
	private String regid;
	private String nearby_svr = "https://www.prayerapp.example/";

	public String UniqueID = "";
	public int display_style = 3;

	private int IDNews = 0;

	// Builds the request URL and the query string for each server function, chosen by the function id.
	@Override
	protected String getUrl(int id, View view) {

		// The query string is not returned; each case writes it to the querystr field. A null
		// return, from the default case, from case 1001 or when a tag is missing, leaves that
		// field as the previous call set it.
		String url = null;
		switch (id)
		{
			case 1:
			{
				JSONObject jsonObj = (JSONObject) view.getTag();
				if (jsonObj == null) {
					Log.d("SC", "jsonObj=null");
					return null;
				}

				url = nearby_svr + "apps/sc_functions.php";
				querystr = "function_id=" + String.valueOf(id) + "&userid=" + userid + "&post_id=" + jsonObj.optString("post_ID");
				// The flag sent is the opposite of the post's current state: a post not yet liked
				// sends like=1.
				if (jsonObj.optBoolean("islike") == false)
					querystr += "&like=1";
				else
					querystr += "&like=0";
			}
			break;
			case 16:
				try {

					if (mCurrentLocation != null){
						// nearby_svr starts with this value, so the reset only matters if it was
						// set to null elsewhere.
						if (nearby_svr==null)nearby_svr = "https://www.prayerapp.example/";
						url = nearby_svr + "apps/sc_functions.php";

						String url_encoded = URLEncoder.encode(tarikh, "UTF-8");
						// mode 0 and 1 send ftarikh; every other mode sends tarikh.
						if (mode==0 || mode==1) url_encoded = URLEncoder.encode(ftarikh, "UTF-8");
						// version is always "0" here, while case 1000 sends appVersion. The list
						// is marked type 16 whether or not a location is known.
						querystr = "function_id=" + String.valueOf(id) + "&userid=" + userid + "&version=" + "0" + "&venueid=" + venueid
								+ "&lat=" + String.valueOf(mCurrentLocation.getLatitude())
								+ "&lng=" + String.valueOf(mCurrentLocation.getLongitude()) + "&mode=" + String.valueOf(mode) + "&idnews="
								+ String.valueOf(IDNews) + "&tarikh=" + url_encoded + "&ignore=1";
						list_type = 16;
					}
					else
					{
						// Without a location the request still goes out, with lat and lng of "0".
						if (nearby_svr==null)nearby_svr = "https://www.prayerapp.example/";
						url = nearby_svr + "apps/sc_functions.php";

						String url_encoded = URLEncoder.encode(tarikh, "UTF-8");
						if (mode==0 || mode==1) url_encoded = URLEncoder.encode(ftarikh, "UTF-8");
						querystr = "function_id=" + String.valueOf(id) + "&userid=" + userid + "&version=" + "0" + "&venueid=" + venueid
								+ "&lat=" + "0"
								+ "&lng=" + "0" + "&mode=" + String.valueOf(mode) + "&idnews="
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

				// 200 is used when no lang_use meta value is stored. A stored value such as "3"
				// replaces it.
				int lang_use = 200;
				String lang_use_setting = mOpenHelper.get_meta_data("quranic","lang_use");
				if (lang_use_setting.length() > 0) {
					lang_use = Integer.valueOf(lang_use_setting);
				}

				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
				// The preference defaults to true, so hijri_follow=1 is sent until the user turns
				// it off.
				boolean hijri_follow = prefs.getBoolean("hijri_follow",true);
				String hijri = "1";
				if (hijri_follow == false)
					hijri = "0";
				try {
					if (mCurrentLocation != null) {
						querystr = "id=" + String.valueOf(id) + "&userid=" + userid + "&lat=" + String.valueOf(mCurrentLocation.getLatitude())
								+ "&lng=" + String.valueOf(mCurrentLocation.getLongitude()) + "&mode=" + String.valueOf(mode) + "&appid=prayerapp.solat&quran=1&lang=" + mRenderer.prefEnglish + "&lang_use=" + lang_use+ "&deviceid=" + deviceid+ "&gmt=" + mRenderer.solatcalc.GMT + "&package="+this.getAppPackage()+ "&country_code="+country_code
									+ "&hijri_follow="+hijri+"&hyear="+mRenderer.solatcalc.h_y+"&hmonth="+mRenderer.solatcalc.h_m;
					} else {
						querystr = "id=" + String.valueOf(id) + "&userid=" + userid + "&lat=" + "0" + "&lng=" + "0" + "&mode=" + String.valueOf(mode) + "&appid=prayerapp.solat&quran=1&lang=" + mRenderer.prefEnglish + "&lang_use=" + lang_use + "&deviceid=" + deviceid+ "&gmt=" + mRenderer.solatcalc.GMT + "&package="+this.getAppPackage() + "&country_code="+country_code
								+ "&hijri_follow="+hijri+"&hyear="+mRenderer.solatcalc.h_y+"&hmonth="+mRenderer.solatcalc.h_m;
					}
				} catch (NullPointerException e) {
					// the query string is left as it was when the renderer is not ready
				}
			}

				break;
			case 1000:
			{
				try {
					// The registration id is read fresh from the token meta entry on each call.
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

					// The string always holds a comma, so the length check always passes. For
					// example, 1080 by 1920 is sent as screen=1080%2C1920.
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


				// Names come from the current time in milliseconds, so saves in different
				// milliseconds never collide. A file with the same name is deleted first.
				String filename = System.currentTimeMillis()+".png";
				JSONObject jsonObj = (JSONObject) view.getTag();
				String urlString = "";
				try
				{
					urlString = jsonObj.optString("url_link");
					Log.d("CAFE",urlString);
					// Case 1001 downloads the image on the calling thread before returning, and
					// always returns null. The tag must be non-null and its url_link must parse as
					// a URL, or the call fails.
					HttpURLConnection conn = (HttpURLConnection)new URL(urlString).openConnection();
					conn.setDoInput(true);
					conn.connect();

					Bitmap bitmap = BitmapFactory.decodeStream(conn.getInputStream());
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
							// PNG is lossless, so the quality value of 80 has no effect.
							bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
							Log.d("d","saving...3");
							if (mHandler != null) {
								Log.d("d","saving...4");
								Message msg = new Message();
								// Message 5000 carries the saved File in obj. It is sent only when
								// mHandler is set and the write did not throw.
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
				// Cases 1002, 19, 22, 69, 70, 43, 54, 33 and 34 do not check the tag. It must be a
				// non-null JSONObject, or a NullPointerException is thrown.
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
					// Only the title and content are URL-encoded. post_ID and target_id are sent
					// as they appear in the tag.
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
					// The tag's *_temp fields are sent under names without the suffix. Name,
					// description and sub-category are encoded; menu_type and price_unit are not.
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

				boolean isfollowing = jsonObj.optBoolean("isfollowing");
				// cmd 3 takes the profile from user_id; every other cmd takes it from follow_id.
				// Either way, follow is the opposite of isfollowing.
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
				boolean isbookmark = jsonObj.optBoolean("isbookmark");

				querystr = "function_id=" + String.valueOf(id) + "&userid=" + userid + "&venueid=" + jsonObj.optString("venueid");
				// A venue not yet bookmarked sends bookmark=1; a bookmarked one sends bookmark=0.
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
					// Cases 43, 54, 33 and 34 also read mCurrentLocation without a null check, so
					// they need a known location.
					JSONObject jsonObj = (JSONObject) view.getTag();
					url = nearby_svr + "apps/sc_functions.php";

					// lat1 and lng1 are the venue's own coordinates from the tag. lat and lng,
					// appended last, are the device's.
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

			case 60:
				// Cases 60, 149 and 75 set only the url. querystr keeps the value it already
				// holds.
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
			case 149:
				url = nearby_svr + "apps/sc_functions.php";
				break;
			case 306:
				url = nearby_svr + "prayerapp_functions.php";
				// This endpoint takes user_id, not the userid used by the other functions.
				querystr = "id=" + String.valueOf(id) + "&user_id=" + userid;
				break;
			case 31:
				// This request goes to a server picked by get_random_svr rather than nearby_svr.
				url = mOpenHelper.get_random_svr() + "prayerapp_functions.php";
				if (mCurrentLocation != null) {
					querystr = "id=" + String.valueOf(id) + "&userid=" + userid + "&lat=" + String.valueOf(mCurrentLocation.getLatitude())
							+ "&lng=" + String.valueOf(mCurrentLocation.getLongitude()) + "&mode=" + String.valueOf(mode)+ "&appid=prayerapp.solat&deviceid=" + deviceid;
				} else {
					querystr = "id=" + String.valueOf(id) + "&userid=" + userid + "&lat=" + "0" + "&lng=" + "0" + "&mode=" + String.valueOf(mode)+ "&appid=prayerapp.solat&deviceid=" + deviceid;
				}
				break;
			case 75:
				url = nearby_svr + "apps/sc_functions.php";
				break;
			case 61:
			{
				url = nearby_svr + "apps/sc_functions.php";
				String url_encoded = "";

				// The stored date is appended as returned, without URL encoding.
				url_encoded = get_previous_load_date();
				querystr = "function_id=" + String.valueOf(id) + "&userid=" + userid + "&last_date=" + url_encoded;
				if (mCurrentLocation != null)
					querystr += "&lat=" + String.valueOf(mCurrentLocation.getLatitude()) + "&lng=" + String.valueOf(mCurrentLocation.getLongitude());
				else
					querystr += "&lat=" + "0" + "&lng=" + "0";

			}
				break;
			case 62:
			case 63:
			case 64:
			case 65:
				// Both branches use the same url. Location only changes the lat and lng parameters
				// below.
				if (mCurrentLocation != null) {
					url = nearby_svr + "apps/sc_functions.php";
				} else {
					url = nearby_svr + "apps/sc_functions.php";
				}
				// Search functions 62 to 65 always send mode 0 and id 0, whatever the current mode
				// is.
				querystr = "function_id=" + String.valueOf(id) + "&userid=" + userid + "&txt=" + softnetclass.searchtxt + "&mode=" + String.valueOf(0) + "&id=" + String.valueOf(0);
				if (mCurrentLocation != null)
					querystr += "&lat=" + String.valueOf(mCurrentLocation.getLatitude()) + "&lng=" + String.valueOf(mCurrentLocation.getLongitude());
				else
					querystr += "&lat=" + "0" + "&lng=" + "0";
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

}
