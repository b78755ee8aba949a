/*
 * Gives the tests helpers to step frames, send keys, read and set private fields through
 * reflection, wait for a screen state, walk the front end into play, and write or read record 1 of
 * store fj_1.
 */
package com.evrarex;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet on MicroEmulator's headless phone (240 x 320, records in memory) before
 * each test. The first frames() call stops the game loop, and from then on the test steps the
 * frames itself: each one is the screen's update and a paint, as the loop does.
 */
public abstract class GameTest {
	/**
	 * Raw key codes, passed straight to the canvas's keyPressed and keyReleased.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	RPGCanvas canvas;
	private Graphics screen;

	@Before
	public void startMidlet() throws Exception {
		// Clears what a previous test left, so the wait below sees only this start.
		Midlet.instance = null;
		Midlet.active = true;
		// The system class loader lets the MIDlet share these test classes' static fields, so
		// Midlet.instance and RPGCanvas.currentScreen are the ones the tests read.
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
				"--resizableDevice", "240", "320", "com.evrarex.Midlet" });
		// Waits up to 100 times 50 ms, five seconds, for the canvas.
		for (int wait = 0; wait < 100 && (Midlet.instance == null || Midlet.instance.canvas == null); wait++) {
			Thread.sleep(50);
		}
		canvas = Midlet.instance.canvas;
		// A fixed seed makes the draws from GameInterface.random, such as enemy x positions,
		// repeat from run to run.
		GameInterface.random = new Random(7);
		screen = Image.createImage(240, 320).getGraphics();
	}

	@After
	public void stopMidlet() throws InterruptedException {
		frames(0);
		// A loop left waiting for a paint after the MIDlet's end is let go.
		Thread loop = loopThread();
		if (loop != null) {
			loop.interrupt();
		}
		if (Midlet.instance != null) {
			Midlet.shutdownInstance();
		}
		// The next start is a fresh phone: no level read yet.
		GameInterface.savedLevel = 0;
	}

	/** The thread running RPGCanvas's game loop, or null once it has ended. */
	static Thread loopThread() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement element : thread.getStackTrace()) {
				if (element.getClassName().equals(RPGCanvas.class.getName()) && element.getMethodName().equals("run")) {
					return thread;
				}
			}
		}
		return null;
	}

	void frames(int count) throws InterruptedException {
		Thread loop = loopThread();
		// Clearing Midlet.active lets the loop end, and join waits up to two seconds so the loop
		// no longer updates alongside the test; later calls skip this step.
		if (Midlet.active) {
			Midlet.active = false;
			if (loop != null) {
				loop.join(2000);
			}
		}
		for (int frame = 0; frame < count; frame++) {
			RPGCanvas.currentScreen.update();
			canvas.paint(screen);
		}
	}

	void press(int keyCode) {
		// Sends a press and a release together; a test that needs a held key calls keyPressed
		// itself.
		canvas.keyPressed(keyCode);
		canvas.keyReleased(keyCode);
	}

	static Object get(Object object, String name) throws Exception {
		Field field = field(object.getClass(), name);
		return field.get(object);
	}

	static void set(Object object, String name, Object value) throws Exception {
		field(object.getClass(), name).set(object, value);
	}

	/**
	 * Climbs the superclasses, so a field declared in a base class is found too.
	 */
	private static Field field(Class type, String name) throws Exception {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field;
		} catch (NoSuchFieldException e) {
			return field(type.getSuperclass(), name);
		}
	}

	static int state() throws Exception {
		return ((Integer) get(RPGCanvas.currentScreen, "state")).intValue();
	}

	static int menuIndex() throws Exception {
		return ((Integer) get(RPGCanvas.currentScreen, "menuIndex")).intValue();
	}

	void untilState(int wanted) throws Exception {
		// Fails after 3000 frames without reaching the wanted state.
		for (int frame = 0; frame < 3000; frame++) {
			if (state() == wanted) {
				return;
			}
			frames(1);
		}
		fail("never reached state " + wanted);
	}

	/** Lets the splash and the intro play, skipping the ship's scene, up to the main menu. */
	void toMenu() throws Exception {
		untilState(17);
		press(GameInterface.KEY_DIGIT_0);
		untilState(2);
	}

	/** Waits for the menu selector's slide, then moves to the entry and chooses it. */
	void choose(int entry) throws Exception {
		while (menuIndex() != entry) {
			// Twenty frames let the selector's slide end, since keys pressed during it are
			// ignored.
			frames(20);
			press(RIGHT);
		}
		frames(20);
		press(FIRE);
	}

	/** From the start, a new game with the role, the story skipped: the World in play. */
	World play(int role) throws Exception {
		toMenu();
		choose(0);
		for (int r = 0; r < role; r++) {
			press(RIGHT);
		}
		press(FIRE);
		untilState(10);
		// Skips the story, which waits in state 10.
		press(SOFT_RIGHT);
		frames(1);
		assertTrue(RPGCanvas.currentScreen instanceof World);
		return (World) RPGCanvas.currentScreen;
	}

	static void writeRecord(byte[] data) throws Exception {
		// Creates the store if it is missing; addRecord appends, so on an empty store this becomes
		// record 1, the one readRecord reads.
		RecordStore store = RecordStore.openRecordStore("fj_1", true);
		store.addRecord(data, 0, data.length);
		store.closeRecordStore();
	}

	static byte[] readRecord() throws Exception {
		RecordStore store = RecordStore.openRecordStore("fj_1", false);
		byte[] data = store.getRecord(1);
		store.closeRecordStore();
		return data;
	}
}
