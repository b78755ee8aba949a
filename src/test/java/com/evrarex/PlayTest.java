/*
 * Plays the game through the GameTest helpers. It checks moving, each role's shots and bombs,
 * pickups and the refused-pickup pause, lives and game over, the boss and the saved level change,
 * and RPGSprite.collides. Most tests call ready first, then place enemies, pickups or enemy
 * bullets by hand and count frames.
 */
package com.evrarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/**
 * Play, jobs 10 to 12: moving, shots, bombs, pickups, lives and game over, the boss and the next
 * level; and the rules they rest on.
 */
public class PlayTest extends GameTest {

	/** Lets the player rise into place and its blinking end, with no enemies coming. */
	PlayerSprite ready(World world) throws Exception {
		set(world, "spawned", Integer.valueOf(99));
		// With spawned at 99, update's spawned <= 24 test fails, so no enemy or boss ever spawns;
		// the 80 frames then let the player settle.
		frames(80);
		World.sprites.removeAllElements();
		OtherSprite.bullets.removeAllElements();
		return World.player;
	}

	static Vector shots(PlayerSprite player) throws Exception {
		return (Vector) get(player, "bullets");
	}

	static int weaponLevel(PlayerSprite player) throws Exception {
		return ((Integer) get(player, "weaponLevel")).intValue();
	}

	/** An enemy that stands still, its bottom edge at y. */
	static OtherSprite enemy(int x, int y, int health) {
		OtherSprite enemy = new OtherSprite(OtherSprite.TYPE_GROUND_A, World.explosionImage, x, y, 0, health);
		World.sprites.addElement(enemy);
		return enemy;
	}

	@Test
	public void thePlayerMovesWithinTheScreenAndShootsAnEnemyDown() throws Exception {
		PlayerSprite player = ready(play(0));
		canvas.keyPressed(LEFT);
		// Sixty frames are enough to reach either side: x stops at 0 on the left and at 202 on the
		// right, the 240-wide screen less the player's 38.
		frames(60);
		assertEquals(0, player.getX());
		canvas.keyReleased(LEFT);
		canvas.keyPressed(GameInterface.KEY_DIGIT_6);
		frames(60);
		assertEquals(240 - 38, player.getX());
		canvas.keyReleased(GameInterface.KEY_DIGIT_6);
		frames(5);
		assertEquals("a release stops the move", 240 - 38, player.getX());

		// Placed at the player's x, above it, with 4 health: the straight shots kill it within 30
		// frames for 50 points, and its dying lasts under 8 frames.
		OtherSprite target = enemy(player.getX(), 150, 4);
		frames(30);
		assertTrue(target.isDying());
		assertEquals(50, player.getScore());
		frames(8);
		assertFalse("a dead enemy is dropped", World.sprites.contains(target));

		canvas.keyPressed(UP);
		frames(80);
		assertEquals("y is the bottom edge", 43, player.getY());
	}

	@Test
	public void eachRoleShootsItsOwnWay() throws Exception {
		for (int role = 0; role < 4; role++) {
			RPGCanvas.currentScreen = new World(role, 0);
			PlayerSprite player = ready((World) RPGCanvas.currentScreen);
			Vector shots = shots(player);
			if (role == 1) {
				// One beam that stays on the player.
				assertEquals(1, shots.size());
				canvas.keyPressed(LEFT);
				frames(5);
				canvas.keyReleased(LEFT);
				assertEquals(player.getX(), ((Bullet) shots.elementAt(0)).getX());
				continue;
			}
			shots.removeAllElements();
			frames(9);
			if (role == 0) {
				// Two straight shots every nine frames.
				assertEquals(2, shots.size());
				assertEquals(((Bullet) shots.elementAt(0)).getX(), ((Bullet) shots.elementAt(1)).getX());
			} else if (role == 2) {
				// Three ways: one straight, one to each side.
				assertEquals(3, shots.size());
				frames(1);
				int x = ((Bullet) shots.elementAt(0)).getX();
				assertTrue(((Bullet) shots.elementAt(1)).getX() < x);
				assertTrue(((Bullet) shots.elementAt(2)).getX() > x);
			} else {
				// A spread of one, two, then four shots as the weapon level grows.
				for (int level = 0; level <= 2; level++) {
					set(player, "weaponLevel", Integer.valueOf(level));
					// weaponLevel was set just above through reflection; levels 0, 1 and 2 give 1,
					// 2 and 4 shots in eight frames.
					shots.removeAllElements();
					frames(8);
					assertEquals(level == 2 ? 4 : level + 1, shots.size());
				}
			}
		}
	}

	@Test
	public void aBombClearsEnemyShotsAndHurtsEnemiesInEachRolesWay() throws Exception {
		for (int role = 0; role < 4; role++) {
			RPGCanvas.currentScreen = new World(role, 0);
			PlayerSprite player = ready((World) RPGCanvas.currentScreen);
			OtherSprite target = enemy(100, 60, 1000);
			OtherSprite.bullets.addElement(new Bullet(10, 100, Bullet.TYPE_6, 0, 0, 10, 100));
			// KEY_DIGIT_5 fires a bomb, taking the count from 3 to 2.
			press(GameInterface.KEY_DIGIT_5);
			assertEquals(2, player.getBombs());
			frames(60);
			assertEquals("role " + role, 0, OtherSprite.bullets.size());
			int health = ((Integer) get(target, "health")).intValue();
			assertTrue("role " + role + " health " + health, health <= 1000 - 80);
		}
		// The last World's player has two bombs left; FIRE spends them too, and none is left after
		// these presses.
		PlayerSprite player = World.player;
		press(FIRE);
		press(FIRE);
		press(FIRE);
		frames(60);
		press(FIRE);
		assertEquals("no bomb is left to fire", 0, player.getBombs());
	}

