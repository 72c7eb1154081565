/*
 * Runs baseScroller's request cycle against StandInServer through Timeline, a subclass whose hooks
 * each append a string to calls. The first test follows one firstLoad: command 16, the 61 that
 * onPostAction chains, the row order and busy flag, a LoadTop reload, then a null URL and a failed
 * request. waitFor pumps the main looper until a given call string shows up. The second test
 * checks which argument send_message puts into Message.obj.
 */
package com.bravivex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravivex.server.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The request cycle of baseScroller against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ScrollerTest {

    StandInServer server;
    Activity activity;
    List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = StandInServer.startFor(activity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // a timeline list as MyCafeFront builds it: the app's fixed host, command 16 chaining 61
    class Timeline extends baseScroller {
        /**
         * Set by onPostAction to whether starting 61 was accepted.
         */
        boolean chained;

        Timeline(LinearLayout rl) {
            // The LinearLayout serves as both the first and the fourth argument, so the rows the
            // test counts land in rl.
            super(activity, rl, new MyScrollView(activity), rl, "101", "post_ID", true, false, true);
            // firstLoad starts with this command, so the first recorded hook is "pre 16 6".
            init_cmd = 16;
        }

        @Override
        protected String getUrl(int cmd, View view) {
            // A null URL makes the request end without any hook running, as the 999 check below
            // shows.
            if (cmd == 999)
                return null;
            // querystr is set as a side effect for the request that follows. Reading mode here is
            // what lets LoadTop's mode 1 reach the server.
            if (cmd == 16)
                querystr = "function_id=16&userid=101&mode=" + mode + "&tarikh=";
            if (cmd == 61)
                querystr = "function_id=61&userid=101&last_date=";
            // Command 77 points at a page the server lacks, which gives the failing request.
            return "https://www.solat-server.example/apps/" + (cmd == 77 ? "missing.php" : "sc_functions.php");
        }

        @Override
        protected void onPreAction(int cmd, View v, JSONArray arr) {
            // Records the length of the received array: 6 posts for 16 and 1 item for 61.
            calls.add("pre " + cmd + " " + arr.length());
        }

        @Override
        protected void onInitAction(int cmd, View v, View o) {
            calls.add("init " + cmd);
        }

        @Override
        protected boolean onPreprocess(int cmd, View v, JSONObject o, boolean result) {
            calls.add("preprocess " + cmd);
            return true;
        }

        @Override
        protected void InsertItems(int cmd, View v, JSONArray arr, int i) {
            calls.add("insert " + cmd + " " + i);
            // Only 16 goes through the default InsertItems, which builds rows through InsertLayer.
            // Items for 61 are only recorded.
            if (cmd == 16)
                super.InsertItems(cmd, v, arr, i);
        }

        @Override
        protected View InsertLayer(int i, JSONObject o) {
            TextView row = new TextView(activity);
            row.setText(o.optString("post_title"));
            return row;
        }

        @Override
        protected void onPostAction(int cmd, View v, boolean result) {
            // Records bloading so the test can see that the busy flag is already cleared when
            // onPostAction runs.
            calls.add("post " + cmd + " " + result + " busy=" + bloading);
            if (cmd == 16)
                chained = do_svr_action(61, null, null, true);
        }
    }

    /**
     * Gives up after about ten seconds without failing, so a missing call surfaces in the
     * assertions that follow.
     */
    void waitFor(String call) throws Exception {
        for (int i = 0; i < 500 && !calls.contains(call); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void hooksRunInOrderOneRequestAtATime() throws Exception {
        LinearLayout rl = new LinearLayout(activity);
        Timeline t = new Timeline(rl);
        t.Clear();
        // No location has been set for this call; the test sets one and calls firstLoad again
        // before checking bfirst_loaded.
        t.firstLoad();
        t.mCurrentLocation = new android.location.Location("test");
        t.firstLoad();
        assertTrue(t.bfirst_loaded);
        // While 16 is in flight, a second command is refused with false.
        assertFalse("a second command waits for the first", t.do_svr_action(61, null, null, true));
        waitFor("post 61 true busy=false");

        // 16 from the stand-in (the server setting reached it): six posts, hooks in order
        assertEquals("pre 16 6", calls.get(0));
        assertEquals("init 16", calls.get(1));
        assertEquals("preprocess 16", calls.get(2));
        assertEquals("insert 16 0", calls.get(3));
        // Index 14 is where the test expects 16's onPostAction, after all the hooks for its six
        // posts.
        assertEquals("post 16 true busy=false", calls.get(14));
        // onPostAction started 61 and its hooks ran
        assertTrue(t.chained);
        assertEquals("pre 61 1", calls.get(15));
        assertTrue(t.data_loaded);
        // title first, then the posts newest first
        assertEquals(7, rl.getChildCount());
        assertSame(t.TitleView, rl.getChildAt(0));
        assertEquals("Kuliah Maghrib tonight #kuliah", ((TextView) rl.getChildAt(1)).getText().toString());

        // a reload of the top (mode 1) replaces the row with the same post_ID and keeps it under the title
        calls.clear();
        t.LoadTop();
        waitFor("post 61 true busy=false");
        // The count stays at 7 because the reloaded post replaces its row with the same post_ID
        // instead of adding one.
        assertEquals(7, rl.getChildCount());
        assertEquals(1, t.mode);

        // a null URL ends quietly; a failed request reaches onPostAction alone, with false
        calls.clear();
        assertTrue(t.do_svr_action(999, null, null, true));
        // No hook fires for 999, so bloading is polled directly.
        for (int i = 0; i < 100 && t.bloading; i++)
            Thread.sleep(20);
        assertFalse(t.bloading);
        assertTrue(t.do_svr_action(77, null, null, true));
        waitFor("post 77 false busy=false");
        // Only 77's onPostAction was recorded, which also shows that 999 called no hook at all.
        assertEquals("[post 77 false busy=false]", calls.toString());
    }

    @Test
    public void sendMessageCarriesTheThirdArgumentElseTheSecond() {
        final List<Message> got = new ArrayList<>();
        Timeline t = new Timeline(new LinearLayout(activity));
        t.mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(Message.obtain(msg));
            }
        };
        EditText et = new EditText(activity);
        JSONObject reward = new JSONObject();
        // The third argument is null, so obj is the EditText.
        t.send_message(62, et, null);
        // A non-null third argument becomes obj.
        t.send_message(149, null, reward);
        // With 0 and 0, obj is the boxed Integer 0.
        t.send_message(7777, 0, 0);
        t.send_message(801, null, null);
        // One idle round delivers all four posted messages in order.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, got.size());
        assertEquals(62, got.get(0).what);
        assertSame(et, got.get(0).obj);
        assertSame(reward, got.get(1).obj);
        assertEquals(0, got.get(2).obj);
        assertEquals(null, got.get(3).obj);
    }
}
