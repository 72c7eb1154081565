package com.bravivex.prayertime;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.GLClockDesign;
import com.bravivex.lib.OBase64;
import com.bravivex.lib.BravivexApplication;
import com.softnetactif.lib.FindActivity;
import com.softnetactif.lib.LoginProcedure;
import com.softnetactif.lib.NearbyActivity;
import com.softnetactif.lib.NewQiblatDirection;
import com.softnetactif.lib.NotificationActivity;
import com.softnetactif.lib.QuranicSuraListActivity;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private String solat_svr = "https://www.solat-server.example/";
    private FloatingActionButton fab;

    private DatabaseHandler mOpenHelper;
    static SharedPreferences settings;
    static SharedPreferences.Editor editor;
    private LinearLayout curll = null;

    private MyCafeFront myCafeFront = null;
    private EditText mPasswordView;
    private Button loginbut;
    private View login_view;
    private LinearLayout rl;
    private String userid;
    private LinearLayout ll_news;
    private LinearLayout ll_myvenue;
    private LinearLayout ll_nearby;
    private LinearLayout ll_home;
    private LoginProcedure loginProcedure;
    private boolean login_ok;
    private boolean brated = false;
    private boolean auto_nearby_venue = true;
    boolean prefAutoRingerSilent = true;

    /**
     * Bound to the main looper, so messages posted by LoginProcedure and MyCafeFront from other
     * threads are handled on the UI thread, where views may be touched.
     */
    Handler mUpdateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            activity_handleMessage(msg);
        }
    };

    /**
     * Logs the SHA-1 digest of each signing certificate, Base64-encoded. If the package or the
     * algorithm cannot be found, nothing is logged and no error is raised.
     */
    private void facebookHashKey()
    {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String hashKey = OBase64.encodeToString(md.digest(), 0);
                System.out.println("Print the hashKey for Facebook :" + hashKey);
                Log.d("KeyHash:", hashKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }
    }

    /**
     * Builds the whole main screen. The FAB click handler reads myCafeFront, which is only
     * assigned further down; that works because a click can only arrive after this method has
     * returned.
     */
    void setLoginState(){

        facebookHashKey();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar must be the support action bar before the drawer toggle is built with it;
        // the bar is then hidden.
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.hide();

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myCafeFront.login_ok) {

                    myCafeFront.load_table();

                    myCafeFront.proceed = true;

                    myCafeFront.TitleView.findViewById(R.id.pbHeaderProgress).setVisibility(View.VISIBLE);
                    // The login check is done first, so only a logged-in user reaches this server
                    // request; the button then hides itself and the action ball is cleared.
                    myCafeFront.do_svr_action(16, null, null, true);
                    view.setVisibility(View.GONE);
                    myCafeFront.mRenderer.action_ball_visible = false;
                } else {
                    LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // The login view is inflated without a parent and attached to login_layer
                    // below. Only after it is attached can the activity-level findViewById calls
                    // in the sign-in handler find the email and password fields.
                    login_view = vi.inflate(R.layout.activity_login, null);

                    rl = (LinearLayout) findViewById(R.id.login_layer);
                    rl.addView(login_view);
                    view.setVisibility(View.GONE);
                    loginProcedure = new LoginProcedure(MainActivity.this, "https://www.solat-server.example/", "apps");
                    // The login result is delivered through mUpdateHandler and ends up in
                    // activity_handleMessage.
                    loginProcedure.mHandler = mUpdateHandler;

                    loginbut = (Button) login_view.findViewById(R.id.sign_in_button);
                    loginbut.setTag(login_view);
                    loginbut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Stays disabled so a second tap cannot start another validation while
                            // one is running. The spinner is shown and the form hidden before
                            // validate_identity is called.
                            loginbut.setEnabled(false);
                            EditText mEmailView = (EditText) findViewById(R.id.email);
                            mPasswordView = (EditText) findViewById(R.id.password);
                            View lview = (View) view.getTag();

                            // Show a progress spinner, and kick off a background task to
                            // perform the user login attempt.
                            lview.findViewById(R.id.login_status).setVisibility(View.VISIBLE);
                            lview.findViewById(R.id.login_form).setVisibility(View.GONE);

                            loginProcedure.validate_identity(mEmailView.getText().toString(), mPasswordView.getText().toString());
                        }
                    });

                    Button rbut = (Button) login_view.findViewById(R.id.register_button);
                    rbut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent it = new Intent(Intent.ACTION_VIEW);
                            it.setData(Uri.parse(solat_svr + "apps/wp-login.php?action=register"));
                            startActivity(it);

                        }
                    });
                }

            }
        });

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        View headerLayout = navigationView.getHeaderView(0);

        // The drawer header is filled with the stored profile only when login_ok is already true
        // at this point.
        if (login_ok){
            load_profile();
        }

        Log.d("WS", "enable_auto_nearby setting");
        Switch enable_nearby_sw = (Switch) headerLayout.findViewById(R.id.enable_auto_nearby);

        // Shows the value held in auto_nearby_venue; any change is committed to the default
        // preferences right away.
        enable_nearby_sw.setChecked(auto_nearby_venue);
        enable_nearby_sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                editor.putBoolean("auto_nearby_venue", isChecked);
                editor.commit();

                if (isChecked)
                    Log.d("WS", "auto_nearby_venue=true");
                else
                    Log.d("WS", "auto_nearby_venue=false");

            }
        });

        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);

        ll_home = (LinearLayout) findViewById(R.id.masjid_id);

        ll_home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent notification_view = new Intent(MainActivity.this, NewQiblatDirection.class);
                notification_view.putExtra("userid",userid);
                startActivity(notification_view);
            }
        });

        // ll_home is reused here. The listener already set on masjid_id stays attached to that
        // view; only the field now points to home_id.
        ll_home = (LinearLayout) findViewById(R.id.home_id);

        ll_home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent notification_view = new Intent(MainActivity.this, NotificationActivity.class);
                notification_view.putExtra("userid",userid);
                startActivity(notification_view);

                // Opening notifications also hides the unread indicator and resets the launcher
                // badge to 0.
                TextView tv = (TextView) findViewById(R.id.notify_display);
                tv.setVisibility(View.GONE);

                setBadge(MainActivity.this, 0);
            }
        });

        ll_news = (LinearLayout) findViewById(R.id.news_id);
        // curll is set to ll_nearby further down, so that value, not ll_news, holds when the
        // method ends.
        curll = ll_news;

        ll_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ll_news != curll){
                    curll = ll_news;
                }

                Intent venue_view = new Intent(MainActivity.this, FindActivity.class);
                venue_view.putExtra("userid",userid);
                startActivity(venue_view);
            }
        });


        ll_myvenue = (LinearLayout) findViewById(R.id.myvenue_id);
        ll_myvenue.setOnClickListener(new View.OnClickListener() {

                                          @Override
                                          public void onClick(View v) {
                                              if (ll_myvenue != curll){
                                                  curll = ll_myvenue;
                                              }

                                              Intent venue_view = new Intent(MainActivity.this, QuranicSuraListActivity.class);
                                              venue_view.putExtra("userid",userid);
                                              startActivity(venue_view);
                                          }
                                      }


        );

        ll_nearby = (LinearLayout) findViewById(R.id.more_id);
        curll = ll_nearby;

        ll_nearby.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                if (ll_nearby != curll){
                    curll = ll_nearby;
                }


                Intent setting_view = new Intent(MainActivity.this, SettingActivity.class);
                setting_view.putExtra("userid",userid);
                setting_view.putExtra("waktu_solat",true);
                startActivity(setting_view);
            }
        }
        );

        TextView tv = (TextView) findViewById(R.id.notify_display);
        tv.setVisibility(View.GONE);

        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        int dwidth = displaymetrics.widthPixels;

        // The device ID saved next comes from this object, so it has to be constructed first.
        myCafeFront = new MyCafeFront(MainActivity.this, findViewById(android.R.id.content), "",userid, "https://www.solat-server.example/",true,dwidth,mUpdateHandler,false);
        mOpenHelper.save_meta_data("device", "unique", myCafeFront.getUniqueID());

        // getInt returns 0 when the key has never been written, so this block runs on a fresh
        // install.
        if (settings.getInt("FIRST_TIME", 0) == 0){
            //check and display location setting when app first install
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = false;
            boolean network_enabled = false;

            // A provider that throws is treated as disabled. The dialog appears only when both GPS
            // and network location are off.
            try {
                gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
            }

            try {
                network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {
            }


            if ((!gps_enabled) && (!network_enabled)) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setMessage(getResources().getString(R.string.gps_network_not_enabled));
                dialog.setPositiveButton(getResources().getString(R.string.open_location_settings), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(myIntent);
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

        // When the OpenGL front is in use, the display-settings entry is hidden from the drawer.
        if (myCafeFront.opengl) {
            MenuItem nav_display_set = navigationView.getMenu().findItem(R.id.nav_display_set);
            nav_display_set.setVisible(false);
        }

        CheckNotificationPolicyAccess(false);
    }

    /**
     * Returns false only when auto-silent is on, the WRITE_EXTERNAL_STORAGE check passes and
     * notification policy access is not granted yet; every other path returns true. Pass true to
     * check without opening the system settings screen.
     */
    boolean CheckNotificationPolicyAccess(boolean bcheck_flag){
        final boolean ok_permission;

        ok_permission = checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        if (prefAutoRingerSilent && ok_permission) {
            Log.d("autosilent", "true");
            // Records in the meta table that policy access has been requested.
            mOpenHelper.save_meta_data("appoverlay", "requested", "1");

            NotificationManager n = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);

            if (!n.isNotificationPolicyAccessGranted()) {

                if (!bcheck_flag) {
                    // open the policy access settings after a short delay
                    CountDownTimer count =new CountDownTimer(1500,100) {
                        @Override
                        public void onTick(long l) {

                        }

                        @Override
                        public void onFinish() {
                            Log.d("mainActivity", "start display setup");

                            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                            try {
                                startActivity(intent);
                            }catch( ActivityNotFoundException e ){
                            }
                        }
                    };
                    count.start();
                }
                return false;

            } else {
                Log.d("autosilent", "isNotificationPolicyAccessGranted already granted");
            }
        }
        else{
            Log.d("autosilent", "false");
        }

        return true;
    }
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_qibla) {
            Intent in_cane = new Intent(this, NewQiblatDirection.class);
            in_cane.putExtra("userid",userid);
            startActivity(in_cane);
        }
        else if (id == R.id.nav_nearby_venue) {
            Intent in_cane = new Intent(this, NearbyActivity.class);
            in_cane.putExtra("userid",userid);
            startActivity(in_cane);
        }
        else if (id == R.id.nav_solat_time_list) {
            Intent in_cane = new Intent(this, SolatTimeList.class);
            in_cane.putExtra("userid",userid);
            startActivity(in_cane);
        }
        else if (id == R.id.nav_location_set) {
            Intent in_cane = new Intent(this, Themes.class);
            in_cane.putExtra("userid",userid);
            // The Themes screen returns its result with request code 6000; QuickSetting uses 5000
            // and NotificationSettings uses 5001.
            startActivityForResult(in_cane, 6000);
        }
        else if (id == R.id.nav_display_set) {
            Intent in_cane = new Intent(this, DisplaySetting.class);
            in_cane.putExtra("userid",userid);
            startActivity(in_cane);
        }
        else if (id == R.id.nav_prayer_time_set) {
            Intent in_cane = new Intent(this, QuickSetting.class);
            in_cane.putExtra("userid",userid);
            startActivityForResult(in_cane, 5000); //QuickSetting
        }
        else if (id == R.id.nav_notification_set) {
            Intent in_cane = new Intent(this, NotificationOptions.class);
            in_cane.putExtra("userid",userid);
            startActivity(in_cane);
        }
        else if (id == R.id.nav_advance_set) {
            Intent in_cane = new Intent(this, NotificationSettings.class);
            in_cane.putExtra("userid",userid);
            startActivityForResult(in_cane,5001);
        }
        else if (id == R.id.nav_auto_silent_set) {
            Intent in_cane = new Intent(this, RingeModeSilent.class);
            in_cane.putExtra("userid",userid);
            startActivity(in_cane);
        }
        else if (id == R.id.nav_update_location) {
            // Stores an empty value under notify/solat before the location refresh starts.
            mOpenHelper.save_meta_data("notify","solat","");
            getLocationUpdate();
        }
        else if (id == R.id.set_silent_mode) {
            myCafeFront.manualSilentMode();
        }
        else if (id == R.id.nav_report_error) {
            // location must be available before reporting an error
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = false;
            boolean network_enabled = false;

            try {
                gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
            }

            try {
                network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {
            }

            if ((!gps_enabled) && (!network_enabled)) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setMessage(getResources().getString(R.string.gps_network_not_enabled));
                dialog.setPositiveButton(getResources().getString(R.string.open_location_settings), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(myIntent, 3);
                    }
                });
                dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {

                    }
                });
                dialog.show();
            }
            else
                myCafeFront.reportSolat_errors();
        }

        // While brated is false, each drawer selection has a one-in-five chance of opening the
        // rating screen: nextInt(5) + 1 yields 1 to 5, and only 3 triggers it.
        if (!brated) {
            Random random = new Random();
            int randindex = random.nextInt(5) + 1;
            if (randindex == 3) {
                //start rating dialog
                Intent in_menu_rating = new Intent(this, RegistrationRating.class);
                in_menu_rating.putExtra("user_id", userid);
                in_menu_rating.putExtra("deviceid", myCafeFront.UniqueID);
                // The result comes back to this activity with request code 5002.
                startActivityForResult(in_menu_rating, 5002);
            }
        }

        // The drawer closes after every selection, including an unknown item id, and the item is
        // always reported as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void load_profile() {
        // load profile
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
        String profileURL = shared.getString("profile_url", "");

        DatabaseHandler dbHangler = BravivexApplication.getHelper(this);
        File external_path = BravivexApplication.get_external_path();
        String fname = dbHangler.get_link_file_by_id(userid + "_profile");

        // A cached profile image is used only if a link record exists and the file is still
        // present in external storage; otherwise the stored profile_url is used. If both are
        // empty, the header is left unchanged.
        if (fname.length() > 0){
            File target = new File(external_path, fname);
            profileURL = shared.getString("profile_url", "");
            if (target.exists())
                profileURL = target.getAbsolutePath();
        }
        else
            profileURL = shared.getString("profile_url", "");


        if (profileURL.length() > 0) {


            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            View headerLayout = navigationView.getHeaderView(0);
            AQuery aq = new AQuery(headerLayout);
            aq.id(R.id.textView).text(shared.getString("user_email", ""));
            aq.id(R.id.display_name).text(shared.getString("nickname", ""));

            BitmapAjaxCallback cb = new BitmapAjaxCallback() {
                @Override
                public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                    if (bm != null) {
                        // Downloaded images are cropped to a circle of size 150; when loading
                        // fails, bm is null and the image view keeps its current content.
                        Bitmap cbm = GLClockDesign.getCirclularBitmap(bm, 150);
                        iv.setImageBitmap(cbm);
                    }
                }
            };
            // A ratio of 1 asks AQuery for a square image.
            cb.url(profileURL).animation(-1).ratio(1.f);

            aq.id(R.id.imageView).image(cb);
        }
    }

    private boolean getLocationUpdate() {
        // ok_permission is true when fine location is NOT granted. In that case only the
        // disclosure is shown and no location is fetched here; continueGetLocation runs only once
        // the permission is already granted.
        boolean ok_permission = checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;

        if (ok_permission) {
            prominentLocationDisclosure();
            Log.d("WS", "ACCESS_FINE_LOCATION NOT GRANTED");
        } else {
            Log.d("WS", "ACCESS_FINE_LOCATION GRANTED");

            continueGetLocation();
        }
        return true;
    }

}
