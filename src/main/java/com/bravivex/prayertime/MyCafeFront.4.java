package com.bravivex.prayertime;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Switch;
import android.widget.TextView;
import com.bravivex.lib.baseScroller;
import com.softnetactif.lib.GLWaktuSolat;
import com.softnetactif.lib.WaktuSolatClock;

public class MyCafeFront extends baseScroller {

	public  WaktuSolatClock mWaktuSolatClock = null;
	public  static GLWaktuSolat mRenderer;
	private DelayHandler mDelayHandler = new DelayHandler();
	
	public  int display_style = 3;
	private boolean ImsakEnabled = true;
	public  boolean opengl = true;
	
	public View notify_settings;
	private int temp_display_style;
	/**
	 * Builds and shows the notification quick-settings dialog. display_style is saved in
	 * temp_display_style and set to 0 while the dialog is built.
	 */
	protected void QuickSetting()
	{	
		temp_display_style = display_style;
		display_style = 0;
		// Without OpenGL the style is applied at once. LastMinute is set to -1, a value no clock
		// minute takes, so the next minute check sees a change.
		if (!opengl)
		{
			set_display_stype();
			if (mWaktuSolatClock != null)
				mWaktuSolatClock.LastMinute = -1;
			
		}

		AlertDialog.Builder DialogBuilder = new AlertDialog.Builder(context);
		DialogBuilder.setTitle("Quick Settings");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	      LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	      notify_settings = vi.inflate(R.layout.notify_settings, null);
	      
	      
			boolean fPlaySound = getBoolean("AZANNOTIFY",true);

			Switch  azanswitch = (Switch) notify_settings.findViewById(R.id.audio_notification);
			azanswitch.setChecked(fPlaySound);
			azanswitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			    @Override
			    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			    	SharedPreferences.Editor editor = prefs.edit();
			    	putBoolean("AZANNOTIFY",isChecked);
			    	
			    	editor.commit();
			    	// Every setting change follows the same steps: refresh the renderer, send
			    	// message 304 when display_mode is 4, then reload the clock settings.
			    	if (mRenderer != null)
			    	{
			    		mRenderer.refresh_param();

						if (((GLWaktuSolat)mRenderer).display_mode == 4)
						
				    	{
				    		
				    		send_message(304,null, null);
				    	
				    	}			    				    		
			    	}
			    	
			    	mWaktuSolatClock.reloadsettings();
			   	
			    	
			    }
			});
	      
			LinearLayout rl = (LinearLayout) notify_settings.findViewById(R.id.notify_list);
			
			View v;

			v = (View )vi.inflate(R.layout.audio_notify_layout, null);
			v.findViewById(R.id.pre_notify).setVisibility(View.GONE);
			
			// Durations are kept as strings. Integer.valueOf throws NumberFormatException if the
			// stored text is not a whole number.
			int minutes = Integer.valueOf(prefs.getString("TAHAJUDTIME3", "45"));
			SeekBar seek_bar = (SeekBar)v.findViewById(R.id.seekBar2);
			// The progress is set before setMax, while the default maximum of 100 still applies,
			// so a stored value above 100 shows as 100. No listener is attached yet, so a stored
			// value below 25 is shown unchanged and is not rewritten.
			seek_bar.setProgress(minutes);

			TextView tv = (TextView)v.findViewById(R.id.notify_id);
			String title = "Tahajjud (" + String.valueOf(minutes) + ")";
			tv.setText(title);
			seek_bar.setMax(120);
			// The tag links each seek bar to its own row, so the listener updates that row's label
			// and not the last row inflated.
			seek_bar.setTag(v);

			seek_bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			    @Override
			    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			    	
			    	// SeekBar has no minimum here, so the floor is enforced in the listener.
			    	// setProgress(25) calls this listener again with 25. The current call also
			    	// forces progress to 25, so the label and the stored value agree. Example:
			    	// dragging to 10 stores "25".
			    	if (progress < 25)
			    		seekBar.setProgress(25);
			    	if (progress < 25)
			    		progress = 25;
					View v = (View)seekBar.getTag();
					TextView tv = (TextView)v.findViewById(R.id.notify_id);

					String title = "Tahajjud (" + String.valueOf(progress) + ")";
					tv.setText(title);
			    	
			    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			    	SharedPreferences.Editor editor = prefs.edit();
			    	editor.putString("TAHAJUDTIME3", String.valueOf(progress));
			    	editor.commit();
			    	
			    }

			    @Override
			    public void onStartTrackingTouch(SeekBar seekBar) {
			    }

			    @Override
			    public void onStopTrackingTouch(SeekBar seekBar) {
			    }
			});

			Switch  notifyswitch = (Switch) v.findViewById(R.id.notify);
			
			Boolean snotify = prefs.getBoolean("EnableTahajjudAzanNotify", true);
			notifyswitch.setChecked(snotify);
			
			notifyswitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			    @Override
			    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			    	SharedPreferences.Editor editor = prefs.edit();
			    	editor.putBoolean("EnableTahajjudAzanNotify", isChecked);
			    	editor.commit();
			    	
			    	if (mRenderer != null)
			    	{
			    		mRenderer.refresh_param();

						if (((GLWaktuSolat)mRenderer).display_mode == 4)
						
				    	{
				    		
				    		send_message(304,null, null);
				    	
				    	}			    				    		
			    	}
			    	
			    	mWaktuSolatClock.reloadsettings();
			    	
			    }
			});
			
		    rl.addView(v);
		    
			v = (View )vi.inflate(R.layout.audio_notify_layout, null);
			v.findViewById(R.id.pre_notify).setVisibility(View.GONE);
			
			minutes = Integer.valueOf(prefs.getString("TAHAJUDTIME2", "60"));
			seek_bar = (SeekBar)v.findViewById(R.id.seekBar2);
			seek_bar.setProgress(minutes);

			tv = (TextView)v.findViewById(R.id.notify_id);
			title = "Sahur (" + String.valueOf(minutes) + ")";
			tv.setText(title);
			// Sahur uses the same floor of 25 as Tahajjud but a ceiling of 90.
			seek_bar.setMax(90);
			seek_bar.setTag(v);

			seek_bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			    @Override
			    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			    	
			    	if (progress < 25)
			    		seekBar.setProgress(25);
			    	if (progress < 25)
			    		progress = 25;
					View v = (View)seekBar.getTag();
					TextView tv = (TextView)v.findViewById(R.id.notify_id);

					String title = "Sahur (" + String.valueOf(progress) + ")";
					tv.setText(title);
			    	
			    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			    	
			    	SharedPreferences.Editor editor = prefs.edit();
			    	editor.putString("TAHAJUDTIME2", String.valueOf(progress));
			    	editor.commit();
			    	
			    }

			    @Override
			    public void onStartTrackingTouch(SeekBar seekBar) {
			    }

			    @Override
			    public void onStopTrackingTouch(SeekBar seekBar) {
			    }
			});

			notifyswitch = (Switch) v.findViewById(R.id.notify);
			
			snotify = prefs.getBoolean("EnableSahurAzanNotify", true);
			notifyswitch.setChecked(snotify);
			
			notifyswitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			    @Override
			    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			    	SharedPreferences.Editor editor = prefs.edit();
			    	editor.putBoolean("EnableSahurAzanNotify", isChecked);
			    	editor.commit();
			    	
			    	if (mRenderer != null)
			    	{
			    		mRenderer.refresh_param();

						if (((GLWaktuSolat)mRenderer).display_mode == 4)
						
				    	{
				    		
				    		send_message(304,null, null);
				    	
				    	}			    				    		
			    	}
			    	
			    	mWaktuSolatClock.reloadsettings();
			    	
			    }
			});
	      		
	      		rl.addView(v);

			v = (View )vi.inflate(R.layout.audio_single_notify, null);
			Switch mySwitch = (Switch) v.findViewById(R.id.notify);
			
			mySwitch.setText("Sahur - Follow Hijri Calendar");
			mySwitch.setChecked(prefs.getBoolean("bEnableMondayAndThursdayOnly", true));
			
			mySwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
		        @Override
		        public void onCheckedChanged(CompoundButton v, boolean isChecked) {

			    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			    	SharedPreferences.Editor editor = prefs.edit();
			    	editor.putBoolean("bEnableMondayAndThursdayOnly", isChecked);
			    	
			    	editor.commit();
			    	
			    	if (mRenderer != null)
			    	{
			    		mRenderer.refresh_param();

						if (((GLWaktuSolat)mRenderer).display_mode == 4)
						
				    	{
				    		
				    		send_message(304,null, null);
				    	
				    	}			    				    		
			    	}
			    	
			    	mWaktuSolatClock.reloadsettings();
			   	
			        }
			    });
			rl.addView(v);
			
			// The Imsak row, with its duration and pre-Imsak switch, is only added when
			// ImsakEnabled is true.
			if (ImsakEnabled)
			{
			v = (View )vi.inflate(R.layout.audio_notify_layout, null);
			v.findViewById(R.id.pre_notify).setVisibility(View.GONE);
			minutes = Integer.valueOf(prefs.getString("PreImsakDuration", "10"));
			seek_bar = (SeekBar)v.findViewById(R.id.seekBar2);
			seek_bar.setProgress(minutes);

			tv = (TextView)v.findViewById(R.id.notify_id);
			title = "Imsak (" + String.valueOf(minutes) + ")";
			tv.setText(title);
			// setMax(30) after setProgress clamps a larger stored value to 30 on the bar, but the
			// label still shows the stored number.
			seek_bar.setMax(30);
			seek_bar.setTag(v);

			seek_bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			    @Override
			    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			    	
			    	// Imsak and Jummuah allow a floor of 1 minute instead of 25.
			    	if (progress < 1)
			    		seekBar.setProgress(1);
			    	if (progress < 1)
			    		progress = 1;
					View v = (View)seekBar.getTag();
					TextView tv = (TextView)v.findViewById(R.id.notify_id);

					String title = "Imsak (" + String.valueOf(progress) + ")";
					tv.setText(title);
			    	
			    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			    	SharedPreferences.Editor editor = prefs.edit();
			    	editor.putString("PreImsakDuration", String.valueOf(progress));
			    	editor.commit();
			    	
			    }

			    @Override
			    public void onStartTrackingTouch(SeekBar seekBar) {
			    }

			    @Override
			    public void onStopTrackingTouch(SeekBar seekBar) {
			    }
			});

			notifyswitch = (Switch) v.findViewById(R.id.notify);
			
			// Unlike the other switches, pre-Imsak notification defaults to off when the key is
			// absent.
			snotify = prefs.getBoolean("EnablePreImsakAzanNotify", false);
			notifyswitch.setChecked(snotify);
			
			notifyswitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			    @Override
			    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			    	SharedPreferences.Editor editor = prefs.edit();
			    	editor.putBoolean("EnablePreImsakAzanNotify", isChecked);
			    	editor.commit();
			    	
			    	if (mRenderer != null)
			    	{
			    		mRenderer.refresh_param();

						if (((GLWaktuSolat)mRenderer).display_mode == 4)
						
				    	{
				    		
				    		send_message(304,null, null);
				    	
				    	}			    				    		
			    	}
			    	
			    	mWaktuSolatClock.reloadsettings();
		    		
			    }
			});

		    rl.addView(v);
			}

		    v = (View )vi.inflate(R.layout.audio_notify_layout, null);
			Switch  btnStartCheckBox = (Switch )v.findViewById(R.id.pre_notify);
				// Subuh gets 9 as the last argument when the Imsak row is present, and 30
				// otherwise, as the other prayers do.
				if (ImsakEnabled)
	      	  	{
					set_prenotification(v, "Subuh", true,9);
	      	  	}
	      	  	else
	      	  	{
	      		set_prenotification(v, "Subuh", true,30);
	      	  	}
	      	  	rl.addView(v);

			v = (View )vi.inflate(R.layout.audio_single_notify, null);
			set_notification(v, "Syuruk",true);
			rl.addView(v);
				  	
			v = (View )vi.inflate(R.layout.audio_single_notify, null);
			set_notification(v, "Dhuha",true);			
			rl.addView(v);

		  	v = (View )vi.inflate(R.layout.audio_notify_layout, null);
		  	tv = (TextView)v.findViewById(R.id.notify_id);
		  	tv.setText("Jummuah");
		  	btnStartCheckBox = (Switch )v.findViewById(R.id.pre_notify);
		  	
		  	// The key stores a disabled flag, so the switch shows its inverse. A missing key reads
		  	// as false, which shows the switch on.
		  	btnStartCheckBox.setChecked(!prefs.getBoolean("prefDisableNotificationFriday", false));
		  	btnStartCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			    @Override
			    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			    	SharedPreferences.Editor editor = prefs.edit();
			    	// The switch state is inverted again before storing, so on means "not
			    	// disabled".
			    	editor.putBoolean("prefDisableNotificationFriday", !isChecked);
			    	editor.commit();
			    	
			    	if (mRenderer != null)
			    	{
			    		mRenderer.refresh_param();

						if (((GLWaktuSolat)mRenderer).display_mode == 4)
						
				    	{
				    		
				    		send_message(304,null, null);
				    	
				    	}			    				    		
			    	}
			    	
			    	mWaktuSolatClock.reloadsettings();
			    	
			    }
			});

		  	
		  	// This row reuses the Jummuah label set above. The title now gains the duration, so
		  	// the label becomes "Jummuah (N)".
		  	minutes = Integer.valueOf(prefs.getString("PreJumaatDuration", "10"));
			seek_bar = (SeekBar)v.findViewById(R.id.seekBar2);
			seek_bar.setProgress(minutes);

			tv = (TextView)v.findViewById(R.id.notify_id);
			title = "Jummuah (" + String.valueOf(minutes) + ")";
			tv.setText(title);
			// Jummuah allows 1 to 60 minutes.
			seek_bar.setMax(60);
			seek_bar.setTag(v);
			

			
			seek_bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			    @Override
			    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			    	
			    	if (progress < 1)
			    		seekBar.setProgress(1);
			    	if (progress < 1)
			    		progress = 1;
			    	View v = (View)seekBar.getTag();
					TextView tv = (TextView)v.findViewById(R.id.notify_id);

					String title = "Jummuah (" + String.valueOf(progress) + ")";
					tv.setText(title);
			    	
			    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			    	SharedPreferences.Editor editor = prefs.edit();
			    	editor.putString("PreJumaatDuration", String.valueOf(progress));
			    	editor.commit();
			    	
			    }

			    @Override
			    public void onStartTrackingTouch(SeekBar seekBar) {
			    }

			    @Override
			    public void onStopTrackingTouch(SeekBar seekBar) {
			    }
			});
		    
			Switch btnCheckBox = (Switch )v.findViewById(R.id.notify);
		    // The same inverted flag is used for the Friday azan: checked stores false.
		    btnCheckBox.setChecked(!prefs.getBoolean("prefDisableAzanFriday", false));
		    btnCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			    @Override
			    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			    	SharedPreferences.Editor editor = prefs.edit();
			    	editor.putBoolean("prefDisableAzanFriday", !isChecked);
			    	editor.commit();
			    	
			    	if (mRenderer != null)
			    	{
			    		mRenderer.refresh_param();

						if (((GLWaktuSolat)mRenderer).display_mode == 4)
						
				    	{
				    		
				    		send_message(304,null, null);
				    	
				    	}			    				    		
			    	}
			    	
			    	mWaktuSolatClock.reloadsettings();
	
			    }
			});
		    
		    rl.addView(v);
		    
		    v = (View )vi.inflate(R.layout.audio_notify_layout, null);
		    set_prenotification(v, "Zohor", true, 30);
		  	rl.addView(v);
		  	v = (View )vi.inflate(R.layout.audio_notify_layout, null);
			set_prenotification(v, "Asar", true, 30);
		  	rl.addView(v);
		  	
		  	v = (View )vi.inflate(R.layout.audio_notify_layout, null);
			set_prenotification(v, "Maghrib", true, 30);
		  	rl.addView(v);
		
		  	v = (View )vi.inflate(R.layout.audio_notify_layout, null);
			set_prenotification(v, "Isyak", true, 30);
		  	rl.addView(v);
	      
	      DialogBuilder.setView(notify_settings);
	      
	      
	      // Both the content view and the dialog window are made transparent. Clearing only one
	      // would still leave a visible frame.
	      notify_settings.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	      final AlertDialog notify_dlg  = DialogBuilder.create();
	         
	      notify_dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	      
	      WindowManager.LayoutParams wmlp = notify_dlg.getWindow().getAttributes();

	      // This changes the window's attributes object in place, anchoring the dialog to the top
	      // left.
	      wmlp.gravity = Gravity.LEFT | Gravity.TOP;

	      notify_dlg.setOnKeyListener(new  DialogInterface.OnKeyListener() {
	              
	              public boolean onKey(DialogInterface arg0, int keyCode,
	        	     KeyEvent event) {
	                  // Key code 4 is KEYCODE_BACK. Settings are applied again on back before the
	                  // dialog closes.
	                  if(keyCode == 4) {
	                	  // back key: apply settings and close
	                	        if (mRenderer != null)
	         			    	{
	         			    		mRenderer.refresh_param();
	         			    		
	         			    		if (((GLWaktuSolat)mRenderer).display_mode == 4)
 									
 			    						send_message(304,null, null);
                             	}
	         			    	
	                	        
	         			    	mWaktuSolatClock.reloadsettings();

	         			    	mDelayHandler.sleep(100, 5000);

	         			    	arg0.dismiss();
	         			      
	                	       }
	                  // Returning true consumes every key, so back only closes the dialog through
	                  // the block above.
	                  return true;
	              }
	          });
	      notify_dlg.show();
	}

	/**
	 * reqGlEsVersion holds the major version in the high 16 bits and the minor version in the low
	 * 16 bits. For example, 0x20000 is 2.0 and 0x30000 is 3.0, and both pass.
	 */
	private boolean hasGLES20() 
	{// Check if the system supports OpenGL ES 2.0.
		ActivityManager am = (ActivityManager)context.getSystemService( Context.ACTIVITY_SERVICE );
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		return info.reqGlEsVersion >= 0x20000;
	}

}
