/*
 * Edits two persisted settings, the rider lean method and stop wheelies, through two OptionPickers
 * on a Stage, with labels and Save and Back buttons. The constructor builds the layout and then
 * calls loadOptions, which reads a gzip-compressed text file and selects the stored values. Save
 * writes the current selections back in the same format. The file is "options.config" by absolute
 * path on non-Android platforms and lives under "2DMX" in external storage on Android. Back, an
 * unhandled BACK or Escape key, or a successful save sets nextGameState to "MainMenu" and raises
 * isDone.
 */
package com.peltara.mx.gamestates;

import com.peltara.mx.Game;
import com.peltara.mx.ui.Button2;
import com.peltara.mx.ui.Item;
import com.peltara.mx.ui.Label;
import com.peltara.mx.ui.OptionPicker;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The main persistent Options.
 * 
 */
public class Options implements GameState, InputProcessor
{
	String nextGameState;
	boolean isDone = false;

	SpriteBatch spriteBatch = new SpriteBatch();

	/**
	 * Field initializers run in textual order, so this font must stay above riderLeanMethodLabel,
	 * which uses it.
	 */
	BitmapFont largeFont = new BitmapFont(Gdx.files.internal("content/fonts/consolas_32_strong.fnt"),
			Gdx.files.internal("content/fonts/consolas_32_strong.png"), false);

	Label riderLeanMethodLabel = new Label("riderLeanMethodLabel", largeFont, "Rider Lean:");
	Label stopWheeliesLabel;
	OptionPicker riderLeanMethodOptionPicker;
	OptionPicker stopWheeliesOptionPicker;
	Button2 saveButton;
	Button2 backButton;

	Stage ui;

	/**
	 * Constructs the Options
	 */
	public Options()
	{
		riderLeanMethodLabel.setX(10);
		riderLeanMethodLabel.setY(Gdx.graphics.getHeight() - 25);

		stopWheeliesLabel = new Label("riderLeanMethodLabel", largeFont, "Stop Wheelies:");
		stopWheeliesLabel.setX(10);
		// Sits below the first label by that label's height plus another 25-pixel gap.
		stopWheeliesLabel.setY(Gdx.graphics.getHeight() - 25 - riderLeanMethodLabel.getHeight() - 25);

		riderLeanMethodOptionPicker = new OptionPicker("riderLeanControl", largeFont, 400, 54);
		riderLeanMethodOptionPicker.addItem(new Item("Analog Stick", "Analog Stick"));
		riderLeanMethodOptionPicker.addItem(new Item("Accelerometer", "Accelerometer"));

		// Both pickers share this x, putting them 10 pixels past the end of the "Stop Wheelies:"
		// label, which starts at x = 10; they line up in one column.
		riderLeanMethodOptionPicker.setX(stopWheeliesLabel.getWidth() + 10 + 10);
		// Pickers stack down from the top with 10-pixel gaps; if getHeight() is 54 on a 480-pixel
		// screen, they land at y = 416 and y = 352.
		riderLeanMethodOptionPicker.setY(Gdx.graphics.getHeight() - riderLeanMethodOptionPicker.getHeight() - 10);

		stopWheeliesOptionPicker = new OptionPicker("stopWheeliesControl", largeFont, 400, 54);
		stopWheeliesOptionPicker.addItem(new Item("On", "on"));
		stopWheeliesOptionPicker.addItem(new Item("Off", "off"));

		stopWheeliesOptionPicker.setX(stopWheeliesLabel.getWidth() + 10 + 10);
		stopWheeliesOptionPicker.setY(Gdx.graphics.getHeight() - riderLeanMethodOptionPicker.getHeight() - 10
				- stopWheeliesOptionPicker.getHeight() - 10);

		saveButton = new Button2("saveButton", "SAVE", largeFont, 150, 50);
		saveButton.setX(Gdx.graphics.getWidth() - saveButton.getWidth() - 10);
		saveButton.setY(10);

		saveButton.clickListener = new Button2.ClickListener()
		{
			@Override
			public void clicked(Button2 button)
			{
				// The screen is left only when Save returns true; on failure Save has already
				// shown a toast and the screen stays open.
				if (Save())
				{
					nextGameState = "MainMenu";
					isDone = true;
				}
			}
		};

		backButton = new Button2("backButton", "BACK", largeFont, 150, 50);
		backButton.setX(10);
		backButton.setY(10);

		backButton.clickListener = new Button2.ClickListener()
		{
			@Override
			public void clicked(Button2 button)
			{
				// Leaves without writing the file.
				nextGameState = "MainMenu";
				isDone = true;
			}
		};

		// group button.
		ui = new Stage(new StretchViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()));
		ui.addActor(riderLeanMethodLabel);
		ui.addActor(riderLeanMethodOptionPicker);
		ui.addActor(stopWheeliesLabel);
		ui.addActor(stopWheeliesOptionPicker);
		
		ui.addActor(backButton);
		ui.addActor(saveButton);

