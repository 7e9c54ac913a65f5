/*
 * Runs one pressure reading as a foreground service and then stops. onStartCommand registers a
 * listener for the pressure sensor, stores the altitude and position extras, and posts a
 * notification. The first onSensorChanged call applies any stored offset, converts the reading to
 * inches of mercury and to an estimated sea-level value, then acts on the "switch" preferences: it
 * sends the values to the server through networkCall, appends them to a CSV file through
 * writeToFile, or both. All readings pass between the methods in shared fields.
 */
package com.telnolio.pressurelog;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ClearCacheRequest;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Timestamp;

public class PressureService extends Service implements SensorEventListener{
    private static final String DEBUG_TAG = "";
    private SensorManager sensorManager = null;
    private Sensor sensor = null;
    float pressure;
    float pressureHg;
    float pressureSlp;
    float pressureSlpHg;
    String stationPressure;
    String seaLevelPressure;
    float altitudeValue;
    float feet;
    float longitude;
    float latitude;
    String timestampFile;
    RequestQueue queue;
    /**
     * Set false in onCreate and set true only once a reading has been sent, so every event that
     * arrives before that runs the send-and-log branch.
     */
    Boolean check;

    Handler handler;
    /**
     * Delay in milliseconds that processSensors uses when it reposts itself to the handler: 10000
     * is 10 s.
     */
    int interval = 10000;
    boolean flag = false;
    boolean isHandlerLive = false;

