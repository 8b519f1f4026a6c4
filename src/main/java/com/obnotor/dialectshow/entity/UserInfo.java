/*
 * Holds a user's profile as parsed from JSON. SpaceFragment shows local_name as the region line,
 * puts the four counts on its labels and tabs, and uses relation to pick the follow button text.
 */
package com.obnotor.dialectshow.entity;

import java.io.Serializable;

/**
 * A user's profile, as GET_USER_INFO returns it.
 */
public class UserInfo implements Serializable {
    private String local_code;
    private String latitude;
    private String longitude;
    private String user_name;
    private String user_head;
    /** The home region's names, e.g. "广东省 广州市 天河区". */
    private String local_name;
    /**
     * SpaceFragment copies this into its own counter, which it adjusts after a follow or unfollow.
     * The value here is never changed.
     */
    private int fans_count;
    private int follow_count;
    private int film_count;
    private int like_count;
    /** The viewer's relation to the user: 0 following, 1 mutual, 2/3 not following. */
    private int relation;

    public String getLocal_code() {
        return local_code;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_head() {
        return user_head;
    }

    public String getLocal_name() {
        return local_name;
    }

    public int getFans_count() {
        return fans_count;
    }

    public int getFollow_count() {
        return follow_count;
    }

    public int getFilm_count() {
        return film_count;
    }

    public int getLike_count() {
        return like_count;
    }

    public int getRelation() {
        return relation;
    }
}
