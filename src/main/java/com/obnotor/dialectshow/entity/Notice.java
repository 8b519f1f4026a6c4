/*
 * Serializable unread-message summary: a type code, how many of that type, content text and when
 * produced.
 */
package com.obnotor.dialectshow.entity;

import java.io.Serializable;

public class Notice implements Serializable {
	private static final long serialVersionUID = -6415229517259656452L;
	public int type;//消息类别：1未读系统消息，2未读短消息，3未读评论，4未读@消息
	public int count;//该类型消息数量
	public String content;//消息内容
	public String date;//消息产生时间
}
