package com.galvetor.abcworld;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;

import java.util.Arrays;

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

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        for (String permission : System.getProperty("grant", "").split(","))
            if (!permission.isEmpty())
                shadowOf(app).grantPermissions("android.permission." + permission);
        SensorManager sensors = app.getSystemService(SensorManager.class);
        for (String type : new String[]{"acc", "mag"})
            if (System.getProperty(type) != null)
                shadowOf(sensors).addSensor(ShadowSensor.newInstance(sensorType(type)));
        Intent intent = new Intent(app, GalveTorActivity.class);
        if (System.getProperty("uri") != null)
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(System.getProperty("uri")));
        Robolectric.buildActivity(GalveTorActivity.class, intent).setup();

        if (!GalveTorActivity.supportsCompass())
            System.out.println("The compass is not supported: give -Dacc and -Dmag.");
        GalveTorActivity.startCompass();
        for (String type : new String[]{"acc", "mag"}) {
            if (System.getProperty(type) == null)
                continue;
            String[] text = System.getProperty(type).split(",");
            float[] values = new float[text.length];
            for (int i = 0; i < text.length; i++)
                values[i] = Float.parseFloat(text[i]);
            Sensor sensor = sensors.getDefaultSensor(sensorType(type));
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
        }
        float[] r = new float[9];
        for (int i = 0; i < 9; i++)
            r[i] = GalveTorActivity.getR(i);
        System.out.println("rotation x, y, z: " + GalveTorActivity.getRotX() + ", "
                + GalveTorActivity.getRotY() + ", " + GalveTorActivity.getRotZ());
        System.out.println("R: " + Arrays.toString(r));
        System.out.println("URI: '" + GalveTorActivity.getUrid() + "', then '" + GalveTorActivity.getUrid() + "'");
        System.out.println("camera: " + GalveTorActivity.requestCamera());
        System.out.println("wake lock: " + GalveTorActivity.requestWakeLook());
        GalveTorActivity.endCompass();
    }

    private static int sensorType(String type) {
        return type.equals("acc") ? Sensor.TYPE_ACCELEROMETER : Sensor.TYPE_MAGNETIC_FIELD;
    }
}
