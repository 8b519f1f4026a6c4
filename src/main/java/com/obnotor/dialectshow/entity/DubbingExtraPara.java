/*
 * Carries the file paths and cooperation details of one dubbing take as a plain serializable
 * value. Each of its three constructors fills a different subset of fields, and any field it does
 * not take keeps its initializer: the paths and rec_role stay empty strings, ccode stays -1,
 * coo_id and coo_uid stay "0", coo_uname stays empty, coo_type stays 0 and role stays null.
 * Passing null for a String argument replaces its default with null.
 */
package com.obnotor.dialectshow.entity;

import java.io.Serializable;

public class DubbingExtraPara implements Serializable {
	private String videoPath="";//合成视频地址
	private String srtPath="";//合成字幕地址
	private String audioPath="";//合成音频地址
	private String userPath="";//用户文件地址
	private String rec_role="";//录制返回的角色配音里面的角色名
	
	/**
	 * -1 stands for no episode id; only the ten-argument constructor and setCcode change it.
	 */
	private int ccode=-1;//剧集id
	/**
	 * Unlike the other strings, role has no initializer, so it is null unless the ten-argument
	 * constructor or setRole sets it.
	 */
	private String role;//角色
	
	private String coo_id = "0";// 合作id 如果是0 是普通的原作。如果大于0 是合作
	private String coo_uid = "0";// 合作人id
	private String coo_uname = "";// 合作人名称
	private int coo_type = 0;// 合作类型
	
	public DubbingExtraPara(){}
	
	/**
	 * Sets only the four paths and coo_type, leaving ccode at -1, role null and the cooperation
	 * id, user and name at their defaults.
	 */
	public DubbingExtraPara(String videoPath,String srtPath,
			String audioPath,String userPath,int coo_type) {
		super();
		this.videoPath = videoPath;
		this.srtPath = srtPath;
		this.audioPath = audioPath;
		this.userPath = userPath;
		this.coo_type=coo_type;
	}
	
	/**
	 * Sets every field except rec_role, which stays empty. Here coo_uid comes before coo_type and
	 * coo_uname is last, unlike the six-argument constructor, so check argument positions when
	 * calling.
	 */
	public DubbingExtraPara(String videoPath,String srtPath,
			String audioPath,String userPath,int ccode,String role,
			String coo_id,String coo_uid,int coo_type,String coo_uname) {
		super();
		this.videoPath = videoPath;
		this.srtPath = srtPath;
		this.audioPath = audioPath;
		this.userPath = userPath;
		this.ccode=ccode;
		this.role=role;
		this.coo_id=coo_id;
		this.coo_uid=coo_uid;
		
		this.coo_type=coo_type;
		this.coo_uname=coo_uname;
	}
	
	/**
	 * Sets the cooperation fields, rec_role and audioPath; videoPath, srtPath and userPath stay
	 * empty and ccode stays -1.
	 */
	public DubbingExtraPara(int coo_type,String coo_uname,String coo_uid,String coo_id,String rec_role,String audioPath) {
		super();
		this.coo_type=coo_type;
		this.coo_uname=coo_uname;
		this.coo_uid=coo_uid;
		this.coo_id=coo_id;
		this.rec_role=rec_role;
		this.audioPath=audioPath;
	}

	public String getRec_role() {
		return rec_role;
	}

	public void setRec_role(String rec_role) {
		this.rec_role = rec_role;
	}

	public String getCoo_uname() {
		return coo_uname;
	}

	public void setCoo_uname(String coo_uname) {
		this.coo_uname = coo_uname;
	}
	
	public int getCoo_type() {
		return coo_type;
	}

	public void setCoo_type(int coo_type) {
		this.coo_type = coo_type;
	}

	public String getCoo_id() {
		return coo_id;
	}

	public void setCoo_id(String coo_id) {
		this.coo_id = coo_id;
	}
	public String getCoo_uid() {
		return coo_uid;
	}

	public void setCoo_uid(String coo_uid) {
		this.coo_uid = coo_uid;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public int getCcode() {
		return ccode;
	}

	public void setCcode(int ccode) {
		this.ccode = ccode;
	}

	public String getVideoPath() {
		return videoPath;
	}
	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}
	public String getSrtPath() {
		return srtPath;
	}
	public void setSrtPath(String srtPath) {
		this.srtPath = srtPath;
	}
	public String getAudioPath() {
		return audioPath;
	}
	public void setAudioPath(String audioPath) {
		this.audioPath = audioPath;
	}
	public String getUserPath() {
		return userPath;
	}
	public void setUserPath(String userPath) {
		this.userPath = userPath;
	}
}
