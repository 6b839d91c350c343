/*
 * Lists track files in an OptionPicker and lets the player pick one to race or, in "trackManager"
 * mode, create, edit or delete tracks instead. The constructor builds the Stage, fills and sorts
 * the picker through LoadTrackList, and wires button listeners that only set nextGameState and
 * isDone, which isDone and getNextGameState then expose. The next state is encoded as a string
 * such as "Race/" or "TrackEditor/" followed by the selected item's value. Deleting takes two
 * steps: the DELETE button opens a yes/no popup, and render reads the popup's answer each frame
 * and calls Delete. Key and touch events go to the Stage first, and an unhandled Escape or Android
 * back key returns to "MainMenu".
 */
package com.peltara.mx.gamestates;

import com.peltara.mx.Game;
import com.peltara.mx.ui.Button2;
import com.peltara.mx.ui.Button2.ClickListener;
import com.peltara.mx.ui.Item;
import com.peltara.mx.ui.OptionPicker;
import com.peltara.mx.ui.Popup;
import com.peltara.mx.ui.Popup.PopupType;
import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

public class TrackManager implements GameState, InputProcessor{
	
	String nextGameState;
	boolean isDone = false;
	
	/**
	 * The constructor overwrites this default; LoadTrackList adds bundled tracks only when the
	 * value is exactly "trackPicker".
	 */
	String mode = "trackPicker";
	
	SpriteBatch spriteBatch;
	
	Texture backgroundTexture;
	Sprite backgroundSprite;
	
	BitmapFont largeFont;
	
	private Stage ui;
	
	OptionPicker trackNameOptionPicker;
	Button2 startButton, editButton;
	Popup deleteTrackPopup;
	Button2 deleteButton;
	Button2 newTrackButton;
	Button2 backButton;

	
	public TrackManager(String _mode)
	{
		mode = _mode;

		spriteBatch = new SpriteBatch();
		
		backgroundTexture = new Texture(Gdx.files.internal("content/ui/clouds.png"));
		backgroundSprite = new Sprite(backgroundTexture);
		// Centers the background horizontally and aligns its top edge with the top of the screen;
		// for an 800-wide window and a 1024-wide image, x = 400 - 512 = -112.
		backgroundSprite.setPosition(Gdx.graphics.getWidth()/2 - backgroundSprite.getWidth()/2,
				Gdx.graphics.getHeight() - backgroundSprite.getHeight());
		
		largeFont = new BitmapFont(Gdx.files.internal("content/fonts/consolas_32_strong.fnt"), Gdx.files.internal("content/fonts/consolas_32_strong.png"), false);

		// The viewport uses the window size at construction time, so the pixel positions below are
		// in that same space.
		ui = new Stage(new StretchViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()));
		
		// initialize UI
		trackNameOptionPicker = new OptionPicker("trackType", largeFont, Gdx.graphics.getWidth()-20, 55);
		trackNameOptionPicker.setX(10);
		// Pins the 55-pixel-tall picker 10 pixels below the top edge.
		trackNameOptionPicker.setY(Gdx.graphics.getHeight() - trackNameOptionPicker.getHeight() - 10);
		// Items must be added before sort runs, and the picker must already exist because
		// LoadTrackList writes into it.
		LoadTrackList();
		trackNameOptionPicker.sort();

		// initialize start button
		startButton = new Button2("saveButton", "START", largeFont, 150, 50);
		// START and EDIT share the bottom-right slot; the mode check at the end adds only one of
		// them to the Stage.
		startButton.setX(Gdx.graphics.getWidth() - startButton.getWidth() - 10);
		startButton.setY(10);
		startButton.clickListener = new ClickListener() {
			@Override
			public void clicked(Button2 button)
			{
				Start();
			}
		};
		
		// initialize edit button
		editButton = new Button2("editButton", "EDIT", largeFont, 150, 50);
		editButton.setX(Gdx.graphics.getWidth() - editButton.getWidth() - 10);
		editButton.setY(10);
		editButton.clickListener = new ClickListener() {
			@Override
			public void clicked(Button2 button)
			{
				if(trackNameOptionPicker.selectedItem() != null)
				{
					Edit();
				}
			}
		};
		
		// initialize confirm delete popup
		deleteTrackPopup = new Popup("deleteTrackPopup", 350, 250, PopupType.YesNo, "Delete track?", largeFont);
		
		// initialize delete button
		deleteButton = new Button2("deleteButton", "DELETE", largeFont, 150, 50);
		deleteButton.setX(Gdx.graphics.getWidth() - deleteButton.getWidth() - 10);
		// Stacks DELETE above EDIT with a 10-pixel gap: y = 50 + 10 + 10 = 70.
		deleteButton.setY(editButton.getHeight() + 10 + 10);
		deleteButton.clickListener = new ClickListener() {
			@Override
			public void clicked(Button2 button)
			{
				if(trackNameOptionPicker.selectedItem() != null)
				{
					deleteTrackPopup.show("Are you sure you want to delete " + trackNameOptionPicker.selectedItem().text + "?");
				}
			}
		};
		
		// initialize new track button
		newTrackButton = new Button2("newTrackButton", "NEW", largeFont, 150, 50);
		newTrackButton.setX(Gdx.graphics.getWidth() - newTrackButton.getWidth() - 10);
		// Stacks NEW above DELETE: y = 50 + 20 + 50 + 10 = 130.
		newTrackButton.setY(editButton.getHeight() + 10 + 10 + deleteButton.getHeight() + 10);
		newTrackButton.clickListener = new ClickListener() {
			@Override
			public void clicked(Button2 button)
			{
				NewTrack();
			}
		};
		
