// Stand-in for the AMap LatLng, not the real SDK.
package com.amap.api.maps.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90, Math.min(90, latitude)); // like the SDK, latitude is clamped to [-90, 90]
        this.longitude = longitude;
    }
}
