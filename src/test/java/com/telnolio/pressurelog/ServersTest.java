/*
 * Runs the screens and services that fetch or send data over HTTP against the local test server.
 * Device.servers starts that server before every test, and its data file supplies the expected
 * weather and station values. Readings for a device are seeded by upload, a GET to the server's
 * insert endpoint, and stored devices by store, which writes the device table directly. The
 * requests finish on worker threads, so results are awaited with Device.until. Tests that snapshot
 * Device.dispatchers first end by waiting until no worker thread outside that snapshot is alive,
 * proving the closed screen stopped its request queues.
 */
package com.telnolio.pressurelog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The screens and services that talk to the servers, here their stand-in (stubs/server).
 */
@RunWith(RobolectricTestRunner.class)
public class ServersTest {

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Files a reading for deviceId on the server through the proxy settings, so later lookups for
     * that ID find it. The values go into the query string as given, so they must not contain
     * characters that need escaping.
     */
    static void upload(String deviceId, String station, String seaLevel, String lat, String lon) throws Exception {
        Device.get("http://pressure-station.example/mapUI/insertmobile.php?station_pressure_mb=" + station + "&slp_pressure_mb=" + seaLevel
                + "&gps_lat=" + lat + "&gps_lon=" + lon + "&device_id=" + deviceId);
    }

    /** Stores a device as AddDevice does. */
    static void store(String deviceId, String type) {
        ContentValues values = new ContentValues();
        values.put(DeviceDataContract.DeviceEntry.COLUMN_NAME_DEVICEID, deviceId);
        values.put(DeviceDataContract.DeviceEntry.COLUMN_NAME_TYPE, type);
        // The helper is closed once the insert is done. If this is the first open, onCreate has
        // already made the table.
        try (SQLHelper helper = new SQLHelper(Device.app())) {
            helper.getWritableDatabase().insert(DeviceDataContract.DeviceEntry.TABLE_NAME, null, values);
        }
    }

