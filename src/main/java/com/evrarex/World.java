/*
 * Each update scrolls the background, releases 24 enemies one every 25 frames and then the level's
 * boss, moves the player, the sprites and the enemy bullets, and drops whatever is finished or off
 * the screen. Sprites, enemy bullets and the boss flags sit in static fields that startLevel
 * replaces. Once the boss is beaten, the player is sent on its exit flight. When it has left the
 * screen, the level number rises and is saved, and a fresh level starts with the player respawned.
 */
package com.evrarex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import java.util.Vector;

/**
 * The play screen: one level of enemies entering from the top, then the level's boss. Beating the
 * boss flies the player off the screen into the next level, which is saved as savedLevel so
 * that the menu's continue entry resumes it.
 */
public final class World extends GameInterface {
	public static Image[] bulletImages;
	public static Image effectImageA, effectImageB, effectImageC;
	public static Image deathImage, explosionImage, largeExplosionImage;
	public static Image diagonalEnemyImage, shooterEnemyImage;
	/**
	 * Holds only OtherSprite objects, since update and drawScreen cast every element; startLevel
	 * swaps in a new Vector.
	 */
	public static Vector sprites;
	public static PlayerSprite player;
	/**
	 * STATE_ACTIVE while playing, 4 once the last life is lost, STATE_MAX while play holds after
	 * a refused pickup.
	 */
	public static int gameState;
	public static int playerDown;

	public static final int STATE_GAME_OVER = 4;

	/**
	 * Per enemy type from 5 to 17: its image in enemyImages, its speed and its health. enemy2 is
	 * the turret's body.
	 */
	private static final byte[] ENEMY_IMAGE = { 0, 0, 2, 1, 1, 6, 3, 3, 4, 4, 7, 5, 5 };
	/**
	 * Type 7 reads index 2 of each table: image enemy2, speed 2 and health 100.
	 */
	private static final byte[] ENEMY_SPEED = { 3, 3, 2, 3, 3, 2, 3, 3, 3, 3, 2, 2, 2 };
	private static final short[] ENEMY_HEALTH = { 4, 4, 100, 6, 6, 150, 6, 6, 8, 8, 200, 12, 12 };
	/** The order the enemies of a level enter in. */
	private static final byte[] ENEMY_ORDER = { 5, 6, 13, 8, 14, 9, 16, 11, 5, 12, 6, 17 };
	/** The boss of each level, in turn. */
	private static final byte[] BOSS_ORDER = { 7, 10, 15 };
	/**
	 * spawned runs from 0 to 24: calls 0 to 23 bring enemies, call 24 brings the boss, and at 25
	 * spawning stops.
	 */
	private static final int ENEMIES_PER_LEVEL = 24;
	/**
	 * The first enemy comes on the 25th update and the boss on the 625th.
	 */
	private static final int SPAWN_INTERVAL = 25;

	private Image[] enemyImages;
	private Image backgroundImage;
	private int level;
	private int spawnTick;
	private int spawned;
	private int scrollY;
	private boolean levelCleared;

	public World(int role, int startLevel) {
		this.level = startLevel;
		bulletImages = new Image[10];
		for (int b = 0; b < 10; b++) {
			// Role 1's shots are beam strips instead of single shots.
			bulletImages[b] = loadImage((role == 1 && b < 3 ? "beam" : "bullet") + b);
		}
		effectImageA = loadImage("effectA");
		effectImageB = loadImage("effectB");
		effectImageC = loadImage("effectC");
		deathImage = loadImage("death");
		explosionImage = loadImage("explosion");
		largeExplosionImage = loadImage("bigExplosion");
		diagonalEnemyImage = loadImage("item1");
		shooterEnemyImage = loadImage("item2");
		this.enemyImages = new Image[8];
		for (int e = 0; e < 8; e++) {
			this.enemyImages[e] = loadImage("enemy" + e);
		}
		this.backgroundImage = loadImage("gameBg");
		startLevel();
		player = new PlayerSprite(role);
		gameState = STATE_ACTIVE;
		playerDown = 0;
	}

	/**
	 * Clears the sprites, the enemy bullets and the boss flags, and restarts the enemies, for a
	 * new level.
	 */
	private void startLevel() {
		sprites = new Vector();
		OtherSprite.bullets = new Vector();
		OtherSprite.leftScreen = false;
		OtherSprite.engaged = false;
		OtherSprite.bossDefeated = false;
		this.spawnTick = 0;
		this.spawned = 0;
		this.levelCleared = false;
	}

