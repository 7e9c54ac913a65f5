// Stand-in for Google Maps (com.google.android.gms.maps), which is not served here: a plain map
// host with no renderer, for MapsActivity only. See README.md.
package com.google.android.gms.maps.model;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

/**
 * A marker on a GoogleMap. Its info window, when shown, is the one view in the map's view.
 */
public final class Marker {
    private final GoogleMap map;
    private final String id;
    public final LatLng position;
    public final String title;
    public final BitmapDescriptor icon;
    private View infoWindow;

    public Marker(GoogleMap map, String id, MarkerOptions options) {
        this.map = map;
        this.id = id;
        this.position = options.position;
        this.title = options.title;
        this.icon = options.icon;
    }

    public String getId() {
        return id;
    }

    public void remove() {
        hideInfoWindow();
        map.markers.remove(this);
    }

    public boolean isInfoWindowShown() {
        return infoWindow != null;
    }

    /**
     * Shows the view that the map's InfoWindowAdapter makes for this marker (its title when the
     * adapter makes none), in place of any other marker's info window. A tap on it goes to the
     * map's OnInfoWindowClickListener.
     */
    public void showInfoWindow() {
        for (Marker marker : map.markers) {
            marker.hideInfoWindow();
        }
        GoogleMap.InfoWindowAdapter adapter = map.infoWindowAdapter;
        View view = adapter == null ? null : adapter.getInfoWindow(this);
        if (view == null && adapter != null) {
            view = adapter.getInfoContents(this);
        }
        if (view == null) {
            TextView text = new TextView(map.view.getContext());
            text.setText(title);
            view = text;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (map.onInfoWindowClickListener != null) {
                    map.onInfoWindowClickListener.onInfoWindowClick(Marker.this);
                }
            }
        });
        map.view.addView(view);
        infoWindow = view;
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            map.view.removeView(infoWindow);
            infoWindow = null;
        }
    }
}
