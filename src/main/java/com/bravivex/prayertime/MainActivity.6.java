package com.bravivex.prayertime;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.material.navigation.NavigationView;
import com.bravivex.lib.BitmapTexture;
import com.bravivex.lib.BravivexApplication;
import com.softnetactif.lib.GLWaktuSolat;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class MainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener
{
    static SharedPreferences.Editor editor;

    private InterstitialAd mInterstitialAd = null;
    private MenuItem language = null, quran_item = null;
    private boolean isNotActivate = true, ads_init = false;
    private boolean ads_loaded = false;
    private MyCafeFront myCafeFront = null;
    private DataUpdateReceiver dataUpdateReceiver = null;
    private Location mCurrentLocation = null;
    private LocationCallback   locationCallback   = null;
    private FusedLocationProviderClient fusedClient = null;
    private SavingHandler mSavingHandler = new SavingHandler();
    private int launch_count = 0, times_run = 0;
    private String userid;
    String mCurrentPhotoPath;
    /**
     * Bound to the main looper, so messages posted from the image worker threads are handled on
     * the UI thread.
     */
    Handler mUpdateHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message message)
        {
            activity_handleMessage(message);
        }
    };

    private void uriToBitmap(Uri selectedFileUri)
    {
        try {
            ParcelFileDescriptor parcelFileDescriptor =
                    this.getContentResolver().openFileDescriptor(selectedFileUri, "r");

            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

            Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);

            try {
                String newFileName = System.currentTimeMillis() + ".png";
                File fileDir = BravivexApplication.get_external_path();
                // When the external directory does not exist, nothing is saved and the preference
                // is unchanged, but the texture below is still added.
                if (fileDir.exists()) {
                    if (!fileDir.exists() && !fileDir.exists()) {
                        fileDir.mkdir();
                    }

                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
                    Log.d("packagename", fileDir.getAbsolutePath());
                    String backgnd = sp.getString("backgnd_img_1", "");
                    // Only one saved background is kept: the file named by the current preference
                    // is deleted before the new one is written.
                    File del_file = new File(fileDir, backgnd);
                    if (del_file.exists()) {
                        del_file.delete();
                    }
                    File destination = new File(fileDir, newFileName);
                    FileOutputStream out;
                    try {
                        out = new FileOutputStream(destination);
                        image.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                        out.close();
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("backgnd_img_1", newFileName);
                        // commit is synchronous, so the new name is stored before the texture that
                        // carries it is added.
                        editor.commit();
                    } catch (IOException e) {
                    }
                }
                // bitmap_list is changed only while holding the renderer mutex, so the renderer
                // does not see a half-added texture.
                MyCafeFront.mGLView.mRenderer._mutex.lock();

                BitmapTexture bitmapTexture = new BitmapTexture(image, newFileName);
                bitmapTexture.y = 0f;
                bitmapTexture.x = 0;
                // Width and height of 1 with x and y at 0 make the texture cover the whole view.
                bitmapTexture.w = 1;
                bitmapTexture.h = 1;
                bitmapTexture.mode = 1;
                bitmapTexture.z_order = -2;
                bitmapTexture.visible = true;
                bitmapTexture.ServiceID = "backgnd_img_1";
                bitmapTexture.touch_filtered = false;
                MyCafeFront.mGLView.mRenderer.bitmap_list.add(bitmapTexture);
                MyCafeFront.mGLView.mRenderer._mutex.unlock();
            } catch (Exception e) {
                e.printStackTrace();
            }
            parcelFileDescriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private File createImageFile() throws IOException
    {
        String imageFileName = "tempFileName";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile inserts a unique part between prefix and suffix, so repeated captures
        // never collide; the path is kept in mCurrentPhotoPath for later use.
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private GPUImageView mGPUImageView;

    private void handleImage(final Uri selectedUri)
    {
        // With a GL view the image is loaded on a worker thread. Otherwise it is shown in the
        // GPUImageView that replaces the clock background.
        if (MyCafeFront.mGLView != null) {
            new Thread(new LoadImageUriTask(selectedUri, mUpdateHandler)).start();
        } else {
            myCafeFront.ClockView.findViewById(R.id.gpuimage).setVisibility(View.VISIBLE);
            myCafeFront.ClockView.findViewById(R.id.clock_backgnd).setVisibility(View.GONE);
            mGPUImageView = myCafeFront.ClockView.findViewById(R.id.gpuimage);
            if (mGPUImageView != null) {
                // File-scheme URIs are passed as a File, while other schemes are passed to
                // GPUImageView as the URI.
                if (ContentResolver.SCHEME_FILE.equals(selectedUri.getScheme())) {
                    mGPUImageView.setImage(new File(selectedUri.getPath()));
                } else {
                    mGPUImageView.setImage(selectedUri);
                }
                mGPUImageView.setRatio(1.f);
                mSavingHandler.sleep(2000);
            }
        }
    }

    private void saveImage()
    {
        // The timestamp name keeps each save distinct.
        String fileName = System.currentTimeMillis() + ".png";
        mGPUImageView.saveToPictures(fileName, null, null, mUpdateHandler, null);
    }

    private Bitmap getBitmap(Uri selectedFileUri)
    {
        try {
            InputStream input = this.getContentResolver().openInputStream(selectedFileUri);
            BitmapFactory.Options dbo = new BitmapFactory.Options();
            dbo.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, null, dbo);
            input.close();

            // Target size is about 1.2 million pixels; larger images are sampled down, then scaled
            // so width times height lands just under this.
            double maxResolution = 1.2E06;
            int inSampleSize;
            // Finds the first sample size whose pixel count fits. For 4000x3000 (12,000,000 px): 1
            // gives 12,000,000, 2 gives 3,000,000, 3 gives about 1,333,333, and 4 gives 750,000,
            // so the loop stops at 4.
            for (inSampleSize = 1; dbo.outWidth * dbo.outHeight * (1.0 / Math.pow(inSampleSize, 2)) > maxResolution; ++inSampleSize)
                ;

            Bitmap image;
            // The bounds pass consumed the first stream, so the content is opened again for the
            // real decode.
            input = this.getContentResolver().openInputStream(selectedFileUri);
            if (inSampleSize > 1) {
                // step back one so the decoded bitmap stays above the target and is scaled down below
                --inSampleSize;

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = inSampleSize;

                Bitmap srcBitmap = BitmapFactory.decodeStream(input, null, options);

                // resize to desired dimensions
                double scaleY = srcBitmap.getHeight();
                double scaleX = srcBitmap.getWidth();
                double scaleRatio = scaleX / scaleY;
                // Keeps the aspect ratio while fixing the area. For a 4:3 source, height is
                // sqrt(1,200,000 / 1.333) = about 948.7 and width is about 1264.9, so the bitmap
                // ends up 1264x948 (1,198,272 px).
                double desiredScaleY = Math.sqrt(maxResolution / scaleRatio);
                double desiredScaleX = desiredScaleY / scaleY * scaleX;

                int nexW = (int) desiredScaleX;
                int nexH = (int) desiredScaleY;
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(srcBitmap, nexW, nexH, true);
                // The sampled source is no longer needed once the scaled copy exists, so its pixel
                // memory is freed at once.
                srcBitmap.recycle();

                image = scaledBitmap;
                System.gc();
            } else {
                image = BitmapFactory.decodeStream(input);
            }
            input.close();
            return image;
        } catch (IOException | OutOfMemoryError e) {
            return null;
        }
    }

    public static int getOrientation(Context context, Uri photoUri)
    {
        return getImageOrientation(context, photoUri);
    }

    public static int getImageOrientation(Context context, Uri imagePath)
    {
        // Builds a file path from the URI path. When that path is not a readable file,
        // ExifInterface throws, the result stays -1 and MediaStore is asked instead.
        int rotate = getOrientationFromExif(new File(imagePath.getPath()).getAbsolutePath());
        // Zero (EXIF normal) also falls through to MediaStore, so only a real 90, 180 or 270 from
        // EXIF skips the query.
        if (rotate <= 0) {
            rotate = getOrientationFromMediaStore(context, imagePath);
        }
        return rotate;
    }

    private static int getOrientationFromExif(String imagePath)
    {
        // Returns -1 for undefined or unknown tags and for read errors, 0 for normal, else the
        // rotation in degrees.
        int rotate = -1;
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                    rotate = 0;
                    break;
                case ExifInterface.ORIENTATION_UNDEFINED:
                default:
                    rotate = -1;
                    break;
            }

        } catch (IOException e) {
            Log.e("WS", "Unable to get image exif orientation", e);
        }
        return rotate;
    }

    private static int getOrientationFromMediaStore(Context context, Uri imagePath)
    {
        String[] projection = {MediaStore.Images.ImageColumns.ORIENTATION};

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(imagePath, projection, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {

            int orientation = cursor.getInt(0);
            cursor.close();
            return orientation;
        }

        // No row for this URI means the orientation is unknown.
        return -1;
    }

    static Bitmap rotate(float degree, Bitmap bitmap, int background, int foregound)
    {
        Matrix matrix = new Matrix();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Scales the bitmap to background x foregound before rotating, since postRotate applies
        // after postScale. A 500x250 bitmap with 1000 and 500 gets a scale of 2 on both axes.
        float scale_width = (float) background / width;
        float scale_height = (float) foregound / height;
        matrix.postScale(scale_width, scale_height);
        matrix.postRotate(degree);

        Bitmap returnBitmap = null;
        try {
            returnBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        } catch (OutOfMemoryError e) {
        }
        // Null when the rotated copy does not fit in memory.
        return returnBitmap;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @SuppressLint("MissingPermission")
    private void startLocationUpdates()
    {
        fusedClient = LocationServices.getFusedLocationProviderClient(this);
        // LocationRequest（新版本推薦用 Builder）
        LocationRequest request = new LocationRequest.Builder(
                        Priority.PRIORITY_HIGH_ACCURACY,
                        1000L // interval ms
                )
                .setWaitForAccurateLocation(false)
                .setMinUpdateIntervalMillis(1000L) // fastest
                .setMaxUpdateDelayMillis(2000L)    // batching
                .build();
        // 建立 LocationCallback
        locationCallback = new LocationCallback()
        {
            @Override
            public void onLocationResult(LocationResult result) {
                for (Location location : result.getLocations()) {
                    if (location != null) {
                        double lat = location.getLatitude();
                        double lon = location.getLongitude();
                        mCurrentLocation = location;
                        Log.i("mainActivity", "Location:" + "Lat: $" + lat + ", Lon" + ": " + lon);
                        // Updates stop after the first usable fix. The rest of the current batch
                        // is still processed by this loop.
                        fusedClient.removeLocationUpdates(locationCallback);
                        Log.d("mainActivity", "LocationCallback: lat:" + location.getLatitude() + " lng:" + location.getLongitude());
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                        double lat2 = sp.getFloat("LAST_LAT2", 0);
                        double lng2 = sp.getFloat("LAST_LNG2", 0);
                        Location mobile = new Location("A");
                        mobile.setLongitude(lng2);
                        mobile.setLatitude(lat2);
                        double meter = (double) mCurrentLocation.distanceTo(mobile);
                        double kilometer = meter / 1000;
                        // The LAST_LAT2/LAST_LNG2 reference point moves only after a jump of more
                        // than 150 km. With no stored value the reference is 0,0, so the first fix
                        // nearly always replaces it.
                        if (kilometer > 150) {
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putFloat("LAST_LAT2", (float) mCurrentLocation.getLatitude());
                            editor.putFloat("LAST_LNG2", (float) mCurrentLocation.getLongitude());
                            editor.apply();
                        }
                        String countrycode = sp.getString("countrycode", "MY");
                        Log.d("mainActivity", "CountryCode=" + countrycode);
                        SharedPreferences.Editor editor = sp.edit();
                        // The current lat/lng are stored on every fix, independent of the 150 km
                        // check.
                        editor.putFloat("lat", (float) mCurrentLocation.getLatitude());
                        editor.putFloat("lng", (float) mCurrentLocation.getLongitude());
                        editor.apply();
                        onLocationChanged(location);
                    }
                }
            }
        };
        // 註冊 (需有權限 ACCESS_FINE_LOCATION)
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // Without fine location permission no updates are requested and the callback never
            // runs.
            fusedClient.requestLocationUpdates(request, locationCallback, Looper.getMainLooper());
        }
    }

    public void onLocationChanged(Location m_location)
    {
        mCurrentLocation = m_location;
        if (mCurrentLocation == null) {
            Log.e("mainActivity", "location = null get lastknown");
            checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // A null location leaves the stored coordinates and the front view untouched.
        if (mCurrentLocation != null) {
            Log.e("mainActivity", "position: " + mCurrentLocation.getLatitude() + ", " +
                    mCurrentLocation.getLongitude() + " accuracy: " + mCurrentLocation.getAccuracy());

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
            double lat2 = sp.getFloat("LAST_LAT2", 0);
            double lng2 = sp.getFloat("LAST_LNG2", 0);
            Location mobile = new Location("A");
            mobile.setLatitude(lat2);
            mobile.setLongitude(lng2);
            double meter = (double) mCurrentLocation.distanceTo(mobile);
            double kilometer = meter / 1000;
            if (kilometer > 150) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putFloat("LAST_LAT2", (float) mCurrentLocation.getLatitude());
                editor.putFloat("LAST_LNG2", (float) mCurrentLocation.getLongitude());
                editor.apply();
            }
            String countrycode = sp.getString("countrycode", "MY");
            Log.d("SC", "CountryCode=" + countrycode);
            // Reuses the static editor field. commit writes synchronously, so lat/lng are on disk
            // before the front view is told about the new location.
            editor = sp.edit();
            editor.putFloat("lat", (float) mCurrentLocation.getLatitude());
            editor.putFloat("lng", (float) mCurrentLocation.getLongitude());
            editor.commit();
            if (myCafeFront != null) {
                myCafeFront.LocationChanged(mCurrentLocation);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (myCafeFront != null) {
            myCafeFront.onPause();
        }
        // The receiver exists only after onResume has registered it. Each pause must pair with a
        // resume, since unregistering an unregistered receiver throws.
        if (dataUpdateReceiver != null) {
            unregisterReceiver(dataUpdateReceiver);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        if (myCafeFront != null) {
            // Cancelling by tag before enqueueing keeps at most one pending cleanup job from
            // repeated resumes.
            WorkManager.getInstance(this).cancelAllWorkByTag("cleanup");
            OneTimeWorkRequest work =
                    new OneTimeWorkRequest.Builder(UpdateWorker.class)
                            .addTag("cleanup")
                            .build();
            WorkManager.getInstance(this).enqueue(work);

            myCafeFront.onResume();
            try {
                if (userid != null && userid.length() > 0) {
                    this.load_profile();
                }
            } catch (NullPointerException e) {
            }
            if (MyCafeFront.mRenderer != null) {
                if (MyCafeFront.mRenderer != null) {
                    // Display mode 4 regenerates its image off the UI thread; the task reports
                    // back through mUpdateHandler.
                    if (((GLWaktuSolat) MyCafeFront.mRenderer).display_mode == 4) {
                        new Thread(
                                new GenOldSolatImageTask(mUpdateHandler)
                        ).start();
                    }
                }
                Message msg = new Message();
                msg.what = 306;
            }
            // The badge count is shown only when positive and hidden otherwise.
            if (sp.getInt("BADGE", 0) > 0) {
                ((TextView) findViewById(R.id.notify_display)).setText(String.valueOf(sp.getInt("BADGE", 0)));
                ((TextView) findViewById(R.id.notify_display)).setVisibility(View.VISIBLE);
            } else {
                ((TextView) findViewById(R.id.notify_display)).setVisibility(View.GONE);
            }
        }
        // One receiver object serves all six actions and is reused across resumes.
        if (dataUpdateReceiver == null) dataUpdateReceiver = new DataUpdateReceiver();
        IntentFilter intentFilter = new IntentFilter("UPLOAD_SERVICE");
        {
            // From API 33 on, the not-exported flag keeps other apps from delivering these
            // actions.
            if (Build.VERSION.SDK_INT >= 33)
                registerReceiver(dataUpdateReceiver, intentFilter,
                        Context.RECEIVER_NOT_EXPORTED);
            else
                registerReceiver(dataUpdateReceiver, intentFilter);
        }
        intentFilter = new IntentFilter("UPDATE_BADGE");

        {
            if (Build.VERSION.SDK_INT >= 33)
                registerReceiver(dataUpdateReceiver, intentFilter,
                        Context.RECEIVER_NOT_EXPORTED);
            else
                registerReceiver(dataUpdateReceiver, intentFilter);
        }
        intentFilter = new IntentFilter("LOCATION_UPDATE");
        {
            if (Build.VERSION.SDK_INT >= 33)
                registerReceiver(dataUpdateReceiver, intentFilter,
                        Context.RECEIVER_NOT_EXPORTED);
            else
                registerReceiver(dataUpdateReceiver, intentFilter);
        }
        intentFilter = new IntentFilter("MEDIA_STOP");
        {
            if (Build.VERSION.SDK_INT >= 33)
                registerReceiver(dataUpdateReceiver, intentFilter,
                        Context.RECEIVER_NOT_EXPORTED);
            else
                registerReceiver(dataUpdateReceiver, intentFilter);
        }
        intentFilter = new IntentFilter("MEDIA_PLAY");
        {
            if (Build.VERSION.SDK_INT >= 33)
                registerReceiver(dataUpdateReceiver, intentFilter,
                        Context.RECEIVER_NOT_EXPORTED);
            else
                registerReceiver(dataUpdateReceiver, intentFilter);
        }
        intentFilter = new IntentFilter("SILENT_MODE");
        {
            if (Build.VERSION.SDK_INT >= 33)
                registerReceiver(dataUpdateReceiver, intentFilter,
                        Context.RECEIVER_NOT_EXPORTED);
            else
                registerReceiver(dataUpdateReceiver, intentFilter);
        }
        String ads_network = SolatApplication.get_ads_network();
        Random rand = new Random();
        // Yields 1 to 5. Odd values allow an interstitial, so about three resumes in five qualify.
        // When MEDIA_STOP is false, a first draw of 1, 3 or 5 is redrawn once.
        int myrand = (rand.nextInt(5) + 1);
        Log.d("mainActivity", "ads:" + ads_network);
        if (myrand != 2 && myrand != 4) {
            if (!sp.getBoolean("MEDIA_STOP", true)) {
                myrand = (rand.nextInt(5) + 1);
            }
        }
        boolean granted = false;
        if (this.CheckNotificationPolicyAccess(true)) {
            this.checkPermission();
            granted = true;
        }


        Log.d("mainActivity", "ads: granted:" + granted + " times_run:" + times_run + " ads_loaded:" + ads_loaded + " myrand:" + myrand + " isNotActivate:" + isNotActivate);
        // mInterstitialAd == null prevents a second load while one ad is held. Since ads_loaded is
        // set at the end of every onResume, only the first resume of this activity instance can
        // start a load.
        if (granted && !ads_loaded && (myrand == 1 || myrand == 3 || myrand == 5) && isNotActivate && times_run > 3 && ads_network.equals("admob") && mInterstitialAd == null) {
            if (launch_count > 2) {
                ads_init = true;

                String mAdUnit = this.getResources().getString(R.string.interstitial_main);
                Log.d("mainActivity", "adunit=" + mAdUnit);
                AdRequest adRequest = new AdRequest.Builder().build();

                InterstitialAd.load(MainActivity.this, mAdUnit, adRequest, new InterstitialAdLoadCallback()
                {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback()
                        {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d("mainActivity", "The ad was dismissed.");
                                // The start layer stays over the content until the ad is dismissed
                                // or fails; each path restores the same views and the action bar.
                                findViewById(R.id.start_layer).setVisibility(View.GONE);
                                findViewById(R.id.fragment_scroll_id).setVisibility(View.VISIBLE);
                                findViewById(R.id.event_list_buttons33).setVisibility(View.VISIBLE);
                                getSupportActionBar().show();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.d("mainActivity", "The ad failed to show.");
                                findViewById(R.id.start_layer).setVisibility(View.GONE);
                                findViewById(R.id.fragment_scroll_id).setVisibility(View.VISIBLE);
                                findViewById(R.id.event_list_buttons33).setVisibility(View.VISIBLE);
                                getSupportActionBar().show();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                Log.d("mainActivity", "The ad was shown.");
                            }
                        });
                        displayInterstitial();

                        Log.i("mainActivity", "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        findViewById(R.id.start_layer).setVisibility(View.GONE);
                        findViewById(R.id.fragment_scroll_id).setVisibility(View.VISIBLE);
                        findViewById(R.id.event_list_buttons33).setVisibility(View.VISIBLE);
                        getSupportActionBar().show();
                    }
                });
            }
        }
        // Set even when no ad was requested, which blocks ad loading on later resumes of this
        // instance.
        ads_loaded = true;
    }

    public void displayInterstitial()
    {
        // If Ads are loaded, show Interstitial else show nothing.
        if (mInterstitialAd != null) {
            ads_loaded = true;
            Log.d("mainActivity", "displayIntersitial");
            // Shows the ad 2000 ms after it loads; the 100 ms ticks do nothing.
            new CountDownTimer(2000, 100)
            {
                @Override
                public void onFinish() {
                    mInterstitialAd.show(MainActivity.this);
                }

                @Override
                public void onTick(long millisUntilFinished) {
                }
            }.start();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.my, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        language = menu.findItem(R.id.language);
        quran_item = menu.findItem(R.id.auto_play_quran);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        String langdesc = sp.getString("langdesc", "English");
        // The menu title shows the stored language description, English by default.
        language.setTitle("Language - " + langdesc);
        sp.getBoolean("opengl", true);
        return super.onPrepareOptionsMenu(menu);
    }
}
