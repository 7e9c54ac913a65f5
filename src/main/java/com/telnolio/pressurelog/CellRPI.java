/*
 * Activity that only displays the rpi cell layout, the one the adapter inflates for rpi rows.
 */
package com.telnolio.pressurelog;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class CellRPI extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cell_rpi);
    }
}
