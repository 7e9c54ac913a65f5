package com.telnolio.pressurelog;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's start command, not one of the tests: Android (here Robolectric) starts the manifest's
 * launcher activity, MainActivity, with location granted; the device delivers the barometer reading
 * and GPS fix given as -Dpressure, -Dlat, -Dlon and -Daltitude, the servers' stand-in answers the
 * weather, and this prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Device.servers();
        shadowOf(Device.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainActivity> controller = MainActivityTest.launch();
        MainActivity main = controller.get();
        float pressure = Float.parseFloat(System.getProperty("pressure", "1013.25"));
        Device.fix(Double.parseDouble(System.getProperty("lat", "40.7128")), Double.parseDouble(System.getProperty("lon", "-74.006")),
                Double.parseDouble(System.getProperty("altitude", "10")));
        Device.reading(pressure);
        String station = MainActivityTest.text(main, R.id.lblPressure);
        main.btnSeaLevelClicked(null);
        Device.reading(pressure);
        Device.until(() -> !MainActivityTest.text(main, R.id.lblWeather).equals("Acquiring Data"));
        System.out.println("\n== PressureLog main screen\nStation pressure (mb): " + station
                + "\nSea-level pressure (mb): " + MainActivityTest.text(main, R.id.lblPressure)
                + "\nAltitude: " + MainActivityTest.text(main, R.id.lblAltitude).replace("\n", ", ")
                + "\nWeather: " + MainActivityTest.text(main, R.id.lblWeather)
                + "\nTemperature: " + MainActivityTest.text(main, R.id.lblTemperature)
                + "\nDew point: " + MainActivityTest.text(main, R.id.lblDewpoint)
                + "\nHumidity: " + MainActivityTest.text(main, R.id.lblHumidity)
                + "\nWind: " + MainActivityTest.text(main, R.id.lblWindSpeed)
                + "\nVisibility: " + MainActivityTest.text(main, R.id.lblVisibility) + "\n");
        main.notificationTimer.cancel();
        controller.pause().stop().destroy();
    }
}
