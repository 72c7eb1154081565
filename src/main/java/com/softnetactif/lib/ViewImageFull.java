/*
 * Displays an image file decoded straight from the path in the extras and, from the share button,
 * sends that same file to another app through a FileProvider content URI. The flags read in
 * onCreate shape the share: whatsapp_only pins the intent to a single package instead of offering
 * the chooser, and text_info adds a line of text beside the image.
 */
package com.softnetactif.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Shows a PNG full screen (extra url_link, an absolute path) and shares it: to WhatsApp alone when
 * whatsapp_only, else through the chooser; text_info adds the app's store link to the share.
 */
public class ViewImageFull extends Activity {

    public String userid;
    String url_link;
    boolean whatsapp_only, text_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_image_full);
        Intent in = getIntent();
        url_link = in.getStringExtra("url_link");
        whatsapp_only = in.getBooleanExtra("whatsapp_only", false);
        text_info = in.getBooleanExtra("text_info", false);
        userid = in.getStringExtra("userid");

        ((ImageView) findViewById(R.id.full_image)).setImageBitmap(BitmapFactory.decodeFile(url_link));
        findViewById(R.id.share_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
    }

    void share() {
        // The authority comes from the file_provider string, and the path must lie inside a
        // directory that provider exposes, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, getString(R.string.file_provider), new File(url_link));
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/png");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this grant the receiving app could not open the content URI.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (text_info)
            send.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + getPackageName());
        try {
            if (whatsapp_only) {
                // With the intent pinned to one package, startActivity throws
                // ActivityNotFoundException when that app is absent, and the catch below turns
                // that into a toast.
                send.setPackage("com.whatsapp");
                startActivity(send);
            } else {
                startActivity(Intent.createChooser(send, "Share"));
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "WhatsApp is not installed", Toast.LENGTH_SHORT).show();
        }
    }
}
