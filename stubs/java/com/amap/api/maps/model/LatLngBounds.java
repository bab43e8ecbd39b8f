// Stand-in for the AMap LatLngBounds, not the real SDK: the stand-in map has no camera to fit to bounds.
package com.amap.api.maps.model;

public class LatLngBounds {
    public static class Builder {
        public Builder include(LatLng point) {
            return this;
        }

        public LatLngBounds build() {
            return new LatLngBounds();
        }
    }
}
