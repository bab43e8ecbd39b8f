// Stand-in for the AMap navigation NaviLatLng, not the real SDK: the app keeps such points, and no navigation
// is here to read them.
package com.amap.api.navi.model;

public class NaviLatLng {
    public NaviLatLng(double latitude, double longitude) {
    }
}
