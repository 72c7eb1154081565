package com.bravivex.prayertime;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ProgressBar;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.material.navigation.NavigationView;
import com.bravivex.lib.IQRunnableBmp;
import com.bravivex.lib.JSONfunctions;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

static SharedPreferences.Editor		editor;
private MyCafeFront					myCafeFront = null;

private abstract class LoadImageTask extends IQRunnableBmp
{
	private Handler			mHandler        = null;

	private int				mOutputWidth    = 0;
	private int				mOutputHeight   = 0;
	private int				mScaleType      = 0;

	private int				CENTER_CROP     = 0;

	public LoadImageTask(Handler hm)
	{
		super();

		mHandler = hm;
	}

	protected Bitmap doInBackground()
	{
		mOutputWidth = (int) MyCafeFront.mGLView.mRenderer.mScreenWidth;
		mOutputHeight = (int) MyCafeFront.mGLView.mRenderer.mScreenHeight;
		return loadResizedImage();
	}

	protected void onPostExecute(Bitmap result)
	{
        super.onPostExecute(result);
        
        Message		msg = new Message();
		// The receiving handler has to match on this what code.
		msg.what = 911;
        msg.obj = (Object) result;
		mHandler.sendMessage(msg);
	}

	protected abstract Bitmap decode(BitmapFactory.Options decodeOptions);
	protected abstract int getImageOrientation() throws IOException;

	private Bitmap loadResizedImage()
	{
		Bitmap		output = null;
	
		BitmapFactory.Options decodeBoundsOptions = new BitmapFactory.Options();
		decodeBoundsOptions.inJustDecodeBounds = true;
	
		// With inJustDecodeBounds set, this pass fills only outWidth and outHeight and allocates
		// no pixels.
		decode(decodeBoundsOptions);
	
		// resize the height according to the width
		float ratio = (float) decodeBoundsOptions.outHeight / (float) decodeBoundsOptions.outWidth;
		try {
			int currentOrientation = getImageOrientation();
			if (currentOrientation == 90 || currentOrientation == 270) {
				mOutputHeight = (int)(mOutputWidth/ratio);
			} else {
				mOutputHeight = (int)(mOutputWidth*ratio);
			}
		} catch(IOException ea) {
			ea.printStackTrace();
		}
	
		// The loop stops at the first scale that fails checkSize, and the decrement steps back to
		// the last scale that still passed, never below 1. For 4000x3000 against 1080x810 in crop
		// mode, it stops at 4 and decodes at 3. BitmapFactory rounds inSampleSize down to a power
		// of two, so 3 decodes as 2.
		int roughScale = 1;
		while (checkSize(
					decodeBoundsOptions.outWidth / roughScale > mOutputWidth,
					decodeBoundsOptions.outHeight / roughScale > mOutputHeight)) {
			roughScale++;
		}
		roughScale--;
		if (roughScale < 1) {
			roughScale = 1;
		}
	
		BitmapFactory.Options decodeFinalOptions = new BitmapFactory.Options();
		decodeFinalOptions.inSampleSize = roughScale;
		// RGB_565 uses two bytes per pixel and drops alpha.
		decodeFinalOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		decodeFinalOptions.inPurgeable = true;
		decodeFinalOptions.inTempStorage = new byte[32 * 1024];  
	
		Bitmap rough = decode(decodeFinalOptions);
		if(rough == null)  return null;
	
		output = scaleBitmap(rotateImage(rough));
	
		return output;
	}

	private Bitmap scaleBitmap(Bitmap rough)
	{
		Bitmap  output = rough;
	
		int[] size = getScaleSize(rough.getWidth(), rough.getHeight());
		Bitmap scaled = Bitmap.createScaledBitmap(rough, size[0], size[1], true);
		// createScaledBitmap can hand back the same bitmap when the size is unchanged, so the
		// source is recycled only when a new one was made.
		if (scaled != rough) {
			rough.recycle();
			output = scaled;
		}
		System.gc();
	
		if (mScaleType == CENTER_CROP) {
			// Both crop offsets are half the overflow, and the size works out to exactly
			// mOutputWidth x mOutputHeight. For 2880x1440 into 1080x1440, x is 900.
			Bitmap centerCroped = Bitmap.createBitmap(scaled, (
													(size[0] - mOutputWidth) / 2), (
													(size[1]- mOutputHeight) / 2), (
													size[0] - (size[0] - mOutputWidth)), (
													size[1] - (size[1] - mOutputHeight)));
			if (centerCroped != scaled) {
				scaled.recycle();
				output = centerCroped;
			}
		}
		return output;
	}

