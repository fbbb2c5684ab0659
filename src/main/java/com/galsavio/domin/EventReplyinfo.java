/*
 * Holds a single int, isown, which is 0 until setIsown is called.
 */
package com.galsavio.domin;

public class EventReplyinfo {

	private int isown;
	

	public int getIsown() {
		return isown;
	}

	public void setIsown(int isown) {
		this.isown = isown;
	}
	
	
}
