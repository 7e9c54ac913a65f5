/*
 * Activity for the CSV download screen: it can keep the display awake, open a chooser for the
 * PressureLog folder under external storage, and empty that folder. Both buttons rebuild the same
 * folder path on each tap and share no state.
 */
package com.telnolio.pressurelog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import java.io.File;

public class DownloadCSV extends AppCompatActivity  {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_csv);
        // The screen stays on only when the "switch" preference "screenTimeout" is exactly "on"; a
        // missing key keeps the normal timeout.
        SharedPreferences prefsSwitchFlag = getSharedPreferences("switch", Context.MODE_PRIVATE);
        String restoredStringSwitchFlag = prefsSwitchFlag.getString("screenTimeout", null);
        if (restoredStringSwitchFlag != null){
            if (prefsSwitchFlag.getString("screenTimeout", null).equals("on")){
                getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    public void btnOpenCSVDirectoryTapped(View view) {
        openFolder();
    }

    public void openFolder() {
        String folder_main = "PressureLog";

        // Resolved against the external storage root on each call; when the folder does not exist
        // the tap does nothing.
        File f = new File(Environment.getExternalStorageDirectory(), folder_main);
        if (f.exists()) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            Uri uri = Uri.parse(f.getPath());
            intent.setDataAndType(uri, "*/*");
            startActivity(Intent.createChooser(intent, "Open folder"));
        }
    }

    public void btnClearCSVDirectoryTapped(View view) {
        File dir = new File(Environment.getExternalStorageDirectory(), "PressureLog");
        // False for a missing path or a plain file, so nothing is deleted then.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            // Deletes each direct child of the folder; the folder itself is kept. children is null
            // when the folder cannot be listed, and then nothing is deleted.
            for (int i = 0; children != null && i < children.length; i++)
            {
                new File(dir, children[i]).delete();
            }
        }
    }
}
