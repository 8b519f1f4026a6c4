/*
 * Serializable menu entry pairing a name with a left and a right icon int and a checked flag.
 */
package com.obnotor.dialectshow.entity;

import java.io.Serializable;

public class MenuItem implements Serializable{
	
	public int menuicon;
	public String name;
	public int righticon;
	public boolean isCheck=false;
	
	/**
	 * isCheck always starts false.
	 */
	public MenuItem(int menuicon,String name,int righticon){
		this.menuicon=menuicon;
		this.name=name;
		this.righticon=righticon;
	}
}
