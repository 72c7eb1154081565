/*
 * Handles Firebase Cloud Messaging events for the prayer-time app. A refreshed token is stored in
 * the local meta table and then sent on through a ChkServer helper. An incoming data message is
 * turned into a JSONObject and routed on its numeric "id" field. Depending on the id, a branch
 * shows a system notification, triggers an alarm through ActifNotification, starts or stops
 * AzanPlayService, stores a setting, or downloads a media file and records its path in default
 * SharedPreferences. Work that must run on the main thread is posted through a Handler on the main
 * Looper. Notification branches first reset the launcher badge with setBadge, then send an
 * "UPDATE_BADGE" local broadcast carrying the new count.
 */
package com.bravivex.prayertime;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.bravivex.lib.ChkServer;
import com.bravivex.lib.DSolatCalc;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.BravivexApplication;
import com.softnetactif.lib.NotificationActivity;
import com.softnetactif.lib.SignageApplication;

import de.ailis.pherialize.MixedArray;
import de.ailis.pherialize.Pherialize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Firebase delivers token refreshes and data messages to this service, and every branch of the
 * dispatch in onMessageReceived lives here.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
	private static final String TAG = "myFBMsgService";
	/**
	 * Running byte total for downloads in the id 7000 branch. It grows in steps larger than 100000
	 * bytes, and is never reset by this class.
	 */
	private long totalsize = 0;


	/**
	 * Called by Firebase when the registration token changes; the new token is handed straight to
	 * sendRegistrationToServer.
	 */
	@Override
	public void onNewToken(@NonNull String refreshedToken) {
		Log.d(TAG, "Refreshed token: " + refreshedToken);
		sendRegistrationToServer(refreshedToken);
	}

	/**
	 * Saves the token under meta key "token"/"value" and sets "token"/"update" to an empty string
	 * before asking ChkServer to save the token, so the stored value is already in place when
	 * save_token runs.
	 */
	private void sendRegistrationToServer(String token) {
		DatabaseHandler db = BravivexApplication.getHelper(this);
		db.save_meta_data("token", "value", token);
		db.save_meta_data("token", "update", "");

		ChkServer at = new ChkServer(this, "https://www.server.example/", "apps");
		at.save_token();
		Log.d(TAG, "send token to server:" + token);
	}

	/**
	 * Runs on a Firebase worker thread, which is why alarm and playback work below is posted to
	 * the main Looper. Messages without a data payload, or whose payload has no "id", only get
	 * logged.
	 */
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {

		Log.d(TAG, "From: " + remoteMessage.getFrom());

		// Check if message contains a data payload.
		if (remoteMessage.getData().size() > 0) {
			Log.d(TAG, "Message data payload: " + remoteMessage.getData());

			Map<String, String> params = remoteMessage.getData();
			// FCM data values are all strings, so optInt below coerces a value such as "300" into
			// the int 300; an id that cannot be parsed yields 0, which matches no branch.
			JSONObject json = new JSONObject(params);
			Log.e(TAG, "JSON_OBJECT:" + json.toString());
			if (json.has("id")) {
				int id = json.optInt("id");
				// Chat-style notification: the shown text is "name: info", and tapping it opens
				// NotificationActivity with the stored profile user_id.
				if (id == 300) {
					String msge = json.optString("info");
					String nama = json.optString("name");
					String notifyId1 = json.optString("notifyid");

					DatabaseHandler db2 = BravivexApplication.getHelper(this);
					String uid = db2.get_meta_data("profile", "user_id");

					// An empty "notifyid" leaves the badge alone. Otherwise the launcher badge is
					// cleared to 0, and the count parsed from notifyid is broadcast locally as
					// "UPDATE_BADGE"/"COUNT" for in-app listeners.
					if (notifyId1.length() > 0) {
						setBadge(MyFirebaseMessagingService.this, 0);             // reset it first

						Intent intent = new Intent("UPDATE_BADGE");
						intent.putExtra("COUNT", Integer.valueOf(notifyId1));
						LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
					}
					// NEW_TASK is needed because the activity is started from a service context;
					// CLEAR_TOP reuses an existing NotificationActivity instance in the task.
					Intent intent = new Intent(MyFirebaseMessagingService.this, NotificationActivity.class);

					intent.putExtra("userid", uid);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					String notifymsg = nama + ": " + msge;

					sendNotification(getResources().getString(R.string.app_name), notifymsg, intent);
				}
				else if (id == 6500) {
					// meta_value holds a PHP-serialized array, which Pherialize turns into a
					// MixedArray. Its "meta_key" selects the action, and "idd" carries that
					// action's argument.
					MixedArray a = Pherialize.unserialize(json.optString("meta_value")).toArray();

					if (a.containsKey("meta_key")) {
						String meta_key = a.getString("meta_key");
						if (meta_key.equals("force_alarm")) {
							if (a.containsKey("idd")) {
								// force_alarm needs an "idd" key, but its value is not read. From
								// TIRAMISU on, the silent test alarm is created directly on this
								// worker thread; on older releases it is posted to the main
								// thread.
								if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
									Intent intent = new Intent(MyFirebaseMessagingService.this, AlarmReceiver.class);
									intent.putExtra("test_silent", true);
									new ActifNotification(MyFirebaseMessagingService.this, intent, false, true, "6500");
								}
								else {
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
											Intent intent = new Intent(MyFirebaseMessagingService.this, AlarmReceiver.class);
											intent.putExtra("test_silent", true);
											new ActifNotification(MyFirebaseMessagingService.this, intent, false, true, "6500");
										}
									});
								}
							}
						} else if (meta_key.equals("test_play")) {
							if (a.containsKey("idd")) {
								final String idd = a.getString("idd");

								// test_play plays the configured sound for the prayer name given
								// in "idd", such as "PreAsar", through PlayNotification on the
								// main thread.
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										Log.d(TAG, "6600: over here...");
										PlayNotification(idd);
									}
								});
							}
						}
						else if (meta_key.equals("stop_play")) {

							// stop play
							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyFirebaseMessagingService.this);
							// stop_play signals in three ways: the MEDIA_STOP preference is set to
							// true, a local "MEDIA_STOP" broadcast goes out, and AzanPlayService
							// is started with stop=true; commit writes synchronously before the
							// broadcast.
							SharedPreferences.Editor edit = prefs.edit();
							edit.putBoolean("MEDIA_STOP", true);
							edit.commit();

							Intent intent = new Intent("MEDIA_STOP");
							LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

							Intent service = new Intent(MyFirebaseMessagingService.this, AzanPlayService.class);
							service.putExtra("stop", true);

							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
								// From Android O, a background app must use startForegroundService
								// to start a service, so the stop request is routed by SDK level.
								startForegroundService(service);
							} else {
								startService(service);
							}

						}
						else if (meta_key.equals("push_enabled")) {
							if (a.containsKey("idd")) {
								// Stores the "idd" value as meta "topic"/"push_enabled". This is
								// the same key pair that the id 6600 branch checks for "1".
								SignageApplication.getHelper(this).save_meta_data("topic", "push_enabled", a.getString("idd"));
							}
						}
					}
				}
				else if (id == 6600) {
					MixedArray a;
					// Topic alarm: it proceeds only when push_enabled is exactly "1", then decides
					// from the message's "topic" and "zone" whether this device's location
					// matches.
					String push_enabled = SolatApplication.getHelper(this)
									.get_meta_data("topic", "push_enabled");

					Log.d(TAG, "6600: over here...topic: here...push_enabled:" + push_enabled);
					if (push_enabled.equals("1")) {

						String topic = "", zone = "";

						a = Pherialize.unserialize(json.optString("meta_value")).toArray();

						if (a.containsKey("topic")) {
							topic = a.getString("topic");
						}

						if (a.containsKey("zone")) {
							zone = a.getString("zone");
						}

						// Builds "<countrycode>_<CITY>", for example "AB_Town" when the country
						// code is "AB" and the stored CITY is "Town". An unset CITY gives "AB_".
						String countryCity = new DSolatCalc(getApplicationContext()).countrycode + "_" + PreferenceManager.getDefaultSharedPreferences(this).getString("CITY", "");

						boolean jakimpush = false;

						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyFirebaseMessagingService.this);

						// The zone is compared with the local location code only when both
						// prefGetFromSvr (default true) and jakimtime (default false) are on.
						boolean isUseOnlineAllAzan = prefs.getBoolean("prefGetFromSvr", true);

						if (isUseOnlineAllAzan == true)
						{
							boolean isUseJakimAzan = prefs.getBoolean("jakimtime", false);
							if (isUseJakimAzan)
							{
								Log.d(TAG, "6600: over here...topic:" + topic + " here...");

								String Loc;

								// With AUTOLOCATION on (the default), the detected LOC_CODE is
								// used; otherwise the manually chosen CODE is used.
								if (prefs.getBoolean("AUTOLOCATION", true) == true)
								{
									Loc = prefs.getString("LOC_CODE", "");
								}
								else
								{
									Loc = prefs.getString("CODE", "");
								}

								jakimpush = zone.equals(Loc);

								Log.d(TAG, "6600: over here...topic:" + zone + " code:" + Loc);
							}
						}

						// The topic is compared with countryCity only if the zone check did not
						// already match. The zone is then also compared with countryCity, and
						// either match sets jakimpush true.
						if (!jakimpush)
						{
							jakimpush = (countryCity.equals(topic)) ? true : jakimpush;
						}

						jakimpush = (countryCity.equals(zone)) ? true : jakimpush;

						Log.d(TAG, "6600: over here...topic:" + topic);

						if (jakimpush)
						{
							// The MixedArray is captured by the posted Runnable. A
							// SecurityException raised while building the alarm is swallowed, so
							// no alarm fires.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									Log.d(TAG, "6600:over here...");

									// test_play is true only when the array's "test_play" value is
									// exactly "1"; a missing key leaves it false.
									boolean status = false;

									if (a.containsKey("test_play")) {
										status = a.getString("test_play").equals("1");
									}

									try {
										Intent intent_notify = new Intent(MyFirebaseMessagingService.this, AlarmReceiver.class);
										intent_notify.putExtra("test_play", status);
										new ActifNotification(MyFirebaseMessagingService.this, intent_notify, false, true, "6600");
									}

									catch (SecurityException ex) {}
								}
							});
						}
					}
				}
				else if (id == 200 || id == 201 || id == 202 || id == 203 || id == 204
						// below user notification
						|| id == 100 || id == 101 || id == 102 || id == 103 || id == 104
						|| id == 50 || id == 51 || id == 600 || id == 700 || id == 1000
						|| id == 400 || id == 401) {

					// All of these ids share one handler: an optional badge update, then a
					// notification that opens NotificationActivity with the user_id.
					String notifyId1 = json.optString("notifyid");

					DatabaseHandler db2 = BravivexApplication.getHelper(MyFirebaseMessagingService.this);
					String uid = db2.get_meta_data("profile", "user_id");

					if (notifyId1.length() > 0) {
						setBadge(MyFirebaseMessagingService.this, 0);             // reset it first
						Intent intent = new Intent("UPDATE_BADGE");
						intent.putExtra("COUNT", Integer.valueOf(notifyId1));
						LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
					}
					Intent intent_notify = new Intent(MyFirebaseMessagingService.this, NotificationActivity.class);

					intent_notify.putExtra("userid", uid);
					intent_notify.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent_notify.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					String notifymsg = "";
					// The text is "link", or "link name" when a "name" key is present; for example
					// link "Update" and name "Ali" give "Update Ali".
					if (!json.has("name")) {
						notifymsg = json.optString("link");
						sendNotification(getResources().getString(R.string.app_name), notifymsg, intent_notify);
					}
					else {
						notifymsg = json.optString("link") + " " + json.optString("name");
						sendNotification(getResources().getString(R.string.app_name), notifymsg, intent_notify);
					}
				}
				else if (id == 5001) {
					String notifyId2 = json.optString("notifyid");

					DatabaseHandler db2 = BravivexApplication.getHelper(MyFirebaseMessagingService.this);
					String uid = db2.get_meta_data("profile", "user_id");

					if (notifyId2.length() > 0) {
						setBadge(MyFirebaseMessagingService.this, 0);             // reset it first
						Intent intent = new Intent("UPDATE_BADGE");
						intent.putExtra("COUNT", Integer.valueOf(notifyId2));
						LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
					}
					Intent intent = new Intent(MyFirebaseMessagingService.this, NotificationActivity.class);

					intent.putExtra("userid", uid);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					// For id 5001 the text joins link and extra_info with a colon, for example
					// "News:Details".
					String notifymsg = json.optString("link") + ":" + json.optString("extra_info");
					sendNotification(getResources().getString(R.string.app_name), notifymsg, intent);
				}
				else if (id == 5000) {
					String notifyId2 = json.optString("notifyid");

					DatabaseHandler db2 = BravivexApplication.getHelper(MyFirebaseMessagingService.this);
					String uid = db2.get_meta_data("profile", "user_id");
					String snumber = db2.get_meta_data("device", "id");

					if (notifyId2.length() > 0) {
						setBadge(MyFirebaseMessagingService.this, 0);             // reset it first
						Intent intent = new Intent("UPDATE_BADGE");
						intent.putExtra("COUNT", Integer.valueOf(notifyId2));
						LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
					}

					// The user_id and the "device"/"id" meta value are appended with '&', so the
					// link must already carry a query string. For example "page?a=1" becomes
					// "page?a=1&snumber=S&userid=U". Tapping the notification opens this URI with
					// ACTION_VIEW.
					Uri uri = Uri.parse(json.optString("link") + "&snumber=" + snumber + "&userid=" + uid);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					String notifymsg = json.optString("link");

					sendNotification(getResources().getString(R.string.app_name), notifymsg, intent);
				}
				else if (id == 6000 || id == 6001) {
					String notifyId2 = json.optString("notifyid");

					DatabaseHandler db2 = BravivexApplication.getHelper(MyFirebaseMessagingService.this);
					String uid = db2.get_meta_data("profile", "user_id");

					if (notifyId2.length() > 0) {
						setBadge(MyFirebaseMessagingService.this, 0);             // reset it first
						Intent intent = new Intent("UPDATE_BADGE");
						intent.putExtra("COUNT", Integer.valueOf(notifyId2));
						LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
					}
					Intent intent = new Intent(MyFirebaseMessagingService.this, NotificationActivity.class);
					intent.putExtra("userid", uid);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					// Ids 6000 and 6001 show only the link text.
					String notifymsg = json.optString("link");
					sendNotification(getResources().getString(R.string.app_name), notifymsg, intent);
				}
				else if (id == 7000) {
					// 7000 broadcast for download media

					String nama = json.optString("info");
					// Media download. The fields map as follows: "info" is the prayer name (empty
					// for a background image), "name" is an integer offset, "notifyid" is the
					// remote size in bytes, "type" is the preference prefix, "folder" is a
					// subfolder, "link" is the URL and "subid" is the file name.
					String jenisStr = json.optString("name");
					String notifyId1 = json.optString("notifyid");
					String jenis = json.optString("type");
					String folder = json.optString("folder");

					Log.d(TAG, "notifyid=" + notifyId1);

					// notifyid must parse as a long here; the same field also feeds the badge
					// logic elsewhere.
					long filesize_remote = Long.valueOf(json.optString("notifyid"));

					final String destposition = jenisStr;
					final String type = jenis;
					final String azan = nama;

					final long crtfilesize_remote = filesize_remote;
					final String urlToDownload = json.optString("link");
					final String filename = json.optString("subid");

					ContextWrapper cw = new ContextWrapper(this);
					// By default the file goes to the app-private "media" directory. Any exception
					// from the preference or folder checks below is caught and leaves this default
					// in place.
					File directory = cw.getDir("media", MODE_PRIVATE);
					try {
						// Sound files in "adzans" and images in "uploads" are downloaded only if
						// prefAutoSoundDownload<type> or prefAutoImageDownload<type> is true. Both
						// preferences default to false, so an unset preference ends the handler.
						if (folder.equals("adzans") && nama.length() > 0) {
							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
							boolean isAutoDownload = prefs.getBoolean("prefAutoSoundDownload" + jenis, false);
							if (isAutoDownload == false) {
								Log.d(TAG, "prefAutoSoundDownload" + jenis + "=false");
								return;
							}
							else {
								Log.d(TAG, "prefAutoSoundDownload" + jenis + "=true");
							}
						}
						if (folder.equals("uploads") && nama.length() > 0) {
							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
							boolean isAutoDownload = prefs.getBoolean("prefAutoImageDownload" + jenis, false);
							if (isAutoDownload == false) {
								Log.d(TAG, "prefAutoImageDownload" + jenis + "=false");
								return;
							}
							else {
								Log.d(TAG, "prefAutoImageDownload" + jenis + "=true");
							}
						}
						PackageInfo p = getPackageManager().getPackageInfo(getPackageName(), 0);

						// When the external path exists, it replaces the private directory. A
						// non-empty folder becomes a subdirectory that is created if missing, but
						// only if it resolves inside that path.
						File path = BravivexApplication.get_external_path();
						// without external storage the media stays in the private "media" folder
						if (path.exists()) {
							directory = path;
							if (folder.length() > 0) {
								try {  // get the needed directory
									File path2 = new File(path.getAbsolutePath() + "/" + folder);
									if (!isInside(path, path2)) {
										return;
									}
									directory = path2;
									if (!path2.exists()) {
										path2.mkdir();
									}
								} catch (Exception e) {
								}
							}
						}
					} catch (Exception e) {}

					// The target file name is also checked with isInside. A "subid" such as "../x"
					// that escapes the directory ends the handler without writing.
					final File mypath = new File(directory, filename);
					if (!isInside(directory, mypath)) {
						return;
					}
					// If the file is already present, nothing is downloaded; the preferences are
					// simply pointed at the existing path.
					if (mypath.exists()) {
						// file already exist

						if (azan.length() > 0) {
							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
							SharedPreferences.Editor edit = prefs.edit();
							edit.putString(type + azan, mypath.getAbsolutePath());
							// For a sound, <type><info> stores the file path and <type>_offset
							// stores the "name" integer. For example, type "A" and info "Subuh"
							// write "ASubuh".
							edit.putInt(type + "_offset", Integer.valueOf(destposition));
							edit.commit();

							Log.d(TAG, "file already exist!" + type + azan + "=" + mypath.getAbsolutePath());
						}
						else {
							// With an empty "info", the file is treated as the background image:
							// its path and offset are stored, and backgnd_adjust is reset to
							// false.
							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
							SharedPreferences.Editor edit = prefs.edit();
							edit.putInt("backgnd_offset", Integer.valueOf(destposition));
							edit.putString("backgnd_img", mypath.getAbsolutePath());
							edit.putBoolean("backgnd_adjust", false);
							edit.commit();
							Log.d(TAG, "file already exist! copied" + type + azan + "=" + mypath.getAbsolutePath());
						}
						return;

					} else {
						// The free space required is twice the size plus 1096 bytes. For example,
						// 5000 bytes requires more than (5000+1096)*2 = 12192 bytes usable on the
						// external path. With too little space, nothing is downloaded.
						filesize_remote = (filesize_remote + 1096) * 2; // need more free space

						long freeSpace = BravivexApplication.get_external_path().getUsableSpace();
						Log.d(TAG, "available space=" + freeSpace);
						if (freeSpace > filesize_remote) {
							InputStream input = null;
							FileOutputStream output = null;
							HttpURLConnection connection = null;

							try {
								// createTempFile reserves a unique name in the target directory.
								// It is deleted at once, and the FileOutputStream recreates it, so
								// a partial download never sits under the final name.
								File tmpFile = File.createTempFile("prefix", "extension", directory);
								if (tmpFile.exists()) tmpFile.delete();

								Log.d(TAG, "Start downloading..." + filename + " url=" + urlToDownload + " size=" + crtfilesize_remote + " azan=" + azan + " type=" + type);
								URL url = new URL(urlToDownload);
								connection = (HttpURLConnection) url.openConnection();
								connection.setRequestMethod("GET");
								connection.setDoOutput(true);
								connection.connect();
								input = connection.getInputStream();

								output = new FileOutputStream(tmpFile.getPath());
								byte data[] = new byte[1024];

								int count;
								long total = 0;

								// totalsize is updated only after more than 100000 bytes have
								// accumulated. With 1024-byte reads, the first update happens
								// after 98 reads (100352 bytes). A final remainder of 100000 bytes
								// or less is not added.
								while ((count = input.read(data)) > 0) {

									output.write(data, 0, count);

									total += count;
									if (total > 100000) {
										totalsize += total;
										total = 0;
									}
								}
								output.close();
								// Any old file is removed before the rename so that renameTo can
								// take the final name. The preferences are written only after the
								// rename, so a failed download leaves them unchanged.
								if (mypath.exists()) mypath.delete();
								tmpFile.renameTo(mypath);

								if (azan.length() > 0) {
									SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
									SharedPreferences.Editor edit = prefs.edit();
									edit.putString(type + azan, mypath.getAbsolutePath());
									edit.putInt(type + "_offset", Integer.valueOf(destposition));
									edit.commit();
								}
								else {
									SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
									SharedPreferences.Editor edit = prefs.edit();
									edit.putInt("backgnd_offset", Integer.valueOf(destposition));
									edit.putString("backgnd_img", mypath.getAbsolutePath());
									edit.putBoolean("backgnd_adjust", false);
									edit.commit();
								}

							} catch (IOException e) {
							} catch (Exception ex) {
								ex.printStackTrace();
							} finally {
								if (input != null) {
									try {
										input.close();
									} catch (IOException ioe) {
										ioe.printStackTrace();
									}
								}
								if (output != null) {
									try {
										output.close();
									} catch (IOException ioe) {
										ioe.printStackTrace();
									}
								}
							}
							// Logged whenever the space check passed, whether or not the try block
							// completed.
							Log.d(TAG, "download done:" + mypath.getAbsolutePath());
						}
					}
				}
				else if (id == 2500) {
					// Posts an alarm tagged "2500" with test_play false to the main thread. The
					// topic read from meta_value is not passed on.
					MixedArray a = Pherialize.unserialize(json.optString("meta_value")).toArray();
					String topic = "";

					if (a.containsKey("topic")) {
						topic = a.getString("topic");
					}

					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							Log.d(TAG, "over here...2500");

							try {
								Intent intent = new Intent(MyFirebaseMessagingService.this, AlarmReceiver.class);
								intent.putExtra("test_play", false);
								new ActifNotification(MyFirebaseMessagingService.this, intent, false, true, "2500");
							}
							catch (SecurityException ex) {}
						}
					});
				}
			}
		}

		// Payloads with a notification part are shown by the system when the app is in the
		// background; here their body is only logged.
		if (remoteMessage.getNotification() != null) {
			Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
		}
	}

	private void sendNotification(String messageBody) {

	}

	/**
	 * Compares canonical paths, so ".." and symbolic links are resolved first. For example, base
	 * /d/media accepts /d/media/a.mp3 but rejects /d/media/../x and /d/media2/a.mp3; the added
	 * separator is what rules out the /d/media2 prefix. An IOException counts as outside.
	 */
	private static boolean isInside(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}


	/**
	 * getIdentifier returns 0 for an unknown name, and getString(0) then throws
	 * Resources.NotFoundException. That exception is caught, and an empty string is returned
	 * instead.
	 */
	public String getStringResourceByName(Context context, String aString) {

		String packageName = context.getPackageName();

		try {
			int resId = context.getResources().getIdentifier(aString, "string", packageName);
			return context.getString(resId);

		} catch (Exception ex) {}

		return "";
	}

	/**
	 * Posts one notification with the app icon, auto-cancel, the default notification sound and
	 * blue lights; its content intent launches the given intent.
	 */
	private void sendNotification(String title, String messageBody, Intent intent) {
		// Request code 0 with FLAG_ONE_SHOT means the PendingIntent fires at most once.
		// FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
		Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		int ICON = R.drawable.appicon;
		Notification notification = null;
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The id is the current time in whole seconds, reduced modulo Integer.MAX_VALUE so it fits
		// an int. Notifications posted in different seconds stack, while two posted in the same
		// second share an id, and the later one replaces the earlier.
		int notification_id = (int) (new Date().getTime() / 1000L % Integer.MAX_VALUE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// The channel id comes from the string resource default_notification_channel_id. The
			// title and message become the channel's name and description, and the sound and
			// lights are set on the channel because Android O and later ignore per-notification
			// values for these.
			String id = getStringResourceByName(this, "default_notification_channel_id"); // The id of the channel.
			CharSequence name = title; // The user-visible name of the channel.
			String description = messageBody; // The user-visible description of the channel.

			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel mChannel = new NotificationChannel(id, name, importance);
			// Configure the notification channel.
			mChannel.setDescription(description);
			mChannel.enableLights(true);
			// Sets the notification light color for notifications posted to this
			// channel, if the device supports this feature.
			mChannel.setLightColor(Color.BLUE);
			mChannel.setSound(notificationSound, null);
			mChannel.setShowBadge(true);
			notificationManager.createNotificationChannel(mChannel);

			notification = new Notification.Builder(this, id)
					.setContentTitle(title)
					.setContentText(messageBody)
					.setSmallIcon(ICON)
					.setAutoCancel(true)
					.setContentIntent(pendingIntent).build();
		}
		else
		{
			// Before Android O there are no channels, so the sound and lights (3000 ms on, 3000 ms
			// off) are set on the builder itself.
			notification = new Notification.Builder(this)
					.setSmallIcon(ICON)
					.setContentTitle(title)
					.setContentText(messageBody)
					.setAutoCancel(true)
					.setSound(notificationSound)
					.setContentIntent(pendingIntent)
					.setLights(Color.BLUE, 3000, 3000)
					.build();
		}

		notificationManager.notify(notification_id, notification);
	}

	/**
	 * Finds the launcher entry point by querying every MAIN/LAUNCHER activity and returning the
	 * first one whose package matches this app, ignoring case. It returns null if none matches.
	 */
	public static String getLauncherClassName(Context context) {

		PackageManager pm = context.getPackageManager();

		//create the intent with default action and category
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, 0);

		//iterate the intent info list
		for (ResolveInfo resolveInfo : resolveInfoList) {
			//get the package name and class name
			String packageName = resolveInfo.activityInfo.applicationInfo.packageName;
			String className = resolveInfo.activityInfo.name;

			//check the package name of your package
			if (packageName.equalsIgnoreCase(context.getPackageName())) {
				return className;
			}
		}
		return null;
	}


	/**
	 * Broadcasts the BADGE_COUNT_UPDATE intent that some launchers read, then records the count
	 * under the "BADGE" preference. Callers pass 0 to clear the badge before announcing the new
	 * count locally.
	 */
	public void setBadge(Context context, int count) {
		String launcherClassName = getLauncherClassName(context);
		// Without a resolvable launcher class, nothing is broadcast and the BADGE preference is
		// not written either.
		if (launcherClassName == null) {
			return;
		}
		Intent intentcount = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intentcount.putExtra("badge_count", count);
		intentcount.putExtra("badge_count_package_name", context.getPackageName());
		intentcount.putExtra("badge_count_class_name", launcherClassName);
		context.sendBroadcast(intentcount);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("BADGE", count);
		editor.commit();
	}

	private void PlayNotification(String jenis) {
		Calendar c = Calendar.getInstance();

		// The weekday becomes an English day name, used to build daily preference keys such as
		// "prefDailyPreAsarFriday".
		int day = c.get(Calendar.DAY_OF_WEEK);
		String day_str = "";
		if (Calendar.MONDAY == day) {
			day_str = "Monday";
		} else if (Calendar.TUESDAY == day) {
			day_str = "Tuesday";
		} else if (Calendar.WEDNESDAY == day) {
			day_str = "Wednesday";
		} else if (Calendar.THURSDAY == day) {
			day_str = "Thursday";
		} else if (Calendar.FRIDAY == day) {
			day_str = "Friday";
		} else if (Calendar.SATURDAY == day) {
			day_str = "Saturday";
		} else if (Calendar.SUNDAY == day) {
			day_str = "Sunday";
		}


		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		String WaktuSolat = jenis;
		boolean doa_after_adzan = true;
		int repeat = 1;
		int offset = 0;
		String wav;
		File myFile;

		// a daily setting prefers the file of the current weekday
		boolean hasDaily = prefs.getBoolean("prefDaily" + WaktuSolat + day_str, false);
		if (hasDaily) {
			wav = prefs.getString(WaktuSolat + day_str + "AZANFILE", "");
			myFile = new File(wav);
			// If the weekday's file is missing, it falls back to the general <name>AZANFILE path.
			// An unset path gives a File that does not exist.
			if (!myFile.exists()) {
				wav = prefs.getString(WaktuSolat + "AZANFILE", "");
				myFile = new File(wav);
			}
		} else {
			wav = prefs.getString(WaktuSolat + "AZANFILE", "");
			myFile = new File(wav);
		}

		// REPEAT is read from the string preference <name>Repeat, with a default of "1". The
		// defaults below apply only when that preference is unset. For example, "PreAsar" with no
		// stored value gets 5 repeats and no doa after the adzan.
		repeat = Integer.valueOf(prefs.getString(WaktuSolat + "Repeat", "1"));
		doa_after_adzan = true;
		// Pre-prayer names default to 5 repeats and PreImsak to 2; Tahajjud, Sahur, Dhuha and
		// Syuruk default to 3. All of them turn off doa_after_adzan.
		if (WaktuSolat.equals("PreSubuh"))	{
			repeat = Integer.valueOf(prefs.getString(WaktuSolat + "Repeat", "5"));
			doa_after_adzan = false;
		}
		if (WaktuSolat.equals("PreZohor"))	{
			repeat = Integer.valueOf(prefs.getString(WaktuSolat + "Repeat", "5"));
			doa_after_adzan = false;
		}
		if (WaktuSolat.equals("PreAsar"))	{
			repeat = Integer.valueOf(prefs.getString(WaktuSolat + "Repeat", "5"));
			doa_after_adzan = false;
		}
		if (WaktuSolat.equals("PreMaghrib"))	{
			repeat = Integer.valueOf(prefs.getString(WaktuSolat + "Repeat", "5"));
			doa_after_adzan = false;
		}
		if (WaktuSolat.equals("PreIsyak"))	{
			repeat = Integer.valueOf(prefs.getString(WaktuSolat + "Repeat", "5"));
			doa_after_adzan = false;
		}
		if (WaktuSolat.equals("PreImsak"))	{
			repeat = Integer.valueOf(prefs.getString(WaktuSolat + "Repeat", "2"));
			doa_after_adzan = false;
		}
		if (WaktuSolat.equals("Tahajjud"))	{
			repeat = Integer.valueOf(prefs.getString(WaktuSolat + "Repeat", "3"));
			doa_after_adzan = false;
		}
		if (WaktuSolat.equals("Sahur"))	{
			repeat = Integer.valueOf(prefs.getString(WaktuSolat + "Repeat", "3"));
			doa_after_adzan = false;
		}
		if (WaktuSolat.equals("Dhuha"))	{
			repeat = Integer.valueOf(prefs.getString(WaktuSolat + "Repeat", "3"));
			doa_after_adzan = false;
		}
		if (WaktuSolat.equals("Syuruk"))	{
			repeat = Integer.valueOf(prefs.getString(WaktuSolat + "Repeat", "3"));
			doa_after_adzan = false;
		}

		// The extras mark this as a direct test playback. The prayer name is passed as WaktuSolat,
		// WaktuStr and AzanStr.
		final Intent bgServiceIntent2 = new Intent(MyFirebaseMessagingService.this, AzanPlayService.class);

		// TYPE 0 tells the service that no file exists; TYPE 1 comes with the file path in FILE.
		if (!myFile.exists()) {
			Log.d(TAG, wav + " not exists!");
			bgServiceIntent2.putExtra("TYPE", 0);
		} else {
			Log.d(TAG, wav + " exists!");
			bgServiceIntent2.putExtra("TYPE", 1);
			bgServiceIntent2.putExtra("FILE", wav);
		}
		bgServiceIntent2.putExtra("TEST", true);
		bgServiceIntent2.putExtra("EMULATED", true);
		bgServiceIntent2.putExtra("DIRECT_PLAY", true);
		bgServiceIntent2.putExtra("WaktuSolat", jenis);
		bgServiceIntent2.putExtra("WaktuStr", jenis);
		bgServiceIntent2.putExtra("AzanStr", jenis);
		// offset stays 0, so BEFORE_SOLAT is 0 except for Tahajjud and Sahur, which override it
		// with 1 below.
		bgServiceIntent2.putExtra("BEFORE_SOLAT", offset);
		bgServiceIntent2.putExtra("DOA_AFTER_ADZAN", doa_after_adzan);

		bgServiceIntent2.putExtra("REPEAT", repeat);

		// For Dhuha and Syuruk, this re-reads the same preference with the same default of "3", so
		// REPEAT keeps the value computed above.
		if (jenis.equals("Dhuha") || jenis.equals("Syuruk")) {
			bgServiceIntent2.putExtra("REPEAT", Integer.valueOf(prefs.getString(WaktuSolat + "Repeat", "3")).intValue());
		}
		// Tahajjud and Sahur also get a second sound in TYPE1/FILE1, looked up with the same
		// weekday-then-general fallback. Missing files are reported as TYPE1 0 with an empty
		// FILE1.
		if (jenis.equals("Tahajjud") || jenis.equals("Sahur")) {
			int repeat_before = Integer.valueOf(prefs.getString(WaktuSolat + "Repeat", "3"));
			bgServiceIntent2.putExtra("BEFORE_SOLAT", 1);
			bgServiceIntent2.putExtra("WaktuStr", jenis);
			bgServiceIntent2.putExtra("AzanStr", jenis);
			bgServiceIntent2.putExtra("REPEAT", repeat_before);
			String sound1;
			if (hasDaily) {
				sound1 = prefs.getString(WaktuSolat + day_str + "AZANFILE", "");
				myFile = new File(sound1);
				if (!myFile.exists()) {
					sound1 = prefs.getString(WaktuSolat + "AZANFILE", "");
					myFile = new File(sound1);
				}
			} else {
				sound1 = prefs.getString(WaktuSolat + "AZANFILE", "");
				myFile = new File(sound1);
			}
			if (myFile.exists()) {
				bgServiceIntent2.putExtra("TYPE1", 1);
				bgServiceIntent2.putExtra("FILE1", sound1);
			} else {
				bgServiceIntent2.putExtra("TYPE1", 0);
				bgServiceIntent2.putExtra("FILE1", "");
			}
		}
		// From Android O the playback service must be started as a foreground service, because the
		// app may be in the background.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) startForegroundService(bgServiceIntent2);
		else startService(bgServiceIntent2);

	}

	private void scheduleJob() {
	}

	private void handleNow() {
		Log.d(TAG, "Short lived task is done.");
	}

	public void unsubscribeFromTopic(String topic) {
	}
}
