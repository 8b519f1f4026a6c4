/*
 * Serializable city with a name, a code and its list of Area entries; Province holds a list of
 * these.
 */
package com.obnotor.dialectshow.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class City implements Serializable {
	private static final long serialVersionUID = -1488494211322230794L;
	public String name;
	public String code;
	public ArrayList<Area> area;
}
