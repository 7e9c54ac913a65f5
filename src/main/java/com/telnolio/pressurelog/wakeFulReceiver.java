package com.telnolio.pressurelog;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class wakeFulReceiver extends WakefulBroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent mainScreen = new Intent(context, MainActivity.class); //start MainActivity, in a new task as a receiver has none
        context.startActivity(mainScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
