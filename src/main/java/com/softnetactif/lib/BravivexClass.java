package com.softnetactif.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravivex.lib.baseScroller;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Post helper of a scroller: binds post rows, marks #tags and @mentions, shows a like state and
 * offers found users for an EditText.
 */
public class BravivexClass {

    public JSONArray jarray = null;
    public String searchtxt = "";
    Context context;
    baseScroller scroller;

    /** The boolean is kept as callers pass it (nothing reads it). */
    public BravivexClass(Context context, boolean flag, baseScroller scroller) {
        this.context = context;
        this.scroller = scroller;
    }

    /** Binds a post row: its tag, the poster's name, the title and the content cut to maxlen. */
    public void update_header(View view, JSONObject o, int maxlen) {
        view.setTag(o);
        set_text(view.findViewById(R.id.profile_name), o.optString("nickname"));
        set_text(view.findViewById(R.id.caption_id), o.optString("post_title"));
        String content = o.optString("post_content");
        if (content.length() > maxlen)
            content = content.substring(0, maxlen) + "...";
        set_text(view.findViewById(R.id.content_txt), content);
        View box = view.findViewById(R.id.content_id);
        if (box != null)
            box.setVisibility(content.length() > 0 ? View.VISIBLE : View.GONE);
    }

    // the text with its tags marked
    void set_text(View v, String text) {
        if (!(v instanceof TextView))
            return;
        SpannableString span = new SpannableString(text);
        int index = 0;
        do {
            index = set_span_string(text, span, index);
        } while (index != 0);
        ((TextView) v).setText(span);
    }

    /**
     * Colours the first #tag or @mention at or after start; returns where it ends, or 0 when there
     * is none.
     */
    public int set_span_string(String text, SpannableString span, int start) {
        int s = start;
        while (s < text.length() && text.charAt(s) != '#' && text.charAt(s) != '@')
            s++;
        if (s >= text.length())
            return 0;
        int e = s + 1;
        while (e < text.length() && !Character.isWhitespace(text.charAt(e)))
            e++;
        span.setSpan(new ForegroundColorSpan(Color.BLUE), s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return e;
    }

    /** The like reply (islike, total_like) goes into the row's tag and its like button. */
    public void setLike(View view, JSONObject reply) {
        JSONObject tag = (JSONObject) view.getTag();
        try {
            tag.put("islike", reply.optBoolean("islike"));
            tag.put("total_like", reply.optInt("total_like"));
        } catch (Exception e) {
        }
        View like = view.findViewById(R.id.like_id);
        if (like instanceof TextView)
            ((TextView) like).setText((reply.optBoolean("islike") ? "LIKED " : "LIKE ") + reply.optInt("total_like"));
    }

    /** Lists the users found; picking one puts "@user_login " in place of the word being typed. */
    public void show_user_info(final JSONArray users, final EditText et) {
        String[] names = new String[users.length()];
        for (int i = 0; i < names.length; i++) {
            JSONObject u = users.optJSONObject(i);
            names[i] = u.optString("nickname") + " @" + u.optString("user_login");
        }
        new AlertDialog.Builder(et.getContext()).setItems(names, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String text = et.getText().toString();
                int at = Math.max(text.lastIndexOf('@'), text.lastIndexOf(' ') + 1);
                et.setText(text.substring(0, Math.min(at, text.length())) + "@" + users.optJSONObject(which).optString("user_login") + " ");
                et.setSelection(et.getText().length());
            }
        }).show();
    }
}
