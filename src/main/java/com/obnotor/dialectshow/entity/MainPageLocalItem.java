/*
 * Serializable item for a local main-page list: uploader, like count and film fields. The id
 * strings default to "0" and the other strings to empty text, so none of them start out null.
 */
package com.obnotor.dialectshow.entity;

import java.io.Serializable;

public class MainPageLocalItem implements Serializable{
	private static final long serialVersionUID = 129528149378180144L;

	public String  user_id="0";
	public String  user_name="";
	public String  user_head="";
	public int good_count;//点赞数
	public String film_id="0"; //剧集ID
	public String title="";//影片标题
	public String img_url="";//影片封面URL
	public String video_time="";//影片秒数，格式：20："20\\"，5分8秒："05\\'08\\"",1小时5分8秒:"1\\'05\\'08\\"
	public String video_scale="";//影片尺寸比例 ，格式：3：2 -- 长：宽。
	
	public MainPageLocalItem(){}
}
