// Stand-in for the Baidu map SDK (not served by any registry): keeps the map's centre and zoom, and
// fires the status listener (start, change, finish) whenever the centre changes: by setMapStatus, by
// a FOLLOWING my-location layer getting a new point, or by the user dragging the map view.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private final MapView view;
    LatLng center = new LatLng(39.915, 116.404);
    private float zoom = 15;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    MyLocationData myLocation;
    private MyLocationConfiguration myConfig;
    private OnMapTouchListener touchListener;
    private OnMapStatusChangeListener statusListener;
    private float lastX, lastY;
    private boolean dragging;

    BaiduMap(MapView view) {
        this.view = view;
    }

    /**
     * Only stored in this stub and never read, so it changes nothing, whereas in the Baidu SDK the
     * map type switches how the map is drawn.
     */
    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.invalidate();
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public void setMapStatus(MapStatusUpdate update) {
        moveTo(update.target);
    }

    public void setMyLocationData(MyLocationData data) {
        myLocation = data;
        follow();
    }

    public void setMyLocationConfigeration(MyLocationConfiguration config) {
        myConfig = config;
        follow();
    }

    boolean showsMyLocation() {
        return myLocationEnabled && myLocation != null;
    }

    MapStatus status() {
        return new MapStatus(center, zoom, new Point(view.getWidth() / 2, view.getHeight() / 2));
    }

    double degreesPerPixel() {
        return 360 / (256 * Math.pow(2, zoom));
    }

    private void follow() {
        if (showsMyLocation() && myConfig != null && myConfig.locationMode == MyLocationConfiguration.LocationMode.FOLLOWING) {
            moveTo(new LatLng(myLocation.latitude, myLocation.longitude));
        }
    }

    private void moveTo(LatLng target) {
        if (target.latitude == center.latitude && target.longitude == center.longitude) {
            return;
        }
        if (statusListener != null) {
            statusListener.onMapStatusChangeStart(status());
        }
        center = target;
        view.invalidate();
        if (statusListener != null) {
            statusListener.onMapStatusChange(status());
            statusListener.onMapStatusChangeFinish(status());
        }
    }

    /** A drag pans the map: start on the first move, change on each move, finish on release. */
    void onTouch(MotionEvent e) {
        if (touchListener != null) {
            touchListener.onTouch(e);
        }
        if (e.getAction() == MotionEvent.ACTION_MOVE) {
            if (!dragging && statusListener != null) {
                statusListener.onMapStatusChangeStart(status());
            }
            dragging = true;
            double deg = degreesPerPixel();
            center = new LatLng(center.latitude + (e.getY() - lastY) * deg, center.longitude - (e.getX() - lastX) * deg);
            view.invalidate();
            if (statusListener != null) {
                statusListener.onMapStatusChange(status());
            }
        } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
            if (dragging && statusListener != null) {
                statusListener.onMapStatusChangeFinish(status());
            }
            dragging = false;
        }
        lastX = e.getX();
        lastY = e.getY();
    }
}
