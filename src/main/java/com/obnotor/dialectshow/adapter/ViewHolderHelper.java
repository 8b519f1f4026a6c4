package com.obnotor.dialectshow.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * Row holder: finds a row's child views once and keeps them by id.
 */
public class ViewHolderHelper {
    private final View itemView;
    private final SparseArray<View> views = new SparseArray<View>();

    public ViewHolderHelper(View itemView) {
        this.itemView = itemView;
    }

    public View getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public <V extends View> V getView(Class<V> cls, int id) {
        return cls.cast(getView(id));
    }
}
