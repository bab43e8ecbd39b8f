// Stand-in for the AMap AMapLocationClientOption, not the real SDK: the stand-in client has one mode.
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode { Hight_Accuracy }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }
}
