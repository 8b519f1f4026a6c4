/*
 * Holds one line of the message summary, parsed from JSON by field name.
 */
package com.obnotor.dialectshow.entity;

import java.io.Serializable;

/**
 * One line of the message summary (GET_MYMESSAGELIST); date is "yyyy-MM-dd HH:mm".
 */
public class MessageItem implements Serializable {
    private int type;
    private int count;
    private String content;
    private String date;

    public int getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

    /**
     * count is the only field with a setter, so it alone can be changed locally after parsing. The
     * other fields stay as the server sent them.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }
}
