/*
 * Implements the enemy sprites. One class covers many behaviours, chosen by the type code passed
 * to the constructor, which sizes the sprite from its frame-strip image and sets up per-type
 * state. On each frame, update() dispatches on the type to move the enemy and add shots to the
 * shared static bullets Vector. After takeDamage has set dying, update() plays the death sequence
 * instead. draw() renders either the current strip frame or an explosion. Bosses read and write
 * the static flags engaged, leftScreen and bossDefeated, which are shared by every instance rather
 * than held per enemy.
 */
package com.evrarex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import java.util.Vector;

public class OtherSprite extends RPGSprite {
    /**
     * Shared by all enemies: every shot, and every boss death flash, is appended here. Boss death
     * replaces the whole Vector, which discards everything already queued.
     */
    public static Vector bullets;
    /**
     * Set true by a boss whose engaged flag is false once its entry descent reaches its resting y.
     * It is cleared again by resetFlags.
     */
    public static boolean leftScreen = false;
    /**
     * Bosses move sideways and fire only while engaged is true; otherwise they keep descending.
     * bossDefeated is raised on the lethal hit to any of the three boss types.
     */
    public static boolean engaged, bossDefeated;
    public static final int TYPE_DIAGONAL = 1;
    public static final int TYPE_DIAGONAL_SHOOTER = 2;
    public static final int TYPE_TRIPLE = 3;
    public static final int TYPE_GROUND_A = 5;
    public static final int TYPE_GROUND_B = 6;
    public static final int TYPE_TURRET_BOSS = 7;
    public static final int TYPE_GROUND_C = 8;
    public static final int TYPE_GROUND_D = 9;
    public static final int TYPE_BOSS = 10;
    public static final int TYPE_GROUND_E = 11;
    public static final int TYPE_GROUND_F = 12;
    public static final int TYPE_SWAY_A = 13;
    public static final int TYPE_SWAY_B = 14;
    public static final int TYPE_BIG_BOSS = 15;
    public static final int TYPE_DESCENDER_A = 16;
    public static final int TYPE_DESCENDER_B = 17;
    /**
     * Drives the turret's gun animation, and the big boss's extra shot once it is below half
     * health.
     */
    private int timer;
    private int deathFrame;
    private boolean dying;
    private int animFrame;
    /**
     * Per-enemy frame counter with several uses: fire cadence, attack length, the diagonal
     * enemies' flicker and the length of the boss death spray. It is not reset when dying starts,
     * so the death spray counts on from whatever value tick held at the time.
     */
    private int tick;
    private boolean attacking;
    /**
     * Explosion frame per death update, so each of four explosion frames is shown for two updates.
     */
    private byte[] deathFrames = new byte[]{0, 0, 1, 1, 2, 2, 3, 3};
    /**
     * Large-explosion frames, three updates each. deathFrame stops at 7, so indices 0 to 7 are
     * used and both arrays stay in range.
     */
    private byte[] altDeathFrames = new byte[]{0, 0, 0, 1, 1, 1, 2, 2, 2};
    /* Type-specific data */
    private int speed;
    /**
     * frameState is the column of the image strip that draw() shows for most types. moveState is
     * the diagonal direction: 0 down-right, 1 down-left, 2 up-left, 3 up-right.
     */
    private int health, maxHealth, moveState, frameState;
    /**
     * Marks a one-way phase change: a ground enemy has passed its firing line, or descender A has
     * reached its stop row.
     */
    private boolean phaseDone;
    private int fireInterval;
    /**
     * Absolute y where the boss death flashes start. Each flash lands at shotY plus a random
     * offset below height, not relative to the sprite's y.
     */
    private int shotY;
    /**
     * Horizontal heading for bosses: 0 moves left, 1 moves right. Each update reverses it at the
     * edge checks.
     */
    private int sideDirection;
    /**
     * Loaded only for the turret boss. It holds the two-frame gun overlay that is drawn above the
     * base image.
     */
    private Image enemyImage;

