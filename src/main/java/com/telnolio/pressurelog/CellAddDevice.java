/*
 * Activity that only displays the add-device cell layout; it reads no data and handles no events.
 */
package com.telnolio.pressurelog;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class CellAddDevice extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cell_add_device);
    }
}
