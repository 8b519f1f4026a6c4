/*
 * Read-only holder of one film comment: only getters are declared and nothing in the class assigns
 * the fields, so every value comes from outside. A field never given a value stays null, which
 * callers that show it must allow for. Being Serializable, an item can be put in an Intent extra
 * or Bundle.
 */
package com.obnotor.dialectshow.entity;

import java.io.Serializable;

/**
 * A comment on a film (GET_VIDEO_COMMENT).
 */
public class CommentItem implements Serializable {
    private String comment_id;
    private String user_id;
    private String user_name;
    private String user_head;
    private String content;
    private String date;
    private String reply_user_name;
    private String reply_content;

    public String getComment_id() {
        return comment_id;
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

    public String getReply_user_name() {
        return reply_user_name;
    }

    public String getReply_content() {
        return reply_content;
    }
}
