/*
 * Extends the Unity player activity with static methods the game can call to read compass angles,
 * ask for permissions and take the URI the app was launched with. The magnetometer and
 * accelerometer listeners each store their latest reading and recompute the rotation matrix and
 * angles into static fields, which the getters return. Sensors are registered only while the
 * compass has been started and the activity is between onResume and onStop; each of these
 * transitions checks the other flag. The static methods use thisActivity, which is set in
 * onResume, so they must run after the first resume.
 */
package com.galvetor.abcworld;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.unity3d.player.UnityPlayerActivity;

public class GalveTorActivity extends UnityPlayerActivity {

    private static final String TAG = "Compass";
    static String urid = "";
    private SensorManager mSensorManager;
    private Sensor mSensorMag;
    private Sensor mSensorAcc;
    public static float xrot, yrot, zrot;
    float[] mag;
    float[] acc;
    static float[] R = new float[9];
    static boolean compass_support;
    static GalveTorActivity thisActivity;

    /**
     * Nothing is computed until each sensor has delivered a reading. When getRotationMatrix
     * returns false, as it can near free fall, the previous angles are kept.
     */
    void updateRot() {
        if (acc == null)
            return;
        if (mag == null)
            return;

        float[] I = new float[9];
        if (SensorManager.getRotationMatrix(R, I, acc, mag)) {
            float[] or = new float[3];
            SensorManager.getOrientation(R, or);
            // getOrientation gives azimuth, pitch and roll in radians, in that order.
            xrot = or[0];
            yrot = or[1];
            zrot = or[2];

        }
    }

    private final SensorEventListener mListenerMag = new SensorEventListener() {
        public void onSensorChanged(SensorEvent event) {
            mag = event.values;
            updateRot();
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private final SensorEventListener mListenerAcc = new SensorEventListener() {
        public void onSensorChanged(SensorEvent event) {
            acc = event.values;
            updateRot();
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Starts true so that a startCompass call before the first resume only sets the flag and
     * leaves registration to onResume.
     */
    boolean paused=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensorMag = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        mSensorAcc = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Both sensors are required; if either is missing, enableSensors and disableSensors do
        // nothing and the angles stay at 0.
        compass_support = !(mSensorMag == null || mSensorAcc==null);
    }

    boolean compass_started=false;

    /**
     * Records the request and registers the listeners at once only if the activity is resumed;
     * otherwise onResume registers them.
     */
    public static void startCompass() {
        thisActivity.compass_started = true;
        if (!thisActivity.paused)
            thisActivity.enableSensors();
    }

    public static void endCompass() {
        thisActivity.compass_started = false;
        if (!thisActivity.paused)
            thisActivity.disableSensors();
    }
    void enableSensors()
    {
        if (!compass_support)
            return;
        mSensorManager.registerListener(mListenerMag, mSensorMag, SensorManager.SENSOR_DELAY_GAME);
        mSensorManager.registerListener(mListenerAcc, mSensorAcc, SensorManager.SENSOR_DELAY_GAME);
    }
    void disableSensors()
    {
        if (!compass_support)
            return;
        mSensorManager.unregisterListener(mListenerMag);
        mSensorManager.unregisterListener(mListenerAcc);
    }


    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        thisActivity = this;
        if (compass_started)
            enableSensors();
    }

    @Override
    protected void onStop() {
        // Unregistering here rather than in onPause keeps the sensors running while the activity
        // is paused but still visible.
        paused = true;
        if (compass_started)
            disableSensors();
        super.onStop();
    }

    public static boolean supportsCompass() {

        return compass_support;
    }

    /**
     * a indexes the row-major 3x3 matrix, so valid values are 0 to 8; for example, 4 is the middle
     * element.
     */
    public static float getR(int a) {
        return R[a];
    }

    public static float getRotX() {
        return xrot;
    }
    public static float getRotY() {
        return yrot;
    }
    public static float getRotZ() {
        return zrot;
    }

    public static boolean requestCamera() {
        boolean hasPermission = (ContextCompat.checkSelfPermission(thisActivity,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
        if (!hasPermission) {
            // requestPermissions returns without waiting for the user's answer, so the check that
            // follows reports the state at the time of the call.
            ActivityCompat.requestPermissions(thisActivity, new String[]{Manifest.permission.CAMERA}, 713196);
            hasPermission = (ContextCompat.checkSelfPermission(thisActivity,
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
        }
        return hasPermission;
    }

    public static boolean requestWakeLook() {
        boolean hasPermission = (ContextCompat.checkSelfPermission(thisActivity,
                Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED);
        if (!hasPermission) {
            // Uses the same request code as requestCamera, so a result callback could not tell
            // these two requests apart.
            ActivityCompat.requestPermissions(thisActivity, new String[]{Manifest.permission.WAKE_LOCK}, 713196);
            hasPermission = (ContextCompat.checkSelfPermission(thisActivity,
                    Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED);
        }
        return hasPermission;
    }

    // Returns the pending launch URI once, then clears it
    public static String getUrid()
    {
        String r = urid;
        urid ="";
        return r;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = getIntent();
        Uri data = intent.getData();

        // A start without data leaves any URI that getUrid has not yet read.
        if (data!=null)
            urid = data.toString();
        // Clearing the data stops a later onStart with the same intent, such as a return from the
        // background, from storing the URI again.
        intent.setData(null);
    }

}
