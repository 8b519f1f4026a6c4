/*
 * Holds the source nested in a cooperation invitation, parsed from JSON by field name. gender is
 * an int code in which 3, 4 and 5 all mean two roles, so a two-role check must test the range 3 to
 * 5, not a single value.
 */
package com.obnotor.dialectshow.entity;

import java.io.Serializable;

/**
 * The source of a cooperation invitation; gender 1 male, 2 female, 3 to 5 two roles.
 */
public class SourceInfo implements Serializable {
    private String source_id;
    private String source_user_id;
    private String title;
    private String img_url;
    private int use_count;
    private String video_time;
    /**
     * A missing key parses as 0, which matches none of the listed codes.
     */
    private int gender;

    public String getSource_id() {
        return source_id;
    }

    public String getSource_user_id() {
        return source_user_id;
    }

    public String getTitle() {
        return title;
    }

    public String getImg_url() {
        return img_url;
    }

    public int getUse_count() {
        return use_count;
    }

    public String getVideo_time() {
        return video_time;
    }

    public int getGender() {
        return gender;
    }
}
