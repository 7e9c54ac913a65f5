package com.telnolio.pressurelog;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Run in a JVM of its own by SettingsScreensTest, since closing the app ends the JVM: prints the
 * recording state as the JVM ends.
 */
@RunWith(RobolectricTestRunner.class)
public class CloseApp {
    @Test
    public void close() {
        final SharedPreferences record = Device.app().getSharedPreferences("record", 0);
        record.edit().putString("recording", "recording").putString("timestamp", "2026-12-17 10:00:00.0").apply();
        sideDrawer drawer = Robolectric.buildActivity(sideDrawer.class).setup().get();
        Runtime.getRuntime().addShutdownHook(new Thread(() ->
                System.out.println("record: " + record.getString("recording", null) + " " + record.getString("timestamp", null))));
        drawer.closeApplicationButtonTapped(null);
    }
}
