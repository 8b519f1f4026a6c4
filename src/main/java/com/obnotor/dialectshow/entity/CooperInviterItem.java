/*
 * Holds one cooperation invitation parsed from JSON by field name, with its source nested as a
 * SourceInfo object. It has getters only, so status, date and the rest stay as the server sent
 * them.
 */
package com.obnotor.dialectshow.entity;

import java.io.Serializable;

/**
 * An invitation to a cooperation; status 0 pending, 1 accepted, 2 cancelled or declined; date is "yyyy-MM-dd HH:mm".
 */
public class CooperInviterItem implements Serializable {
    private String notice_id;
    private String user_id;
    private String user_name;
    private String user_head;
    private String date;
    private String content;
    private int status;
    /**
     * Gson leaves this null when the reply has no source_info key, so check it before reading its
     * fields.
     */
    private SourceInfo source_info;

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

    public String getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }

    public int getStatus() {
        return status;
    }

    public SourceInfo getSource_info() {
        return source_info;
    }
}
