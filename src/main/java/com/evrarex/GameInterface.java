package com.evrarex;

import com.a.a.d.g;
import com.a.a.d.i;
import com.a.a.d.j;
import com.a.a.f.b;
import com.a.a.f.c;
import com.a.a.f.f;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.enhance.MIDPHelper;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Base for game screens. Static fields hold state shared by all screens: screen size, font,
 * message text, music player and stored records.
 */
public abstract class GameInterface {
	/**
	 * Bullets and the drawing helpers read these sizes, so changing them moves every bound
	 * computed from them.
	 */
	public static int screenHeight = 240;
	public static int screenWidth = 320;
	
	public static final int KEY_MINUS_1 = -1;
	public static final int KEY_MINUS_2 = -2;
	public static final int KEY_MINUS_3 = -3;
	public static final int KEY_MINUS_4 = -4;
	
	public static final int KEY_MINUS_5 = -5;
	public static final int KEY_MINUS_6 = -6;
	
	public static final int KEY_MINUS_7 = -7; 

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
	
	public static byte[] saveBufferA;
	public static byte[] saveBufferB;
	public static long timestamp;
	static int resetCountA;
	static int resetCountB;
	static int resetCountC;
	public static boolean messageVisible;
	public static boolean optionFlag;
	public static byte purchaseState;
	public static int purchaseCount;
	public static String smsAddress;
	public static String smsText;
	public static String[] smsNumbers;
	public static String name;
	public static byte difficulty = 1;
	public static byte mode = 0;
	
	public static byte itemState = 1;

	private static byte scrollDirection = 0;
	private static int scrollOffset = 0;
	public static String message = "";
	private static int messageFrames = 0;
	private static int messageDuration = 0;
	private static boolean soundEnabled = false;
	private static Player bgmPlayer = null;
	public static g font = g.a(64, 0, 8);
	public static int fontHeight = g.a(64, 0, 8).getHeight();

	public static byte levelCount = 31;
	static Random random = new Random();

	/**
	 * Exceptions are swallowed. If an earlier call throws, the final call with the full screen
	 * rectangle (0, 0, screenWidth, screenHeight) is skipped too.
	 */
	public static void drawClippedImage(i painter, j bg, 
			int x1, int y1, int w1, int h1, 
			int x0, int y0) {
		try {
			painter.d(x1, y1, w1, h1);
			painter.a(bg, x1 - x0, y1 - y0, 20);
			painter.d(0, 0, screenWidth, screenHeight);
		} catch (Exception e) {}
	}

	/**
	 * The pixel array is freshly allocated and all zero, so the image's own pixels are never read,
	 * only its size. Every output pixel is (alpha - 1) << 24 with RGB 0: alpha 129 gives
	 * 0x80000000, and alpha 0 gives 0xFF000000.
	 */
	static void fadeImage(int alpha, j image, i painter) {
		int i = alpha - 0x1;
		int pixels[] = new int[image.getWidth() * image.getHeight()];
		int j = 0;
		while (j < pixels.length) {
			int k = pixels[j];
			int l = i << 24;
			int i1 = l;
			int j1 = k;
			pixels[j] = i1 | (j1 & 0xFFFFFF);
			j++;
		}
		painter.a(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight(), true);
	}

	/**
	 * Shows msg from the next drawMessage call and restarts its frame count.
	 */
	static void setMessage(int duration, String msg) {
		message = msg;
		messageDuration = 1;
		messageFrames = 0;
		messageVisible = true;
	}

	/**
	 * Picks tile (ccol, crow) from a grid image. The window passed first spans from cy -
	 * tileHeight up to cy, so cy is the tile's bottom edge. With a tile width of 20 and ccol 2,
	 * the image is placed at cx - 40 so that column lands in the window.
	 */
	final static void drawTileGridTop(j cfirstTgi, int ccol, int cx, int cy,
			int ctileWidth, int ctileHeight, int crow, i g) {

		// Read before drawing and passed back with the screen size afterwards.
		int cx1 = g.ae();
		int cy1 = g.af();

		
		g.d(cx, cy - ctileHeight, ctileWidth, ctileHeight);
		g.a(cfirstTgi, cx - ctileWidth * ccol, cy - ctileHeight * crow,
				36);
		g.d(cx1, cy1, screenWidth, screenHeight);
	}

