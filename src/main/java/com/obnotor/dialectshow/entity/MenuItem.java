package com.obnotor.dialectshow.entity;

import java.io.Serializable;

public class MenuItem implements Serializable{
	
	public int menuicon;
	public String name;
	public int righticon;
	public boolean isCheck=false;
	
	/**
	 * The menucion argument is stored in menuicon; isCheck always starts false.
	 */
	public MenuItem(int menucion,String name,int righticon){
		this.menuicon=menucion;
		this.name=name;
		this.righticon=righticon;
	}
}
