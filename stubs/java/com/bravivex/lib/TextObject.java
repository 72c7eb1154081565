// Stand-in for the OpenGL clock renderer's text label (com.bravivex.lib.TextObject): the text, colour,
// place and visibility of one label. Nothing here draws.
package com.bravivex.lib;

public class TextObject {
    public String id;
    public String text = "";
    // place as fractions of the surface
    public float x, y;
    public float[] color = new float[] {1.0f, 1.0f, 1.0f, 1.0f};
    public boolean visible = true;

    public TextObject(String id, String text, float x, float y) {
        this.id = id;
        this.text = text;
        this.x = x;
        this.y = y;
    }

    public void SetText(String text) {
        this.text = text;
    }

    public void setInvisible() {
        visible = false;
    }
}
