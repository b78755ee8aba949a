/*
 * Acts as the abstract base for game screens and as a shared toolkit of static state and helpers.
 * Subclasses supply update, drawScreen and the key handlers. The statics provide screen size, key
 * codes, tile drawing that restores the clip, a timed on-screen message, a bouncing progress
 * marker, random numbers, PNG loading from /Image/, MIDI playback from /SFX/, SMS sending, and
 * small RecordStore records for a save, an item flag and a pay value. Because this state is
 * static, message, sound and record values are shared by every subclass instance and persist when
 * screens change.
 */
package com.evrarex;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public abstract class GameInterface {
	/**
	 * Logical screen size used for layout. The tile and clip helpers reset the clip width and
	 * height to these values after drawing.
	 */
	public static int screenHeight = 320;
	public static int screenWidth = 240;
	
	/**
	 * Negative codes stand for direction, fire and soft keys. Digit keys arrive as their character
	 * codes, from '0' = 48 to '9' = 57.
	 */
	public static final int KEY_UP = -1;
	public static final int KEY_DOWN = -2;
	public static final int KEY_LEFT = -3;
	public static final int KEY_RIGHT = -4;
	
	public static final int KEY_FIRE = -5;
	public static final int KEY_SOFT_LEFT = -6;
	
	public static final int KEY_SOFT_RIGHT = -7; 

	public static final int KEY_DIGIT_0 = 48;
	public static final int KEY_DIGIT_1 = 49;
	public static final int KEY_DIGIT_2 = 50;
	public static final int KEY_DIGIT_3 = 51;
	public static final int KEY_DIGIT_4 = 52;
	public static final int KEY_DIGIT_5 = 53;
	public static final int KEY_DIGIT_6 = 54;
	public static final int KEY_DIGIT_7 = 55;
	public static final int KEY_DIGIT_8 = 56;
	public static final int KEY_DIGIT_9 = 57;
	public static final int KEY_STAR = 42;
	public static final int KEY_HASH = 35;
	public static final byte KEY_AT = (byte) '@';

	private static final String CONFIG_CODE_1 = "1060000001";
	private static final String CONFIG_CODE_2 = "106000000002";
	private static final String CONFIG_CODE_3 = "PAY_CODE_1";
	private static final String CONFIG_CODE_4 = "PAY_CODE_2";
	private static final String ITEM_RECORD_STORE = "daoju";
	
	public static final byte STATE_IDLE = 0;
	public static final byte STATE_ACTIVE = 1;
	public static final byte STATE_PAUSED = 2;
	public static final byte STATE_INVALID = -1;
	public static final byte STATE_MAX = 99;
	
	public static final byte MENU_ITEM_10 = 10;
	public static final byte MENU_ITEM_11 = 11;
	public static final byte MENU_ITEM_12 = 12;
	public static final byte MENU_ITEM_13 = 13;
	public static final byte MENU_ITEM_14 = 14;
	public static final byte MENU_ITEM_15 = 15;
	public static final byte MENU_ITEM_25 = 25;
	public static final byte MENU_ITEM_26 = 26;
	public static final byte MENU_ITEM_27 = 27;
	public static final byte MENU_ITEM_28 = 28;
	public static final byte MENU_ITEM_29 = 29;
	public static final byte MENU_ITEM_30 = 30;
	
	public static final byte MENU_ITEM_ALT_15 = 15;
	public static final byte MENU_ITEM_ALT_16 = 16;
	
	/**
	 * saveGameData() writes these two buffers back to back into record 1 of store fj_1, followed
	 * by savedLevel.
	 */
	public static byte[] saveBufferA;
	public static byte[] saveBufferB;
	public static long timestamp;
	static int resetCountA;
	static int resetCountB;
	static int resetCountC;
	public static boolean messageVisible;
	public static boolean progressVisible;
	public static byte savedLevel;
	public static int purchaseCount;
	public static String smsAddress;
	public static String smsText;
	public static String[] smsNumbers;
	public static String name;
	public static byte difficulty = 1;
	public static byte mode = 0;
	
	/**
	 * Starts at 1 and is replaced by the stored byte when loadPurchaseState() finds a record.
	 * savePurchaseState() writes it back.
	 */
	public static byte itemState = 1;

	/**
	 * Bounce state for drawProgressBar(): direction 0 moves the marker right and 1 moves it left.
	 */
	private static byte scrollDirection = 0;
	private static int scrollOffset = 0;
	public static String message = "";
	/**
	 * Number of drawMessage() calls since setMessage(), compared against messageDuration.
	 */
	private static int messageFrames = 0;
	private static int messageDuration = 0;
	private static boolean soundEnabled = false;
	private static Player bgmPlayer = null;
	/**
	 * Small proportional font shared by all text drawing. Its height is read once, when the class
	 * loads.
	 */
	public static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static int fontHeight = font.getHeight();

	public static byte levelCount = 31;
	static Random random = new Random();

	/**
	 * Shows the part of bg that starts at (x0, y0) inside a w1 x h1 window at (x1, y1), by drawing
	 * bg offset by (x1 - x0, y1 - y0) under that clip. Example: window (10, 20) with source (100,
	 * 50) draws bg at (-90, -30). Any exception is swallowed, and the clip is then not reset.
	 */
	public static void drawClippedImage(Graphics painter, Image bg, 
			int x1, int y1, int w1, int h1, 
			int x0, int y0) {
		try {
			painter.setClip(x1, y1, w1, h1);
			painter.drawImage(bg, x1 - x0, y1 - y0, Graphics.TOP | Graphics.LEFT);
			painter.setClip(0, 0, screenWidth, screenHeight);
		} catch (Exception e) {}
	}

	static void fadeImage(int alpha, Image image, Graphics painter) {
		// alpha - 1 becomes the top byte of every pixel, so alpha 256 gives 0xFF (opaque) and
		// alpha 1 gives 0.
		int alphaBits = (alpha - 1) << 24;
		int pixels[] = new int[image.getWidth() * image.getHeight()];
		int j = 0;
		while (j < pixels.length) {
			pixels[j] = alphaBits | (pixels[j] & 0xFFFFFF);
			j++;
		}
		painter.drawRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight(), true);
	}

	/**
	 * Shows msg from the next drawMessage call for duration frames and restarts its frame count. A
	 * duration of 1 keeps it shown until messageVisible is cleared.
	 */
	static void setMessage(int duration, String msg) {
		message = msg;
		messageDuration = duration;
		messageFrames = 0;
		messageVisible = true;
	}

	/**
	 * A pickup was refused because the item is not enabled (itemState is not 1): the message says
	 * so while play holds in state 99, until a key.
	 */
	static void applyStateChange() {
		setMessage(1, "道具未开通，按任意键返回游戏");
	}

	/**
	 * Draws column ccol of a strip of equal tiles with the tile's bottom-left corner at (cx, cy).
	 * The clip is set to the tile's rectangle above cy, and the whole image is drawn bottom-left
	 * shifted left by ccol tile widths. Example: tile width 20 and ccol 2 place the image at cx -
	 * 40, so its third column fills the clip. Only the old clip's x and y are kept; width and
	 * height are reset to the screen size.
	 */
	final static void drawTileGridTop(Image cimage, int ccol, int cx, int cy,
			int ctileWidth, int ctileHeight, int crow, Graphics g) {

		int clipX = g.getClipX();
		int clipY = g.getClipY();

		
		g.setClip(cx, cy - ctileHeight, ctileWidth, ctileHeight);
		g.drawImage(cimage, cx - ctileWidth * ccol, cy - ctileHeight * crow,
				Graphics.BOTTOM | Graphics.LEFT);
		g.setClip(clipX, clipY, screenWidth, screenHeight);
	}

	/**
	 * Keypad digits 2, 8, 4, 6 and 5 become KEY_UP, KEY_DOWN, KEY_LEFT, KEY_RIGHT and KEY_FIRE, so
	 * they share handling with those codes. Any other code is returned unchanged.
	 */
	protected static int mapDigitKey(int keyCode) {
		switch (keyCode) {
		case KEY_DIGIT_2:
			keyCode = KEY_UP;
			break;
		case KEY_DIGIT_4:
			keyCode = KEY_LEFT;
			break;
		case KEY_DIGIT_6:
			keyCode = KEY_RIGHT;
			break;
		case KEY_DIGIT_8:
			keyCode = KEY_DOWN;
			break;
		case KEY_DIGIT_5:
			keyCode = KEY_FIRE;
			break;
		}

		return keyCode;
	}

	/**
	 * Top-left counterpart of drawTileGridTop: the clip is the tile rectangle starting at (cx,
	 * cy), and the image is drawn top-left shifted by ccol widths and crow heights, so tile (ccol,
	 * crow) lands in it.
	 */
	final static void drawTileGridAlpha(Image cimage, int ccol, int cx, int cy,
			int ctileWidth, int ctileHeight, int crow, Graphics g) {

		int clipX = g.getClipX();
		int clipY = g.getClipY();


		g.setClip(cx, cy, ctileWidth, ctileHeight);
		g.drawImage(cimage, cx - ctileWidth * ccol, cy - ctileHeight * crow,
				Graphics.TOP | Graphics.LEFT);
		g.setClip(clipX, clipY, screenWidth, screenHeight);
	}

	public static boolean isSoundEnabled() {
		return soundEnabled;
	}

	static void drawMessage(Graphics painter) {
		// 16777215 is 0xFFFFFF, white.
		painter.setColor(16777215);
		painter.setFont(font);
		String msg = message;
		// Text is split into rows of 14 characters, 20 pixels apart, with at most two rows, so
		// characters after the 28th are never drawn. At height 320 the first row is at y = 133.
		int baseY = (screenHeight - 64) / 2 + 5;
		if (msg.length() > 28) {
			painter.drawString(msg.substring(0, 14), 5, baseY, 0);
			String substring = msg.substring(14, 28);
			baseY += 20;
			painter.drawString(substring, 5, baseY, 0);
		} else if (msg.length() > 14) {
			painter.drawString(msg.substring(0, 14), 5, baseY, 0);
			String substring = msg.substring(14, msg.length());
			baseY += 20;
			painter.drawString(substring, 5, baseY, 0);
		} else {
			painter.drawString(msg
							.substring(0, msg.length()), 5, baseY, 0);
		}
		// A duration of 1 resets the count on every call, so the end test (0 >= 1) never passes.
		// Duration 30 hides the message after the 30th draw, and duration 0 hides it after the
		// first.
		messageFrames++;
		if (messageDuration == 1) {
			messageFrames = 0;
		}
		if (messageFrames >= messageDuration) {
			messageFrames = 0;
			messageVisible = false;
		}
	}

	public static void drawProgressBar(Graphics painter) {
		painter.setColor(16777215);
		painter.drawRect(50, screenHeight - 35, 76, 10);
		if (scrollDirection == 0) {
			// The marker moves one pixel per call and reverses at 0 and at screenWidth - 100,
			// which is 140 at width 240.
			scrollOffset++;
			if (scrollOffset > screenWidth - 100) {
				scrollDirection = 1;
				scrollOffset = screenWidth - 100;
			}
		} else {
			scrollOffset--;
			if (scrollOffset < 0) {
				scrollOffset = 0;
				scrollDirection = 0;
			}
		}
		painter.setColor(16711680);
		painter.drawLine(50, screenHeight - 30, screenWidth - 50, screenHeight - 30);
		painter.setColor(255);
		painter.fillRect(scrollOffset + 50, screenHeight - 32, 5, 5);
	}

	/**
	 * Clearing the sign bit makes the value non-negative before %, so results run from 0 to range
	 * - 1. A range of 0 throws ArithmeticException.
	 */
	public static int randomInt(int range) {
		return (random.nextInt() & Integer.MAX_VALUE) % range;
	}


	static void resetCounters() {
		resetCountA = 0;
		resetCountB = 0;
		resetCountC = 0;
	}

	/**
	 * A bare name resolves to /Image/<name>.png on the classpath. A missing or unreadable file
	 * prints its trace and returns null, so callers must check for null.
	 */
	static final Image loadImage(String fileName) {
		try {
			return Image.createImage("/Image/" + fileName + ".png");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Record layout: all of saveBufferA, then all of saveBufferB, then one savedLevel byte. A
	 * reader must know both buffer lengths to find that byte. Errors are only printed, and the
	 * caller is not told.
	 */
	public static void saveGameData() {
		RecordStore leveldata = null;
		try {
			// Opened with createIfNecessary false, so this throws if store fj_1 does not exist
			// yet. setRecord also requires record 1 to exist already; otherwise nothing is saved.
			leveldata = RecordStore.openRecordStore("fj_1", false);
			ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
			DataOutputStream dataOutput = new DataOutputStream(byteOutput);
			dataOutput.write(saveBufferA);
			dataOutput.write(saveBufferB);
			dataOutput.writeByte(savedLevel);
			byte[] bytes = byteOutput.toByteArray();
			leveldata.setRecord(1, bytes, 0, bytes.length);
			byteOutput.close();
			dataOutput.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (leveldata != null) {
				try {
					leveldata.closeRecordStore();
				} catch (Exception closeError) {
				}
			}
		}
	}
	
	/**
	 * Reads one byte from record 1 of store daoju into itemState, creating the store if it is
	 * absent. With no record, itemState keeps its current value.
	 */
	public static void loadPurchaseState() {
        try {
            RecordStore recordFile = RecordStore.openRecordStore(ITEM_RECORD_STORE, true);
            if (recordFile.getNumRecords() > 0) {
                byte[] purchaseData = recordFile.getRecord(1);
                ByteArrayInputStream byteInput = new ByteArrayInputStream(purchaseData);
                DataInputStream dataInput = new DataInputStream(byteInput);
                itemState = dataInput.readByte();
                dataInput.close();
                byteInput.close();
            } 
            if (recordFile != null) recordFile.closeRecordStore();
            return;
        } catch (RecordStoreFullException recordStoreException) {
            recordStoreException.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores itemState as a single byte, replacing record 1 if the store has any record and
     * otherwise adding it as the first record.
     */
    public static void savePurchaseState() {
        ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
        DataOutputStream dataOutput = new DataOutputStream(byteOutput);
        try {
            dataOutput.write(itemState);
            dataOutput.flush();
            byte[] purchaseData = byteOutput.toByteArray();
            RecordStore recordFile = RecordStore.openRecordStore(ITEM_RECORD_STORE, true);
            if (recordFile.getNumRecords() > 0) {
                recordFile.setRecord(1, purchaseData, 0, purchaseData.length);
            } else {
                recordFile.addRecord(purchaseData, 0, purchaseData.length);
            }
            byteOutput.close();
            dataOutput.close();
            recordFile.closeRecordStore();
        } catch (RecordStoreFullException recordStoreFullException) {
            recordStoreFullException.printStackTrace();
        } catch (javax.microedition.rms.RecordStoreNotFoundException notFoundException) {
            notFoundException.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads three big-endian ints from the resource /w.w and joins them as G<a>W<b>PS<c>; for
     * example 5, 7, 9 give "G5W7PS9". The first int is also stored in the gameId field. The method
     * returns null if the resource is missing or any read fails.
     */
    private String readGameId() {
    	String gameId =null;
		InputStream inputStream = getClass().getResourceAsStream("/w.w");
		DataInputStream dataInputStream = new DataInputStream(inputStream);
		if (inputStream != null) {
			try {
				this.gameId = String.valueOf(dataInputStream.readInt());
				gameId = "G" + this.gameId + "W" + dataInputStream.readInt() + "PS" + dataInputStream.readInt();
			} catch (IOException e) {
				e.printStackTrace();
			} finally{
				try {
					dataInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return gameId;
	}
    
    private String gameId = null;
	private String gameStatus = null;
    
	/**
	 * gameStatus receives the joined string. When readGameId() returns null, both fields become
	 * "NOFILE", replacing any first int already stored.
	 */
	public final void loadGameId(){
		String string = readGameId();
		if (string != null) {
			this.gameStatus = string;
		} else {
			this.gameId = "NOFILE";
			this.gameStatus = "NOFILE";
		}
	}
	
	public static boolean sendSms() {
		boolean b = false;
		try {
			javax.wireless.messaging.MessageConnection connector = (javax.wireless.messaging.MessageConnection) javax.microedition.io.Connector.open("sms://"
					+ smsAddress);
			javax.wireless.messaging.TextMessage message = (javax.wireless.messaging.TextMessage) connector.newMessage("text");
			message.setPayloadText(smsText);
			connector.send(message);
			connector.close();
			b = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return b;
	}

	/**
	 * Returns the first int of record 1 in store payRecode, creating the store if needed. Returns
	 * -1 when there is no record or reading fails.
	 */
	public static int loadPayRecord() {
        int v1 = -1;
        try {
           
            byte[] byteArray;
            RecordStore payRecordStore = RecordStore.openRecordStore(PAY_RECORD_STORE, true);
            if (payRecordStore.getNumRecords() > 0) {
            	
                byteArray = payRecordStore.getRecord(1);
                ByteArrayInputStream byteStream = new ByteArrayInputStream(byteArray);
                DataInputStream dataStream = new DataInputStream(byteStream);
                v1 = dataStream.readInt();
                dataStream.close();
                byteStream.close();
            } 
            if (payRecordStore != null) payRecordStore.closeRecordStore();
        } catch (RecordStoreFullException recordStoreException) {
            recordStoreException.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return v1;
    }
	
	/**
	 * Reads the whole resource byte by byte, decodes it as UTF-8 and drops the first character. A
	 * file that starts with a byte-order mark therefore comes back without it, while any other
	 * file loses its first real character. An empty file makes substring throw.
	 */
	public final String readResourceText(String textPath) {
		InputStream iss = getClass().getResourceAsStream(textPath);
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		int ch = 0;
		String str = null;
		try {
			while (true) {
				ch = iss.read();
				if (ch == -1) {
					break;
				}
				bao.write(ch);
			}

			byte[] utf = bao.toByteArray();
			str = new String(utf, "UTF-8");
			str = str.substring(1, str.length());
			iss.close();
			bao.close();

		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return str;
	}
	
	/**
	 * Does nothing while sound is off. Otherwise it stops and closes the current player before
	 * creating one for /SFX/<name>.midi, so at most one track plays. A loopCount of -1 loops
	 * indefinitely under MMAPI. Errors are printed, and the method returns without music.
	 */
	protected final void playMusic(String musicName,int loopCount) {
		if (soundEnabled) {
			try {
				if (bgmPlayer != null) {
					bgmPlayer.stop();
					bgmPlayer.close();
				}
				bgmPlayer =Manager.createPlayer(
						getClass().getResourceAsStream("/SFX/" + musicName+ ".midi"), "audio/midi");
				bgmPlayer.setLoopCount(loopCount);
				bgmPlayer.realize();
				bgmPlayer.start();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	/**
	 * Turning sound off only stops the player; a NullPointerException from a player not yet
	 * created is caught and printed. Turning it on restarts musicName from the beginning, looping
	 * indefinitely.
	 */
	public final void setSoundEnabled(boolean isSoundEnabled,String musicName) {
		GameInterface.soundEnabled = isSoundEnabled;
		if (!isSoundEnabled) {
			try {
				bgmPlayer.stop();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}else{
			this.playMusic(musicName, -1);
		}
	}

	//------------------------------虚方法-------------------------------/
	
	public abstract void update();

	public abstract void drawScreen(Graphics painter);

	public abstract void handleKeyPressed(int keyCode);

	public abstract void handleKeyReleased(int keyCode);
	
	/**
	 * Declared below its use in loadPayRecord(), but as a compile-time constant it already holds
	 * its value when that method runs.
	 */
	private static final String PAY_RECORD_STORE = "payRecode";
	private static final String ALT_PAY_RECORD_STORE = "apayRecode";
	private static final String TRY_TIME_STORE = "TryTime";
	
	public byte fireKeyCode = 26;
	public int leftKeyCode = 101;
	public int rightKeyCode = 102;
	public int upKeyCode = 103;
	public int downKeyCode = 104;
	public int altLeftKeyCode = 101;
	public int altRightKeyCode = 102;
	public int altUpKeyCode = 103;
	public int altDownKeyCode = 104;
	

}
