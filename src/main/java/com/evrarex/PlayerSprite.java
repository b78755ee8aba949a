/*
 * Drives the player's sprite: the type number given at construction sets its size, speed, base
 * damage, damage and pickup boxes, shot pattern and bomb. The game calls update once per tick, and
 * update runs the sprite's phases in turn: sliding in from the bottom, blinking invincibility,
 * death, and normal play with collisions, steering and firing. Every tick it also advances the
 * bomb state machine and moves its own bullets into enemies. draw renders the bomb effect, bullets
 * and sprite from that same state, and pressKey and releaseMove steer the sprite and start bombs.
 * Enemy bullets sit in the shared OtherSprite.bullets list, which both hits and bombs change.
 */
package com.evrarex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import java.util.Vector;

public class PlayerSprite extends RPGSprite {
    /**
     * Tells update whether to apply moveDir on this tick; a direction key sets it, and releasing
     * that same direction clears it.
     */
    private boolean moving;
    /**
     * A value of 0 matches no case in update's movement switch, so the sprite stays still until a
     * direction key is pressed.
     */
    private int moveDir;
    /**
     * Set by update once an exit has carried y to -500 or above. pressKey ignores keys while it
     * holds, and resetOffScreen or respawn clear it.
     */
    public boolean offScreen;
    /**
     * While set, update moves the sprite up 5 pixels per tick and skips collisions, firing and
     * steering.
     */
    private boolean exiting;
    /**
     * Pixels per tick, used both for steering and for the slide-in after a spawn.
     */
    private byte speed;
    /**
     * Tile index for each tick of the animation. update wraps animFrame at length minus one and
     * fires a volley on each wrap, so the length sets the firing period.
     */
    private byte[] animFrames;
    private int animFrame;
    /**
     * Bomb tiles for attack state 2. On each tick whose tile is 2, enemy bullets are cleared and
     * enemies take damage.
     */
    private byte[] attackFrames;
    /**
     * Death tiles, indexed by animFrame while isHit holds.
     */
    private byte[] deathFrames;
    /**
     * Step counter for bomb states 2 and 6; draw uses it to pick tiles and flash timing.
     */
    private int frame;
    private int stateTimer;
    /**
     * 0 means no bomb. Types 1 and 2 run states 1 to 2, type 0 runs 3 to 5, and type 3 runs 6 to
     * 13.
     */
    private int attackState;
    /**
     * Base damage per hit. Each shot deals damage * (weaponLevel + 1).
     */
    private int damage;
    private boolean isHit;
    /**
     * Holds the sprite's own shots plus the bomb sprites (types 80, 90 and 100). For type 1 it
     * holds a single beam bullet that follows the sprite.
     */
    private Vector bullets;
    /**
     * Ranges from 0 to 2; a weapon pickup raises it and update caps it at 2.
     */
    private int weaponLevel;
    private int lives;
    private int bombs;
    public boolean entering;
    private int score;
    private boolean invincible;
    private int blinkTimer;
    /**
     * Damage box, offset from x and up from y. It is tested against enemy bullets and enemies.
     */
    private int hitboxX;
    private int hitboxY;
    private int hitboxW;
    private int hitboxH;
    /**
     * Pickup box, larger than the damage box, tested only against sprites of kind below 5.
     */
    private int grabX;
    private int grabY;
    private int grabW;
    private int grabH;
    /**
     * Where the bomb image is drawn; attackY also moves during states 1 and 6.
     */
    private int attackX;
    private int attackY;
    /**
     * Static, so it holds the type of the most recently built PlayerSprite, and every instance
     * reads that one value.
     */
    public static int type;
    private Image bombImage;
    /**
     * Loaded only for type 1 and drawn above the sprite.
     */
    private Image otherImage;

