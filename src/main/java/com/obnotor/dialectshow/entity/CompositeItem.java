/*
 * Holds one notice as Gson parses it from JSON, matching the field names to the keys. It is
 * Serializable, so a whole notice can go into an Intent or a Bundle.
 */
package com.obnotor.dialectshow.entity;

import java.io.Serializable;

/**
 * A notice about the user's films or posts (GET_MYNOTICES); date is "yyyy-MM-dd HH:mm".
 */
public class CompositeItem implements Serializable {
    private String notice_id;
    private String user_id;
    private String user_name;
    private String user_head;
    private String content;
    /**
     * Kept as the text the server sends. Nothing here parses it, so sorting or comparing by time
     * must parse the stated format first.
     */
    private String date;
    private String object_id;
    private String object_user_id;

    public String getNotice_id() {
        return notice_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_head() {
        return user_head;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public String getObject_id() {
        return object_id;
    }

    public String getObject_user_id() {
        return object_user_id;
    }
}