    /**
     * Frame width is the strip width divided by its frame count, either 2 or 3. x, y, image,
     * health and maxHealth are then assigned for every type. health is assigned after the switch,
     * so both health fields end up equal to the argument.
     */
    public OtherSprite(int typeId, Image enemyImage, int x, int y, int speed, int health) {
        this.type = (byte) typeId;
        this.speed = speed;
        switch (type) {
        case TYPE_DIAGONAL:
            width = enemyImage.getWidth() / 2;
            height = enemyImage.getHeight();
            moveState = GameInterface.randomInt(4);
            break;
        case TYPE_DIAGONAL_SHOOTER:
            width = enemyImage.getWidth() / 3;
            height = enemyImage.getHeight();
            moveState = GameInterface.randomInt(4);
            break;
        case TYPE_GROUND_A:
        case TYPE_GROUND_B:
        case TYPE_GROUND_C:
        case TYPE_GROUND_D:
        case TYPE_GROUND_E:
        case TYPE_GROUND_F:
            width = enemyImage.getWidth() / 3;
            height = enemyImage.getHeight();
            frameState = 1;
            phaseDone = false;
            break;
        case TYPE_TURRET_BOSS:
            width = enemyImage.getWidth() / 2;
            height = enemyImage.getHeight();
            frameState = 0;
            sideDirection = 1;
            shotY = 100;
            maxHealth = this.health;
            fireInterval = 20;
            phaseDone = false;
            // The turret's own strip becomes image; this second strip is kept separately for the
            // gun overlay.
            this.enemyImage = GameInterface.loadImage("enemy2Other");
            break;
        case TYPE_BOSS:
            width = enemyImage.getWidth() / 3;
            shotY = 70;
            height = enemyImage.getHeight();
            frameState = 0;
            sideDirection = 1;
            fireInterval = 20;
            phaseDone = false;
            break;
        case TYPE_SWAY_A:
            width = enemyImage.getWidth() / 3;
            height = enemyImage.getHeight();
            frameState = 0;
            phaseDone = false;
            break;
        case TYPE_SWAY_B:
            width = enemyImage.getWidth() / 3;
            height = enemyImage.getHeight();
            frameState = 2;
            phaseDone = false;
            break;
        case TYPE_BIG_BOSS:
            width = enemyImage.getWidth() / 2;
            height = enemyImage.getHeight();
            frameState = 0;
            shotY = 130;
            sideDirection = 0;
            fireInterval = 10;
            phaseDone = false;
            break;
        case TYPE_DESCENDER_A:
            width = enemyImage.getWidth() / 2;
            height = enemyImage.getHeight();
            frameState = 0;
            fireInterval = 40;
            phaseDone = false;
            break;
        case TYPE_DESCENDER_B:
            width = enemyImage.getWidth() / 2;
            height = enemyImage.getHeight();
            frameState = 0;
            fireInterval = 40;
            phaseDone = false;
            break;
        }
        this.x = x;
        this.y = y;
        // The two wide bosses are shifted left by a third of a frame. For example, a 150-pixel
        // frame given x 40 starts at x (40 - 50), which is -10.
        if (type == TYPE_BOSS || type == TYPE_BIG_BOSS) {
            this.x -= width / 3;
        }
        this.image = enemyImage;
        this.health = health;
        maxHealth = this.health;
        this.active = true;
    }

    /**
     * Fires a fan of bulletAmount shots, 3 pixels apart. The fourth Bullet argument falls from
     * bulletAmount/2 to 0 and then rises again. With 5 shots the values are 2, 1, 0, 1, 2: the
     * first three get target x -100 and the last two get screenWidth. With 7 shots the values are
     * 3, 2, 1, 0, 1, 2, 3.
     */
    private static void spawnBulletWave(int bulletAmount, int xDistance, int yDistance, int bulletType, int xPosition, int yPosition) {
        int xPosDiff = bulletAmount / 2;
        boolean negativeDiff = false;
        for (int b = 0; b < bulletAmount; b++) {
            if (negativeDiff) {
                bullets.addElement(new Bullet(b * 3 + xPosition, yPosition, bulletType, xPosDiff, 3, GameInterface.screenWidth, GameInterface.screenHeight));
                xPosDiff++;
            } else {
                bullets.addElement(new Bullet(b * 3 + xPosition, yPosition, bulletType, xPosDiff, 3, -100, GameInterface.screenHeight));
                xPosDiff--;
                if (xPosDiff == -1) {
                    negativeDiff = true;
                    xPosDiff = 1;
                }
            }
        }
    }

