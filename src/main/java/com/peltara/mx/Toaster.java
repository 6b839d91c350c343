/*
 * Shows a short text message to the player on the running platform.
 */
package com.peltara.mx;

public interface Toaster {
	
	public void toast(String text);
	
}
