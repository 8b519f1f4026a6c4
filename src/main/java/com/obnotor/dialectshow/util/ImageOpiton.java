package com.obnotor.dialectshow.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obnotor.dialectshow.R;

/**
 * Image loader display presets: the placeholder shown while loading, on failure and for an empty
 * URL, with memory and disc caching.
 */
public class ImageOpiton {

    /** User heads. */
    public static DisplayImageOptions getUserHead_26() {
        return build(R.drawable.default_all_head_26);
    }

    /** Film covers. */
    public static DisplayImageOptions getMovie_172() {
        return build(R.drawable.default_all_marterial_78);
    }

    /** Pictures in community posts. */
    public static DisplayImageOptions getImg_55() {
        return build(R.drawable.default_all_marterial_78);
    }

    /** Home page banners. */
    public static DisplayImageOptions getBanner() {
        return build(R.drawable.default_all_marterial_78);
    }

    private static DisplayImageOptions build(int placeholder) {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
                .resetViewBeforeLoading(true).showImageOnLoading(placeholder)
                .showImageOnFail(placeholder).showImageForEmptyUri(placeholder).build();
    }
}