    /**
     * Returns the latest dialog's message, or an empty string when no dialog has been shown. This
     * lets polling callers compare with equals before any alert appears.
     */
    static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? "" : text(dialog.getWindow().getDecorView(), android.R.id.message);
    }

    /** The rows of a list, by the text of their lblDeviceID. */
    static Map<String, View> rows(ListAdapter adapter) {
        // Each row is inflated fresh, because getView gets no view to reuse. A later row with the
        // same label replaces an earlier one in the map.
        Map<String, View> rows = new HashMap<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, null);
            rows.put(text(row, R.id.lblDeviceID), row);
        }
        return rows;
    }

    /**
     * Runs before each test. Device.servers starts a server only if nothing is listening on the
     * port yet.
     */
    @Before
    public void servers() throws Exception {
        Device.servers();
    }

    /**
     * A location at 40.7, -74.0 makes the main screen fetch weather from the server. The labels
     * must show that entry's values with their units. The screen must stop its request queue
     * threads once it is destroyed.
     */
    @Test
    public void mainScreenShowsWeatherNearestToTheFix() throws Exception {
        Set<Thread> dispatchers = Device.dispatchers();
        shadowOf(Device.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainActivity> controller = MainActivityTest.launch();
        MainActivity main = controller.get();
        Device.fix(40.7, -74.0, 10);
        Device.until(() -> MainActivityTest.text(main, R.id.lblWeather).equals("Partly Cloudy"));
        assertEquals("41\u00B0", MainActivityTest.text(main, R.id.lblTemperature));
        assertEquals("27\u00B0", MainActivityTest.text(main, R.id.lblDewpoint));
        assertEquals("58%", MainActivityTest.text(main, R.id.lblHumidity));
        assertEquals("7 MPH", MainActivityTest.text(main, R.id.lblWindSpeed));
        assertEquals("10 Miles", MainActivityTest.text(main, R.id.lblVisibility));
        main.networkCallWeather(); // the weather timer's next ticks
        main.networkCallWeather();
        main.notificationTimer.cancel();
        controller.pause().stop().destroy();
        // Polls until every live dispatcher thread was already alive before the test started.
        Device.until(() -> dispatchers.containsAll(Device.dispatchers()));
    }

    @Test
    public void pressureServiceUploadsItsReadingWhenPlogIsOn() throws Exception {
        // ANDROID_ID supplies the device ID the upload is filed under. CSV is off, so only the
        // upload runs.
        Settings.Secure.putString(Device.app().getContentResolver(), Settings.Secure.ANDROID_ID, "upload-phone");
        Device.app().getSharedPreferences("switch", 0).edit().putString("pLog", "on").putString("CSV", "off").apply();
        Robolectric.buildService(PressureService.class, RecordingTest.pressureService()).create().startCommand(0, 1);
        Device.reading(1000f);
        String url = "http://api-host.example/mapUI/mobileapi.php?action=last_position&device_id=upload-phone";
        // The lookup answers with a bare newline until a reading exists, so the poll waits for any
        // other answer. A failed request ends the test at once rather than counting as not ready.
        Device.until(() -> {
            try {
                return !Device.get(url).equals("\n");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JSONObject reading = new JSONObject(Device.get(url));
        // The uploaded values are the raw 1000 mb reading and its sea-level value of 1010 for the
        // service intent's 80 m altitude, sent as strings with one decimal.
        assertEquals("1000.0", reading.getString("station_pressure_mb"));
        assertEquals("1010.0", reading.getString("slp_pressure_mb"));
        assertEquals("40.0", reading.getString("lat"));
        assertEquals("-75.1", reading.getString("lng"));
    }

    /**
     * An empty ID raises an alert straight away. IDs the server knows are stored with the type of
     * the button tapped, pLog or rpi, and appear in the list. An unknown ID and an ID already
     * stored each raise an alert and add no row. The top and map buttons open the device network
     * and map screens.
     */
    @Test
    public void addDeviceStoresKnownIdsAndAlertsForEmptyUnknownAndStoredOnes() throws Exception {
        upload("add-phone", "1009.5", "1019.5", "40.1", "-74.2");
        AddDevice screen = Robolectric.buildActivity(AddDevice.class).setup().get();
        screen.btnAddPlogDeviceTapped(null);
        assertEquals("Please enter deviceID", alert());
        screen.txtDeviceID.setText("add-phone");
        screen.btnAddPlogDeviceTapped(null);
        // Adding waits for the server's answer, so the list count is polled.
        Device.until(() -> screen.listview.getAdapter().getCount() == 1);
        screen.txtDeviceID.setText("garage-station");
        screen.btnAddRPIdeviceTapped(null);
        Device.until(() -> screen.listview.getAdapter().getCount() == 2);
        Map<String, View> rows = rows(screen.listview.getAdapter());
        assertEquals("Type: pLog", text(rows.get("Device ID: add-phone"), R.id.lblType));
        assertEquals("Type: rpi", text(rows.get("Device ID: garage-station"), R.id.lblType));

        screen.txtDeviceID.setText("nobody");
        screen.btnAddPlogDeviceTapped(null);
        Device.until(() -> alert().equals("DeviceID is not Valid!"));
        screen.btnAddRPIdeviceTapped(null);
        screen.txtDeviceID.setText("garage-station");
        screen.btnAddRPIdeviceTapped(null);
        Device.until(() -> alert().equals("deviceID already added!"));
        assertEquals(2, screen.listview.getAdapter().getCount());

        screen.btnTopTapped(null);
        assertEquals(DeviceNetwork.class.getName(), Device.opened());
        screen.btnMapTapped(null);
        assertEquals(MapsActivity.class.getName(), Device.opened());
    }

    /**
     * Each stored device gets one row: the phone from its uploaded reading, the station from the
     * server's data. The phone's update time is not set by the test, so only its start is
     * compared. Tapping a row's location icon opens the map with that row's latitude and longitude
     * as strings. Refresh reloads the same two rows, and settings opens the add screen.
     */
    @Test
    public void deviceNetworkShowsEachDevicesLatestReadingRefreshesAndOpensMapOnDevice() throws Exception {
        upload("net-phone", "1009.5", "1019.5", "40.1", "-74.2");
        store("net-phone", "pLog");
        store("hilltop", "rpi");
        Set<Thread> dispatchers = Device.dispatchers();
        ActivityController<DeviceNetwork> controller = Robolectric.buildActivity(DeviceNetwork.class).setup();
        DeviceNetwork screen = controller.get();
        Device.until(() -> screen.listview.getAdapter().getCount() == 2);
        Map<String, View> rows = rows(screen.listview.getAdapter());
        View phone = rows.get("Device ID: net-phone");
        assertEquals("Station: 1009.5(mb)  SLP: 1019.5(mb)", text(phone, R.id.lblPressure));
        assertTrue(text(phone, R.id.textView33).startsWith("Last update:: 20"));
        View station = rows.get("Device ID: hilltop");
        assertEquals("Last update:: 2026-12-17 09:00:00", text(station, R.id.textView33));
        assertEquals("985.40(mb)", text(station, R.id.lblStationPressure));
        assertEquals("1016.10(mb)", text(station, R.id.lblSeaLevelPressure));
        assertEquals("35.6(F)", text(station, R.id.lblTemp));
        assertEquals("70(%)", text(station, R.id.lblHumidity));
        assertEquals("26.8(F)", text(station, R.id.lblDewPoint));

        phone.findViewById(R.id.imgGeoLocation).performClick();
        Intent map = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("40.1", map.getStringExtra("lat"));
        assertEquals("-74.2", map.getStringExtra("lon"));

        screen.btnRefreshTapped(null);
        Device.until(() -> screen.listview.getAdapter().getCount() == 2);
        screen.btnSettingsTapped(null);
        assertEquals(AddDevice.class.getName(), Device.opened());
        controller.pause().stop().destroy();
        Device.until(() -> dispatchers.containsAll(Device.dispatchers()));
    }

    /**
     * The map first places a marker for the user from the LatAndLon preferences and centres the
     * camera there. The map timer then fetches the stored devices, replacing their markers on
     * later ticks and filing each marker's data under its ID. A phone marker whose window is open
     * is kept. After the timer is cancelled there must be exactly three markers, so the replaced
     * ones were removed.
     */
    @Test
    public void mapShowsUserAndRefreshedDeviceMarkersWithInfoWindowsAndCameraOnUserOrDevice() throws Exception {
        upload("map-phone", "1009.5", "1019.5", "40.1", "-74.2");
        store("map-phone", "pLog");
        store("garage-station", "rpi");
        Settings.Secure.putString(Device.app().getContentResolver(), Settings.Secure.ANDROID_ID, "map-user");
        Device.app().getSharedPreferences("LatAndLon", 0).edit().putFloat("lat", 40.7f).putFloat("lon", -74.0f).putFloat("altitude", 80f).apply();
        Device.pressureSensor();
        Set<Thread> dispatchers = Device.dispatchers();
        ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class).setup();
        MapsActivity maps = controller.get();
        // The one-slot array carries the map out of the callback, and the idle lets the callback
        // run.
        GoogleMap[] map = new GoogleMap[1];
        maps.mapFragment.getMapAsync(googleMap -> map[0] = googleMap);
        Device.idle();
        Marker user = map[0].markers.get(0);
        assertEquals(40.7, user.position.latitude, 1e-4);
        assertEquals(-74.0, user.position.longitude, 1e-4);
        assertEquals(40.7, map[0].camera.target.latitude, 1e-4);

        Device.until(() -> maps.plogMarkerObject.containsKey("map-phone") && maps.rpiMarkerObject.containsKey("garage-station"));
        Marker first = maps.plogMarkerObject.get("map-phone");
        // Waits for a tick that has replaced the first phone marker and filed the new marker's
        // data under its ID.
        Device.until(() -> maps.plogMarkerObject.get("map-phone") != first && maps.markerPlog.containsKey(maps.plogMarkerObject.get("map-phone").getId()));
        Marker kept = maps.plogMarkerObject.get("map-phone");
        kept.showInfoWindow(); // an open window keeps its marker, and its data, through later ticks
        // Two further ticks must each replace the station marker.
        for (int tick = 0; tick < 2; tick++) {
            Marker station = maps.rpiMarkerObject.get("garage-station");
            Device.until(() -> maps.rpiMarkerObject.get("garage-station") != station);
        }
        maps.timerMaps.cancel();
        // Polls until both current markers have data filed under their IDs.
        Device.until(() -> maps.markerPlog.containsKey(kept.getId()) && maps.markerRpi.containsKey(maps.rpiMarkerObject.get("garage-station").getId()));
        assertSame(kept, maps.plogMarkerObject.get("map-phone"));
        assertEquals(3, map[0].markers.size());

        // Info windows are drawn into the map fragment's view, so their labels are read from it.
        // After three windows are shown in turn, that view must hold one child.
        ViewGroup mapView = (ViewGroup) maps.mapFragment.getView();
        maps.plogMarkerObject.get("map-phone").showInfoWindow();
        assertEquals("Device ID: map-phone", text(mapView, R.id.lblDeviceID));
        assertEquals("Station: 1009.5(mb)  SLP: 1019.5(mb)", text(mapView, R.id.lblPressure));
        maps.rpiMarkerObject.get("garage-station").showInfoWindow();
        assertEquals("42.3(F)", text(mapView, R.id.lblTemp));
        assertEquals("1014.20(mb)", text(mapView, R.id.lblSeaLevelPressure));
        // The user's window shows the live barometer reading, and its sea-level value uses the
        // stored 80 m altitude: 1000.0 and 1010.0.
        Device.reading(1000f);
        user.showInfoWindow();
        assertEquals("Device ID: map-user", text(mapView, R.id.lblDeviceID));
        assertEquals("Station: 1000.0(mb)  SLP: 1010.0(mb)", text(mapView, R.id.lblPressure));
        assertEquals(1, mapView.getChildCount());

        maps.btnDeviceNetworkTapped(null);
        assertEquals(DeviceNetwork.class.getName(), Device.opened());
        // Destroying the map screen must unregister it from the barometer.
        controller.pause().stop().destroy();
        assertFalse(shadowOf(Device.app().getSystemService(SensorManager.class)).hasListener(maps));

        // When opened with lat and lon extras, as the device network's location icon does, the
        // camera centres on that device instead of the user.
        Intent onDevice = new Intent(Device.app(), MapsActivity.class).putExtra("lat", "40.1").putExtra("lon", "-74.2");
        controller = Robolectric.buildActivity(MapsActivity.class, onDevice).setup();
        controller.get().mapFragment.getMapAsync(googleMap -> map[0] = googleMap);
        Device.idle();
        assertEquals(40.1, map[0].camera.target.latitude, 1e-4);
        assertEquals(-74.2, map[0].camera.target.longitude, 1e-4);
        controller.pause().stop().destroy();
        Device.until(() -> dispatchers.containsAll(Device.dispatchers()));
    }

    /**
     * Trends for this phone's ANDROID_ID come from its uploads on the server, and with a single
     * upload every difference shows N/A. After a second upload 1.5 mb lower, every window from one
     * minute to a day shows 1008.5 − 1010 = −1.5 in red. The live reading shows in mb. After a
     * third upload of 1012.0, the day's difference is 1012.0 − 1010.0 = 2.0, shown in green.
     */
    @Test
    public void trendsShowThisDevicesDifferencesRedWhenFallingGreenOtherwiseAndLivePressure() throws Exception {
        Settings.Secure.putString(Device.app().getContentResolver(), Settings.Secure.ANDROID_ID, "trend-phone");
        upload("trend-phone", "1010.0", "1020.0", "40.1", "-74.2");
        Device.pressureSensor();
        Set<Thread> dispatchers = Device.dispatchers();
        ActivityController<TrendsActivity> controller = Robolectric.buildActivity(TrendsActivity.class).setup();
        TrendsActivity trends = controller.get();
        // The queue only exists after setup, so it is polled for before a listener can be added.
        // The listener counts finished requests, so the first networkCall can be awaited by that
        // count.
        Device.until(() -> trends.queueTrends != null);
        int[] answered = {0};
        trends.queueTrends.addRequestFinishedListener(request -> answered[0]++);
        trends.networkCall(); // one reading, so no differences yet
        Device.until(() -> answered[0] > 0);
        assertEquals("N/A", trends.lblOneMinute.getText().toString());

        upload("trend-phone", "1008.5", "1018.5", "40.1", "-74.2");
        Device.reading(1000f);
        trends.networkCall(); // the timer's next tick, which shows the reading
        Device.until(() -> trends.lblPressure.getText().toString().equals("1000.00 (mb)"));
        for (TextView label : new TextView[] {trends.lblOneMinute, trends.lblFiveMinute, trends.lblTenMinute, trends.lblThirtyMinute,
                trends.lblOneHour, trends.lblSixHour, trends.lblTwelveHour, trends.lblTwentyFourHour}) {
            assertEquals("-1.5000000", label.getText().toString());
            assertEquals(Color.RED, label.getCurrentTextColor());
        }
        assertTrue(trends.lblLastUpdate.getText().toString().startsWith("Last update: 20"));

        upload("trend-phone", "1012.0", "1022.0", "40.1", "-74.2");
        trends.networkCall();
        Device.until(() -> trends.lblTwentyFourHour.getText().toString().equals("2.0000000"));
        assertEquals(Color.GREEN, trends.lblTwentyFourHour.getCurrentTextColor());
        controller.pause().stop().destroy();
        Device.until(() -> dispatchers.containsAll(Device.dispatchers()));
    }
}
