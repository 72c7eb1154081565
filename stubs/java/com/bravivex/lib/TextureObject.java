// Stand-in for the OpenGL clock renderer's sprite (com.bravivex.lib.TextureObject): the state of one
// sprite on the clock surface. Nothing here draws; GLWaktuSolat lays the sprites out and picks taps.
package com.bravivex.lib;

public class TextureObject {
    public String id = "";
    // place and size as fractions of the surface, x and y at the top-left corner
    public float x, y, w, h;
    public float angle;
    public float[] color = new float[] {1.0f, 1.0f, 1.0f, 1.0f};
    public float[] color2;
    public boolean visible = true;
    // a toggle sprite keeps its on (1) or off (0) state here
    public int display_mode;
    public boolean vert_mirror;
    public boolean origin_loc;
    public float time_hold;
    // higher z_order lies on top; only touch_filtered sprites take taps
    public int z_order;
    public boolean touch_filtered;
    public boolean animate = true;

    public void setInvisible() {
        visible = false;
    }

    // the sprite stops moving (a hand jumps to its place instead of turning there)
    public void setInanimate() {
        animate = false;
    }
}
