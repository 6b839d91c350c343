package com.peltara.mx;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Input;

import org.lwjgl.glfw.GLFW;

import javax.swing.JOptionPane;

/**
 * Desktop toaster that shows each message as a modal dialog.
 */
public class JoglToaster implements Toaster  {
	
	@Override
	public void toast(String text){
		// This call blocks the calling thread until the dialog is closed.
		JOptionPane.showMessageDialog(null, text);
		dropWindowInput();
	}

	/**
	 * The game window takes no input while a modal dialog is open: the clicks and keys that it was
	 * given meanwhile are dropped when the dialog closes.
	 */
	static void dropWindowInput() {
		GLFW.glfwPollEvents();
		((Lwjgl3Input) Gdx.input).resetPollingStates();
	}
	
}
