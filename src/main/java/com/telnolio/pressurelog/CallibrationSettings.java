/*
 * Shows a stored station pressure beside the same pressure plus a user offset, and keeps the
 * offset and an on/off status in the "offset" preferences. The pressure is read from those
 * preferences once in onCreate, and both buttons reuse it. Saving or clearing writes only when a
 * status is already stored, so the status key must be seeded before this screen can save anything.
 */
package com.telnolio.pressurelog;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

public class CallibrationSettings extends AppCompatActivity {
    TextView lblCalibratedStationPressure;
    TextView lblCurrentStationPressure;
    EditText txtOffset;
    /**
     * Last station pressure read from the "offset" preferences; the calibrated value is this plus
     * the offset.
     */
    float pressure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callibration_settings);

        // Same keep-screen-on rule as the other screens, read from the "switch" preferences.
        SharedPreferences prefsSwitchFlag = getSharedPreferences("switch", MODE_PRIVATE);
        String restoredStringSwitchFlag = prefsSwitchFlag.getString("screenTimeout", null);
        if (restoredStringSwitchFlag != null) {
            String swSet = prefsSwitchFlag.getString("screenTimeout", null);
            if (swSet.equals("on")){
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
        lblCurrentStationPressure = findViewById(R.id.lblCurrentStationPressure);
        lblCalibratedStationPressure = findViewById(R.id.lblCalibratedStationPressure);
        txtOffset = findViewById(R.id.txtOffset);
        SharedPreferences prefsOffset = getSharedPreferences("offset", MODE_PRIVATE);
        String restoredStringOffset = prefsOffset.getString("status", null);
        // With no stored status, the labels keep their layout text and pressure stays 0.
        if (restoredStringOffset != null) {
            String status = prefsOffset.getString("status", null);
            if (status.equals("off")){
                pressure = prefsOffset.getFloat("pressure",0);
                txtOffset.setText("");
                lblCurrentStationPressure.setText(String.valueOf(pressure));
                lblCalibratedStationPressure.setText("----");
            }else if (status.equals("on")){
                float offsetValue  =   prefsOffset.getFloat("value",0);
                pressure = prefsOffset.getFloat("pressure",0);
                txtOffset.setText(String.valueOf(offsetValue));
                lblCurrentStationPressure.setText(String.valueOf(pressure));
                lblCalibratedStationPressure.setText(String.valueOf(offsetValue + pressure));
            }
        }


    }

    public void calculateOffsetTapped(View view) {
        // An empty field does nothing; on this path the labels gain a " (mb)" suffix that onCreate
        // does not add.
        if (!txtOffset.getText().toString().equals("")) {
            float offset;
            try {
                offset = Float.parseFloat(txtOffset.getText().toString());
            } catch (NumberFormatException e) {
                return; // a lone sign or point is no number yet, and changes nothing, as an empty field
            }
            lblCurrentStationPressure.setText(String.valueOf(pressure) + " (mb)");
            lblCalibratedStationPressure.setText(String.valueOf(pressure + offset) + " (mb)");
            SharedPreferences prefsOffset = getSharedPreferences("offset", MODE_PRIVATE);
            String restoredStringOffset = prefsOffset.getString("status", null);
            // Without a stored status the new labels show, but the offset is not saved, so
            // reopening the screen loses it.
            if (restoredStringOffset != null) {
                SharedPreferences.Editor editorOffset = getSharedPreferences("offset", MODE_PRIVATE).edit();
                editorOffset.putString("status", "on");
                editorOffset.putFloat("value", offset);
                editorOffset.apply();
            }
        }
    }

    /**
     * Sets status to "off" and the offset to 0, matching what onCreate shows for "off"; nothing
     * happens if no status was ever stored.
     */
    public void btnClearOffsettapped(View view) {
        SharedPreferences prefsOffset = getSharedPreferences("offset", MODE_PRIVATE);
        String restoredStringOffset = prefsOffset.getString("status", null);
        if (restoredStringOffset != null) {
            SharedPreferences.Editor editorOffset = getSharedPreferences("offset", MODE_PRIVATE).edit();
            lblCurrentStationPressure.setText(String.valueOf(pressure));
            lblCalibratedStationPressure.setText("----");
            txtOffset.setText("");
            editorOffset.putString("status", "off");
            editorOffset.putFloat("value", 0);
            editorOffset.apply();
        }

    }
}