    /**
     * Applies defaults first, then overrides size, speed, boxes and frames per type. Types outside
     * 0 to 3 keep the defaults and load no bomb image.
     */
    public PlayerSprite(int playerType) {
        this.animFrames = new byte[]{0, 0, 1, 2, 2, 2, 3, 3, 3, 3};
        this.attackFrames = new byte[]{1, 1, 1, 2, 2, 2, 1, 1, 1, 2, 2, 2, 1, 1, 1, 2, 2, 2};
        this.deathFrames = new byte[]{0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3};
        this.speed = 3;
        this.moveDir = 2;
        this.animFrame = 0;
        this.weaponLevel = 1;
        this.entering = true;
        this.x = 150;
        this.y = GameInterface.screenHeight;
        this.bullets = new Vector();
        this.image = GameInterface.loadImage("player" + playerType);
        type = playerType;
        this.bombs = 3;
        this.lives = 3;
        // This overrides the 1 set above, so every type starts at weapon level 0.
        this.weaponLevel = 0;
        this.score = 0;
        if (playerType == 0) {
            this.damage = 2;
            this.hitboxX = 10;
            this.hitboxY = 15;
            this.hitboxW = 15;
            this.hitboxH = 10;
            this.grabX = 5;
            this.grabY = 5;
            this.grabW = 23;
            this.grabH = 20;
            this.animFrames = new byte[]{0, 0, 1, 2, 2, 2, 3, 3, 3, 3};
            this.bombImage = GameInterface.loadImage("bom1");
            this.width = 38;
            this.height = 43;
            this.speed = 5;
        } else if (playerType == 1) {
            this.damage = 1;
            this.hitboxX = 10;
            this.hitboxY = 8;
            this.hitboxW = 15;
            this.hitboxH = 10;
            this.grabX = 5;
            this.grabY = 5;
            this.grabW = 23;
            this.grabH = 20;
            this.animFrames = new byte[]{0, 0, 0, 1, 1, 1};
            this.bombImage = GameInterface.loadImage("bom1");
            this.otherImage = GameInterface.loadImage("player1Other");
            this.width = 36;
            this.height = 30;
            this.speed = 3;
            // Type 1 fires no volleys; its single beam bullet is created here and re-created after
            // each respawn or weapon pickup.
            this.bullets.addElement(new Bullet(this.x + 10, this.y - 30, this.weaponLevel, 6, 6, 0, 0));
        } else if (playerType == 2) {
            this.damage = 2;
            this.hitboxX = 15;
            this.hitboxY = 20;
            this.hitboxW = 15;
            this.hitboxH = 15;
            this.grabX = 5;
            this.grabY = 5;
            this.grabW = 35;
            this.grabH = 25;
            this.animFrames = new byte[]{0, 0, 1, 2, 2, 2, 3, 3, 3, 3};
            this.bombImage = GameInterface.loadImage("bom1");
            this.width = 47;
            this.height = 46;
            this.speed = 4;
        } else if (playerType == 3) {
            this.damage = 4;
            this.animFrames = new byte[]{0, 0, 0, 1, 1, 1, 2, 2, 2};
            this.bombImage = GameInterface.loadImage("bom2");
            this.hitboxX = 10;
            this.hitboxY = 20;
            this.hitboxW = 15;
            this.hitboxH = 10;
            this.grabX = 5;
            this.grabY = 10;
            this.grabW = 23;
            this.grabH = 25;
            this.width = 36;
            this.height = 53;
            this.speed = 4;
        }
        // moving is true but moveDir is 0, so no movement happens until a direction key sets a
        // direction.
        this.moving = true;
        this.moveDir = 0;
    }

