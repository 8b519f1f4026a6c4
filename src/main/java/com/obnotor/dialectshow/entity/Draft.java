/*
 * Persists one unfinished dubbing job as a row of the ORMLite table Draft: each annotated field is
 * one column, filled from and read back through the getters and setters. A row ties together the
 * episode, subtitle and audio ids, the local media and recording paths, the role taken, the source
 * and current user, and the cooperation id, user, name and type. The timestamp is the primary key,
 * so it is the handle by which a draft is found and replaced or deleted.
 */
package com.obnotor.dialectshow.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * ORMLite rebuilds rows through the implicit no-argument constructor, so any added constructor
 * with arguments needs a no-argument one next to it. Column names default to the field names, so
 * renaming a field changes which column it maps to in an existing database.
 */
@DatabaseTable(tableName = "Draft")
public class Draft implements Serializable {
	/**
	 * id=true makes this the primary key, so two drafts saved with the same timestamp refer to the
	 * same row.
	 */
	@DatabaseField(id=true)
	private long timestamp;//专用于数据库排序和删除
	@DatabaseField
	private String sourceId;//剧集ID
	@DatabaseField
	private String sourcetitle;//标题
	@DatabaseField
	private String srt_id;//字幕ID
	@DatabaseField
	private String audio_id;//配音ID
	@DatabaseField
	private String date;//时间
	@DatabaseField
	private String imgurl;//封面图url
	@DatabaseField
	private String videoUrl;//视频URL
	@DatabaseField
	private String videoPath;//视频地址
	@DatabaseField
	private String bgmPath;//背景音乐地址
	@DatabaseField
	private String role;//角色名称
	@DatabaseField
	private String sourceUserId;//原作者ID
	@DatabaseField
	private String userid;//当前用户ID
	@DatabaseField
	private String userPath;//用户录音地址
	@DatabaseField
	private String srtPath;//字幕文件位置
	@DatabaseField
	private String version;//版本号,预留字段
	   
	@DatabaseField
	private String coo_id;//合作片段ID
	@DatabaseField
	private String coo_uid;//相关用户ID,合作的相关者。0代表合作自己
	@DatabaseField
	private String coo_uname;//相关用户的昵称
	/**
	 * An int column, so a draft whose type was never set is stored and read back as 0.
	 */
	@DatabaseField
	private int coo_type;//合作类型
	/**
	 * Unlike coo_type, this has no default and stays null until setVideo_scale is called.
	 */
	@DatabaseField
	private String video_scale;

	public String getVideo_scale() {
		return video_scale;
	}

	public void setVideo_scale(String video_scale) {
		this.video_scale = video_scale;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getSrt_id() {
		return srt_id;
	}

	public void setSrt_id(String srt_id) {
		this.srt_id = srt_id;
	}

	public String getAudio_id() {
		return audio_id;
	}

	public void setAudio_id(String audio_id) {
		this.audio_id = audio_id;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getUserPath() {
		return userPath;
	}

	public void setUserPath(String userPath) {
		this.userPath = userPath;
	}

	public String getSourceUserId() {
		return sourceUserId;
	}

	public void setSourceUserId(String sourceUserId) {
		this.sourceUserId = sourceUserId;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public String getBgmPath() {
		return bgmPath;
	}

	public void setBgmPath(String bgmPath) {
		this.bgmPath = bgmPath;
	}

	public String getSrtPath() {
		return srtPath;
	}

	public void setSrtPath(String srtPath) {
		this.srtPath = srtPath;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public String getSourcetitle() {
		return sourcetitle;
	}

	public void setSourcetitle(String sourcetitle) {
		this.sourcetitle = sourcetitle;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getCoo_uname() {
		return coo_uname;
	}

	public void setCoo_uname(String coo_uname) {
		this.coo_uname = coo_uname;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getCoo_uid() {
		return coo_uid;
	}

	public void setCoo_uid(String coo_uid) {
		this.coo_uid = coo_uid;
	}

	public String getCoo_id() {
		return coo_id;
	}

	public void setCoo_id(String coo_id) {
		this.coo_id = coo_id;
	}

	public int getCoo_type() {
		return coo_type;
	}

	public void setCoo_type(int coo_type) {
		this.coo_type = coo_type;
	}
}
