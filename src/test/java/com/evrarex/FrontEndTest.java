/*
 * Drives the splash, intro, menu and its entries with real key codes and stepped frames, checking
 * the screen's state, menu index, chosen role and saved record after each step. The states seen
 * are 13 to 25 for the intro, 2 for the menu, 3 for settings, 6 for help, 5 for about, 8 for the
 * role choice, and 12 then 10 for the story.
 */
package com.evrarex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The front end, jobs 1 to 9: splash and saved record, intro, menu, settings, help, about, exit,
 * new game and continue.
 */
public class FrontEndTest extends GameTest {

	@Test
	public void theSplashWritesAFreshRecordAndTheIntroLeadsToTheMenu() throws Exception {
		untilState(13);
		// With no record stored, the splash writes eight zero bytes and reads a saved level of 0.
		assertArrayEquals(new byte[8], readRecord());
		assertEquals(0, GameInterface.savedLevel);
		Set seen = new HashSet();
		while (state() != 2) {
			seen.add(Integer.valueOf(state()));
			frames(1);
		}
		// State 22 begins and ends within the frame that ends state 21.
		for (int intro = 13; intro <= 25; intro++) {
			assertTrue("intro state " + intro, intro == 22 || seen.contains(Integer.valueOf(intro)));
		}
		assertEquals(0, menuIndex());
	}

	@Test
	public void aSavedRecordIsReadAndAShortOneGivesAFreshStart() throws Exception {
		// Byte 7 holds the saved level, and bytes 0 to 3 fill saveBufferA.
		writeRecord(new byte[] { 1, 0, 1, 0, 0, 0, 0, 3 });
		untilState(13);
		assertEquals(3, GameInterface.savedLevel);
		assertArrayEquals(new byte[] { 1, 0, 1, 0 }, GameInterface.saveBufferA);
		assertEquals("the menu opens on continue", 5, menuIndex());

		// Deleting the store lets the short record below become record 1; four bytes are too few,
		// so both the level and the buffer fall back to zero.
		RecordStore.deleteRecordStore("fj_1");
		writeRecord(new byte[] { 1, 1, 1, 1 });
		GameInterface.savedLevel = 0;
		RPGCanvas.currentScreen = new GameStart(0);
		untilState(13);
		assertEquals(0, GameInterface.savedLevel);
		assertArrayEquals(new byte[4], GameInterface.saveBufferA);
		assertEquals(0, menuIndex());
	}

	@Test
	public void anyKeyWhileTheShipIsOnScreenSkipsTheIntro() throws Exception {
		untilState(14);
		press(GameInterface.KEY_DIGIT_0);
		assertEquals("keys wait while the ship lands", 14, state());
		untilState(17);
		press(GameInterface.KEY_DIGIT_0);
		assertEquals(2, state());
	}

	@Test
	public void leftAndRightMoveThroughTheMenuAndWrap() throws Exception {
		toMenu();
		// There are six entries, 0 to 5: LEFT from 0 wraps to 5.
		press(LEFT);
		assertEquals(5, menuIndex());
		press(LEFT);
		assertEquals("keys wait for the selector's slide", 5, menuIndex());
		frames(20);
		// KEY_DIGIT_6 steps right like RIGHT, wrapping 5 back to 0.
		press(GameInterface.KEY_DIGIT_6);
		assertEquals(0, menuIndex());
	}

	@Test
	public void settingsToggleTheSoundAndGoBack() throws Exception {
		toMenu();
		choose(1);
		assertEquals(3, state());
		// UP turns the sound on and DOWN turns it off, with a frame between the two presses.
		press(UP);
		assertTrue(GameInterface.isSoundEnabled());
		frames(1);
		press(DOWN);
		assertFalse(GameInterface.isSoundEnabled());
		press(SOFT_RIGHT);
		assertEquals(2, state());
	}

