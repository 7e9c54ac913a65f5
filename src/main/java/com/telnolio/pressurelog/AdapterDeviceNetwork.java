/*
 * Shows a mixed list of PLog and rpi readings in a ListView, one row per item, and picks one of
 * two row layouts by the item's exact class. Each inflated row keeps its looked-up views in a
 * holder stored as the row's tag, so a recycled row is rebound without new lookups. The list is
 * held by reference, so items the owner adds appear once it calls notifyDataSetChanged. Tapping a
 * row's location image opens MapsActivity with that item's lat and lon as extras.
 */
package com.telnolio.pressurelog;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class AdapterDeviceNetwork extends BaseAdapter {
    Context context;
    /**
     * Raw list of PLog and rpi objects owned by the caller; getCount and getView read it on every
     * call, so its size and order at that moment decide the rows.
     */
    List list;
    public AdapterDeviceNetwork(Context context, List list){
        this.list = list;
        this.context = context;
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
     return 0;
    }

    // PLog and rpi rows use different layouts, so recycled views must not be mixed
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // This is an exact class match, not instanceof: a PLog gives 0 and anything else, such as
        // an rpi, gives 1. It must match the branch test in getView so that a recycled view always
        // comes back to the branch that built it.
        return list.get(position).getClass() == PLog.class ? 0 : 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The test matches getItemViewType, so a non-null convertView here was inflated by this
        // branch and its tag is a ViewHolderPlog, which the cast below relies on.
        if (list.get(position).getClass() == PLog.class) {
            ViewHolderPlog holderP;
            if (convertView == null) {
                holderP = new ViewHolderPlog();
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                convertView = layoutInflater.inflate(R.layout.activity_cell_device_network,parent,false);
                holderP.lblDeviceID = convertView.findViewById(R.id.lblDeviceID);
                holderP.lblLastUpdate = convertView.findViewById(R.id.textView33);
                holderP.lblPressure = convertView.findViewById(R.id.lblPressure);
                holderP.imgGeoLocation = convertView.findViewById(R.id.imgGeoLocation);

                // The listener is attached once per inflated row, not on each bind, so it must
                // look up its item when clicked rather than capture this position.
                holderP.imgGeoLocation.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // the row's current position is kept in the image's tag
                        PLog plogObject = (PLog) list.get((Integer) v.getTag());
                        Intent i = new Intent(context, MapsActivity.class);
                        i.putExtra("lat",plogObject.lat);
                        i.putExtra("lon",plogObject.lon);
                        context.startActivity(i);
                      }
                });
                convertView.setTag(holderP);
            }else {
                holderP = (ViewHolderPlog) convertView.getTag();
            }
            // Set on every bind, recycled rows included, so a click opens the map for the item now
            // in the row and not the one the row was first built for.
            holderP.imgGeoLocation.setTag(position);
            PLog plogObject = (PLog) list.get(position);

            // deviceID and lastUpdate must be non-null, because toString is called on them.
            String strDeviceID = "Device ID: " + plogObject.deviceID.toString();
            String strLastUpdate  = "Last update:: " + plogObject.lastUpdate.toString();

            holderP.lblDeviceID.setText(strDeviceID);
            holderP.lblLastUpdate.setText(strLastUpdate);
            holderP.lblPressure.setText(plogObject.pressure);
        }else if (list.get(position).getClass() == rpi.class) {
            ViewHolderRpi holderR;
            if (convertView == null){
                holderR = new ViewHolderRpi();
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                convertView = layoutInflater.inflate(R.layout.activity_cell_rpi,parent,false);
                holderR.lblDeviceID = convertView.findViewById(R.id.lblDeviceID);
                holderR.lblLastUpdate = convertView.findViewById(R.id.textView33);
                holderR.lblStationPressure = convertView.findViewById(R.id.lblStationPressure);
                holderR.lblSeaLevelPressure = convertView.findViewById(R.id.lblSeaLevelPressure);
                holderR.lblTemp = convertView.findViewById(R.id.lblTemp);
                holderR.lblHumidity  = convertView.findViewById(R.id.lblHumidity);
                holderR.lblDewpoint = convertView.findViewById(R.id.lblDewPoint);
                holderR.imgGeoLocation = convertView.findViewById(R.id.imgGeoLocation);
                holderR.imgGeoLocation.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Same lookup as the PLog listener, cast to rpi because only rpi rows
                        // carry this listener.
                        rpi rpiObject = (rpi) list.get((Integer) v.getTag());
                        Intent i = new Intent(context, MapsActivity.class);
                        i.putExtra("lat",rpiObject.lat);
                        i.putExtra("lon",rpiObject.lon);
                        context.startActivity(i);
                    }
                });

                convertView.setTag(holderR);
            }else {
                holderR = (ViewHolderRpi) convertView.getTag();
            }
            // Reset on every bind for the same reason as in the PLog branch.
            holderR.imgGeoLocation.setTag(position);
            rpi rpiObject = (rpi) list.get(position);

            String strDeviceID = "Device ID: " + rpiObject.deviceID.toString();
            String strLastUpdate  = "Last update:: " + rpiObject.lastUpdate.toString();


            holderR.lblDeviceID.setText(strDeviceID);
            holderR.lblLastUpdate.setText(strLastUpdate);
            // Each field is shown as given; DeviceNetwork has already appended the units to these
            // strings.
            holderR.lblStationPressure.setText(rpiObject.stationPessure);
            holderR.lblSeaLevelPressure.setText(rpiObject.seaLevelPressure);
            holderR.lblTemp.setText(rpiObject.temp);
            holderR.lblHumidity.setText(rpiObject.humidity);
            holderR.lblDewpoint.setText(rpiObject.dewpoint);
        }

          return convertView;
    }
/**
 * Holds the PLog row's views so that rebinding a recycled row skips findViewById.
 */
class ViewHolderPlog{

    TextView lblDeviceID;
    TextView lblPressure;
    TextView lblLastUpdate;
    ImageView imgGeoLocation;
}
/**
 * Same role as ViewHolderPlog, for the eight views of the rpi layout.
 */
class ViewHolderRpi{
    TextView lblLastUpdate;
    TextView lblDeviceID;
    TextView lblStationPressure;
    TextView lblSeaLevelPressure;
    TextView lblTemp;
    TextView lblHumidity;
    TextView lblDewpoint;
    ImageView imgGeoLocation;
}
    }
