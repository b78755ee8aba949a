/*
 * Draws a one-line text entry with a blinking cursor and, while multi-tap entry is active, a popup
 * showing the letters of the current key with the chosen one highlighted. drawInput is meant to be
 * called every frame: it advances the cursor blink and times the popup, closing it and resetting
 * the selection one second after it first appears.
 */
package com.evrarex;

import javax.microedition.lcdui.Graphics;

public class InputText {

	private final int screenHeight = 320;
	private final int screenWidth = 240;
	private final byte KEY_UP = -1;
	private final byte KEY_DOWN = -2;
	private final byte KEY_LEFT = -3;
	private final byte KEY_RIGHT = -4;
	private final byte KEY_FIRE = -5;
	private final byte KEY_SOFT_LEFT = -6;
	private final byte KEY_SOFT_RIGHT = -7;
	private final byte KEY_MINUS_8 = -8;

	private final byte KEY_DIGIT_1 = 49;
	private final byte KEY_DIGIT_2 = 50;
	private final byte KEY_DIGIT_3 = 51;
	private final byte KEY_DIGIT_4 = 52;
	private final byte KEY_DIGIT_5 = 53;
	private final byte KEY_DIGIT_6 = 54;
	private final byte KEY_DIGIT_7 = 55;
	private final byte KEY_DIGIT_8 = 56;
	private final byte KEY_DIGIT_9 = 57;
	private final byte KEY_DIGIT_0 = 48;
	/**
	 * Letters for keys 2 to 9 in order, each followed by its digit. keyIndex 0 selects "abc2", and
	 * cursorPos picks the character within that entry.
	 */
	private final String keyLetters[] = { "abc2", "def3", "ghi4", "jkl5",
			"mno6", "pqrs7", "tuv8", "wxyz9" };
	private int blinkTick;
	String inputBuffer;
	private int cursorPos;
	private long pressStartTime;
	private long lastKeyTime;
	boolean multiTapActive;
	private String pendingText;
	private int keyIndex;
	private int pressCount;



	public InputText() {
		blinkTick = 0;
		inputBuffer = "";
		cursorPos = 0;
		pressStartTime = 0L;
		lastKeyTime = 0L;
		multiTapActive = false;
		pendingText = null;
		keyIndex = 0;
		pressCount = 0;
	}

	public final void drawInput(Graphics painter, int i, int j, String text,
			boolean isdge) {
		painter.setClip(0, 0, screenWidth, screenHeight);
		painter.setFont(GameInterface.font);
		painter.setColor(0);

		painter.drawString(text, 100, 115, 0);
		// blinkTick runs from 0 to 6, so the cursor bar shows for 6 of every 7 frames, one pixel
		// after the text's measured width.
		if (blinkTick < 6) {
			int textWidth = GameInterface.font.stringWidth(text);
			painter.drawString("|", textWidth + 100 + 1, 115, 0);
		}
		blinkTick++;
		blinkTick %= 7;
		if (multiTapActive) {
			painter.setColor(0);
			painter.fillRect(100, 100, 37, 16);

			painter.setColor(255, 0, 0);
			painter.drawRect(100, 100, 37, 16);

			painter.setColor(128, 128, 128);
			// Letters sit 7 pixels apart starting at x 101, and the highlight is drawn under
			// letter cursorPos; cursorPos 2 puts it at x 115.
			painter.fillRect(100 + 1 + (cursorPos * 7), 102, 5, 14);

			painter.setColor(255, 255, 255);
			for (int p = 0; p < keyLetters[keyIndex].length(); p++) {
				painter.drawChar(keyLetters[keyIndex].charAt(p),
						100 + 1 + (p * 7), 102, 0);
			}
			// The popup's first drawn frame records the start time. Once more than 1000 ms have
			// passed, the popup closes and the key and letter selection return to 0.
			if (pressStartTime == 0) {
				pressStartTime = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - pressStartTime > 1000) {
				multiTapActive = false;
				cursorPos = 0;
				keyIndex = 0;
				pressStartTime = 0;
			}

		}
	}

}
