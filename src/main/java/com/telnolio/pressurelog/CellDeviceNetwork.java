/*
 * Activity that displays the device-network cell layout, the same one the adapter inflates for
 * PLog rows; its one click method does nothing.
 */
package com.telnolio.pressurelog;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class CellDeviceNetwork extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cell_device_network);
    }

    public void btnGeoLocationTa(View view) {
    }
}
