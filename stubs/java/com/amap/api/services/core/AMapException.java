// Stand-in for the AMap search AMapException, not the real SDK.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public AMapException(String message) {
        super(message);
    }
}
