/*
 * Lets the user choose a logging interval from six fixed labels and stores the choice. onCreate
 * writes the labels into six text views, then gives the stored choice a red background and white
 * text. textViewTapped takes the tapped label's text and saves it as "time" in the "timer"
 * preferences. The labels, the values compared, and the values stored are the same six strings, so
 * changing one of them means changing all of them.
 */
package com.telnolio.pressurelog;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RecordTimeActivity extends AppCompatActivity {
    TextView textViewOneMinute, textViewFiveMinute, textViewThirtyMinute,textViewTenSecond,textViewFifteenSecond,textViewThirtySecond;
    LinearLayout linearLayoutTenSecond, linearLayouFifteenSecond, linearLayoutThirtySecond, linearLayouOneMinute, linearLayouFiveMinute, linearLayouThirtyMinute;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_time);

        SharedPreferences prefsSwitchFlag= getSharedPreferences("switch", MODE_PRIVATE );
        String restoredStringSwitchFlag = prefsSwitchFlag.getString("screenTimeout", null);
        // The screen stays on only when "screenTimeout" is stored as exactly "on". A missing key
        // leaves the default behavior.
        if (restoredStringSwitchFlag != null){
            String stringFlag = prefsSwitchFlag.getString("screenTimeout", null);
            if (stringFlag.equals("on")) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

        textViewTenSecond = findViewById(R.id.textViewTenSecond);
        textViewFifteenSecond = findViewById(R.id.textViewFifteenSecond);
        textViewThirtySecond = findViewById(R.id.textViewThirtySecond);
        textViewOneMinute = findViewById(R.id.textViewOneMinute);
        textViewFiveMinute = findViewById(R.id.textViewFiveMinute);
        textViewThirtyMinute = findViewById(R.id.textViewThirtyMinute);
        linearLayoutTenSecond = findViewById(R.id.linearLayoutTenSecond);
        linearLayouFifteenSecond = findViewById(R.id.linearLayouFifteenSecond);
        linearLayoutThirtySecond = findViewById(R.id.linearLayoutThirtySecond);
        linearLayouOneMinute = findViewById(R.id.linearLayouOneMinute);
        linearLayouFiveMinute = findViewById(R.id.linearLayouFiveMinute);
        linearLayouThirtyMinute = findViewById(R.id.linearLayouThirtyMinute);
        // These texts are what textViewTapped compares against and what it stores, so they must
        // match the strings in both of those places exactly.
        textViewTenSecond.setText("10 sec");
        textViewFifteenSecond.setText("15 sec");
        textViewThirtySecond.setText("30 sec");
        textViewOneMinute.setText("1 min");
        textViewFiveMinute.setText("5 min");
        textViewThirtyMinute.setText("30 min");

        SharedPreferences prefs= getSharedPreferences("timer", MODE_PRIVATE );
        String restoredStringtime = prefs.getString("time", null);
        // When nothing is stored, no row is highlighted. A stored value that matches none of the
        // six labels also highlights nothing.
        if (restoredStringtime != null) {
            String stringTime = prefs.getString("time", null);

            if (stringTime.equals("10 sec")) {
                linearLayoutTenSecond.setBackgroundColor(Color.RED);
                textViewTenSecond.setTextColor(Color.WHITE);
            } else if (stringTime.equals("15 sec")) {
                linearLayouFifteenSecond.setBackgroundColor(Color.RED);
                textViewFifteenSecond.setTextColor(Color.WHITE);
            }else if (stringTime.equals("30 sec")) {
                linearLayoutThirtySecond.setBackgroundColor(Color.RED);
                textViewThirtySecond.setTextColor(Color.WHITE);
            }else if (stringTime.equals("1 min")) {
                linearLayouOneMinute.setBackgroundColor(Color.RED);
                textViewOneMinute.setTextColor(Color.WHITE);
            }else if (stringTime.equals("5 min")) {
                linearLayouFiveMinute.setBackgroundColor(Color.RED);
                textViewFiveMinute.setTextColor(Color.WHITE);
            }else if (stringTime.equals("30 min")) {
                linearLayouThirtyMinute.setBackgroundColor(Color.RED);
                textViewThirtyMinute.setTextColor(Color.WHITE);
            }

        }
    }


    /**
     * Receives the tapped view and casts it to TextView, so it must only be attached to text
     * views.
     */
    public void textViewTapped(View view) {
        // When the text matches none of the six labels, the empty string is stored in place of the
        // previous choice.
        String selectedTime = "";
        TextView txtTapped = (TextView)view;

        if (txtTapped.getText().toString().equals("10 sec")){
            selectedTime = "10 sec";
        }
        else if (txtTapped.getText().toString().equals("15 sec")){
            selectedTime = "15 sec";
        }
        else if (txtTapped.getText().toString().equals("30 sec")){
            selectedTime = "30 sec";
        }
        else if (txtTapped.getText().toString().equals("1 min")){
            selectedTime = "1 min";
        }
        else if (txtTapped.getText().toString().equals("5 min")){
            selectedTime = "5 min";
        }

        else if (txtTapped.getText().toString().equals("30 min")){
            selectedTime = "30 min";
        }


        // apply() writes the preference in the background, and finish() then closes the screen
        // right away.
        SharedPreferences.Editor editor = getSharedPreferences("timer", MODE_PRIVATE).edit();
        editor.putString("time", selectedTime);
        editor.apply();
        finish();
    }
}
