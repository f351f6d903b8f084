/*
 * Robolectric tests of GalveTorActivity's static entry points: manifest launch and deep-link
 * resolution, compass start, stop and readings, permission requests, and the launch URI. Each test
 * registers fake sensors, builds and resumes the activity through launch, and then calls the
 * static methods. Sensor readings are pushed straight to the registered listeners with send.
 */
package com.galvetor.abcworld;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class GalveTorActivityTest {

    final Application app = RuntimeEnvironment.getApplication();
    final SensorManager sensors = app.getSystemService(SensorManager.class);

    /**
     * Sensors are added before the build so they already exist when the activity is created.
     * setup() then runs the activity up to resumed.
     */
    ActivityController<GalveTorActivity> launch(Intent intent, int... sensorTypes) {
        for (int type : sensorTypes)
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        // Reading the URI here consumes any URI an earlier test left, because launchUriIsGivenOnce
        // expects each URI to be handed out only once.
        GalveTorActivity.getUrid();
        return Robolectric.buildActivity(GalveTorActivity.class, intent).setup();
    }

    void send(int type, float... values) {
        Sensor sensor = sensors.getDefaultSensor(type);
        // Delivers one event with the given values to every listener registered on that type's
        // default sensor.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
    }

    @Test
    public void androidLaunchesItFromTheManifest() {
        Intent main = app.getPackageManager().getLaunchIntentForPackage("com.galvetor.abcworld");
        assertEquals(GalveTorActivity.class.getName(), main.getComponent().getClassName());
        assertFalse(launch(main).get().isFinishing());
    }

    @Test
    public void compassGivesTheOrientationOfTheDevice() {
        launch(null, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
        assertTrue(GalveTorActivity.supportsCompass());
        GalveTorActivity.startCompass();
        // One registration per sensor, accelerometer and magnetometer, is expected.
        assertEquals(2, shadowOf(sensors).getListeners().size());
        send(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
        send(Sensor.TYPE_MAGNETIC_FIELD, -22, 0, -40);
        // These rows are east, north and up as SensorManager.getRotationMatrix forms them.
        // magnetic × gravity = (0, 215.82, 0) normalises to (0, 1, 0), gravity × east = (-1, 0,
        // 0), and gravity is (0, 0, 1).
        float[] r = {0, 1, 0, -1, 0, 0, 0, 0, 1};
        for (int i = 0; i < 9; i++)
            assertEquals(r[i], GalveTorActivity.getR(i), 1e-5);
        // This matches SensorManager.getOrientation on that matrix: azimuth atan2(R[1], R[4]) =
        // atan2(1, 0) = π/2, pitch asin(-R[7]) = 0, roll atan2(-R[6], R[8]) = 0.
        assertEquals(Math.PI / 2, GalveTorActivity.getRotX(), 1e-5);
        assertEquals(0, GalveTorActivity.getRotY(), 1e-5);
        assertEquals(0, GalveTorActivity.getRotZ(), 1e-5);
        GalveTorActivity.endCompass();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void withoutMagnetometerTheCompassDoesNothing() {
        launch(null, Sensor.TYPE_ACCELEROMETER);
        assertFalse(GalveTorActivity.supportsCompass());
        GalveTorActivity.startCompass();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void stopReleasesTheListenersAndResumeRegistersThem() {
        ActivityController<GalveTorActivity> controller =
                launch(null, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
        controller.pause().stop();
        // While the activity is stopped, startCompass must not register anything.
        GalveTorActivity.startCompass();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        // Resuming is enough to register both listeners again, without another startCompass call.
        controller.restart().resume();
        assertEquals(2, shadowOf(sensors).getListeners().size());
        controller.pause().stop();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void permissionsAreAskedWithTheirRequestCode() {
        GalveTorActivity activity = launch(null).get();
        shadowOf(app).grantPermissions(Manifest.permission.WAKE_LOCK);
        // A permission that is already granted returns true and raises no request dialog.
        assertTrue(GalveTorActivity.requestWakeLook());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // A missing permission returns false and files a request for CAMERA alone, with request
        // code 713196.
        assertFalse(GalveTorActivity.requestCamera());
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(713196, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(GalveTorActivity.requestCamera());
    }

    @Test
    public void launchUriIsGivenOnce() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("abcworld://level/3"));
        assertEquals(GalveTorActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        ActivityController<GalveTorActivity> controller = launch(link);
        // A second activity built without data must not replace the deep-link URI.
        Robolectric.buildActivity(GalveTorActivity.class).setup();
        assertEquals("abcworld://level/3", GalveTorActivity.getUrid());
        controller.stop().restart();
        // Once the URI has been read, later reads give the empty string.
        assertEquals("", GalveTorActivity.getUrid());
    }
}
