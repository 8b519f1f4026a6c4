/*
 * Holds one subtitle cue. Every field has a setter, so cues can be built or edited in code as well
 * as parsed.
 */
package com.obnotor.dialectshow.entity;

import java.io.Serializable;

/**
 * One subtitle cue: start and end in ms, the speaking role and the text.
 */
public class SRTEntity implements Serializable {
    /**
     * Both times are int milliseconds. For example, a cue running from 1.5 s to 3 s has starttime
     * 1500 and endtime 3000.
     */
    private int starttime;
    private int endtime;
    /**
     * role is compared between cues to decide where a new speaker block starts.
     */
    private String role;
    private String content;

    public int getStarttime() {
        return starttime;
    }

    public void setStarttime(int starttime) {
        this.starttime = starttime;
    }

    public int getEndtime() {
        return endtime;
    }

    public void setEndtime(int endtime) {
        this.endtime = endtime;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
