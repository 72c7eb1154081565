// Stand-in for the OpenGL clock view (com.bravivex.lib.GLSurf): a GLES 2 GLSurfaceView that holds the
// clock renderer, gives it the view's size and hands it the taps.
package com.bravivex.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.softnetactif.lib.GLWaktuSolat;

public class GLSurf extends GLSurfaceView {
    public GLWaktuSolat mRenderer;

    public GLSurf(Context context) {
        super(context);
        setEGLContextClientVersion(2);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mRenderer != null)
            mRenderer.set_screen_size(w, h);
    }

    // A press is taken so that its release, the tap, comes here; the renderer picks the sprite.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mRenderer == null) return false;
        if (event.getAction() == MotionEvent.ACTION_UP)
            return mRenderer.touch(event.getX(), event.getY());
        return event.getAction() == MotionEvent.ACTION_DOWN;
    }
}
