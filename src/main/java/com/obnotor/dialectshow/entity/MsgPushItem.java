package com.obnotor.dialectshow.entity;

import java.io.Serializable;

/**
 * A push setting of CooperSettingItem: the kind of push (type), its label (name) and whether it
 * is on (status 1) or off (0).
 */
public class MsgPushItem implements Serializable {
    private int type;
    private String name;
    private int status;

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
