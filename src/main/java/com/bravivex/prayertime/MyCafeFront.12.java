package com.bravivex.prayertime;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.baseScroller;
import com.softnetactif.lib.DrawEvent;
import com.softnetactif.lib.ViewImageFull;
import com.softnetactif.lib.WaktuSolatClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen that loads nearby venues when the location changes more than 500 m, and schedules
 * location and notification updates.
 */
public class MyCafeFront extends baseScroller {
    private String tag = "myCafeFront";
    private DatabaseHandler mOpenHelper;

    public int DATABASE_VERSION;
    public int first_time;

    private LinearLayout hrl = null;
    public LinearLayout hrl2 = null;
    /**
     * Recurring event cards are sized from this: each card is three times this width.
     */
    public int viewWidth = 100;
    private String LastAddr = "";
    public boolean nearby_load = false;    //disable next proceed loc changed
    private boolean first_load = false;    //when true means, proceed Real next loc changed
    private boolean animate_mode = false;
    private int animate_count = 0;
    public WaktuSolatClock mWaktuSolatClock = null;
    private int temp_display_style;
    public int display_style = 3;
    private int anim_type;
    public boolean solat_time_enabled = false;
    public boolean enable_notification = false;

    private boolean inbedded = false;

    private boolean auto_nearby_venue = true;
    public boolean proceed = false;
    public boolean login_ok = false;
    private float xSkew = 0.0f;
    private float xVelocity = 1.0f;
    private boolean post_nearby = true;

    /**
     * Only the first fix after location_changed_loaded is cleared does the initial load here;
     * later fixes go through set_location_changed(true) and its 500 m check.
     */
    @Override
    public void LocationChanged(Location location) {
        mCurrentLocation = location;
        // Stored before the flag check, so set_location_changed always has a non-null location to
        // measure from.
        if (!location_changed_loaded) {
            location_changed_loaded = true;
            bfirst_loaded = false;
            data_loaded = false;
            // When proceed is true, no server command is issued here and firstLoad() runs instead.
            if (!proceed) {
                Log.d("WS", "LocationChanged");
                if (mOpenHelper.get_total_nearby_venue("nearby") == 0) {
                    Log.d("WS", "LocationChanged total nearby=0");
                    if (auto_nearby_venue) {
                        Log.d("coreasync", "cmd:31 trace:5");
                        do_svr_action(31, null, null, true);
                    } else if (login_ok) {
                        if (!register_gcm_id())
                            do_svr_action(61, null, null, true);
                    }
                } else {
                    if (auto_nearby_venue) {
                        Log.d("coreasync", "cmd:31 trace:6");
                        if (post_nearby) {
                            first_load = true;
                            do_svr_action(20, null, null, true);
                        } else
                            do_svr_action(31, null, null, true);
                    } else {
                        if (login_ok) {
                            if (post_nearby) {
                                first_load = true;
                                do_svr_action(20, null, null, true);
                            } else {
                                if (!register_gcm_id())
                                    do_svr_action(61, null, null, true);
                            }
                        } else {
                            if (post_nearby) {
                                first_load = true;
                                do_svr_action(20, null, null, true);
                            }
                        }
                    }
                }
            } else
                firstLoad();
            // Passes false so this call does not schedule the alarm a second time;
            // set_alarm_manager() runs on the next line in every case.
            set_location_changed(false);
            set_alarm_manager();
        } else
            set_location_changed(true);
    }

