/*
 * Full-screen canvas that runs the game loop on its own thread. It forwards every paint, key
 * press, key release and update call to whichever GameInterface screen is stored in currentScreen,
 * starting with GameStart(0). The loop runs while Midlet.active holds and ends on any exception.
 */
package com.evrarex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class RPGCanvas extends Canvas implements Runnable {
    boolean paused;
    /**
     * Static, so every call from the canvas goes to whichever screen is stored here at the time of
     * the call.
     */
    public static GameInterface currentScreen = null;
    int tick;
    /**
     * Target frame time in milliseconds: 40 ms gives at most 25 ticks per second.
     */
    public static int frameDelay = 40;
    static long frameStart;
    public static long frameTime;

    RPGCanvas() {
        this.paused = false;
        this.tick = 0;
        setFullScreenMode(true);
        currentScreen = new GameStart(0);
        // The loop thread starts once currentScreen is set, since the loop reads it on its first
        // pass.
        new Thread(this).start();
    }

    @Override
    protected final void paint(Graphics g) {
        g.setFont(GameInterface.font);
        currentScreen.drawScreen(g);
        // The message and the progress bar are painted after the screen, so they appear on top of
        // it.
        if (GameInterface.messageVisible) {
            GameInterface.drawMessage(g);
        }

        if (GameInterface.progressVisible) {
            GameInterface.drawProgressBar(g);
        }

    }

    @Override
    protected final void keyPressed(int keyCode) {
        currentScreen.handleKeyPressed(keyCode);
    }

    @Override
    public final void keyReleased(int keyCode) {
        currentScreen.handleKeyReleased(keyCode);
    }

    @Override
    public void run() {
        try {
            while (Midlet.active) {
                frameStart = System.currentTimeMillis();
                currentScreen.update();
                repaint();
                // Blocks until the paint requested above has finished, so the frame time measured
                // next includes drawing.
                serviceRepaints();
                frameTime = System.currentTimeMillis() - frameStart;
                // frameTime becomes the time left in the frameDelay budget, or 0 when the frame
                // ran over, and the loop sleeps that long.
                frameTime = frameTime < frameDelay ? frameDelay - frameTime : 0L;
                Thread.sleep(frameTime);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