	private int[] getScaleSize(int curWidth, int curHeight)
	{
		int[] output = new int[]{ 0, 0 };
	
		float curRadio		= (float) curWidth / (float) curHeight;
		float scaleTargetRadio = (float) mOutputWidth / (float) mOutputHeight;
	
		float scaleWidth = 0;
		float scaleHeight = 0;
	
		// In crop mode, a source wider than the target is matched on height so the width overflows
		// and can be cropped. For 2000x1000 into 1080x1440, that gives 2880x1440.
		if (mScaleType == CENTER_CROP ? curRadio > scaleTargetRadio : curRadio < scaleTargetRadio) {
			scaleHeight = (float) mOutputHeight;
			scaleWidth  = scaleHeight / curHeight * curWidth;
		} else {
			scaleWidth  = (float) mOutputWidth;
			scaleHeight = scaleWidth / curWidth * curHeight;
		}
	
		output[0] = Math.round(scaleWidth);
		output[1] = Math.round(scaleHeight);
	
		return output;
	}

	/**
	 * Crop mode keeps shrinking only while both sides exceed the target, so the decode stays large
	 * enough to fill the crop. Other modes stop as soon as either side fits.
	 */
	private boolean checkSize(boolean overWidth, boolean overHeight)
	{
		boolean output = false;
	
		if (mScaleType == CENTER_CROP) {
			output = overWidth && overHeight;
		} else {
			output = overWidth || overHeight;
		}
	
		return output;
	}

	private Bitmap rotateImage(final Bitmap input)
	{
		if(input == null) return null;
	
		Bitmap		output = input;
		try {
			int orientation = getImageOrientation();
			Log.d("WS","orientation:"+String.valueOf(orientation));
			// An orientation of 0 returns the input untouched. A failed read also returns it
			// unrotated.
			if(orientation == 0) return output;
	
			Matrix matrix = new Matrix();
			matrix.postRotate(orientation);
	
			int w = input.getWidth();
			int h = input.getHeight();
	
			output = Bitmap.createBitmap(input, 0, 0, w, h, matrix, true);
			// The unrotated input is recycled here, so callers must use only the returned bitmap.
			input.recycle();
		} catch (IOException ea) {
			ea.printStackTrace();
		}
	
		return output;
	}
}

class translateLocation extends AsyncTask<Context, ProgressBar, JSONObject> {

    private String		state = "";
	private String		ErrorStr = "";
	private String		countryname = "";
	private String		countrycode = "";
	private String		locality = "";
	private String		postalcode = "";
	private boolean		force_update;
	private boolean		checked;
	
	private double 		Latitude;
	private double 		Longitude;
	private Context		context;

	translateLocation(Context context1, double Latitude, double Longitude) {
		context = context1;
		// Both flags start true so the first run fetches and may replace the stored values.
		checked = true;
		force_update = true;
		this.Latitude = Latitude;
		this.Longitude = Longitude;
	}

