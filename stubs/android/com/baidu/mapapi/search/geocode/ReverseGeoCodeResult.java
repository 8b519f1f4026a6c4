// Stand-in for the Baidu map SDK's geocoder (not served by any registry): the names of a point's place.
// Outside the shipped regions the address and its components are empty.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    public static class AddressComponent {
        public String province = "";
        public String city = "";
        public String district = "";
    }

    private final String address;
    private final AddressComponent detail = new AddressComponent();
    private final LatLng location;

    ReverseGeoCodeResult(PlaceTable.Place place, LatLng location) {
        this.location = location;
        address = place == null ? "" : place.address();
        if (place != null) {
            detail.province = place.province;
            detail.city = place.city;
            detail.district = place.district;
        }
    }

    public String getAddress() {
        return address;
    }

    public AddressComponent getAddressDetail() {
        return detail;
    }

    public LatLng getLocation() {
        return location;
    }
}