		// Called last because it selects items in pickers that must already be filled.
		loadOptions();
	}

	void loadOptions()
	{
		// Stays null when there is nothing to read, and the pickers then keep their initial
		// selection.
		InputStream optionsFile = null;

		if (Gdx.app.getType() != Application.ApplicationType.Android)
		{
			// A missing file is not an error and shows no toast.
			if (Gdx.files.absolute("options.config").exists())
			{
				optionsFile = Gdx.files.absolute("options.config").read();
			}
		}
		else
		{
			// is the SD Card readable?
			if (Gdx.files.isExternalStorageAvailable())
			{
				if (Gdx.files.external("2DMX/options.config").exists())
				{
					optionsFile = Gdx.files.external("2DMX/options.config").read();
				}
			}
			else
			{
				Game.toaster.toast("SD Card is not available. Cannot load current settings.");
			}
		}

		if (optionsFile != null)
		{
			try
			{
				// The file is gzip-compressed text, matching the GZIPOutputStream in Save; a file
				// that is not gzip makes this constructor throw an IOException, caught by the
				// outer catch.
				BufferedReader reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(optionsFile)));

				try
				{
					String currentLine;

					// read until we find the Starting line.
					do
					{
						// Skips lines up to one containing "OPTIONS"; if none exists, currentLine
						// ends as null, the loop below reads null at end of file, and nothing is
						// applied.
						currentLine = reader.readLine();
					}
					while (currentLine != null && !currentLine.contains("OPTIONS"));

					while ((currentLine = reader.readLine()) != null)
					{
						// Keys match without regard to case, but the value is passed on unchanged;
						// unknown lines are ignored.
						if (currentLine.toUpperCase().startsWith("LEAN|"))
						{
							// Uses the first '|', so for "LEAN|Analog Stick" the index is 4 and
							// substring(5) gives "Analog Stick"; any later '|' stays in the value.
							int separatorPosition = currentLine.indexOf("|");

							String value = currentLine.substring(separatorPosition + 1);
							
							riderLeanMethodOptionPicker.selectItem(value);
						}
						else if (currentLine.toUpperCase().startsWith("STOPWHEELIES|"))
						{
							int separatorPosition = currentLine.indexOf("|");

							String value = currentLine.substring(separatorPosition + 1);
							
							stopWheeliesOptionPicker.selectItem(value);
						}
					}
				}
				catch (NumberFormatException eNFE)
				{
					Game.toaster.toast("Error loading options.");
				}
				catch (IOException eIO)
				{
					Game.toaster.toast("Error loading options.");
				}
				// Reached when the inner block finishes or one of its catches swallows the error;
				// closing the reader also closes the gzip and file streams.
				reader.close();
			}
			catch (IOException e)
			{
				Game.toaster.toast("Error loading options.");
			}
		}
	}

	public boolean Save()
	{
		// Returns true only once all three lines are written and the writer is closed; missing
		// storage or any IOException returns false after a toast.
		boolean saved = false;

		try
		{
			OutputStream configFile = null;

			if (Gdx.app.getType() != Application.ApplicationType.Android)
			{
				// write(false) replaces any existing file rather than appending.
				configFile = Gdx.files.absolute("options.config").write(false);
			}
			else
			{
				// is the SD Card writable?
				if (Gdx.files.isExternalStorageAvailable())
				{
					// Creates the folder on external storage first so the write below has a
					// directory to go into.
					Gdx.files.external("/2DMX/").mkdirs();

					configFile = Gdx.files.external("/2DMX/options.config").write(false);
				}
				else
				{
					Game.toaster.toast("SD Card is not available. Cannot save settings.");
					return saved;
				}
			}
			
			if (configFile != null)
			{
				// Writes the layout loadOptions expects: an "OPTIONS" header, then one KEY|value
				// line for each setting.
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new GZIPOutputStream(configFile)));

				writer.write("OPTIONS");
				writer.newLine();

				writer.write("LEAN|");
				writer.write(riderLeanMethodOptionPicker.selectedItem().value);
				writer.newLine();

				writer.write("STOPWHEELIES|");
				writer.write(stopWheeliesOptionPicker.selectedItem().value);
				writer.newLine();

				// Closing flushes the buffered text and completes the gzip stream; a file left
				// unclosed could not be read back.
				writer.close();

				saved = true;
			}
			else
			{
				Game.toaster.toast("Error saving file.");
			}
		}
		catch (IOException eIO)
		{
			Game.toaster.toast("Error saving file.");
		}

		return saved;
	}

	@Override
	public String getNextGameState()
	{
		return nextGameState;
	}

	@Override
	public void dispose()
	{
		ui.dispose();
		spriteBatch.dispose();
		largeFont.dispose();
	}

	@Override
	public boolean isDone()
	{
		return isDone;
	}

	@Override
	public void update()
	{

	}

	@Override
	public void render()
	{
		GL20 gl = Gdx.gl;
		gl.glClearColor(0.15f, 0.15f, 0.15f, 1);
		gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// Unlike the main menu, there are no sprites; only the stage is drawn over the cleared
		// screen.
		ui.draw();
	}

	@Override
	public boolean keyDown(int keycode)
	{
		return ui.keyDown(keycode);
	}

	@Override
	public boolean keyTyped(char character)
	{
		return ui.keyTyped(character);
	}

	@Override
	public boolean keyUp(int keycode)
	{
		// The stage gets the key first, and only an unhandled BACK or Escape returns to the
		// menu. Unsaved picker changes are dropped, as with the Back button.
		boolean handled = ui.keyUp(keycode);
		
		if (!handled)
		{
			// handle the back or escape key going home.
			if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE)
			{
				nextGameState = "MainMenu";
				isDone = true;
				
				handled = true;
			}
		}
		
		// Returning true for BACK or Escape marks the key as consumed.
		return handled;
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button)
	{
		return ui.touchDown(x, y, pointer, button);
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer)
	{
		return ui.touchDragged(x, y, pointer);
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button)
	{
		return ui.touchUp(x, y, pointer, button);

	}

	@Override
	public boolean scrolled(float amountX, float amountY)
	{
		// Scroll and mouse-move events are not passed to the stage.
		return false;
	}

	@Override
	public boolean mouseMoved(int x, int y)
	{
		return false;
	}

	@Override
	public void pause()
	{
	}

	@Override
	public void resume()
	{
	}
}
