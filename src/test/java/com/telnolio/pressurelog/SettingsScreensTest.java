/*
 * Robolectric tests drive the settings screens through their views and tap handlers, then check
 * what they leave in the "timer", "switch", "altitude" and "offset" preference files, in window
 * flags, in wake locks and in the activities they start. Each test seeds preferences before
 * building a screen, because the screens read them during setup, and reads the same files back
 * afterwards. The close-app check runs in a child JVM of its own and judges it by exit code and
 * output.
 */
package com.telnolio.pressurelog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.WindowManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Mode 0 is MODE_PRIVATE, which gives the same store the screens use, so a test can seed
     * values and read back what a screen saved.
     */
    static SharedPreferences prefs(String name) {
        return Device.app().getSharedPreferences(name, 0);
    }

    /**
     * The flag is tested by masking the window's flags; any nonzero result means the window keeps
     * the screen on.
     */
    static boolean keepsScreenOn(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void recordIntervalHighlightsStoredOneAndStoresTappedOne() {
        // With "30 sec" stored, the thirty-second row shows a red background and white text, and
        // the five-minute row has no background at all.
        prefs("timer").edit().putString("time", "30 sec").apply();
        RecordTimeActivity screen = Robolectric.buildActivity(RecordTimeActivity.class).setup().get();
        assertEquals(Color.RED, ((ColorDrawable) screen.linearLayoutThirtySecond.getBackground()).getColor());
        assertEquals(Color.WHITE, screen.textViewThirtySecond.getCurrentTextColor());
        assertNull(screen.linearLayouFiveMinute.getBackground());
        // A tap on the five-minute text stores the label "5 min" and closes the screen.
        screen.textViewFiveMinute.performClick();
        assertEquals("5 min", prefs("timer").getString("time", null));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void drawerShowsDeviceIdRestoresAndSavesSwitchesAndOpensScreens() {
        // The label is "Device ID:" followed directly by this secure ANDROID_ID value.
        Settings.Secure.putString(Device.app().getContentResolver(), Settings.Secure.ANDROID_ID, "drawer-phone");
        // All four switches are seeded. Because screenTimeout is "on", the window should keep the
        // screen on as soon as setup ends.
        prefs("switch").edit().putString("pLog", "on").putString("CSV", "off").putString("wakeLock", "off").putString("screenTimeout", "on").apply();
        // The drawer only passes these altitudes on; they reappear in the intent that starts the
        // altitude screen.
        Intent intent = new Intent(Device.app(), sideDrawer.class).putExtra("GPSAltitudeValue", 80f).putExtra("UserAltitudeValue", 160f);
        sideDrawer drawer = Robolectric.buildActivity(sideDrawer.class, intent).setup().get();
        assertEquals("Device ID:drawer-phone", drawer.lblDeviceID.getText().toString());
        assertTrue(drawer.switchpLog.isChecked());
        assertFalse(drawer.switchCSV.isChecked());
        assertFalse(drawer.switchWakeLock.isChecked());
        assertTrue(drawer.switchScreenTimeout.isChecked());
        assertTrue(keepsScreenOn(drawer));

        // Each click flips a switch and at once stores "on" or "off" under its key.
        drawer.switchpLog.performClick();
        drawer.switchCSV.performClick();
        assertEquals("off", prefs("switch").getString("pLog", null));
        assertEquals("on", prefs("switch").getString("CSV", null));
        drawer.switchWakeLock.performClick();
        // A new wake lock is taken on each switch-on, so the latest one is fetched again after
        // each acquire.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        assertEquals("on", prefs("switch").getString("wakeLock", null));
        drawer.switchWakeLock.performClick();
        assertFalse(lock.isHeld());
        // This third click acquires a fresh lock. A second drawer then restores its switch as "on"
        // from preferences, and its click releases the lock that the first drawer took.
        drawer.switchWakeLock.performClick();
        lock = ShadowPowerManager.getLatestWakeLock();
        Robolectric.buildActivity(sideDrawer.class, intent).setup().get().switchWakeLock.performClick();
        assertFalse(lock.isHeld());
        drawer.switchScreenTimeout.performClick();
        assertFalse(keepsScreenOn(drawer));
        assertEquals("off", prefs("switch").getString("screenTimeout", null));

        // Handlers are called with a null view, so none of them may use their argument.
        drawer.setRecordIntervalTapped(null);
        assertEquals(RecordTimeActivity.class.getName(), Device.opened());
        drawer.setStationaryAltitudeTapped(null);
        // The altitude screen's intent is read directly because its extras must carry 80 and 160.
        Intent altitude = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(SetStationaryAltitudeActivity.class.getName(), altitude.getComponent().getClassName());
        assertEquals(80f, altitude.getFloatExtra("GPSAltitudeValue", 0), 0);
        assertEquals(160f, altitude.getFloatExtra("UserAltitudeValue", 0), 0);
        drawer.btnCalibrationSettingsTapped(null);
        assertEquals(CallibrationSettings.class.getName(), Device.opened());
        drawer.btnViewPressureTrendsTapped(null);
        assertEquals(TrendsActivity.class.getName(), Device.opened());
        drawer.btnDeviceNetworkTapped(null);
        assertEquals(DeviceNetwork.class.getName(), Device.opened());
        // Opening any of these screens leaves the drawer finishing.
        assertTrue(drawer.isFinishing());
    }

    @Test
    public void closeAppResetsRecordingAndEndsTheProcess() throws Exception {
        // Closing the app ends its process, so it runs in a child JVM on this run's class path;
        // here only the exit code and the output are seen.
        Process jvm = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Drobolectric.usePreinstrumentedJars=false",
                "-cp", System.getProperty("surefire.test.class.path"), "org.junit.runner.JUnitCore", CloseApp.class.getName())
                .redirectErrorStream(true).start();
        // All output is read before waitFor, so the child cannot stall on a full pipe. The output
        // also serves as the failure message.
        String output = new String(jvm.getInputStream().readAllBytes());
        assertEquals(output, 1, jvm.waitFor());
        // The child must exit with status 1 and print that recording was reset to notRecording 0.
        assertTrue(output, output.contains("record: notRecording 0"));
    }

    @Test
    public void stationaryAltitudeShowsGpsReferenceSetsUserValueKeepsItWhenEmptyAndGoesBackToGps() {
        // Type "GPS" with value 0, plus a user altitude of 0, leaves the field empty; the GPS
        // extra 80 shows as "80.0 meters".
        prefs("altitude").edit().putString("type", "GPS").putFloat("value", 0).apply();
        Intent intent = new Intent(Device.app(), SetStationaryAltitudeActivity.class).putExtra("GPSAltitudeValue", 80f).putExtra("UserAltitudeValue", 0f);
        SetStationaryAltitudeActivity screen = Robolectric.buildActivity(SetStationaryAltitudeActivity.class, intent).setup().get();
        assertEquals("Current GPS Reference: 80.0 meters", screen.lblGPSCurrentReference.getText().toString());
        assertEquals("", screen.txtAltitude.getText().toString());
        // "150.5" is saved with type "user" and value 150.5.
        screen.txtAltitude.setText("150.5");
        screen.btnSetAltitudeTapped(null);
        assertEquals("user", prefs("altitude").getString("type", null));
        assertEquals(150.5f, prefs("altitude").getFloat("value", 0), 0);
        assertTrue(screen.isFinishing());

        intent.putExtra("UserAltitudeValue", 150.5f);
        screen = Robolectric.buildActivity(SetStationaryAltitudeActivity.class, intent).setup().get();
        assertEquals("150.5", screen.txtAltitude.getText().toString());
        // Both an empty field and an unparsable "-" leave the stored 150.5 unchanged.
        screen.txtAltitude.setText("");
        screen.btnSetAltitudeTapped(null);
        assertEquals(150.5f, prefs("altitude").getFloat("value", 0), 0);
        screen.txtAltitude.setText("-");
        screen.btnSetAltitudeTapped(null);
        assertEquals(150.5f, prefs("altitude").getFloat("value", 0), 0);
        // Going back to GPS writes value 0. The -1 default tells a stored 0 apart from a missing
        // key.
        screen.btnUseGPSAltitudeTapped(null);
        assertEquals("GPS", prefs("altitude").getString("type", null));
        assertEquals(0f, prefs("altitude").getFloat("value", -1), 0);
    }

    @Test
    public void calibrationShowsStoredPressureSavesOffsetIgnoresEmptyFieldAndClears() {
        // Status "off" makes the calibrated label "----". The stored pressure 1000 shows as
        // "1000.0".
        prefs("offset").edit().putString("status", "off").putFloat("value", 0).putFloat("pressure", 1000f).apply();
        CallibrationSettings screen = Robolectric.buildActivity(CallibrationSettings.class).setup().get();
        assertEquals("1000.0", screen.lblCurrentStationPressure.getText().toString());
        assertEquals("----", screen.lblCalibratedStationPressure.getText().toString());
        // Tapping with an empty field, then with "-", stores nothing, so the status stays "off".
        screen.calculateOffsetTapped(null);
        screen.txtOffset.setText("-");
        screen.calculateOffsetTapped(null);
        assertEquals("off", prefs("offset").getString("status", null));
        // An offset of 2.5 gives 1000 + 2.5 = "1002.5 (mb)". Reopening the screen shows "1002.5"
        // with no unit.
        screen.txtOffset.setText("2.5");
        screen.calculateOffsetTapped(null);
        assertEquals("1002.5 (mb)", screen.lblCalibratedStationPressure.getText().toString());
        assertEquals("on", prefs("offset").getString("status", null));
        assertEquals(2.5f, prefs("offset").getFloat("value", 0), 0);

        screen = Robolectric.buildActivity(CallibrationSettings.class).setup().get();
        assertEquals("2.5", screen.txtOffset.getText().toString());
        assertEquals("1002.5", screen.lblCalibratedStationPressure.getText().toString());
        screen.btnClearOffsettapped(null);
        assertEquals("----", screen.lblCalibratedStationPressure.getText().toString());
        assertEquals("off", prefs("offset").getString("status", null));
        // Clearing the offset sets the status to "off" and the value to 0. The -1 default shows
        // that a 0 was really stored.
        assertEquals(0f, prefs("offset").getFloat("value", -1), 0);
    }

    @Test
    public void forecastLoadsPageForTheFixStoredByMainScreen() {
        // Location is granted before launch so that the main screen takes the fix given next.
        shadowOf(Device.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainActivity> controller = MainActivityTest.launch();
        // Only latitude and longitude reach the forecast URL; the altitude of 10 does not.
        Device.fix(40.5, -75.25, 10);
        controller.get().notificationTimer.cancel();
        controller.get().btnViewForecastTapped(null);
        // The intent the main screen started is used to build the forecast screen, so it carries
        // whatever the main screen put into it.
        ViewForecast forecast = Robolectric.buildActivity(ViewForecast.class, shadowOf(Device.app()).getNextStartedActivity()).setup().get();
        assertEquals("https://www.weather-service.example/forecastlog.php?lat=40.5&lon=-75.25", shadowOf(forecast.webView).getLastLoadedUrl());
        controller.pause().stop().destroy();
    }

    @Test
    public void screensKeepScreenOnWhenSwitchIsOn() {
        Device.pressureSensor();
        // Only screenTimeout is on, so the flag checked below can come from that switch alone.
        prefs("switch").edit().putString("pLog", "off").putString("CSV", "off").putString("wakeLock", "off").putString("screenTimeout", "on").apply();
        for (Class<? extends Activity> screen : Arrays.asList(MainActivity.class, sideDrawer.class, RecordTimeActivity.class,
                SetStationaryAltitudeActivity.class, CallibrationSettings.class, TrendsActivity.class, DownloadCSV.class,
                DeviceNetwork.class, AddDevice.class, MapsActivity.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            assertTrue(screen.getName(), keepsScreenOn(controller.get()));
            // Each screen is torn down before the next one is built.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void wakefulReceiverOpensMainScreen() {
        Device.app().sendBroadcast(new Intent(Device.app(), wakeFulReceiver.class));
        // Device.idle() runs before the check, so the broadcast has been delivered and handled by
        // then.
        Device.idle();
        assertEquals(MainActivity.class.getName(), Device.opened());
    }

    @Test
    public void rowScreensShowTheirRows() {
        // Each row screen is only checked for one view its layout should contain.
        assertNotNull(Robolectric.buildActivity(CellRPI.class).setup().get().findViewById(R.id.lblDewPoint));
        assertNotNull(Robolectric.buildActivity(CellAddDevice.class).setup().get().findViewById(R.id.lblType));
        assertNotNull(Robolectric.buildActivity(CellDeviceNetwork.class).setup().get().findViewById(R.id.imgGeoLocation));
    }
}
