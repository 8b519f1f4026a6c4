/*
 * Holds the logged-in account as parsed from the login replies. The fragments read it through
 * DialectShowApplication.user, where null means nobody is logged in. Each of them checks for null
 * before calling getUser_id().
 */
package com.obnotor.dialectshow.entity;

import java.io.Serializable;

/**
 * The logged-in user, as POST_LOGIN and POST_REGISTCODE return it.
 */
public class User implements Serializable {
    private String user_id;
    /**
     * user_id, token and the location fields have setters, so they can be changed after login.
     * phone, name and head can only be read here.
     */
    private String token;
    private String phone;
    private String user_name;
    private String user_head;
    private String latitude;
    private String longitude;
    private String local_code;
    /**
     * An int flag. A reply without the key parses as 0.
     */
    private int is_complete_info;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPhone() {
        return phone;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_head() {
        return user_head;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLocal_code() {
        return local_code;
    }

    public void setLocal_code(String local_code) {
        this.local_code = local_code;
    }

    public int getIs_complete_info() {
        return is_complete_info;
    }
}
