// Stand-in for the AMap map object, not the real SDK: keeps markers and the my-location layer; draws nothing.
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public static final int LOCATION_TYPE_LOCATE = 1;

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private LocationSource locationSource;
    private boolean locationActive;
    private boolean loaded;
    private OnMapLoadedListener loadedListener;

    private final LocationSource.OnLocationChangedListener myLocation = new LocationSource.OnLocationChangedListener() {
        public void onLocationChanged(Location location) {
        }
    };

    AMap() {
    }

    void loaded() {
        if (!loaded) {
            loaded = true;
            if (loadedListener != null) {
                loadedListener.onMapLoaded();
            }
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    /** Like the real map, enabling (again) activates the location source; the source ignores a repeat. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && locationSource != null) {
            locationActive = true;
            locationSource.activate(myLocation);
        } else if (!enabled && locationActive) {
            locationActive = false;
            locationSource.deactivate();
        }
    }

    public void setMyLocationType(int type) {
    }

    public void setMyLocationStyle(MyLocationStyle style) {
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        loadedListener = listener;
    }

    /**
     * Unlike the SDK, the camera never moves here, so zoom and bounds updates passed in have no
     * effect.
     */
    public void moveCamera(CameraUpdate update) {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    /** Called by Marker.remove(). */
    public void removeMarker(Marker marker) {
        markers.remove(marker);
    }

    /**
     * Gives every added marker, on screen or not, where the SDK gives only those in the visible
     * area.
     */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<Marker>(markers);
    }

    public void clear() {
        markers.clear();
    }

    public void removecache() {
    }
}
