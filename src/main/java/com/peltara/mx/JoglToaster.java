package com.peltara.mx;

import javax.swing.JOptionPane;

/**
 * Desktop toaster that shows each message as a modal dialog.
 */
public class JoglToaster implements Toaster  {
	
	@Override
	public void toast(String text){
		// This call blocks the calling thread until the dialog is closed.
		JOptionPane.showMessageDialog(null, text);
	}
	
}
