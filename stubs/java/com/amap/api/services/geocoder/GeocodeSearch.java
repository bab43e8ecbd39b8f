// Small working replacement for the AMap GeocodeSearch, not the real SDK: looks the address up in the built-in
// places of the city and answers on the main thread with code 1000.
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationNameAsyn(GeocodeQuery query) {
        final List<GeocodeAddress> list = new ArrayList<GeocodeAddress>();
        for (Places.Place p : Places.find(query.locationName, query.city)) {
            list.add(new GeocodeAddress(new LatLonPoint(p.lat, p.lon)));
        }
        Places.answer(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onGeocodeSearched(new GeocodeResult(list), Places.OK);
                }
            }
        });
    }
}
