/*
 * Starts the game by creating an RPGCanvas and making it the current display. It keeps a static
 * reference to itself so that shutdownInstance() can end the app from any class.
 */
package com.evrarex;

import javax.microedition.lcdui.Display;

import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet {

	static Midlet instance;
	static boolean active = true;
	public RPGCanvas canvas;
	
	public Midlet() {
		instance = this;
	}

	@Override
	public final void startApp() {
		// startApp also runs when the MIDlet resumes after a pause, and each call builds a fresh
		// canvas.
		canvas = new RPGCanvas();
		Display.getDisplay(this).setCurrent(canvas);
	}

	@Override
	public void pauseApp() {
	}

	/**
	 * The MIDlet's end also ends the game loop.
	 */
	@Override
	public void destroyApp(boolean unconditional) {
		active = false;
	}

	/**
	 * destroyApp runs first to clear active, then notifyDestroyed tells the platform the MIDlet is
	 * finished. instance is nulled last, so a second call throws NullPointerException.
	 */
	public static void shutdownInstance() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}
}
