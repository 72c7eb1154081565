/*
 * Holds one Bitmap, picture, which show() sets from the image_path file at creation or from a
 * camera or gallery result. The post button does nothing while picture is null. post() encodes the
 * picture and caption into a form query and sends it on a worker thread through
 * baseScroller.post_data. It reports the outcome on the UI thread and closes only when the reply
 * parses as a non-empty JSON array.
 */
package com.softnetactif.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bravivex.lib.baseScroller;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * A post with a picture at (lat, lng): the picture is image_path, or one picked from the gallery
 * (from the camera when extra camera); Post sends it with its caption to the server (function 7).
 */
public class ActivityGallery extends Activity {

    public String userid;
    /**
     * Set by show() to whatever it is given, so a failed decode (null) turns posting off again.
     */
    Bitmap picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        userid = getIntent().getStringExtra("userid");
        String path = getIntent().getStringExtra("image_path");
        // decodeFile gives null for a file it cannot read, which leaves nothing to post.
        if (path != null)
            show(BitmapFactory.decodeFile(path));
        findViewById(R.id.gallery_pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 2 is the camera, whose result holds a thumbnail in its extras.
                // Request code 1 is a gallery pick, whose result holds a content Uri.
                // onActivityResult tells them apart by this code.
                if (getIntent().getBooleanExtra("camera", false))
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 2);
                else
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
            }
        });
        findViewById(R.id.gallery_post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (picture != null) post();
            }
        });
    }

    void show(Bitmap b) {
        picture = b;
        ((ImageView) findViewById(R.id.gallery_image)).setImageBitmap(b);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or pick, or a result without data, keeps the current picture.
        if (resultCode != RESULT_OK || data == null) return;
        if (requestCode == 2 && data.getExtras() != null) {
            show((Bitmap) data.getExtras().get("data"));   // the camera's thumbnail
        } else if (requestCode == 1 && data.getData() != null) {
            // try-with-resources closes the stream. An exception while opening or reading leaves
            // the current picture as it was.
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                show(BitmapFactory.decodeStream(in));
            } catch (Exception e) {
            }
        }
    }

    // the picture as base64 PNG with the caption and the place
    void post() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 does not change the output.
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The caption and base64 text go through Uri.encode because spaces, '+', '/' and '=' would
        // otherwise be read as form syntax. lat and lng are sent as 0 when those extras are
        // absent.
        final String query = "function_id=7&userid=" + userid + "&lat=" + getIntent().getDoubleExtra("lat", 0) + "&lng=" + getIntent().getDoubleExtra("lng", 0)
                + "&post_content=" + Uri.encode(((EditText) findViewById(R.id.gallery_caption)).getText().toString())
                + "&image=" + Uri.encode(Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        // post_data talks to the server, so the call runs on a worker thread and keeps the UI
        // thread free.
        new Thread(new Runnable() {
            public void run() {
                boolean ok;
                try {
                    // Success needs a reply that parses as a JSON array with at least one element.
                    // An empty array, a non-array reply or any exception counts as failure.
                    ok = new JSONArray(baseScroller.post_data(ActivityGallery.this, ScrollerActivity.SVR + "apps/sc_functions.php", query)).length() > 0;
                } catch (Exception e) {
                    ok = false;
                }
                // A final copy of ok, so the inner Runnable can capture it.
                final boolean posted = ok;
                // Toast and finish() run on the UI thread. On failure the screen stays open with
                // its picture and caption, so posting can be tried again.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(ActivityGallery.this, posted ? "Posted" : "The post could not be sent", Toast.LENGTH_SHORT).show();
                        if (posted) finish();
                    }
                });
            }
        }).start();
    }
}