    /**
     * Measures against the last stored position, not the previous fix, so small moves add up until
     * they exceed 500 m from that anchor. With nothing stored, the reads fall back to 0.0/0.0.
     * Requires mCurrentLocation to be non-null.
     */
    void set_location_changed(boolean yes_loc_change) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        double now_lat = preferences.getFloat("LAST_LAT3", 0.0f);
        double now_lng = preferences.getFloat("LAST_LNG3", 0.0f);
        Location curLocation = new Location("A");
        curLocation.setLatitude(now_lat);
        curLocation.setLongitude(now_lng);
        double distance = mCurrentLocation.distanceTo(curLocation);
        Log.d("SW", "distance=" + distance);
        // only react when moved more than 500 m from the last stored position
        if (distance > 500) {
            if (yes_loc_change)
                set_alarm_manager();
            SharedPreferences.Editor editor = preferences.edit();
            // Kept as float, so the stored position is rounded to about 1 m at typical
            // coordinates, which is small next to the 500 m threshold.
            editor.putFloat("LAST_LAT3", (float) mCurrentLocation.getLatitude());
            editor.putFloat("LAST_LNG3", (float) mCurrentLocation.getLongitude());
            editor.commit();
            // nearby_load works as a one-shot gate: it is cleared before the request so later
            // moves do not repeat it until it is set again.
            if (nearby_load) {
                if (hrl != null || hrl2 != null) {
                    nearby_load = false;//disable nearby
                    first_load = true;
                    if (!login_ok) {
                        if (auto_nearby_venue) {
                            if (post_nearby) {
                                first_load = true;
                                Log.d("coreasync.post", "cmd:31 trace:1");
                                do_svr_action(20, null, null, true);
                            } else
                                do_svr_action(31, null, null, true);
                        } else {
                            if (post_nearby) {
                                first_load = true;
                                Log.d("coreasync.post", "cmd:20 trace:2");
                                do_svr_action(20, null, null, true);
                            }
                        }
                    } else {
                        if (!proceed) {
                            if (auto_nearby_venue) {
                                Log.d("coreasync", "cmd:31 trace:0.15");
                                if (post_nearby) {
                                    first_load = true;
                                    Log.d("coreasync.post", "cmd:20 trace:3");
                                    do_svr_action(20, null, null, true);
                                } else
                                    do_svr_action(31, null, null, true);
                            } else {
                                if (post_nearby) {
                                    first_load = true;
                                    Log.d("coreasync.post", "cmd:20 trace:4");
                                    do_svr_action(20, null, null, true);
                                }
                            }
                        } else {
                            if (post_nearby) {
                                Log.d("coreasync.post", "cmd:20 trace:5");
                                do_svr_action(20, null, null, true);
                            } else {
                                // Turns the gate back on for this path only, so the next move past
                                // 500 m can trigger another request.
                                nearby_load = true;
                                Log.d("coreasync", "cmd:31 trace:1");
                                // do_svr_action returns false when it cannot start the command;
                                // that case is reported to the user.
                                if (!do_svr_action(31, null, null, true))
                                    showMsg("process busy!");
                            }
                        }
                    }
                }
            }
        } else {
            // Under 500 m the stored position is left unchanged and only the saved address is
            // reread.
            LastAddr = preferences.getString("CUR_LOC", "");
            Log.d("SC", "CUR_LOC=" + LastAddr);
        }
    }

    /**
     * Builds the LocationReceiver intent. lat, lng and location_ok are only added when a current
     * location exists.
     */
    void continue_getLocation() {
        Log.d("trace_location", "continue_getLocation");
        Intent intent1 = new Intent(context.getApplicationContext(), LocationReceiver.class);
        if (mCurrentLocation != null) {
            final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = false;
            try {
                // A thrown exception is treated as provider disabled.
                gps_enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
            }
            boolean network_enabled = false;
            try {
                network_enabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {
            }

            if (!(gps_enabled || network_enabled)) {
                intent1.putExtra("location_ok", false);
            } else {
                intent1.putExtra("location_ok", true);
            }

            intent1.putExtra("lat", mCurrentLocation.getLatitude());
            intent1.putExtra("lng", mCurrentLocation.getLongitude());
        }
        // force_config is set here only on the first run; any DATABASE_VERSION other than 57 also
        // sets it below.
        if (first_time == 0) {
            intent1.putExtra("force_update", true);
            intent1.putExtra("force_config", true);
        } else
            intent1.putExtra("force_update", false);
        if (DATABASE_VERSION != 57) {
            Log.d("trace_location", "DB version not equal so force_config=true");
            intent1.putExtra("force_config", true);//when db version not equal yes force config
        }
        new ActifLocation(context, intent1, false, "continue_getLocation");
    }

    /**
     * Does nothing unless solat_time_enabled or inbedded is set. The location refresh needs
     * fine-location permission, but the notification step runs whether or not it is granted.
     */
    void set_alarm_manager() {
        if (!(solat_time_enabled || inbedded))
            return;
        Log.e("WS", "SDK_INT >= 23");
        // Context.checkSelfPermission is only available from API 23.
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            Log.d("WS", "ACCESS_FINE_LOCATION GRANTED");
            continue_getLocation();
        }
        if (enable_notification || inbedded) {
            final Intent intent1 = new Intent(context, AlarmReceiver.class);
            // API 26 (O) and later use ActifNotification; earlier versions use
            // ActifNotificationLollipop.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                new ActifNotification(context, intent1, false, true, "set_alarm_manager");
            } else {
                new ActifNotificationLollipop(context, intent1, false, true, "set_alarm_manager");
            }
        }
    }

    /**
     * Holds at most one pending message: sleep() drops the earlier one, and only the id from the
     * latest call is kept. Only id 100 does anything.
     */
    class DelayHandler extends Handler {
        private int id;

        @Override
        public void handleMessage(Message msg) {
            if (id == 100) {
                display_style = temp_display_style;
                set_display_stype();
                Random rnd = new Random();
                anim_type = rnd.nextInt(8);//0-7
                animate_mode = true;
                animate_count = 0;
                xSkew = 0.0f;
                xVelocity = 1.0f;
                if (mWaktuSolatClock != null)
                    mWaktuSolatClock.LastMinute = -1;
            }
        }

        public void sleep(int id, long delay) {
            this.id = id;
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delay);
        }
    }

    /**
     * Like DelayHandler, each sleep() replaces any pending refresh, so a burst of calls leads to a
     * single updateUI().
     */
    class RefreshHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            updateUI();
        }

        public void sleep(long delay) {
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delay);
        }
    }

    /**
     * Loads and draws the event image off the UI thread, then adds a card to hrl.
     */
    public class GetRecurringEvent extends AsyncTask<Void, Void, Bitmap> {
        Context context;
        JSONObject jso;
        DrawEvent drawEvent;

        public GetRecurringEvent(Context context, JSONObject jso) {
            this.context = context;
            this.jso = jso;
            drawEvent = new DrawEvent(this.context, jso, 100);
            drawEvent.mUri = jso.optString("back_gnd_link");
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            Bitmap bmp = drawEvent.getbitmap();
            if (bmp != null) {
                double fw = (double) bmp.getWidth();
                double fh = (double) bmp.getHeight();
                // Keeps the aspect ratio. With viewWidth 100 and a 600x400 source, the width is
                // 288 and the height 288 / 1.5 = 192.
                double new_w = viewWidth * 3 - 12;
                double new_h = new_w / (fw / fh);
                Bitmap resizedbmp = getResizedBitmap2(bmp, (int) new_w, (int) new_h);
                // The source is recycled right after resizing, so only resizedbmp may be used from
                // here on.
                bmp.recycle();
                return drawEvent.drawEvent(resizedbmp, jso);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                LayoutInflater inf = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View item_view = inf.inflate(R.layout.recurring_event, null);
                // The card is 12 px wider than the scaled image.
                item_view.setLayoutParams(new ViewGroup.LayoutParams(viewWidth * 3, ViewGroup.LayoutParams.WRAP_CONTENT));
                ImageView back_img = (ImageView) item_view.findViewById(R.id.back_img);
                back_img.setImageBitmap(bitmap);
                TextView row_txt_1 = (TextView) item_view.findViewById(R.id.venue_name);
                row_txt_1.setText(jso.optString("venue_name"));
                TextView row_txt_2 = (TextView) item_view.findViewById(R.id.venue_distance);
                // optDouble gives NaN when "distance" is missing. The format uses the default
                // locale, so the decimal separator can be a comma.
                row_txt_2.setText(String.format("%.2fkm", jso.optDouble("distance")));
                item_view.setTag(jso);

                Button button_view_venue = (Button) item_view.findViewById(R.id.id_venue_more);
                // Each button's tag is the card, and the card's tag is the event JSON; the click
                // handlers rely on both links.
                button_view_venue.setTag(item_view);
                button_view_venue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JSONObject jso2 = (JSONObject) ((View) v.getTag()).getTag();
                        Intent intent = get_venue_profile_intent(context);
                        intent.putExtra("userid", userid);
                        intent.putExtra("venue_type_id", jso2.optInt("venue_type_id"));
                        // Any public_status other than exactly "PUBLIC", a missing field included,
                        // opens the profile with editing on.
                        if (!jso2.optString("public_status").equals("PUBLIC"))
                            intent.putExtra("edit_enabled", true);
                        intent.putExtra("venueid", jso2.optString("venueid"));
                        context.startActivity(intent);
                    }
                });

                Button button_share_org = (Button) item_view.findViewById(R.id.id_share_event);
                button_share_org.setTag(item_view);
                button_share_org.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View view = (View) v.getTag();
                        view = view.findViewById(R.id.event_frame);
                        Bitmap bm = getViewBitmap(view);
                        if (bm != null) {
                            // Uses a fixed name, so each share replaces the previous image file.
                            String outFile = "quran_share.png";
                            File dirs = BravivexApplication.get_external_path();
                            File file = new File(dirs, outFile);
                            if (file.exists()) {
                                file.delete();
                            }
                            try {
                                FileOutputStream fos = new FileOutputStream(file);
                                bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                fos.flush();
                                fos.close();
                                Log.d("save", file.getAbsolutePath());
                                Intent intent = new Intent(context, ViewImageFull.class);
                                intent.putExtra("url_link", file.getAbsolutePath());
                                intent.putExtra("whatsapp_only", true);
                                intent.putExtra("userid", userid);
                                context.startActivity(intent);
                            } catch (IOException ex) {
                            }
                            // Recycled whether or not saving succeeded; a failed save silently
                            // skips opening the viewer.
                            bm.recycle();
                        }
                    }
                });
                // If hrl is null, the card is built and then dropped.
                if (hrl != null) {
                    hrl.addView(item_view);
                }
            }
        }
    }

    public class getColor extends AsyncTask<Context, Void, JSONArray> {
        private Bitmap bitmap;

        getColor(Bitmap photo) {
            bitmap = photo;
        }

        /**
         * Takes the most frequent value of each channel separately, so the result may be a colour
         * not in the image. For pixels (10,90,90), (10,50,50) and (70,50,90) the result is
         * (10,50,90).
         */
        public int getDominantColor1(Bitmap bitmap) {
            int pixelCount = bitmap.getWidth() * bitmap.getHeight();

            // The ARGB_4444 copy cuts each channel to 16 levels, which merges nearby values before
            // counting.
            Bitmap bmp = bitmap.copy(Bitmap.Config.ARGB_4444, false);
            int[] pixels = new int[pixelCount];
            bmp.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            List<HashMap<Integer, Integer>> list = new ArrayList<HashMap<Integer, Integer>>();
            list.add(new HashMap<Integer, Integer>());
            list.add(new HashMap<Integer, Integer>());
            list.add(new HashMap<Integer, Integer>());

            // y is a flat pixel index, not a row.
            for(int y = 0; y < pixelCount; ++y)   // for each pixel
            {
                int pixel = pixels[y];
                int R = Color.red(pixel);
                int G = Color.green(pixel);
                int B = Color.blue(pixel);
                {
                    Integer count = list.get(0).get(R);
                    if (count == null)
                        count = 0;
                    count++;
                    list.get(0).put(R, count);
                }
                {
                    Integer count = list.get(1).get(G);
                    if (count == null)
                        count = 0;
                    count++;
                    list.get(1).put(G, count);
                }
                {
                    Integer count = list.get(2).get(B);
                    if (count == null)
                        count = 0;
                    count++;
                    list.get(2).put(B, count);
                }

            }

            int dominant_color[] = new int[3];
            for (int x = 0; x < 3; ++x)// for each color
            {
                int tmp = 0;
                int tmp2 = 0;
                for (Map.Entry<Integer, Integer> entry : list.get(x).entrySet()) {
                    // The strict > means that on a tie the first entry seen wins, and HashMap
                    // iteration order is unspecified. Any count of 1 or more beats the starting 0.
                    if (entry.getValue() > tmp) {
                        tmp = entry.getValue();
                        tmp2 = entry.getKey();
                    }
                }
                dominant_color[x] = tmp2;
            }
            return Color.rgb(dominant_color[0], dominant_color[1], dominant_color[2]);
        }

        @Override
        protected JSONArray doInBackground(Context... context) {
            return null;
        }

        @Override
        protected void onPostExecute(JSONArray jsonArray) {
        }
    }

}
