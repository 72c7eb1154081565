// Stand-in for the OpenGL clock renderer's texture request (com.bravivex.lib.BitmapTexture): the app
// fills one and adds it to the renderer's bitmap_list; the renderer takes it in as the sprite of its
// ServiceID, replacing the one before. Nothing is loaded into GL here.
package com.bravivex.lib;

import android.graphics.Bitmap;

public class BitmapTexture extends TextureObject {
    public Bitmap bmp;
    // the image file (under the external path, or a drawable name when resource_file) when bmp is null
    public String filename;
    public boolean resource_file;
    public String ServiceID = "";
    // source rectangle in the image, pixels
    public float s_x, s_y, s_w, s_h;
    public int mode;
    public int texture_index;
    public int priority;

    public BitmapTexture(Bitmap bmp, String filename) {
        this.bmp = bmp;
        this.filename = filename;
    }
}
