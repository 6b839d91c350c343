/*
 * Races run inside a Game built by Harness.startAt, with keys held in TestInput.keysDown, pointers
 * pressed through Harness, and gamepad values put in GamepadStandIn.values. Assertions read
 * throttle, brake, lean and pause straight from the bike, rider and race. options writes
 * options.config before a start so that the race reads it. cleanUp clears held keys, gamepad
 * values, options and tracks, which would otherwise carry into the next test.
 */
package com.peltara.mx.gamestates;

import static com.peltara.mx.Harness.HEIGHT;
import static com.peltara.mx.Harness.centre;
import static com.peltara.mx.Harness.click;
import static com.peltara.mx.Harness.field;
import static com.peltara.mx.Harness.frames;
import static com.peltara.mx.Harness.input;
import static com.peltara.mx.Harness.key;
import static com.peltara.mx.Harness.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.peltara.mx.Harness;
import com.peltara.mx.environment.EditableTerrain;
import com.peltara.mx.helper.Conversion;
import com.peltara.mx.helper.Geometry;
import com.peltara.mx.physics.PhysicsObject;
import com.peltara.mx.input.GamepadStandIn;

import net.java.games.input.Component.Identifier;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

public class RaceTest {
	final File tracks = new File("tracks"), options = new File("options.config");

	@After
	public void cleanUp() {
		// keysDown lives in Harness's shared static input.
		input.keysDown.clear();
		GamepadStandIn.values.clear();
		options.delete();
		File[] files = tracks.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			files[i].delete();
		tracks.delete();
	}

	void options(String lean, String stopWheelies) throws IOException {
		try (Writer writer = new OutputStreamWriter(new GZIPOutputStream(new FileOutputStream(options)))) {
			// The same gzip text format that Options saves.
			writer.write("OPTIONS\nLEAN|" + lean + "\nSTOPWHEELIES|" + stopWheelies + "\n");
		}
	}

	/** A race on the track, past the second that a reset holds the bike still. */
	static Race race(String track) throws Exception {
		Harness.startAt("Race/" + track);
		// A real-time wait, not frames; the frames after it then advance 60 steps, one second of
		// game time.
		Thread.sleep(1100);
		frames(60);
		return (Race) state();
	}

	static float lean(Race race) {
		float hip = field(field(race.rider, "hipJoint"), "targetAngle");
		float elbow = field(field(race.rider, "elbow"), "targetPosition");
		// Folds the hip's target angle and the elbow's target position into one value: hip 100
		// with elbow -0.8 gives 0, and hip 55 with elbow -0.8 gives 1.
		return (100 - hip) / 45 - (elbow + 0.8f) / 0.5f;
	}

	@Test
	public void throttleDrivesTheBikeOnTheBundledTrackAndSpaceOrATapOnTheBikeResets() throws Exception {
		Race race = race("(INTERNAL)hill.mxt");
		assertTrue(race.bike.isActive && race.bike.rearWheel.isGrounded && race.bike.frontWheel.isGrounded);
		// The field of view scales with the 854/480 aspect: 33.75 * 854 / 480 is about 60.05.
		assertEquals(33.75f * 854 / 480, race.camera.fieldOfView, 1e-3f);
		float start = race.bike.getPosition().x;
		input.keysDown.add(Keys.UP);
		// UP is held for 120 frames, two seconds of game time.
		frames(120);
		assertTrue(race.bike.getPosition().x > start + 5);

		Vector3 bike = race.camera.project(new Vector3(race.bike.getPosition(), 0));
		// project gives y-up screen coordinates, but the tap needs y-down.
		Harness.tap((int) bike.x, HEIGHT - (int) bike.y);
		assertFalse(race.bike.isActive);
		// Activate makes the bike active again so that SPACE can be seen resetting it.
		race.bike.Activate();
		key(Keys.SPACE);
		assertFalse(race.bike.isActive);
	}

