// Stand-in for the AMap BitmapDescriptor, not the real SDK: a marker icon, which the stand-in map does not draw.
package com.amap.api.maps.model;

public class BitmapDescriptor {
}
