package com.bravivex.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image, fits it into width x height (times scale), keeps it as <id>.png under
 * get_external_path() with meta ("link_file", id) naming it, then sends msg_id to the handler,
 * or 930 with an ActifQueue (bitmap, view) when a view is given.
 */
public class LoadImageFileTask implements Runnable {

    Context context;
    String id;
    Handler handler;
    String url;
    float width, height, scale;
    int msg_id;
    Object view;

    /** The boolean is kept as callers pass it (nothing reads it). */
    public LoadImageFileTask(Context context, boolean flag, String id, Handler handler, String url,
            float width, float height, float scale, int msg_id, Object view) {
        this.context = context;
        this.id = id;
        this.handler = handler;
        this.url = url;
        this.width = width;
        this.height = height;
        this.scale = scale;
        this.msg_id = msg_id;
        this.view = view;
    }

    @Override
    public void run() {
        Bitmap bmp;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(JSONfunctions.serverUrl(context, url)).openConnection();
            InputStream in = conn.getInputStream();
            bmp = BitmapFactory.decodeStream(in);
            in.close();
            conn.disconnect();
            if (bmp == null)
                return;
            // a larger image is scaled down to fit, keeping its aspect
            float f = Math.min(width * scale / bmp.getWidth(), height * scale / bmp.getHeight());
            if (f > 0 && f < 1)
                bmp = Bitmap.createScaledBitmap(bmp, Math.max(1, (int) (bmp.getWidth() * f)), Math.max(1, (int) (bmp.getHeight() * f)), true);
            String name = id + ".png";
            FileOutputStream out = new FileOutputStream(new File(BravivexApplication.get_external_path(), name));
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            BravivexApplication.getHelper(context).save_meta_data("link_file", id, name);
        } catch (Exception e) {
            Log.d("LoadImageFileTask", url + ": " + e);
            return;
        }
        if (view instanceof View)
            handler.sendMessage(handler.obtainMessage(930, new ActifQueue(bmp, (View) view)));
        else
            handler.sendMessage(handler.obtainMessage(msg_id));
    }
}
