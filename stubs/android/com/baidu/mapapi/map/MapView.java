// Stand-in for the Baidu map SDK's map view (not served by any registry): a plain view, created in code,
// that draws a blank map with the my-location point and pans when dragged (see BaiduMap).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
        setBackgroundColor(0xFFF1EEE8);
        paint.setColor(Color.rgb(0x3C, 0x8C, 0xE7));
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
    }

    public void showScaleControl(boolean show) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        map.onTouch(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (map.showsMyLocation()) {
            double deg = map.degreesPerPixel();
            float x = (float) (getWidth() / 2 + (map.myLocation.longitude - map.center.longitude) / deg);
            float y = (float) (getHeight() / 2 - (map.myLocation.latitude - map.center.latitude) / deg);
            canvas.drawCircle(x, y, 8 * getResources().getDisplayMetrics().density, paint);
        }
    }
}
