// Stand-in for Google Maps (com.google.android.gms.maps), which is not served here: a plain map
// host with no renderer, for MapsActivity only. See README.md.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
