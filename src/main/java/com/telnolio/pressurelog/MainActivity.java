/*
 * Shows barometric pressure from the device's pressure sensor as station or sea-level pressure, in
 * millibars or inches of mercury, next to altitude and current weather. A Handler runnable raises
 * a flag every 10 seconds and the next sensor event consumes it, so the display refreshes once per
 * interval rather than on every event; the type and unit buttons raise the same flag for an
 * immediate redraw. The first location fix starts two timers: one launches a notification service
 * each minute and the other fetches weather every five minutes. The record button toggles a timer
 * that launches a logging service at a user-chosen interval. Settings are shared with other
 * screens through the SharedPreferences files "timer", "LatAndLon", "record", "offset", "altitude"
 * and "switch", and onCreate writes their defaults when keys are absent.
 */
package com.telnolio.pressurelog;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for barometer events, GPS fixes, permission results and memory trims.
 * Several fields are also read from Timer threads when service intents are built, so those threads
 * see whatever values the main thread last wrote.
 */
public class MainActivity extends AppCompatActivity implements ComponentCallbacks2, SensorEventListener, LocationListener, ActivityCompat.OnRequestPermissionsResultCallback {
    TextView lblPressure, lblWeather, lblAltitude;
    TextView lblTemperature, lblDewpoint, lblHumidity, lblWindSpeed, lblVisibility;
    Button btnStation, btnSeaLevel, btnMb, btnInHg, btnRecord;
    private SensorManager mSensorManager;
    ImageView imgViewRecord;
    private Sensor mPressure;
    float GPSAltitude;
    /**
     * pressure holds the reading plus any stored offset, while pressureOriginal keeps the raw
     * sensor value so btnDrawerTapped can save the unadjusted reading.
     */
    float pressure, pressureOriginal;
    /**
     * These sea-level and inHg values are derived from pressure in both onSensorChanged and
     * onLocationChanged.
     */
    float pressureSlp, pressureHg, pressureSlpHg;
    /**
     * altitudeValue is the altitude used for the sea-level correction, taken from GPS or from the
     * user setting depending on the "altitude" preference type; userAltitude records the user
     * value when that type is active.
     */
    float longitude, latitude, altitudeValue, userAltitude;
    float feet;
    /**
     * selectedButton is "station" or "seaLevel" and selectedButtonUnit is "mb" or "inHg";
     * onSensorChanged matches these exact strings to choose what lblPressure shows.
     */
    String selectedButton, selectedButtonUnit, stationPressure;
    String seaLevelPressure, latAndLong;
    /**
     * checkRecording mirrors the "recording" key of the "record" preferences and holds either
     * "recording" or "notRecording".
     */
    String altitude, checkRecording;
    /**
     * This is the period of processSensors, so the displayed pressure changes at most once per
     * 10000 ms unless a button raises flag sooner.
     */
    int interval = 10 * 1000; // 10 seconds
    Handler handler;
    protected LocationManager locationManager;
    protected LocationListener locationListener;
    protected Context context;
    /**
     * This timer drives PressureService starts while recording; it is replaced on each start and
     * cancelled on stop and in onDestroy.
     */
    Timer timer;
    boolean checkLocation, flag = false; //flag lets onSensorChanged update the values once per interval
    boolean isHandlerLive = false;
    Timer notificationTimer;
    Timer weatherTimer;
    PowerManager powerManager;
    PowerManager.WakeLock wakeLock;
    /**
     * Set after the first location fix starts the notification and weather timers, so later fixes
     * do not start more of them.
     */
    boolean notificationCheck;
    String deviceName;
    /**
     * Holds the start time of the current recording as Timestamp.toString(); it is passed to
     * PressureService and used as the CSV file name in writeToFile.
     */
    String timestampFile;

    /**
     * Request code for the storage permission prompt in btnRecordClicked, distinct from code 1
     * used for the location prompt.
     */
    public static final int REQUEST_WRITE_STORAGE = 112;
    /**
     * queue holds the requests tagged "nc" by networkCall, which are cancelled when recording
     * stops; queueWeather is created once and reused by every networkCallWeather call.
     */
    RequestQueue queue;
    RequestQueue queueWeather;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // GPSAltitude and userAltitude are sent to the drawer even before any fix arrives, so they
        // start at 0.
        checkLocation = false;
        GPSAltitude = 0;
        userAltitude = 0;
        pressureOriginal = 0;
        timestampFile = "";

        lblPressure = findViewById(R.id.lblPressure);
        lblAltitude = findViewById(R.id.lblAltitude);
        lblWeather = findViewById(R.id.lblWeather);

