package com.obnotor.dialectshow.entity;

import java.io.Serializable;

/**
 * Shares serialVersionUID with Attention but names the duration field video_time, where Attention
 * uses videoTime.
 */
public class MainPageAttentionItem implements Serializable{
	private static final long serialVersionUID = 6470298312411305193L;
	
	public int catalog;//分类：0. 系统类 1.作品 2. 剧集 3.资讯 4. 帖子、话题、问答 5. 用户（动态信息）
	public String title;//标题
	public int user_id;//用户ID
	public String user_name;//用户昵称
	public int play_count;//播放数
	public int good_count;//点赞数
	public int comment_count;//评论数
	public int user_count;//参与人数
	public int share_count;//转发数
	public String from;//来源
	public String date;//更新时间
	public String video_time;//播放时长（秒）
	public String user_head;//头像URL
	public String image_url;//资源项目图片URL
	public int object_type;//对象类型 1作品、2剧集、3资讯  （catalog为1、2、3时有效, 为5时根据该字段区分动态类型）
	public String object_id;//对象ID（catalog为1、2、3时有效, 为5时根据该字段区分动态类型）
}
