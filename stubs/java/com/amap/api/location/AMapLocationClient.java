// Stand-in for the AMap AMapLocationClient, not the real SDK: it delivers the fix the host sets with setFix
// (as a GPS would) on the main thread, at startLocation and to each started client whenever the host sets
// a new fix; with no fix set (clearFix) it reports error 12.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    private static AMapLocation fix;
    private static final List<AMapLocationClient> started = new ArrayList<>();

    /** Host/test side: the device now has this fix (city like "长沙市", address starting with the city). */
    public static synchronized void setFix(double lat, double lon, String city, String address) {
        AMapLocation l = new AMapLocation("gps");
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setCity(city);
        l.setAddress(address);
        fix = l;
        for (AMapLocationClient client : started) {
            client.report();
        }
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

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        synchronized (AMapLocationClient.class) {
            if (!started.contains(this)) started.add(this);
        }
        report();
    }

    private void report() {
        handler.post(new Runnable() {
            public void run() {
                if (isStarted() && listener != null) {
                    listener.onLocationChanged(current());
                }
            }
        });
    }

    private boolean isStarted() {
        synchronized (AMapLocationClient.class) {
            return started.contains(this);
        }
    }

    public void stopLocation() {
        synchronized (AMapLocationClient.class) {
            started.remove(this);
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
