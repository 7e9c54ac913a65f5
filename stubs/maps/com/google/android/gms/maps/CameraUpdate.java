// Stand-in for Google Maps (com.google.android.gms.maps), which is not served here: a plain map
// host with no renderer, for MapsActivity only. See README.md.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    public final LatLng target;
    public final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
