package com.obnotor.dialectshow.adapter;

import android.view.View;

/**
 * Row holder of the hot-search lists; the same as ViewHolderHelper.
 */
public class DataViewHolder extends ViewHolderHelper {

    public DataViewHolder(View itemView) {
        super(itemView);
    }
}