	/**
	 * Keypad digits 2, 8, 4, 6 and 5 become -1, -2, -3, -4 and -5, so they share handling with
	 * those codes. Any other code is returned unchanged.
	 */
	protected static int mapSoftKey(int keyCode) {
		switch (keyCode) {
		case KEY_DIGIT_2:
			keyCode = KEY_MINUS_1;
			break;
		case KEY_DIGIT_4:
			keyCode = KEY_MINUS_3;
			break;
		case KEY_DIGIT_6:
			keyCode = KEY_MINUS_4;
			break;
		case KEY_DIGIT_8:
			keyCode = KEY_MINUS_2;
			break;
		case KEY_DIGIT_5:
			keyCode = KEY_MINUS_5;
			break;
		}

		return keyCode;
	}

	/**
	 * Same as drawTileGridTop, except cy is the top edge of the tile window.
	 */
	final static void drawTileGridAlpha(j cfirstTgi, int ccol, int cx, int cy,
			int ctileWidth, int ctileHeight, int crow, i g) {

		int cx1 = g.ae();
		int cy1 = g.af();


		g.d(cx, cy, ctileWidth, ctileHeight);
		g.a(cfirstTgi, cx - ctileWidth * ccol, cy - ctileHeight * crow,
				20);
		g.d(cx1, cy1, screenWidth, screenHeight);
	}

	public static boolean isSoundEnabled() {
		return soundEnabled;
	}

	static void drawMessage(i painter) {
		painter.setColor(16777215);
		painter.a(font);
		String msg = message;
		// Text is split into rows of 14 characters, 20 pixels apart, with at most two rows, so
		// characters after the 28th are never drawn. At height 240 the first row is at y = 93.
		int baseY = (screenHeight - 64) / 2 + 5;
		if (msg.length() > 28) {
			painter.a(msg.substring(0, 14), 5, baseY, 0);
			String substring = msg.substring(14, 28);
			baseY += 20;
			painter.a(substring, 5, baseY, 0);
		} else if (msg.length() > 14) {
			painter.a(msg.substring(0, 14), 5, baseY, 0);
			String substring = msg.substring(14, msg.length());
			baseY += 20;
			painter.a(substring, 5, baseY, 0);
		} else {
			painter.a(msg
							.substring(0, msg.length()), 5, baseY, 0);
		}
		messageFrames++;
		if (messageDuration == 1) {
			messageFrames = 0;
		}
		if (messageFrames >= messageDuration) {
			messageFrames = 0;
			messageVisible = false;
		}
	}

