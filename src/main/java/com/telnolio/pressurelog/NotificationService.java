package com.telnolio.pressurelog;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

/**
 * Foreground service that takes one pressure reading, posts it as a notification, then stops
 * itself.
 */
public class NotificationService extends Service implements SensorEventListener {
    private SensorManager sensorManager = null; //Sensor manager
    private Sensor sensor = null; //Sensor object
    float pressure; //Stores most recent station pressure in mb.
    float pressureSlp;  //Stores most recent sea level pressure value.
    Boolean check;  //Controls when a notification will be added to the device.
    float altitudeValue;    //Used for sea level processing.

    //Timed look executed at a specific interval.
    Handler handler;
    int interval = 10000;   //10 second sleep.
    /**
     * onSensorChanged ignores readings until this is true; only processSensors sets it.
     */
    boolean flag = false;
    boolean isHandlerLive = false;

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
       handler = new Handler();
       handler.post(processSensors);

       //Starts sensor which will log the pressure for the notification message.
       sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
       sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
       // Here 10000 is a sampling period in microseconds (10 ms), not the handler interval.
       sensorManager.registerListener(this, sensor, 10000);

       //Retrieves the altitude value from the intent.
       altitudeValue = intent.getFloatExtra("altitude", 0);

       //This creates the notification which allows the service to reamin alive while the app is in the background.
       String FOREGROUND_CHANNEL_ID = "5987";
       // From O on, the builders take channel ids: "5987" here and "9" in setNotification.
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
           NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
           manager.createNotificationChannel(new NotificationChannel(FOREGROUND_CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
           manager.createNotificationChannel(new NotificationChannel("9", "Recent Pressure Data", NotificationManager.IMPORTANCE_DEFAULT));
           Notification notification =
                   new Notification.Builder(this, FOREGROUND_CHANNEL_ID)
                           .setContentTitle(getString(R.string.app_name))
                           .setContentText("Foreground Service Activated")
                           .setAutoCancel(true)
                           .build();
           // Id 1 differs from 1321 in setNotification, so the reading does not replace this
           // notification.
           startForeground(1, notification);
       } else {
           NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                   .setContentTitle(getString(R.string.app_name))
                   .setContentText("Foreground Service Activated")
                   .setPriority(Notification.PRIORITY_DEFAULT)
                   .setAutoCancel(true);


           Notification notification = builder.build();

           startForeground(1, notification);
       }

       return Service.START_NOT_STICKY;
   }

   //Required method.
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    //Ensures that the sea level pressure calculation keeps up with updates to the sensor value.
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (this.flag) {
            pressure = event.values[0];

            //Checks preferences for the user's offset value.
            SharedPreferences prefsOffset = getSharedPreferences("offset", Context.MODE_PRIVATE);
            String restoredStringOffset = prefsOffset.getString("status", null);

            //If offset preference is on, it uses the offset preference value to adjust station pressure.
            if (restoredStringOffset != null) {
                if (prefsOffset.getString("status", null).equals("on")) {
                    float offset = prefsOffset.getFloat("value", 0);
                    pressure = pressure + offset;
                }
            }

            pressureSlp = pressure + altitudeValue / 8;

            // check allows only one reading notification per service instance; the listener is
            // then unregistered.
            if (!check) {
                setNotification();
                check = true;
                this.sensorManager.unregisterListener(this);
            }
            this.handler.removeCallbacks(this.processSensors);
            stopSelf();
            flag = false;
        }
    }

    //Required method.
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        check = false;
    }

    //Processes a sensor event.
    private final Runnable processSensors = new Runnable() {
        @Override
        public void run() {
            flag = true;
            handler.postDelayed(this, interval);
        }
    };

    //Generates the actual notification and displays it to the user.
    public void setNotification() {
       // E.g. pressure 1013.256 gives "1013.26". String.format uses the default locale, so the
       // separator can be a comma.
       String notificationString = "Station: " + String.format("%.2f",pressure)  + "(mb)" + "\n" + "SLP: " + String.format("%.2f", pressureSlp)  + "(mb)";

       String CHANNEL_ID = "9";
       NotificationCompat.Builder mBuilder =
               new NotificationCompat.Builder(this, CHANNEL_ID)
                       .setSmallIcon(R.drawable.gauge)
                       .setAutoCancel(true)
                       .setContentTitle("Recent Pressure Data")
                       .setStyle(new NotificationCompat.BigTextStyle()
                               .bigText(notificationString))
                       .setContentText(notificationString);

       //the notification id number is important! if they are the same the app destorys the first one.
       NotificationManager mNotificationManager =
               (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

       Notification notification = mBuilder.build();
       // A fixed id, so each new reading replaces the previous notification.
       mNotificationManager.notify(1321, notification);
   }
}
