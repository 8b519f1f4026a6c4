/*
 * Serializable ad entry holding a cover image, a link, a content id, an int content type and an
 * uploader id.
 */
package com.obnotor.dialectshow.entity;

import java.io.Serializable;

public class Ad implements Serializable {
	
	private static final long serialVersionUID = -171871351789057827L;
	public String img_url;//图片
	public String url;//链接
	public String id;//内容项目ID
	public int type;//类型，1为份配，2为剧集
	public String uid;//上传者ID，用于头像查看
}
