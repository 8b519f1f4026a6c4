/*
 * Holds the files needed to dub one source. ORMLite annotations map it to the SourceDetailInfo
 * table. sourceId is the primary key, so the table holds at most one row per source. DraftFragment
 * also builds one by running a Gson JsonObject of the draft's values through Gson. That path
 * leaves srt_url and audio_url unset, so they are null there.
 */
package com.obnotor.dialectshow.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/**
 * The files of a source to dub (GET_SOURCEDETAIL), kept in the database per sourceId.
 * srt_id and audio_id are "0" when the source has no subtitles or no background audio.
 */
@DatabaseTable(tableName = "SourceDetailInfo")
public class SourceDetailInfo implements Serializable {
    /**
     * Only sourceId and sourceUserId have setters. The other fields are filled only by reflection,
     * either by Gson from JSON or by ORMLite from the table.
     */
    @DatabaseField(id = true)
    private String sourceId;
    @DatabaseField
    private String sourceUserId;
    @DatabaseField
    private String title;
    @DatabaseField
    private String img_url;
    @DatabaseField
    private String video_url;
    @DatabaseField
    private String srt_url;
    @DatabaseField
    private String audio_url;
    /**
     * The ids are strings, so test for "0" with equals, not ==.
     */
    @DatabaseField
    private String srt_id;
    @DatabaseField
    private String audio_id;
    /**
     * Kept as text. Nothing here converts the scale to a number.
     */
    @DatabaseField
    private String video_scale;

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceUserId() {
        return sourceUserId;
    }

    public void setSourceUserId(String sourceUserId) {
        this.sourceUserId = sourceUserId;
    }

    public String getTitle() {
        return title;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getVideo_url() {
        return video_url;
    }

    public String getSrt_url() {
        return srt_url;
    }

    public String getAudio_url() {
        return audio_url;
    }

    public String getSrt_id() {
        return srt_id;
    }

    public String getAudio_id() {
        return audio_id;
    }

    public String getVideo_scale() {
        return video_scale;
    }
}