    /**
     * Draws the bomb effect for the current attackState first, so the sprite and bullets appear on
     * top of it, except where a full-screen white rectangle covers everything drawn before it.
     */
    @Override
    public final void draw(Graphics g) {
        switch (attackState) {
        case 1:
            GameInterface.drawTileGridTop(bombImage, 0, attackX, attackY, 52, 53, 0, g);
            break;
        case 2:
            GameInterface.drawTileGridTop(bombImage, attackFrames[frame], attackX, attackY, 92, 84, 0, g);
            // In state 2 the screen turns white on every third frame count: 0, 3, 6 and so on.
            if (frame % 3 == 0) {
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, GameInterface.screenWidth, GameInterface.screenHeight);
            }
            break;
        case 3:
        case 5:
        case 7:
        case 9:
        case 11:
            // white flash on every other bomb wave
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, GameInterface.screenWidth, GameInterface.screenHeight);
            break;
        case 6:
            // Alternates between the two tiles of the bomb strip on each tick as frame advances.
            if (frame % 2 == 0) {
                GameInterface.drawTileGridAlpha(bombImage, 0, 0, attackY, 240, 18, 0, g);
            } else {
                GameInterface.drawTileGridAlpha(bombImage, 0, 0, attackY, 240, 18, 1, g);
            }
            break;
        }
        // A hit sprite draws only its death animation and none of its bullets.
        if (!this.isHit) {
            for (int bi = 0; bi < this.bullets.size(); ++bi) {
                ((Bullet) this.bullets.elementAt(bi)).draw(g);
            }
            // blink while invincible after spawning
            if (this.invincible && this.blinkTimer % 2 == 0) {
                // Bullets were already drawn, so only the sprite itself blinks: it is hidden on
                // even blinkTimer values.
                return;
            }

            switch (type) {
            case 2:
            case 0:
            case 3:
                GameInterface.drawTileGridTop(this.image, this.animFrames[this.animFrame], this.x, this.y, this.width, this.height, 0, g);
                break;
            case 1:
                GameInterface.drawTileGridTop(this.image, this.animFrames[this.animFrame], this.x, this.y, this.width, this.height, 0, g);
                // The overlay tile follows the sprite's own frame, tile 0 or 1.
                if (this.animFrames[this.animFrame] == 0) {
                    GameInterface.drawTileGridAlpha(this.otherImage, 0, this.x + 8, this.y - 35, 20, 13, 0, g);
                } else {
                    GameInterface.drawTileGridAlpha(this.otherImage, 1, this.x + 8, this.y - 35, 20, 13, 0, g);
                }
            }
        } else {
            // update keeps animFrame between 0 and 14 here, because it respawns the sprite when
            // the count reaches 15.
            GameInterface.drawTileGridTop(World.deathImage, this.deathFrames[this.animFrame], this.x, this.y, 29, 29, 0, g);
        }
    }

    /**
     * Runs one tick. The exit climb and the bomb state machine run in every phase. Entering,
     * invincibility, death and normal play exclude one another, in that order of priority.
     */
    @Override
    public final void update() {
        if (this.exiting) {
            this.y -= 5;
            // At 5 pixels per tick, starting from y = 300 takes 160 ticks to reach -500.
            if (this.y <= -500) {
                this.offScreen = true;
                this.exiting = false;
            }
        }

        if (this.entering) {
            // A spawn starts at y = screenHeight and ends once y reaches 280 or above. At speed 5
            // on a 320-pixel screen, that is 8 ticks.
            this.y -= this.speed;
            if (this.y <= 280) {
                this.entering = false;
                this.invincible = true;
            }
        } else {
            // Invincibility lasts 60 ticks after arrival. The sprite still fires and moves, but it
            // skips all collision checks.
            if (this.invincible) {
                ++this.blinkTimer;
                if (this.blinkTimer >= 60) {
                    this.blinkTimer = 0;
                    this.invincible = false;
                }
            } else if (this.isHit) {
                // The death animation runs for 15 ticks. With lives at 3, the first three deaths
                // each respawn the sprite and take a life, and the fourth death sets game over.
                ++this.animFrame;
                if (this.animFrame >= this.deathFrames.length - 1) {
                    this.animFrame = 0;
                    if (this.lives > 0) {
                        --this.lives;
                        this.entering = true;
                        this.isHit = false;
                        // A respawn after death restores 3 bombs and drops the weapon back to
                        // level 0.
                        this.bombs = 3;
                        this.weaponLevel = 0;
                        this.y = GameInterface.screenHeight;
                        this.x = 150;
                        if (type == 1) {
                            this.bullets.addElement(new Bullet(this.x + 10, this.y - 30, this.weaponLevel, 6, 6, 0, 0));
                        }
                    } else {
                        World.gameState = World.STATE_GAME_OVER;
                    }
                }
            } else {
                Bullet b;
                RPGSprite s;
                int si;
                if (!this.invincible && !this.isHit) {
                    for (si = 0; si < OtherSprite.bullets.size(); ++si) {
                        b = (Bullet) OtherSprite.bullets.elementAt(si);
                        // Enemy bullets of type 80 or above never hurt the sprite. The loop stops
                        // at the first bullet that hits.
                        if (b.getType() < 80 && collides(this.x + this.hitboxX, this.y - this.hitboxY, this.hitboxW, this.hitboxH, b.getX(), b.getY(), b.getWidth(), b.getHeight())) {
                            this.isHit = true;
                            this.moving = false;
                            this.animFrame = 0;
                            if (type == 1) {
                                this.bullets.removeAllElements();
                            }
                            // The bullet that hit is moved off the screen instead of being removed
                            // from the shared list.
                            b.setPosition(-100, -100);
                            break;
                        }
                    }
                }
                // Pickups are tested with the larger grab box and enemies with the smaller damage
                // box. The loop does not stop at an enemy hit.
                if (!this.exiting && !this.isHit && !this.entering) {
                    for (si = 0; si < World.sprites.size(); ++si) {
                        s = (RPGSprite) World.sprites.elementAt(si);
                        // kinds below 5 are pickups, the rest are enemies
                        if (s.getKind() < 5) {
                            if (collides(this.x + this.grabX, this.y - this.grabY, this.grabW, this.grabH, s.getX(), s.getY(), s.width, s.height)) {
                                if (s.getKind() == 1) {
                                    GameInterface.resetCounters();
                                    // A pickup takes effect only when itemState is 1. Otherwise
                                    // the game switches to state 99 with playerDown set.
                                    if (GameInterface.itemState == 1) {
                                        ++this.weaponLevel;
                                        // Caps the weapon at level 2, so later weapon pickups
                                        // change nothing.
                                        if (this.weaponLevel > 2) {
                                            this.weaponLevel = 2;
                                        }
                                        if (type == 1) {
                                            // The type 1 beam is rebuilt so that it carries the
                                            // new weapon level.
                                            this.bullets.removeAllElements();
                                            this.bullets.addElement(new Bullet(this.x + 10, this.y - 30, this.weaponLevel, 6, 6, 0, 0));
                                        }
                                    } else {
                                        World.playerDown = 1;
                                        World.gameState = 99;
                                        GameInterface.applyStateChange();
                                    }
                                } else if (s.getKind() == 2) {
                                    GameInterface.resetCounters();
                                    if (GameInterface.itemState == 1) {
                                        ++this.bombs;
                                    } else {
                                        World.gameState = 99;
                                        World.playerDown = 1;
                                        GameInterface.applyStateChange();
                                    }
                                }
                                // Every touched sprite of kind below 5 gets hit(), whatever its
                                // kind and whether or not itemState allowed the effect.
                                s.hit();
                            }
                        } else if (collides(this.x + this.hitboxX, this.y - this.hitboxY, this.hitboxW, this.hitboxH, s.getX(), s.getY(), s.width, s.height)) {
                            this.moving = false;
                            this.isHit = true;
                            this.animFrame = 0;
                            if (type == 1) {
                                this.bullets.removeAllElements();
                            }
                        }
                    }
                }
            }
            // animFrame advances every tick, whether or not the sprite moves. A volley fires each
            // time it reaches animFrames.length - 1 and wraps to 0. For types 0 and 2 (length 10)
            // that happens every 9 ticks, and for type 3 (length 9) every 8 ticks.
            if (!this.isHit && !this.exiting) {
                ++this.animFrame;
                if (this.animFrame >= this.animFrames.length - 1) {
                    this.animFrame = 0;
                    if (type == 0) {
                        this.bullets.addElement(new Bullet(this.x + 10, this.y - 30, this.weaponLevel, 6, 6, this.x + 10, 0));
                    } else if (type == 2) {
                        // Type 2 fires a spread of three bullets, whose sixth arguments differ: x
                        // + 10, x - 10 and x + 20.
                        this.bullets.addElement(new Bullet(this.x + 10, this.y - 30, this.weaponLevel, 3, 6, this.x + 10, 0));
                        this.bullets.addElement(new Bullet(this.x + 10, this.y - 30, this.weaponLevel, 3, 6, this.x - 10, 0));
                        this.bullets.addElement(new Bullet(this.x + 10, this.y - 30, this.weaponLevel, 3, 6, this.x + 20, 0));
                    } else if (type == 3) {
                        if (this.weaponLevel == 0) {
                            this.bullets.addElement(new Bullet(this.x + 15, this.y - 30, this.weaponLevel, 6, 6, this.x + 15, 0));
                        } else if (this.weaponLevel == 1) {
                            this.bullets.addElement(new Bullet(this.x + 10, this.y - 30, this.weaponLevel, 6, 6, this.x + 10, 0));
                            this.bullets.addElement(new Bullet(this.x + 20, this.y - 30, this.weaponLevel, 6, 6, this.x + 20, 0));
                        } else {
                            this.bullets.addElement(new Bullet(this.x + 10, this.y - 30, this.weaponLevel, 6, 6, this.x + 10, 0));
                            // At level 2, type 3 adds two side bullets with fixed sixth arguments
                            // of -100 and 500, on top of its two straight shots.
                            this.bullets.addElement(new Bullet(this.x + 10, this.y - 30, this.weaponLevel, 3, 6, -100, 0));
                            this.bullets.addElement(new Bullet(this.x + 20, this.y - 30, this.weaponLevel, 6, 6, this.x + 20, 0));
                            this.bullets.addElement(new Bullet(this.x + 20, this.y - 30, this.weaponLevel, 3, 6, 500, 0));
                        }
                    }
                }
                // Type 0 also fires midway through its cycle, at frame 5, so it shoots twice every
                // 9 ticks.
                if (type == 0 && this.animFrame == 5) {
                    this.bullets.addElement(new Bullet(this.x + 10, this.y - 30, this.weaponLevel, 6, 6, this.x + 10, 0));
                }
            }
            // Each move is clamped: x stays between 0 and screenWidth - width, and y stays between
            // height and screenHeight.
            if (this.moving && !this.isHit) {
                switch (this.moveDir) {
                case 1:
                    this.x -= this.speed;
                    if (this.x <= 0) {
                        this.x = 0;
                    }
                    break;
                case 2:
                    this.x += this.speed;
                    if (this.x + this.width >= GameInterface.screenWidth) {
                        this.x = GameInterface.screenWidth - this.width;
                    }
                    break;
                case 3:
                    this.y -= this.speed;
                    if (this.y - this.height <= 0) {
                        this.y = this.height;
                    }
                    break;
                case 4:
                    this.y += this.speed;
                    if (this.y >= GameInterface.screenHeight) {
                        this.y = GameInterface.screenHeight;
                    }
                }
            }

            int bj;
            for (bj = 0; bj < this.bullets.size(); ++bj) {
                if (((Bullet)this.bullets.elementAt(bj)).isOffScreen()) {
                    // Stepping the index back after a removal makes the loop re-check the element
                    // that shifted into this slot.
                    this.bullets.removeElementAt(bj--);
                }
            }
        }

        // bomb sequence: each state damages all enemies and clears enemy bullets
        switch (this.attackState) {
        case 1:
            // Runs for 30 ticks, because stateTimer steps by 2 from 0 until it equals 60. During
            // that time the bomb image rises 60 pixels before the blast in state 2.
            attackY -= 2;
            stateTimer += 2;
            if (stateTimer == 60) {
                stateTimer = 0;
                attackState = 2;
            }
            break;
        case 2:
            // frame runs from 1 up to 17, which returns the machine to idle. Ticks on tile 2 are
            // frames 3, 4, 5, 9, 10, 11, 15 and 16, so each enemy of kind 5 or above takes 8 × 10
            // = 80 damage in total.
            ++this.frame;
            if (this.frame >= this.attackFrames.length - 1) {
                this.attackState = 0;
                this.frame = 0;
            }

            if (this.attackFrames[this.frame] == 2) {
                OtherSprite.bullets.removeAllElements();
                for (int ei = 0; ei < World.sprites.size(); ++ei) {
                    OtherSprite enemy = (OtherSprite) World.sprites.elementAt(ei);
                    if (enemy.getKind() >= 5) {
                        enemy.takeDamage(10);
                    }
                }
            }
            break;
        case 3:
            // Type 0 steps through states 3, 4 and 5, one per tick, then returns to idle. Each
            // step deals 30 damage, for 90 in total, and adds nine bomb sprites at fixed
            // positions.
            attackState = 4;
            OtherSprite.bullets.removeAllElements();
            for (int ei = 0; ei < World.sprites.size(); ++ei) {
                OtherSprite enemy = (OtherSprite) World.sprites.elementAt(ei);
                if (enemy.getKind() >= 5) {
                    enemy.takeDamage(30);
                }
            }
            this.bullets.addElement(new Bullet(50, 30, 80, 0, 0, 0, 0));
            this.bullets.addElement(new Bullet(20, 60, 90, 0, 0, 0, 0));
            this.bullets.addElement(new Bullet(70, 70, 100, 0, 0, 0, 0));
            this.bullets.addElement(new Bullet(90, 35, 80, 0, 0, 0, 0));
            this.bullets.addElement(new Bullet(90, 80, 90, 0, 0, 0, 0));
            this.bullets.addElement(new Bullet(90, 120, 100, 0, 0, 0, 0));
            this.bullets.addElement(new Bullet(98, 65, 80, 0, 0, 0, 0));
            this.bullets.addElement(new Bullet(80, 110, 90, 0, 0, 0, 0));
            this.bullets.addElement(new Bullet(130, 180, 100, 0, 0, 0, 0));
            break;
        case 4:
            OtherSprite.bullets.removeAllElements();
            for (int ei = 0; ei < World.sprites.size(); ++ei) {
                OtherSprite enemy = (OtherSprite) World.sprites.elementAt(ei);
                if (enemy.getKind() >= 5) {
                    enemy.takeDamage(30);
                }
            }
            this.bullets.addElement(new Bullet(200, 320, 80, 0, 0, 0, 0));
            this.bullets.addElement(new Bullet(170, 310, 90, 0, 0, 0, 0));
            this.bullets.addElement(new Bullet(150, 290, 100, 0, 0, 0, 0));
            this.bullets.addElement(new Bullet(130, 240, 80, 0, 0, 0, 0));
            this.bullets.addElement(new Bullet(70, 200, 90, 0, 0, 0, 0));
            this.bullets.addElement(new Bullet(0, 180, 100, 0, 0, 0, 0));
            this.bullets.addElement(new Bullet(39, 100, 80, 0, 0, 0, 0));
            this.bullets.addElement(new Bullet(80, 800, 90, 0, 0, 0, 0));
            this.bullets.addElement(new Bullet(50, 180, 100, 0, 0, 0, 0));
            attackState = 5;
            break;
        case 5:
            OtherSprite.bullets.removeAllElements();
            for (int ei = 0; ei < World.sprites.size(); ++ei) {
                OtherSprite enemy = (OtherSprite) World.sprites.elementAt(ei);
                if (enemy.getKind() >= 5) {
                    enemy.takeDamage(30);
                }
            }
            attackState = 0;
            this.bullets.addElement(new Bullet(0, 320, 80, 0, 0, 0, 0));
            this.bullets.addElement(new Bullet(20, 290, 90, 0, 0, 0, 0));
            this.bullets.addElement(new Bullet(50, 250, 100, 0, 0, 0, 0));
            this.bullets.addElement(new Bullet(60, 210, 80, 0, 0, 0, 0));
            this.bullets.addElement(new Bullet(80, 180, 90, 0, 0, 0, 0));
            this.bullets.addElement(new Bullet(70, 140, 100, 0, 0, 0, 0));
            this.bullets.addElement(new Bullet(220, 20, 80, 0, 0, 0, 0));
            this.bullets.addElement(new Bullet(200, 35, 90, 0, 0, 0, 0));
            this.bullets.addElement(new Bullet(180, 60, 100, 0, 0, 0, 0));
            break;
        case 6:
            // The strip climbs 20 pixels per tick from screenHeight - 20. On a 320-pixel screen it
            // goes from 300 to 0 in 15 ticks, then the blast states begin.
            ++this.frame;
            attackY -= 20;
            if (this.attackY <= 0) {
                this.attackState = 7;
            }
            break;
        case 7:
            // States 7 to 13 each last one tick and deal 30 damage, for 210 in total. States 7, 9,
            // 11 and 13 add a row of 15 bomb sprites at x = 0 to 200, at y = 320, 240, 160 and 80
            // in turn.
            OtherSprite.bullets.removeAllElements();
            for (int ei = 0; ei < World.sprites.size(); ++ei) {
                OtherSprite enemy = (OtherSprite) World.sprites.elementAt(ei);
                if (enemy.getKind() >= 5) {
                    enemy.takeDamage(30);
                }
            }
            for (int cs = 0; cs < 5; ++cs) {
                this.bullets.addElement(new Bullet(cs * 50 + 0, 320, 80, 0, 0, 0, 0));
                this.bullets.addElement(new Bullet(cs * 50 + 0, 320, 90, 0, 0, 0, 0));
                this.bullets.addElement(new Bullet(cs * 50 + 0, 320, 100, 0, 0, 0, 0));
            }
            this.attackState = 8;
            break;
        case 8:
            this.attackState = 9;
            OtherSprite.bullets.removeAllElements();
            for (int ei = 0; ei < World.sprites.size(); ++ei) {
                OtherSprite enemy = (OtherSprite) World.sprites.elementAt(ei);
                if (enemy.getKind() >= 5) {
                    enemy.takeDamage(30);
                }
            }
            break;
        case 9:
            OtherSprite.bullets.removeAllElements();
            for (int ei = 0; ei < World.sprites.size(); ++ei) {
                OtherSprite enemy = (OtherSprite) World.sprites.elementAt(ei);
                if (enemy.getKind() >= 5) {
                    enemy.takeDamage(30);
                }
            }
            for (int ds = 0; ds < 5; ++ds) {
                this.bullets.addElement(new Bullet(ds * 50 + 0, 240, 80, 0, 0, 0, 0));
                this.bullets.addElement(new Bullet(ds * 50 + 0, 240, 90, 0, 0, 0, 0));
                this.bullets.addElement(new Bullet(ds * 50 + 0, 240, 100, 0, 0, 0, 0));
            }
            this.attackState = 10;
            break;
        case 10:
            OtherSprite.bullets.removeAllElements();
            for (int ei = 0; ei < World.sprites.size(); ++ei) {
                OtherSprite enemy = (OtherSprite) World.sprites.elementAt(ei);
                if (enemy.getKind() >= 5) {
                    enemy.takeDamage(30);
                }
            }
            this.attackState = 11;
            break;
        case 11:
            OtherSprite.bullets.removeAllElements();
            for (int ei = 0; ei < World.sprites.size(); ++ei) {
                OtherSprite enemy = (OtherSprite) World.sprites.elementAt(ei);
                if (enemy.getKind() >= 5) {
                    enemy.takeDamage(30);
                }
            }
            this.attackState = 12;
            for (int fs = 0; fs < 5; ++fs) {
                this.bullets.addElement(new Bullet(fs * 50 + 0, 160, 80, 0, 0, 0, 0));
                this.bullets.addElement(new Bullet(fs * 50 + 0, 160, 90, 0, 0, 0, 0));
                this.bullets.addElement(new Bullet(fs * 50 + 0, 160, 100, 0, 0, 0, 0));
            }
            break;
        case 12:
            OtherSprite.bullets.removeAllElements();
            for (int ei = 0; ei < World.sprites.size(); ++ei) {
                OtherSprite enemy = (OtherSprite) World.sprites.elementAt(ei);
                if (enemy.getKind() >= 5) {
                    enemy.takeDamage(30);
                }
            }
            this.attackState = 13;
            break;
        case 13:
            OtherSprite.bullets.removeAllElements();
            for (int ei = 0; ei < World.sprites.size(); ++ei) {
                OtherSprite enemy = (OtherSprite) World.sprites.elementAt(ei);
                if (enemy.getKind() >= 5) {
                    enemy.takeDamage(30);
                }
            }
            this.attackState = 0;
            for (int cs = 0; cs < 5; ++cs) {
                this.bullets.addElement(new Bullet(cs * 50 + 0, 80, 80, 0, 0, 0, 0));
                this.bullets.addElement(new Bullet(cs * 50 + 0, 80, 90, 0, 0, 0, 0));
                this.bullets.addElement(new Bullet(cs * 50 + 0, 80, 100, 0, 0, 0, 0));
            }
        }

        // Moves each of the sprite's bullets and applies their damage to live enemies of kind 5 or
        // above. This includes the bomb sprites, which also deal damage when they touch an enemy.
        for (int bj = 0; bj < this.bullets.size(); ++bj) {
            Bullet b = (Bullet) this.bullets.elementAt(bj);
            // type 1 fires a beam that follows the player
            if (type == 1) {
                b.setPosition(this.x, this.y);
            }
            b.run();
            for (int ej = 0; ej < World.sprites.size(); ++ej) {
                OtherSprite os = (OtherSprite) World.sprites.elementAt(ej);
                if (!os.isDying() && os.getKind() >= 5) {
                    if (type != 1) {
                        if (collides(b.getX(), b.getY(), b.getWidth(), b.getHeight(), os.getX(), os.getY(), os.width, os.height)) {
                            // For example, type 3 (damage 4) at weapon level 2 deals 4 × 3 = 12
                            // per hit. The bullet is then moved to -100, -100 so it cannot hit
                            // again.
                            os.takeDamage(this.damage * (this.weaponLevel + 1));
                            b.setPosition(-100, -100);
                        }
                    } else if (this.animFrame % 2 == 0 && collides(b.getX() + 15, b.getY(), this.weaponLevel * 2, GameInterface.screenHeight, os.getX(), os.getY(), os.width, os.height)) {
                        os.takeDamage(this.damage * (this.weaponLevel + 1));
                    }
                }
            }
        }
    }

    final int getScore() {
        return this.score;
    }

    /**
     * Starts the climb off the screen. update sets offScreen once y reaches -500.
     */
    final void startExit() {
        this.animFrame = 0;
        this.exiting = true;
    }

    final void resetOffScreen() {
        this.offScreen = false;
    }

    final void addScore(int points) {
        this.score += points;
    }

    /**
     * Restores lives, bombs and weapon level, and starts a fresh slide-in. It keeps the score and
     * the current bullet list.
     */
    public final void reset() {
        this.lives = 3;
        this.entering = true;
        this.isHit = false;
        this.bombs = 3;
        this.weaponLevel = 0;
        this.y = GameInterface.screenHeight;
        this.x = 150;
        // For type 1, a beam bullet is added to whatever bullets already exist.
        if (type == 1) {
            this.bullets.addElement(new Bullet(this.x + 10, this.y - 30, this.weaponLevel, 6, 6, 0, 0));
        }
    }

    final void addBombs() {
        this.bombs += 3;
    }

    final int getLives() {
        return this.lives;
    }

    final int getBombs() {
        return this.bombs;
    }

    /**
     * Stops movement only when the released key matches the current direction. If a second
     * direction was pressed before the first was released, the sprite keeps going the newer way.
     */
    final void releaseMove(int keyCode) {
        if (!this.isHit) {
            // The 'd' key stops movement whatever the current direction.
            if (keyCode == 'd') {
                this.moving = false;
            }

            switch (keyCode) {
            case GameInterface.KEY_RIGHT:
                if (this.moveDir == 2) {
                    this.moving = false;
                    this.animFrame = 0;
                }
                break;
            case GameInterface.KEY_LEFT:
                if (this.moveDir == 1) {
                    this.moving = false;
                    this.animFrame = 0;
                }
                break;
            case GameInterface.KEY_DOWN:
                if (this.moveDir == 4) {
                    this.moving = false;
                    this.animFrame = 0;
                }
                break;
            case GameInterface.KEY_UP:
                if (this.moveDir == 3) {
                    this.moving = false;
                    this.animFrame = 0;
                }
            }

        }
    }

    final void pressKey(int keyCode) {
        // Keys are ignored while the sprite is entering, exiting or off the screen.
        if (!this.exiting && !this.offScreen && !this.entering) {
            switch (keyCode) {
            case GameInterface.KEY_FIRE:
                // A bomb starts only when no other bomb is running and at least one bomb is left.
                // Starting one costs a bomb.
                if (this.attackState == 0 && this.bombs > 0) {
                    if (type == 0) {
                        this.attackState = 3;
                    } else if (type != 1 && type != 2) {
                        if (type == 3) {
                            // The type 3 strip starts 20 pixels above the bottom edge of the
                            // screen.
                            this.attackY = GameInterface.screenHeight - 20;
                            this.attackState = 6;
                        }
                    } else {
                        this.attackState = 1;
                        this.attackY = this.y;
                    }

                    this.stateTimer = 0;
                    --this.bombs;
                    if (type == 2) {
                        // attackX centres the bomb image on the sprite: the offset is 21 for type
                        // 2 and 27 for the other types.
                        this.attackX = this.x - 21;
                    } else {
                        this.attackX = this.x - 27;
                    }
                }
                break;
            case GameInterface.KEY_RIGHT:
                // Each direction sets its moveDir: right 2, left 1, down 4 and up 3. These pair
                // with the direction checks in releaseMove.
                this.moving = true;
                this.moveDir = 2;
                break;
            case GameInterface.KEY_LEFT:
                this.moving = true;
                this.moveDir = 1;
                break;
            case GameInterface.KEY_DOWN:
                this.moving = true;
                this.moveDir = 4;
                break;
            case GameInterface.KEY_UP:
                this.moving = true;
                this.moveDir = 3;
            }

        }
    }

    /**
     * Starts a new slide-in from x = 150 at the bottom edge. It replaces the bullet list with an
     * empty one, but keeps lives, bombs and weapon level.
     */
    final void respawn() {
        this.entering = true;
        this.x = 150;
        this.y = GameInterface.screenHeight;
        this.offScreen = false;
        this.bullets = new Vector();
        if (type == 1) {
            this.bullets.addElement(new Bullet(this.x + 10, this.y - 30, this.weaponLevel, 6, 6, 0, 0));
        }
    }
}
