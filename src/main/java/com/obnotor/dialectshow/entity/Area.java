/*
 * Serializable name and code pair for one area, listed inside City.
 */
package com.obnotor.dialectshow.entity;

import java.io.Serializable;

public class Area implements Serializable {
	private static final long serialVersionUID = 3029445484096224564L;
	public String name;
	public String code;
}
