package com.evrarex;

import com.a.a.d.e;

import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point. The static instance lets shutdownInstance reach it.
 */
public class Midlet extends MIDlet {

	static Midlet instance;
	static boolean active = true;
	public RPGCanvas canvas;
	
	public Midlet() {
		instance = this;
	}

	@Override
	public final void s() {
		canvas = new RPGCanvas();
		e.a(this).a(canvas);
	}

	public static void shutdownInstance() {
		Midlet midlet;
		midlet = instance;
		instance.al();
		instance = null;
	}
}