	@Override
	protected JSONObject doInBackground( Context...parms ){
		if(checked) {
	        String jsonurl = "https://maps.googleapis.com/maps/api/geocode/json?key=YOUR_API_KEY&latlng="+String.valueOf(Latitude)+","+String.valueOf(Longitude) +"&sensor=false";
			try {
				// keep the API key out of the log
				Log.d("WS",jsonurl.replaceFirst("key=[^&]*", "key=***"));
	        	return JSONfunctions.getJSONObjectfromURL(jsonurl);
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	protected void onPostExecute(JSONObject json) {
		SharedPreferences sharedPrefs;

		long t = System.currentTimeMillis();

		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		long timeLastSuccess = sharedPrefs.getLong("TimeLastSuccess2", 0);

		if (json != null) {
			try {
				JSONArray jsonResult = null;

				jsonResult = json.getJSONArray("results");

				// These locals shadow the fields of the same names. The fields change only after
				// the loop, and only for non-empty values.
				String countryname = "", locality = "", postalcode = "", isocountry = "";
				for (int i = 0; i < jsonResult.length(); i++) {

					JSONArray addcomponent = jsonResult.getJSONObject(i).getJSONArray("address_components");
					for (int j = 0; j < addcomponent.length(); j++) {
						JSONObject obj = (addcomponent.getJSONObject(j));
						String long_name = obj.getString("long_name");
						if (long_name == null) long_name = "";
						String short_name = obj.getString("short_name");
						if (short_name == null) short_name = "";
						JSONArray temp = obj.getJSONArray("types");
						String lastname = "";
						// lastname holds the previous type, so a "political" entry is read in the
						// context of the type just before it. Levels 3 and 4 overwrite the
						// locality, while level 1 and country only fill an empty one.
						for (int l = 0; l < temp.length(); l++) {
							if (lastname.equals("locality") && (temp.getString(l).equals("political") && long_name.length() > 0)) {
								if (locality.length() == 0) locality = long_name;
								// this.countrycode is set only after the loop, so the VN rules
								// apply only once an earlier result in this object has stored VN.
								if (this.countrycode.equals("VN"))  // #### Vietnam has unique case ####
									locality = long_name;
							}

							if (this.countrycode.equals("VN"))    // #### Vietnam has unique case ####
								if (lastname.equals("administrative_area_level_2") && temp.getString(l).equals("political")) {
									if (long_name.length() > 0) locality = long_name;
									if (short_name.length() > 0) locality = short_name;
								}

							if (lastname.equals("administrative_area_level_3") && temp.getString(l).equals("political")) {
								if (long_name.length() > 0) locality = long_name;
								if (short_name.length() > 0 && locality.length() == 0) locality = short_name;
							}

							if (lastname.equals("administrative_area_level_1") && temp.getString(l).equals("political")) {
								if (long_name.length() > 0 && locality.length() == 0) locality = long_name;
								if (short_name.length() > 0 && locality.length() == 0) locality = short_name;
							}

							if (lastname.equals("administrative_area_level_4") && temp.getString(l).equals("political")) {
								if (long_name.length() > 0) locality = long_name;
								if (short_name.length() > 0 && locality.length() == 0) locality = short_name;
							}

							if (lastname.equals("country") && temp.getString(l).equals("political")) {
								if (long_name.length() > 0 && locality.length() == 0)
									countryname = long_name;
								if (short_name.length() > 0 && locality.length() == 0)
									isocountry = short_name;
							}

							if (temp.getString(l).equals("locality") && (long_name.length() > 0 && locality.length() == 0))
								locality = long_name;
							if (temp.getString(l).equals("country")) {
								if (long_name.length() > 0) countryname = long_name;
								if (short_name.length() > 0) isocountry = short_name;
							}
							if (temp.getString(l).equals("postal_code") && long_name.length() > 0)
								postalcode = long_name;

							temp.getString(l).equals("administrative_area_level_2");

							lastname = temp.getString(l);
						}

						// This checks the field, not the local, so the fallback runs until the
						// field has been filled.
						if(this.locality.length() == 0) {
							for (int l = 0; l < temp.length(); l++) {
								if (temp.getString(l).equals("administrative_area_level_3") ) {
									locality = long_name; break;
								}
								if (temp.getString(l).equals("administrative_area_level_2") && locality.length() == 0) {
									locality = long_name;
								}
							}
						}
						
						// This ends only the component loop, and later results are still scanned.
						if(locality.length() > 0 && countryname.length() > 0 && postalcode.length() > 0) break;
					}
				}

				if (locality.length() > 0 && !this.locality.equals(locality)) {
					this.force_update = true;
					this.locality = locality;
				}

				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString("CITY", this.locality);
				editor.commit();

                Log.d("update","locality:"+locality);

				if (countryname.length() > 0 && !this.countryname.equals(countryname))	this.countryname = countryname;
				if (postalcode.length() > 0  && !this.postalcode.equals(postalcode)) this.postalcode = postalcode;
				if (isocountry.length() > 0 &&  !this.countrycode.equals(isocountry)) this.countrycode = isocountry;

				// Clearing checked marks success. An empty locality or a JSON failure leaves it
				// set so the stored values are used.
				checked = false;

				SharedPreferences.Editor editor1 = sharedPrefs.edit();
				editor1.putLong("TimeLastSuccess2", t);
				editor1.commit();
			} catch (JSONException e1) {
				e1.printStackTrace();
				ErrorStr = "1]" + e1.getMessage();
				checked = true;
			}
		}else {
			ErrorStr = "2]"+JSONfunctions.ErrorStr;
		}

		if (this.locality.length() == 0) {
			checked = true;
		}

		if (checked) {
			long minutes = (t - timeLastSuccess) / (1000 * 60);
			// Once 180 minutes pass with no success (for example, 200 minutes), the cached values
			// are loaded and the timestamp is reset. The stale branch then waits another three
			// hours.
			if (minutes > 60 * 3) {  // no fetch success for 3 hours, use the previous data
				postalcode = sharedPrefs.getString("poscode", "");
				locality = sharedPrefs.getString("CITY", "");
				if(locality.length() == 0) locality = "My Place";
				countryname = sharedPrefs.getString("country", "");
				countrycode = sharedPrefs.getString("countrycode","MY");
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putLong("TimeLastSuccess2", t);
				editor.commit();
			} else if (this.force_update) {
				postalcode = sharedPrefs.getString("poscode", "");
				countryname = sharedPrefs.getString("country", "");
				countrycode = sharedPrefs.getString("countrycode","");
				locality = sharedPrefs.getString("CITY", "");
				if(locality.length() == 0) locality = "My Place";
			}
		}

        Log.d("WS",ErrorStr+" "+locality +";"+countryname+";"+postalcode+";"+countrycode);


		Log.d("WS","3. country code="+this.countrycode);

		// Country and country code are written on every run, including values loaded from
		// preferences.
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString("country", this.countryname);
		editor.putString("countrycode", this.countrycode);
		editor.commit();

		if(postalcode == null) postalcode = "";
		if(countryname == null) countryname = "";
	}
}




}