		// initialize back button
		backButton = new Button2("backButton", "BACK", largeFont, 150, 50);
		backButton.setX(10);
		backButton.setY(10);
		backButton.clickListener = new ClickListener() {
			@Override
			public void clicked(Button2 button)
			{
				nextGameState = "MainMenu";
				isDone = true;
			}
		};
		
		ui.addActor(trackNameOptionPicker);
		ui.addActor(backButton);
		
		// contentEquals needs an exact match, so any other mode string gets the race layout with
		// only START and BACK.
		if (mode.contentEquals("trackManager"))
		{
			ui.addActor(newTrackButton);
			ui.addActor(editButton);
			ui.addActor(deleteButton);
			ui.addActor(deleteTrackPopup);
		}
		else
		{
			ui.addActor(startButton);
		}

	}

	@Override
	public String getNextGameState() {
		return nextGameState;
	}
	
	
	
	/**
	 * Does nothing when no item is selected; otherwise the item's value (a file name, with an
	 * "(INTERNAL)" prefix for bundled tracks) is appended to "Race/".
	 */
	public void Start()
	{
		if (trackNameOptionPicker.selectedItem() != null)
		{
			nextGameState = "Race/" + trackNameOptionPicker.selectedItem().value;
			isDone = true;
		}
	}
	
	/**
	 * Has no null check of its own; the EDIT listener checks for a selection before calling it.
	 */
	public void Edit()
	{
		nextGameState = "TrackEditor/" + trackNameOptionPicker.selectedItem().value;
		isDone = true;
	}
	
	public void NewTrack()
	{
		nextGameState = "TrackEditor/CreateNewTrack";
		isDone = true;
	}
	
	/**
	 * Deletes the selected track's file from the desktop "tracks" folder or, on Android, from the
	 * external-storage tracks folder, using the item value as the file name. Returns true only
	 * when the delete call succeeds, and then also removes the item from the picker; every other
	 * path ends in a failure toast and false.
	 */
	public boolean Delete()
	{
		if (Gdx.app.getType() != ApplicationType.Android)
		{
			if (Gdx.files.absolute("tracks").exists())
			{
				if (Gdx.files.absolute("tracks/" + trackNameOptionPicker.selectedItem().value).delete())
				{
					Game.toaster.toast(trackNameOptionPicker.selectedItem().text + " has been deleted.");
					trackNameOptionPicker.removeSelectedItem();
					return true;
				}
			}
		}
		else if (Gdx.files.isExternalStorageAvailable())
		{
			if (Gdx.files.external("2DMX/tracks/").exists())
			{
				if (Gdx.files.external("2DMX/tracks/" + trackNameOptionPicker.selectedItem().value).delete())
				{
					Game.toaster.toast(trackNameOptionPicker.selectedItem().text + " has been deleted.");
					trackNameOptionPicker.removeSelectedItem();
					return true;
				}
			}
		}
		
		Game.toaster.toast("Could not delete " + trackNameOptionPicker.selectedItem().text + ". Please try again.");
		
		return false;
	}
	
	/**
	 * Appends to the picker without clearing it first. Bundled tracks are listed only in
	 * "trackPicker" mode and get values prefixed with "(INTERNAL)", while user tracks from the
	 * tracks folder are listed in every mode with their bare file name as the value.
	 */
	public void LoadTrackList()
	{
		FileHandle[] fileList;
		
		if (mode.contentEquals("trackPicker"))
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
					// Opens the archive or location that holds the Game class's code and walks its
					// entries one by one.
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
								// For the entry "content/tracks/desert.mxt" this yields trackFile
								// "desert.mxt" and trackName "desert".
								trackFile = entryString.substring(entryString.lastIndexOf("/")+1);
								trackName = trackFile.substring(0, trackFile.indexOf(".mxt"));
								trackNameOptionPicker.addItem(new Item(trackName, "(INTERNAL)" + trackFile));
							}
						}
						
						entry = zip.getNextJarEntry();
					}
					zip.close();
				} catch (MalformedURLException e) {
					// If reading fails partway, the items already added stay in the picker.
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
						
						trackNameOptionPicker.addItem(new Item(trackName, "(INTERNAL)" + track.name()));
					}
				}
			}
		}
		
		// This user-track scan runs in both modes, so the manager view lists only these files.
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
						
						trackNameOptionPicker.addItem(new Item(trackName, track.name()));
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
						
						trackNameOptionPicker.addItem(new Item(trackName, track.name()));
					}
				}
			}
			
		}
		else // if there are no external devices
			Game.toaster.toast("SD card is not available. No custom tracks loaded.");
	}


	
	/**
	 * Frees everything the constructor allocated; backgroundSprite draws from backgroundTexture,
	 * so it must not be drawn after this.
	 */
	@Override
	public void dispose() {
		ui.dispose();
		largeFont.dispose();
		spriteBatch.dispose();
		backgroundTexture.dispose();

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
		backgroundSprite.draw(spriteBatch);
		spriteBatch.end();
		
		ui.draw();
		
		// Checked after the Stage is drawn each frame; a "YES" answer runs Delete, and the result
		// is reset to "" so one confirmation deletes only once.
		if(deleteTrackPopup.result != "")
		{
			if(deleteTrackPopup.result == "YES")
			{
				Delete();
			}
			deleteTrackPopup.result = "";
		}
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
		// The Stage gets first chance at the key; only when it does not handle it do Escape and
		// the Android back key leave for "MainMenu".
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
