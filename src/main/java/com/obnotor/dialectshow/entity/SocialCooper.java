package com.obnotor.dialectshow.entity;

import java.io.Serializable;

/**
 * A followed user who can be invited to a cooperation; right 0 accepts invitations.
 */
public class SocialCooper implements Serializable {
    private String user_id;
    private String user_name;
    private String user_head;
    private int right;

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_head() {
        return user_head;
    }

    public int getRight() {
        return right;
    }
}
