package com.softnetactif.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.bravivex.lib.JSONfunctions;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Event picture: downloads the background at mUri and writes the event's name on it.
 */
public class DrawEvent {

    public String mUri = "";
    Context context;
    JSONObject jso;

    /** The int is kept as callers pass it (nothing reads it). */
    public DrawEvent(Context context, JSONObject jso, int size) {
        this.context = context;
        this.jso = jso;
    }

    /** The image at mUri, or null (call it off the UI thread). */
    public Bitmap getbitmap() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(JSONfunctions.serverUrl(context, mUri)).openConnection();
            InputStream in = conn.getInputStream();
            Bitmap bmp = BitmapFactory.decodeStream(in);
            in.close();
            conn.disconnect();
            return bmp;
        } catch (Exception e) {
            Log.d("DrawEvent", mUri + ": " + e);
            return null;
        }
    }

    /** A copy of bmp with the event name (or title) along its bottom. */
    public Bitmap drawEvent(Bitmap bmp, JSONObject o) {
        Bitmap out = bmp.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(2, 1, 1, Color.BLACK);
        paint.setTextSize(out.getHeight() / 8f);
        String text = o.optString("event_name", o.optString("title"));
        canvas.drawText(text, out.getWidth() / 20f, out.getHeight() - out.getHeight() / 10f, paint);
        return out;
    }
}
