/*
 * Builds a vertical column of track buttons and moves on once one is clicked. The constructor
 * argument is the base of the next state, and the shared click listener appends "/" plus the
 * clicked button's argument, so "Race" becomes, for example, "Race/(INTERNAL)desert.mxt". For the
 * "TrackEditor" base the column starts with a New Track button whose argument is "CreateNewTrack".
 * Bundled tracks are listed only for "Race", and user tracks from the tracks folder are listed for
 * any base. Key and touch events go to the Stage, and an unhandled Escape or back key sets
 * "MainMenu".
 */
package com.peltara.mx.gamestates;

import com.peltara.mx.Game;
import com.peltara.mx.ui.Button;
import com.peltara.mx.ui.Button.ClickListener;
import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

public class TrackPicker implements GameState, InputProcessor{
	
	String nextGameState;
	
	boolean isDone = false;
	
	SpriteBatch spriteBatch;
	
	BitmapFont largeFont;
	
	private Stage ui;
	
	/**
	 * One listener object is shared by every button, so the button's argument is the only thing
	 * that tells the clicks apart.
	 */
	ClickListener trackButtonClickListener = new ClickListener()
	{
		@Override
		public void clicked(Button button)
		{
			// Appends to the base passed to the constructor, which must therefore not be null.
			nextGameState += "/" + button.getArgument();
			isDone = true;
		}
	};
	
	public TrackPicker(String _nextGameState)
	{
		nextGameState = _nextGameState;
		
		spriteBatch = new SpriteBatch();

		largeFont = new BitmapFont(Gdx.files.internal("content/fonts/dirty40.fnt"), Gdx.files.internal("content/fonts/dirty40.png"), false);

		ui = new Stage(new StretchViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()));
		