	@Test
	public void helpAndAboutShowTheirPagesAndGoBack() throws Exception {
		toMenu();
		choose(2);
		assertEquals(6, state());
		assertNotNull(get(RPGCanvas.currentScreen, "infoImage"));
		frames(1);
		press(SOFT_RIGHT);
		assertEquals(2, state());
		choose(3);
		assertEquals(5, state());
		press(FIRE);
		assertEquals("only the right soft key goes back", 5, state());
		frames(1);
		press(SOFT_RIGHT);
		assertEquals(2, state());
		assertNull(get(RPGCanvas.currentScreen, "infoImage"));
	}

	@Test
	public void exitEndsTheMidletAndTheGameLoop() throws Exception {
		// The game loop runs in real time here: once the ship is up, a key skips to the menu.
		assertNotNull(loopThread());
		// Waits by sleeping, because frames would stop the loop this test needs.
		while (state() < 17) {
			Thread.sleep(10);
		}
		press(GameInterface.KEY_DIGIT_0);
		while (state() != 2) {
			Thread.sleep(10);
		}
		// Two LEFT presses go from 0 to 5 and then to 4, each waiting until menuAnimating clears.
		for (int entry = 5; entry >= 4; entry--) {
			press(LEFT);
			while (((Boolean) get(RPGCanvas.currentScreen, "menuAnimating")).booleanValue()) {
				Thread.sleep(10);
			}
		}
		assertEquals(4, menuIndex());
		press(FIRE);
		assertNull(Midlet.instance);
		assertFalse(Midlet.active);
		// The menu's timer moves on every update while the loop runs.
		Thread.sleep(100);
		// Sampling menuTimer 400 ms apart shows whether any update still runs.
		Object timer = get(RPGCanvas.currentScreen, "menuTimer");
		Thread.sleep(400);
		assertEquals("the loop no longer updates", timer, get(RPGCanvas.currentScreen, "menuTimer"));
	}

	@Test
	public void newGameChoosesARoleThenTheStoryThenPlaysAtLevelZero() throws Exception {
		toMenu();
		choose(0);
		assertEquals(8, state());
		// Roles run from 0 to 3: LEFT from 0 wraps to 3, and two RIGHT presses then reach 1 before
		// the screen goes back.
		press(LEFT);
		assertEquals(3, get(RPGCanvas.currentScreen, "selectedRole"));
		press(RIGHT);
		press(RIGHT);
		press(SOFT_LEFT);
		assertEquals("the left soft key goes back to the menu", 2, state());
		press(FIRE);
		// The role choice begins again at 0, so one RIGHT gives role 1, which SOFT_RIGHT confirms
		// here.
		press(RIGHT);
		press(SOFT_RIGHT);
		frames(1);
		assertEquals("the story begins", 12, state());
		// In state 10, SOFT_RIGHT ends the story and the World starts.
		untilState(10);
		frames(10);
		press(SOFT_RIGHT);
		frames(1);
		World world = (World) RPGCanvas.currentScreen;
		assertEquals(1, PlayerSprite.type);
		assertEquals(0, get(world, "level"));
	}

	@Test
	public void continueSkipsTheStoryAndPlaysTheSavedLevel() throws Exception {
		writeRecord(new byte[] { 0, 0, 0, 0, 0, 0, 0, 2 });
		toMenu();
		// The saved level opens the menu on continue, so FIRE picks it; two RIGHT presses pick
		// role 2, and FIRE starts level 2 with no story.
		press(FIRE);
		press(RIGHT);
		press(RIGHT);
		press(FIRE);
		frames(2);
		World world = (World) RPGCanvas.currentScreen;
		assertEquals(2, PlayerSprite.type);
		assertEquals(2, get(world, "level"));
	}

	@Test
	public void newGameAfterContinueInTheSameMenuStartsAtLevelZero() throws Exception {
		writeRecord(new byte[] { 0, 0, 0, 0, 0, 0, 0, 2 });
		toMenu();
		press(FIRE);
		// Backing out of continue and then choosing new game must start at level 0 with the story,
		// not at the saved level.
		press(SOFT_LEFT);
		choose(0);
		press(FIRE);
		frames(1);
		assertEquals("the story plays", 12, state());
		untilState(10);
		press(SOFT_RIGHT);
		frames(1);
		assertEquals(0, get(RPGCanvas.currentScreen, "level"));
	}
}
