/*
 * Holds four int values for one grid item: num, icon_big, icon_small and text.
 */
package com.galsavio.domin;

public class Db_Center_GridviewItem {

	
	private int num;
	private int icon_big;
	private int icon_small;
	private int text;
	
	
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public int getIcon_big() {
		return icon_big;
	}
	public void setIcon_big(int icon_big) {
		this.icon_big = icon_big;
	}
	public int getIcon_small() {
		return icon_small;
	}
	public void setIcon_small(int icon_small) {
		this.icon_small = icon_small;
	}
	public int getText() {
		return text;
	}
	public void setText(int text) {
		this.text = text;
	}
	

/**
 * Sets only the icon and text values; num stays 0 until setNum is called.
 */
public Db_Center_GridviewItem(int icon_big,  int icon_small,int text) {
		super();
		this.icon_big=icon_big;
		this.icon_small = icon_small;
		this.text = text;
		
	}
	
	
	
}
