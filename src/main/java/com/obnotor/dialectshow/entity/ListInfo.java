/*
 * Paging state for a list: starts at page 1, with loading more allowed and no data yet.
 */
package com.obnotor.dialectshow.entity;

/**
 * 管理请求页数的信息类
 * 
 */
public class ListInfo {

	public boolean canLoadMore = true;
	public boolean hasSuccessGetData = false;
	public int page = 1;

}