    /**
     * Re-arms the shared boss flags: the next boss counts as engaged and leftScreen is cleared.
     */
    public static void resetFlags() {
        leftScreen = false;
        engaged = true;
    }

    /**
     * Descender A drops by speed until it reaches y 100, then stays there. From then on it fires a
     * five-shot fan from x+20 every fireInterval (40) updates.
     */
    private void updateDescend() {
        frameState = 0;
        if (phaseDone) {
            tick++;
            if (tick >= fireInterval) {
                tick = 0;
                spawnBulletWave(5, 3, 3, 4, x + 20, y);
            }
        } else {
            y += speed;
            if (y >= 100) {
                y = 100;
                phaseDone = true;
            }
        }
    }

    /**
     * While engaged, the boss alternates between sweeping across the screen and attacking. When
     * not engaged, it only descends into place.
     */
    private void updateBoss() {
        if (engaged) {
            if (attacking) {
                frameState = 1;
                tick++;
                // During an attack, a pair of fans fires on ticks 10, 20, 30, 40 and 50. On tick
                // 50 the pair still fires before the attack ends, so each attack is five volleys.
                if (tick % 10 == 0) {
                    if (tick >= 50) {
                        tick = 0;
                        attacking = false;
                    }
                    spawnBulletWave(5, 3, 3, 7, x - 5, y);
                    spawnBulletWave(5, 3, 3, 7, x + width - 20, y);
                }
            } else {
                tick++;
                // At or below half health, the boss adds a single shot every fifth tick while
                // sweeping. The attack starts when tick reaches fireInterval (20).
                if (health <= maxHealth / 2) {
                    if (tick % 5 == 0) {
                        bullets.addElement(new Bullet(x, y, 6, 2, 5, GameInterface.screenWidth, GameInterface.screenHeight));
                    }
                }
                if (tick >= fireInterval) {
                    attacking = true;
                    tick = 0;
                    frameState = 1;
                }
                frameState = 0;
                switch (sideDirection) {
                case 0:
                    // The boss sweeps at double speed and turns at x 0 or at the right screen
                    // edge.
                    x -= speed * 2;
                    if (x <= 0) {
                        sideDirection = 1;
                    }
                    break;
                case 1:
                    x += speed * 2;
                    if (x + width >= GameInterface.screenWidth) {
                        sideDirection = 0;
                    }
                    break;
                }
            }
        } else {
            frameState = 0;
            y += speed;
            // The boss stops at y = height + 40 and signals through leftScreen that it has
            // arrived.
            if (y >= height + 40) {
                y = height + 40;
                leftScreen = true;
            }
        }
    }

    /**
     * Turret boss: the gun overlay animates whether or not the boss is engaged. Once engaged, it
     * fires one shot every ten ticks and slides from side to side.
     */
    private void updateTurret() {
        timer++;
        // timer runs 1 to 4 and then resets, so each gun frame is held for four updates.
        if (timer > 3) {
            timer = 0;
            if (animFrame == 0) {
                animFrame = 1;
            } else {
                animFrame = 0;
            }
        }
        frameState = 0;
        if (engaged) {
            tick++;
            if (tick % 10 == 0) {
                bullets.addElement(new Bullet(x, y, 5, 2, 3, GameInterface.screenWidth, GameInterface.screenHeight));
            }
            // A seven-shot fan is added only on the fireInterval tick, and only at or below half
            // health. That same tick also fires the regular single shot, because 20 % 10 is 0.
            if (tick >= fireInterval) {
                tick = 0;
                if (health <= maxHealth / 2) {
                    spawnBulletWave(7, 3, 3, 4, x, y);
                }
            }
            switch (sideDirection) {
            case 0:
                // Integer division: speed 5 moves 2 pixels per update, and speed 1 moves 0.
                x -= (speed / 2);
                if (x <= 0) {
                    sideDirection = 1;
                }
                break;
            case 1:
                x += (speed / 2);
                if (x + width >= GameInterface.screenWidth) {
                    sideDirection = 0;
                }
                break;
            }
        } else {
            y += speed;
            if (y >= height + 40) {
                y = height + 40;
                leftScreen = true;
            }
        }
    }