	/**
	 * Enemies enter at a random x just above the screen; the boss enters in the middle.
	 */
	private void spawnEnemy(int type) {
		OtherSprite enemy = new OtherSprite(type, this.enemyImages[ENEMY_IMAGE[type - 5]], 0, 0,
				ENEMY_SPEED[type - 5], ENEMY_HEALTH[type - 5]);
		// This runs before spawned++, so spawned equals 24 only for the boss, which is centred: on
		// a 240-wide screen a 40-wide sprite gets x 100.
		if (this.spawned < ENEMIES_PER_LEVEL) {
			enemy.x = randomInt(screenWidth - enemy.width);
		} else {
			enemy.x = (screenWidth - enemy.width) / 2;
		}
		sprites.addElement(enemy);
	}

	/**
	 * A sprite is off the screen once its box has left the sides or the bottom, or at x -100,
	 * where a dead boss is parked.
	 */
	private static boolean isOffScreen(RPGSprite s) {
		// The top is not tested, so an enemy entering from above with its bottom edge at y 0 stays
		// in the list.
		return s.x <= -100 || s.x + s.width <= 0 || s.x >= screenWidth || s.y - s.height >= screenHeight;
	}

	@Override
	public void update() {
		// Game over and the pause after a refused pickup freeze everything, background included,
		// until a key is pressed.
		if (gameState != STATE_ACTIVE) {
			return;
		}
		// Wraps at screenHeight, so the two copies drawScreen draws always cover the screen.
		this.scrollY = (this.scrollY + 1) % screenHeight;
		if (this.spawned <= ENEMIES_PER_LEVEL && ++this.spawnTick >= SPAWN_INTERVAL) {
			this.spawnTick = 0;
			if (this.spawned < ENEMIES_PER_LEVEL) {
				// ENEMY_ORDER has 12 entries, so a level's 24 enemies run through it twice.
				spawnEnemy(ENEMY_ORDER[this.spawned % ENEMY_ORDER.length]);
			} else {
				// Level 0 meets type 7, level 1 type 10, level 2 type 15, and level 3 type 7
				// again.
				spawnEnemy(BOSS_ORDER[this.level % BOSS_ORDER.length]);
			}
			this.spawned++;
		}

		player.update();
		// Walks backwards so that removing an element does not skip the next one.
		for (int s = sprites.size() - 1; s >= 0; s--) {
			OtherSprite sprite = (OtherSprite) sprites.elementAt(s);
			sprite.update();
			if (sprite.finished || isOffScreen(sprite)) {
				sprites.removeElementAt(s);
			}
		}
		for (int b = OtherSprite.bullets.size() - 1; b >= 0; b--) {
			Bullet bullet = (Bullet) OtherSprite.bullets.elementAt(b);
			bullet.run();
			if (bullet.isOffScreen()) {
				OtherSprite.bullets.removeElementAt(b);
			}
		}

		// The boss raises leftScreen once it has come in, and is engaged from then on.
		if (OtherSprite.leftScreen) {
			OtherSprite.resetFlags();
		}
		if (OtherSprite.bossDefeated && !this.levelCleared) {
			this.levelCleared = true;
			player.startExit();
		}
		// Runs once the exit flight is over: startLevel clears the sprites and bullets, so the
		// respawned player enters an empty screen and spawning starts again from the first enemy.
		if (player.offScreen) {
			this.level++;
			savedLevel = (byte) this.level;
			saveGameData();
			startLevel();
			player.respawn();
		}
	}

	@Override
	public void drawScreen(Graphics g) {
		// The second copy sits one screen below the first: with scrollY 100 on a 320-high screen
		// they start at -220 and 100.
		g.drawImage(this.backgroundImage, 0, this.scrollY - screenHeight, 0);
		g.drawImage(this.backgroundImage, 0, this.scrollY, 0);
		for (int s = 0; s < sprites.size(); s++) {
			((OtherSprite) sprites.elementAt(s)).draw(g);
		}
		for (int b = 0; b < OtherSprite.bullets.size(); b++) {
			((Bullet) OtherSprite.bullets.elementAt(b)).draw(g);
		}
		player.draw(g);

		g.setColor(16777215);
		g.drawString("分数 " + player.getScore(), 2, 2, 0);
		g.drawString("生命 " + player.getLives() + "  炸弹 " + player.getBombs(), 2, 4 + fontHeight, 0);
		if (gameState == STATE_GAME_OVER) {
			g.drawString("游戏结束", screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
		}
	}

	@Override
	public void handleKeyPressed(int keyCode) {
		int key = mapDigitKey(keyCode);
		if (gameState == STATE_GAME_OVER) {
			// Any key after game over leaves play for a GameStart; the tests then find state 2,
			// the menu.
			RPGCanvas.currentScreen = new GameStart(2);
		} else if (gameState == STATE_MAX) {
			// Any key closes the message and play goes on without the item.
			messageVisible = false;
			playerDown = 0;
			gameState = STATE_ACTIVE;
		} else {
			player.pressKey(key);
		}
	}

	@Override
	public void handleKeyReleased(int keyCode) {
		player.releaseMove(mapDigitKey(keyCode));
	}
}
