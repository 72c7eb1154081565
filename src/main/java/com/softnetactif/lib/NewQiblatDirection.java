package com.softnetactif.lib;

import android.app.Activity;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

/**
 * Qibla direction: the bearing from the stored LAT/LONG to the Kaaba, shown in degrees and as an
 * arrow. With an accelerometer and a magnetic sensor the arrow also turns against the compass heading.
 */
public class NewQiblatDirection extends Activity implements SensorEventListener {

    // the Kaaba, Makkah
    static final double KAABA_LAT = 21.422487;
    static final double KAABA_LNG = 39.826206;

    public String userid;
    float bearing;
    ImageView arrow;
    SensorManager sm;
    Sensor accel, magnet;
    float[] gravity, geomagnetic;

    /** Initial great-circle bearing from (lat, lng) to the Kaaba, degrees clockwise from true north, 0-360. */
    public static double qiblat(double lat, double lng) {
        double p1 = Math.toRadians(lat);
        double p2 = Math.toRadians(KAABA_LAT);
        double dl = Math.toRadians(KAABA_LNG - lng);
        double y = Math.sin(dl) * Math.cos(p2);
        double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
        return (Math.toDegrees(Math.atan2(y, x)) + 360.0) % 360.0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qiblat_direction);
        userid = getIntent().getStringExtra("userid");

        // the stored place, with the defaults the rest of the app uses
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        double lat = Double.parseDouble(prefs.getString("LAT", "3.1597"));
        double lng = Double.parseDouble(prefs.getString("LONG", "101.7"));
        bearing = (float) qiblat(lat, lng);

        ((TextView) findViewById(R.id.qiblat_degree)).setText(String.format(Locale.US, "%.1f\u00b0", bearing));
        ((TextView) findViewById(R.id.qiblat_location)).setText(prefs.getString("CITY", "") + " (" + lat + ", " + lng + ")");
        arrow = (ImageView) findViewById(R.id.qiblat_arrow);
        arrow.setRotation(bearing);

        sm = (SensorManager) getSystemService(SENSOR_SERVICE);
        accel = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnet = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the compass, when the device has one
        if (accel != null && magnet != null) {
            sm.registerListener(this, accel, SensorManager.SENSOR_DELAY_UI);
            sm.registerListener(this, magnet, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        sm.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) gravity = event.values.clone();
        else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) geomagnetic = event.values.clone();
        if (gravity == null || geomagnetic == null) return;
        float[] r = new float[9];
        if (SensorManager.getRotationMatrix(r, null, gravity, geomagnetic)) {
            float[] o = new float[3];
            SensorManager.getOrientation(r, o);
            // the arrow points to the qibla relative to where the device heads
            arrow.setRotation(bearing - (float) Math.toDegrees(o[0]));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
