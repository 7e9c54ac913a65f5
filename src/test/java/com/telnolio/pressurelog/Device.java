package com.telnolio.pressurelog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.android.volley.NetworkDispatcher;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * The device's part in the tests (the pressure sensor, GPS fixes, the main looper) and the servers'
 * stand-in, stubs/server/StubServer.java, which surefire's proxy settings point the app at.
 */
final class Device {
    private Device() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static Sensor pressureSensor() {
        SensorManager manager = app().getSystemService(SensorManager.class);
        Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        if (sensor == null) {
            sensor = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
            shadowOf(manager).addSensor(sensor);
        }
        return sensor;
    }

    /** The barometer reports mb to every listener. */
    static void reading(float mb) {
        shadowOf(app().getSystemService(SensorManager.class)).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(pressureSensor()).setValues(new float[] {mb}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        idle();
    }

    static void fix(double lat, double lon, double altitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAltitude(altitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(location);
        idle();
    }

    /** The class of the activity started next. */
    static String opened() {
        return shadowOf(app()).getNextStartedActivity().getComponent().getClassName();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, for at most 15 s of answers from the stand-in. */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The live worker threads of the app's request queues. */
    static Set<Thread> dispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).collect(Collectors.toSet());
    }

    /** Starts the servers' stand-in once for this JVM, with its data file. */
    static synchronized void servers() throws Exception {
        int port = Integer.getInteger("stub.port");
        if (!listening(port)) {
            Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/StubServer.java",
                    String.valueOf(port), "stubs/server/data.txt", System.getProperty("stub.keystore"), "changeit")
                    .redirectErrorStream(true).redirectOutput(new File("target/stub-server.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            for (int i = 0; i < 300 && !listening(port); i++) {
                Thread.sleep(100);
            }
        }
    }

    /** A GET through the proxy settings, that is, from the stand-in. */
    static String get(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static boolean listening(int port) {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
