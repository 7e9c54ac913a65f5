/*
 * Shows pressure-change figures fetched from the server for this device, together with the live
 * local pressure. onCreate registers a pressure listener and starts a timer that calls networkCall
 * every 10 s. onSensorChanged keeps only the latest formatted reading in pressureValue. Each
 * successful response fills the eight difference labels and colors them, then writes the server's
 * timestamp and pressureValue. onDestroy stops the timer, the sensor, and the queue.
 */
package com.telnolio.pressurelog;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrendsActivity extends AppCompatActivity implements SensorEventListener {

    TextView lblOneMinute, lblFiveMinute, lblTenMinute, lblThirtyMinute, lblOneHour, lblSixHour, lblTwelveHour, lblTwentyFourHour, lblLastUpdate;
    TextView lblPressure;
    /**
     * Written by onSensorChanged and read only when a response is shown, so the pressure label
     * changes at the pace of the network and not at the pace of the sensor. Until the first
     * reading arrives, it is null.
     */
    String pressureValue;
    float pressure;
    private SensorManager sensorManager = null;
    private Sensor sensor = null;
    Timer timerTrends;
    RequestQueue queueTrends;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trends);

        SharedPreferences prefsSwitchFlag= getSharedPreferences("switch", MODE_PRIVATE );
        String restoredStringSwitchFlag = prefsSwitchFlag.getString("screenTimeout", null);
        if (restoredStringSwitchFlag != null){
            String stringFlag = prefsSwitchFlag.getString("screenTimeout", null);
            if (stringFlag.equals("on")) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

        sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        // The sampling period is 10000 µs, which is 10 ms.
        sensorManager.registerListener(this, sensor, 10000);

        lblOneMinute = findViewById(R.id.lblOneMinute);
        lblFiveMinute = findViewById(R.id.lblFiveMinute);
        lblTenMinute = findViewById(R.id.lblTenMinute);
        lblThirtyMinute = findViewById(R.id.lblThirtyMinute);
        lblOneHour = findViewById(R.id.lblOneHour);
        lblSixHour = findViewById(R.id.lblSixHour);
        lblTwelveHour = findViewById(R.id.lblTwelveHour);
        lblTwentyFourHour = findViewById(R.id.lblTwentyFourHour);
        lblPressure = findViewById(R.id.lblPressure);
        lblLastUpdate = findViewById(R.id.lblLastUpdate);

        lblOneMinute.setText("N/A");
        lblFiveMinute.setText("N/A");
        lblTenMinute.setText("N/A");
        lblThirtyMinute.setText("N/A");
        lblOneHour.setText("N/A");
        lblSixHour.setText("N/A");
        lblTwelveHour.setText("N/A");
        lblTwentyFourHour.setText("N/A");
        lblLastUpdate.setText("N/A");
        lblLastUpdate.setTextColor(Color.BLUE);
        lblPressure.setText("N/A");

        timerTrends = new Timer();
        // The task runs on the Timer's own background thread: first with no delay, then every
        // 10000 ms measured from the scheduled start times.
        timerTrends.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                networkCall();
            }}, 0, 10000); // period: 10000 = 10 secs.
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer first keeps any later ticks from adding requests to the queue,
        // which is stopped below.
        if (timerTrends != null)
            timerTrends.cancel();
        sensorManager.unregisterListener(this); // stop listening to the pressure sensor
        if (queueTrends != null)
            queueTrends.stop();
    }




    public void networkCall(){

        String android_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Only the timer thread calls networkCall, so the queue is created on the first tick and
        // reused on every later one.
        if (queueTrends == null) queueTrends = Volley.newRequestQueue(this); // one queue serves every tick
        String url = "http://pressure-station.example/mapUI/getLatestData.php?device_id="+android_id;

        StringRequest stringRequestTrends = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // The body must be a JSON array whose first element holds the keys
                            // read below. An empty array or a missing key throws a JSONException
                            // and is caught below.
                            JSONArray array = new JSONArray(response);
                            JSONObject latest = array.getJSONObject(0);



                            final String oneMinute=latest.getString("1min_dif");
                            final String fiveMinute=latest.getString("5min_dif");
                            final String tenMinute=latest.getString("10min_dif");
                            final String thirtyMinute=latest.getString("30min_dif");
                            final String oneHour=latest.getString("1hour_dif");
                            final String sixHour=latest.getString("6hour_dif");
                            final String twelveHour=latest.getString("12hour_dif");
                            final String twentyFourHour=latest.getString("24hour_dif");
                            final String dateTimeFromDB = latest.getString("date_time");



                            // Each difference is shown with seven decimals, so "-0.25" becomes
                            // "-0.2500000". The decimal separator follows the device locale.
                            lblOneMinute.setText(String.format("%.7f", Float.parseFloat(oneMinute)));
                            lblFiveMinute.setText(String.format("%.7f", Float.parseFloat(fiveMinute)));
                            lblTenMinute.setText(String.format("%.7f", Float.parseFloat(tenMinute)));
                            lblThirtyMinute.setText(String.format("%.7f", Float.parseFloat(thirtyMinute)));
                            lblOneHour.setText(String.format("%.7f", Float.parseFloat(oneHour)));
                            lblSixHour.setText(String.format("%.7f", Float.parseFloat(sixHour)));
                            lblTwelveHour.setText(String.format("%.7f", Float.parseFloat(twelveHour)));
                            lblTwentyFourHour.setText(String.format("%.7f", Float.parseFloat(twentyFourHour)));


                            // A negative value is shown in red. Zero or a positive value is shown
                            // in green.
                            if (Float.parseFloat(oneMinute)<0)
                                lblOneMinute.setTextColor(Color.RED);
                            else
                                lblOneMinute.setTextColor(Color.GREEN);

                            if (Float.parseFloat(fiveMinute)<0)
                                lblFiveMinute.setTextColor(Color.RED);
                            else
                                lblFiveMinute.setTextColor(Color.GREEN);

                            if (Float.parseFloat(tenMinute)<0)
                                lblTenMinute.setTextColor(Color.RED);
                            else
                                lblTenMinute.setTextColor(Color.GREEN);

                            if (Float.parseFloat(thirtyMinute)<0)
                                lblThirtyMinute.setTextColor(Color.RED);
                            else
                                lblThirtyMinute.setTextColor(Color.GREEN);

                            if (Float.parseFloat(oneHour)<0)
                                lblOneHour.setTextColor(Color.RED);
                            else
                                lblOneHour.setTextColor(Color.GREEN);

                            if (Float.parseFloat(sixHour)<0)
                                lblSixHour.setTextColor(Color.RED);
                            else
                                lblSixHour.setTextColor(Color.GREEN);

                            if (Float.parseFloat(twelveHour)<0)
                                lblTwelveHour.setTextColor(Color.RED);
                            else
                                lblTwelveHour.setTextColor(Color.GREEN);

                            if (Float.parseFloat(twentyFourHour)<0)
                                lblTwentyFourHour.setTextColor(Color.RED);
                            else
                                lblTwentyFourHour.setTextColor(Color.GREEN);

                            // Volley delivers responses on the main thread, so this block runs
                            // there right away. It is reached only when all eight values have
                            // parsed.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    lblLastUpdate.setText("Last update: "+dateTimeFromDB);
                                    lblPressure.setText(pressureValue); // set pressure
                                }
                            });
                        } catch (JSONException | NumberFormatException e) { // a difference is null without enough history
                            // A difference stored as JSON null reads back as the text "null", and
                            // parseFloat throws on it. The labels set before that point keep their
                            // new text, while the timestamp and pressure labels keep their old
                            // text.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // A failed request changes nothing on screen. The next tick sends a fresh request.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        queueTrends.add(stringRequestTrends);
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        // As in the logging service, the stored offset is added only when "status" is "on".
        pressure = event.values[0];
        SharedPreferences prefsOffset = getSharedPreferences("offset", MODE_PRIVATE);
        String restoredStringOffset = prefsOffset.getString("status", null);
        if (restoredStringOffset != null) {
            String stringoffsetstatus = prefsOffset.getString("status", null);
            if (stringoffsetstatus.equals("on")){
                float offset = prefsOffset.getFloat("value", 0.0f);
                pressure += offset;
            }
        }
        // For example, 1001.5 becomes "1001.50 (mb)", with the decimal separator following the
        // device locale.
        pressureValue = String.format("%.2f (mb)", pressure);
    }




    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
