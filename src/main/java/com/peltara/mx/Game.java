/*
 * Runs the game as a chain of screens. Each render call updates and draws the current GameState.
 * When that state reports it is done, the state it names next replaces it and takes over input.
 * Intro is the first state and is made once in create. Pause, resume and dispose are passed on to
 * the current state.
 */
package com.peltara.mx;

import com.peltara.mx.gamestates.GameState;
import com.peltara.mx.gamestates.Intro;
import com.peltara.mx.gamestates.MainMenu;
import com.peltara.mx.gamestates.Options;
import com.peltara.mx.gamestates.Race;
import com.peltara.mx.gamestates.TrackEditor;
import com.peltara.mx.gamestates.TrackManager;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;

public class Game implements ApplicationListener {

	/**
	 * Static so that code without a Game reference, such as Bike, can show messages; each
	 * constructor call replaces it.
	 */
	public static Toaster toaster;
	
	// Screen size 854 * 480
	static int width = 854;
	static int height = 480;

	private GameState gameState;

	private boolean isInitialized = false;
	
	public Game(Toaster _toaster) {
		toaster = _toaster;
	}

	@Override
	public void dispose() {
		gameState.dispose();
	}

	@Override
	public void render() {
		gameState.update();
		gameState.render();

		// A finished state is disposed before the next one is built from its name. For
		// "Race/hill", split("/")[1] passes "hill"; a name with nothing after the slash has no
		// second part and makes that index throw. Unknown names exit the same way "Exit" does.
		if (gameState.isDone()) {
			gameState.dispose();
			if (gameState.getNextGameState() == "Intro") {
				gameState = new Intro();
			} else if (gameState.getNextGameState() == "MainMenu") {
				gameState = new MainMenu();
			} else if (gameState.getNextGameState().startsWith("TrackPicker/")) {
				gameState = new TrackManager(gameState.getNextGameState().split(
						"/")[1]);
			} else if (gameState.getNextGameState().startsWith("TrackEditor/")) {
				gameState = new TrackEditor(gameState.getNextGameState().split(
						"/")[1]);
			} else if (gameState.getNextGameState() == "Options") {
				gameState = new Options();
			} else if (gameState.getNextGameState().startsWith("Race/")) {
				gameState = new Race(
						gameState.getNextGameState().split("/")[1]);
			} else if (gameState.getNextGameState() == "Exit") {
				System.exit(0);
			} else {
				System.exit(0);
			}
			// The cast requires every state to implement InputProcessor.
			Gdx.input.setInputProcessor((InputProcessor) gameState);
		}
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void create() {
		if (isInitialized == false) {
			gameState = new Intro();
			isInitialized = true;

			Gdx.input.setInputProcessor((InputProcessor) gameState);
			Gdx.input.setCatchBackKey(true);
		}
	}

	@Override
	public void pause() {
		if (gameState != null) {
			gameState.pause();
		}
	}

	@Override
	public void resume() {
		if (gameState != null) {
			gameState.resume();
		}
	}

}
