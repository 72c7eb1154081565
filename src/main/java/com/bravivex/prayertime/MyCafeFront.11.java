package com.bravivex.prayertime;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.bravivex.lib.DSolatCalc;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.GLClockDesign;
import com.bravivex.lib.baseScroller;
import com.softnetactif.lib.CafeActivity;
import com.softnetactif.lib.GLWaktuSolat;
import com.softnetactif.lib.OrderActivity;
import com.softnetactif.lib.ToastAdListener;
import java.util.Calendar;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCafeFront extends baseScroller {
    public static GLWaktuSolat mRenderer;
    
    private double  GBT;
    private double  GLT;
    private double  GMT;
    private String tarikh="";
    private String ftarikh="";
    private int IDNews=0;
    public int list_style=0;
    private int id_2=0;
    
    public LinearLayout hrl3=null;
    public int viewWidth=100;
    private TextView tv_location=null;
    public boolean login_ok=false;
    private DatabaseHandler mOpenHelper;
    
    
        
    /**
     * hrl3 must be assigned before add_solat_time_value runs, because add_solat_time appends each
     * day's column to it.
     */
    protected View SolatListing()
    {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v2= inflater.inflate(R.layout.horiz_time_listing, null);
        hrl3=( LinearLayout ) v2.findViewById(R.id.shapeLayout);
        add_solat_time_value();  
        return v2;
    }
    
    /**
     * Appends seven day columns to hrl3: today first, then the six days after it. Returns without
     * adding anything when mRenderer is null, because the 24-hour and English preferences are read
     * from it.
     */
    protected void add_solat_time_value()
    {
        if (mRenderer==null) return;
        // Calendar.MONTH is zero-based, so one is added below to get months 1 to 12 for
        // CalcSolatTime.
        Calendar cal=Calendar.getInstance();
        int dyear=cal.get(Calendar.YEAR);
        int dmonth=cal.get(Calendar.MONTH)+1;
        int dday=cal.get(Calendar.DAY_OF_MONTH);
        // Each day gets a fresh DSolatCalc, so no value from the previous day's calculation
        // carries over into the next column.
        DSolatCalc solatcalc = new DSolatCalc(context);
        solatcalc.reloadOffset();
        solatcalc.hijri_date="";
        solatcalc.JakimIsyak="";
        solatcalc.cal=cal;
        solatcalc.calc_GLT=this.GLT;
        solatcalc.calc_GBT=this.GBT;
        solatcalc.GMT=this.GMT;
        solatcalc.ignored_timed=true;
        solatcalc.do_hijri_calc=true;
        solatcalc.Format24hr=mRenderer.pref24hrFormat;
        solatcalc.CalcSolatTime(mRenderer.prefEnglish,context, dyear, dmonth, dday, "waktusolat",true);
        add_solat_time(solatcalc,cal);
    
        // The same Calendar is moved forward one day here, so add_solat_time must run for a day
        // before this add, because it formats its date label from cal at the moment of the call.
        // Calendar.add rolls over month and year ends, so 31 December plus one day gives 1 January
        // of the next year; that is why year, month and day are read again each time.
        cal.add(Calendar.DAY_OF_MONTH,1);dyear=cal.get(Calendar.YEAR);
        dmonth=cal.get(Calendar.MONTH)+1;
        dday=cal.get(Calendar.DAY_OF_MONTH);
        solatcalc = new DSolatCalc(context);
        solatcalc.reloadOffset();
        solatcalc.hijri_date="";
        solatcalc.JakimIsyak="";
        solatcalc.cal=cal;
        solatcalc.calc_GLT=this.GLT;
        solatcalc.calc_GBT=this.GBT;
        solatcalc.GMT=this.GMT;
        solatcalc.ignored_timed=true;
        solatcalc.do_hijri_calc=true;
        solatcalc.Format24hr=mRenderer.pref24hrFormat;
        solatcalc.CalcSolatTime(mRenderer.prefEnglish,context, dyear, dmonth, dday, "waktusolat",true);
        add_solat_time(solatcalc,cal);
        
        cal.add(Calendar.DAY_OF_MONTH,1);dyear=cal.get(Calendar.YEAR);
        dmonth=cal.get(Calendar.MONTH)+1;
        dday=cal.get(Calendar.DAY_OF_MONTH);
        solatcalc = new DSolatCalc(context);
        solatcalc.reloadOffset();
        solatcalc.hijri_date="";
        solatcalc.JakimIsyak="";
        solatcalc.cal=cal;
        solatcalc.calc_GLT=this.GLT;
        solatcalc.calc_GBT=this.GBT;
        solatcalc.GMT=this.GMT;
        solatcalc.ignored_timed=true;
        solatcalc.do_hijri_calc=true;
        solatcalc.Format24hr=mRenderer.pref24hrFormat;
        solatcalc.CalcSolatTime(mRenderer.prefEnglish,context, dyear, dmonth, dday, "waktusolat",true);
        add_solat_time(solatcalc,cal);
        
        cal.add(Calendar.DAY_OF_MONTH,1);dyear=cal.get(Calendar.YEAR);
        dmonth=cal.get(Calendar.MONTH)+1;
        dday=cal.get(Calendar.DAY_OF_MONTH);
        solatcalc = new DSolatCalc(context);
        solatcalc.reloadOffset();
        solatcalc.hijri_date="";
        solatcalc.JakimIsyak="";
        solatcalc.cal=cal;
        solatcalc.calc_GLT=this.GLT;
        solatcalc.calc_GBT=this.GBT;
        solatcalc.GMT=this.GMT;
        solatcalc.ignored_timed=true;
        solatcalc.do_hijri_calc=true;
        solatcalc.Format24hr=mRenderer.pref24hrFormat;
        solatcalc.CalcSolatTime(mRenderer.prefEnglish,context, dyear, dmonth, dday, "waktusolat",true);
        add_solat_time(solatcalc,cal);
        
        cal.add(Calendar.DAY_OF_MONTH,1);dyear=cal.get(Calendar.YEAR);
        dmonth=cal.get(Calendar.MONTH)+1;
        dday=cal.get(Calendar.DAY_OF_MONTH);
        solatcalc = new DSolatCalc(context);
        solatcalc.reloadOffset();
        solatcalc.hijri_date="";
        solatcalc.JakimIsyak="";
        solatcalc.cal=cal;
        solatcalc.calc_GLT=this.GLT;
        solatcalc.calc_GBT=this.GBT;
        solatcalc.GMT=this.GMT;
        solatcalc.ignored_timed=true;
        solatcalc.do_hijri_calc=true;
        solatcalc.Format24hr=mRenderer.pref24hrFormat;
        solatcalc.CalcSolatTime(mRenderer.prefEnglish,context, dyear, dmonth, dday, "waktusolat",true);
        add_solat_time(solatcalc,cal);
        
        cal.add(Calendar.DAY_OF_MONTH,1);dyear=cal.get(Calendar.YEAR);
        dmonth=cal.get(Calendar.MONTH)+1;
        dday=cal.get(Calendar.DAY_OF_MONTH);
        solatcalc = new DSolatCalc(context);
        solatcalc.reloadOffset();
        solatcalc.hijri_date="";
        solatcalc.JakimIsyak="";
        solatcalc.cal=cal;
        solatcalc.calc_GLT=this.GLT;
        solatcalc.calc_GBT=this.GBT;
        solatcalc.GMT=this.GMT;
        solatcalc.ignored_timed=true;
        solatcalc.do_hijri_calc=true;
        solatcalc.Format24hr=mRenderer.pref24hrFormat;
        solatcalc.CalcSolatTime(mRenderer.prefEnglish,context, dyear, dmonth, dday, "waktusolat",true);
        add_solat_time(solatcalc,cal);
        
        cal.add(Calendar.DAY_OF_MONTH,1);dyear=cal.get(Calendar.YEAR);
        dmonth=cal.get(Calendar.MONTH)+1;
        dday=cal.get(Calendar.DAY_OF_MONTH);
        solatcalc = new DSolatCalc(context);
        solatcalc.reloadOffset();
        solatcalc.hijri_date="";
        solatcalc.JakimIsyak="";
        solatcalc.cal=cal;
        solatcalc.calc_GLT=this.GLT;
        solatcalc.calc_GBT=this.GBT;
        solatcalc.GMT=this.GMT;
        solatcalc.ignored_timed=true;
        solatcalc.do_hijri_calc=true;
        solatcalc.Format24hr=mRenderer.pref24hrFormat;
        solatcalc.CalcSolatTime(mRenderer.prefEnglish,context, dyear, dmonth, dday, "waktusolat",true);
        add_solat_time(solatcalc,cal);

    }
    
     /**
      * Requires hrl3 to be set, which SolatListing does. Each column is viewWidth*3 wide, so the
      * default viewWidth of 100 gives 300 px per day.
      */
     public void add_solat_time(DSolatCalc solatcalc,Calendar cal)
    {
        LayoutInflater mInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View waktuSolat=mInflater.inflate(R.layout.solat_time_view, null);
        waktuSolat.setLayoutParams(new ViewGroup.LayoutParams(viewWidth*3, ViewGroup.LayoutParams.WRAP_CONTENT) );
    
        TextView tv=(TextView)waktuSolat.findViewById(R.id.id_waktu_date);
        tv.setText(DateFormat.format(solatcalc.mDateFormat,cal).toString());
        //hijri date
        tv=(TextView)waktuSolat.findViewById(R.id.id_waktu_date_hijri);
        tv.setText(solatcalc.hijri_date);
        
        tv=(TextView)waktuSolat.findViewById(R.id.id_waktu_imsak);
        tv.setText(solatcalc.JakimImsak);
        
        tv=(TextView)waktuSolat.findViewById(R.id.id_waktu_fajr);
        tv.setText(solatcalc.JakimSubuh);
        
        tv=(TextView)waktuSolat.findViewById(R.id.id_waktu_syuruk);
        tv.setText(solatcalc.JakimSyuruk);
        tv=(TextView)waktuSolat.findViewById(R.id.id_waktu_dhuha);
        tv.setText(solatcalc.DhuhaTime);

        tv=(TextView)waktuSolat.findViewById(R.id.id_waktu_zohor);
        tv.setText(solatcalc.JakimZohor);
        
        tv=(TextView)waktuSolat.findViewById(R.id.id_waktu_asar);
        tv.setText(solatcalc.JakimAsar);
        
        tv=(TextView)waktuSolat.findViewById(R.id.id_waktu_maghrib);
        tv.setText(solatcalc.JakimMaghrib);
        
        tv=(TextView)waktuSolat.findViewById(R.id.id_waktu_isyak);
        tv.setText(solatcalc.JakimIsyak);
        
        this.hrl3.addView(waktuSolat);
    }
    
    public View add_nearby(JSONObject o){
        LayoutInflater mInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = mInflater.inflate(R.layout.mycafe_grid5, null);
        // The JSONObject tag is what update_nearby and every click handler in the row read back.
        v.setTag(o);
        update_nearby(v);
        return v;
    }
     public void NavigateRoute (double lat,double lon){
          // Locale.ENGLISH keeps a dot as the decimal separator, so latitude 3.139 and longitude
          // 101.6869 become "3.139000,101.686900 ()"; the label is always empty.
          String LATLNG= "%f,%f (%s)";
          String MAPS="http://maps.google.com/maps?&daddr="+LATLNG;
          //%f = lat, %f = lon, %s = (your marker label)
          String URL=String.format(Locale.ENGLISH, MAPS, lat,lon,"");
          Intent i1=new Intent(android.content.Intent.ACTION_VIEW, 
              Uri.parse(URL));
          // Tries the Google Maps activity first. If it is not installed, the plain ACTION_VIEW
          // intent lets any map or browser app handle the URL, and a toast is shown only when
          // neither can start.
          i1.setClassName("com.google.android.apps.maps",   
              "com.google.android.maps.MapsActivity"); 
          try {
              context.startActivity(i1);
          } catch (ActivityNotFoundException ex) {
              try 
              {
                  Intent i2=new Intent(android.content.Intent.ACTION_VIEW, 
                      Uri.parse(URL));
                  context.startActivity(i2);
              } catch (ActivityNotFoundException innerEx) {
                  Toast.makeText(context, "Please install a maps application",
                      Toast.LENGTH_LONG).show();
              }
          }
      }
    /**
     * Binds one venue row from the JSONObject stored as its tag, which add_nearby sets before
     * calling. A missing isbookmark, member_status or public_status aborts binding at that point,
     * leaving the rest of the row as inflated.
     */
    void update_nearby(View rowView)
    {
        JSONObject o=(JSONObject)rowView.getTag();
        try{
        if (o.optString("public_status").equals("PUBLIC"))
        {
            rowView.findViewById(R.id.make_public_id).setVisibility(View.GONE);
            rowView.findViewById(R.id.remove_id).setVisibility(View.GONE);
        }    
        // Edit and order are always hidden in this list. The order listener below is still
        // attached in case the button is made visible elsewhere.
        rowView.findViewById(R.id.edit_id).setVisibility(View.GONE);
        rowView.findViewById(R.id.order_id).setVisibility(View.GONE);
        
        boolean bmatch=o.getBoolean("isbookmark");//if false, allow add bookmark
        int member_status=o.getInt("member_status");
        int current_event=0;
        int ongoing_event=0;
        ongoing_event=o.optInt("ongoing_event");
        
        TextView ed=(TextView)rowView.findViewById(R.id.ongoing_event);
        // optInt returns 0 when ongoing_event is missing, so such a venue also gets the grey
        // colour.
        if (ongoing_event==0)
            ed.setTextColor(Color.rgb(64, 64, 64));//dark grey
        ed.setText(""+ongoing_event);
        ed.setVisibility(View.GONE);
        
        current_event=o.optInt("future_event");
        ed=(TextView)rowView.findViewById(R.id.future_event);
        ed.setText(""+current_event);
        ed.setVisibility(View.GONE);
        
        
        ed=(TextView)rowView.findViewById(R.id.ongoing_event);
        ed.setTag(o);
        ed.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                JSONObject o0=(JSONObject)v.getTag();
                    //show ongoing
                    String venueid=o0.optString("venueid");
                    Intent browserIntent=new Intent(MyCafeFront.this.context, CafeActivity.class);
                    browserIntent.putExtra("userid", userid);
                    if (!o0.optString("public_status").equals("PUBLIC"))
                        browserIntent.putExtra("edit_enabled", true);
                    browserIntent.putExtra("venueid", venueid);
                    context.startActivity(browserIntent);
            }
        });
        ed=(TextView)rowView.findViewById(R.id.future_event);
        ed.setTag(o);
        ed.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                JSONObject o0=(JSONObject)v.getTag();
                    String venueid=o0.optString("venueid");
                    Intent browserIntent=new Intent(MyCafeFront.this.context, CafeActivity.class);
                    browserIntent.putExtra("userid", userid);
                    if (!o0.optString("public_status").equals("PUBLIC"))
                        browserIntent.putExtra("edit_enabled", true);
                    browserIntent.putExtra("venueid", venueid);
                    context.startActivity(browserIntent);
            }
        });
        
        View b;
        String public_status=o.getString("public_status");
        if (public_status.equals("PUBLIC"))
        {
            String type=o.optString("venue_type");
            if (type.equals("restaurant"))
            {
            }
        }
            
            
            
        b= rowView.findViewById(R.id.order_id);    
        // Buttons are tagged with the row view rather than the JSONObject, so click handlers reach
        // the venue data through two getTag calls. A later setTag on the row is therefore seen by
        // existing listeners.
        b.setTag(rowView);
        b.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The busy check comes before the login check, so while loading the user sees
                // "Busy!" even when not registered.
                if (bloading || !data_loaded)
                {
                    showMsg("Busy!");
                    return;
                }
                JSONObject o0=(JSONObject)((View)v.getTag()).getTag();
                
                if (!login_ok)
                {
                    showMsg("Please Register!");
                    return;
                }
                else
                {
                    Intent browserIntent=new Intent(MyCafeFront.this.context, OrderActivity.class);
                    browserIntent.putExtra("userid", userid);
                    browserIntent.putExtra("profile_id", userid);
                    browserIntent.putExtra("venueid", o0.optString("venueid"));
                    context.startActivity(browserIntent);
                }
            }
        });  
        
        
        // Only the owner of a non-public venue sees the make-public (action 69) and remove (action
        // 70) buttons, with post, bookmark and report hidden instead. For public venues, those two
        // buttons were already hidden above.
        if (o.optString("user_id").equals(userid))
        {
            if (!o.getString("public_status").equals("PUBLIC"))
            {
                rowView.findViewById(R.id.post_id).setVisibility(View.GONE);
                rowView.findViewById(R.id.bookmark_id).setVisibility(View.GONE);
                rowView.findViewById(R.id.report_id).setVisibility(View.GONE);
            
                rowView.findViewById(R.id.make_public_id).setVisibility(View.VISIBLE);
                b= rowView.findViewById(R.id.make_public_id);
                b.setTag(rowView);
                b.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        if (bloading||!data_loaded)
                        {
                            showMsg("Busy!");
                            return;    
                        }
                        v.setBackgroundResource(R.drawable.button_bg_highlight);
                        View rv= (View)v.getTag();
                        JSONObject o= (JSONObject)rv.getTag();
                        do_server_action(69,rv,null);
                    }
                });
                rowView.findViewById(R.id.remove_id).setVisibility(View.VISIBLE);
                b= rowView.findViewById(R.id.remove_id);
                b.setTag(rowView);
                b.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        if (bloading||!data_loaded)
                        {
                            showMsg("Busy!");
                            return;    
                        }
                        v.setBackgroundResource(R.drawable.button_bg_highlight);
                        View rv= (View)v.getTag();
                        JSONObject o= (JSONObject)rv.getTag();
                        do_server_action(70,rv,null);
                    }
                });
            } 
        }
        else
        {
            Log.d("notequal", o.optString("user_id"));
        }
        
        // url_link may be empty, in which case no bitmap is delivered and the default image stays.
        String imgurl=o.optString("url_link");
        
        AQuery androidQuery = new AQuery(rowView);
        Button btnPost=(Button) rowView.findViewById(R.id.post_id);
        btnPost.setTag(rowView);
        btnPost.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                 JSONObject o=(JSONObject)((View)v.getTag()).getTag();
                 NavigateRoute(o.optDouble("lat"),o.optDouble("lng"));
            }});

        Button btnBook=(Button) rowView.findViewById(R.id.bookmark_id);
        btnBook.setVisibility(View.GONE);
        // Label precedence: status 4 shows MEMBER, 3 BLOCKED, 2 ADMIN, and any other value on a
        // bookmarked venue shows BOOKMARKED.
        if (bmatch)
        {
            btnBook.setBackgroundResource(R.drawable.button_bg_highlight);
            if (member_status==4)
                btnBook.setText("MEMBER");
            else if (member_status==3)
                btnBook.setText("BLOCKED");
            else if (member_status==2)
                btnBook.setText("ADMIN");
            else
                btnBook.setText("BOOKMARKED");    
        }
        else
        {
            btnBook.setBackgroundResource(R.drawable.button_bg_transparent_grey);
            btnBook.setText("+BOOKMARK");
        }
    
        btnBook.setTag(rowView);
        btnBook.setOnClickListener( new OnClickListener() {        
            public void onClick(View v) {
                if (!data_loaded)
                {
                    return;
                }
                View rv=null;
                try {
                    rv=(View)v.getTag();
                    JSONObject o=(JSONObject)rv.getTag();
                if (!login_ok)
                {
                    showMsg("Please Register!");
                    return;
                }
                else
                {
                    // Only a venue with member_status 0 can be bookmarked. do_svr_action returning
                    // false means another request is still running, so nothing is sent.
                    if (o.getInt("member_status")==0)
                    {  
                        v.setBackgroundColor(Color.rgb(0, 255, 0));
                        if (!do_svr_action(22 ,rv,null,true)){
                            showMsg("process busy!");
                            return;
                        }
                    } 
                }
                } catch (JSONException e) {
                    Log.d("MM",e.getMessage());
                }
            }});
         
        Button btnReport=(Button) rowView.findViewById(R.id.report_id);
        btnReport.setTag(rowView);
        
        btnReport.setVisibility(View.GONE);
            btnReport.setOnClickListener( new OnClickListener() {        
                public void onClick(View v) {
                    if (bloading || !data_loaded)
                    {
                        return;
                    }
                    
                    if (!login_ok)
                    {
                        showMsg("Please Register!");
                        return;
                    }
                    else
                    {
                        View rv=(View)v.getTag();
                        JSONObject o=(JSONObject)rv.getTag();    
                        reportVenue(rv);
                    }
                    }});
        
        
        
        ((AQuery)androidQuery.id(R.id.tv_file_desc)).text(o.optString("name"));
        String addr=o.optString("locality");
        String city=o.optString("city");
        String location="";
        // Shows "locality, city" only when both are non-empty; otherwise the city alone. When that
        // is empty too, the location line is hidden.
        if (addr.length()>0 && o.optString("city").length()>0)
            location=addr + ", " + city;
        else
            location=city;
        
        if (location.length()>0)
        {
            ((AQuery)androidQuery.id(R.id.tv_location)).text(location);
            ((TextView)rowView.findViewById(R.id.tv_location)).setVisibility(View.VISIBLE);
        }    
        else
            ((TextView)rowView.findViewById(R.id.tv_location)).setVisibility(View.GONE);
        
        
        if (o.optString("venue_desc").length()==0)
        {
            
            ((TextView)rowView.findViewById(R.id.tv_desc)).setVisibility(View.GONE);
        }
        else
        {
            ((AQuery)androidQuery.id(R.id.tv_desc)).text(o.optString("venue_desc"));
            ((TextView)rowView.findViewById(R.id.tv_desc)).setVisibility(View.VISIBLE);
        }    
        // distance must be a numeric string in miles. For example, 2.5 miles times 1.609344 gives
        // 4.02336, shown as "4.02 km".
        float dst= Float.valueOf(o.optString("distance"));
        // miles to km
        double dstKm=dst*1.609344;
        String distance= String.format("%.2f km", dstKm); 
        ((AQuery)androidQuery.id(R.id.tv_distance)).text(distance);
        
        BitmapAjaxCallback cb=new BitmapAjaxCallback(){
        
            @Override
            public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
              
            if (bm!=null)
            {
                    iv.setImageBitmap(GLClockDesign.getCirclularBitmap(bm));
            }
        
            }
        };
        // animation(-1) and ratio(1) keep the image square. When no bitmap comes back, the view
        // keeps its default image.
        cb.url(imgurl).animation(-1).ratio(1);
        androidQuery.id(R.id.mosque_image).image(cb);     
    }catch (JSONException e) {
    }
    }
    protected View InsertAdmobAds() {
        Log.d("ads","inseradmob");
        LayoutInflater mInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        String ads_network=SolatApplication.get_ads_network();
        // Returns null, meaning no ad view, when the app is activated and the user is logged in.
        // Callers must handle a null result.
        if (get_activate()){
            if (login_ok)
                return null;
        }
        Log.d("ads","inseradmob:1");
        // For inmobi only the layout is inflated; no ad request is made here.
        if (ads_network.equals("inmobi"))
        { 
            return mInflater.inflate(R.layout.inmobi_ads, null);
        }
        else
        {
            boolean activate=mOpenHelper.isActivate();    
            // Both branches load an AdMob banner. They differ only in the listener: this one only
            // logs events, while the other shows toasts through ToastAdListener.
            if (!login_ok && activate) { 
                Log.d("ads","inseradmob:2");
                View v=mInflater.inflate(R.layout.admob_ads_lite, null);
                AdView mAdView = (AdView) v.findViewById(R.id.adView1);
                if (mAdView!=null)
                {
                    Log.d("ads","inseradmob:3");
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                    Log.d("ads","unitid:"+mAdView.getAdUnitId());
                    mAdView.setAdListener(new AdListener(){
                        @Override
                        public void onAdLoaded() {
                            Log.d("ads","inseradmob:4 loaded!");
                    
                        }

                    
                        @Override
                        public void onAdOpened() {
                            
                            Log.d("ads","inseradmob:6 adopened!");
                        }
                        
                        @Override
                        public void onAdClicked() {
                            Log.d("ads","inseradmob:7 clicked!");
                                   
                        }
                        
                        @Override
                        public void onAdClosed() {
                            Log.d("ads","inseradmob:9 closed!");
                            
                        }
                    });
                }
                return v;
            }
            else
            {
                View v=mInflater.inflate(R.layout.admob_ads_lite, null);
                AdView mAdView = (AdView) v.findViewById(R.id.adView1);
                if (mAdView!=null)
                {
                    mAdView.setAdListener(new ToastAdListener(context));
                    
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                }
                return v;
            }
        }    
        
    }//end method InsertAdmobAds
    
    
     @Override
     protected boolean onPreprocess(int id,View v,JSONObject o,boolean result) 
     { 
        try 
        {
		    // Ids other than 16 return result unchanged. If a required field is missing, the
		    // JSONException ends the record's handling, and result is returned with whatever was
		    // set before the failure.
		    switch (id){
                case 16:
                {
                    IDNews=o.getInt(keyid);
                    int _mode=mode;
                    // A mode field in the record overrides the list's current mode for this record
                    // only.
                    if (o.has("mode"))
                        _mode=o.getInt("mode"); 
                    // In list style 1 only the record id is kept, and the break skips all
                    // post_date bookkeeping below.
                    if (list_style==1)
                    {
                        if (o.has("id")){
                            id_2= o.getInt("id");
                            if (_mode==0&&!result)
                                result=true;    
                            if (_mode==1&&!result)
                                result=true;
                            
                        }
                        break;
                    }
                    // In mode 0, tarikh is overwritten by every record, but ftarikh is set only
                    // while result is still false. After a batch, ftarikh therefore holds the
                    // first post_date seen and tarikh the last.
                    if (_mode==0)
                    {
                        String s= o.getString("post_date");
                        tarikh=s;
                        if (!result)
                        {
                            ftarikh=s;
                            result=true;
                        }
                    }
                    if (_mode==1)
                    {
                        String s= o.getString("post_date");
                        ftarikh=s;
                    }
                    if (_mode==2)
                    {
                        String s= o.getString("post_date");
                        tarikh=s;
                    }
                    
                    break;
                }
                
            }
        } catch (JSONException e) {
            
        }
        return result;
     }
}
