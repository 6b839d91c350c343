/*
 * Drives the track editor state through Harness and checks the terrain vertex list it edits. Each
 * test starts the editor with an answer for its text prompt. It then taps and drags at screen
 * points found by projecting world coordinates through the editor's own camera, and picks tools
 * through the toolbox. The tests share tracks/forest.mxt, which cleanUp deletes after each test
 * along with its folder.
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
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.peltara.mx.Harness;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Track editor through Game; the harness answers the text prompts. */
public class TrackEditorTest {
	final File track = new File("tracks/forest.mxt");

	@After
	public void cleanUp() {
		track.delete();
		track.getParentFile().delete(); // only if nothing else is in it
	}

	/**
	 * This returns the editor's vertex list itself, not a copy, so a list fetched before edits
	 * shows them later: the second test reads v while it holds two vertices and later sees four.
	 */
	static List<Vector2> verts(Object editor) {
		return field(field(editor, "terrain"), "vertices");
	}

	/** Screen point, y down, of a world point under the editor's camera. */
	static int[] at(Object editor, float x, float y) {
		// project gives y counted up from the bottom, while touch input counts down from the top,
		// so the next line flips it: a projected y of 0 becomes HEIGHT. Both coordinates are
		// rounded to whole pixels.
		Vector3 point = ((OrthographicCamera) field(editor, "camera")).project(new Vector3(x, y, 0));
		return new int[] { Math.round(point.x), HEIGHT - Math.round(point.y) };
	}

	static void tapAt(Object editor, float x, float y) {
		int[] p = at(editor, x, y);
		Harness.tap(p[0], p[1]);
	}

	/**
	 * Both screen points are computed before pressing, so a live vertex can be passed as from even
	 * though the drag moves it. All three events use pointer 0.
	 */
	static void dragTo(Object editor, Vector2 from, float x, float y) {
		int[] a = at(editor, from.x, from.y), b = at(editor, x, y);
		Harness.press(0, a[0], a[1]);
		Harness.drag(0, b[0], b[1]);
		Harness.release(0, b[0], b[1]);
	}

	/**
	 * Each call clicks toolboxButton first, because the third test shows a tool button ignores
	 * clicks while the toolbox is hidden.
	 */
	static void tool(Object editor, String button) {
		click(field(editor, "toolboxButton"));
		click(field(editor, button));
	}

	/**
	 * A tolerance of 0.2 world units covers the rounding to whole pixels in at.
	 */
	static void assertAt(float x, float y, Vector2 vert) {
		assertEquals(x, vert.x, 0.2f);
		assertEquals(y, vert.y, 0.2f);
	}

	@Test
	public void newTrackTakesALengthFrom10To20000Meters() throws Exception {
		// The prompt text joins title and default with a pipe. The answer 250 gives a flat
		// two-vertex line from x 0 to x 250.
		Object editor = Harness.startAt("TrackEditor/CreateNewTrack", "250");
		assertEquals("Track Length(Meters):|100", input.prompts.get(0));
		assertEquals(Arrays.asList(new Vector2(0, 0), new Vector2(250, 0)), verts(editor));
		assertFalse(((TrackEditor) editor).isDone());
		String range = "Track must be between 10.0 and 20000.0 meters long.";
		// Each row holds the answer, the expected next state and the expected toast. 9 and 20001
		// sit just outside 10 to 20000. A null answer returns to the picker with no toast.
		String[][] cases = { { "9", "TrackPicker/trackManager", range }, { "20001", "TrackPicker/trackManager", range },
				{ "ten", "TrackPicker/trackManager", "Track length input must be numeric." },
				{ null, "TrackPicker/trackManager", null } };
		for (String[] c : cases) {
			editor = Harness.startAt("TrackEditor/CreateNewTrack", c[0]);
			assertEquals(c[1], ((TrackEditor) editor).getNextGameState());
			assertEquals(c[2] == null ? Collections.emptyList() : Arrays.asList(c[2]), Harness.toasts);
		}
		// The switch happens on the next frame, after which the running state is in mode
		// trackManager.
		frames(1);
		assertEquals("trackManager", field(state(), "mode"));
	}

