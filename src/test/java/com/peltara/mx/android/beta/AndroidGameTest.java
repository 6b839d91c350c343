/*
 * Each test opens a file in AndroidGame under Robolectric through an ACTION_VIEW intent, then
 * checks where the file ends up and which toast was shown. noteMissingFolders and newTrack record
 * in made every folder and file a test may create. cleanUp deletes them in reverse order, so each
 * folder is deleted after its contents.
 */
package com.peltara.mx.android.beta;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.badlogic.gdx.Gdx;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Deque;

/** The Android app under Robolectric, with the manifest and the resource APK that the build makes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class AndroidGameTest {

	/**
	 * An absolute path, resolved on the machine that runs the tests.
	 */
	static final File TRACKS = new File("/sdcard/2DMX/tracks/");

	/** What a test made: deleted from the last added, so folders (added first, outermost first) go last. */
	final Deque<File> made = new ArrayDeque<>();

	@Before
	public void noteMissingFolders() {
		// Walks up from TRACKS to the first folder that exists, the root at the latest. Each
		// missing parent is put in front, so the outermost missing folder ends up first.
		for (File f = TRACKS; !f.exists(); f = f.getParentFile())
			made.addFirst(f);
	}

	@After
	public void cleanUp() {
		while (!made.isEmpty())
			made.removeLast().delete();
	}

	/**
	 * ACRA made itself the JVM's handler of uncaught exceptions (with none before it, it ends the process): hand
	 * back the one it replaced, for the tests that run after these in this JVM.
	 */
	@AfterClass
	public static void handBackUncaughtExceptionHandler() throws ReflectiveOperationException {
		if (Thread.getDefaultUncaughtExceptionHandler() instanceof ErrorReporter) {
			// Reads the handler that ErrorReporter stored when it installed itself, taken from the
			// current default handler instance.
			Field replaced = ErrorReporter.class.getDeclaredField("mDfltExceptionHandler");
			replaced.setAccessible(true);
			Thread.setDefaultUncaughtExceptionHandler(
					(Thread.UncaughtExceptionHandler) replaced.get(Thread.getDefaultUncaughtExceptionHandler()));
		}
	}

	/** A new track file in the working folder, as a file manager would hand it to the app. */
	File newTrack() throws IOException {
		// The name is two.laps, then random digits, then .mxt. The destination under TRACKS is
		// recorded too, whether or not the app moves the file there.
		File track = File.createTempFile("two.laps", ".mxt", new File("").getAbsoluteFile());
		made.add(track);
		made.add(new File(TRACKS, track.getName()));
		return track;
	}

	/** Opens the track as a file manager would: the manifest sends the VIEW intent to AndroidGame. */
	AndroidGame open(File track) {
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(track), "application/octet-stream");
		// Fails if the manifest does not route this VIEW intent to AndroidGame.
		assertEquals(AndroidGame.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(view, 0).activityInfo.name);
		AndroidGame game = Robolectric.buildActivity(AndroidGame.class, view).create().get();
		// Runs whatever create posted to the main looper before the test checks files and toasts.
		shadowOf(Looper.getMainLooper()).idle();
		return game;
	}

	static String name(File track) {
		// Strips the extension, so two.laps123.mxt gives two.laps123 and the inner dot stays.
		return track.getName().replace(".mxt", "");
	}

	@Test
	public void aNewTrackMovesIntoTheTrackList() throws IOException {
		File track = newTrack();
		AndroidGame game = open(track);
		assertSame(game, Gdx.app);
		assertFalse(track.exists());
		assertTrue(new File(TRACKS, track.getName()).isFile());
		assertEquals(name(track) + " added to track list.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTrackAlreadyThereIsLeftAsItIs() throws IOException {
		File track = newTrack();
		TRACKS.mkdirs();
		assertTrue(new File(TRACKS, track.getName()).createNewFile());
		open(track);
		assertTrue(track.exists());
		assertTrue(new File(TRACKS, track.getName()).exists());
		assertEquals(name(track) + " already exists.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTrackNamedWithoutADotMovesIntoTheTrackList() throws IOException {
		// An empty suffix, unlike null, gives a name with no extension at all, such as hill
		// followed by digits.
		File track = File.createTempFile("hill", "", new File("").getAbsoluteFile());
		made.add(track);
		made.add(new File(TRACKS, track.getName()));
		// This intent carries no MIME type.
		Robolectric.buildActivity(AndroidGame.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(track))).create();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new File(TRACKS, track.getName()).isFile());
		// With no extension, the toast names the whole file name.
		assertEquals(track.getName() + " added to track list.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theApplicationStartsAcra() {
		// The manifest's application class is ACRAApplication, so Robolectric builds it before any
		// test runs.
		assertTrue(RuntimeEnvironment.getApplication() instanceof ACRAApplication);
		assertNotNull(ACRA.getErrorReporter());
	}
}