        lblDewpoint = findViewById(R.id.lblDewpoint);
        lblHumidity = findViewById(R.id.lblHumidity);
        lblWindSpeed = findViewById(R.id.lblWindSpeed);
        lblVisibility = findViewById(R.id.lblVisibility);
        lblTemperature = findViewById(R.id.lblTemperature);

        btnStation = findViewById(R.id.btnStation);
        btnSeaLevel = findViewById(R.id.btnSeaLevel);
        btnMb = findViewById(R.id.btnMb);
        btnInHg = findViewById(R.id.btnInHg);
        btnRecord = findViewById(R.id.btnRecord);

        imgViewRecord = findViewById(R.id.imgRecord);
        imgViewRecord.setImageResource(R.drawable.record);

        lblPressure.setText("----");
        lblAltitude.setText("Acquiring Data");
        lblWeather.setText("Acquiring Data");

        lblDewpoint.setText("----");
        lblHumidity.setText("----");
        lblWindSpeed.setText("----");
        lblVisibility.setText("----");
        lblTemperature.setText("----");

        btnRecord.setBackgroundColor(Color.TRANSPARENT);

        // The default view is station pressure in millibars, matching the red highlight put on
        // btnStation and btnMb below.
        selectedButton = "station";
        selectedButtonUnit = "mb";
        altitudeValue = 0f;
        checkRecording = "notRecording";
        notificationCheck = false;


        btnStation.setBackgroundResource(R.drawable.redbutton);
        btnSeaLevel.setBackgroundResource(R.drawable.border);
        btnMb.setBackgroundResource(R.drawable.redbutton);
        btnInHg.setBackgroundResource(R.drawable.border);

        // The Handler is bound to the main looper and is used to post processSensors.
        handler = new Handler();

        // Registering here starts the event stream, but readings only reach the labels once
        // processSensors raises flag.
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mPressure = mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        mSensorManager.registerListener(this, mPressure, SensorManager.SENSOR_DELAY_GAME);

