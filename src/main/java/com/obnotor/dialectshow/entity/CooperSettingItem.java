/*
 * Holds an int cooperation right and a list of MsgPushItem push settings, each read and written
 * through a plain getter and setter pair.
 */
package com.obnotor.dialectshow.entity;

import java.io.Serializable;
import java.util.List;

public class CooperSettingItem implements Serializable {
	private int coopera_right;
	private List<MsgPushItem> push;

	public int getCoopera_right() {
		return coopera_right;
	}

	public void setCoopera_right(int coopera_right) {
		this.coopera_right = coopera_right;
	}

	public List<MsgPushItem> getPush() {
		return push;
	}

	public void setPush(List<MsgPushItem> push) {
		this.push = push;
	}
	
}
