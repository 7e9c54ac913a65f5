package com.telnolio.pressurelog;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

public class sideDrawer extends AppCompatActivity {

    float userAltitudeValue; //altitude value entered by the user
    float GPSAltitudeValue; //altitude value from the GPS
    Switch switchpLog;
    Switch switchCSV;
    Switch switchWakeLock;
    Switch switchScreenTimeout;
    TextView lblDeviceID;

    PowerManager powerManager;
    static PowerManager.WakeLock wakeLock; // shared, so a later drawer can release the lock an earlier one took

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_side_drawer);

        //passing in the altitude values from the calling activity
        GPSAltitudeValue = getIntent().getFloatExtra("GPSAltitudeValue", 0);
        // Missing extras default to 0; both values are not used here, only carried forward to
        // SetStationaryAltitudeActivity.
        userAltitudeValue = getIntent().getFloatExtra("UserAltitudeValue", 0);

        //linking physical items from the xml to the java code
        switchpLog = findViewById(R.id.switchpLog);
        switchCSV = findViewById(R.id.switchCSV);
        switchWakeLock = findViewById(R.id.switchWakeLock);
        switchScreenTimeout = findViewById(R.id.switchScreenTimeout);
        lblDeviceID = findViewById(R.id.lblDeviceId);

        // ANDROID_ID is a per-device value from the system, shown so the user can tell which phone
        // this is.
        String android_id = Settings.Secure.getString(getContentResolver(),      //grab and display the device ID of the phone
                Settings.Secure.ANDROID_ID);
        lblDeviceID.setText("Device ID:"+android_id);

        // A present pLog key is taken to mean all four switch keys were saved; the other three
        // keys are read without a null check.
        final SharedPreferences prefsSwitch = getSharedPreferences("switch", MODE_PRIVATE);
        String restoredStringSwitch =  prefsSwitch.getString("pLog", null); //grab and store values from the switch.  This string will be null if the file does not exist

        if (restoredStringSwitch != null) { //if the switch file containg preferences exists then grab the states of the individual switches from the local storage
            String stringpLog =  prefsSwitch.getString("pLog", null);
            String stringCSV =  prefsSwitch.getString("CSV", null);
            String stringWakeLock =  prefsSwitch.getString("wakeLock", null);
            String screenTimeout = prefsSwitch.getString("screenTimeout", null);

            // A stored value other than on or off leaves the switch in its layout default state.
            if (stringpLog.equals("off")){ //if pLog pref is set to off then draw the switch in a off toggle state
                switchpLog.setChecked(false);
            } else if (stringpLog.equals("on")){ //if pLog pref is set to on then draw the switch in a on toggle state
                switchpLog.setChecked(true);
            }

            if (stringCSV.equals("off")){ //if CSV pref is set to off then draw the switch in a off toggle state
                switchCSV.setChecked(false);
            } else if (stringCSV.equals("on")){ //if CSV pref is set to on then draw the switch in a on toggle state
                switchCSV.setChecked(true);
            }

            if (stringWakeLock.equals("off")){ //if wakeLock pref is set to off then draw the switch in a off toggle state
                switchWakeLock.setChecked(false);
            } else if (stringWakeLock.equals("on")){ //if wakeLock pref is set to on then draw the switch in a on toggle state
                switchWakeLock.setChecked(true);
            }

            if (screenTimeout.equals("off")){ //if screenTimeout pref is set to off then draw the switch in a off toggle state
                switchScreenTimeout.setChecked(false);

            } else if (screenTimeout.equals("on")){ //if screenTimeout pref is set to on then draw the switch in a on toggle state
                // The keep-screen-on flag belongs to this window, so it is set again each time the
                // drawer opens with the preference on.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                switchScreenTimeout.setChecked(true);

            }
        }

        // Listeners are attached only after the saved states are restored, so the setChecked calls
        // above do not write the preferences back.
        switchpLog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){  //Listening for when this switch is clicked
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == false) { //if pLog is switch is actively turned off
                    // Setting the state it already has raises no second change event, so this call
                    // does not recurse into the listener.
                    switchpLog.setChecked(false); //set the displayed switch in the off state.  This is a belt and braces apprach
                    String restoredStringSwitch = getSharedPreferences("switch", MODE_PRIVATE).getString("pLog", null);
                    // Writes happen only when the key already exists; if it was never saved, the
                    // toggle changes the screen and nothing is stored.
                    if (restoredStringSwitch != null) { //if a preference file exists
                        SharedPreferences.Editor  editorSwitch=getSharedPreferences("switch", MODE_PRIVATE).edit();
                        editorSwitch.putString("pLog", "off");  //write the state of the switch in the preference file
                        editorSwitch.apply();
                    }
                }
                else if (isChecked == true) { //if pLog is switch is actively turned on
                    switchpLog.setChecked(true); //set the displayed switch in the on state.  This is a belt and braces apprach
                    String restoredStringSwitch = getSharedPreferences("switch", MODE_PRIVATE).getString("pLog", null);
                    if (restoredStringSwitch != null) { //if a preference file exists
                        SharedPreferences.Editor  editorSwitch=getSharedPreferences("switch", MODE_PRIVATE).edit();
                        editorSwitch.putString("pLog", "on"); //write the state of the switch in the preference file
                        editorSwitch.apply();
                    }
                }
            }
        });

        switchCSV.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){ //Listening for when this switch is clicked
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == false) { //if CSV is switch is actively turned off
                    switchCSV.setChecked(false); //set the displayed switch in the off state.  This is a belt and braces apprach
                    String restoredStringSwitch = getSharedPreferences("switch", MODE_PRIVATE).getString("CSV", null);
                    if (restoredStringSwitch != null) { //if a preference file exists
                        SharedPreferences.Editor  editorSwitch=getSharedPreferences("switch", MODE_PRIVATE).edit();
                        editorSwitch.putString("CSV", "off"); //write the state of the switch in the preference file
                        editorSwitch.apply();
                    }
                }
                else if (isChecked == true) { //if CSV is switch is actively turned on
                    switchCSV.setChecked(true);
                    String restoredStringSwitch = getSharedPreferences("switch", MODE_PRIVATE).getString("CSV", null);
                    if (restoredStringSwitch != null) {
                        SharedPreferences.Editor  editorSwitch=getSharedPreferences("switch", MODE_PRIVATE).edit();
                        editorSwitch.putString("CSV", "on");
                        editorSwitch.apply();
                    }
                }
            }
        });

        switchWakeLock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == false) { //if wake lock is switch is actively turned off
                    switchWakeLock.setChecked(false); //set the displayed switch in the off state.  This is a belt and braces apprach
                    String restoredStringSwitch = getSharedPreferences("switch", MODE_PRIVATE).getString("wakeLock", null);
                    // As with the other switches, a missing wakeLock key means the state is not
                    // stored and the lock is neither released nor taken.
                    if (restoredStringSwitch != null) {  //if a preference file exists
                        SharedPreferences.Editor  editorSwitch=getSharedPreferences("switch", MODE_PRIVATE).edit();
                        editorSwitch.putString("wakeLock", "off"); //write the state of the switch in the preference file
                        editorSwitch.apply();

                        // Null when no drawer has acquired a lock since the app started, for
                        // example when the process was restarted with the preference already on.
                        if (wakeLock != null){
                            wakeLock.release(); //release the wake lock so the phone can sleep

                        }
                    }
                }
                else if (isChecked == true) { //if wake lock is switch is actively turned on
                    switchWakeLock.setChecked(true); //set the displayed switch in the on state.  This is a belt and braces apprach
                    String restoredStringSwitch = getSharedPreferences("switch", MODE_PRIVATE).getString("wakeLock", null);
                    if (restoredStringSwitch != null) { //if a preference file exists
                        SharedPreferences.Editor  editorSwitch=getSharedPreferences("switch", MODE_PRIVATE).edit();
                        editorSwitch.putString("wakeLock", "on"); //write the state of the switch in the preference file
                        editorSwitch.apply();
                        // Each turn on makes a new partial wake lock with no timeout and replaces
                        // the shared field, so the off branch, in this drawer or a later one,
                        // releases it.
                        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag"); //set a partial wake look which will allow the phone to keep working without the screen being on
                        wakeLock.acquire();
                    }
                }
            }
        });

        switchScreenTimeout.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == false) {  //if screen timeout switch is actively turned off
                    switchScreenTimeout.setChecked(false); //set the displayed switch in the off state.  This is a belt and braces apprach
                    String restoredStringSwitch = getSharedPreferences("switch", MODE_PRIVATE).getString("screenTimeout", null);
                    // The window flag changes only when the preference is stored, keeping screen
                    // behaviour in step with the saved state.
                    if (restoredStringSwitch != null) { //if a preference file exists
                        SharedPreferences.Editor  editorSwitch=getSharedPreferences("switch", MODE_PRIVATE).edit();
                        editorSwitch.putString("screenTimeout", "off"); //write the state of the switch in the preference file
                        editorSwitch.apply();
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //enable the phone to timeout normally
                    }
                }
                else if (isChecked == true) { //if screen timeout switch is actively turned on
                    switchScreenTimeout.setChecked(true); //set the displayed switch in the on state.  This is a belt and braces apprach
                    String restoredStringSwitch = getSharedPreferences("switch", MODE_PRIVATE).getString("screenTimeout", null);
                    if (restoredStringSwitch != null) {
                        SharedPreferences.Editor  editorSwitch=getSharedPreferences("switch", MODE_PRIVATE).edit();
                        editorSwitch.putString("screenTimeout", "on"); //write the state of the switch in the preference file
                        editorSwitch.apply();
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //turn off the screen timeout
                    }
                }
            }
        });
    }

    public void sideDrawerCloseTapped(View view){ //close the side drawer
        finish();
    }

    public void setRecordIntervalTapped(View view){ //take the user to the page to set how often they want to log the pressure
        Intent intent = new Intent(this, RecordTimeActivity.class);
        startActivity(intent);
        // The drawer closes behind the activity it opens, so going back from there does not return
        // here.
        finish();
    }

    public void closeApplicationButtonTapped(View view){ //closes and cleans up running app tasks

        // Resets the recording state before ending the process, so a later start reads
        // notRecording with timestamp 0.
        String restoredStringRecording =  getSharedPreferences("record", MODE_PRIVATE).getString("recording", null); //grab the recording preference
        // If the recording key was never written, the record file is left untouched.
        if (restoredStringRecording != null) { //if there is a preference file dealing with recording then
            SharedPreferences.Editor  editorRecord =getSharedPreferences("record", MODE_PRIVATE).edit(); //retrieve the editor
            editorRecord.putString("recording", "notRecording"); //put the recording preference as not recording
            editorRecord.putString("timestamp", "0"); //put the recording timestampe as 0
            editorRecord.apply(); //apply the changes
        }

        // Sends the task to the background, then ends this process by its own pid.
        moveTaskToBack(true); //move the app to the background and kill its process
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);

    }

    public void setStationaryAltitudeTapped(View view){ //goes to the stationary altitude selection activity
        Intent intent = new Intent(this, SetStationaryAltitudeActivity.class);
        intent.putExtra("GPSAltitudeValue", GPSAltitudeValue); //pass the GPS and User Altitude values to the SetStationaryAltitude activity
        intent.putExtra("UserAltitudeValue", userAltitudeValue);
        startActivity(intent); //start the next activity in the series
        // Same pattern as above: the drawer closes behind the activity it opens.
        finish();
    }

    public void btnCalibrationSettingsTapped(View view){ //goes to the calibration setting activity
        Intent intent = new Intent(this, CallibrationSettings.class);
        startActivity(intent); //start the next activity in the series
        finish();
    }

    public void btnViewPressureTrendsTapped(View view) { //goes to the pressure trend activity

        Intent intent = new Intent(this, TrendsActivity.class);
        startActivity(intent); //start the next activity in the series
        finish();
    }

    public void btnDownloadCSVTapped(View view) { //goes to the CSV folder activity
        Intent intent = new Intent(this, DownloadCSV.class);
        startActivity(intent); //start the next activity in the series
        finish();
    }

    public void btnDeviceNetworkTapped(View view) { //goes to the device network activity

        Intent intent = new Intent(this, DeviceNetwork.class);
        startActivity(intent); //start the next activity in the series
        finish();
    }

}
