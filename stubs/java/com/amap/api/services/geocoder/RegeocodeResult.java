// Stand-in for the AMap RegeocodeResult, not the real SDK: this replacement never reverse-geocodes.
package com.amap.api.services.geocoder;

public class RegeocodeResult {
}
