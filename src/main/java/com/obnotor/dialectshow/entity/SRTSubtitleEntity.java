package com.obnotor.dialectshow.entity;

/**
 * A subtitle cue as the subtitle view shows it: type 2 starts a new speaker block (first cue or
 * a change of role), type 1 continues one; showAnim marks a long pause before the cue.
 */
public class SRTSubtitleEntity {
    private int type;
    private SRTEntity srtEntity;
    private boolean showAnim;

    public SRTSubtitleEntity(int type, SRTEntity srtEntity, boolean showAnim) {
        this.type = type;
        this.srtEntity = srtEntity;
        this.showAnim = showAnim;
    }

    public int getType() {
        return type;
    }

    public SRTEntity getSrtEntity() {
        return srtEntity;
    }

    public boolean isShowAnim() {
        return showAnim;
    }

    /** The cue's role. */
    public String getRole() {
        return srtEntity.getRole();
    }
}
