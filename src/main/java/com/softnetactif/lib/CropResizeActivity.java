/*
 * Decodes the image named by the file extra, works out a centred crop frame from the width and
 * aspect extras, and shows it in CropView, where dragging moves the frame within the image. Done
 * cuts the frame out of the full-size bitmap and writes it as PNG. The result is RESULT_OK only
 * when the write succeeds; a missing image, Cancel or a failed write gives RESULT_CANCELED.
 * onCreate sets src and crop before CropView is added, and both the drawing and the saving read
 * them.
 */
package com.softnetactif.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.bravivex.lib.BravivexApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops <get_external_path>/<file> to a frame of width_ratio of the image width and the given
 * aspect_ratio (width / height), which the user drags into place; Done writes the crop to
 * <get_external_path>/event_backgnd_crop.png and returns RESULT_OK.
 */
public class CropResizeActivity extends Activity {

    public static final String OUT_FILE = "event_backgnd_crop.png";

    /**
     * The full-resolution image; the view draws a scaled copy of it, and save() cuts the frame
     * from it at full size.
     */
    Bitmap src;
    Rect crop;      // the frame, in bitmap pixels
    CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_resize);
        // The file extra is resolved against the external path; decodeFile gives null for a file
        // that is missing or can't be decoded.
        src = BitmapFactory.decodeFile(new File(BravivexApplication.get_external_path(), getIntent().getStringExtra("file")).getAbsolutePath());
        if (src == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Both extras default to 1.0, which means a square frame as wide as the image unless the
        // height is too small for it.
        float width_ratio = getIntent().getFloatExtra("width_ratio", 1.0f);
        float aspect_ratio = getIntent().getFloatExtra("aspect_ratio", 1.0f);

        // the frame: width_ratio of the width, height from the aspect, shrunk to fit, centred
        int w = Math.round(src.getWidth() * width_ratio);
        // Example: a 1000x800 image with width_ratio 0.9 and aspect 1.5 gives w=900 and h=600;
        // that fits, so x=50, y=100. With both at 1.0, h=1000 exceeds 800, so h=800, w=800, x=100,
        // y=0.
        int h = Math.round(w / aspect_ratio);
        if (h > src.getHeight()) {
            h = src.getHeight();
            w = Math.round(h * aspect_ratio);
        }
        int x = (src.getWidth() - w) / 2, y = (src.getHeight() - h) / 2;
        crop = new Rect(x, y, x + w, y + h);

        cropView = new CropView(this);
        ((FrameLayout) findViewById(R.id.crop_frame)).addView(cropView);
        findViewById(R.id.crop_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(save() ? RESULT_OK : RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    boolean save() {
        // Cuts the frame in bitmap pixels, so the output size is independent of the on-screen
        // scale.
        Bitmap out = Bitmap.createBitmap(src, crop.left, crop.top, crop.width(), crop.height());
        // Each save overwrites the same file, and try-with-resources closes the stream whether
        // compress returns or the write throws.
        try (FileOutputStream fos = new FileOutputStream(new File(BravivexApplication.get_external_path(), OUT_FILE))) {
            out.compress(Bitmap.CompressFormat.PNG, 100, fos);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The image fitted to the view with the crop frame over it; a drag moves the frame. */
    class CropView extends View {
        final Paint frame = new Paint();
        /**
         * onDraw sets scale and the ox/oy offsets, and onTouchEvent uses them to turn screen drags
         * into bitmap pixels; lastX/lastY hold the previous touch point.
         */
        float scale, ox, oy, lastX, lastY;

        CropView(Context ctx) {
            super(ctx);
            frame.setStyle(Paint.Style.STROKE);
            frame.setStrokeWidth(4);
            frame.setColor(Color.WHITE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Fits the whole image inside the view. Example: for a 500x600 view and a 1000x800
            // image, scale=min(0.5, 0.75)=0.5, ox=0 and oy=(600-400)/2=100.
            scale = Math.min((float) getWidth() / src.getWidth(), (float) getHeight() / src.getHeight());
            ox = (getWidth() - src.getWidth() * scale) / 2;
            oy = (getHeight() - src.getHeight() * scale) / 2;
            canvas.drawBitmap(src, null, new RectF(ox, oy, ox + src.getWidth() * scale, oy + src.getHeight() * scale), null);
            canvas.drawRect(ox + crop.left * scale, oy + crop.top * scale, ox + crop.right * scale, oy + crop.bottom * scale, frame);
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            // Until the first draw, scale is 0 and dividing by it would give infinity, so moves
            // are ignored.
            if (e.getAction() == MotionEvent.ACTION_MOVE && scale > 0) {
                // move the frame by the drag, kept inside the image
                int dx = Math.round((e.getX() - lastX) / scale), dy = Math.round((e.getY() - lastY) / scale);
                // Clamps the step so the frame stops at each edge. Example: left=50 and a drag of
                // -80 px gives dx=max(-50, -80)=-50, so left ends at 0.
                dx = Math.max(-crop.left, Math.min(dx, src.getWidth() - crop.right));
                dy = Math.max(-crop.top, Math.min(dy, src.getHeight() - crop.bottom));
                crop.offset(dx, dy);
                invalidate();
            }
            // The point is recorded on every event, including ACTION_DOWN, so the first move is
            // measured from where the finger came down.
            lastX = e.getX();
            lastY = e.getY();
            // Returning true claims the gesture, so the following move events reach this view.
            return true;
        }
    }
}