	@Test
	public void pickupsRaiseTheWeaponLevelOrAddABomb() throws Exception {
		PlayerSprite player = ready(play(2));
		// Each pickup lands on the player and is taken in one frame; the third finds weaponLevel
		// already at 2.
		for (int taken = 1; taken <= 3; taken++) {
			OtherSprite item = new OtherSprite(OtherSprite.TYPE_DIAGONAL, World.diagonalEnemyImage, player.getX(),
					player.getY(), 0, 0);
			World.sprites.addElement(item);
			frames(1);
			assertFalse(World.sprites.contains(item));
		}
		assertEquals("the weapon level stops at 2", 2, weaponLevel(player));
		// The shooter pickup adds a bomb instead, taking the count from 3 to 4.
		World.sprites.addElement(new OtherSprite(OtherSprite.TYPE_DIAGONAL_SHOOTER, World.shooterEnemyImage,
				player.getX(), player.getY(), 0, 0));
		frames(1);
		assertEquals(4, player.getBombs());
	}

	@Test
	public void aRefusedPickupHoldsPlayUntilAKey() throws Exception {
		PlayerSprite player = ready(play(0));
		// itemState 0 makes the pickup be refused; the finally block restores 1 for the other
		// tests.
		GameInterface.itemState = 0;
		try {
			World.sprites.addElement(new OtherSprite(OtherSprite.TYPE_DIAGONAL, World.diagonalEnemyImage,
					player.getX(), player.getY(), 0, 0));
			frames(1);
			assertEquals(GameInterface.STATE_MAX, World.gameState);
			assertEquals(1, World.playerDown);
			assertTrue(GameInterface.messageVisible);
			assertEquals(0, weaponLevel(player));
			int shotCount = shots(player).size();
			// update returns early while gameState is STATE_MAX, so no shot is added in 20 frames.
			frames(20);
			assertEquals("play holds", shotCount, shots(player).size());
			press(GameInterface.KEY_DIGIT_0);
			assertEquals(GameInterface.STATE_ACTIVE, World.gameState);
			assertFalse(GameInterface.messageVisible);
		} finally {
			GameInterface.itemState = 1;
		}
	}

	@Test
	public void hitsCostLivesAndTheLastEndsTheGameBackToTheMenu() throws Exception {
		PlayerSprite player = ready(play(3));
		OtherSprite.bullets.addElement(new Bullet(player.getX() + 10, player.getY() - 15, Bullet.TYPE_80, 0, 0, 0, 0));
		frames(2);
		assertFalse("explosions never hurt the player", (Boolean) get(player, "isHit"));
		// Four hits: the first three leave 2, 1 and 0 lives, each followed by 80 frames for the
		// player to come back, and the fourth ends the game.
		for (int lives = 3; lives >= 0; lives--) {
			OtherSprite.bullets.addElement(new Bullet(player.getX() + 10, player.getY() - 15, Bullet.TYPE_3, 0, 0,
					player.getX() + 10, player.getY() - 15));
			frames(1);
			assertTrue((Boolean) get(player, "isHit"));
			frames(16);
			if (lives > 0) {
				assertEquals(lives - 1, player.getLives());
				assertTrue("the player comes back", player.entering);
				frames(80);
			}
		}
		assertEquals(4, World.gameState);
		frames(5);
		press(GameInterface.KEY_DIGIT_0);
		assertEquals(2, state());
	}

	@Test
	public void theBossEngagesDiesAndTheNextLevelBeginsSaved() throws Exception {
		World world = play(0);
		set(world, "spawned", Integer.valueOf(24));
		// With spawned at 24, the next spawn, within 25 frames, is level 0's boss, type 7.
		frames(25);
		OtherSprite boss = (OtherSprite) World.sprites.lastElement();
		assertEquals(OtherSprite.TYPE_TURRET_BOSS, boss.getKind());
		assertFalse(OtherSprite.engaged);
		for (int frame = 0; frame < 100 && !OtherSprite.engaged; frame++) {
			frames(1);
		}
		assertTrue("the boss engages once it has come in", OtherSprite.engaged);
		boss.takeDamage(1000);
		// Allows up to 400 frames for the player's exit flight and the level change.
		for (int frame = 0; frame < 400 && get(world, "level").equals(Integer.valueOf(0)); frame++) {
			frames(1);
		}
		assertEquals(1, get(world, "level"));
		assertEquals(1, readRecord()[7]);
		assertTrue("the player comes back", World.player.entering);
		assertFalse(OtherSprite.bossDefeated);
	}

	@Test
	public void boxesCollideMeasuredUpFromTheirBottomEdge() {
		assertTrue(RPGSprite.collides(0, 20, 10, 10, 5, 15, 10, 10));
		// This box spans y 0 to 10 and only touches the first at y 10, so the test 10 < 10 fails.
		assertFalse("the second box is above", RPGSprite.collides(0, 20, 10, 10, 0, 10, 10, 10));
		assertFalse("the second box is to the right", RPGSprite.collides(0, 20, 10, 10, 10, 20, 10, 10));
		// With width 0 the beam covers x 5 only, still inside 0 to 10, and its y range of 0 to 320
		// covers the box's 90 to 100.
		assertTrue("a zero-wide beam inside a box", RPGSprite.collides(5, 320, 0, 320, 0, 100, 10, 10));
	}
}
