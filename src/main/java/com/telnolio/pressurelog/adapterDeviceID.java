/*
 * Binds two parallel lists of strings to list rows. The count and the item both come from the
 * device ID list, and each row reads the same index from both lists, so the type list must be at
 * least as long as the ID list.
 */
package com.telnolio.pressurelog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * List adapter for the add device screen: one row per stored device, showing its ID and its type
 * in the activity_cell_add_device layout.
 */
public class adapterDeviceID extends BaseAdapter {
    Context context;
    ArrayList<String> arrDeviceId;
    ArrayList<String> arrType;

    /**
     * Keeps the caller's two lists themselves rather than copies.
     */
    public adapterDeviceID(Context context, ArrayList<String> arrDeviceId, ArrayList<String> arrType) {
        this.context = context;
        this.arrDeviceId = arrDeviceId;
        this.arrType = arrType;
    }

    @Override
    public int getCount() {
        return arrDeviceId.size();
    }

    @Override
    public Object getItem(int position) {
        return arrDeviceId.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only its two labels are overwritten. A new row is inflated
        // without being attached to the parent, because the list attaches it.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_cell_add_device, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.lblDeviceID)).setText("Device ID: " + arrDeviceId.get(position));
        ((TextView) convertView.findViewById(R.id.lblType)).setText("Type: " + arrType.get(position));
        return convertView;
    }
}
