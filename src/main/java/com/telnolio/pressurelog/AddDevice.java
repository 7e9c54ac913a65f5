/*
 * Lets the user register a device ID as one of two types and checks it against the remote endpoint
 * for that type. The ID is stored in the Device table only if the server knows it and the ID is
 * not already there. The tap handler, the response callback and insert() share the deviceID and
 * type fields, so insert() acts on whatever they hold when it runs. On start and after each
 * insert, the saved devices are read back and shown through adapterDeviceID. The two Volley queues
 * are made on first use and stopped when the activity is destroyed.
 */
package com.telnolio.pressurelog;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

public class AddDevice extends AppCompatActivity {
    SQLHelper helper;
    EditText txtDeviceID;
    ListView listview;
    String deviceID;
    String type;
    ArrayList<String> arrDeviceId;
    ArrayList<String> arrType;
    RequestQueue queuepLog;
    RequestQueue queueRPI;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);

        // The screen stays on only when the "switch" preferences hold "screenTimeout" as "on"; a
        // missing key or any other value leaves the window default.
        SharedPreferences prefsSwitchFlag = getSharedPreferences("switch", MODE_PRIVATE);
        String restoredStringSwitchFlag = prefsSwitchFlag.getString("screenTimeout", null);
        if (restoredStringSwitchFlag != null) {
            String swSet = prefsSwitchFlag.getString("screenTimeout", null);
            if (swSet.equals("on")){
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
        helper = new SQLHelper(this);
        txtDeviceID = findViewById(R.id.txtDeviceID);
        listview = findViewById(R.id.listView);
        deviceID = "";
        type = "";
        // Shows the devices already saved before any new one is added.
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queues halts their dispatch threads; a queue that was never used is still
        // null and is skipped.
        if (queuepLog != null)
            queuepLog.stop();
        if (queueRPI != null)
            queueRPI.stop();
    }

    /**
     * The ID and type are kept in fields because insert() reads them; each response sets them
     * back to the ones it checked.
     * An empty field shows an alert and sends no request.
     */
    public void btnAddPlogDeviceTapped(View view) {
        if (!txtDeviceID.getText().toString().equals("")) {
            deviceID = txtDeviceID.getText().toString();
            type = "pLog";
            networkCallplog();
        } else{
            showAlert();
        }
    }

    /**
     * Same flow as the pLog button, but it tags the ID as "rpi" and checks it against the station
     * endpoint.
     */
    public void btnAddRPIdeviceTapped(View view) {
        if (!txtDeviceID.getText().toString().equals("")) {
            deviceID = txtDeviceID.getText().toString();
            type = "rpi";
            networkCallRPI();
        } else{
            showAlert();
        }
    }

    public void networkCallplog() {
        // Uri.encode escapes the typed ID, so characters such as spaces or & cannot break the
        // query string.
        final String url = "http://api-host.example/mapUI/mobileapi.php?action=last_position&device_id=" + Uri.encode(deviceID);
        if (queuepLog == null) queuepLog = Volley.newRequestQueue(this); // one queue serves every tap
        final String checkedID = deviceID; // a later tap may change the fields before this answer
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // the server answers with a bare newline for unknown IDs
                        if (!response.equals("\n")) {
                            // Volley already delivers responses on the main thread, so
                            // runOnUiThread runs this at once; either way, insert and its list
                            // reload touch the views from the UI thread.
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    deviceID = checkedID;
                                    type = "pLog";
                                    insert();

                                }
                            };
                            runOnUiThread(runnable);
                        }else {
                            // An ID the server does not know shows an alert and stores nothing.
                            showAlertInvalidID();
                        }
                    }
                }, new Response.ErrorListener() {
            // Network and HTTP failures are dropped here: no alert is shown and nothing is stored.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        queuepLog.add(stringRequest);
    }

    public void networkCallRPI() {
        final String url = "http://api-host.example/mapUI/api.php?action=last_position&station_name=" + Uri.encode(deviceID);
        if (queueRPI == null) queueRPI = Volley.newRequestQueue(this);
        // Captured for the same reason as checkedID in networkCallplog.
        final String checkedID = deviceID;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Uses the same bare-newline test as the pLog endpoint to reject unknown
                        // station names.
                        if (!response.equals("\n")){
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    deviceID = checkedID;
                                    type = "rpi";
                                    insert();
                                }
                            };
                            runOnUiThread(runnable);
                        }else {
                            showAlertInvalidID();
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
     * Shown when a button is tapped with the ID field empty; no request is sent.
     */
    public void showAlert() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Alert");
        alertDialog.setMessage("Please enter deviceID");
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,"OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();

            }
        });
        alertDialog.show();
    }

    /**
     * Shown by insert() when the ID is already in the table.
     */
    public void ShowAlertDeviceAlreadyAdded() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Alert");
        alertDialog.setMessage("deviceID already added!");
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,"OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();

            }
        });
        alertDialog.show();
    }

    public void showAlertInvalidID() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Alert");
        alertDialog.setMessage("DeviceID is not Valid!");
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,"OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();

            }
        });
        alertDialog.show();
    }



    /**
     * The duplicate test looks only at deviceID, so an ID saved as pLog is refused when added
     * again as rpi, and the other way round. On success the list is reloaded so the new row
     * appears.
     */
    public void insert(){
        if (CheckIsDataAlreadyInDBorNot() == false) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DeviceDataContract.DeviceEntry.COLUMN_NAME_DEVICEID, deviceID);
        values.put(DeviceDataContract.DeviceEntry.COLUMN_NAME_TYPE, type);
        db.insert(DeviceDataContract.DeviceEntry.TABLE_NAME, null, values);
        getData();}
        else {
            ShowAlertDeviceAlreadyAdded();
        }
    }

    /**
     * Deletes every row from the Device table without reloading the list, so the screen keeps
     * showing the old rows until getData runs.
     */
    public void deleteALLFromDB(){
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(DeviceDataContract.DeviceEntry.TABLE_NAME, null, null);

    }

    /**
     * Builds two parallel lists with one entry of each per table row, in cursor order, so index i
     * of arrDeviceId and arrType describe the same device. A new adapter is made on each call
     * rather than updating the old one.
     */
    public void getData(){
        SQLiteDatabase db = helper.getReadableDatabase();
        // The literal "Device" names the same table as DeviceDataContract.DeviceEntry.TABLE_NAME.
        String strQuery = "select * from Device";
        Cursor cursor = db.rawQuery(strQuery,null);
        arrDeviceId = new ArrayList<>();
        arrType = new ArrayList<>();
        String strDeviceId , strType;
        while (cursor.moveToNext()){
            strDeviceId = cursor.getString(cursor.getColumnIndexOrThrow(DeviceDataContract.DeviceEntry.COLUMN_NAME_DEVICEID));
            strType = cursor.getString(cursor.getColumnIndexOrThrow(DeviceDataContract.DeviceEntry.COLUMN_NAME_TYPE));

            arrDeviceId.add(strDeviceId);
            arrType.add(strType);
        }
        cursor.close();
        adapterDeviceID adapterDeviceID = new adapterDeviceID(this, arrDeviceId ,arrType);
        listview.setAdapter(adapterDeviceID);
        adapterDeviceID.notifyDataSetChanged();
    }

    /**
     * Binds deviceID as a query argument, so the match is exact and the ID's characters are not
     * read as SQL; any matching row counts, whatever its type.
     */
    public boolean CheckIsDataAlreadyInDBorNot() {
        SQLiteDatabase db = helper.getReadableDatabase();
        String sqlQuery = "SELECT * FROM " + DeviceDataContract.DeviceEntry.TABLE_NAME + " WHERE " + DeviceDataContract.DeviceEntry.COLUMN_NAME_DEVICEID + " = ?";
        Cursor cursor = db.rawQuery(sqlQuery, new String[]{deviceID});
        boolean exists = (cursor.getCount() > 0);
        cursor.close();
        return exists;
    }
    /**
     * Finishing here means Back does not return to this screen; DeviceNetwork reloads the table in
     * its onCreate, so newly added devices show there.
     */
    public void btnTopTapped(View view) {
        Intent i = new Intent(this, DeviceNetwork.class);
        startActivity(i);
        finish();
    }

    /**
     * Opens the map with no coordinate extras and closes this screen.
     */
    public void btnMapTapped(View view) {

        Intent i = new Intent(this, MapsActivity.class);
        startActivity(i);
        finish();
    }
}
