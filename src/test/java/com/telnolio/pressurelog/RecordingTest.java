/*
 * Covers recording from the main screen's record button to PressureService, and the CSV folder
 * screen. The record button is tapped again as each of its conditions is met in turn: an interval,
 * then a storage option, then a GPS location. PressureService is also started directly with a
 * fixed intent, to check the CSV row it appends with and without the storage permission.
 */
package com.telnolio.pressurelog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    /**
     * Returns the resource ID that the record button's drawable was created from, which tells the
     * record image from the stop image.
     */
    static int image(MainActivity main) {
        return shadowOf(((ImageView) main.findViewById(R.id.imgRecord)).getDrawable()).getCreatedFromResId();
    }

    /** PressureService's start, with the extras MainActivity's recording timer gives it after a fix. */
    static Intent pressureService() {
        // Here the feet value is given already rounded to 262.5, while the activity sends the
        // unrounded 262.467 for 80 m.
        return new Intent(Device.app(), PressureService.class).putExtra("feet", 262.5f).putExtra("altitude", 80f)
                .putExtra("lat", 40f).putExtra("lon", -75.1f).putExtra("timeStamp", "2026-12-17 10:00:00.0");
    }

    @Test
    public void recordAsksIntervalThenStorageThenStartsPressureServiceWithFixAndStopsOnNextTap() throws Exception {
        shadowOf(Device.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> controller = MainActivityTest.launch();
        MainActivity main = controller.get();
        // With no interval chosen yet, the tap only opens the interval screen.
        main.btnRecordClicked(null);
        assertEquals(RecordTimeActivity.class.getName(), Device.opened());

        Device.app().getSharedPreferences("timer", 0).edit().putString("time", "10 sec").apply();
        // With an interval set but the CSV switch off, the tap only shows the storage alert, and
        // the button keeps its record image.
        main.btnRecordClicked(null);
        assertEquals("Please select a data storage option from side drawer",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(R.drawable.record, image(main));

        Device.fix(40.0, -75.1, 80);
        // The first location starts NotificationService. Its timer is cancelled and the started
        // services are cleared, so the next poll finds only the service the record tap starts.
        Device.until(() -> shadowOf(Device.app()).peekNextStartedService() != null);
        main.notificationTimer.cancel();
        shadowOf(Device.app()).clearStartedServices();
        Device.app().getSharedPreferences("switch", 0).edit().putString("CSV", "on").apply();
        main.btnRecordClicked(null);
        Device.until(() -> shadowOf(Device.app()).peekNextStartedService() != null);
        Intent service = shadowOf(Device.app()).getNextStartedService();
        assertEquals(PressureService.class.getName(), service.getComponent().getClassName());
        assertEquals(80f, service.getFloatExtra("altitude", 0), 0);
        assertEquals(262.467f, service.getFloatExtra("feet", 0), 0.001);
        assertEquals(40f, service.getFloatExtra("lat", 0), 0);
        assertEquals(-75.1f, service.getFloatExtra("lon", 0), 0);
        // The timestamp extra must match the one the tap saved in the record preferences.
        assertEquals(Device.app().getSharedPreferences("record", 0).getString("timestamp", null), service.getStringExtra("timeStamp"));
        assertEquals(R.drawable.stop, image(main));
        // Starting a recording with CSV on creates the PressureLog folder on external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "PressureLog").isDirectory());

        // A tap while recording stops it, stores notRecording and restores the record image.
        main.btnRecordClicked(null);
        assertEquals("notRecording", Device.app().getSharedPreferences("record", 0).getString("recording", null));
        assertEquals(R.drawable.record, image(main));
        controller.pause().stop().destroy();
    }

    /**
     * Without the write permission, the service takes the reading but creates no file. After the
     * grant, a second run appends exactly one row. Split on semicolons, and after the unchecked
     * first field, it holds: station and sea-level mb; both again in inHg (1000 / 33.86 ≈ 29.53,
     * 1010 / 33.86 ≈ 29.8253); altitude in metres and feet; latitude; longitude; and the
     * ANDROID_ID. With pLog off, no upload is attempted.
     */
    @Test
    public void pressureServiceAppendsCsvRowOnlyWithStoragePermission() throws Exception {
        Settings.Secure.putString(Device.app().getContentResolver(), Settings.Secure.ANDROID_ID, "csv-phone");
        Device.app().getSharedPreferences("switch", 0).edit().putString("pLog", "off").putString("CSV", "on").apply();
        Intent intent = pressureService();
        File csv = new File(Environment.getExternalStorageDirectory(), "PressureLog/PressureLog.csv");
        Robolectric.buildService(PressureService.class, intent).create().startCommand(0, 1);
        Device.reading(1000f);
        assertFalse(csv.exists());

        shadowOf(Device.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildService(PressureService.class, intent).create().startCommand(0, 2);
        Device.reading(1000f);
        List<String> rows = Files.readAllLines(csv.toPath());
        assertEquals(1, rows.size());
        assertEquals(Arrays.asList("1000.0", "1010.0", "29.53", "29.8253", "80.0", "262.5", "40.0", "-75.1", "csv-phone"),
                Arrays.asList(rows.get(0).split(";")).subList(1, 10));
    }

    /**
     * The drawer's CSV button starts DownloadCSV, and the screen is built from that started
     * intent. Opening the folder must start a chooser wrapping a GET_CONTENT intent whose data
     * path is the folder. Clearing must delete its files but keep the folder.
     */
    @Test
    public void drawerOpensCsvFolderScreenThatOffersFolderAndClearsIt() throws Exception {
        Robolectric.buildActivity(sideDrawer.class).setup().get().btnDownloadCSVTapped(null);
        DownloadCSV screen = Robolectric.buildActivity(DownloadCSV.class, shadowOf(Device.app()).getNextStartedActivity()).setup().get();
        File folder = new File(Environment.getExternalStorageDirectory(), "PressureLog");
        // The folder and a file are made only after the screen exists, so the clear step has a
        // file to delete.
        folder.mkdirs();
        Files.writeString(new File(folder, "PressureLog.csv").toPath(), "row\n");

        screen.btnOpenCSVDirectoryTapped(null);
        Intent chooser = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent content = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals(folder.getPath(), content.getData().getPath());

        screen.btnClearCSVDirectoryTapped(null);
        assertTrue(folder.isDirectory());
        assertEquals(0, folder.list().length);
    }
}
