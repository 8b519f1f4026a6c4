/*
 * Holds the detail data of one film: title, share text and link, uploader name and avatar, video
 * and cover addresses, time, play, like, comment and share counters, int flags for liked state,
 * user relation and privacy, the source id and source user, the scale, a forward flag, and the
 * list of roles. Every field is private behind a getter and setter pair, and the nested Roles
 * class does the same for one role together with the id and name of the user who took it. Ids are
 * not typed consistently: user_id is a String, while source_user_id and Roles.user_id are ints, so
 * comparing them needs a conversion.
 */
package com.obnotor.dialectshow.entity;

import java.util.List;

public class FilmDetail {
	private String title;
	private String shareText;
	private String user_id;
	private String user_name;
	private String user_head;
	private String film_url;
	private String share_url;
	private String time;
	
	private int play_count;
	private int good_count;
	private int comment_count;
	private int share_count;
	private int is_good;
	private int user_relation;
	private int privacy;
	
	private String source_id;
	private int source_user_id;
	private String img_url;
	private String video_scale;
	/**
	 * Its accessors are isForward and setIsForward; under JavaBeans naming the getter maps to a
	 * property called forward and the setter to one called isForward, which matters to any tool
	 * that binds by those names.
	 */
	private boolean isForward;
	
	
	
	/**
	 * Null until setRoles is called; getRoles hands back this same list object, so changes made
	 * through it change this FilmDetail.
	 */
	private List<Roles> roles;
	
	public String getShare_url() {
		return share_url;
	}
	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}
	public boolean isForward() {
		return isForward;
	}
	public void setIsForward(boolean isForward) {
		this.isForward = isForward;
	}
	public String getShareText() {
		return shareText;
	}
	public void setShareText(String shareText) {
		this.shareText = shareText;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_head(String user_head) {
		this.user_head = user_head;
	}
	public String getUser_head() {
		return user_head;
	}
	public void setFilm_url(String film_url) {
		this.film_url = film_url;
	}
	public String getFilm_url() {
		return film_url;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getTime() {
		return time;
	}
	public void setPlay_count(int play_count) {
		this.play_count = play_count;
	}
	public int getPlay_count() {
		return play_count;
	}
	public void setGood_count(int good_count) {
		this.good_count = good_count;
	}
	public int getGood_count() {
		return good_count;
	}
	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}
	public int getComment_count() {
		return comment_count;
	}
	public void setShare_count(int share_count) {
		this.share_count = share_count;
	}
	public int getShare_count() {
		return share_count;
	}
	public void setIs_good(int is_good) {
		this.is_good = is_good;
	}
	public int getIs_good() {
		return is_good;
	}
	public void setUser_relation(int user_relation) {
		this.user_relation = user_relation;
	}
	public int getUser_relation() {
		return user_relation;
	}
	public void setSource_id(String source_id) {
		this.source_id = source_id;
	}
	public String getSource_id() {
		return source_id;
	}
	public void setSource_user_id(int source_user_id) {
		this.source_user_id = source_user_id;
	}
	public int getSource_user_id() {
		return source_user_id;
	}
	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
	public String getImg_url() {
		return img_url;
	}
	public void setPrivacy(int privacy) {
		this.privacy = privacy;
	}
	public int getPrivacy() {
		return privacy;
	}
	public void setVideo_scale(String video_scale) {
		this.video_scale = video_scale;
	}
	public String getVideo_scale() {
		return video_scale;
	}
	public void setRoles(List<Roles> roles) {
		this.roles = roles;
	}
	public List<Roles> getRoles() {
		return roles;
	}
	/**
	 * Roles is an inner class, not a static one, so creating it needs an enclosing FilmDetail, as
	 * in film.new Roles().
	 */
	public class Roles{
		private String role;
		private int user_id;
		private String user_name;
		public void setRole(String role) {
			this.role = role;
		}
		public String getRole() {
			return role;
		}
		public void setUser_id(int user_id) {
			this.user_id = user_id;
		}
		public int getUser_id() {
			return user_id;
		}
		public void setUser_name(String user_name) {
			this.user_name = user_name;
		}
		public String getUser_name() {
			return user_name;
		}
	}
}
