package com.obnotor.dialectshow.entity;

import java.io.Serializable;

/**
 * A user in the fans, follows and user-search lists; relation 0 followed, 1 mutual, 3 not followed.
 */
public class FansListItem implements Serializable {
    private int user_id;
    private String user_name;
    private String user_head;
    private int relation;

    public int getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_head() {
        return user_head;
    }

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }
}
