// Stand-in for Google Maps (com.google.android.gms.maps), which is not served here: a plain map
// host with no renderer, for MapsActivity only. See README.md.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
