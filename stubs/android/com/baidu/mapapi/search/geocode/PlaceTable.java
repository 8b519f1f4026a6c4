// Not an SDK class: the stand-in's own place table behind GeoCoder and LocationClient. One row per
// district of the shipped assets/city.json (a city without districts has one row with an empty
// district): province, city, district, latitude, longitude (gcj02).
package com.baidu.mapapi.search.geocode;

import java.util.ArrayList;
import java.util.List;

public final class PlaceTable {
    /** A point farther than this from every place lies outside the shipped regions. */
    static final double MAX_KM = 200;

    private static final String[] ROWS = {
            "北京市,北京市,东城区,39.928353,116.416357",
            "北京市,北京市,西城区,39.912289,116.366060",
            "北京市,北京市,朝阳区,39.921506,116.443108",
            "北京市,北京市,丰台区,39.858427,116.286968",
            "北京市,北京市,海淀区,39.959912,116.298056",
            "上海市,上海市,黄浦区,31.231706,121.484429",
            "上海市,上海市,徐汇区,31.188523,121.436525",
            "上海市,上海市,静安区,31.223144,121.445741",
            "上海市,上海市,浦东新区,31.221517,121.544379",
            "海南省,海口市,秀英区,20.008145,110.282393",
            "海南省,海口市,龙华区,20.031026,110.330373",
            "海南省,海口市,琼山区,20.001051,110.354722",
            "海南省,海口市,美兰区,20.030740,110.356566",
            "海南省,三亚市,海棠区,18.407516,109.760778",
            "海南省,三亚市,吉阳区,18.281606,109.578189",
            "海南省,三亚市,天涯区,18.252847,109.506357",
            "海南省,三亚市,崖州区,18.352192,109.174306",
            "海南省,三沙市,,16.837885,112.352545",
            "香港特别行政区,香港岛,,22.282295,114.171380",
            "香港特别行政区,九龙,,22.318409,114.194952",
            "香港特别行政区,新界,,22.452215,114.032394",
            "台湾省,台北,,25.047914,121.557104",
            "台湾省,高雄,,22.636735,120.314424",
            "台湾省,花莲,,24.000141,121.625232",
    };

    public static final class Place {
        public final String province;
        public final String city;
        public final String district;
        public final double latitude;
        public final double longitude;

        Place(String[] f) {
            province = f[0];
            city = f[1];
            district = f[2];
            latitude = Double.parseDouble(f[3]);
            longitude = Double.parseDouble(f[4]);
        }

        /** The formatted address, e.g. "北京市东城区" or "海南省海口市秀英区". */
        public String address() {
            return cityAddress() + district;
        }

        String cityAddress() {
            return province + (city.equals(province) ? "" : city);
        }
    }

    static List<Place> all() {
        List<Place> list = new ArrayList<>();
        for (String row : ROWS) {
            list.add(new Place(row.split(",", -1)));
        }
        return list;
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double x = Math.toRadians(lng2 - lng1) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
        double y = Math.toRadians(lat2 - lat1);
        return Math.sqrt(x * x + y * y) * 6371;
    }

    /** The place nearest to the point, or null when none lies within MAX_KM. */
    public static Place nearest(double lat, double lng) {
        Place best = null;
        double bestKm = MAX_KM;
        for (Place p : all()) {
            double d = km(lat, lng, p.latitude, p.longitude);
            if (d <= bestKm) {
                best = p;
                bestKm = d;
            }
        }
        return best;
    }
}
