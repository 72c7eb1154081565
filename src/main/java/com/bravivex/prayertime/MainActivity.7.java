package com.bravivex.prayertime;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.androidquery.AQuery;
import com.google.android.material.navigation.NavigationView;
import com.bravivex.lib.BitmapTexture;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.IQRunnableBmp;
import com.bravivex.lib.TextObject;
import com.bravivex.lib.TextureObject;
import com.softnetactif.lib.GLWaktuSolat;
import com.softnetactif.lib.PlayQuranActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    static SharedPreferences settings;
    static SharedPreferences.Editor editor;

    private MenuItem language = null;


    private boolean start_play = false;
    private MyCafeFront myCafeFront=null;

    private int share_mode = 0;
    private DatabaseHandler mOpenHelper;


    void share_interface(){

        final View view = findViewById(R.id.toolbar);
        PopupMenu mPopup = new PopupMenu( MainActivity.this, view);
        mPopup.getMenu().add(Menu.NONE,1,0,"to App");

        mPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() ==1 ){
                    share_mode = 0;
                    // The two flags are raised 200 ms apart: doSnapshot now, Snapshot when the
                    // timer finishes. The tick interval of 1000 ms is longer than the 200 ms
                    // duration, so all the work happens in onFinish.
                    MyCafeFront.mRenderer.doSnapshot =true;
                    new CountDownTimer(200, 1000) {
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            MyCafeFront.mRenderer.Snapshot = true;
                        }
                    }.start();
                }
                return true;
            }
        });
        mPopup.show();

    }




    void show_lang_options(JSONArray langs){
        final View view = findViewById(R.id.toolbar);
        PopupMenu mPopup = new PopupMenu( MainActivity.this, view);
        // Each menu item id is its index in langs, so the click handler can map getItemId()
        // straight back to the JSON entry. An entry whose "desc" is missing is skipped, but the
        // ids of the others still match their indices.
        for (int i=0;i<langs.length();i++) {
            try {
                mPopup.getMenu().add(Menu.NONE,i,0,langs.getJSONObject(i).getString("desc"));
            } catch (JSONException e) {
            }
        }
        mPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                try {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                    editor.putString("language", langs.getJSONObject(item.getItemId()).getString("lang"));
                    editor.putString("langdesc", langs.getJSONObject(item.getItemId()).getString("desc"));
                    editor.commit();
                    language.setTitle("Language - "+langs.getJSONObject(item.getItemId()).getString("desc"));
                    if (MyCafeFront.mRenderer!=null) {
                        // Location and prayer types are rebuilt while holding the renderer mutex,
                        // so the render thread never draws a half-updated state. gen_Location runs
                        // before setup_solat_type.
                        MyCafeFront.mRenderer._mutex.lock();
                        MyCafeFront.mRenderer.gen_Location();
                        MyCafeFront.mRenderer.setup_solat_type();
                        MyCafeFront.mRenderer._mutex.unlock();
                    }
                    myCafeFront.onResume();
                    // The image is rebuilt off the UI thread, and its result comes back through
                    // mUpdateHandler.
                    new Thread(new GenOldSolatImageTask(mUpdateHandler)).start();

                } catch (JSONException e) {
                }
                return true;
            }
        });

        mPopup.show();


    }







    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // This is a separate if, not part of the chain below, so the chain still runs for the same
        // id.
        if (id == R.id.auto_play_quran){
            PlayQuranActivity.QuickSetting(this);
        }
        if (id==R.id.quick_setting){
            myCafeFront.QuickSetting();
        }else if (id == R.id.solat_time_offset){
            Intent intent_setting = new Intent(MainActivity.this,SolatTimeOffset.class);
            startActivityForResult(intent_setting,5001);
        }else if (id == R.id.backgnd_img_gallery){
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent,1);
        }else if (id == R.id.clear_backgnd_img){
            // The preference is cleared and the default texture added under the renderer mutex, so
            // the render thread never iterates bitmap_list while it changes.
            MyCafeFront.mGLView.mRenderer._mutex.lock();
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("backgnd_img_1", "");
            editor.commit();
            BitmapTexture texture = new BitmapTexture(null,"");
            texture.s_x = 0;
            texture.s_y = 0;
            texture.s_w = 600;
            texture.s_h = 600;
            // Background alpha depends on display_mode: 2 gives 0.65, 1 gives 0.45, 3 gives 1.0,
            // and any other value gives 0.25.
            if (((GLWaktuSolat) MyCafeFront.mRenderer).display_mode ==2){
                texture.color = new float[]{1f,1f,1f,0.65f};
            }else if (((GLWaktuSolat) MyCafeFront.mRenderer).display_mode ==1){
                texture.color = new float[]{1f,1f,1f,0.45f};
            }
            else if (((GLWaktuSolat) MyCafeFront.mRenderer).display_mode ==3){
                texture.color = new float[]{1f,1f,1f,1.0f};
            }
            else {
                texture.color = new float[]{1f,1f,1f,0.25f};
            }
            texture.mode =5;
            texture.texture_index = 2;
            texture.z_order = -2;
            texture.visible = true;
            texture.filename="dubai_mosque";
            texture.ServiceID = "backgnd_img_1";
            texture.touch_filtered = false;
            MyCafeFront.mGLView.mRenderer.bitmap_list.add(texture);
            MyCafeFront.mGLView.mRenderer._mutex.unlock();
        } else if (id == R.id.backgnd_img_camera) {
            int hasWriteStoragePermission =
                    checkSelfPermission(Manifest.permission.CAMERA);
            if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA},
                        4);
            }
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File

            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // The FileProvider authority comes from R.string.file_provider and must match the
                // provider declared in the manifest. The camera writes the full image into
                // photoFile, and the result arrives with request code 2.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(this,
                                getResources().getString(R.string.file_provider),
                                photoFile));
                startActivityForResult(takePictureIntent, 2);

            }
        }else if (id == R.id.language){
            JSONArray langs = mOpenHelper.get_language_support();
            // get_language_support can return null. In that case no menu is shown.
            if (langs!=null) {
                show_lang_options(langs);
            }
        }else if (id == R.id.action_share){
            this.share_interface();
        }



        return super.onOptionsItemSelected(item);
    }


    private class DataUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action is tested on its own rather than in an else chain. One intent matches at
            // most one of these strings.
            if (intent.getAction().equals("UPLOAD_SERVICE")){
                myCafeFront.LoadTop();
            }
            if (intent.getAction().equals("MEDIA_PLAY")){
                if (myCafeFront!=null && myCafeFront.opengl ) {
                    if (MyCafeFront.mRenderer!=null && MyCafeFront.mRenderer.sceneSprite!=null ) {
                        TextureObject tx = MyCafeFront.mRenderer.sceneSprite.texture_list.get("stop_azan");
                        if (tx != null) {
                            if (tx.visible == false) {
                                tx.visible = true;
                            }
                        }

                        if (MyCafeFront.mRenderer.tm!=null) {
                            TextObject tz = MyCafeFront.mRenderer.tm.getObject("azan_stop_label");
                            if (tz != null) {
                                tz.visible = true;
                            }
                        }

                        // From Android Q (API 29), AzanPlayService is started here. start_play
                        // keeps repeated MEDIA_PLAY broadcasts from starting it again.
                        if (android.os.Build.VERSION.SDK_INT>= Build.VERSION_CODES.Q) {
                            if (start_play==false) {
                                start_play = true;
                                Intent intent_playing = new Intent(MainActivity.this, AzanPlayService.class);
                                startService(intent_playing);
                            }
                        }
                    }
                }
            }

            if (intent.getAction().equals("MEDIA_STOP")){
                if (myCafeFront!=null && myCafeFront.opengl ) {
                    if (MyCafeFront.mRenderer!=null) {
                        TextureObject tx = MyCafeFront.mRenderer.sceneSprite.texture_list.get("stop_azan");
                        if (tx != null) {
                            tx.visible = false;
                        }
                        if (MyCafeFront.mRenderer.tm!=null) {
                            TextObject tz = MyCafeFront.mRenderer.tm.getObject("azan_stop_label");
                            if (tz != null) {
                                tz.visible = false;
                            }
                        }
                    }
                }
            }
            if (intent.getAction().equals("UPDATE_BADGE")){
                // A missing COUNT reads as 0, which hides the badge.
                int num = intent.getIntExtra("COUNT",0);
                if (num>0) {
                    TextView notify_display = (TextView) findViewById(R.id.notify_display);
                    notify_display.setText(String.valueOf(num));
                    notify_display.setVisibility(View.VISIBLE);
                }else{
                    TextView notify_display = (TextView) findViewById(R.id.notify_display);
                    notify_display.setVisibility(View.GONE);
                }
            }
            if (intent.getAction().equals("SILENT_MODE")){
                if (myCafeFront!=null && myCafeFront.opengl ) {
                    if (MyCafeFront.mRenderer!=null ) {
                        MyCafeFront.mRenderer.reloadsettings();
                    }
                }
            }


            if (intent.getAction().equals("LOCATION_UPDATE")) {
                // These static fields are shared by every instance of the activity and are
                // reassigned here.
                settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                myCafeFront.first_time = settings.getInt("FIRST_TIME", 0);
                myCafeFront.DATABASE_VERSION = settings.getInt("DATABASE_VERSION", 0);
                intent.getBooleanExtra("prefEnglish", false);
                boolean checked = intent.getBooleanExtra("checked", false);
                if (MyCafeFront.mGLView != null ) {
                    String Locality = intent.getStringExtra("Locality");
                    if (Locality != null) {
                        myCafeFront.Locality = Locality;
                        if (myCafeFront.opengl) {
                            MyCafeFront.mRenderer.locality = Locality;
                            Message m = new Message();
                            // Message 306 goes to the renderer only after its locality field has
                            // been set, so the handler sees the new value.
                            m.what = 306;
                            MyCafeFront.mRenderer.mMsgHandler.sendMessage(m);
                        }
                    }
                }
                // This runs once per database version, and only when the broadcast carries
                // checked=true. FIRST_TIME and DATABASE_VERSION are written together, so the block
                // will not run again until the version differs from 57.
                if ((myCafeFront.first_time==0 ||  myCafeFront.DATABASE_VERSION !=57)&& checked) {

                    myCafeFront.first_time =1;
                    myCafeFront.DATABASE_VERSION = 57;
                    editor = settings.edit();
                    editor.putInt("FIRST_TIME", myCafeFront.first_time);
                    editor.putInt("DATABASE_VERSION",myCafeFront.DATABASE_VERSION);
                    boolean language = Locale.getDefault().getLanguage().equals("ms");
                    if (!language) {
                        language = Locale.getDefault().getLanguage().equals("in");
                    }
                    // prefEnglish is stored as true unless the device language is "ms" or "in".
                    // The local variable hides the language field.
                    language = !language;
                    editor.putBoolean("prefEnglish", language);
                    editor.commit();
                    CheckNotificationPolicyAccess(false);
                }
                if (myCafeFront != null) {
                    Log.d("WS","Reload Offset");
                    if (!myCafeFront.opengl && myCafeFront.mWaktuSolatClock != null) {
                        myCafeFront.mWaktuSolatClock.jlang = mOpenHelper.get_language(settings.getString("language", "english"));
                        myCafeFront.mWaktuSolatClock.solatcalc.reloadOffset();

                        myCafeFront.set_display_stype();

                        // A minute value of -1 never equals a clock minute, so the next minute
                        // check always sees a change.
                        myCafeFront.mWaktuSolatClock.LastMinute = -1;
                        // Message 805 is sent only when "backgnd_adjust" is off or unset.
                        if (!settings.getBoolean("backgnd_adjust",false)) {
                            myCafeFront.send_message(805, null, null);
                        }

                    } else if (MyCafeFront.mGLView != null) {
                        MyCafeFront.mRenderer.solatcalc.reloadOffset();
                    }

                }

            }
        }
    }


    /**
     * Posts saveImage after a delay. Each sleep() call drops the pending message and schedules a
     * new one, so a burst of calls produces a single save once the calls stop for delayMillis.
     */
    class SavingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            saveImage();
        }

        // Restarts the delay before the image is saved
        public void sleep(long delayMillis) {
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    }


    private class LoadImageUriTask extends LoadImageTask {
        private final Uri mUri;

        public LoadImageUriTask(final Uri uri, final Handler handler) {
            super(handler);
            mUri = uri;
        }

        @Override
        protected Bitmap decode(BitmapFactory.Options options) {
            try {
                final InputStream is;
                // http(s) Uris are read over the network. Every other scheme goes through the
                // content resolver. Any exception leaves the bitmap null.
                if (mUri.getScheme().startsWith("http")
                        || mUri.getScheme().startsWith("https")) {
                    is = new URL(mUri.toString()).openStream();
                } else {
                    is = getContentResolver().openInputStream(mUri);
                }
                return BitmapFactory.decodeStream(is, null, options);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }

        @Override
        protected int getImageOrientation() throws IOException {
            Log.d("WS","Get Image Orientation");
            final Cursor cursor = getContentResolver().query(mUri,
                    new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
            // The MediaStore orientation is used only when the query returns exactly one row. Any
            // other result falls through to EXIF, read from the Uri path.
            if (cursor != null && cursor.getCount() == 1 ) {
                cursor.moveToFirst();
                return cursor.getInt(0);
            }

            // If we don't have the media Uri, fallback to EXIF

            Log.d("WS","not found in MediaStore:"+mUri.getPath());
            ExifInterface exif = new ExifInterface(mUri.getPath());
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Orientations other than the three rotations, such as flips, are treated as 0.
                default:
                    return 0;
            }
        }
    }


    class SetBackGndTask extends AsyncTask<android.content.Context, ProgressBar, Drawable> {

        int rotate;
        String tracetxt = "";
        Uri selectedImage;
        SetBackGndTask(Uri selectedImage){
            // The rotation is read when the task is constructed, on the caller's thread, before
            // doInBackground starts.
            this.rotate = getOrientation(MainActivity.this, selectedImage);
            this.selectedImage = selectedImage;
        }
        @Override
        protected Drawable doInBackground(android.content.Context... params) {
            tracetxt=tracetxt+"start,";
            tracetxt=tracetxt+"2,";
            DisplayMetrics metrics = new DisplayMetrics();
            MainActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int heightpix = metrics.heightPixels;
            int widthpix = metrics.widthPixels;
            Bitmap bmp = getBitmap(selectedImage);
            if (rotate>0) {
                // The screen size is passed along with the angle, so rotate() can use the display
                // dimensions.
                bmp = rotate(rotate,bmp,widthpix,heightpix);
            }
            tracetxt=tracetxt+"wideimg,";
            OutputStream out;
            try {
                File file = new File(myCafeFront.directory, "def_back_wide.PNG");
                file.createNewFile();
                out = new FileOutputStream(file);
                // PNG is lossless, so the quality value of 100 has no effect. The file is
                // overwritten on each run.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();

            } catch (Exception e) {
                e.printStackTrace();
            }catch (OutOfMemoryError e){
            }
            // This always returns null. onPostExecute reads the file from disk and ignores the
            // result.
            return null;
        }

        @Override
        protected void onPostExecute(Drawable result) {
            if (myCafeFront.ClockView != null) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                SharedPreferences.Editor editor = settings.edit();
                // Only the bare file name is stored. new File(path) therefore resolves relative to
                // the process directory, and the lookup usually falls back to
                // myCafeFront.directory.
                editor.putString("backgnd_img","def_back_wide.PNG");
                editor.commit();



                String path = settings.getString("backgnd_img", "");
                File file = new File(path);
                if (!file.exists()) {
                    file = new File(myCafeFront.directory, "def_back_wide.PNG");
                }
                if (file.exists()) {
                    AQuery aq = new AQuery(myCafeFront.ClockView);
                    aq.id(R.id.clock_backgnd).image(file,300);
                }
            }
        }
    }

    /**
     * The handler is bound to the main looper, so activity_handleMessage always runs on the UI
     * thread, whatever thread sends the message.
     */
    Handler mUpdateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            activity_handleMessage(msg);
        }
    };


    private class GenOldSolatImageTask extends IQRunnableBmp {
        private Handler mHandler;

        public GenOldSolatImageTask(Handler handler) {
            mHandler = handler;
        }

        @Override
        protected Bitmap doInBackground() {

            // The renderer's 24-hour and anticlockwise preferences are copied into the clock
            // before the mode check. The clock stays in sync even when no bitmap is made.
            myCafeFront.mWaktuSolatClock.solatcalc.Format24hr = MyCafeFront.mRenderer.pref24hrFormat;
            myCafeFront.mWaktuSolatClock.prefAntiClockWise = MyCafeFront.mRenderer.prefAntiClockWise;
            // A bitmap is generated only in display_mode 4. Every other mode returns null, and no
            // message is sent.
            if (((GLWaktuSolat) MyCafeFront.mRenderer).display_mode!=4){
                return null;
            }
            Bitmap bmp = myCafeFront.gen_old_bitmap();
            return bmp;

        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                Message m = new Message();
                // Message 305 carries the bitmap in obj to activity_handleMessage.
                m.what = 305;
                m.obj = bitmap;
                mHandler.sendMessage(m);
            }
        }
    }

}
