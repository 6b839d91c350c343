package com.peltara.mx;

import com.badlogic.gdx.backends.jogl.JoglApplication;

import java.awt.Toolkit;

public class GameLauncher {
	static int width = 854;
	static int height = 480;

	public static void main(String[] args) {

		// Desktop entry point with an 854 by 480 window, matching Game, and a dialog-based
		// toaster.
		JoglApplication app = new JoglApplication(new Game(new JoglToaster()), "2DMX",
				width, height, false);
		app.getJFrame().setIconImage(Toolkit.getDefaultToolkit().getImage(GameLauncher.class.getResource("/content/icon.png")));
	}
}
