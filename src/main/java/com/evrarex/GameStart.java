/*
 * Runs the game's front end as one state machine in the int field state: a splash that loads the
 * save record, a scripted flight cinematic, the main menu with its settings, help and about pages,
 * role selection with an SMS activation step, and the story intro. When running turns false, it
 * hands control to a new World. drawScreen, update and handleKeyPressed each branch on state;
 * update advances timers and positions one step per call, and keys mostly jump between states.
 * run() is the Runnable activation path: it writes saveBufferA and state from its own thread. The
 * inherited fields saveBufferA, saveBufferB and savedLevel hold the save data that state 0 loads
 * and run() changes.
 */
package com.evrarex;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class GameStart extends GameInterface implements Runnable {

    /**
     * Frame counter shared by several states (0, 2, 7, 8, 9, 14), each with its own cycle length;
     * states 0 and 9 reset it to 0 when they finish.
     */
    private long tick;
    private Image menuItemsImage;
    private Image backImage;
    private Image infoImage;
    private Image blinkImage;
    private Image overlayImage;
    private Image selectImage;
    private Image setupImage;
    private Image introBgImage;
    private Image introTextImage;
    private Image scrollImage;
    private Image roleCursorImage;
    private Image skipImage;
    private Image roleBgImage;
    private Image roleSheetImage;
    private Image roleFrameImage;
    private Image submenuBgImage;
    /**
     * Tile index of the beam sprite: 0 at first, then state 20 sets 1 and then 2.
     */
    private int beamFrame;
    /**
     * Per-update speed in the cinematic; states 21, 23 and 24 add to it each update, so motion
     * speeds up. Entering states 22 and 24 resets it to 0.
     */
    private int velocity;
    /**
     * Set by run() to 3 minus the number of unlocked roles, and printed by the state 27 dialog.
     */
    private int rolesRemaining;
    private Image dialogImage;
    private Image dialogTipImage;
    private Image roleDescImage;
    /**
     * Level handed to World: 0 for a new game, or savedLevel for menu entry 5. Only 0 plays the
     * intro.
     */
    private int startLevel;
    /**
     * In state 1 it paces the blink. In state 2 it drives the idle cycle that switches menuIdle on
     * and off.
     */
    private int menuTimer;
    private boolean blinkOn;
    private boolean menuIdle;
    private boolean menuAnimating;
    /**
     * Stage of the menu selector animation: 0 drops the bar down, 1 slides it off to the right, 2
     * slides it back in from the left.
     */
    private int menuAnimPhase;
    /**
     * offsetY and offsetX are reused: by the menu selector animation, by the role frame drop in
     * state 7 (offsetY only), and by the intro scroll in state 10.
     */
    private int offsetY;
    private int offsetX;
    /**
     * Animation frame 0..2 of the role sheet in state 7.
     */
    private int roleFrame;
    private int roleAnimPhase;
    private int roleLoopCount;
    /**
     * Role index 0..3. It picks the description and cursor in state 8, the flag in saveBufferA
     * that run() sets, and the first World argument.
     */
    private int selectedRole;
    private boolean loadingBlink;
    private int animCounter;
    private Image backgroundImage = null;
    private Image splashImage = null;
    private Image logoImage = null;
    /**
     * Selected main menu entry, 0..maxMenuIndex. The menu strip is drawn with it as the last tile
     * argument, and the Fire handler switches on it.
     */
    private int menuIndex = 0;
    /**
     * While true, update runs the state machine. Once false, the next update builds the World.
     */
    private boolean running = true;
    private int maxMenuIndex = 5;
    /**
     * Alpha passed to fadeImage. The fade states move it in steps of 20 and leave it at 20 (or 255
     * after state 12).
     */
    private int fadeAlpha = 255;
    /**
     * Counts updates between one-pixel moves of the intro text. It resets at 5, so the text climbs
     * one pixel every fifth update.
     */
    byte scrollDelay = 0;
    byte spareByte = 0;
    /**
     * Full-screen image used by fadeImage. loadMenuImages replaces it with a new one each time it
     * runs.
     */
    private Image fadeLayer = Image.createImage(screenWidth, screenHeight);
    /**
     * Current screen number. It selects the branch in drawScreen, handleKeyPressed and update.
     * run() can change it from its own thread.
     */
    private int state;
    /**
     * Position of the cinematic sprite. posX starts centred for a 36-pixel-wide sprite and posY
     * starts at the bottom edge.
     */
    private int posX;
    private int posY;
    /**
     * Vertical position of the scrolling image in state 4. State 4 resets it to screenHeight - 5
     * when it reaches 0.
     */
    private int scrollY;
    /**
     * The four scene images hold the first cinematic set. State 22 swaps them for a second set
     * with a different sprite layout.
     */
    private Image sceneBg;
    private Image sceneFlash;
    private Image sceneBeam;
    private Image scenePlayer;

    /**
     * The caller picks the starting state. posX centres the 36-pixel player sprite: with
     * screenWidth 240 it is (240 - 36) / 2 = 102.
     */
    public GameStart(int state) {
        this.state = state;
        this.posX = (screenWidth - 36) / 2;
        this.posY = screenHeight;
        this.scrollY = screenHeight - 5;
        loadGameId();
        this.sceneBg = GameInterface.loadImage("sb1");
        this.sceneFlash = GameInterface.loadImage("sb2");
        this.sceneBeam = GameInterface.loadImage("sb3");
        this.scenePlayer = GameInterface.loadImage("player3");
        // savedLevel is read here before state 0 reloads it from the record store, so this uses
        // whatever the inherited field already holds. State 0 repeats the same check after
        // loading.
        if (savedLevel > 0) {
            this.menuIndex = 5;
        }
        this.splashImage = GameInterface.loadImage("mt");
        this.logoImage = GameInterface.loadImage("logo2");

        playMusic("1", 1);

        loadMenuImages();
    }

    /**
     * Loaded when menu entry 0 or 5 is chosen. releaseRoleImages later clears five of these;
     * dialogImage and dialogTipImage stay until update drops every image.
     */
    private void loadRoleImages() {
        this.roleBgImage = GameInterface.loadImage("startBg1");
        this.roleSheetImage = GameInterface.loadImage("startBg2");
        this.roleFrameImage = GameInterface.loadImage("startBg3");
        this.roleCursorImage = GameInterface.loadImage("menu");
        this.dialogImage = GameInterface.loadImage("addBorder");
        this.dialogTipImage = GameInterface.loadImage("addTip");
        this.roleDescImage = GameInterface.loadImage("roleDes");
    }

    /**
     * Runs when leaving role selection with the left soft key, and again in the final cleanup
     * before World is built.
     */
    private void releaseRoleImages() {
        this.roleBgImage = null;
        this.roleSheetImage = null;
        this.roleFrameImage = null;
        this.roleCursorImage = null;
        this.roleDescImage = null;
    }

    /**
     * Runs on every return to the menu. It also replaces fadeLayer with a new blank full-screen
     * image.
     */
    private void loadMenuImages() {
        this.fadeLayer = Image.createImage(screenWidth, screenHeight);
        this.backgroundImage = GameInterface.loadImage("bg");
        this.selectImage = GameInterface.loadImage("select");
        this.menuItemsImage = GameInterface.loadImage("menu2");
        this.submenuBgImage = GameInterface.loadImage("allMenuBg");
        this.backImage = GameInterface.loadImage("back");
        this.skipImage = GameInterface.loadImage("skip");
    }

    /**
     * skipImage and submenuBgImage's siblings aside, this clears the menu images before role
     * selection. skipImage is left in place for later screens.
     */
    private void releaseMenuImages() {
        this.backgroundImage = null;
        this.selectImage = null;
        this.scrollImage = null;
        this.overlayImage = null;
        this.menuItemsImage = null;
        this.submenuBgImage = null;
        this.backImage = null;
    }

    /**
     * Clears the screen to white, then draws only what the current state needs. All images used by
     * a state must have been loaded by the transition into it, or drawing fails on a null image.
     */
    @Override
    public final void drawScreen(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, screenWidth, screenHeight);
        switch (this.state) {
            case 1:
                g.drawImage(this.backgroundImage, 0, 0, 0);
                if (this.blinkOn) {
                    // blinkOn is flipped by update in state 1 every 10 updates.
                    g.drawImage(this.blinkImage, 80, 260, 0);
                }
                break;
            case 2:
                g.drawImage(this.backgroundImage, 0, 0, 0);
                // Centres the menu strip, with >> 1 as a halving of the non-negative width
                // difference. Passing menuIndex as the last argument makes the strip follow the
                // selection.
                drawTileGridAlpha(this.menuItemsImage, 0, (screenWidth - this.menuItemsImage.getWidth() + 10) >> 1, 171, 76, 19, this.menuIndex, g);
                // The selection bar follows menuAnimPhase. In phase 0 it moves down by offsetY. In
                // phase 1 it is shifted right by offsetX. In phase 2 its x is offsetX itself,
                // running from -100 back toward 0.
                if (this.menuAnimPhase == 0) {
                    drawTileGridAlpha(this.selectImage, 0, (screenWidth - this.selectImage.getWidth()) >> 1, this.offsetY + 155, 170, 17, 0, g);
                } else if (this.menuAnimPhase == 1) {
                    drawTileGridAlpha(this.selectImage, 0, ((screenWidth - this.selectImage.getWidth()) >> 1) + this.offsetX, this.offsetY + 155, 170, 17, 1, g);
                } else if (this.menuAnimPhase == 2) {
                    drawTileGridAlpha(this.selectImage, 0, this.offsetX, 155, 170, 17, 1, g);
                }
                break;
            case 3:
                g.drawImage(this.submenuBgImage, 0, 0, 0);
                drawTileGridAlpha(this.menuItemsImage, 0, (screenWidth - this.menuItemsImage.getWidth()) / 2, 20, 76, 19, 1, g);
                // The settings picture is centred. setupImage is loaded only when menu entry 1 is
                // chosen.
                g.drawImage(this.setupImage, (screenWidth - this.setupImage.getWidth()) / 2, (screenHeight - this.setupImage.getHeight()) / 2, 0);
                // skipImage is used here as a marker. Its y (135 or 165) shows whether sound is on
                // or off.
                if (isSoundEnabled()) {
                    g.drawImage(this.skipImage, 55, 135, 0);
                } else {
                    g.drawImage(this.skipImage, 55, 165, 0);
                }
                g.drawImage(this.backImage, screenWidth - this.backImage.getWidth(), screenHeight - this.backImage.getHeight(), 0);
                break;
            case 4:
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                // The scrolling image moves up as update lowers scrollY in state 4, and the
                // overlay is drawn on top of it.
                g.drawImage(this.scrollImage, 10, this.scrollY, 0);
                g.drawImage(this.overlayImage, 0, 0, 0);
                g.drawImage(this.skipImage, screenWidth - this.skipImage.getWidth(), screenHeight - this.skipImage.getHeight(), 0);
                break;
            case 5:
                g.drawImage(this.submenuBgImage, 0, 0, 0);
                drawTileGridAlpha(this.menuItemsImage, 0, (screenWidth - this.menuItemsImage.getWidth()) / 2, 20, 76, 19, 3, g);
                g.drawImage(this.infoImage, (screenWidth - this.infoImage.getWidth()) / 2, (screenHeight - this.infoImage.getHeight()) / 2, 0);
                g.drawImage(this.backImage, screenWidth - this.backImage.getWidth(), screenHeight - this.backImage.getHeight(), 0);
                break;
            case 6:
                g.drawImage(this.submenuBgImage, 0, 0, 0);
                drawTileGridAlpha(this.menuItemsImage, 0, (screenWidth - this.menuItemsImage.getWidth()) / 2, 20, 76, 19, 2, g);
                g.drawImage(this.infoImage, (screenWidth - this.infoImage.getWidth()) / 2, (screenHeight - this.infoImage.getHeight()) / 2, 0);
                g.drawImage(this.backImage, screenWidth - this.backImage.getWidth(), screenHeight - this.backImage.getHeight(), 0);
                break;
            case 7:
                g.drawImage(this.roleBgImage, 0, 0, 0);
                // Phase 0 plays the role sheet animation by roleFrame; frame 2 draws nothing
                // extra. Phase 1 drops the frame image from offsetY -240 to 0.
                if (this.roleAnimPhase == 0) {
                    if (this.roleFrame == 0) {
                        drawTileGridAlpha(this.roleSheetImage, this.roleFrame, 0, 0, 90, 256, 0, g);
                    } else if (this.roleFrame == 1) {
                        drawTileGridAlpha(this.roleSheetImage, this.roleFrame, 42, 0, 96, 256, 0, g);
                    }
                } else if (this.roleAnimPhase == 1) {
                    drawTileGridAlpha(this.roleFrameImage, 0, 123, this.offsetY, 120, 219, 0, g);
                }
                break;
            case 8:
                g.drawImage(this.roleBgImage, 0, 0, 0);
                // Each role shows its own description tile (the last argument 0..3). The cursor
                // sits at a role-specific x: 155, 225, 45 and 95 for roles 0 to 3.
                switch (this.selectedRole) {
                    case 0:
                        drawTileGridAlpha(this.roleDescImage, 0, 40, 130, 240, 57, 0, g);
                        // In state 8, update makes tick cycle 1,2,3,4,0. The cursor is shown for 0
                        // and 1, which is two of every five updates, so it blinks.
                        if (this.tick < 2L) {
                            g.drawImage(this.roleCursorImage, 155, 100, 0);
                        }
                        break;
                    case 1:
                        drawTileGridAlpha(this.roleDescImage, 0, 40, 130, 240, 57, 1, g);
                        if (this.tick < 2L) {
                            g.drawImage(this.roleCursorImage, 225, 100, 0);
                        }
                        break;
                    case 2:
                        drawTileGridAlpha(this.roleDescImage, 0, 40, 130, 240, 57, 2, g);
                        if (this.tick < 2L) {
                            g.drawImage(this.roleCursorImage, 45, 100, 0);
                        }
                        break;
                    case 3:
                        drawTileGridAlpha(this.roleDescImage, 0, 40, 130, 240, 57, 3, g);
                        if (this.tick < 2L) {
                            g.drawImage(this.roleCursorImage, 95, 100, 0);
                        }
                        break;
                }
                break;
            case 10:
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                // The text climbs as offsetY falls. The background slides in from offsetX =
                // -screenWidth to 0.
                g.drawImage(this.introTextImage, 48, this.offsetY, 0);
                g.drawImage(this.introBgImage, this.offsetX, 0, 0);
                g.drawImage(this.skipImage, screenWidth - this.skipImage.getWidth(), screenHeight - this.skipImage.getHeight(), 0);
                break;
            case 11:
                g.drawImage(this.roleBgImage, 0, 0, 0);
                // States 11, 12, 13 and 25 draw their background under fadeLayer at fadeAlpha.
                // update moves the alpha up or down.
                fadeImage(this.fadeAlpha, this.fadeLayer, g);
                break;
            case 12:
                g.drawImage(this.roleBgImage, 0, 0, 0);
                fadeImage(this.fadeAlpha, this.fadeLayer, g);
                break;
            case 13:
                g.drawImage(this.sceneBg, 0, 0, 0);
                fadeImage(this.fadeAlpha, this.fadeLayer, g);
                break;
            case 14:
                g.drawImage(this.sceneBg, 0, 0, 0);
                drawTileGridAlpha(this.scenePlayer, 0, this.posX, this.posY, 36, 53, 0, g);
                // In state 14, tick cycles 1..9,0. The six flashes show for tick 0..3, which is
                // four of every ten updates.
                if (this.tick < 4L) {
                    g.drawImage(this.sceneFlash, 77, 20, 0);
                    g.drawImage(this.sceneFlash, 230, 20, 0);
                    g.drawImage(this.sceneFlash, 77, 125, 0);
                    g.drawImage(this.sceneFlash, 230, 125, 0);
                    g.drawImage(this.sceneFlash, 77, 232, 0);
                    g.drawImage(this.sceneFlash, 230, 232, 0);
                }
                break;
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
                // States 15 to 22 share this drawing. The movement and beamFrame changes come only
                // from update.
                g.drawImage(this.sceneBg, 0, 0, 0);
                drawTileGridAlpha(this.scenePlayer, 0, this.posX, this.posY, 36, 53, 0, g);
                // The beam is drawn 8 pixels right of the sprite and 41 pixels down, using the
                // frame chosen in state 20.
                drawTileGridAlpha(this.sceneBeam, this.beamFrame, this.posX + 8, this.posY + 41, 15, 38, 0, g);
                break;
            case 23:
                g.drawImage(this.sceneBg, 0, 0, 0);
                // animCounter cycles 1..9,0 in states 23 and 24, so the full-screen flash shows
                // four of every ten updates.
                if (this.animCounter < 4) {
                    g.drawImage(this.sceneFlash, 0, 0, 0);
                }
                // After the swap in state 22 the sprite sheet uses 109x39 tiles. State 23 uses
                // tile 0 and state 24 uses tile 1.
                drawTileGridAlpha(this.scenePlayer, 0, this.posX, this.posY, 109, 39, 0, g);
                g.drawImage(this.sceneBeam, this.posX + 50, this.posY + 20, 0);
                break;
            case 24:
                g.drawImage(this.sceneBg, 0, 0, 0);
                if (this.animCounter < 4) {
                    g.drawImage(this.sceneFlash, 0, 0, 0);
                }
                drawTileGridAlpha(this.scenePlayer, 0, this.posX, this.posY, 109, 39, 1, g);
                break;
            case 25:
                g.drawImage(this.sceneBg, 0, 0, 0);
                fadeImage(this.fadeAlpha, this.fadeLayer, g);
                break;
            case 26:
                g.drawImage(this.roleBgImage, 0, 0, 0);
                // Dialog states 26 to 29 draw the same backdrop: the base frame tile 1, then every
                // role whose saveBufferA flag is 1, then the selected role on top. After that
                // comes a centred dialog with a state-specific message.
                drawTileGridAlpha(this.roleFrameImage, 1, 97, 0, 120, 219, 0, g);
                for (int role = 0; role < 4; role++) {
                    if (saveBufferA[role] == 1) {
                        switch (role) {
                            case 0:
                                drawTileGridAlpha(this.roleFrameImage, 0, 97, 0, 120, 219, 0, g);
                                break;
                            case 1:
                                drawTileGridAlpha(this.roleSheetImage, 2, 122, 0, 118, 256, 0, g);
                                break;
                            case 2:
                                drawTileGridAlpha(this.roleSheetImage, 0, -9, 0, 118, 256, 0, g);
                                break;
                            case 3:
                                drawTileGridAlpha(this.roleSheetImage, 1, 17, 0, 118, 256, 0, g);
                        }
                    }
                }
                switch (this.selectedRole) {
                    case 0:
                        drawTileGridAlpha(this.roleFrameImage, 0, 97, 0, 120, 219, 0, g);
                        break;
                    case 1:
                        drawTileGridAlpha(this.roleSheetImage, 2, 122, 0, 118, 256, 0, g);
                        break;
                    case 2:
                        drawTileGridAlpha(this.roleSheetImage, 0, -9, 0, 118, 256, 0, g);
                        break;
                    case 3:
                        drawTileGridAlpha(this.roleSheetImage, 1, 17, 0, 118, 256, 0, g);
                }
                // The dialog is centred. The message below it is drawn in white at a fixed offset
                // from the dialog's top.
                g.drawImage(this.dialogImage, (screenWidth - this.dialogImage.getWidth()) / 2, (screenHeight - this.dialogImage.getHeight()) / 2, 0);
                g.setColor(16777215);
                g.drawString("请稍等…", screenWidth / 2 - 30, (screenHeight - this.dialogImage.getHeight()) / 2 + 15, 0);
                break;
            case 27:
                g.drawImage(this.roleBgImage, 0, 0, 0);
                drawTileGridAlpha(this.roleFrameImage, 1, 97, 0, 120, 219, 0, g);
                for (int role = 0; role < 4; role++) {
                    if (saveBufferA[role] == 1) {
                        switch (role) {
                            case 0:
                                drawTileGridAlpha(this.roleFrameImage, 0, 97, 0, 120, 219, 0, g);
                                break;
                            case 1:
                                drawTileGridAlpha(this.roleSheetImage, 2, 122, 0, 118, 256, 0, g);
                                break;
                            case 2:
                                drawTileGridAlpha(this.roleSheetImage, 0, -9, 0, 118, 256, 0, g);
                                break;
                            case 3:
                                drawTileGridAlpha(this.roleSheetImage, 1, 17, 0, 118, 256, 0, g);
                        }
                    }
                }
                switch (this.selectedRole) {
                    case 0:
                        drawTileGridAlpha(this.roleFrameImage, 0, 97, 0, 120, 219, 0, g);
                        break;
                    case 1:
                        drawTileGridAlpha(this.roleSheetImage, 2, 122, 0, 118, 256, 0, g);
                        break;
                    case 2:
                        drawTileGridAlpha(this.roleSheetImage, 0, -9, 0, 118, 256, 0, g);
                        break;
                    case 3:
                        drawTileGridAlpha(this.roleSheetImage, 1, 17, 0, 118, 256, 0, g);
                }
                g.drawImage(this.dialogImage, (screenWidth - this.dialogImage.getWidth()) / 2, (screenHeight - this.dialogImage.getHeight()) / 2, 0);
                g.setColor(16777215);
                g.drawString(new StringBuffer("您还需要选定").append(this.rolesRemaining).append("个少女角色才").toString(), 5, (screenHeight - this.dialogImage.getHeight()) / 2 + 5, 0);
                g.drawString("能开始游戏", 5, (screenHeight - this.dialogImage.getHeight()) / 2 + 25, 0);
                break;
            case 28:
                g.drawImage(this.roleBgImage, 0, 0, 0);
                drawTileGridAlpha(this.roleFrameImage, 1, 97, 0, 120, 219, 0, g);
                for (int role = 0; role < 4; role++) {
                    if (saveBufferA[role] == 1) {
                        switch (role) {
                            case 0:
                                drawTileGridAlpha(this.roleFrameImage, 0, 97, 0, 120, 219, 0, g);
                                break;
                            case 1:
                                drawTileGridAlpha(this.roleSheetImage, 2, 122, 0, 118, 256, 0, g);
                                break;
                            case 2:
                                drawTileGridAlpha(this.roleSheetImage, 0, -9, 0, 118, 256, 0, g);
                                break;
                            case 3:
                                drawTileGridAlpha(this.roleSheetImage, 1, 17, 0, 118, 256, 0, g);
                        }
                    }
                }
                switch (this.selectedRole) {
                    case 0:
                        drawTileGridAlpha(this.roleFrameImage, 0, 97, 0, 120, 219, 0, g);
                        break;
                    case 1:
                        drawTileGridAlpha(this.roleSheetImage, 2, 122, 0, 118, 256, 0, g);
                        break;
                    case 2:
                        drawTileGridAlpha(this.roleSheetImage, 0, -9, 0, 118, 256, 0, g);
                        break;
                    case 3:
                        drawTileGridAlpha(this.roleSheetImage, 1, 17, 0, 118, 256, 0, g);
                }
                g.drawImage(this.dialogImage, (screenWidth - this.dialogImage.getWidth()) / 2, (screenHeight - this.dialogImage.getHeight()) / 2, 0);
                g.setColor(16777215);
                g.drawString("该角色已选请选择其他角色。", 10, (screenHeight - this.dialogImage.getHeight()) / 2 + 20, 0);
                break;
            case 29:
                g.drawImage(this.roleBgImage, 0, 0, 0);
                drawTileGridAlpha(this.roleFrameImage, 1, 97, 0, 120, 219, 0, g);
                for (int role = 0; role < 4; role++) {
                    if (saveBufferA[role] == 1) {
                        switch (role) {
                            case 0:
                                drawTileGridAlpha(this.roleFrameImage, 0, 97, 0, 120, 219, 0, g);
                                break;
                            case 1:
                                drawTileGridAlpha(this.roleSheetImage, 2, 122, 0, 118, 256, 0, g);
                                break;
                            case 2:
                                drawTileGridAlpha(this.roleSheetImage, 0, -9, 0, 118, 256, 0, g);
                                break;
                            case 3:
                                drawTileGridAlpha(this.roleSheetImage, 1, 17, 0, 118, 256, 0, g);
                        }
                    }
                }
                switch (this.selectedRole) {
                    case 0:
                        drawTileGridAlpha(this.roleFrameImage, 0, 97, 0, 120, 219, 0, g);
                        break;
                    case 1:
                        drawTileGridAlpha(this.roleSheetImage, 2, 122, 0, 118, 256, 0, g);
                        break;
                    case 2:
                        drawTileGridAlpha(this.roleSheetImage, 0, -9, 0, 118, 256, 0, g);
                        break;
                    case 3:
                        drawTileGridAlpha(this.roleSheetImage, 1, 17, 0, 118, 256, 0, g);
                }
                g.drawImage(this.dialogImage, (screenWidth - this.dialogImage.getWidth()) / 2, (screenHeight - this.dialogImage.getHeight()) / 2, 0);
                g.setColor(16777215);
                g.drawString("激活失败！", screenWidth / 2 - 30, (screenHeight - this.dialogImage.getHeight()) / 2 + 15, 0);
                break;
            case 88:
                try {
                    // The ConnectionNotFoundException is only printed, and the MIDlet shuts down on
                    // both paths.
                    Midlet.instance.platformRequest("http://wap.portal.example/game/home.do?fr=yxzx");
                } catch (ConnectionNotFoundException e1) {
                    e1.printStackTrace();
                }
                Midlet.shutdownInstance();
                break;
        }
    }

    @Override
    public final void handleKeyPressed(int keyCode) {
        // Raw key codes are mapped first, so the cases below compare against the mapped key
        // constants.
        int key = GameInterface.mapDigitKey(keyCode);
        // Any key during states 17 to 23 skips the rest of the cinematic straight to the menu and
        // drops the scene images. States 15, 16, 24 and 25 are not in this range and ignore keys.
        if ((this.state > 16) && (this.state < 24)) {
            this.sceneBg = null;
            this.sceneFlash = null;
            this.sceneBeam = null;
            this.scenePlayer = null;

            loadMenuImages();
            this.state = 2;
        } else {
            switch (this.state) {
                case 1:
                    // Any key leaves the blinking title screen. The background is dropped here and
                    // reloaded by loadMenuImages.
                    this.splashImage = null;
                    this.logoImage = null;
                    this.backgroundImage = null;
                    loadMenuImages();
                    this.menuTimer = 0;
                    this.state = 2;
                    break;
                case 2:
                    // Keys are ignored while the selector animation runs, so each move finishes
                    // before the next one starts.
                    if (!this.menuAnimating) {
                        switch (key) {
                            case KEY_FIRE:
                                switch (this.menuIndex) {
                                    // Entry 0 starts a new game at level 0. Only entry 5 sets another
                                    // startLevel.
                                    case 0:
                                        this.startLevel = 0;
                                        releaseMenuImages();
                                        loadRoleImages();
                                        this.roleAnimPhase = 0;
                                        this.selectedRole = 0;
                                        this.state = 8;
                                        break;
                                    case 1:
                                        // The settings picture is loaded only on entry. The right
                                        // soft key in state 3 clears it again.
                                        this.setupImage = GameInterface.loadImage("setUp");
                                        this.state = 3;
                                        break;
                                    case 2:
                                        // Help (state 6) and about (state 5) share infoImage.
                                        // Their back handlers clear it.
                                        this.infoImage = GameInterface.loadImage("helpFont");
                                        this.state = 6;
                                        break;
                                    case 3:
                                        this.infoImage = GameInterface.loadImage("about");
                                        this.state = 5;
                                        break;
                                    case 4:
                                        Midlet.shutdownInstance();
                                        break;
                                    case 5:
                                        this.startLevel = savedLevel;
                                        System.out.println("continue lev is " + this.startLevel);

                                        releaseMenuImages();
                                        loadRoleImages();
                                        this.roleAnimPhase = 0;
                                        this.selectedRole = 0;
                                        this.state = 8;
                                }

                                break;
                            case KEY_RIGHT:
                                // Right and Left start the selector animation and wrap the index
                                // around 0..5. For example, Right from 5 gives 0 and Left from 0
                                // gives 5.
                                this.menuAnimating = true;

                                this.menuIndex += 1;
                                if (this.menuIndex > this.maxMenuIndex) {
                                    this.menuIndex = 0;
                                }
                                break;
                            case KEY_LEFT:
                                this.menuAnimating = true;

                                this.menuIndex -= 1;
                                if (this.menuIndex < 0) {
                                    this.menuIndex = this.maxMenuIndex;
                                }
                                break;
                        }

                    }

                    break;
                case 3:
                    switch (key) {
                        case KEY_SOFT_RIGHT:
                            // The right soft key leaves settings and drops setupImage.
                            this.setupImage = null;
                            this.state = 2;
                            break;
                        case KEY_UP:
                        case KEY_DOWN:
                            // Up and Down both toggle sound.
                            if (isSoundEnabled())
                                setSoundEnabled(false, "1");
                            else
                                setSoundEnabled(true, "1");
                    }

                    break;
                case 4:
                    switch (key) {
                        case KEY_SOFT_RIGHT:
                            this.state = 2;
                    }

                    break;
                case 5:
                    switch (key) {
                        case KEY_SOFT_RIGHT:
                            this.infoImage = null;
                            this.state = 2;
                    }

                    break;
                case 6:
                    switch (key) {
                        case KEY_SOFT_RIGHT:
                            this.infoImage = null;
                            this.state = 2;
                    }

                    break;
                case 8:
                    switch (key) {
                        case KEY_SOFT_RIGHT:
                        case KEY_FIRE:
                            // Fire and the right soft key both confirm the role and go to state 9.
                            this.state = 9;
                            return;
                        case KEY_SOFT_LEFT:
                            releaseRoleImages();
                            loadMenuImages();
                            this.state = 2;
                            return;
                        case KEY_RIGHT:
                            // Role selection wraps around 0..3 in both directions.
                            this.selectedRole += 1;
                            if (this.selectedRole > 3)
                                this.selectedRole = 0;
                            GameInterface.resetCounters();
                            return;
                        case KEY_LEFT:
                            this.selectedRole -= 1;
                            if (this.selectedRole < 0)
                                this.selectedRole = 3;
                            GameInterface.resetCounters();
                    }

                    break;
                case 10:
                    switch (key) {
                        case KEY_SOFT_RIGHT:
                            // The right soft key skips the rest of the intro. The next update then
                            // builds the World.
                            this.running = false;
                    }

                    break;
                case 27:
                    // Any key closes the "more roles needed" dialog, advances to the next role
                    // with wraparound, and returns to role selection.
                    this.selectedRole += 1;

                    if (this.selectedRole > 3)
                        this.selectedRole = 0;
                    GameInterface.resetCounters();
                    this.state = 8;
                    break;
                case 28:
                    // Any key closes the "already chosen" and failure dialogs and returns to role
                    // selection with the same role.
                    GameInterface.resetCounters();
                    this.state = 8;
                    break;
                case 29:
                    GameInterface.resetCounters();
                    this.state = 8;
                    break;
            }

        }

    }

    @Override
    public final void handleKeyReleased(int keyCode) {
    }

    @Override
    public final void update() {
        // With running false, every image field is dropped and a World is built and made
        // RPGCanvas.currentScreen.
        if (!this.running) {
            this.backgroundImage = null;
            this.fadeLayer = null;
            this.menuItemsImage = null;
            this.backImage = null;
            this.infoImage = null;
            this.splashImage = null;
            this.logoImage = null;
            this.blinkImage = null;
            this.overlayImage = null;
            this.selectImage = null;
            this.setupImage = null;
            this.introBgImage = null;
            this.introTextImage = null;
            this.scrollImage = null;
            this.roleCursorImage = null;
            this.skipImage = null;
            this.roleBgImage = null;
            this.roleSheetImage = null;
            this.roleFrameImage = null;
            this.submenuBgImage = null;
            this.sceneBg = null;
            this.sceneFlash = null;
            this.sceneBeam = null;
            this.scenePlayer = null;
            this.dialogImage = null;
            this.dialogTipImage = null;

            releaseRoleImages();

            RPGCanvas.currentScreen = new World(this.selectedRole, this.startLevel);

        } else {

            // The state tests run top to bottom, mostly from higher to lower numbers. A change to
            // a state tested earlier waits for the next update. The changes 12→10, 11→7, 4→2 and
            // 7→8 go to states tested later, so the new state also takes its first step in the
            // same call.
            if (this.state == 25) {
                // Fades back to the menu: from 20 it takes 12 updates (20 + 12 × 20 = 260 ≥ 255).
                // Then the scene images are replaced by the menu images.
                this.fadeAlpha += 20;
                if (this.fadeAlpha >= 255) {
                    this.fadeAlpha = 20;
                    this.sceneBg = null;
                    this.sceneFlash = null;
                    this.sceneBeam = null;
                    this.scenePlayer = null;
                    loadMenuImages();
                    this.state = 2;
                }
            }

            if (this.state == 24) {
                // animCounter cycles 1..9,0, which times the flash in drawScreen.
                this.animCounter += 1;
                if (this.animCounter % 10 == 0) {
                    this.animCounter = 0;
                }

                // The sprite accelerates to the right while rising one pixel per update. It starts
                // left of -100 and leaves once it passes screenWidth + 100.
                this.posX += this.velocity;
                this.velocity += 1;
                this.posY -= 1;
                if (this.posX > screenWidth + 100) {
                    this.state = 25;
                }
            }
            if (this.state == 23) {
                this.animCounter += 1;
                if (this.animCounter % 10 == 0) {
                    this.animCounter = 0;
                }

                // The sprite accelerates to the left by 3 more each update and rises 4 per update,
                // until it is off-screen past -100.
                this.posX -= this.velocity;
                this.velocity += 3;
                this.posY -= 4;
                if (this.posX < -100) {
                    this.state = 24;
                    this.posY = 110;
                    this.velocity = 0;
                }
            }

            if (this.state == 21) {
                // The sprite shoots upward with speed growing by 10. From posY 220 with velocity 0
                // it goes 220, 210, 190, 160, 120, 70, 10, -60, -140, -230. It passes -150 on the
                // tenth update.
                this.posY -= this.velocity;
                this.velocity += 10;
                if (this.posY < -150) {
                    this.state = 22;
                    this.posX = screenWidth;
                    this.posY = 220;
                    this.velocity = 0;
                }
            }

            // Holds for 20 updates, switching the beam to tile 1 at 15 and tile 2 at 20, then
            // launches.
            if (this.state == 20) {
                this.animCounter += 1;
                if (this.animCounter == 15) {
                    this.beamFrame = 1;
                }
                if (this.animCounter == 20) {
                    this.beamFrame = 2;
                    this.animCounter = 0;
                    this.state = 21;
                }

            }

            // States 16 to 19 shake the sprite: +2, then −2 and −2 five updates apart, then +2.
            // The net offset is zero.
            if (this.state == 19) {
                this.animCounter += 1;
                if (this.animCounter == 5) {
                    this.animCounter = 0;
                    this.posX += 2;
                    this.state = 20;
                }

            }

            if (this.state == 18) {
                this.animCounter += 1;
                if (this.animCounter == 5) {
                    this.animCounter = 0;
                    this.posX -= 2;
                    this.state = 19;
                }

            }

            if (this.state == 17) {
                this.animCounter += 1;
                if (this.animCounter == 5) {
                    this.animCounter = 0;
                    this.posX -= 2;
                    this.state = 18;
                }

            }

            if (this.state == 16) {
                this.posX += 2;
                this.state = 17;
            }

            if (this.state == 15) {
                // The sprite rises 5 pixels per update from the bottom edge until posY ≤ 220.
                this.posY -= 5;

                if (this.posY <= 220)
                    this.state = 16;
            }

            if (this.state == 14) {
                // tick wraps every 10 updates and bumps animCounter. After three wraps (30
                // updates) the flight starts.
                this.tick += 1L;
                if (this.tick % 10L == 0L) {
                    this.tick = 0L;
                    this.animCounter += 1;
                }
                if (this.animCounter == 3) {
                    this.animCounter = 0;
                    this.state = 15;
                }
            }

            if (this.state == 22) {
                // fadeAlpha is 20 after state 13, so this step reaches 0 on its first update and
                // swaps to the second scene set immediately.
                this.fadeAlpha -= 20;
                if (this.fadeAlpha <= 0) {
                    this.fadeAlpha = 20;
                    this.sceneBg = loadImage("sb11");
                    this.sceneFlash = loadImage("sb22");
                    this.sceneBeam = loadImage("guang02");
                    this.scenePlayer = loadImage("sb33");
                    this.state = 23;
                }

            }

            if (this.state == 13) {
                // Fades in from 255 in steps of 20. It reaches -5 after 13 updates and then moves
                // to state 14.
                this.fadeAlpha -= 20;
                if (this.fadeAlpha <= 0) {
                    this.fadeAlpha = 20;

                    this.state = 14;
                }

            }

            if (this.state == 11) {
                // Same fade-in as state 13, but it ends in the role animation of state 7.
                this.fadeAlpha -= 20;
                if (this.fadeAlpha <= 0) {
                    this.fadeAlpha = 20;
                    this.state = 7;
                }

            }

            if (this.state == 12) {
                // Fades toward opaque over the role background. From 20 it reaches 260 in 12
                // updates and clamps to 255 before the intro.
                this.fadeAlpha += 20;
                if (this.fadeAlpha >= 255) {
                    this.fadeAlpha = 255;
                    this.state = 10;
                }

            }

            if (this.state == 10) {
                // The background slides right one pixel per update and stops at 0. The text climbs
                // one pixel every fifth update. The intro ends when both have arrived. For
                // example, if screenHeight were 320, that takes 220 × 5 = 1100 updates.
                this.offsetX += 1;
                if (this.offsetX >= 0) {
                    this.offsetX = 0;
                }
                this.scrollDelay++;
                if (this.scrollDelay >= 5) {
                    this.offsetY -= 1;
                    this.scrollDelay = 0;
                }
                if ((this.offsetY <= 100) && (this.offsetX == 0)) {
                    this.running = false;
                }
            }

            if (this.state == 9) {
                // tick is never negative here, so the block below runs on the first update in
                // state 9. loadingBlink flips only when tick is a multiple of 3.
                this.tick += 1L;
                if (this.tick % 3L == 0L)
                    this.loadingBlink = (!this.loadingBlink);

                if (this.tick >= 0L)
                {
                    // Start positions for the intro: the background fully off to the left and the
                    // text just below the screen.
                    this.offsetX = (-screenWidth);
                    this.offsetY = screenHeight;

                    // Only startLevel 0 plays the intro (state 12, then 10). A nonzero startLevel,
                    // copied from savedLevel by menu entry 5, goes straight to the World.
                    if (this.startLevel == 0) {
                        this.introTextImage = loadImage("startFont");
                        this.introBgImage = loadImage("startBg");
                        this.skipImage = loadImage("tip2");

                        this.state = 12;
                    }
                    else {
                        this.running = false;
                    }

                    // Stores the current time in the inherited timestamp field, and resets tick
                    // for the next state.
                    timestamp = System.currentTimeMillis();
                    this.tick = 0L;
                }
            }

            if (this.state == 0) {
                // The splash stays for 31 updates before the save data is read.
                this.tick += 1L;
                if (this.tick > 30L) {
                    this.tick = 0L;
                    this.splashImage = null;
                    this.logoImage = null;

                    // Read the saved role unlocks and progress; a fresh record is written when reading fails.
                    boolean loaded;
                    RecordStore record = null;
                    try {
                        // Record 1 of "fj_1" holds 8 bytes: 4 role flags in saveBufferA, 3 bytes
                        // in saveBufferB, then savedLevel. A missing store or record, or too
                        // little data for the final readByte, throws and leads to writing a fresh
                        // record.
                        record = RecordStore.openRecordStore("fj_1", false);
                        byte[] data = record.getRecord(1);
                        ByteArrayInputStream byteInput = new ByteArrayInputStream(data);
                        DataInputStream dataInput = new DataInputStream(byteInput);

                        saveBufferA = new byte[4];
                        saveBufferB = new byte[3];
                        dataInput.read(saveBufferA);
                        dataInput.read(saveBufferB);

                        savedLevel = dataInput.readByte();

                        dataInput.close();
                        byteInput.close();
                        loaded = true;
                    } catch (Exception readError) {
                        loaded = false;
                    }
                    finally
                    {
                        if (record != null) {
                            try {
                                record.closeRecordStore();
                            }
                            catch (Exception closeError) {
                            }
                        }
                    }

                    if (!loaded) {
                        RecordStore newRecord = null;
                        try {
                            // The fresh record has the same 8-byte layout with every byte zero, so
                            // no role is unlocked and savedLevel is 0.
                            newRecord = RecordStore.openRecordStore("fj_1", true);
                            ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
                            DataOutputStream dataOutput = new DataOutputStream(byteOutput);

                            savedLevel = 0;

                            saveBufferA = new byte[4];
                            saveBufferB = new byte[3];

                            dataOutput.write(saveBufferA);
                            dataOutput.write(saveBufferB);

                            dataOutput.writeByte(savedLevel);

                            byte[] data = byteOutput.toByteArray();
                            newRecord.addRecord(data, 0, data.length);
                            byteOutput.close();
                            dataOutput.close();
                        } catch (Exception writeError) {
                            writeError.printStackTrace();
                        }
                        finally
                        {
                            if (newRecord != null) {
                                try {
                                    newRecord.closeRecordStore();
                                }
                                catch (Exception closeError) {
                                }
                            }
                        }
                    }

                    // A positive savedLevel preselects menu entry 5, whose action copies it
                    // into startLevel.
                    if (savedLevel > 0) {
                        this.menuIndex = 5;
                    }

                    this.splashImage = null;
                    this.logoImage = null;
                    this.backgroundImage = null;

                    // The cinematic images are loaded again here, since they may have been dropped
                    // by an earlier skip or fade. Then the fade-in of state 13 starts.
                    this.sceneBg = loadImage("sb1");
                    this.sceneFlash = loadImage("sb2");
                    this.sceneBeam = loadImage("sb3");
                    this.scenePlayer = loadImage("player3");

                    this.menuTimer = 0;
                    this.state = 13;
                }
            }

            if (this.state == 4) {
                // Scrolls one pixel per update and returns to the menu when the image reaches the
                // top.
                this.scrollY -= 1;
                if (this.scrollY <= 0) {
                    this.scrollY = (screenHeight - 5);

                    this.state = 2;
                }

            }

            if (this.state == 2) {
                // Idle cycle: menuTimer counts up every update until 30 and sets menuIdle. It then
                // counts once every four updates until 35, clears menuIdle and restarts from -100.
                // That is 130 updates before idle starts again.
                if (this.menuIdle) {
                    this.tick += 1L;
                    if (this.tick > 3L) {
                        this.tick = 0L;
                        this.menuTimer += 1;
                        if (this.menuTimer == 35) {
                            this.menuIdle = false;
                            this.menuTimer = -100;
                        }

                    }

                } else {
                    this.menuTimer += 1;
                    if (this.menuTimer == 30) {
                        this.menuIdle = true;
                        this.menuTimer = 30;
                    }
                }
                // Phase 0 moves down 4 per update until ≥ 24 (6 updates). Phase 1 moves right 30
                // per update until ≥ 200 (7 updates). Phase 2 starts at -100 and needs 5 updates
                // to reach 50 ≥ 40. Then the animation ends and input is accepted again.
                if (this.menuAnimating) {
                    if (this.menuAnimPhase == 0) {
                        this.offsetY += 4;
                        if (this.offsetY >= 24) {
                            this.menuAnimPhase = 1;
                            this.offsetY = 22;
                        }
                    } else if (this.menuAnimPhase == 1) {
                        this.offsetX += 30;
                        if (this.offsetX >= 200) {
                            this.offsetX = -100;
                            this.menuAnimPhase = 2;
                        }
                    }
                    else if (this.menuAnimPhase == 2) {
                        this.offsetX += 30;
                        if (this.offsetX >= 40) {
                            this.menuAnimPhase = 0;
                            this.offsetX = 0;
                            this.offsetY = 0;
                            this.menuAnimating = false;
                        }
                    }
                }

            }

            if (this.state == 1) {
                // Adding 3 per update and resetting at 30 flips blinkOn every 10 updates.
                this.menuTimer += 3;
                if (this.menuTimer >= 30) {
                    this.blinkOn = (!this.blinkOn);

                    this.menuTimer = 0;
                }
            }
            if (this.state == 7) {
                // A new roleFrame comes every third update, looping 0..2. After two full loops,
                // the frame image starts dropping from -240.
                if (this.roleAnimPhase == 0) {
                    this.tick += 1L;
                    if (this.tick > 2L) {
                        this.tick = 0L;
                        this.roleFrame += 1;
                        if (this.roleFrame > 2) {
                            this.roleFrame = 0;
                            this.roleLoopCount += 1;
                            if (this.roleLoopCount == 2) {
                                this.roleLoopCount = 0;
                                this.roleAnimPhase = 1;
                                this.offsetY = -240;
                            }
                        }

                    }

                }
                else if (this.roleAnimPhase == 1) {
                    // The drop ends on exact equality with 0, which works because -240 is a
                    // multiple of 30. Other start or step values could skip past 0.
                    this.offsetY += 30;
                    if (this.offsetY == 0) {
                        this.roleAnimPhase = 0;
                        this.state = 8;
                    }
                }

            }

            if (this.state == 8) {
                // tick counts 1..4 and then wraps to 0 on the fifth update, pacing the cursor
                // blink in drawScreen.
                this.tick += 1L;
                if (this.tick > 4L) {
                    this.tick = 0L;
                }
            }
        }
    }

    /**
     * Tries the SMS activation, waits two seconds, then sets state from this thread. On success
     * the selected role is unlocked and saved. Once fewer than three roles remain locked, all four
     * are unlocked and the game starts through state 9. On failure it goes to state 29.
     */
    @Override
    public final void run() {
        // sendSms is tried only when free memory is under 30,000,000 bytes. Otherwise activation
        // counts as failed.
        boolean activated = Runtime.getRuntime().freeMemory() < 30000000L ?
              GameInterface.sendSms() : false;
        try {
            Thread.sleep(2000L);
        } catch (Exception sleepError) {
            sleepError.printStackTrace();
        }
        if (activated) {
            // Marks the selected role as unlocked and saves. If that role was already unlocked,
            // the count below does not grow.
            saveBufferA[this.selectedRole] = 1;
            GameInterface.saveGameData();

            int unlockedCount = 0;
            for (int role = 0; role < 4; role++) {
                if (saveBufferA[role] == 1) {
                    unlockedCount++;
                }
            }
            // For example, with flags {1,0,0,0} and role 2 chosen, the count is 2 and
            // rolesRemaining is 1. The state 27 dialog then asks for one more role.
            this.rolesRemaining = (3 - unlockedCount);
            if (unlockedCount < 3) {
                this.state = 27;
                return;
            }

            // Three unlocked roles are enough to unlock all four, so state 9 can start the game.
            for (int role = 0; role < 4; role++) {
                saveBufferA[role] = 1;
            }
            GameInterface.saveGameData();

            this.state = 9;
            return;
        }

        // A failed or skipped activation shows the failure dialog. Any key returns to role
        // selection.
        this.state = 29;
    }

}