    /**
     * During dying, bosses freeze on frame 0 of their own image while update() spawns explosion
     * bullets around them. Other types show an explosion frame chosen by deathFrame.
     */
    @Override
    final public void draw(Graphics g) {
        if (active) {
            if (dying) {
                switch (type) {
                case TYPE_BOSS:
                case TYPE_BIG_BOSS:
                case TYPE_TURRET_BOSS:
                    /* Bosses don't show death image */
                    GameInterface.drawTileGridTop(image, 0, x, y, width, height, 0, g);
                    break;
                case TYPE_DESCENDER_A:
                case TYPE_DESCENDER_B:
                    GameInterface.drawTileGridTop(World.largeExplosionImage, altDeathFrames[deathFrame], x, y, 58, 58, 0, g);
                    break;
                default:
                    GameInterface.drawTileGridTop(World.explosionImage, deathFrames[deathFrame], x, y, 29, 29, 0, g);
                    break;
                }
            } else {
                switch (type) {
                case TYPE_BOSS:
                case TYPE_GROUND_A:
                case TYPE_GROUND_B:
                case TYPE_GROUND_C:
                case TYPE_GROUND_D:
                case TYPE_GROUND_E:
                case TYPE_GROUND_F:
                case TYPE_BIG_BOSS:
                case TYPE_DESCENDER_A:
                case TYPE_DESCENDER_B:
                case TYPE_SWAY_A:
                case TYPE_SWAY_B:
                    GameInterface.drawTileGridTop(image, frameState, x, y, width, height, 0, g);
                    break;
                case TYPE_TURRET_BOSS:
                    // The 15x34 gun frame is drawn 87 pixels above the base, offset 12 to the
                    // right, before the base is drawn.
                    GameInterface.drawTileGridAlpha(enemyImage, animFrame, x + 12, y - 87, 15, 34, 0, g);
                    /* Draw turret base */
                    GameInterface.drawTileGridTop(image, frameState, x, y, width, height, 0, g);
                    break;
                case TYPE_DIAGONAL:
                case TYPE_DIAGONAL_SHOOTER:
                    // tick wraps at 1000 in update(), so the alternate frame shows on one update
                    // out of every five.
                    if (tick % 5 == 0) {
                        GameInterface.drawTileGridTop(image, 1, x, y, width, height, 0, g);
                    } else {
                        GameInterface.drawTileGridTop(image, 0, x, y, width, height, 0, g);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Hits are ignored once dying. The lethal hit awards the type's score and sets frameState to
     * 0. A non-lethal hit switches some types to a hurt frame, which their next update overwrites.
     */
    final void takeDamage(int damage) {
        if (!dying) {
            health -= damage;
            if (health <= 0) {
                frameState = 0;
                dying = true;
                switch (type) {
                case TYPE_GROUND_A:
                case TYPE_GROUND_B:
                case TYPE_GROUND_C:
                case TYPE_GROUND_D:
                case TYPE_GROUND_E:
                case TYPE_GROUND_F:
                    World.player.addScore(50);
                    break;
                case TYPE_TURRET_BOSS:
                    World.player.addScore(10000);
                    break;
                case TYPE_BOSS:
                    World.player.addScore(50000);
                    break;
                case TYPE_BIG_BOSS:
                    World.player.addScore(100000);
                    break;
                case TYPE_SWAY_A:
                case TYPE_SWAY_B:
                    World.player.addScore(100);
                    break;
                case TYPE_DESCENDER_A:
                case TYPE_DESCENDER_B:
                    World.player.addScore(300);
                    break;
                }
                // All three boss types raise bossDefeated. They also
                // drop every live bullet by replacing the shared Vector.
                if (type == TYPE_BIG_BOSS || type == TYPE_BOSS || type == TYPE_TURRET_BOSS) {
                    bossDefeated = true;
                    bullets = new Vector();
                }
            } else {
                switch (type) {
                case TYPE_TURRET_BOSS:
                case TYPE_BIG_BOSS:
                case TYPE_DESCENDER_A:
                case TYPE_DESCENDER_B:
                    frameState = 1;
                    break;
                case TYPE_BOSS:
                    // Boss uses frame 2 as its hurt frame, but only over the idle frame 0. The
                    // attacking frame 1 is left unchanged.
                    if (frameState == 0) {
                        frameState = 2;
                    }
                }
            }
        }
    }

    /**
     * While dying, bosses spray explosion bullets and other types step through their explosion
     * frames. Otherwise the type's movement and firing run for one frame.
     */
    @Override
    final public void update() {
        if (dying) {
            switch (type) {
            case TYPE_BIG_BOSS:
            case TYPE_BOSS:
            case TYPE_TURRET_BOSS:
                // Death flash bullets of kinds 80, 90 and 100 are added on every 2nd, 5th and 8th
                // tick, at random points within one frame's area starting at (x, shotY).
                tick++;
                if (tick % 2 == 0) {
                    bullets.addElement(new Bullet(GameInterface.randomInt(width) + x, GameInterface.randomInt(height) + shotY, 80, 0, 0, 0, 0));
                }
                if (tick % 5 == 0) {
                    bullets.addElement(new Bullet(GameInterface.randomInt(width) + x, GameInterface.randomInt(height) + shotY, 90, 0, 0, 0, 0));
                }
                if (tick % 8 == 0) {
                    bullets.addElement(new Bullet(GameInterface.randomInt(width) + x, GameInterface.randomInt(height) + shotY, 100, 0, 0, 0, 0));
                }
                // After tick 90 the boss is moved to x -100 and the bullet Vector is emptied. Both
                // steps repeat on each later update while tick stays at or above 90.
                if (tick >= 90) {
                    x = -100;
                    bullets = new Vector();
                }
                break;
            default:
                // deathFrame reaches 7 after seven updates. That is the last index of deathFrames,
                // where it is clamped before the sprite is marked finished.
                deathFrame++;
                if (deathFrame >= deathFrames.length - 1) {
                    deathFrame = deathFrames.length - 1;
                    switch (type) {
                    case TYPE_GROUND_C:
                    case TYPE_GROUND_D:
                        // Ground C, D, E and F release a diagonal enemy where they died. It is
                        // created with health 0, so its first hit with positive damage kills it.
                        World.sprites.addElement(new OtherSprite(TYPE_DIAGONAL, World.diagonalEnemyImage, x, y, 3, 0));
                        break;
                    case TYPE_GROUND_E:
                    case TYPE_GROUND_F:
                        World.sprites.addElement(new OtherSprite(TYPE_DIAGONAL_SHOOTER, World.shooterEnemyImage, x, y, 5, 0));
                        break;
                    }
                    finished = true;
                }
                break;
            }
        } else {
            switch (type) {
            case TYPE_TURRET_BOSS:
                updateTurret();
                break;
            case TYPE_BIG_BOSS:
                // Big boss: frameState is reset to 0 here, so the hurt frame set by takeDamage
                // lasts only until this update.
                frameState = 0;
                if (engaged) {
                    tick++;
                    if (health < maxHealth / 2) {
                        // Below half health (strict less-than), timer counts to 30, fires one
                        // bullet of kind 9 from (x+57, y+195), and restarts from -100. So the
                        // first such shot comes after 30 updates and each later one after 130.
                        timer++;
                        if (timer == 30) {
                            timer = -100;
                            bullets.addElement(new Bullet(x + 57, y + 195, 9, speed / 2, sideDirection + 1, GameInterface.screenWidth, GameInterface.screenHeight));
                        }
                    }
                    // Every fireInterval (10) ticks, four bullets fire from fixed offsets across
                    // the boss's width.
                    if (tick >= fireInterval) {
                        tick = 0;
                        bullets.addElement(new Bullet(x + 20, y, 8, 2, 5, GameInterface.screenWidth, GameInterface.screenHeight));
                        bullets.addElement(new Bullet(x + 42, y, 8, 2, 5, GameInterface.screenWidth, GameInterface.screenHeight));
                        bullets.addElement(new Bullet(x + 98, y, 8, 2, 5, GameInterface.screenWidth, GameInterface.screenHeight));
                        bullets.addElement(new Bullet(x + 120, y, 8, 2, 5, GameInterface.screenWidth, GameInterface.screenHeight));
                    }
                    switch (sideDirection) {
                    case 0:
                        x -= (speed / 2);
                        // The sweep bounds let the boss overhang each edge by 20 pixels.
                        if (x <= -20) {
                            sideDirection = 1;
                        }
                        break;
                    case 1:
                        x += (speed / 2);
                        if (x + width - 20 >= GameInterface.screenWidth) {
                            sideDirection = 0;
                        }
                        break;
                    }
                } else {
                    y += speed;
                    if (y >= height + 55) {
                        y = height + 55;
                        leftScreen = true;
                    }
                }
                break;
            case TYPE_DIAGONAL:
            case TYPE_DIAGONAL_SHOOTER:
                tick++;
                // Wrapping tick keeps the flicker test in draw() working on long-lived enemies.
                if (tick > 1000) {
                    tick = 0;
                }
                // On hitting a side wall, the direction flips horizontally; on hitting the top or
                // bottom, it flips vertically. For example, state 0 meeting the right edge becomes
                // 1, and meeting the bottom becomes 3.
                switch (moveState) {
                case 0:
                    x += speed;
                    y += speed;
                    if (x >= GameInterface.screenWidth - width) {
                        moveState = 1;
                    } else if (y >= GameInterface.screenHeight - height) {
                        moveState = 3;
                    }
                    break;
                case 1:
                    x -= speed;
                    y += speed;
                    if (x <= 0) {
                        moveState = 0;
                    } else if (y >= GameInterface.screenHeight - height) {
                        moveState = 2;
                    }
                    break;
                case 2:
                    x -= speed;
                    y -= speed;
                    if (x <= 0) {
                        moveState = 3;
                    } else if (y <= 0) {
                        moveState = 1;
                    }
                    break;
                case 3:
                    x += speed;
                    y -= speed;
                    if (x >= GameInterface.screenWidth - width) {
                        moveState = 2;
                    } else if (y <= 0) {
                        moveState = 0;
                    }
                    break;
                }
                break;
            case TYPE_GROUND_A:
            case TYPE_GROUND_C:
            case TYPE_GROUND_E:
                y += speed;
                if (phaseDone) {
                    x -= speed;
                } else {
                    // Once y first reaches screenHeight - 150, the enemy fires one aimed shot, but
                    // only if it is still above the player, then turns to drift down-left.
                    // phaseDone is set even when no shot fires.
                    if (y >= GameInterface.screenHeight - 150) {
                        if (y < World.player.getY()) {
                            bullets.addElement(new Bullet(x, y, 3, 1, 3, World.player.getX() + 10, World.player.getY() - 10));
                            frameState = 0;
                        }
                        phaseDone = true;
                    }
                }
                break;
            case TYPE_GROUND_B:
            case TYPE_GROUND_D:
            case TYPE_GROUND_F:
                y += speed;
                if (phaseDone) {
                    x += speed;
                } else {
                    // Mirror of the group above: the trigger line is 100 pixels above the bottom,
                    // the shot switches to frame 2, and the enemy then drifts down-right.
                    if (y >= GameInterface.screenHeight - 100) {
                        if (y < World.player.getY()) {
                            bullets.addElement(new Bullet(x, y, 3, 1, 3, World.player.getX() + 10, World.player.getY() - 10));
                            frameState = 2;
                        }
                        phaseDone = true;
                    }
                }
                break;
            case TYPE_BOSS:
                updateBoss();
                break;
            case TYPE_SWAY_A:
            case TYPE_SWAY_B:
                y += speed;
                // Sway enemies fall at speed and drift sideways at half speed. They fire exactly
                // one aimed shot, when tick reaches 30.
                if (type == TYPE_SWAY_A) {
                    x -= (speed / 2);
                } else {
                    x += (speed / 2);
                }
                tick++;
                if (tick == 30) {
                    bullets.addElement(new Bullet(x, y, 3, 2, 5, World.player.getX() + 10, World.player.getY() - 10));
                }
                break;
            case TYPE_DESCENDER_A:
                updateDescend();
                break;
            case TYPE_DESCENDER_B:
                // Unlike descender A, B never stops. It keeps falling while firing a pair of
                // shots, from x+5 and x+42, every 40 updates.
                frameState = 0;
                tick++;
                if (tick >= fireInterval) {
                    tick = 0;
                    bullets.addElement(new Bullet(x + 5, y, 5, 2, 6, GameInterface.screenWidth, GameInterface.screenHeight));
                    bullets.addElement(new Bullet(x + 42, y, 5, 2, 6, GameInterface.screenWidth, GameInterface.screenHeight));
                }
                y += speed;
                break;
            }
        }
    }

    /**
     * True from the lethal hit onward, including the whole explosion or boss death sequence.
     */
    final boolean isDying() {
        return dying;
    }
}
