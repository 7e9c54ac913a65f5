/*
 * Loads the saved devices from the Device table and, for each one, asks the endpoint that matches
 * its type for the latest reading. Each JSON reply becomes a PLog or rpi object appended to the
 * list that AdapterDeviceNetwork shows. Rows therefore appear in reply order, not table order, and
 * a device whose reply fails or cannot be parsed gets no row. Refresh starts a new list and
 * repeats the load. The two Volley queues are made on first use and stopped on destroy.
 */
package com.telnolio.pressurelog;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceNetwork extends AppCompatActivity {
    ListView listview;
    SQLHelper helper;
    AdapterDeviceNetwork adapter;
    List list;
    RequestQueue queuepLog;
    RequestQueue queueRPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_network);

        // Same keep-screen-on rule as AddDevice, read from the "switch" preferences.
        SharedPreferences prefsSwitchFlag = getSharedPreferences("switch", MODE_PRIVATE);
        String restoredStringSwitchFlag = prefsSwitchFlag.getString("screenTimeout", null);
        if (restoredStringSwitchFlag != null) {
            String swSet = prefsSwitchFlag.getString("screenTimeout", null);
            if (swSet.equals("on")){
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

        listview = findViewById(R.id.listView);
        helper = new SQLHelper(this);
        // Empty until replies arrive; getData hands this same object to the adapter.
        list = new ArrayList();
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (queuepLog != null)
            queuepLog.stop();
        if (queueRPI != null)
            queueRPI.stop();
    }

    public void networkCallplog(final String deviceID) {
        final String url = "http://api-host.example/mapUI/mobileapi.php?action=last_position&device_id=" + Uri.encode(deviceID);
        if (queuepLog == null) queuepLog = Volley.newRequestQueue(this); // one queue serves every device
        final List rows = list;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            // A body that is not a JSON object, or that lacks any key read below,
                            // throws JSONException, which is only logged, so no row is added.
                            JSONObject jsonObj = new JSONObject(response);
                            String date = jsonObj.getString("date_time");
                            String stationPessure  = jsonObj.getString("station_pressure_mb");
                            String slpPressure  = jsonObj.getString("slp_pressure_mb");
                            String lat  = jsonObj.getString("lat");
                            String lon  = jsonObj.getString("lng");
                            PLog plog = new PLog();
                            plog.deviceID = deviceID;
                            plog.lastUpdate = date;
                            // Example: station_pressure_mb "1012.3" and slp_pressure_mb "1015.1"
                            // give "Station: 1012.3(mb)  SLP: 1015.1(mb)", shown as the row's
                            // single pressure label.
                            plog.pressure = "Station: " + stationPessure +"(mb)  SLP: "+ slpPressure + "(mb)";
                            plog.lat = lat;
                            plog.lon = lon;
                            // rows is the list of the load that sent this request, the one its
                            // adapter holds, so adding here and notifying is enough to show the
                            // row, and a response from before a refresh stays out of the new list.
                            rows.add(plog);

                            // notifyDataSetChanged must run on the UI thread, and Volley already
                            // delivers on the main thread, so this runs at once. getData sets the
                            // adapter before any reply can be delivered, so the adapter is
                            // non-null here.
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();

                                }
                            };
                            runOnUiThread(runnable);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            // Failed requests are dropped: the device gets no row and no message.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        queuepLog.add(stringRequest);
    }

    public void networkCallRPI(final String deviceID) {
        final String url = "http://api-host.example/mapUI/api.php?action=last_position&station_name=" + Uri.encode(deviceID);
        if (queueRPI == null) queueRPI = Volley.newRequestQueue(this);
        // Same capture as in networkCallplog, so replies land in the list of the load that sent
        // them.
        final List rows = list;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            // The rpi endpoint uses its own key names; all eight must be present
                            // or the whole reply is skipped.
                            String date = jsonObj.getString("sys_date_time");
                            String stationPessure  = jsonObj.getString("bmp180_pressure");
                            String slpPressure  = jsonObj.getString("bmp180_slp");
                            String temp  = jsonObj.getString("dht22_temp");
                            String humidity  = jsonObj.getString("dht22_humidity");
                            String dewpoint  = jsonObj.getString("dht22_dewpoint");
                            String lat  = jsonObj.getString("lat");
                            String lon  = jsonObj.getString("lng");
                            rpi rpi = new rpi();
                            rpi.deviceID = deviceID;
                            rpi.lastUpdate = date;
                            // Units are appended here, so the adapter shows these strings
                            // unchanged; for example, bmp180_pressure "1012.3" becomes
                            // "1012.3(mb)".
                            rpi.stationPessure = stationPessure + "(mb)";
                            rpi.seaLevelPressure = slpPressure + "(mb)";
                            rpi.temp = temp + "(F)";
                            rpi.humidity = humidity + "(%)";
                            rpi.dewpoint = dewpoint+ "(F)";
                            rpi.lat = lat;
                            rpi.lon = lon;

                            rows.add(rpi);

                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();

                                }
                            };
                            runOnUiThread(runnable);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        queueRPI.add(stringRequest);
    }

    /**
     * Only queues one request per saved device, then binds the adapter to the current list, which
     * starts empty; rows are added later as replies come in. Types other than "pLog" and "rpi" are
     * skipped without a request.
     */
    public void getData(){
        SQLiteDatabase db = helper.getReadableDatabase();
        String strQuery = "select * from Device";
        Cursor cursor = db.rawQuery(strQuery,null);

        while (cursor.moveToNext()) {
            String strDeviceId, strType;
            strDeviceId = cursor.getString(cursor.getColumnIndexOrThrow(DeviceDataContract.DeviceEntry.COLUMN_NAME_DEVICEID));
            strType = cursor.getString(cursor.getColumnIndexOrThrow(DeviceDataContract.DeviceEntry.COLUMN_NAME_TYPE));

            // These strings must match the type values that AddDevice writes.
            if (strType.equals("pLog")){
                networkCallplog(strDeviceId);
            }else if (strType.equals("rpi")){
                networkCallRPI(strDeviceId);
            }
        }
        cursor.close();
        // A new adapter is made for each load so that it holds the list object this load's replies
        // fill.
        adapter = new AdapterDeviceNetwork(this,list);
        listview.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens AddDevice and finishes, so this screen is rebuilt, and its list reloaded, when
     * AddDevice returns here.
     */
    public void btnSettingsTapped(View view) {
        Intent i = new Intent(this, AddDevice.class);
        startActivity(i);
        finish();
    }

    public void btnRefreshTapped(View view) {
        // A new list, so the adapter built by getData starts with no rows and then gets rows only
        // from this load's replies.
        list = new ArrayList();
        getData();
    }

    /**
     * Opens the map with no coordinate extras and finishes this screen.
     */
    public void btnMapTapped(View view) {

        Intent i = new Intent(this, MapsActivity.class);
        startActivity(i);
        finish();
    }


}
