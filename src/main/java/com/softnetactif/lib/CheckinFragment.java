/*
 * Shows an edit form for one venue, filled once from the public fields when the dialog is created.
 * On Save, the form's values go into a Bundle and are sent to mHandler as message save_id; Cancel
 * only closes the dialog. The caller sets the fields, mHandler and save_id before showing it,
 * because onCreateDialog and the click read them directly.
 */
package com.softnetactif.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

/**
 * Dialog editing a venue, filled from the fields. Save sends message save_id to mHandler with a
 * Bundle: name, venue_desc, venue_status, city, locality, venue_type (String), lat, lng (double).
 */
public class CheckinFragment extends DialogFragment {

    public Context mContext;
    /**
     * Has to be set before Save is pressed, since the click calls obtainMessage on it with no null
     * check.
     */
    public Handler mHandler;
    public String venueid = "";
    public String Venuename = "";
    public String venue_desc = "";
    public String City = "";
    public String Locality = "";
    public String venue_type = "";
    public String venue_status = "";
    public String userid = "";
    /**
     * The message's what value, so the handler can tell this dialog's save apart from its other
     * messages; it defaults to 0.
     */
    public int save_id = 0;
    public double Latitude = 0;
    public double Longitude = 0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View form = LayoutInflater.from(getActivity()).inflate(R.layout.checkin_venue, null);
        put(form, R.id.checkin_name, Venuename);
        put(form, R.id.checkin_desc, venue_desc);
        put(form, R.id.checkin_city, City);
        put(form, R.id.checkin_locality, Locality);
        put(form, R.id.checkin_type, venue_type);
        put(form, R.id.checkin_status, venue_status);
        // Coordinates are shown with String.valueOf, so the default 0 appears as "0.0".
        put(form, R.id.checkin_lat, String.valueOf(Latitude));
        put(form, R.id.checkin_lng, String.valueOf(Longitude));
        return new AlertDialog.Builder(getActivity()).setTitle("Edit venue").setView(form)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle b = new Bundle();
                        b.putString("name", get(form, R.id.checkin_name));
                        b.putString("venue_desc", get(form, R.id.checkin_desc));
                        b.putString("city", get(form, R.id.checkin_city));
                        b.putString("locality", get(form, R.id.checkin_locality));
                        b.putString("venue_type", get(form, R.id.checkin_type));
                        b.putString("venue_status", get(form, R.id.checkin_status));
                        // a coordinate that does not parse keeps its old value
                        b.putDouble("lat", number(get(form, R.id.checkin_lat), Latitude));
                        // Example: " 101.7 " trims to 101.7; "" or "abc" throws
                        // NumberFormatException, and Longitude is sent unchanged.
                        b.putDouble("lng", number(get(form, R.id.checkin_lng), Longitude));
                        // The Bundle is the message's only payload; it is attached with setData,
                        // not passed as obj.
                        Message msg = mHandler.obtainMessage(save_id);
                        msg.setData(b);
                        mHandler.sendMessage(msg);
                    }
                })
                .setNegativeButton("Cancel", null).create();
    }

    /**
     * Each id has to name an EditText in the checkin_venue layout; any other view type fails the
     * cast.
     */
    static void put(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    static String get(View form, int id) {
        return ((EditText) form.findViewById(id)).getText().toString();
    }

    /**
     * Only NumberFormatException is caught; get() always returns a non-null string here.
     */
    static double number(String s, double def) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
