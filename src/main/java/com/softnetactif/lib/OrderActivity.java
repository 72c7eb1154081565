/*
 * Reuses MoreDetailActivity's list, with the command fixed at 52, the title "Order" and venueid
 * added to the query. Each tap on a menu row adds one to that menuid's count and retitles the row
 * "count x name". The Send button, made visible only here, posts the counts as function 53 on a
 * worker thread and closes the screen once the server answers with a non-empty array.
 */
package com.softnetactif.lib;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bravivex.lib.baseScroller;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An order at a venue (extra venueid): its menu items (function 52); a tap adds one of an item,
 * Send posts the order (function 53).
 */
public class OrderActivity extends MoreDetailActivity {

    /**
     * Maps menuid to count; LinkedHashMap keeps the first-tap order, which the posted list
     * follows.
     */
    final Map<String, Integer> order = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button send = (Button) findViewById(R.id.list_action);
        send.setText("Send order");
        send.setVisibility(View.VISIBLE);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty order sends nothing.
                if (!order.isEmpty()) send();
            }
        });
    }

    @Override
    protected int command() {
        return 52;
    }

    @Override
    protected String desc() {
        return "Order";
    }

    @Override
    protected String request(int cmd) {
        String url = super.request(cmd);
        // This must follow super.request, which sets querystr, or the venueid would be
        // overwritten.
        list.querystr += "&venueid=" + getIntent().getStringExtra("venueid");
        return url;
    }

    @Override
    protected View row(JSONObject o) {
        // The second line shows the item's price_unit.
        final View v = row(o.optString("name"), o.optString("price_unit"));
        final String menuid = o.optString("menuid");
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Integer n = order.get(menuid);
                // The first tap stores 1, and each later tap adds one.
                order.put(menuid, n == null ? 1 : n + 1);
                ((TextView) v.findViewById(R.id.row_title)).setText(order.get(menuid) + " x " + o.optString("name"));
            }
        });
        return v;
    }

    // posts menuid:count,... and tells the server's answer
    void send() {
        StringBuilder items = new StringBuilder();
        // For example, taps on A, B, A give "A:2,B:1", which is URL-encoded below.
        for (Map.Entry<String, Integer> e : order.entrySet())
            items.append(items.length() > 0 ? "," : "").append(e.getKey()).append(':').append(e.getValue());
        final String query = "function_id=53&userid=" + userid + "&venueid=" + getIntent().getStringExtra("venueid") + "&order=" + Uri.encode(items.toString());
        new Thread(new Runnable() {
            public void run() {
                boolean ok;
                try {
                    // Success means the reply parses as an array with at least one element; an
                    // exception or an empty array counts as failure.
                    ok = new JSONArray(baseScroller.post_data(OrderActivity.this, SVR + "apps/sc_functions.php", query)).length() > 0;
                } catch (Exception e) {
                    ok = false;
                }
                final boolean sent = ok;
                // The Toast and finish must run on the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(OrderActivity.this, sent ? "Order sent" : "The order could not be sent", Toast.LENGTH_SHORT).show();
                        if (sent) finish();
                    }
                });
            }
        }).start();
    }
}
