/*
 * Holds one system message parsed from JSON. notice_id and url are parsed but have no getters, so
 * only title, content and date can be read.
 */
package com.obnotor.dialectshow.entity;

import java.io.Serializable;

/**
 * A system message (GET_SYSTEMMSGLIST).
 */
public class SystemMsgItem implements Serializable {
    private String notice_id;
    private String title;
    private String content;
    private String url;
    private String date;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }
}
