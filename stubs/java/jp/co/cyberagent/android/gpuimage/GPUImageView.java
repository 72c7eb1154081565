// Stand-in for GPUImage's GPUImageView (a view that renders an image through GPU filters): a plain
// view that shows the image it is given at the ratio set, and saves that image as a PNG in the
// app's pictures folder, telling the caller's Handler with message 5000 (obj = the File).
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GPUImageView extends ImageView {
    private Bitmap mBitmap;
    // width / height; 0 leaves the size to the layout
    private float mRatio = 0.0f;

    public GPUImageView(Context context) {
        super(context);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Bitmap bitmap) {
        mBitmap = bitmap;
        setImageBitmap(bitmap);
    }

    public void setImage(File file) {
        setImage(BitmapFactory.decodeFile(file.getAbsolutePath()));
    }

    public void setImage(Uri uri) {
        Bitmap bitmap = null;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
        }
        setImage(bitmap);
    }

    public void setRatio(float ratio) {
        mRatio = ratio;
        requestLayout();
    }

    // The largest size of the set ratio that fits the space given.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mRatio == 0.0f) return;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (width / mRatio < height)
            height = Math.round(width / mRatio);
        else
            width = Math.round(height * mRatio);
        setMeasuredDimension(width, height);
    }

    // Writes the shown image to <pictures>/fileName and sends message 5000 with that File. The app
    // passes null for the second, third and fifth arguments; the stand-in does not use them.
    public void saveToPictures(String fileName, String folderName, String description, Handler handler,
                               Object listener) {
        File dir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (mBitmap == null || dir == null) return;
        dir.mkdirs();
        File file = new File(dir, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return;
        }
        if (handler != null)
            handler.sendMessage(handler.obtainMessage(5000, file));
    }
}
