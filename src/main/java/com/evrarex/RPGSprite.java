/*
 * Keeps each sprite's box, image, kind and life flags, and tests two boxes for overlap, measuring
 * each up from its bottom edge; subclasses supply update and draw.
 */
package com.evrarex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base of the player and the other sprites. y is the sprite's bottom edge, so a box spans from
 * y - height up to y.
 */
public abstract class RPGSprite {
	int x;
	int y;
	int width;
	int height;
	Image image;
	byte type;
	boolean active;
	boolean finished;

	final int getKind() {
		return type;
	}

	final int getX() {
		return x;
	}

	final int getY() {
		return y;
	}

	/**
	 * A pickup that is taken is finished, and World drops it.
	 */
	final void hit() {
		finished = true;
	}

	/**
	 * True when the two boxes overlap. Each y is the box's bottom edge, so a box covers y - h up
	 * to y. Boxes that only touch do not overlap.
	 */
	static boolean collides(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		// Example: (0, 20, 10, 10) against (10, 20, 10, 10) fails x2 < x1 + w1, since 10 < 10 is
		// false, so boxes that meet at x 10 do not overlap.
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 - h1 < y2 && y2 - h2 < y1;
	}

	public abstract void update();

	public abstract void draw(Graphics g);
}
