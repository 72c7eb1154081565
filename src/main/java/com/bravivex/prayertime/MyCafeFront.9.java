package com.bravivex.prayertime;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.baseScroller;
import com.softnetactif.lib.QuranicSuraListActivity;
import com.softnetactif.lib.ViewImageFull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import org.json.JSONObject;

/*
 * Front screen cards: the ayah of the day, the hadith of the day and
 * the app message list.
 */
public class MyCafeFront extends baseScroller {

	void insert_ads()
	{
		LinearLayout layout0=(LinearLayout) TitleView.findViewById(R.id.event_list_buttons0);
		

		SolatApplication.get_ads_network();		
	}
	void insertQuranAyah(JSONObject jjo)
	{
		LinearLayout layout0=(LinearLayout) TitleView.findViewById(R.id.event_list_buttons0);
		// Drop the previous card so a repeated call replaces it instead of stacking a second ayah
		// card.
		if (ayahoftheday!=null){
			layout0.removeView(ayahoftheday);
		}
		TextView venue;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ayahoftheday = inflater.inflate(R.layout.recurring_event, null);
		// Cards are three view widths wide; with the default viewWidth of 100 that is 300 pixels.
		ViewGroup.LayoutParams lparams=new ViewGroup.LayoutParams(viewWidth*3,ViewGroup.LayoutParams.WRAP_CONTENT);
		ayahoftheday.setLayoutParams(lparams);
		venue=(TextView) ayahoftheday.findViewById(R.id.venue_name);
		venue.setText(jjo.optString("title"));
		// Index 1 places the card right after the first child of the list.
		layout0.addView(ayahoftheday, 1);

		View vx=InsertAyah(jjo);
		
		LinearLayout content_layer= (LinearLayout) ayahoftheday.findViewById(R.id.content_id);
		// The "more" handler reads the JSON back from this tag at click time, so it must stay on
		// the card view.
		ayahoftheday.setTag(jjo);
		content_layer.addView(vx);

		Button sbutton=(Button) ayahoftheday.findViewById(R.id.id_share_event);
		// The tag gives the click handler the card view, from which it finds the frame to capture.
		sbutton.setTag(ayahoftheday);

		sbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// save the card as an image and open it for sharing
				View vv=(View) v.getTag();
			    View v1 = vv.findViewById(R.id.event_frame);
			    Bitmap viewBitmap = getViewBitmap(v1);

			    if (viewBitmap!=null){
					File dir_path=BravivexApplication.get_external_path();
					String imag_fn="quran_share.png";
					File file_obj=new File(dir_path,imag_fn);
					// One fixed file name is reused, so each share overwrites the previous image.
					if (file_obj.exists())
						file_obj.delete(); 
				    FileOutputStream fos;
					try {
						fos = new FileOutputStream(file_obj);
					    // PNG is lossless, so the quality value of 100 has no effect here.
					    viewBitmap.compress(CompressFormat.PNG, 100, fos);                    
					  	fos.flush();
					    fos.close();
	
					  	Log.d("save", file_obj.getAbsolutePath());    
						Intent intent = new Intent(context,ViewImageFull.class);
						intent.putExtra("url_link", file_obj.getAbsolutePath());
						intent.putExtra("whatsapp_only", true);
						intent.putExtra("userid", userid);
						context.startActivity(intent);
				    
					} catch (IOException e) {
					}   
				    // The viewer gets only the file path, so the bitmap is released after writing,
				    // even when writing failed and no viewer was opened.
				    viewBitmap.recycle();			    	
			    }	
			}
		});
		ayahoftheday.setTag(jjo);
		Button pbutton=(Button) ayahoftheday.findViewById(R.id.id_venue_more);
		// The click handler reads the card from this tag and then the JSON from the card's tag.
		pbutton.setTag(ayahoftheday);
		pbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				View vv=(View) v.getTag();
				JSONObject jo=(JSONObject) vv.getTag();
				Intent intent = new Intent(context,QuranicSuraListActivity.class);
				intent.putExtra("userid", userid);
				
				intent.putExtra("search", true);
				intent.putExtra("jso", jo.toString());
				context.startActivity(intent);
			}
		});
	}
	public View InsertHadith(JSONObject jjo)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vx = inflater.inflate(R.layout.hadith_of_the_day, null);
		
		AQuery aq=new AQuery(vx);
	    // The font goes only on the translation text, which is then hidden.
	    Typeface font = Typeface.createFromAsset(context.getResources().getAssets(),"Fonts/UthmanicHafs1.otf");
	    TextView mTranslationtv = (TextView) vx.findViewById(R.id.translation_text);
		mTranslationtv.setTypeface(font);
	    mTranslationtv.setVisibility(View.GONE);
	    aq.id(R.id.arabic_text_numeric).text(jjo.optString("hadith_number"));
	    aq.id(R.id.arabic_text).text(jjo.optString("hadith"));		
		return vx;
	}
	void insertHadith(JSONObject jjo)
	{
		LinearLayout layout0=(LinearLayout) TitleView.findViewById(R.id.event_list_buttons0);
		// Drop the previous card so a repeated call replaces it instead of stacking a second
		// hadith card.
		if (hadithoftheday!=null){
			layout0.removeView(hadithoftheday);
		}
		TextView venue;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		hadithoftheday = inflater.inflate(R.layout.recurring_event, null);
		ViewGroup.LayoutParams lparams=new ViewGroup.LayoutParams(viewWidth*3,ViewGroup.LayoutParams.WRAP_CONTENT);
		hadithoftheday.setLayoutParams(lparams);

		venue=(TextView) hadithoftheday.findViewById(R.id.venue_name);
		venue.setText(jjo.optString("title"));
		layout0.addView(hadithoftheday, 1);

		View vx=InsertHadith(jjo);
		
		LinearLayout content_layer= (LinearLayout) hadithoftheday.findViewById(R.id.content_id);
		hadithoftheday.setTag(jjo);
		content_layer.addView(vx);

		Button sbutton=(Button) hadithoftheday.findViewById(R.id.id_share_event);
		sbutton.setTag(hadithoftheday);

		sbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// save the card as an image and open it for sharing
				View vv=(View) v.getTag();
			    View v1 = vv.findViewById(R.id.event_frame);
			    Bitmap viewBitmap = getViewBitmap(v1);

			    if (viewBitmap!=null){
					File dir_path=BravivexApplication.get_external_path();
					String imag_fn="hadith_share.png";
					File file_obj=new File(dir_path,imag_fn);
					if (file_obj.exists())
						file_obj.delete(); 
				    FileOutputStream fos;
					try {
						fos = new FileOutputStream(file_obj);
					    viewBitmap.compress(CompressFormat.PNG, 100, fos);                    
					  	fos.flush();
					    fos.close();
	
					  	Log.d("save", file_obj.getAbsolutePath());    
						Intent intent = new Intent(context,ViewImageFull.class);
						intent.putExtra("url_link", file_obj.getAbsolutePath());
						intent.putExtra("whatsapp_only", true);
						intent.putExtra("userid", userid);
						context.startActivity(intent);
				    
					} catch (IOException e) {
					}   
				    viewBitmap.recycle();			    	
			    }	
			}
		});
		hadithoftheday.setTag(jjo);
		Button pbutton=(Button) hadithoftheday.findViewById(R.id.id_venue_more);
		pbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((Button)hadithoftheday.findViewById(R.id.id_venue_more)).setEnabled(false);
				do_svr_action(1050, null, null, true);
			}
		});

	}
	
	public View ayahoftheday=null;
	public View hadithoftheday=null;
	public View app_message=null;
	
	public int viewWidth=100;
	private String tag="myCafeFront";

	void insertMessage(JSONObject jjo)
	{
		View vx;
		LinearLayout layout0=(LinearLayout) TitleView.findViewById(R.id.event_list_buttons0);
		// An "idd" of 0, or a missing "idd" since optInt then returns 0, starts a new message
		// card; any other value appends to the existing card.
		if (app_message!=null && jjo.optInt("idd")==0){
			layout0.removeView(app_message);
			app_message=null;
		}
		if (app_message==null){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			app_message = inflater.inflate(R.layout.message_layout, null);
			ViewGroup.LayoutParams lparams=new ViewGroup.LayoutParams(viewWidth*3,ViewGroup.LayoutParams.WRAP_CONTENT);
			app_message.setLayoutParams(lparams);
			layout0.addView(app_message, 1);
		}
		if (app_message!=null){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vx = inflater.inflate(R.layout.message_item, null);
			TextView venue;
			
			LinearLayout content_layer= (LinearLayout) app_message.findViewById(R.id.message_layer);
			venue=(TextView) vx.findViewById(R.id.id_the_message);
			venue.setText(jjo.optString("message"));
			content_layer.addView(vx);
			TextView titlte=(TextView) vx.findViewById(R.id.id_the_title);
			// The title view is hidden when the key is absent or its value is empty.
			if (jjo.has("title")){
				if (jjo.optString("title").length()>0)
					titlte.setText(jjo.optString("title"));
				else
					titlte.setVisibility(View.GONE);
			}else
				titlte.setVisibility(View.GONE);
		}
	}	
	
}
