// Small working replacement for the AMap PoiSearch, not the real SDK: searches the built-in places of the city by
// keyword and answers on the main thread with code 1000.
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;

import java.util.ArrayList;

public class PoiSearch {
    public static class Query {
        final String query;
        final String city;

        public Query(String query, String ctgr, String city) {
            this.query = query;
            this.city = city;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);
    }

    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        final ArrayList<PoiItem> items = new ArrayList<PoiItem>();
        for (Places.Place p : Places.find(query.query, query.city)) {
            items.add(new PoiItem(p.name, p.city, new LatLonPoint(p.lat, p.lon)));
        }
        Places.answer(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(new PoiResult(items), Places.OK);
                }
            }
        });
    }
}
