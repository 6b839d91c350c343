/*
 * Writes a junk user track in the working folder and opens the race track list from the main menu.
 * It checks that the bundled and user names appear sorted, then starts the first one.
 */
package com.peltara.mx.gamestates;

import static com.peltara.mx.Harness.click;
import static com.peltara.mx.Harness.field;
import static com.peltara.mx.Harness.frames;
import static com.peltara.mx.Harness.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peltara.mx.Harness;
import com.peltara.mx.ui.Item;
import com.peltara.mx.ui.OptionPicker;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

/** Runs against the packaged jar, whose bundled tracks the desktop track list reads. */
public class BundledTrackIT {

	@Test
	public void bundledAndUserTracksAreListedSortedAndTheBundledOneRaces() throws IOException {
		File user = new File("tracks/zigzag.mxt");
		user.getParentFile().mkdirs();
		// The content is not a track; being listed needs only the file name.
		Files.write(user.toPath(), "not a track".getBytes());
		try {
			Harness.startAtMainMenu();
			click(field(state(), "raceButton"));
			frames(1);
			OptionPicker picker = field(state(), "trackNameOptionPicker");
			List<Item> items = field(picker, "items");
			assertEquals("hill", items.get(0).text);
			assertEquals("zigzag", items.get(1).text);
			click(field(state(), "startButton"));
			frames(1);
			Race race = (Race) state();
			assertTrue(race.isInitialized);
			// The bundled track is named with the (INTERNAL) prefix, unlike a user track.
			assertEquals("(INTERNAL)hill.mxt", race.environment.trackFileName);
		} finally {
			user.delete();
			// The folder is removed only if the test left nothing else in it.
			user.getParentFile().delete();
		}
	}
}
