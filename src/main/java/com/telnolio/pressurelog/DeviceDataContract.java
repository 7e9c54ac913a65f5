/*
 * Names the Device table and its deviceID and type columns for the SQL in AddDevice and
 * DeviceNetwork; the private constructor prevents instances.
 */
package com.telnolio.pressurelog;

import android.provider.BaseColumns;

public final class DeviceDataContract {
    private DeviceDataContract(){

    }

    public static class DeviceEntry implements BaseColumns{
        public static final String TABLE_NAME = "Device";
        public static final String COLUMN_NAME_DEVICEID = "deviceID";
        public static final String COLUMN_NAME_TYPE  = "type";
    }
}