		// initialize track buttons
		LoadTrackList();
	}

	@Override
	public String getNextGameState() {
		return nextGameState;
	}
	
	
	
	public void LoadTrackList()
	{
		FileHandle[] fileList;
		// Counts the buttons placed so far, so each new button is offset one row lower than the
		// last.
		int i=0;
		
		// An exact match is needed; any other base skips both the New Track button and the bundled
		// tracks.
		if (nextGameState.contentEquals("TrackEditor"))
		{
			// initialize new track button
			Button newTrackButton = new Button("newTrackButton", "New Track", largeFont);
			newTrackButton.setX(10);
			
			// With i = 0 the New Track button sits 10 pixels below the top edge.
			newTrackButton.setY(Gdx.graphics.getHeight() - newTrackButton.getHeight() - (10 + i*50));

			newTrackButton.setArgument("CreateNewTrack");
			newTrackButton.clickListener = trackButtonClickListener;
			
			ui.addActor(newTrackButton);
			
			i++;
		}
		else if (nextGameState.contentEquals("Race"))
		{

			if (Gdx.app.getType() != ApplicationType.Android)
			{

				// read tracks from .jar
				JarInputStream zip;
				JarEntry entry;
				String entryString = "";
				String trackFile;
				String trackName;
				
				try {
					zip = new JarInputStream(Game.class.getProtectionDomain().getCodeSource().getLocation().toURI().toURL().openStream());
					entry = zip.getNextJarEntry();
					while(entry != null)
					{
						// read track list
						entryString = entry.toString();
						if (entryString.startsWith("content/tracks/"))
						{
							if (entryString.endsWith(".mxt"))
							{
								trackFile = entryString.substring(entryString.lastIndexOf("/")+1);
								trackName = trackFile.substring(0, trackFile.indexOf(".mxt"));
								
								Button trackButton = new Button(trackName + "Button", trackName, largeFont);
								trackButton.setX(10);
								
								// Rows are spaced 75 pixels apart; the third track (i = 2) lands
								// at screen height - button height - 160.
								trackButton.setY(Gdx.graphics.getHeight() - trackButton.getHeight() - (10 + i*75));

								// The "(INTERNAL)" prefix marks bundled tracks, while tracks from
								// a tracks folder carry only their bare file name.
								trackButton.setArgument("(INTERNAL)" + trackFile);
								trackButton.clickListener = trackButtonClickListener;
								
								ui.addActor(trackButton);
								
								i++;
							}
						}
						
						entry = zip.getNextJarEntry();
					}
					zip.close();
				} catch (MalformedURLException e) {
					// Any buttons made before the failure stay on the Stage.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
			else
			{
				// read tracks from android assets
				fileList = Gdx.files.internal("content/tracks/").list();
				for (FileHandle track : fileList)
				{
					if (track.extension().contentEquals("mxt"))
					{
						String trackName = track.nameWithoutExtension();
						
						Button trackButton = new Button(trackName + "Button", trackName, largeFont);
						trackButton.setX(10);
						
						trackButton.setY(Gdx.graphics.getHeight() - trackButton.getHeight() - (10 + i*75));
						
						trackButton.setArgument("(INTERNAL)" + track.name());
						trackButton.clickListener = trackButtonClickListener;
						
						ui.addActor(trackButton);
						
						i++;
					}
				}
			}
		}
		
		// User tracks continue the same counter, so they are placed below any bundled tracks or
		// the New Track button.
		if (Gdx.app.getType() != ApplicationType.Android)
		{
			// read tracks from working directory
			if (Gdx.files.absolute("tracks").exists())
			{
				fileList = Gdx.files.absolute("tracks").list();
				for (FileHandle track : fileList)
				{
					if (track.extension().contentEquals("mxt"))
					{
						String trackName = track.nameWithoutExtension();
						
						Button trackButton = new Button(trackName + "Button", trackName, largeFont);
						trackButton.setX(10);
						
						trackButton.setY(Gdx.graphics.getHeight() - trackButton.getHeight() - (10 + i*75));
						
						trackButton.setArgument(track.name());
						trackButton.clickListener = trackButtonClickListener;
						
						ui.addActor(trackButton);
						
						i++;
					}
				}
			}
		}
		else if (Gdx.files.isExternalStorageAvailable())
		{
			// read tracks from external storage (SD card)
			
			if (Gdx.files.external("2DMX/tracks/").exists())
			{
				fileList = Gdx.files.external("2DMX/tracks").list();
				for (FileHandle track : fileList)
				{
					if (track.extension().contentEquals("mxt"))
					{
						String trackName = track.nameWithoutExtension();
						
						Button trackButton = new Button(trackName + "Button", trackName, largeFont);
						trackButton.setX(10);
						
						trackButton.setY(Gdx.graphics.getHeight() - trackButton.getHeight() - (10 + i*75));
						
						trackButton.setArgument(track.name());
						trackButton.clickListener = trackButtonClickListener;
						
						ui.addActor(trackButton);
						
						i++;
					}
				}
			}
			
		}
		else // if there are no external devices
			Game.toaster.toast("SD card is not available. No custom tracks loaded.");
	}


	
	/**
	 * Frees the Stage, font and batch created in the constructor.
	 */
	@Override
	public void dispose() {
		ui.dispose();
		largeFont.dispose();
		spriteBatch.dispose();

	}

	@Override
	public boolean isDone() {
		return isDone;
	}

	@Override
	public void render() {
		Gdx.gl.glClearColor(0.15f, 0.15f, 0.15f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		spriteBatch.begin();
		
		ui.draw();
		
		spriteBatch.end();

		
	}

	@Override
	public void update() {

	}

	@Override
	public boolean keyDown(int keycode) {
		return ui.keyDown(keycode);
	}

	@Override
	public boolean keyTyped(char character) {
		return ui.keyTyped(character);
	}

	@Override
	public boolean keyUp(int keycode) {
		// Only keys the Stage does not handle are checked here, and only Escape and the Android
		// back key are acted on.
		if (!ui.keyUp(keycode))
		{
			switch (keycode)
			{
			case Input.Keys.BACK:		// Android back button
			case Input.Keys.ESCAPE:
				nextGameState = "MainMenu";
				isDone = true;
				
				return true;
			}
			
			return false;
		}
		else return true;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		return ui.touchDown(x, y, pointer, button);
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		return ui.touchDragged(x, y, pointer);
	}

	@Override
	public boolean mouseMoved(int x, int y) {
		return false;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		return ui.touchUp(x, y, pointer, button);
	}

	@Override
	public void pause() {
		
	}

	@Override
	public void resume() {
		
	}

}
