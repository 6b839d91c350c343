/*
 * Drives the whole game through Harness, with each frame counting as 1/60 s of game time.
 */
package com.peltara.mx;

import static org.junit.Assert.assertEquals;

import com.peltara.mx.gamestates.Intro;
import com.peltara.mx.gamestates.MainMenu;

import org.junit.Test;

public class GameTest {

	@Test
	public void introShowsThenGivesWayToTheMainMenuOnItsOwn() {
		Harness.start();
		assertEquals(Intro.class, Harness.state().getClass());
		Harness.frames(60);
		assertEquals(Intro.class, Harness.state().getClass());
		// 60 + 150 = 210 frames is 3.5 s, past Intro's 3 s, while the first 60 frames alone are
		// only 1 s.
		Harness.frames(150);
		assertEquals(MainMenu.class, Harness.state().getClass());
		assertEquals(Harness.state(), Harness.input.getInputProcessor());
	}

	@Test
	public void aTouchOrAKeySkipsTheIntro() {
		Harness.startAtMainMenu();
		assertEquals(MainMenu.class, Harness.state().getClass());
		// A fresh start goes back to the Intro, so the key press has one to skip.
		Harness.start();
		Harness.key(com.badlogic.gdx.Input.Keys.ENTER);
		Harness.frames(1);
		assertEquals(MainMenu.class, Harness.state().getClass());
	}
}
