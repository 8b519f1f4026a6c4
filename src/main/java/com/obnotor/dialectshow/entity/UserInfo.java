package com.obnotor.dialectshow.entity;

import java.io.Serializable;

/**
 * A user's profile, as GET_USER_INFO returns it.
 */
public class UserInfo implements Serializable {
    private String local_code;
    private String latitude;
    private String longitude;

    public String getLocal_code() {
        return local_code;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
