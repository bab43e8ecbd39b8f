// Stand-in for the AMap AMapLocationClient, not the real SDK: it delivers the fix the host sets with setFix
// (as a GPS would), once per startLocation, on the main thread; with no fix set (clearFix) it reports error 12.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private static AMapLocation fix;

    /** Host/test side: the device now has this fix (city like "长沙市", address starting with the city). */
    public static synchronized void setFix(double lat, double lon, String city, String address) {
        AMapLocation l = new AMapLocation("gps");
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setCity(city);
        l.setAddress(address);
        fix = l;
    }

    /** Host/test side: the device has no fix (location off or not permitted). */
    public static synchronized void clearFix() {
        fix = null;
    }

    private static synchronized AMapLocation current() {
        if (fix == null) {
            AMapLocation l = new AMapLocation("gps");
            l.setErrorCode(12);
            l.setErrorInfo("缺少定位权限");
            return l;
        }
        AMapLocation l = new AMapLocation(fix);
        l.setCity(fix.getCity());
        l.setAddress(fix.getAddress());
        return l;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private boolean started;

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        started = true;
        handler.post(new Runnable() {
            public void run() {
                if (started && listener != null) {
                    listener.onLocationChanged(current());
                }
            }
        });
    }

    public void stopLocation() {
        started = false;
    }

    public void onDestroy() {
        started = false;
        listener = null;
    }
}
