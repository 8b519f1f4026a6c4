/*
 * Turns a 6-digit code into its parent codes by keeping the leading digits and padding with zeros,
 * e.g. "110105" gives province "110000" and city "110100". Names are found by walking the province
 * list, then the matched province's cities, then the matched city's areas, comparing codes as
 * exact strings. Each lookup repeats the walk from the top.
 */
package com.obnotor.dialectshow.util;

import com.obnotor.dialectshow.entity.Area;
import com.obnotor.dialectshow.entity.City;
import com.obnotor.dialectshow.entity.Province;

import java.util.ArrayList;

/**
 * Names of 6-digit area codes (province xx0000, city xxxx00, area xxxxxx), looked up in the
 * Province, City, Area tree. A code not found gives "".
 */
public class LocationAddressUtil {

    /** "xx0000" of a 6-digit code; "" for a bad code. */
    public static String getProCode(String localCode) {
        // A code that fails isCode, such as the five digits "11010" or "11a105", gives "" rather
        // than a padded code.
        return isCode(localCode) ? localCode.substring(0, 2) + "0000" : "";
    }

    /** "xxxx00" of a 6-digit code; "" for a bad code. */
    public static String getCityCode(String localCode) {
        return isCode(localCode) ? localCode.substring(0, 4) + "00" : "";
    }

    public static String parseProvinces(ArrayList<Province> provinces, String proCode) {
        Province province = findProvince(provinces, proCode);
        return province == null || province.name == null ? "" : province.name;
    }

    public static String parseCities(ArrayList<Province> provinces, String proCode, String cityCode) {
        City city = findCity(provinces, proCode, cityCode);
        return city == null || city.name == null ? "" : city.name;
    }

    public static String parseArea(ArrayList<Province> provinces, String proCode, String cityCode,
                                   String areaCode) {
        City city = findCity(provinces, proCode, cityCode);
        // findCity already yields null for a null list, a null code or an unknown province or
        // city, so every such case falls through to "".
        if (city != null && city.area != null) {
            for (Area area : city.area) {
                if (areaCode != null && areaCode.equals(area.code)) {
                    return area.name == null ? "" : area.name;
                }
            }
        }
        return "";
    }

    private static boolean isCode(String code) {
        // matches tests the whole string, so only exactly six ASCII digits pass; signs, spaces and
        // seven digits fail.
        return code != null && code.matches("\\d{6}");
    }

    private static Province findProvince(ArrayList<Province> provinces, String proCode) {
        if (provinces != null && proCode != null) {
            for (Province province : provinces) {
                // Calling equals on proCode, not on province.code, keeps provinces with a null
                // code from throwing.
                if (proCode.equals(province.code)) {
                    return province;
                }
            }
        }
        return null;
    }

    private static City findCity(ArrayList<Province> provinces, String proCode, String cityCode) {
        Province province = findProvince(provinces, proCode);
        if (province != null && province.city != null && cityCode != null) {
            for (City city : province.city) {
                if (cityCode.equals(city.code)) {
                    return city;
                }
            }
        }
        return null;
    }
}
