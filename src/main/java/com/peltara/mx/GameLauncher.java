/*
 * Starts the desktop game. It opens an 854 by 480 window titled 2DMX with an icon and runs Game
 * with a JoglToaster for messages. It also replaces the LWJGL3 backend's text prompt with a Swing
 * input dialog.
 */
package com.peltara.mx;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl3.DefaultLwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;

import javax.swing.JOptionPane;

public class GameLauncher {
	static int width = 854;
	static int height = 480;

	public static void main(String[] args) {

		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("2DMX");
		config.setWindowedMode(width, height);
		config.setWindowIcon("content/icon.png");
		new Lwjgl3Application(new Game(new JoglToaster()), config) {
			@Override
			public Lwjgl3Input createInput(Lwjgl3Window window) {
				return new DefaultLwjgl3Input(window) {
					// The text prompt is a modal input dialog; its answer reaches the listener on
					// the render thread, and Cancel calls canceled().
					@Override
					public void getTextInput(Input.TextInputListener listener, String title, String text, String hint) {
						// showInputDialog blocks until it is closed and returns null when
						// cancelled or dismissed; text is offered as the starting answer.
						String answer = (String) JOptionPane.showInputDialog(null, title, "2DMX", JOptionPane.QUESTION_MESSAGE, null, null, text);
						JoglToaster.dropWindowInput();
						Gdx.app.postRunnable(() -> {
							if (answer != null)
								listener.input(answer);
							else
								listener.canceled();
						});
					}
				};
			}
		};
	}
}
