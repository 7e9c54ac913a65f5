/*
 * Lets the user choose between a fixed altitude they type in and the GPS altitude, and stores the
 * choice in the "altitude" preferences as a "type" and a "value". onCreate shows the GPS reference
 * from the intent and fills the field with the user value from the intent. Each of the two button
 * handlers writes the preferences and then closes the screen.
 */
package com.telnolio.pressurelog;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

public class SetStationaryAltitudeActivity extends AppCompatActivity {

    EditText txtAltitude;
    TextView lblGPSCurrentReference;
    float GPSAltitudeValue;
    float userAltitudeValue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_stationary_altitude);

        SharedPreferences prefsSwitchFlag= getSharedPreferences("switch", MODE_PRIVATE );
        String restoredStringSwitchFlag = prefsSwitchFlag.getString("screenTimeout", null);
        if (restoredStringSwitchFlag != null){
            String stringFlag = prefsSwitchFlag.getString("screenTimeout", null);
            if (stringFlag.equals("on")) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

        txtAltitude = findViewById(R.id.txtAltitude);
        lblGPSCurrentReference = findViewById(R.id.lblCurrentGPS);
        GPSAltitudeValue = getIntent().getFloatExtra("GPSAltitudeValue", 0.0f);
        userAltitudeValue = getIntent().getFloatExtra("UserAltitudeValue", 0.0f);
        lblGPSCurrentReference.setText("Current GPS Reference: " + GPSAltitudeValue + " meters");
        // A user altitude of exactly 0.0 cannot be told apart from the missing extra, so the field
        // is shown empty in that case.
        if (userAltitudeValue == 0.0f){
            txtAltitude.setText("");
        }else{
            txtAltitude.setText(String.valueOf(userAltitudeValue));
        }
    }

    public void btnSetAltitudeTapped(View view) {
        SharedPreferences prefsAltitude= getSharedPreferences("altitude", MODE_PRIVATE );
        String restoredStringAltitude = prefsAltitude.getString("type", null);
        // The handler saves only when "type" has already been stored. Otherwise nothing is written
        // and the screen stays open.
        if (restoredStringAltitude != null){
            SharedPreferences.Editor editorAltitude = getSharedPreferences("altitude", MODE_PRIVATE).edit();
            // The type changes to "user" even when the typed value is not kept.
            editorAltitude.putString("type", "user");
            String value = txtAltitude.getText().toString();
            // A lone sign or point is no number yet, and keeps the stored value, as an empty field.
            if (!value.equals("")) {
                try {
                    // Float.parseFloat accepts text such as "12.5" or "-3". Text it cannot parse
                    // keeps the previously stored value.
                    editorAltitude.putFloat("value", Float.parseFloat(value));
                } catch (NumberFormatException e) {
                }
            }
            editorAltitude.apply();
            finish();
        }
    }

    public void btnUseGPSAltitudeTapped(View view) {
        SharedPreferences prefsAltitude= getSharedPreferences("altitude", MODE_PRIVATE );
        String restoredStringAltitude = prefsAltitude.getString("type", null);
        if (restoredStringAltitude != null){
            SharedPreferences.Editor editorAltitude = getSharedPreferences("altitude", MODE_PRIVATE).edit();
            editorAltitude.putString("type", "GPS");
            // Resetting the value to 0.0 means a later switch back to "user" without typing a
            // number stores 0.0 unless the field is filled in.
            editorAltitude.putFloat("value", 0.0f);
            editorAltitude.apply();
            finish();
        }

    }
}
