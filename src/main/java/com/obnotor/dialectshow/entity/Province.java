/*
 * Serializable province with a name, a code and its City list, the top of the Province, City, Area
 * tree.
 */
package com.obnotor.dialectshow.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Province implements Serializable {
	private static final long serialVersionUID = 50814779292473041L;
	public String name;
	public String code;
	public ArrayList<City> city;
}
