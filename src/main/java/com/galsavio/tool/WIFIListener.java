/*
 * Callbacks from the Wi-Fi scan poll: networks found, or retries exhausted.
 */
package com.galsavio.tool;

public interface WIFIListener {

	public void handler();
	
	public void fullHandler();
	
}