	@Test
	public void arrowKeysTouchButtonsAndGamepadSetThrottleBrakeAndLean() throws Exception {
		Harness.startAt("Race/(INTERNAL)hill.mxt");
		Race race = (Race) state();
		input.keysDown.add(Keys.DOWN);
		input.keysDown.add(Keys.LEFT);
		frames(1);
		assertEquals(1, race.bike.brakePosition, 0);
		// LEFT gives full lean one way and RIGHT gives it the other, by the lean formula above.
		assertEquals(-1, lean(race), 1e-4);
		input.keysDown.clear();
		input.keysDown.add(Keys.RIGHT);
		frames(1);
		assertEquals(1, lean(race), 1e-4);
		input.keysDown.clear();

		int[] gas = centre(race.throttleButton), brake = centre(race.brakeButton);
		// Pointers 1 and 2 are held at once, and releasing the throttle while the brake stays down
		// clears only the throttle.
		Harness.press(1, gas[0], gas[1]);
		frames(1);
		assertEquals(1, race.bike.throttlePosition, 0);
		Harness.press(2, brake[0], brake[1]);
		Harness.release(1, gas[0], gas[1]);
		frames(1);
		assertEquals(0, race.bike.throttlePosition, 0);
		assertEquals(1, race.bike.brakePosition, 0);
		Harness.release(2, brake[0], brake[1]);

		// A negative Z axis reads as throttle and a positive one as brake, by its size: -0.8 gives
		// 0.8 throttle and 0.6 gives 0.6 brake.
		GamepadStandIn.values.put(Identifier.Axis.Z, -0.8f);
		GamepadStandIn.values.put(Identifier.Axis.X, 0.5f);
		frames(1);
		assertEquals(0.8f, race.bike.throttlePosition, 1e-6);
		assertEquals(0.5f, lean(race), 1e-4);
		GamepadStandIn.values.put(Identifier.Axis.Z, 0.6f);
		GamepadStandIn.values.put(Identifier.Button._7, 1f);
		// Two frames with button 7 held still leave the race paused, so holding it does not toggle
		// pause every frame. The button must be released and pressed again to resume.
		frames(2);
		assertEquals(0.6f, race.bike.brakePosition, 1e-6);
		assertTrue(field(race, "isPaused"));
		GamepadStandIn.values.put(Identifier.Button._7, 0f);
		frames(1);
		GamepadStandIn.values.put(Identifier.Button._7, 1f);
		frames(1);
		assertFalse(field(race, "isPaused"));
	}

	@Test
	public void analogStickAndAccelerometerLeanWhenTheOptionsSaySo() throws Exception {
		options("Analog Stick", "on");
		Harness.startAt("Race/(INTERNAL)hill.mxt");
		Race race = (Race) state();
		// Press and drag share pointer 3; dragging from x 49 to x 10 gives lean -1, and releasing
		// returns lean to 0.
		Harness.press(3, 49, HEIGHT - 49);
		Harness.drag(3, 10, HEIGHT - 49);
		frames(1);
		assertEquals(-1, lean(race), 1e-4);
		Harness.release(3, 10, HEIGHT - 49);
		frames(1);
		assertEquals(0, lean(race), 1e-4);

		options("Accelerometer", "on");
		Harness.startAt("Race/(INTERNAL)hill.mxt");
		race = (Race) state();
		input.accelerometerY = 2;
		frames(1);
		// An accelerometer Y of 2 gives lean 0.5, while a small 0.2 gives none.
		assertEquals(0.5f, lean(race), 1e-4);
		input.accelerometerY = 0.2f;
		frames(1);
		assertEquals(0, lean(race), 1e-4);
	}

	@Test
	public void stopWheeliesCutsThrottleOnlyWhileTheRearWheelAloneIsGrounded() throws Exception {
		for (String stopWheelies : new String[] { "on", "off" }) {
			options("Accelerometer", stopWheelies);
			Harness.startAt("Race/(INTERNAL)hill.mxt");
			Race race = (Race) state();
			input.keysDown.add(Keys.UP);
			race.bike.rearWheel.isGrounded = true;
			// handleInput is called directly, without a frame, so only the input step runs over
			// the grounded flags set by hand.
			race.handleInput();
			assertEquals(stopWheelies.equals("on") ? 0 : 1, race.bike.throttlePosition, 0);
			race.bike.frontWheel.isGrounded = true;
			race.handleInput();
			assertEquals(1, race.bike.throttlePosition, 0);
		}
	}

