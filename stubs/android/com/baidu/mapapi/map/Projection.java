// Stand-in for the Baidu map SDK (not served by any registry): screen point to map point, around the
// map's centre at the view's middle.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    public LatLng fromScreenLocation(Point point) {
        Point middle = map.status().targetScreen;
        double deg = map.degreesPerPixel();
        return new LatLng(map.center.latitude - (point.y - middle.y) * deg,
                map.center.longitude + (point.x - middle.x) * deg);
    }
}