        // If neither location permission is held, fine location is requested with code 1 and
        // onRequestPermissionsResult starts GPS updates; otherwise updates start right away.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 1);

        }
        else{
            locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                return;
            }

            // A minTime of 0 and minDistance of 0 ask for every GPS fix, and each fix reaches
            // onLocationChanged.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);

        }

        // "timer" holds the recording interval label that btnRecordClicked turns into
        // milliseconds.
        SharedPreferences prefs = getSharedPreferences("timer", MODE_PRIVATE);
        String restoredString = prefs.getString("time", null);

        if(restoredString == null)
        {
            SharedPreferences.Editor editor = getSharedPreferences("timer", MODE_PRIVATE).edit();
            editor.putString("time", "noTimeSelected"); //marks that no recording interval has been chosen yet
            editor.apply(); //updating the data
        }

        // getFloat returns 0 when the key is absent, so a stored lat of 0 reseeds lat, lon and
        // altitude with 0.
        SharedPreferences prefsLatAndLon = getSharedPreferences("LatAndLon", MODE_PRIVATE);
        float restoredLat = prefsLatAndLon.getFloat("lat", 0);
        if(restoredLat == 0) {
            SharedPreferences.Editor editor = getSharedPreferences("LatAndLon", MODE_PRIVATE).edit();
            editor.putFloat("lat", 0);
            editor.putFloat("lon", 0);
            editor.putFloat("altitude", 0);
            editor.apply(); //updating the data
        }

        //resetting values when starting the app
        SharedPreferences prefRecord = getSharedPreferences("record", MODE_PRIVATE);
        prefRecord.getString("recording", null);

        // This runs on every create, so the stored state always starts as not recording with
        // timestamp "0", even if an earlier instance was recording.
        SharedPreferences.Editor editorRecord = getSharedPreferences("record", MODE_PRIVATE).edit();
        editorRecord.putString("recording", checkRecording);
        editorRecord.putString("timestamp", "0");
        editorRecord.apply(); //updating the data


        // The offset defaults are disabled, value 0 and saved raw pressure 0; onSensorChanged adds
        // "value" only when "status" is "on".
        SharedPreferences prefsOffset = getSharedPreferences("offset", MODE_PRIVATE);
        String restoredStringOffset = prefsOffset.getString("status", null);
        if(restoredStringOffset == null) {
            SharedPreferences.Editor editor = getSharedPreferences("offset", MODE_PRIVATE).edit();
            editor.putString("status", "off");
            editor.putFloat("value", 0);
            editor.putFloat("pressure", 0);
            editor.apply(); //updating the data
        }

        // The altitude source defaults to GPS; onLocationChanged switches to the stored "value"
        // when the type is "user".
        SharedPreferences prefsAltitude = getSharedPreferences("altitude", MODE_PRIVATE);
        String restoredAltiTypeString = prefsAltitude.getString("type", null);
        if(restoredAltiTypeString == null) {
            SharedPreferences.Editor editor = getSharedPreferences("altitude", MODE_PRIVATE).edit();
            editor.putString("type", "GPS");
            editor.putFloat("value", 0);
            editor.apply(); //updating the data
        }

        //Storage Settings Menu
        SharedPreferences prefsSwitch = getSharedPreferences("switch", MODE_PRIVATE);
        // "pLog" and "CSV" decide whether recording may start, while "wakeLock" and
        // "screenTimeout" are applied below and again in onResume and onPause.
        String restoredStringSwitch = prefsSwitch.getString("pLog", null);
        if(restoredStringSwitch == null) {
            SharedPreferences.Editor editor = getSharedPreferences("switch", MODE_PRIVATE).edit();
            editor.putString("pLog", "off");
            editor.putString("CSV", "off");
            editor.putString("wakeLock", "off");
            editor.putString("screenTimeout", "off");
            editor.apply(); //updating the data
        }

        //Wake lock
        SharedPreferences prefsWakeLock = getSharedPreferences("switch", MODE_PRIVATE);
        String restoredStringWakeLock = prefsWakeLock.getString("wakeLock", null);

        if(restoredStringWakeLock != null){
            if(restoredStringWakeLock.equals("on")){
                powerManager = (PowerManager)getSystemService(POWER_SERVICE);
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");
                // PARTIAL_WAKE_LOCK keeps the CPU running with the screen off. acquire() without a
                // timeout holds the lock until release() in onPause or onDestroy.
                wakeLock.acquire(); //keep the CPU ON
            }
        }


        //screen timeout
        SharedPreferences prefsScreenTimeout = getSharedPreferences("switch", MODE_PRIVATE);
        // FLAG_KEEP_SCREEN_ON keeps the display from timing out only while this window is visible.
        String restoredStringSwitchFlag = prefsScreenTimeout.getString("screenTimeout", null);

        if(restoredStringSwitchFlag != null){
            String screenTimeout = prefsScreenTimeout.getString("screenTimeout", null);
            if(screenTimeout.equals("on")) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Drops the reference to the "nc" queue at any trim level; networkCall builds a fresh
        // queue on each call, and stopping a recording skips cancelAll while queue is null.
        queue = null;
    }

    @Override
    protected void onDestroy() {
        // Cancels the timers and the location listener this activity started, so no Timer thread
        // keeps launching services after it is gone. The wake lock is released only if still held,
        // because onPause may already have released it.
        super.onDestroy();
        if(weatherTimer != null) {
            weatherTimer.cancel();
        }
        if(notificationTimer != null) {
            notificationTimer.cancel();
        }
        if(timer != null) {
            timer.cancel();
        }
        if(locationManager != null) {
            locationManager.removeUpdates(this);
        }
        if (null != wakeLock && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if(queueWeather != null) {
            queueWeather.stop();
        }
    }

    public void func()
    {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only request code 1, the location prompt from onCreate, is handled. A denied or empty
        // result leaves GPS off, so altitude stays 0 and the timers started in onLocationChanged
        // never start.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);

                    // Both permissions are checked again before requestLocationUpdates; if neither
                    // is held, the switch is left without registering.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        break;
                    }
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
                }
                break;
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Events that arrive while flag is false are ignored; one reading is taken per raise, and
        // flag is cleared at the end.
        if (flag)
        {
            pressure = sensorEvent.values[0]; //station pressure (mb)
            pressureOriginal = sensorEvent.values[0];

            //checking if pressure offset is set or not
            SharedPreferences prefsOffset = getSharedPreferences("offset", MODE_PRIVATE);
            String restoredStringOffset = prefsOffset.getString("status", null);

            if(restoredStringOffset != null) {
                if(restoredStringOffset.equals("on")) {
                    float restoredOffsetValue = prefsOffset.getFloat("value", 0);
                    // For example, a reading of 1000.00 mb with an offset of 1.5 becomes 1001.50
                    // mb.
                    pressure += restoredOffsetValue;
                }
            }

            // 1 mb is about 0.02953 inHg, so 1001.50 mb shows as 29.57 inHg.
            pressureHg = (float) (pressure * 0.02953);
            stationPressure = String.format("%.2f", pressure) + "(mbar)   " + String.format("%.2f", pressureHg) + "(inHg)";

            // Adds one millibar per 8 meters of altitude as the sea-level correction: at 80 m,
            // 1000 mb becomes 1010 mb, or 29.83 inHg.
            pressureSlp = pressure + (altitudeValue/8);
            pressureSlpHg = (float) (pressureSlp * 0.02953);
            seaLevelPressure = String.format("%.2f", pressureSlp) + "(mbar)   " + String.format("%.2f", pressureSlpHg) + "(inHg)";

            //showing the value for the selected pressure type and unit
            if(selectedButton.equals("station") && selectedButtonUnit.equals("mb")) {
                lblPressure.setText(String.format("%.2f", pressure));
            }
            else if(selectedButton.equals("station") && selectedButtonUnit.equals("inHg")) {
                lblPressure.setText(String.format("%.2f", pressureHg));
            }
            else if(selectedButton.equals("seaLevel") && selectedButtonUnit.equals("mb")) {
                lblPressure.setText(String.format("%.2f", pressureSlp));
            } else if(selectedButton.equals("seaLevel") && selectedButtonUnit.equals("inHg")){
                lblPressure.setText(String.format("%.2f", pressureSlpHg));
            }

            // Once flag is cleared here, the next update waits for processSensors or a button tap.
            flag = false;
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;

        // Back sends the task to the background instead of finishing the activity, so onDestroy
        // does not run and the timers, location updates and services keep going; other keys get
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            consumed = true;
        }
        else {
            consumed = super.onKeyDown(keyCode, event);
        }

        return consumed;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers the barometer removed in onPause and posts processSensors at once, so flag
        // is raised immediately and the first event after resuming redraws the label.
        mSensorManager.registerListener(this, mPressure, SensorManager.SENSOR_DELAY_NORMAL);
        handler.post(processSensors);

        //Screen Timeout
        SharedPreferences prefsScreenTimeout = getSharedPreferences("switch", MODE_PRIVATE);
        String restoredStringSwitchFlag = prefsScreenTimeout.getString("screenTimeout", null);

        if(restoredStringSwitchFlag != null){
            String screenTimeout = prefsScreenTimeout.getString("screenTimeout", null);
            if(screenTimeout.equals("on")) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

        //-----telling the app is it currently recording or not--------
        SharedPreferences prefsRecord = getSharedPreferences("record", MODE_PRIVATE);
        String restoredRecording = prefsRecord.getString("recording", null);

        if (restoredRecording != null){
            checkRecording = prefsRecord.getString("recording", null);
            timestampFile = prefsRecord.getString("timestamp", "");
        }

        // checkRecording is never null here, because onCreate sets it to "notRecording" before any
        // resume.
        if (checkRecording.equals("recording")){
            imgViewRecord.setImageResource(R.drawable.stop);
        } else{
            imgViewRecord.setImageResource(R.drawable.record);
        }
    }

    protected void onPause() {
        super.onPause();
        // Stops raising flag and listening to the barometer while paused, so the pressure fields
        // are not refreshed in the background. onResume registers and posts again.
        handler.removeCallbacks(processSensors);
        mSensorManager.unregisterListener(this);

        // The wake lock is released only when the wakeLock switch reads "off"; while it is "on",
        // the lock stays held through pause until onDestroy.
        SharedPreferences prefsWakeLock = getSharedPreferences("switch", MODE_PRIVATE);
        String restoredStringWakeLock = prefsWakeLock.getString("wakeLock", null);

        if(restoredStringWakeLock != null){
            if(restoredStringWakeLock.equals("off")){
                if (null != wakeLock && wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }
        }

    }

    /**
     * Reschedules itself: each run raises flag and posts itself again after interval, and the
     * chain runs until onPause removes it.
     */
    private final Runnable processSensors = new Runnable() {
        public void run() {
            flag = true;
            handler.postDelayed(this, interval);
        }
    };

    @Override
    public void onLocationChanged(Location location) {
        // altitudeValue comes from the fix when the type is "GPS" and from the stored value when
        // it is "user"; with no type stored it keeps its previous value.
        SharedPreferences prefsAltitude = getSharedPreferences("altitude", MODE_PRIVATE);
        String altitudeType = prefsAltitude.getString("type", null);

        if(altitudeType != null){
            if(altitudeType.equals("GPS")){
                altitudeValue = (float) location.getAltitude();
            }
            else if(altitudeType.equals("user")){
                altitudeValue = prefsAltitude.getFloat("value", 0);
                userAltitude = altitudeValue;
            }
        }

        // GPSAltitude always takes the fix altitude whatever the type, so the drawer can offer it
        // even while the user value is in use.
        GPSAltitude = (float) location.getAltitude();

        latAndLong = "LAT: " + String.valueOf(location.getLatitude()) + "    LON: " + String.valueOf(location.getLongitude());
        // For example, 100 m gives 328.1 ft.
        feet = (float) (altitudeValue * 3.28084); //1 foot 0.3048 meters
        altitude = String.format("%.0f", altitudeValue) + " (meters)\n" + String.format("%.1f", feet) + " (feet)";
        lblAltitude.setText(altitude);

        // Recomputes sea-level pressure with the latest altitude and the last pressure, so
        // notifications and uploads follow altitude changes between sensor refreshes; lblPressure
        // itself only changes on the next onSensorChanged.
        pressureSlp = pressure + (altitudeValue / 8);
        pressureSlpHg = (float) (pressureSlp * 0.02953);
        seaLevelPressure = String.format("%.2f", pressureSlp) + "(mbar)   " + String.format("%.2f", pressureSlpHg) + "(inHg)";

        latitude = (float) location.getLatitude();
        longitude = (float) location.getLongitude();

        // Only the first fix after create starts these timers, and both run their first task
        // immediately because the delay is 0.
        if(notificationCheck == false) {
            notificationTimer = new Timer();
            notificationTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread every 60 seconds, and altitudeValue is read at each
                    // run, so the service always gets the latest value.
                    Intent serviceIntent = new Intent(MainActivity.this, NotificationService.class);

                    //storing value to display in notification
                    serviceIntent.putExtra("altitude", altitudeValue);

                    //starting foreground service for Oreo or more
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // From Android O the service is started with startForegroundService, which
                        // requires it to call startForeground shortly after starting.
                        startForegroundService(serviceIntent);
                    }
                    else{
                        startService(serviceIntent);
                    }

                }
             }, 0,60 * 1000 * 1);

            //network call to get weather data
            weatherTimer = new Timer();
            // Weather is fetched every 5 minutes for whatever latitude and longitude hold at that
            // moment.
            weatherTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                        networkCallWeather();
                    }
            }, 0,60 * 1000 * 5);

             notificationCheck = true;
        }

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String s) {

    }
    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Swaps the highlight and raises flag, so the next sensor event redraws in the chosen type
     * without waiting up to 10 seconds.
     */
    public void btnStationClicked(View v){
        btnStation.setBackgroundResource(R.drawable.redbutton);
        btnSeaLevel.setBackgroundResource(R.drawable.border);
        selectedButton = "station";
        flag = true; //calling onSensorChanged
    }

    public void btnSeaLevelClicked(View v){
        btnSeaLevel.setBackgroundResource(R.drawable.redbutton);
        btnStation.setBackgroundResource(R.drawable.border);
        selectedButton = "seaLevel";
        flag = true;
    }

    public void btnRecordClicked(View v) throws IOException {
        // milliSeconds becomes the TimerTask period; the labels listed below map to 10 s, 15 s, 30
        // s, 1 min, 5 min and 30 min.
        int milliSeconds = 0;

        SharedPreferences prefs = getSharedPreferences("timer", MODE_PRIVATE);
        String restoredString = prefs.getString("time", null);

        if(restoredString != null){
            String alertChooser = prefs.getString("time", "No name defined");

            //--------determining the time interval--------
            if(alertChooser.equals("noTimeSelected")){
                Intent intent = new Intent(this, RecordTimeActivity.class);
                startActivity(intent);
            }
            else{
                if(alertChooser.equals("10 sec")){
                    milliSeconds = 10000;
                }
                else if(alertChooser.equals("15 sec")){
                    milliSeconds = 15000;
                }
                else if(alertChooser.equals("30 sec")){
                    milliSeconds = 30000;
                }
                else if(alertChooser.equals("1 min")){
                    milliSeconds = 60000;
                }
                else if(alertChooser.equals("5 min")){
                    milliSeconds = 300000;
                }
                else if(alertChooser.equals("30 min")){
                    // 30 * 60 * 1000 gives 1800000 ms.
                    milliSeconds = 30 * 60 * 1000;
                }

                //if data is already being recorded, then it stops recording
                    SharedPreferences prefsRecord = getSharedPreferences("record", MODE_PRIVATE);
                    // Re-reads the persisted state so the toggle acts on the value last saved: it
                    // stops when recording and starts when not.
                    String restoredRecording = prefsRecord.getString("recording", null);

                    if (restoredRecording != null){
                        checkRecording = prefsRecord.getString("recording", null);
                        timestampFile = prefsRecord.getString("timestamp", "");
                    }

                    if (checkRecording.equals("recording")){
                        imgViewRecord.setImageResource(R.drawable.record);
                        checkRecording = "notRecording";

                        // Pending requests tagged "nc" by networkCall are dropped along with the
                        // timer.
                        if(queue!= null){
                            queue.cancelAll("nc");
                        }

                        // If no recording timer exists yet, a new one is created and cancelled, so
                        // the field afterwards holds a stopped timer.
                        if (timer == null) {
                            timer = new Timer();
                            timer.cancel();
                        }
                        else{
                            timer.cancel();
                        }

                        // Only "recording" is written on stop, so "timestamp" keeps the last start
                        // time.
                        SharedPreferences.Editor editorRecord = getSharedPreferences("record", MODE_PRIVATE).edit();
                        editorRecord.putString("recording", checkRecording);
                        editorRecord.apply(); //updating the data

                    } else if(checkRecording.equals("notRecording")){
                        //check if dialog have to be shown before starting the service if all storage locations are off
                        SharedPreferences prefsSwitch = getSharedPreferences("switch", MODE_PRIVATE);
                        String restoredStringSwitch = prefsSwitch.getString("pLog", null);

                        if(restoredStringSwitch != null) {
                            String stringpLog = prefsSwitch.getString("pLog", null);
                            String stringCSV = prefsSwitch.getString("CSV", null);

                            // With both storage targets off nothing would be stored, so the user
                            // is told to choose one in the drawer and recording does not start.
                            if(stringpLog.equals("off") && stringCSV.equals("off")){
                                ShowAlert();
                            }
                            else{
                                // The start time becomes the name of this recording's CSV file and
                                // is persisted so onResume can restore it.
                                Timestamp timeToStore =  new Timestamp(System.currentTimeMillis());

                                imgViewRecord.setImageResource(R.drawable.stop);
                                checkRecording = "recording";

                                SharedPreferences.Editor editorRecord = getSharedPreferences("record", MODE_PRIVATE).edit();
                                editorRecord.putString("recording", checkRecording);
                                editorRecord.putString("timestamp", timeToStore.toString());
                                editorRecord.apply(); //updating the data
                                timestampFile = timeToStore.toString();

                                //--------creating the CSV folder or asking for storage permission------
                                if(stringCSV.equals("on")) {
                                    // Below Android M no runtime check is made here and the folder
                                    // is not created at this point; writeToFile also creates it
                                    // before writing.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                                        // With permission, PressureLog is created under external
                                        // storage the first time; without it, the user is asked
                                        // with REQUEST_WRITE_STORAGE, and the timer below still
                                        // starts without waiting for the answer.
                                        if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                                            //creating folder inside the sdcard directory
                                            String folder_main = "PressureLog";

                                            File f = new File(Environment.getExternalStorageDirectory(), folder_main);
                                            if (!f.exists()) {
                                                f.mkdirs(); //folder is created only one time.
                                            }
                                        }
                                        else{
                                            //showing dialog box to ask for storage permission
                                            ActivityCompat.requestPermissions(this,
                                                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    REQUEST_WRITE_STORAGE);

                                        }
                                    }
                                }

                             // Each period, with the first run at once, starts PressureService
                             // with the current feet, altitude, position and recording timestamp;
                             // these fields are read on the Timer thread at every tick, so later
                             // fixes are picked up.
                             timer = new Timer();
                             timer.scheduleAtFixedRate(new TimerTask() {
                                 @Override
                                 public void run() {

                                      Intent serviceIntent = new Intent(MainActivity.this, PressureService.class);
                                      serviceIntent.putExtra("feet", feet);
                                      serviceIntent.putExtra("altitude", altitudeValue);
                                      serviceIntent.putExtra("lat", latitude);
                                      serviceIntent.putExtra("lon", longitude);
                                      serviceIntent.putExtra("timeStamp", timestampFile);

                                     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                         startForegroundService(serviceIntent);
                                     }
                                     else{
                                         startService(serviceIntent);
                                     }

                                 }
                             }, 0,  milliSeconds);
                            }

                        }
                    }
                }
            }
    }

    /**
     * Every 5 seconds builds a notification with the current station and sea-level pressure and
     * posts it under id 1321 on channel "1", so each post replaces the previous one; it stores its
     * timer in the same notificationTimer field that onLocationChanged uses.
     */
    public void setNotification(){
        notificationTimer = new Timer();
        notificationTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                // Tapping the notification opens MainActivity; request code 0 with
                // FLAG_UPDATE_CURRENT keeps a single PendingIntent whose extras are refreshed on
                // each tick.
                Intent refreshIntent = new Intent(MainActivity.this, MainActivity.class);
                refreshIntent.putExtra("android.intent.extra.NOTIFICATION_ID", 0);
                PendingIntent refreshPendingIntent =
                        PendingIntent.getActivity(
                                //context in which notification runs
                                MainActivity.this,

                                //request code for pending intent
                                0,

                                //reference to the intent defined before this code block
                                refreshIntent,

                                /*
                                pendingIntent flag which determines the behaviour
                                 if multiple pending intents are created. FLAG_UPDATE_CURRENT specifies
                                 that if a previous PendingIntent already exists then the current one will
                                 update it with the latest intent. In order to cancel the pending intent
                                 FLAG_CANCEL_CURRENT flag is used.
                                 */
                                PendingIntent.FLAG_UPDATE_CURRENT);

                // String.format uses the default locale, so the decimal separator in the
                // notification follows the device settings.
                String notificationString = "Station: " + String.format("%.2f", pressure) + "(mb)" + "\n" + "SLP: " + String.format("%.2f", pressureSlp) + "(mb)";

                new NotificationCompat.Action.Builder(
                        /*
                        Icon to be displayed on action and must be resource id
                        as it must be transformed to drawable
                         */
                        R.drawable.refresh,

                        //Display text for action
                        notificationString,

                        //pending intent which gets fired when action is pressed
                        refreshPendingIntent)
                        .build();


                Notification notification = new NotificationCompat.Builder(MainActivity.this, "1")

                        //icon used in status bar
                        .setSmallIcon(R.drawable.gauge)

                        //notification dismisses when tapped on it
                        .setAutoCancel(true)

                        //Title << pull down status bar
                        .setContentTitle("Recent Pressure Data")

                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(notificationString))

                        //associate pendingIntent with notification
                        .setContentIntent(refreshPendingIntent)

                        //text displayed when notification shows up and status bar is not expanded
                        .setContentText(notificationString)
                        .build();

                // Get the Notification manager
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // Issue the notification
                notificationManager.notify(1321, notification);
            }
        }, 0, 1000 * 5);
    }

    public void networkCall() {
        // Sends the current readings, position and the device's ANDROID_ID as query parameters of
        // one GET request; both the response and any error are ignored.
        final String android_id = Settings.Secure.getString(MainActivity.this.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        String url = "https://datahost.example/mapUI/insertmobile.php?station_pressure_mb=" + pressure + "&slp_pressure_mb=" + pressureSlp + "&station_pressure_hg=" + pressureHg + "&slp_pressure_hg=" + pressureSlpHg + "&altitude_meters=" + altitudeValue + "&altitude_feet=" + feet + "&gps_lat=" + latitude + "&gps_lon=" + longitude + "&device_id=" + android_id;


        // Request a string response from the provided URL.
        queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // The tag "nc" matches the cancelAll call in btnRecordClicked.
        stringRequest.setTag("nc");
        queue.add(stringRequest);
    }



    public void ShowAlert(){
        // Shows a dialog whose single OK button only dismisses it; btnRecordClicked shows it when
        // recording starts with both storage targets off.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Alert");
        alertDialog.setMessage("Please select a data storage option from side drawer");
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();

    }

    public void writeToFile(){
        // Appends one line per call to PressureLog/<timestampFile>.csv on external storage,
        // creating the folder and file when missing; on any IOException the trace is printed and
        // that line is lost.
        try {

            String folder_main = "PressureLog";

            File f = new File(Environment.getExternalStorageDirectory(), folder_main);
            if (!f.exists()) {
                f.mkdirs();
            }

            final String android_id = Settings.Secure.getString(MainActivity.this.getContentResolver(),
                    Settings.Secure.ANDROID_ID);


            Timestamp time =  new Timestamp(System.currentTimeMillis());

            //writing code
            String data =
                    time.toString() + ";" +
                    pressure + ";" +
                    pressureSlp + ";" +
                    pressureHg + ";" +
                    pressureSlpHg + ";" +
                    altitudeValue + ";" +
                    feet + ";" +
                    latitude + ";" +
                    longitude + ";" +
                    android_id + "\n";

            // Each recording gets its own file, because the name is the start time set in
            // btnRecordClicked.
            File file = new File(f.getAbsolutePath(), timestampFile.toString() + ".csv");
            if (!file.exists())
                file.createNewFile();

            //true = append file
            // Closing flushes the buffer and also closes the underlying FileWriter, also when the
            // write fails.
            try (BufferedWriter bw = new BufferedWriter(new FileWriter(file.getAbsoluteFile(),true))) {
                bw.write(data);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public void readFromFile(){
        BufferedReader br = null;

        // Reads PressureLogCSV.csv from app-internal storage line by line to the end; a missing
        // file raises FileNotFoundException, which is printed.
        try {
            String sCurrentLine;
            //path to directory
            File directory = getFilesDir();

            //creating new file instance to get access the text file
            File file = new File(directory,  "PressureLogCSV.csv");

            //reading the text file
            br = new BufferedReader(new FileReader(file));

            //looping through the file and read txt file line by line
            while ((sCurrentLine = br.readLine()) != null) {
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on both success and failure, so the reader is closed whenever it was opened.
            try {
                if (br != null)br.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    //for sidemenu icon
    public void btnDrawerTapped (View v) {
        // Passes both altitude sources, so the drawer can show the GPS value and the user value.
        Intent intent = new Intent(this, sideDrawer.class);
        intent.putExtra("GPSAltitudeValue", GPSAltitude);
        intent.putExtra("UserAltitudeValue", userAltitude);

        //saving pressure value before offset is applied
        SharedPreferences prefsOffset = getSharedPreferences("offset", MODE_PRIVATE);
        String restoredStringOffset = prefsOffset.getString("status", null);
        // The raw reading is saved only once the "offset" file has been seeded, so the drawer can
        // base a new offset on the unadjusted pressure.
        if (restoredStringOffset != null){
            SharedPreferences.Editor editorOffset = getSharedPreferences("offset", MODE_PRIVATE).edit(); //store data
            editorOffset.putFloat("pressure", pressureOriginal);
            editorOffset.apply(); //updating the data
        }

        // The current position and altitude are stored in "LatAndLon" for the drawer to read.
        SharedPreferences.Editor editor = getSharedPreferences("LatAndLon", MODE_PRIVATE).edit(); //store data

        editor.putFloat("lat", latitude);
        editor.putFloat("lon", longitude);
        editor.putFloat("altitude", altitudeValue);
        editor.apply(); //updating the data

        startActivity(intent);
    }

    public void btnMbTapped(View v){
        btnMb.setBackgroundResource(R.drawable.redbutton);
        btnInHg.setBackgroundResource(R.drawable.border);

        selectedButtonUnit = "mb";
        // Like the type buttons, this forces a redraw in the new unit on the next sensor event.
        flag = true; //triggers sensor listener function
    }

    public void btnInHgTapped(View v){
        btnInHg.setBackgroundResource(R.drawable.redbutton);
        btnMb.setBackgroundResource(R.drawable.border);

        selectedButtonUnit = "inHg";
        flag = true; //triggers sensor listener function
    }

    public void networkCallWeather() {
        // One request queue serves every weather tick; onDestroy stops it.
        if (queueWeather == null) queueWeather = Volley.newRequestQueue(this);

        // Requests the forecast for the current latitude and longitude, which stay 0 until the
        // first fix.
        String url = "https://www.datahost.example/php/getForecast.php?lat=" + latitude + "&lon=" + longitude;

        // Volley delivers onResponse on the main thread, so the labels are updated directly in the
        // callback.
        StringRequest stringRequestWeather = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // Every field is read before any label changes, so a missing key
                            // throws JSONException and leaves all labels as they were.
                            JSONObject obj = new JSONObject(response);

                            // The response must contain a "currentobservation" object with the
                            // string fields Weather, Temp, Dewp, Relh, Winds and Visibility.
                            final JSONObject current = obj.getJSONObject("currentobservation");
                            final String weather = current.getString("Weather");

                            final String Temp = current.getString("Temp");
                            final String Dewp = current.getString("Dewp");
                            final String Relh = current.getString("Relh");
                            final String Winds = current.getString("Winds");
                            final String Visibility =  current.getString("Visibility");

                            lblWeather.setText(weather);
                            // The units are added here: degrees for temperature and dewpoint,
                            // percent, MPH and Miles.
                            lblTemperature.setText(Temp + "\u00B0");
                            lblDewpoint.setText(Dewp + "\u00B0");
                            lblHumidity.setText(Relh + "%");
                            lblWindSpeed.setText(Winds + " MPH");
                            lblVisibility.setText(Visibility + " Miles");

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }

                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        queueWeather.add(stringRequestWeather);
    }

    public void btnViewForecastTapped(View v){

        //storing latitude and longitude so that it's updated if user manually changes it in the DRAWER
        SharedPreferences.Editor editor = getSharedPreferences("LatAndLon", MODE_PRIVATE).edit(); //store data

        // Saves the latest position before opening ViewForecast, so that screen reads current
        // coordinates from "LatAndLon".
        editor.putFloat("lat", latitude);
        editor.putFloat("lon", longitude);
        editor.putFloat("altitude", altitudeValue);
        editor.apply(); //updating the data

        Intent i = new Intent(this, ViewForecast.class);
        startActivity(i);
    }
}