	@Test
	public void editsAreSavedThenReopenedAndRaced() throws Exception {
		Object editor = Harness.startAt("TrackEditor/CreateNewTrack", "100");
		List<Vector2> v = verts(editor);
		tool(editor, "addVertButton");
		tapAt(editor, 30, 10);
		tapAt(editor, 60, -5);
		click(field(editor, "saveButton")); // the button takes this tap: no vertex is added under it
		// Index 1, because index 0 is the length prompt.
		assertEquals("Track Name:|MyNewTrack", input.prompts.get(1));
		// The two taps fall between the ends in x order, so they become indices 1 and 2 and the
		// end vertex moves to index 3.
		assertEquals(4, v.size());
		assertAt(30, 10, v.get(1));
		assertAt(60, -5, v.get(2));

		tool(editor, "singleVertButton");
		dragTo(editor, v.get(1), 40, 20);
		assertAt(40, 20, v.get(1));
		// Tapping vertex 2 selects it and DEL removes it, so the end vertex at (100, 0) slides
		// down to index 2.
		tapAt(editor, v.get(2).x, v.get(2).y);
		key(Keys.DEL);
		assertEquals(3, v.size());
		assertAt(100, 0, v.get(2));

		tool(editor, "segmentButton");
		dragTo(editor, v.get(0), 0, 5); // the first vertex alone, which takes the last one's height along
		assertAt(0, 5, v.get(0));
		// A delta of 0 requires the last vertex to copy the first one's height exactly.
		assertEquals(v.get(0).y, v.get(2).y, 0);
		tapAt(editor, 0, 5); // unselects the first vertex
		tapAt(editor, 40, 20);
		dragTo(editor, v.get(0), 0, 10); // a vertex left of the one selected extends the segment to it
		assertAt(0, 10, v.get(0));
		// Vertex 1 was selected at (40, 20) and moves by the same +5 in y as vertex 0 (5 to 10),
		// so the segment is dragged as one.
		assertAt(40, 25, v.get(1));

		// The answer is queued before the click so the name prompt receives it, which writes
		// tracks/forest.mxt.
		input.answers.add("forest");
		click(field(editor, "saveButton"));
		assertTrue(track.exists());
		// Reopening by file name must load the same vertices, and the save prompt then offers the
		// track's own name.
		Object reopened = Harness.startAt("TrackEditor/forest.mxt");
		assertEquals(v, verts(reopened));
		click(field(reopened, "saveButton"));
		assertEquals("Track Name:|forest", input.prompts.get(0));

		// Ten frames with no toast show that the race loaded the saved track and is still running.
		Object race = Harness.startAt("Race/forest.mxt");
		frames(10);
		assertEquals(Race.class, state().getClass());
		assertFalse(((Race) race).isDone());
		assertEquals(Collections.emptyList(), Harness.toasts);
	}

	@Test
	public void toolboxFadesZoomStaysInBoundsAndEscapeLeaves() throws Exception {
		Object editor = Harness.startAt("TrackEditor/CreateNewTrack", "854");
		Actor toolbox = field(editor, "toolboxLayout");
		// The toolbox starts hidden, so the tool stays editSingleVert.
		click(field(editor, "addVertButton")); // hidden, so the tap misses it
		assertEquals("editSingleVert", field(editor, "currentTool"));
		click(field(editor, "toolboxButton"));
		// Thirty frames let the fade finish: fully opaque and touchable after opening, transparent
		// and untouchable after closing.
		frames(30);
		assertTrue(toolbox.isTouchable());
		assertEquals(1, toolbox.getColor().a, 0);
		click(field(editor, "toolboxButton"));
		frames(30);
		assertFalse(toolbox.isTouchable());
		assertEquals(0, toolbox.getColor().a, 0);

		OrthographicCamera camera = field(editor, "camera");
		// An 854 m track starts at 1.2, which fits it all and is the upper limit, so scrolling out
		// leaves it there. Scrolling in by 100 stops at the 0.01 floor. One step out adds 5/60,
		// and holding zoom-in for two frames takes off 1/60: 0.01 + 5/60 becomes 0.01 + 4/60.
		assertEquals(1.2f, camera.zoom, 1e-5f); // the whole track, which is the most
		input.getInputProcessor().scrolled(0, 1);
		assertEquals(1.2f, camera.zoom, 1e-5f);
		input.getInputProcessor().scrolled(0, -100);
		assertEquals(0.01f, camera.zoom, 0);
		input.getInputProcessor().scrolled(0, 1);
		assertEquals(0.01f + 5 / 60f, camera.zoom, 1e-5f);
		int[] zoomIn = centre(field(editor, "zoomInButton"));
		Harness.press(0, zoomIn[0], zoomIn[1]);
		frames(2);
		Harness.release(0, zoomIn[0], zoomIn[1]);
		assertEquals(0.01f + 4 / 60f, camera.zoom, 1e-5f);

		// Escape leaves for MainMenu on the next frame.
		key(Keys.ESCAPE);
		frames(1);
		assertEquals(MainMenu.class, state().getClass());
	}
}