    private final Runnable processSensors = new Runnable() {
        public void run() {
            flag = true;
            handler.postDelayed(this, interval);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The handler binds to the main thread's looper, because onStartCommand runs on that
        // thread.
        handler = new Handler();
        sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        // The third argument is the sampling period in microseconds, so 10000 asks for about 10
        // ms. Sensor events are delivered on the main thread, so none of them can be handled
        // before this method has returned and the extras below are stored.
        sensorManager.registerListener(this, sensor, 10000);

        // Each missing extra becomes 0.0, and a missing "timeStamp" becomes null.
        feet = intent.getFloatExtra("feet",0.0f);
        altitudeValue = intent.getFloatExtra("altitude",0.0f);
        latitude = intent.getFloatExtra("lat",0.0f);
        longitude = intent.getFloatExtra("lon",0.0f);
        timestampFile = intent.getStringExtra("timeStamp");

        // From API 26 a notification needs a channel, so channel "5" is created first and the
        // builder names it. A channel that already exists is left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("5", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));

            Notification.Builder builder = new Notification.Builder(this, "5")
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("Foreground Service Activated")
                    .setAutoCancel(true);

            Notification notification = builder.build();
            // Both branches show the same notification with id 1 and make the service a foreground
            // service.
            startForeground(1, notification);
        }else {

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("Foreground Service Activated")
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setAutoCancel(true);

            Notification notification = builder.build();
            startForeground(1, notification);
        }

        // With START_NOT_STICKY the system does not recreate the service after killing it, so
        // onStartCommand only sees the intents that were actually sent.
        return Service.START_NOT_STICKY;
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        check = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // For TYPE_PRESSURE, values[0] is in hPa, which is the same unit as mbar.
        pressure = event.values[0];
        SharedPreferences prefsOffset = getSharedPreferences("offset", MODE_PRIVATE);
        String restoredStringOffset = prefsOffset.getString("status", null);
        // The offset is added only when "status" is exactly "on". For example, 1000.0 + 1.5 gives
        // 1001.5.
        if (restoredStringOffset != null) {
           String stringoffsetstatus = prefsOffset.getString("status", null);
           if (stringoffsetstatus.equals("on")){
               float offset = prefsOffset.getFloat("value", 0.0f);
               pressure += offset;
           }
        }
        pressureHg = (float) (pressure*(0.02953)); //formula to calculate atmospheric pressure (mbar) to inches of mercury (InHg)
        stationPressure = String.format("%.2f", pressure) + "(mbar)" + "   " + String.format("%.2f", pressureHg) + "(inHg)";
        // Adds 1 mbar for every 8 m of altitude. At 1000.00 mbar and 80 m this gives 1010.00 mbar,
        // and 1010 × 0.02953 shows as 29.83 inHg. The station value 1000 × 0.02953 shows as 29.53
        // inHg.
        pressureSlp =  pressure + (altitudeValue/8); // approximate sea level pressure from altitude
        pressureSlpHg = (float) (pressureSlp*(0.02953)); //formula to calculate atmospheric pressure (mbar) to inches of mercury (InHg)
        seaLevelPressure = String.format("%.2f", pressureSlp)+ "(mbar)" + "   " + String.format("%.2f", pressureSlpHg) + "(inHg)";

        if(!check) {

            SharedPreferences prefsSwitch= getSharedPreferences("switch", MODE_PRIVATE );
            String restoredStringSwitch = prefsSwitch.getString("pLog", null);
            // Nothing is sent or written until a "pLog" value has been stored.
            if (restoredStringSwitch != null) {
                String stringpLog = prefsSwitch.getString("pLog", null);
                String stringCSV = prefsSwitch.getString("CSV", null);

                if (stringpLog.equals("on")) {
                    // This call must come before the cache clearing below, because networkCall is
                    // what creates the queue that the clearing request is added to.
                    networkCall();
                    // Clear the network cache
                    File cacheDir = new File(PressureService.this.getCacheDir(), "");
                    Cache cache = new DiskBasedCache(cacheDir);
                    queue.add(new ClearCacheRequest(cache, null));
                    check=true;
                }

                // The row goes to the file only when this app holds storage write permission at
                // run time.
                if (stringCSV.equals("on")){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED) {
                            writeToFile();
                        }
                    } else {
                        writeToFile(); // below API 23 the permission is granted at install
                    }
                }
            }
            // After the first reading is handled, the listener is removed, so this branch runs
            // once for each start of the service.
            handler.removeCallbacks(processSensors);
            // Stop listening to the pressure sensor
            sensorManager.unregisterListener(PressureService.this);
        }
        // Asks the service to stop after every event it handles, so one start yields one reading.
        stopSelf();
    }


    public void networkCall(){

        String android_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Each call builds a new queue, and the response listeners then stop it.
        queue = Volley.newRequestQueue(this);
        // All nine values are sent as query parameters of a GET request, with the device's
        // ANDROID_ID as the key.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://pressure-station.example/mapUI/insertmobile.php?station_pressure_mb="+ pressure +"&slp_pressure_mb="+ pressureSlp +
                "&station_pressure_hg="+ pressureHg +"&slp_pressure_hg="+ pressureSlpHg +"&altitude_meters="+altitudeValue+"&altitude_feet="+feet+"&gps_lat="+latitude+"&gps_lon="+ longitude + "&device_id="
                + android_id,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Stopping the queue on either the success or the error callback ends its
                        // worker threads once the single request has finished.
                        queue.stop(); // this service's one request is done
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
            }
        });
        stringRequest.setTag("nc");
        queue.add(stringRequest);
    }


    public void writeToFile () {
        try {
            String folder_main = "PressureLog";

            File f = new File(Environment.getExternalStorageDirectory(), folder_main);
            if (!f.exists()) {
                f.mkdirs();
            }

            String android_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
            Timestamp time = new Timestamp(System.currentTimeMillis());
            // Writes one semicolon-separated row: timestamp; station mbar; sea-level mbar; station
            // inHg; sea-level inHg; altitude in meters; feet; latitude; longitude; device id, then
            // a line break.
            String data = time.toString() +";"+ pressure +";"+ pressureSlp +";"+ pressureHg +";"+ pressureSlpHg +";"+altitudeValue +";"+
                    feet+";"+latitude+";"+ longitude + ";"+ android_id + "\n";

            File file = new File(f.getAbsolutePath(), "PressureLog" + ".csv");
            // if file doesnt exists, then create it
            if (!file.exists()) {
                file.createNewFile();
            }
            // The FileWriter opens in append mode, so each reading adds a row and earlier rows are
            // kept. The writer is closed by try-with-resources.
            try (BufferedWriter bw = new BufferedWriter(new FileWriter(file.getAbsoluteFile(), true))) {
                bw.write(data);
            }

        } catch (IOException e) {
            // An I/O failure is only printed, so the service still stops without the row.
            e.printStackTrace();
        }
    }

}
