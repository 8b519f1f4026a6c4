package com.obnotor.dialectshow.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.obnotor.dialectshow.R;

import java.util.List;

/**
 * The place names of the province, city or district drop-down list.
 */
public class LocationPopupWindowAdapter extends ArrayAdapter<String> {

    public LocationPopupWindowAdapter(Context context, List<String> names) {
        super(context, R.layout.popup_location_item, names);
    }
}
