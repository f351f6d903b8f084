/*
 * Runs GalveTorActivity under Robolectric from the command line, driven by system properties.
 * grant is a comma list of permission names without the android.permission. prefix. Setting acc or
 * mag adds that sensor, and uri sets a view action with data. The run starts the compass and feeds
 * each acc and mag reading to the listeners. It then prints the rotation, the matrix, the URI read
 * twice and the two permission results, and ends the compass.
 */
package com.galvetor.abcworld;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The start: plays Android's and the Unity scripts' part; the README gives its command. */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    /**
     * READINGS and TYPES are parallel by index, so each property name maps to the sensor type it
     * fills.
     */
    static final String[] READINGS = {"acc", "mag"};
    static final int[] TYPES = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD};

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        for (String permission : System.getProperty("grant", "").split(","))
            shadowOf(app).grantPermissions("android.permission." + permission);
        SensorManager sensors = app.getSystemService(SensorManager.class);
        // Setting a property adds its sensor even when the value is malformed.
        for (int i = 0; i < 2; i++)
            if (System.getProperty(READINGS[i]) != null)
                shadowOf(sensors).addSensor(ShadowSensor.newInstance(TYPES[i]));
        Intent intent = new Intent(app, GalveTorActivity.class);
        if (System.getProperty("uri") != null)
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(System.getProperty("uri")));
        Robolectric.buildActivity(GalveTorActivity.class, intent).setup();

        // The run continues after this message, so the printed rotation then shows whatever the
        // activity holds without readings.
        if (!GalveTorActivity.supportsCompass())
            System.out.println("The compass is not supported: give -Dacc and -Dmag.");
        GalveTorActivity.startCompass();
        for (int i = 0; i < 2; i++) {
            String[] text = System.getProperty(READINGS[i], "").split(",");
            // A value needs at least three comma parts, such as -Dacc=0,0,9.81. A shorter value
            // sends no event, and parts after the third are ignored.
            if (text.length < 3)
                continue;
            // A non-numeric part throws NumberFormatException and fails the run.
            float[] values = {Float.parseFloat(text[0]), Float.parseFloat(text[1]), Float.parseFloat(text[2])};
            Sensor sensor = sensors.getDefaultSensor(TYPES[i]);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
        }
        System.out.print("rotation x, y, z: " + GalveTorActivity.getRotX() + ", " + GalveTorActivity.getRotY()
                + ", " + GalveTorActivity.getRotZ() + "\nR:");
        for (int i = 0; i < 9; i++)
            System.out.print(" " + GalveTorActivity.getR(i));
        // The second read shows what remains after the first has consumed the URI.
        System.out.println("\nURI: '" + GalveTorActivity.getUrid() + "', then '" + GalveTorActivity.getUrid() + "'");
        System.out.println("camera: " + GalveTorActivity.requestCamera());
        System.out.println("wake lock: " + GalveTorActivity.requestWakeLook());
        GalveTorActivity.endCompass();
    }
}
