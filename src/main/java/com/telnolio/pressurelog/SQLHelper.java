/*
 * Opens or creates PressureLog.db through SQLiteOpenHelper, which calls onCreate only when the
 * file does not exist yet. onCreate builds the single device table.
 */
package com.telnolio.pressurelog;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database, which holds the stored devices in the table
 * DeviceDataContract.DeviceEntry.TABLE_NAME.
 */
public class SQLHelper extends SQLiteOpenHelper {
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "PressureLog.db";

    public SQLHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Rows get an integer _ID key, and the device ID and its type are both plain text. Nothing
        // at this level stops one device ID from being stored twice.
        db.execSQL("CREATE TABLE " + DeviceDataContract.DeviceEntry.TABLE_NAME + " ("
                + DeviceDataContract.DeviceEntry._ID + " INTEGER PRIMARY KEY,"
                + DeviceDataContract.DeviceEntry.COLUMN_NAME_DEVICEID + " TEXT,"
                + DeviceDataContract.DeviceEntry.COLUMN_NAME_TYPE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
