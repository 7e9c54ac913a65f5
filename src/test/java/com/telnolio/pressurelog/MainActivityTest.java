/*
 * Drives MainActivity through Robolectric's lifecycle with a simulated barometer and GPS. The
 * tests check the preferences seeded on first start, the pressure and altitude labels, the
 * location permission request, the start of the notification service, and what pausing and
 * destroying release. Each test starts through launch and ends by pausing, stopping and destroying
 * the controller. Where a GPS location has started the notification timer, the test either cancels
 * it or checks that destroy cancelled it. The other screen tests reuse launch and text.
 */
package com.telnolio.pressurelog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.PowerManager;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Registers a pressure sensor before the activity looks for one. Then checks that the
     * package's launch intent names MainActivity, and runs create, start and resume with that
     * intent.
     */
    static ActivityController<MainActivity> launch() {
        Device.pressureSensor();
        Intent launcher = Device.app().getPackageManager().getLaunchIntentForPackage(Device.app().getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Tells whether a java.util.Timer was cancelled, because schedule throws IllegalStateException
     * on a cancelled timer. On a live timer it queues a no-op a minute out, long enough that the
     * task does not run during the test.
     */
    static boolean cancelled(Timer timer) {
        try {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 60000);
            return false;
        } catch (IllegalStateException e) {
            return true;
        }
    }

    /**
     * After the first launch, each preference group holds its default and a 1000 mb reading shows
     * unchanged.
     */
    @Test
    public void firstStartSeedsPreferencesAndReadingShowsStationThenSeaLevelInHgWithOffset() {
        ActivityController<MainActivity> controller = launch();
        MainActivity main = controller.get();
        assertEquals("noTimeSelected", main.getSharedPreferences("timer", 0).getString("time", null));
        assertEquals("notRecording", main.getSharedPreferences("record", 0).getString("recording", null));
        assertEquals("off", main.getSharedPreferences("offset", 0).getString("status", null));
        assertEquals("GPS", main.getSharedPreferences("altitude", 0).getString("type", null));
        assertEquals("off", main.getSharedPreferences("switch", 0).getString("CSV", null));
        Device.reading(1000f);
        assertEquals("1000.00", text(main, R.id.lblPressure));

        // With the offset on at 2.5 and no GPS location given, the sea-level value in inHg of a
        // 1000 mb reading is 29.60. That equals 1002.5 mb divided by about 33.86 mb per inHg.
        main.getSharedPreferences("offset", 0).edit().putString("status", "on").putFloat("value", 2.5f).apply();
        main.btnSeaLevelClicked(null);
        main.btnInHgTapped(null);
        Device.reading(1000f);
        assertEquals("29.60", text(main, R.id.lblPressure));
        controller.pause().stop().destroy();
    }

    /**
     * With location granted, an 80 m location shows as 80 m and 262.5 ft (80 × 3.2808 = 262.47).
     * It lifts the sea-level value of a 1000 mb reading to 1010.00. When the altitude type is
     * switched to user at 160 m (524.9 ft), the next location shows that altitude instead of the
     * GPS one. The notification timer must stay the same object, so the second location does not
     * start notifications again.
     */
    @Test
    public void gpsFixShowsAltitudeAndSeaLevelFromGpsOrUserAltitudeAndStartsNotificationsOnce() throws Exception {
        Application app = Device.app();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainActivity> controller = launch();
        MainActivity main = controller.get();
        Device.reading(1000f);
        main.btnSeaLevelClicked(null);
        Device.fix(40.0, -75.1, 80);
        assertEquals("80 (meters)\n262.5 (feet)", text(main, R.id.lblAltitude));
        Device.reading(1000f);
        assertEquals("1010.00", text(main, R.id.lblPressure));
        Device.until(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Timer notifications = main.notificationTimer;

        app.getSharedPreferences("altitude", 0).edit().putString("type", "user").putFloat("value", 160f).apply();
        Device.fix(40.0, -75.1, 80);
        assertEquals("160 (meters)\n524.9 (feet)", text(main, R.id.lblAltitude));
        assertSame(notifications, main.notificationTimer);
        notifications.cancel();
        controller.pause().stop().destroy();
    }

    /**
     * Without the fine location permission, the activity asks for it with request code 1, and a
     * location sent meanwhile leaves the altitude label at its waiting text. Once the grant is
     * reported through onRequestPermissionsResult, GPS updates start and the next location is
     * shown.
     */
    @Test
    public void locationIsAskedForAndGpsStartsOnceGranted() {
        Application app = Device.app();
        ActivityController<MainActivity> controller = launch();
        MainActivity main = controller.get();
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        Device.fix(40.0, -75.1, 80);
        assertEquals("Acquiring Data", text(main, R.id.lblAltitude));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
        Device.fix(40.0, -75.1, 80);
        assertEquals("80 (meters)\n262.5 (feet)", text(main, R.id.lblAltitude));
        // The location after the grant has started the notification timer, so it is cancelled
        // here.
        main.notificationTimer.cancel();
        controller.pause().stop().destroy();
    }

    /**
     * Pause must unregister the activity as a sensor listener, and resume must register it again.
     * After a location and a record tap, destroy must release the wake lock, remove the location
     * listener and cancel both timers.
     */
    @Test
    public void pauseStopsTheBarometerAndEndingTheScreenStopsGpsTimersRecordingAndWakeLock() throws Exception {
        Application app = Device.app();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // These are seeded before launch so that create reads them. The wake lock switch is on,
        // and an interval is set so that the record tap does not open the interval screen.
        app.getSharedPreferences("switch", 0).edit().putString("pLog", "on").putString("CSV", "off").putString("wakeLock", "on").putString("screenTimeout", "off").apply();
        app.getSharedPreferences("timer", 0).edit().putString("time", "10 sec").apply();
        ActivityController<MainActivity> controller = launch();
        MainActivity main = controller.get();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        SensorManager sensors = app.getSystemService(SensorManager.class);
        controller.pause();
        assertFalse(shadowOf(sensors).hasListener(main));
        controller.resume();
        assertTrue(shadowOf(sensors).hasListener(main));

        Device.fix(40.0, -75.1, 80);
        main.btnRecordClicked(null);
        controller.pause().stop().destroy();
        assertFalse(lock.isHeld());
        assertFalse(shadowOf(app.getSystemService(LocationManager.class)).getLocationUpdateListeners().contains(main));
        assertTrue(cancelled(main.notificationTimer));
        assertTrue(cancelled(main.timer));
    }
}
