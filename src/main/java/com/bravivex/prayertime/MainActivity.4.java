package com.bravivex.prayertime;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.bravivex.lib.BitmapTexture;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.BravivexApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity
		extends AppCompatActivity implements
		NavigationView.OnNavigationItemSelectedListener
{

	static SharedPreferences.Editor editor;
	static SharedPreferences settings;

	private DatabaseHandler mOpenHelper;
	private View lview;
	private View active_ll;
	private String userid;
	private Location mLocation = null;
	private MyCafeFront myCafeFront=null;
	private boolean login_ok;

	String mCurrentPhotoPath;

	private boolean brated=false;

	private void continueGetLocation(){
		SharedPreferences sharedPreferences=
				PreferenceManager.getDefaultSharedPreferences(this);
		long dtnow=System.currentTimeMillis();
		// WaitNotification2 holds the earliest time, in epoch milliseconds stored as a string, at
		// which a location refresh may run again. A missing key defaults to now, so the first call
		// goes straight through.
		long dtNext=Long.parseLong(sharedPreferences.getString("WaitNotification2", String.valueOf(dtnow)));
		long delta=(dtNext-dtnow)/1000;
		if(delta>0){
			// The wait is capped at 30 s. If the stored time is 45 s ahead, it is reset to
			// now+30000 and the message says 30 seconds.
			if(delta>30){
				SharedPreferences.Editor editor=sharedPreferences.edit();
				editor.putString("WaitNotification2", String.valueOf(dtnow+30000));
				editor.apply();
				delta=30;
			}
			myCafeFront.showMsg("Please wait " + String.valueOf(delta) + " seconds");
		}else {

			{
				// The next 30 s window opens before the location request starts, so repeated taps
				// inside it only show the wait message.
				SharedPreferences.Editor editor=sharedPreferences.edit();
				editor.putString("WaitNotification2", String.valueOf(dtnow+30000));
				editor.apply();

				Log.d("mainActivity", "startTracking");
				if (this.getApplicationContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this.getApplicationContext());
					fusedLocationProviderClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
						@Override
						public void onComplete(Task<Location> task) {

							Calendar calendar = Calendar.getInstance();
							AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
							calendar.setTimeInMillis(System.currentTimeMillis());
							calendar.add(Calendar.SECOND, 5);
							Intent i1 = new Intent(getApplicationContext(), LocationReceiver.class);
							// This must match the PendingIntent the alarm was set with (same
							// receiver and request code 2001) for cancel() to remove it.
							// FLAG_IMMUTABLE is required on newer platform levels.
							PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 2001, i1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
							alarmManager.cancel(pi);
							Intent intent = new Intent(getApplicationContext(), LocationReceiver.class);
							Location mLocation = task.getResult();
							// The last known location can be null when no fix is cached.
							// ActifLocation still runs, but the intent then carries only the force
							// flags and no lat/lng.
							if (mLocation != null) {
								Log.d("mainActivity", "l:" + mLocation.getLatitude() + " g:" + mLocation.getLongitude());
								SharedPreferences sharedPreferences =
										PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
								SharedPreferences.Editor editor = sharedPreferences.edit();
								editor.putString("LAT", String.valueOf(mLocation.getLatitude()));
								editor.putString("LONG", String.valueOf(mLocation.getLongitude()));
								editor.apply();
								intent.putExtra("lat", mLocation.getLatitude());
								intent.putExtra("lng", mLocation.getLongitude());
							}
							intent.putExtra("force_update", true);
							intent.putExtra("force_config", true);
							new ActifLocation(MainActivity.this, intent, false, "continueLocation");
						}
					});
				}
			}
			if(myCafeFront!=null) {

				myCafeFront.showMsg("Please wait ...");
				if(!myCafeFront.nearby_load){
					final SharedPreferences settings=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					myCafeFront.first_time=settings.getInt("FIRST_TIME", 0);
				    if(myCafeFront.first_time==0){
						// nearby_load is set before the server action, so this first-time load is
						// started at most once per front instance.
						myCafeFront.nearby_load=true;

						if (!myCafeFront.do_svr_action(31, null, null, true))
							myCafeFront.showMsg("process busy!");


					}
				}
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int permsRequestCode,
										   String[] permissions,
										   int[] grantResults){
		super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);

		switch(permsRequestCode){

			case 2:{

				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// After location is granted, a missing camera permission is requested as code
					// 4. That result calls continueGetLocation, so it may run on both paths.
					if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
						requestPermissions(new String[]{Manifest.permission.CAMERA}, 4);
					}
					continueGetLocation();
				}

			}break;
			case 3:{

				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					findViewById(R.id.start_layer).setVisibility(View.GONE);
					findViewById(R.id.fragment_scroll_id).setVisibility(View.VISIBLE);

					findViewById(R.id.event_list_buttons33).setVisibility(View.VISIBLE);
					getSupportActionBar().show();

					generate_imp_image();

					// The "gen" flag is written before the install, so assets are copied into the
					// database only once, even if the install is interrupted.
					if(mOpenHelper.get_meta_data("db","gen","0").equals("0")){
						mOpenHelper.save_meta_data("db","gen","1");
						installDatabaseFromAssets(MainActivity.this, false);
					}

					if(MyCafeFront.mRenderer!=null){
						// Location and solat setup change renderer state, so they run under its
						// _mutex like other code touching the renderer.
						MyCafeFront.mRenderer._mutex.lock();
						MyCafeFront.mRenderer.gen_Location();
						MyCafeFront.mRenderer.setup_solat_type();
						MyCafeFront.mRenderer._mutex.unlock();
					}

					Thread notesThread=new Thread(
							new GenOldSolatImageTask(mUpdateHandler));
					notesThread.start();

					// continueGetLocation runs once either way: directly, or from the code 4
					// result after the camera request.
					if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
						requestPermissions(new String[]{Manifest.permission.CAMERA}, 4);
					}else
						continueGetLocation();

				}

			}break;
			case 4:{

				continueGetLocation();
			}break;

		}
	}

	/**
	 * Bound to the main looper, so messages sent from background work such as GenOldSolatImageTask
	 * are handled on the UI thread.
	 */
	Handler mUpdateHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			activity_handleMessage(msg);
		}
	};
	private SharedPreferences getGCMPreferences(Context context) {

		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	protected void hideSoftKeyboard(EditText input) {
		// The field is switched to TYPE_NULL as well, so focusing it no longer brings up a text
		// keyboard.
		input.setInputType(InputType.TYPE_NULL);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
	}
	public static String getUniqueID(Context context) {
		TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Concatenating with "" turns a null ANDROID_ID into the text "null" rather than throwing.
		String myAndroidDeviceId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		// Only the high half depends on the device. The low half comes from fixed strings, so the
		// same ANDROID_ID always gives the same UUID.
		UUID deviceUuid = new UUID(myAndroidDeviceId.hashCode(), ((long) "00000".hashCode() << 32) | "XXXXX".hashCode());
		return deviceUuid.toString();
	}

	@Override
	public void onActivityResult(int requestCode,
									  int resultCode,
									  Intent data){
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode){
			case 1:{

				if (resultCode == Activity.RESULT_OK) {
					Uri selectedImage = data.getData();
					handleImage(selectedImage);

				}}break;
			case 2:{
				if (resultCode == Activity.RESULT_OK) {
					// mCurrentPhotoPath must have been set to the capture file before the camera
					// was launched with code 2.
					Uri uri=Uri.fromFile(new File(mCurrentPhotoPath));
					handleImage(uri);
				}}break;
			case 3:{
				LocationManager lm = null;
				boolean gps_enabled = false,network_enabled = false;

				// On return from location settings, both providers are checked again. A provider
				// query that throws counts as disabled.
				if(resultCode== Activity.RESULT_OK){
					if(lm==null)lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
					try{
						gps_enabled=lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
					}
					catch(Exception ex){}
					try{
						network_enabled=lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
					}
					catch(Exception ex){}

					if(gps_enabled||network_enabled) {
						getLocationUpdate();
					}else{

						android.app.AlertDialog.Builder  builder=new android.app.AlertDialog.Builder(this);
						builder.setMessage(getResources().getString(R.string.gps_network_not_enabled));

						builder.setPositiveButton(getResources().getString(R.string.open_location_settings), new DialogInterface.OnClickListener(){
							@Override
							public	void onClick(DialogInterface dialogInterface, int k){
								Intent myIntent = new Intent(  Settings.ACTION_LOCATION_SOURCE_SETTINGS );
								// Reopening settings with code 3 sends the user back here, so the
								// prompt repeats until a provider is on or Cancel is pressed.
								startActivityForResult(myIntent,3);
							}});
						builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
							@Override
							public	void onClick(DialogInterface dialog, int id){
							}});
						builder.show();
					}
				}
			}break;
			case 5:{

				try {
					if (resultCode == Activity.RESULT_OK) {
						File appDir = BravivexApplication.get_external_path();
						SharedPreferences settings= PreferenceManager.getDefaultSharedPreferences(this);

						Log.d("packagename",appDir.getAbsolutePath());
						File app_img_1 = new File(appDir, "backgnd_img_1.png");

						File app_img_2 = new File(appDir, "event_backgnd_crop.png");

						try {
							copy(app_img_2, app_img_1);
							SharedPreferences.Editor editor= settings.edit();
							editor.putString("backgnd_img_1","backgnd_img_1.png");
							editor.commit();

						} catch (IOException e) {
						}

						// The copied crop is added as a full-size texture with z_order -2, so it
						// draws behind the other bitmaps.
						MyCafeFront.mRenderer._mutex.lock();
						BitmapTexture bmp2 = new BitmapTexture(null,"");
						bmp2.y =0;
						bmp2.x =0 ;
						bmp2.w =1f;
						bmp2.h =1f;
						bmp2.mode = 5;
						bmp2.z_order = -2;
						bmp2.visible = true;

						bmp2.filename = "backgnd_img_1.png";
						bmp2.ServiceID="backgnd_img_1";
						bmp2.touch_filtered=false;
						bmp2.resource_file=false;
						MyCafeFront.mRenderer.bitmap_list.add(bmp2);

						MyCafeFront.mRenderer._mutex.unlock();
					}

				}
				catch(Exception e1){e1.printStackTrace();}
			}
			break;

			case 150:{

				if (resultCode == Activity.RESULT_OK && data != null) {
					try {
						String venueid= data.getStringExtra("venueid");
						JSONObject tag=(JSONObject) active_ll.getTag();
						tag.put("venueid",venueid);
						myCafeFront.update_by_venue(active_ll);
					} catch (JSONException e) {
					}


				}}break;

			case 200:{

				if (resultCode == Activity.RESULT_OK && data != null) {
					double lat=data.getDoubleExtra("lat",0);
					double lng=data.getDoubleExtra("lng",0);
					// A latitude of exactly 0 is treated as "no location returned", because 0 is
					// also the default for a missing extra.
					if(lat!=0) {
						mLocation=new Location("A");
						mLocation.setLatitude(lat);
						mLocation.setLongitude(lng);
						Message msg=new Message();
						msg.what=1800;
						mUpdateHandler.sendMessage(msg);
					}
				}
			}break;

			case 700:{

				if (resultCode == Activity.RESULT_OK)
					if (data != null) {
						double latitude=data.getDoubleExtra("lat",0);
						double longtuide=data.getDoubleExtra("lng",0);

					}

			}break;

			case 1080:{

				if (resultCode == Activity.RESULT_OK) {

					settings=PreferenceManager.getDefaultSharedPreferences(this);
					userid = mOpenHelper.get_meta_data("profile","user_id");

					Log.d("DB","get result:"+userid);

					login_ok = settings.getBoolean("LOGIN_OK", false);
					myCafeFront.login_ok=true;

					myCafeFront.userid=userid;
					myCafeFront.load_table();
					myCafeFront.proceed=true;
					myCafeFront.TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);
					myCafeFront.do_svr_action(16, null, null, true);

				}
			}
			break;

			case 1200:{
				Log.d("result","ok");
				if (resultCode == Activity.RESULT_OK) {
					Log.d("result","ok2");

					// The interval is longer than the 200 ms total, so no tick fires. Message 307
					// is posted about 200 ms after the result arrives.
					new CountDownTimer(200, 1000) {
						@Override
						public void onTick(long millisUntilFinished) {
						}
						@Override
						public void onFinish() {
							Message msg=new Message();
							msg.what=307;
							mUpdateHandler.sendMessage(msg);
						}}.start();


				}
			}break;

			case 2001:{

				try {
					if (resultCode == Activity.RESULT_OK) {
						String strdata= data.getStringExtra("json");
						if(strdata!=null) {
							JSONObject shop = new JSONObject(strdata);
							shop.put("member_status", 2);
							shop.put("user_id", this.userid);


							View l2shop = myCafeFront.add_nearby(shop);
							if (l2shop != null) {
								// The new shop view is three times the base width and one base
								// width high. It is inserted at index 0, so it appears first in
								// hrl2.
								l2shop.setLayoutParams(new ViewGroup.LayoutParams(3 * myCafeFront.viewWidth, myCafeFront.viewWidth));
								myCafeFront.hrl2.addView(l2shop, 0);
							}
						}

					}}catch (JSONException e) {
				}


			}break;

			case 6000:{
				if (resultCode == Activity.RESULT_OK) {
					getLocationUpdate();
				}
			}break;

			case 160:{

				try {
					if (resultCode == Activity.RESULT_OK && data != null) {
						String menuid= data.getStringExtra("menuid");
						JSONObject tag = (JSONObject) lview.getTag();
						tag.put("menuid",menuid);
						myCafeFront.update_menu(lview);

					}}catch (JSONException e) {
				}


			}break;
			case 161:{

				if (resultCode == Activity.RESULT_OK && data != null) {
					try {
						String eventid= data.getStringExtra("eventid");
						JSONObject tag=(JSONObject) lview.getTag();
						tag.put("eventid",eventid);
						myCafeFront.update_event(lview);
					} catch (JSONException e) {
					}


				}}break;

			case 5002:{
				if (resultCode == Activity.RESULT_OK) {
					int mode=data.getIntExtra("MODE",0);

					// MODE 0 records that the user rated the app and opens its store page. MODE 1
					// opens an email draft. Failure to start either is ignored.
					if(mode==0) {
						brated = true;
						editor = settings.edit();
						editor.putBoolean("RATED", brated);
						userid = data.getStringExtra("userid");
						editor.putString("userid", userid);
						editor.commit();

						Intent intent = new Intent(Intent.ACTION_VIEW);

						try {
							intent.setData(Uri.parse("market://details?id=" + getPackageName()));
							startActivity(intent);
						} catch (Exception e) {
						}
					}
					if(mode==1){
						editor = settings.edit();
						userid = data.getStringExtra("userid");
						editor.putString("userid", userid);
						editor.commit();

						Intent email = new Intent(Intent.ACTION_SEND);
						email.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
						email.putExtra(Intent.EXTRA_SUBJECT, "Needs Improvement!");

						email.setType("plain/text");

						try {

							startActivity(email);
						} catch (Exception e) {
						}
					}

				}}break;

		}

	}

	/**
	 * Overwrites dst. The nested finally blocks close the input even when opening or writing the
	 * output fails. read returns -1 at end of stream, which ends the loop.
	 */
	public void copy(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				// Transfer bytes from in to out
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	public void setBadge(Context context, int count) {
		String launcherClassName = getLauncherClassName(context);
		// Without a launcher activity for this package, nothing is broadcast and the count is not
		// saved.
		if (launcherClassName == null) {
			return;
		}
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", launcherClassName);
		intent.setPackage(getPackageName());
		this.sendBroadcast(intent);

		// The last count sent is kept under BADGE.
		settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor= settings.edit();
		editor.putInt("BADGE",count);
		editor.commit();

	}

	public static String getLauncherClassName(Context context) {
		PackageManager pm = context.getPackageManager();

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
		for (ResolveInfo resolveInfo : resolveInfos) {
			String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
			// Returns the first launcher activity whose package matches, ignoring case, or null if
			// there is none.
			if (pkgName.equalsIgnoreCase(context.getPackageName())) {
				String className = resolveInfo.activityInfo.name;
				return className;
			}
		}
		return null;
	}


	public Bitmap getViewBitmap(View v) {

		v.clearFocus();
		v.setPressed(false);

		boolean willNotCache = v.willNotCacheDrawing();
		// Caching is forced on temporarily because buildDrawingCache needs it. The original flag
		// is put back after the copy.
		v.setWillNotCacheDrawing(false);

		// Reset the drawing cache background color to fully transparent
		// for the duration of this operation
		int color = v.getDrawingCacheBackgroundColor();
		v.setDrawingCacheBackgroundColor(0);

		if (color != 0) {
			v.destroyDrawingCache();
		}
		v.buildDrawingCache();
		Bitmap cacheBitmap = v.getDrawingCache();
		if (cacheBitmap == null) {
			Log.e("quran", "failed getViewBitmap(" + v+ ")", new RuntimeException());
			return null;
		}



		// The bitmap is copied before destroyDrawingCache, because the cache bitmap belongs to the
		// view and is released there.
		Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

		// Restore the view
		v.destroyDrawingCache();
		v.setWillNotCacheDrawing(willNotCache);
		v.setDrawingCacheBackgroundColor(color);


		return bitmap;
	}

}