	public static void drawProgressBar(i painter) {
		painter.setColor(16777215);
		painter.b(50, screenHeight - 35, 76, 10);
		if (scrollDirection == 0) {
			// The marker moves one pixel per call and reverses at 0 and at screenWidth - 100,
			// which is 220 at width 320.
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
		painter.a(50, screenHeight - 30, screenWidth - 50, screenHeight - 30);
		painter.setColor(255);
		painter.c(scrollOffset + 50, screenHeight - 32, 5, 5);
	}

	/**
	 * Masking the sign bit keeps the value non-negative, so the result is in [0, range). A range
	 * of 0 throws ArithmeticException.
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
	 * Returns null if the file "/Image/<name>.png" cannot be loaded, so callers must handle null.
	 */
	static final j loadImage(String fileName) {
		try {
			return j.l("/Image/" + fileName + ".png");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Record layout: all of saveBufferA, then all of saveBufferB, then one purchaseState byte. A
	 * reader must know both buffer lengths to find that byte. Errors are only printed, and the
	 * caller is not told.
	 */
	public static void saveGameData() {
		try {
			b leveldata = b.a("fj_1", false);
			ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
			DataOutputStream dataOutput = new DataOutputStream(byteOutput);
			dataOutput.write(saveBufferA);
			dataOutput.write(saveBufferB);
			dataOutput.writeByte(purchaseState);
			byte[] bytes = byteOutput.toByteArray();
			leveldata.a(1, bytes, 0, bytes.length);
			byteOutput.close();
			dataOutput.close();
			leveldata.aq();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Reads the first byte of record 1 into itemState. If the store has no records, or reading
	 * fails, itemState keeps its current value.
	 */
	public static void loadPurchaseState() {
        try {
            b recordFile = b.a(ITEM_RECORD_STORE, true);
            if (recordFile.ar() > 0) {
                byte[] purchaseData = recordFile.o(1);
                ByteArrayInputStream byteInput = new ByteArrayInputStream(purchaseData);
                DataInputStream dataInput = new DataInputStream(byteInput);
                itemState = dataInput.readByte();
                dataInput.close();
                byteInput.close();
            } 
            if (recordFile != null) recordFile.aq();
            return;
        } catch (f recordStoreException) {
            recordStoreException.printStackTrace();
        } catch (c ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes itemState as a single byte. loadPurchaseState reads record 1, so this byte must stay
     * the first field.
     */
    public static void savePurchaseState() {
        ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
        DataOutputStream dataOutput = new DataOutputStream(byteOutput);
        try {
            dataOutput.write(itemState);
            dataOutput.flush();
            byte[] purchaseData = byteOutput.toByteArray();
            b recordFile = b.a(ITEM_RECORD_STORE, true);
            if (recordFile.ar() > 0) {
                recordFile.a(1, purchaseData, 0, purchaseData.length);
            } else {
                recordFile.d(purchaseData, 0, purchaseData.length);
            }
            byteOutput.close();
            dataOutput.close();
            recordFile.aq();
        } catch (f recordStoreFullException) {
            recordStoreFullException.printStackTrace();
        } catch (com.a.a.f.a notFoundException) {
            notFoundException.printStackTrace();
        } catch (c ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads three ints from "/w.w" and builds "G<a>W<b>PS<c>". Returns null if the resource is
     * missing or a read fails. this.gameId is still set if only the later reads fail.
     */
    private String readGameId() {
    	String gameId =null;
		InputStream inputStream = MIDPHelper.i("/w.w");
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
	 * If no id could be built, both fields become "NOFILE".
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
	
	/**
	 * Returns true only when every step completed without an exception.
	 */
	public static boolean sendSms() {
		boolean b = false;
		try {
			com.a.a.g.c connector = (com.a.a.g.c) com.a.a.b.c.j("sms://"
					+ smsAddress);
			com.a.a.g.f message = (com.a.a.g.f) connector.n("text");
			message.o(smsText);
			connector.a(message);
			connector.close();
			b = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return b;
	}

	/**
	 * Returns the first int of record 1, or -1 if the store is empty or reading fails.
	 */
	public static int loadPayRecord() {
        int v1 = -1;
        try {
           
            byte[] byteArray;
            b payRecordStore = b.a(PAY_RECORD_STORE, true);
            if (payRecordStore.ar() > 0) {
            	
                byteArray = payRecordStore.o(1);
                ByteArrayInputStream byteStream = new ByteArrayInputStream(byteArray);
                DataInputStream dataStream = new DataInputStream(byteStream);
                v1 = dataStream.readInt();
                dataStream.close();
                byteStream.close();
            } 
            if (payRecordStore != null) payRecordStore.aq();
        } catch (f recordStoreException) {
            recordStoreException.printStackTrace();
        } catch (c ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return v1;
    }
	
	/**
	 * Reads the whole resource byte by byte and decodes it as UTF-8. The first character of the
	 * result is always dropped.
	 */
	public final String readResourceText(String textPath) {
		InputStream iss = MIDPHelper.i(textPath);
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
	 * Does nothing while sound is off. The previous player is stopped and closed first, so only
	 * one track plays at a time.
	 */
	protected final void playMusic(String musicName,int loopCount) {
		if (soundEnabled) {
			try {
				if (bgmPlayer != null) {
					bgmPlayer.stop();
					bgmPlayer.close();
				}
				bgmPlayer =Manager.a(
						MIDPHelper.i("/SFX/" + musicName+ ".midi"), "audio/midi");
				bgmPlayer.n(loopCount);
				bgmPlayer.aj();
				bgmPlayer.start();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	/**
	 * Turning sound off stops the current player, and any exception from that is only printed.
	 * Turning it on restarts the given track with a loop count of -1.
	 */
	public final void setSoundEnabled(boolean isSoundEnabled,String musicNam) {
		GameInterface.soundEnabled = isSoundEnabled;
		if (!isSoundEnabled) {
			try {
				bgmPlayer.stop();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}else{
			this.playMusic(musicNam, -1);
		}
	}

	//------------------------------虚方法-------------------------------/
	
	public abstract void update();

	public abstract void drawScreen(i painter);

	public abstract void handleKeyPressed(int keyCode);

	public abstract void handleKeyReleased(int keyCode);
	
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
