/*
 * Each test drives the menus through Harness from the main menu. It uses click on buttons read
 * from private fields and frames to let Game switch states. It then checks the next state's name
 * or the files left behind. Track files and options.config are written in the working folder and
 * deleted after each test.
 */
package com.peltara.mx.gamestates;

import static com.peltara.mx.Harness.click;
import static com.peltara.mx.Harness.field;
import static com.peltara.mx.Harness.frames;
import static com.peltara.mx.Harness.state;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.peltara.mx.Harness;
import com.peltara.mx.ui.Item;
import com.peltara.mx.ui.OptionPicker;
import com.peltara.mx.ui.Popup;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class MenuScreensTest {
	final File tracks = new File("tracks");
	final File options = new File("options.config");

	@After
	public void cleanUp() {
		options.delete();
		File[] files = tracks.listFiles();
		// files is null when the tracks folder does not exist.
		for (int i = 0; files != null && i < files.length; i++)
			files[i].delete();
		tracks.delete();
	}

	void track(String name) throws IOException {
		tracks.mkdirs();
		// The content is not a track; listing, picking and deleting need only the name.
		Files.write(new File(tracks, name).toPath(), "not a track".getBytes());
	}

	/** Clicks a button of the current screen, then lets the game swap screens. */
	void clickAndFrame(String button) {
		click(field(state(), button));
		frames(1);
	}

	String[] items(OptionPicker picker) {
		List<Item> items = field(picker, "items");
		return items.stream().map(item -> item.text).toArray(String[]::new);
	}

	@Test
	public void mainMenuButtonsLeadToTheirScreensAndBackLeavesThem() {
		Harness.startAtMainMenu();
		clickAndFrame("raceButton");
		// The race button opens TrackManager in its trackPicker mode, and ESCAPE plus a frame
		// returns to the main menu.
		assertEquals("trackPicker", field(state(), "mode"));
		Harness.key(Input.Keys.ESCAPE);
		frames(1);
		clickAndFrame("manageTracksButton");
		assertEquals("trackManager", field(state(), "mode"));
		clickAndFrame("backButton");
		clickAndFrame("optionsButton");
		assertEquals(Options.class, state().getClass());
		clickAndFrame("backButton");
		assertEquals(MainMenu.class, state().getClass());
		// No frame follows, so the game never acts on Exit; only the requested next state is
		// checked.
		click(field(state(), "exitButton"));
		assertEquals("Exit", ((MainMenu) state()).getNextGameState());
	}

	@Test
	public void optionsAreSavedShownAgainAndReadByARace() throws IOException {
		Harness.startAtMainMenu();
		clickAndFrame("optionsButton");
		// One step right on lean and one step left on stop-wheelies give Accelerometer and off,
		// the values saved below.
		click(field(field(state(), "riderLeanMethodOptionPicker"), "rightButton"));
		click(field(field(state(), "stopWheeliesOptionPicker"), "leftButton"));
		clickAndFrame("saveButton");
		assertEquals(MainMenu.class, state().getClass());
		String saved = new String(new GZIPInputStream(new FileInputStream(options)).readAllBytes());
		// The file is gzip text, and carriage returns are stripped so that platform line endings
		// do not matter.
		assertEquals("OPTIONS\nLEAN|Accelerometer\nSTOPWHEELIES|off\n", saved.replace("\r", ""));

		clickAndFrame("optionsButton");
		OptionPicker lean = field(state(), "riderLeanMethodOptionPicker");
		assertEquals("Accelerometer", lean.selectedItem().value);
		assertEquals("off", ((OptionPicker) field(state(), "stopWheeliesOptionPicker")).selectedItem().value);
		click(field(lean, "leftButton"));
		// ESCAPE leaves Options without saving, so the file still holds the earlier choice.
		Harness.key(Input.Keys.ESCAPE);
		frames(1);
		assertEquals(MainMenu.class, state().getClass());
		assertEquals(saved, new String(new GZIPInputStream(new FileInputStream(options)).readAllBytes()));

		track("bad.mxt");
		// Race reads options.config in its constructor, and the lean value is compared in lower
		// case.
		Race race = new Race("bad.mxt");
		assertEquals("accelerometer", race.leanMethod);
		assertFalse(race.stopWheelies);
		// Frees the race that was built outside Game.
		race.dispose();
	}

	@Test
	public void raceTrackListIsSortedAndStartsTheSelectedTrack() throws IOException {
		track("forest.mxt");
		track("dunes.mxt");
		track("readme.txt");
		Harness.startAtMainMenu();
		clickAndFrame("raceButton");
		TrackManager list = (TrackManager) state();
		OptionPicker picker = field(list, "trackNameOptionPicker");
		// readme.txt is left out, and the names are sorted without .mxt.
		assertArrayEquals(new String[] { "dunes", "forest" }, items(picker));
		// Moves the selection from dunes to forest.
		click(field(picker, "rightButton"));
		click(field(list, "startButton"));
		// No frame follows, so the state is still the list and its next-state name can be read.
		assertEquals("Race/forest.mxt", list.getNextGameState());
	}

	@Test
	public void trackManagerCreatesEditsAndDeletesAfterConfirmation() throws IOException {
		track("dunes.mxt");
		track("forest.mxt");
		Harness.startAtMainMenu();
		clickAndFrame("manageTracksButton");
		TrackManager manager = (TrackManager) state();
		click(field(manager, "editButton"));
		// dunes, the first track in sorted order, is selected when the manager opens.
		assertEquals("TrackEditor/dunes.mxt", manager.getNextGameState());
		click(field(manager, "newTrackButton"));
		assertEquals("TrackEditor/CreateNewTrack", manager.getNextGameState());

		// A fresh game is needed, since this manager has already set its next state.
		Harness.startAtMainMenu();
		clickAndFrame("manageTracksButton");
		manager = (TrackManager) state();
		Actor popup = field(manager, "deleteTrackPopup");
		click(field(manager, "deleteButton"));
		// The showing popup takes every touch, so BACK behind it does nothing.
		click(field(manager, "backButton"));
		assertFalse(manager.isDone());
		// button2 closes the popup without deleting.
		click(field(popup, "button2"));
		frames(1);
		assertTrue(new File(tracks, "dunes.mxt").exists());

		click(field(manager, "deleteButton"));
		// button1 confirms, and the frame lets the deletion and its toast go through.
		click(field(popup, "button1"));
		frames(1);
		assertFalse(new File(tracks, "dunes.mxt").exists());
		assertEquals("dunes has been deleted.", Harness.toasts.get(0));
		assertArrayEquals(new String[] { "forest" }, items(field(manager, "trackNameOptionPicker")));

		// The file is deleted behind the manager's back, so confirming now fails and the second
		// toast reports it.
		new File(tracks, "forest.mxt").delete();
		click(field(manager, "deleteButton"));
		click(field(popup, "button1"));
		frames(1);
		assertEquals("Could not delete forest. Please try again.", Harness.toasts.get(1));
	}

	@Test
	public void anEmptiedPickerShowsWhatIsAddedNextAndAnOkPopupClosesOnItsButton() throws IOException {
		track("dunes.mxt");
		Harness.startAtMainMenu();
		clickAndFrame("manageTracksButton");
		TrackManager manager = (TrackManager) state();
		OptionPicker picker = field(manager, "trackNameOptionPicker");
		click(field(manager, "deleteButton"));
		click(field(field(manager, "deleteTrackPopup"), "button1"));
		frames(1);
		picker.removeSelectedItem(); // nothing is left to remove
		Item added = new Item("forest");
		picker.addItem(added);
		frames(1);
		// An item added to an empty picker becomes its selection.
		assertSame(added, picker.selectedItem());

		Popup done = new Popup("done", 300, 200, Popup.PopupType.Ok, "Done.", field(manager, "largeFont"));
		((Stage) field(manager, "ui")).addActor(done);
		done.show();
		click(field(done, "button1"));
		assertEquals("OK", done.result);
		// Once its button has closed it, the popup no longer takes touches.
		assertNull(done.hit(0, 0, true));
	}

	@Test
	public void olderTrackPickerCompletesTheStateWithTheClickedTrack() throws IOException {
		track("dunes.mxt");
		TrackPicker editorPicker = new TrackPicker("TrackEditor");
		// The picker is built outside Game, so it must be made the input processor by hand for
		// click to reach it.
		Harness.input.setInputProcessor(editorPicker);
		Stage ui = field(editorPicker, "ui");
		click(ui.getRoot().findActor("newTrackButton"));
		assertEquals("TrackEditor/CreateNewTrack", editorPicker.getNextGameState());

		TrackPicker racePicker = new TrackPicker("Race");
		Harness.input.setInputProcessor(racePicker);
		ui = field(racePicker, "ui");
		// Each track gets a button named after the track, followed by Button.
		click(ui.getRoot().findActor("dunesButton"));
		assertEquals("Race/dunes.mxt", racePicker.getNextGameState());
	}
}