	@Test
	public void eachPartOfTheBikeAndRiderHasTheMassOfItsWeight() throws Exception {
		Race race = race("(INTERNAL)hill.mxt");
		// The frame and fenders take their density from their polygon's area.
		assertEquals(6, Geometry.GetAreaOfPolygon(new Vector2[] { new Vector2(0, 0), new Vector2(4, 0), new Vector2(0, 3) }), 0);
		PhysicsObject[] parts = { field(race.bike, "swingarm"), field(race.bike, "lowerFork"), race.rider.head,
				race.rider.torso, field(race.rider, "foot") };
		for (PhysicsObject part : parts)
			assertEquals(Conversion.WeightToMass(part.weight, 27.8f), part.physicsBody.getMass(), 1e-3f);
	}

	@Test
	public void theHeadOnTheGroundCrashesTheRiderOnceAndAResetRecovers() throws Exception {
		Race race = race("(INTERNAL)hill.mxt");
		// The ground rises to the rider's head and stays there.
		Body ground = race.environment.getTerrainBody();
		ground.setTransform(ground.getPosition().x, race.rider.head.physicsBody.getPosition().y, 0);
		frames(3);
		assertTrue(race.rider.crashed);
		assertTrue(field(race.bike, "isCrashing"));
		frames(30);
		// SPACE after 30 more frames clears the crash.
		key(Keys.SPACE);
		assertFalse(race.rider.crashed);
	}

	@Test
	public void aTrackSavedByTheEditorRacesAndThePitBoardCountsItsLaps() throws Exception {
		EditableTerrain saved = new EditableTerrain();
		saved.CreateNew(20);
		// The track is saved as short and then raced as short.mxt.
		saved.Save("short");
		Race race = race("short.mxt");
		input.keysDown.add(Keys.UP);
		// Runs at most 600 frames, ten seconds of game time, and stops as soon as the second lap
		// starts.
		for (int i = 0; i < 600 && race.pitBoard.lap < 2; i++)
			frames(1);
		assertEquals(2, race.pitBoard.lap);
		assertEquals(2, (int) field(race.pitBoard, "displayLap"));
		String last = field(race.pitBoard, "lastLapTimeString");
		assertNotEquals("--:--:--", last);
		// With only one lap finished, the last lap time is also the best.
		assertEquals(last, field(race.pitBoard, "bestLapTimeString"));
	}

	@Test
	public void escapeBackAndMenuPauseAndThePopupResumesRestartsOrQuits() throws Exception {
		Harness.startAt("Race/(INTERNAL)hill.mxt");
		Race race = (Race) state();
		key(Keys.ESCAPE);
		assertTrue(field(race, "isPaused"));
		key(Keys.BACK);
		assertFalse(field(race, "isPaused"));
		key(Keys.MENU);
		// A second MENU press leaves the race paused rather than resuming it.
		key(Keys.MENU);
		assertTrue(field(race, "isPaused"));
		click(race.resumeRaceButton);
		assertFalse(field(race, "isPaused"));
		// race.pause() pauses the race again so that its restart button can be clicked.
		race.pause();
		click(race.restartRaceButton);
		frames(1);
		// Restart builds a new Race on the same track.
		assertNotEquals(race, state());
		assertEquals("(INTERNAL)hill.mxt", ((Race) state()).environment.trackFileName);
		key(Keys.ESCAPE);
		click(((Race) state()).quitRaceButton);
		frames(1);
		assertEquals(MainMenu.class, state().getClass());
	}

	@Test
	public void aTrackNotInTheFormatToastsAndGoesBackToTheList() throws Exception {
		tracks.mkdirs();
		Files.write(new File(tracks, "bad.mxt").toPath(), "not a track".getBytes());
		Harness.startAt("Race/bad.mxt");
		// The extra frame lets Game leave the failed race for TrackManager in trackPicker mode.
		frames(1);
		assertEquals("Track is not in correct format.", Harness.toasts.get(0));
		assertEquals("trackPicker", field(state(), "mode"));
	}
}
