// Stand-in for the Baidu location SDK (not served by any registry). start() delivers ONE fix to the
// registered listeners, posted on the main looper. The fix comes from the setting "dialectshow.gps"
// (system property "lat,lng", default a point in Beijing's Dongcheng district); its address is the
// nearest place of the stand-in place table (none when the point lies outside the shipped regions).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.geocode.PlaceTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    public static final String GPS_SETTING = "dialectshow.gps";
    public static final String GPS_DEFAULT = "39.934772,116.422773";

    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            BDLocation location = locate();
            for (BDLocationListener l : new ArrayList<>(listeners)) {
                l.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(deliver);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(deliver);
    }

    public boolean isStarted() {
        return started;
    }

    private BDLocation locate() {
        String[] ll = System.getProperty(GPS_SETTING, GPS_DEFAULT).split(",");
        BDLocation location = new BDLocation();
        location.latitude = Double.parseDouble(ll[0].trim());
        location.longitude = Double.parseDouble(ll[1].trim());
        location.locType = BDLocation.TypeGpsLocation;
        location.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        PlaceTable.Place place = PlaceTable.nearest(location.latitude, location.longitude);
        if (place != null && option.needAddress) {
            location.province = place.province;
            location.city = place.city;
            location.district = place.district;
            location.addrStr = "中国" + place.address();
            location.locationDescribe = "在" + (place.district.isEmpty() ? place.city : place.district) + "附近";
        }
        return location;
    }
}
