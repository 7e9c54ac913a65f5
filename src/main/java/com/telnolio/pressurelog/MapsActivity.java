package com.telnolio.pressurelog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map screen with one marker for this device and one per row of the Device table, refreshed every
 * 3 seconds. Info windows are filled from markerPlog/markerRpi, looked up by the id of the marker
 * that was tapped.
 */
public class MapsActivity extends FragmentActivity implements OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener, SensorEventListener {
    //Layout element references.
    private GoogleMap mMap;
    RelativeLayout rlTop;

    //Objects which manage map markers created by ui network devices.
    Map<String, PLog> markerPlog;
    Map<String, rpi> markerRpi;
    /**
     * Keyed by deviceID, unlike markerPlog/markerRpi, which are keyed by Marker id. These decide
     * which marker a fresh response replaces.
     */
    Map<String, Marker> plogMarkerObject;
    Map<String, Marker> rpiMarkerObject;

    /**
     * Stay 0 unless onMapReady finds a saved location, so with none the user marker sits at 0,0.
     */
    float userLat;
    float userLon;
    LatLng userLocation; //Stores user location in lat and lng
    LatLng networkDeviceLocation; //Stores network device location in lat and lng.

    //Database helper.
    SQLHelper helper;

    //Sensors and Sensor Manager objects.
    private SensorManager mSensorManager; //Sensor manager
    private Sensor mPressure; //Sensor object
    private SensorManager sensorManager = null; //Sensor manager
    private Sensor sensor = null;   //Sensor object

    //Float values for getting recent sensor data.
    float pressure; //Stores most recent station pressure in mb.
    float pressureSlp;  //Stores most recent sea level pressure value.
    float pressureOriginal; //Stores most recent station pressure before the offset is applied. Not used.
    float altitudeValue; //Stores the altitude value.

    //Network queue objects.
    RequestQueue queueplot;
    RequestQueue queuepLog;
    RequestQueue queueRPI;

    String latitudeIntent; //Stores lat from intent.
    String longitudeIntent; //Stroes lon from intent.
    String android_id; //Unique device ID from Android.

