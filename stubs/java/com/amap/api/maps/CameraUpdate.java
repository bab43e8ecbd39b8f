// Stand-in for the AMap CameraUpdate, not the real SDK: the stand-in map has no camera to move.
package com.amap.api.maps;

public final class CameraUpdate {
}
