package com.obnotor.dialectshow.entity;

import java.io.Serializable;

/**
 * The newest app version, as UPGRADE_INFO returns it.
 */
public class VersionInfo implements Serializable {
    private String version;

    public String getVersion() {
        return version;
    }
}