    Timer timerMaps; //Timer object which will apply periodic data fetches to the UI.
    SupportMapFragment mapFragment; //Map

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        //Check preferences to determine state of the screen timeout switch.
        SharedPreferences prefsSwitchFlag = getSharedPreferences("switch", Context.MODE_PRIVATE);
        String restoredStringSwitchFlag = prefsSwitchFlag.getString("screenTimeout", null);
        if (restoredStringSwitchFlag != null){
            if (prefsSwitchFlag.getString("screenTimeout", null).equals("on")){
                getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

        //Initializes ui view elements and objects for managing the network devices.
        rlTop = findViewById(R.id.relativeLayoutTop);
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        markerPlog = new HashMap<String, PLog>();
        markerRpi= new HashMap<String, rpi>();
        plogMarkerObject = new HashMap<String, Marker>();
        rpiMarkerObject = new HashMap<String, Marker>();
        userLat = 0;
        userLon = 0;
        helper = new SQLHelper(this);

        //Initializes and starts the pressure sensor for the user device marker info window.
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mPressure = mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        // Readings feed pressure and pressureSlp, which the user-device info window shows.
        sensorManager.registerListener(this, sensor,SensorManager.SENSOR_DELAY_NORMAL);

        //Checks location preferences to get altitude for sea level calculation.
        SharedPreferences prefsLatAndLon = getSharedPreferences("LatAndLon", Context.MODE_PRIVATE);
        // A saved lat of exactly 0 counts as no location. altitudeValue then stays 0 and SLP
        // equals station pressure.
        float restoredLat = prefsLatAndLon.getFloat("lat", 0);
        if (restoredLat != 0){
            altitudeValue = prefsLatAndLon.getFloat("altitude", 0);
        }

        //If user chose 'show on map' option on the network device screen, intent will populate these values.
        latitudeIntent = getIntent().getStringExtra("lat");
        longitudeIntent = getIntent().getStringExtra("lon");

        //Gets unique android device id.
        android_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

        //Starts timer which will periodically grab data for the user and it's associated network devices.
        timerMaps = new Timer();
        // Delay 0 and period 3000 ms: the first fetch runs at once, then every 3 s on the Timer's
        // own thread until onDestroy cancels it.
        timerMaps.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                getData();
            }
        }, 0, 3000);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        //Sets user location coords from location preferences.
        SharedPreferences prefsLatAndLon = getSharedPreferences("LatAndLon", Context.MODE_PRIVATE);
        float restoredLat = prefsLatAndLon.getFloat("lat", 0);
        // Same rule as onCreate: lat 0 means no saved location.
        if (restoredLat != 0){
            userLat = prefsLatAndLon.getFloat("lat", 0);
            userLon = prefsLatAndLon.getFloat("lon", 0);
        }

        //Sets user map marker icon.
        BitmapDescriptor iconUser = BitmapDescriptorFactory.fromResource(R.drawable.userdevice);

        mMap = googleMap; //Creates map and allows customizations.
        userLocation = new LatLng(userLat, userLon); //Puts loc coords into LatLng.
        // The user marker is never put in markerPlog or markerRpi, so the adapter takes the
        // user-device branch for it.
        mMap.addMarker(new MarkerOptions().position(userLocation).title("User location marker").icon(iconUser)); //Adds map marker at users loc with user device icon.
        mMap.setInfoWindowAdapter(new MyInfoWindowAdapter()); //Allows info window customization.
        mMap.setOnInfoWindowClickListener(this);

        //If there is no lat/lon from the intent, change the camera to focus on the user location. For main menu.
        if (latitudeIntent == null){
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(userLocation, 12.0f)); //Sets the zoom.
        }

        //If there is a lat/lon from the intent, changes the camera to focus on the network device. For main menu.
        else {
            // lon must be present whenever lat is, and both must parse as numbers, or parseFloat
            // throws here.
            networkDeviceLocation = new LatLng(Float.parseFloat(latitudeIntent), Float.parseFloat(longitudeIntent)); //Converts string coos to float and puts them in LatLng.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(networkDeviceLocation, 12.0f)); //Sets the zoom.
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //Cancels the timer which requests network data.
        if (timerMaps != null){
            timerMaps.cancel();
        }
        //Stops listening to the pressure sensor, and the network queues' threads.
        sensorManager.unregisterListener(this);
        if (queuepLog != null){
            queuepLog.stop();
        }
        if (queueRPI != null){
            queueRPI.stop();
        }
    }

    //Network call which gets data for a pLog network device type. Parameter is the deviceID retrieved from the database.
    public void networkCallplog (final String deviceID){
        //Http request with the necessary parameters.
        String url = "http://station-api.example/mapUI/mobileapi.php?action=last_position&device_id=" + deviceID;

        //Queue and request objects. One queue serves every call.
        if (queuepLog == null) queuepLog = Volley.newRequestQueue(this);
        // One request per call; every timer tick calls this again for each pLog row.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // If parsing fails, the error is only printed and the device keeps
                        // whatever marker it already had.
                        try {
                            //Gets a string response from the http request.
                            JSONObject jsonObject = new JSONObject(response);

                            //Gets data field values and parses the json respone to the necessary strings.
                            final String date = jsonObject.getString("date_time");
                            // getString throws JSONException when a field is absent, which skips
                            // this update entirely.
                            final String stationPessure = jsonObject.getString("station_pressure_mb");
                            final String slpPressure = jsonObject.getString("slp_pressure_mb");
                            final String lat = jsonObject.getString("lat");
                            final String lon = jsonObject.getString("lng");

                            //Customizes a map marker object (defined above) with the received json data.
                            final PLog plog = new PLog();
                            plog.deviceID = deviceID;
                            plog.lastUpdate = date;
                            // Values are kept as received. E.g. 1013.2 and 1015.0 give "Station:
                            // 1013.2(mb)  SLP: 1015.0(mb)".
                            plog.pressure = "Station: " + stationPessure + "(mb)  SLP: " + slpPressure + "(mb)";

                            //Allows ui updates.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //Creates a map details object from the json response.
                                    BitmapDescriptor iconNetworkDevice = BitmapDescriptorFactory.fromResource(R.drawable.networkdevice);
                                    LatLng locationNetworkDevice = new LatLng(Float.parseFloat(lat), Float.parseFloat(lon)); //Converts string coos to float and puts them in LatLng.

                                    //If old markers exist from a prior timer call or if markers were removed from DB.
                                    if (plogMarkerObject.size() > 0 ){
                                        //Gets marker from the object based on deviceID and disregards it if the info window is open.
                                        Marker markerToRemove = plogMarkerObject.get(deviceID);

                                        if (markerToRemove != null){
                                            // While the old marker's info window is open it is
                                            // left in place and keeps only this response's data,
                                            // so the open window does not disappear.
                                            if (!markerToRemove.isInfoWindowShown()){
                                                //Removes map marker that exists at that position based on the device id passed to the network call.
                                                markerToRemove.remove();
                                                plogMarkerObject.remove(deviceID);

                                                //Adds the new networkDevice marker and puts the data map objects.
                                                Marker marker = mMap.addMarker(new MarkerOptions().position(locationNetworkDevice).title(" location marker").icon(iconNetworkDevice));
                                                // Each pLog marker has its PLog under its
                                                // Marker id and itself under deviceID; both puts
                                                // happen together.
                                                markerPlog.put(marker.getId(), plog);
                                                plogMarkerObject.put(deviceID, marker);
                                            }
                                            else {
                                                markerPlog.put(markerToRemove.getId(), plog);
                                            }
                                        }

                                        //No markers use this deviceID in the map marker collection, adds the new networkDevice marker and puts the data map objects.
                                        else{
                                            Marker marker = mMap.addMarker(new MarkerOptions().position(locationNetworkDevice).title(" location marker").icon(iconNetworkDevice));
                                            markerPlog.put(marker.getId(), plog);
                                            plogMarkerObject.put(deviceID, marker);
                                        }

                                    }

                                    //Map marker collection is empty, so it creates a marker and add it to the map. Also creates te marker and data objects.
                                    else {
                                        Marker marker = mMap.addMarker(new MarkerOptions().position(locationNetworkDevice).title(" location marker").icon(iconNetworkDevice));
                                        markerPlog.put(marker.getId(), plog);
                                        plogMarkerObject.put(deviceID, marker);
                                    }
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    //If there is a volley error
                },  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        queuepLog.add(stringRequest);
    }

    //Network call for a RPI type. Nearly identical to the pLog type network call, just with different json fields/map objects.
    public void networkCallRPI (final String deviceID){
        // Same marker rules as networkCallplog. The id is sent as station_name, and units are
        // appended to each reading.
        String url = "http://station-api.example/mapUI/api.php?action=last_position&station_name=" + deviceID;
        if (queueRPI == null) queueRPI = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            final String date = jsonObject.getString("sys_date_time");
                            final String stationPessure = jsonObject.getString("bmp180_pressure");
                            final String slpPressure = jsonObject.getString("bmp180_slp");
                            final String temp = jsonObject.getString("dht22_temp");
                            final String humidity = jsonObject.getString("dht22_humidity");
                            final String dewpoint = jsonObject.getString("dht22_dewpoint");
                            final String lat = jsonObject.getString("lat");
                            final String lon = jsonObject.getString("lng");

                            final rpi rpiObject = new rpi();
                            rpiObject.deviceID = deviceID;
                            rpiObject.lastUpdate = date;
                            rpiObject.stationPessure = stationPessure + "(mb)";
                            rpiObject.seaLevelPressure = slpPressure + "(mb)";
                            rpiObject.temp = temp + "(F)";
                            rpiObject.humidity = humidity + "(%)";
                            // E.g. temp "72.5" becomes "72.5(F)" and humidity "40" becomes
                            // "40(%)".
                            rpiObject.dewpoint = dewpoint + "(F)";

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BitmapDescriptor iconNetworkDevice = BitmapDescriptorFactory.fromResource(R.drawable.networkdevice);
                                    LatLng locationNetworkDevice = new LatLng(Float.parseFloat(lat), Float.parseFloat(lon)); //Converts string coos to float and puts them in LatLng.

                                    if (rpiMarkerObject.size() > 0 ){
                                        Marker markerToRemove = rpiMarkerObject.get(deviceID);
                                        if (markerToRemove != null){
                                            // An open info window keeps the old marker, which
                                            // takes only this response's data.
                                            if (!markerToRemove.isInfoWindowShown()){
                                                markerToRemove.remove();
                                                rpiMarkerObject.remove(deviceID);

                                                Marker marker = mMap.addMarker(new MarkerOptions().position(locationNetworkDevice).title(" location marker").icon(iconNetworkDevice));
                                                markerRpi.put(marker.getId(), rpiObject);
                                                rpiMarkerObject.put(deviceID, marker);
                                            }
                                            else {
                                                markerRpi.put(markerToRemove.getId(), rpiObject);
                                            }
                                        }

                                        else{
                                            Marker marker = mMap.addMarker(new MarkerOptions().position(locationNetworkDevice).title(" location marker").icon(iconNetworkDevice));
                                            markerRpi.put(marker.getId(), rpiObject);
                                            rpiMarkerObject.put(deviceID, marker);
                                        }

                                    }

                                    else {
                                        Marker marker = mMap.addMarker(new MarkerOptions().position(locationNetworkDevice).title(" location marker").icon(iconNetworkDevice));
                                        markerRpi.put(marker.getId(), rpiObject);
                                        rpiMarkerObject.put(deviceID, marker);

                                    }

                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        queueRPI.add(stringRequest);
    }

    //Grabs each network device from the database based on type to place on the map.
    public void getData(){
        //Removes all other network markers from the result set to prevent unexpected behavior in the map marker collection.
        //On the UI thread, like every other use of these maps; the responses fill them again.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                markerPlog.clear();
                markerRpi.clear();
            }
        });

        //Gets network devices from database.
        SQLiteDatabase db = helper.getReadableDatabase();
        // Each tick sends one request per row. Only the exact, case-sensitive types "pLog" and
        // "rpi" are handled; other rows are skipped.
        Cursor cursor = db.rawQuery("select * from Device", null);

        //Loops through each network device and creates a map marker for each by calling the appropriate network call method.
        while (cursor.moveToNext()) {
            String strDeviceId = cursor.getString(cursor.getColumnIndexOrThrow("deviceID"));
            String strType = cursor.getString(cursor.getColumnIndexOrThrow("type"));

            if (strType.equals("pLog")) {
                networkCallplog(strDeviceId);
            } else if (strType.equals("rpi")) {
                networkCallRPI(strDeviceId);
            }

        }
        cursor.close();
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        //All info window control happens in the adapter class.
    }

    //Opens the add device screen.
    public void btnSettingsTapped (View view){
        Intent intent = new Intent(this, AddDevice.class);
        startActivity(intent);
        // Finishing ends this screen, so onDestroy cancels the timer instead of leaving it
        // fetching behind the next screen.
        finish();
    }

    public void btnDeviceNetworkTapped(View view) {
        Intent intent = new Intent(this, DeviceNetwork.class);
        startActivity(intent);
        // Finishing ends this screen, so onDestroy cancels the timer.
        finish();
    }

    //Custom info window adapter.
    class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        View myContentsView;

        //Views which hold info for the map info window.
        ViewHolderPlog viewHolderPlog;
        ViewHolderRpi viewHolderRpi;

        /**
         * getInfoWindow always returns a view, so the Maps API never falls back to this method.
         */
        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }

        /**
         * The view is inflated fresh for each call. The map draws it as a still image, so it does
         * not change while it is open. The marker id is checked against markerPlog first, then
         * markerRpi; anything else gets the user-device layout.
         */
        @Override
        public View getInfoWindow(Marker marker) {
            //Gets data for the marker that was clicked.
            PLog dataPlog = markerPlog.get(marker.getId());
            rpi dataRpi = markerRpi.get(marker.getId());

            //If not null, it is a pLog network device info window. The info window will be customized to match that network device.
            if (dataPlog != null)
            {
                PLog plog = markerPlog.get(marker.getId());
                viewHolderPlog = new ViewHolderPlog();
                myContentsView = getLayoutInflater().inflate(R.layout.info_plog, null);
                viewHolderPlog.lblDeviceID = myContentsView.findViewById(R.id.lblDeviceID);
                // Both network layouts use the id textView33 for the last-update label.
                viewHolderPlog.lblLastUpdate = myContentsView.findViewById(R.id.textView33);
                viewHolderPlog.lblPressure = myContentsView.findViewById(R.id.lblPressure);

                String strDeviceID = "Device ID: " + plog.deviceID.toString();
                String strLastUpdate = "Last update:: " + plog.lastUpdate.toString();

                viewHolderPlog.lblDeviceID.setText(strDeviceID);
                viewHolderPlog.lblLastUpdate.setText(strLastUpdate);
                viewHolderPlog.lblPressure.setText(plog.pressure);
            }

            //Else if not null, it is a rpi network device info window. The info window will be customized to match that network device.
            else if (dataRpi != null)
            {
                rpi rpiObject = markerRpi.get(marker.getId());
                viewHolderRpi = new ViewHolderRpi();
                myContentsView = getLayoutInflater().inflate(R.layout.info_rpi, null);
                viewHolderRpi.lblDeviceID = myContentsView.findViewById(R.id.lblDeviceID);
                viewHolderRpi.lblLastUpdate = myContentsView.findViewById(R.id.textView33);
                viewHolderRpi.lblStationPressure = myContentsView.findViewById(R.id.lblStationPressure);
                viewHolderRpi.lblSeaLevelPressure = myContentsView.findViewById(R.id.lblSeaLevelPressure);
                viewHolderRpi.lblTemp = myContentsView.findViewById(R.id.lblTemp);
                viewHolderRpi.lblHumidity = myContentsView.findViewById(R.id.lblHumidity);
                viewHolderRpi.lblDewpoint = myContentsView.findViewById(R.id.lblDewPoint);

                String strDeviceID = "Device ID: " + rpiObject.deviceID.toString();
                String strLastUpdate = "Last update:: " + rpiObject.lastUpdate.toString();

                viewHolderRpi.lblDeviceID.setText(strDeviceID);
                viewHolderRpi.lblLastUpdate.setText(strLastUpdate);
                viewHolderRpi.lblStationPressure.setText(rpiObject.stationPessure);
                viewHolderRpi.lblSeaLevelPressure.setText(rpiObject.seaLevelPressure);
                viewHolderRpi.lblTemp.setText(rpiObject.temp);
                viewHolderRpi.lblHumidity.setText(rpiObject.humidity);
                viewHolderRpi.lblDewpoint.setText(rpiObject.dewpoint);
            }

            //Else it is a user mobile device info window. The info window will show data for the user device.
            else
            {
                viewHolderPlog = new ViewHolderPlog();
                myContentsView = getLayoutInflater().inflate(R.layout.info_user, null);
                viewHolderPlog.lblDeviceID = myContentsView.findViewById(R.id.lblDeviceID);
                viewHolderPlog.lblPressure = myContentsView.findViewById(R.id.lblPressure);

                // E.g. pressure 1000.0 with altitude 100 gives "Station: 1000.0(mb)  SLP:
                // 1012.5(mb)".
                String strPressure = "Station: " + pressure  + "(mb)" + "  " + "SLP: " + pressureSlp  + "(mb)";
                String strDeviceID = "Device ID: " + android_id.toString();

                viewHolderPlog.lblDeviceID.setText(strDeviceID);
                viewHolderPlog.lblPressure.setText(strPressure);
            }

            return myContentsView;
        }

        //View holder for network devices of type pLog
        class ViewHolderPlog
        {
            TextView lblDeviceID;
            TextView lblLastUpdate;
            TextView lblPressure;
        }

        //View holder for network devices of type rpi
        class ViewHolderRpi
        {
            TextView lblDeviceID;
            TextView lblLastUpdate;
            TextView lblStationPressure;
            TextView lblSeaLevelPressure;
            TextView lblTemp;
            TextView lblHumidity;
            TextView lblDewpoint;
        }

    }

    //Ensures that the sea level pressure calculation keeps up with updates to the sensor value.
    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] of a pressure sensor is in hPa, which equals mb.
        pressure = event.values[0];
        pressureOriginal = event.values[0];
        //Checks preferences for the user's offset value.
        SharedPreferences prefsOffset = getSharedPreferences("offset", Context.MODE_PRIVATE);
        // The offset preference is read on every event, so a change applies to the next reading.
        // It is added only when status is exactly "on"; the default offset is 0.
        String restoredStringOffset = prefsOffset.getString("status", null);

        //If offset preference is on, it uses the offset preference value to adjust station pressure.
        if (restoredStringOffset != null){
            if (prefsOffset.getString("status", null).equals("on")){
                float offset = prefsOffset.getFloat("value", 0);
                pressure = pressure + offset;
            }
        }
        // Adds one eighth of the altitude value: altitude 80 adds 10, so 1000 becomes 1010.
        pressureSlp = pressure + altitudeValue / 8;
    }

    //Required event listener.
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
