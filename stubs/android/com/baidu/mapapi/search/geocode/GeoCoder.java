// Stand-in for the Baidu map SDK's geocoder (not served by any registry), answering from PlaceTable
// through the listener, posted on the main looper. geocode: the places of the option's city whose
// district the address names (all the city's places when it names none); their mean point.
// reverseGeoCode: the nearest place.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean geocode(GeoCodeOption option) {
        List<PlaceTable.Place> inCity = new ArrayList<>();
        List<PlaceTable.Place> named = new ArrayList<>();
        for (PlaceTable.Place p : PlaceTable.all()) {
            if (p.city.equals(option.city)) {
                inCity.add(p);
                if (option.address != null && !p.district.isEmpty() && option.address.contains(p.district)) {
                    named.add(p);
                }
            }
        }
        List<PlaceTable.Place> hits = named.isEmpty() ? inCity : named;
        double lat = 0, lng = 0;
        for (PlaceTable.Place p : hits) {
            lat += p.latitude / hits.size();
            lng += p.longitude / hits.size();
        }
        final GeoCodeResult result = new GeoCodeResult(hits.isEmpty() ? null
                : named.size() == 1 ? named.get(0).address() : hits.get(0).cityAddress(), new LatLng(lat, lng));
        if (hits.isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        LatLng at = option.location;
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(PlaceTable.nearest(at.latitude, at.longitude), at);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
