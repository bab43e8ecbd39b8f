// Stand-in for the AMap PoiItem, not the real SDK.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.LatLonPoint;

public class PoiItem {
    private final String title;
    private final String cityName;
    private final LatLonPoint point;

    /**
     * Only this package can create one, unlike the SDK, whose constructor is public.
     */
    PoiItem(String title, String cityName, LatLonPoint point) {
        this.title = title;
        this.cityName = cityName;
        this.point = point;
    }

    public String getTitle() {
        return title;
    }

    public String getCityName() {
        return cityName;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }
}
