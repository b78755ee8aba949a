/*
 * Moves and draws one projectile or short-lived effect, chosen by an integer type code. The
 * constructor reads the size from the matching image in World, either the whole image or one frame
 * of a horizontal strip, and fixes a travel direction by comparing the start point with the
 * target. After that, run() advances position or animation by one tick and draw(Graphics) paints
 * the current state, partly through GameInterface's tile helpers. Types 0 to 2 behave differently
 * when PlayerSprite.type is 1. Types 9, 80, 90 and 100 end their animation by jumping to x = -100,
 * which makes isOffScreen() report them as gone.
 */
package com.evrarex;

import javax.microedition.lcdui.Graphics;

public class Bullet {

	public static final int TYPE_0 = 0;
	public static final int TYPE_1 = 1;
	public static final int TYPE_2 = 2;
	public static final int TYPE_3 = 3;
	public static final int TYPE_4 = 4;
	public static final int TYPE_5 = 5;
	public static final int TYPE_6 = 6;
	public static final int TYPE_7 = 7;
	public static final int TYPE_8 = 8;
	public static final int TYPE_9 = 9;

	public static final int TYPE_80 = 80;
	public static final int TYPE_90 = 90;
	public static final int TYPE_100 = 100;
	
	private int x,y,width,height;
	private int type;
	private int speedX,speedY;
	private int targetX,targetY;
	
	/**
	 * Direction codes: horizontal 1 subtracts speedX from x and 2 adds it; vertical 1 adds speedY
	 * to y and 2 subtracts it; 0 means no movement on that axis. Type 9 reuses horizontalDirection
	 * as its bounce direction.
	 */
	private int horizontalDirection,verticalDirection;
	/**
	 * Shift subtracted from x when types 0 to 2 are drawn as a tiled column with PlayerSprite.type
	 * 1. The constructor sets it to 1 for type 1 and 3 for type 2; it stays 0 otherwise.
	 */
	private int offset;
	/**
	 * Used only by types 9, 80, 90 and 100, where run() counts ticks in frame and draw() shows the
	 * strip column animFrames[frame]. The other strip types use frame itself as the column.
	 */
	private byte[] animFrames;
	private int frame,frameTick;
	
	/**
	 * The World images must be loaded before construction, because sizes are read from them here.
	 * For types 0 to 4 and 7, speeds are step sizes and the sign comes from the direction codes.
	 * Types 4 to 8 add cspeedY to y directly, so for them its sign sets up or down.
	 */
	public Bullet(int cx,int cy,int ctype,int cspeedX,int cspeedY,int ctargetX,int ctargetY) {
		x = cx;
		y = cy;
		type = ctype;
		// Strip types store the width of one column: a quarter of the image for types 5, 8, 80 and
		// 90, a third for type 100, and half for type 9.
		if(type==TYPE_5 || type ==TYPE_8) {
			width = World.bulletImages[ctype].getWidth()/4;
			height = World.bulletImages[ctype].getHeight();
		}else if(type==TYPE_80){
			width = World.effectImageA.getWidth()/4;
			height = World.effectImageA.getHeight();
		}else if(type==TYPE_90){
			width = World.effectImageB.getWidth()/4;
			height = World.effectImageB.getHeight();
		}else if(type==TYPE_100){
			width = World.effectImageC.getWidth()/3;
			height = World.effectImageC.getHeight();
		}else if(type ==TYPE_9){
			width = World.bulletImages[ctype].getWidth()/2;
			height = World.bulletImages[ctype].getHeight();
			animFrames = new byte[]{
					0, 0, 0, 1, 1, 1,
					0, 0, 0, 1, 1,
					0, 0, 0, 1, 1,
					0, 0, 0, 1, 1,
					0, 0, 0, 1, 1,
					0, 0, 0, 1, 1,
					0, 0, 0, 1, 1,
					0, 0, 0, 1, 1,
					0, 0, 0, 1, 1,
					0, 0, 0, 1, 1,
					0, 0, 0, 1, 1,
					0, 0, 0, 1, 1
    		};
		}else{
			width = World.bulletImages[ctype].getWidth();
			height = World.bulletImages[ctype].getHeight();
			// With PlayerSprite.type 1, every type that reaches this branch is sized as one of two
			// columns. Only types 1 and 2 also get a nonzero offset, which draw() uses.
			if(PlayerSprite.type == 1){
				if(type ==TYPE_0){
					offset =0;
				}else if(type ==TYPE_1){
					offset =1;
				}else if(type ==TYPE_2){
					offset =3;
				}
				width = World.bulletImages[ctype].getWidth()/2;
			}
		}
		speedX = cspeedX;
		speedY = cspeedY;
		targetX = ctargetX;
		targetY = ctargetY;
		
		// Types 0 to 3 pick their direction once, here, and run() never recomputes it. They keep
		// moving past the target. Example: x 100, targetX 40 and y 50, targetY 200 give horizontal
		// 1 and vertical 1, so each tick subtracts speedX from x and adds speedY to y.
		switch(type){
		case TYPE_0:
		case TYPE_1:
		case TYPE_2:
		case TYPE_3:
			//固定方向
			if(x>targetX){
				horizontalDirection = 1;
			}else if(x<targetX){
				horizontalDirection = 2;
			}else {
				horizontalDirection = 0;
			}
			if(y<targetY){
				verticalDirection = 1;
			}else if(y>targetY){
				verticalDirection = 2;
			}else{
				verticalDirection = 0;
			}
			break;
		case TYPE_9:
			// For type 9 the speedY argument is the starting bounce direction (1 left, 2 right, 0
			// still). run() never adds speedY to y for this type.
			horizontalDirection = speedY;
			break;
		// Only a horizontal direction is set here. If x equals targetX it stays 0, and run() then
		// moves the bullet along y only.
		case TYPE_4:
		case TYPE_7:
			if(x>targetX){
				horizontalDirection = 1;
			}else if(x<targetX){
				horizontalDirection = 2;
			}
			
			break;
		case TYPE_80:
		case TYPE_90:
			animFrames = new byte[]{0, 0, 0, 1,1,1,2,2,2,3,3,3};
			break;
		case TYPE_100:
			animFrames = new byte[]{0, 0,0,0, 1,1,1,1,2,2,2,2};
			break;
		}
		
	}
	
	final void setPosition(int x,int y) {
		this.x = x;
		this.y = y;
	}
	
	/**
	 * Coordinates are the bottom-left corner of the bullet, except for the tiled column drawn for
	 * types 0 to 2 under PlayerSprite.type 1.
	 */
	final void draw(Graphics g) {
		if (type == TYPE_0 || type ==TYPE_1 || type ==TYPE_2) {
			// Five 59-pixel tiles of the current frame are stacked from y - 321 down to y - 26 at
			// x + 10 - offset, forming a tall column above the anchor point.
			if(PlayerSprite.type == 1){
				GameInterface.drawTileGridAlpha(World.bulletImages[type], frame, (x + 10) - offset, y -85,
						width, 59, 0, g);	
				GameInterface.drawTileGridAlpha(World.bulletImages[type], frame, (x + 10) - offset, y -144,
						width, 59, 0, g);
				GameInterface.drawTileGridAlpha(World.bulletImages[type], frame, (x + 10) - offset, y -203,
						width, 59, 0, g);
				GameInterface.drawTileGridAlpha(World.bulletImages[type], frame, (x + 10) - offset, y -262,
						width, 59, 0, g);
				GameInterface.drawTileGridAlpha(World.bulletImages[type], frame, (x + 10) - offset, y -321,
						width, 59, 0, g);	
			}else{
				g.drawImage(World.bulletImages[type], x, y, Graphics.BOTTOM | Graphics.LEFT);	
			}
		}else if (type ==TYPE_80) {
			// Effects draw strip column animFrames[frame], bottom-left at (x, y), so the frame
			// table decides how many ticks each column stays up.
			GameInterface.drawTileGridTop(World.effectImageA, animFrames[frame], x, y,width, height, 0, g);	
		}else if (type ==TYPE_90) {
			GameInterface.drawTileGridTop(World.effectImageB, animFrames[frame], x, y,width, height, 0, g);	
		}else if (type ==TYPE_100) {
			GameInterface.drawTileGridTop(World.effectImageC, animFrames[frame], x, y,width, height, 0, g);	
		}
		else if (type ==TYPE_5 || type ==TYPE_8) {
			// For types 5 and 8, frame itself is the column, and run() keeps it in 0 to 3 to match
			// the four-column strip.
			GameInterface.drawTileGridTop(World.bulletImages[type], frame, x, y ,width, height, 0, g);
		}else if (type ==TYPE_9) {
			GameInterface.drawTileGridTop(World.bulletImages[type], animFrames[frame], x, y ,width, height, 0, g);
		}else{
			// Types 3, 4, 6 and 7, and any other type code, draw the whole image bottom-left at
			// (x, y).
			g.drawImage(World.bulletImages[type], x, y, Graphics.BOTTOM | Graphics.LEFT);	
		}
		
				
	}
	
	/**
	 * Allows 10 pixels past the left, top and right edges and 30 below. At 240x320 a bullet counts
	 * as live while -10 < x < 250 and -10 < y < 350, so the x = -100 set by run() always fails.
	 */
	final boolean isOffScreen() {
		if (y > -10 && y < GameInterface.screenHeight + 30) {
			if (x > -10 && x < GameInterface.screenWidth + 10) {
				return false;
			}
		}
		return true;
	}
	
	final int getHeight() {
		return height;
	}
	
	final int getType() {
		return type;
	}
	
	final int getWidth() {
		return width;
	}
	
	final int getX() {
		return x;
	}
	
	final int getY() {
		return y;
	}
	
	/**
	 * Advances one tick of movement or animation, according to type.
	 */
	public final void run() {
		switch (type) {
		case TYPE_0:
			// With PlayerSprite.type 1, this type does not move here. frameTick counts 1, 2, 3 and
			// on reaching 3 resets to 0 and flips frame between 0 and 1, so each frame lasts three
			// ticks.
			if(PlayerSprite.type == 1){
				frameTick++;
				if (frameTick > 2) {
					frameTick = 0;
					if (frame == 0) {
						frame = 1;
					} else {
						frame = 0;
					}
				} 
			}else{
				if(horizontalDirection ==1){//左
					x -=speedX;
				}else if(horizontalDirection ==2){//右
					x +=speedX;
				}	
				// Vertical code 1 adds speedY, moving down the screen, because y grows downward.
				if(verticalDirection ==1){
					y += speedY;
				}else if(verticalDirection ==2){
					y -=speedY;
				}
			}
			
			
			break;
		case TYPE_1:
			if(PlayerSprite.type == 1){
				frameTick++;
				if (frameTick > 2) {
					frameTick = 0;
					if (frame == 0) {
						frame = 1;
					} else {
						frame = 0;
					}
				} 
			}else{
				if(horizontalDirection ==1){//左
					x -=speedX;
				}else if(horizontalDirection ==2){//右
					x +=speedX;
				}	
				if(verticalDirection ==1){
					y += speedY;
				}else if(verticalDirection ==2){
					y -=speedY;
				}	
			}
			break;
		case TYPE_2:
			if(PlayerSprite.type == 1){
				frameTick++;
				if (frameTick > 2) {
					frameTick = 0;
					if (frame == 0) {
						frame = 1;
					} else {
						frame = 0;
					}
				} 
			}else{
				if(horizontalDirection ==1){//左
					x -=speedX;
				}else if(horizontalDirection ==2){//右
					x +=speedX;
				}	
				if(verticalDirection ==1){
					y += speedY;
				}else if(verticalDirection ==2){
					y -=speedY;
				}	
			}
			break;
		case TYPE_3:
			if(horizontalDirection ==1){//左
				x -=speedX;
			}else if(horizontalDirection ==2){//右
				x +=speedX;
			}	
			if(verticalDirection ==1){
				y += speedY;
			}else if(verticalDirection ==2){
				y -=speedY;
			}
			break;
		case TYPE_4:
		case TYPE_7:
			if(horizontalDirection ==1){//左
				x -=speedX;
			}else if(horizontalDirection ==2){//右
				x +=speedX;
			}	
			// Vertical movement ignores the target: speedY is added every tick.
			y+=speedY;
			break;		
		case TYPE_5:
		case TYPE_8:
			y+=speedY;
			// frame cycles 0, 1, 2, 3, 0 so it always indexes one of the four strip columns.
			frame++;
			if(frame == 4){
				frame = 0;
			}
			break;
		case TYPE_6:
			y+=speedY;
			break;
		case TYPE_9:
			// The frame table plays once. When frame reaches the last index it stays there, and x
			// is parked at -100 before this tick's bounce movement is applied.
			frame++;
			if (frame >= animFrames.length-1) {
				frame = animFrames.length-1;
				x =-100;
			}
			if(horizontalDirection >0){//移动代码
				if(horizontalDirection==1){
					x -=speedX;
					// Bounces between x = 37 and screenWidth - 71, which is 169 at the default
					// width of 240.
					if (x <= 37) {
						horizontalDirection = 2;
					}
				}else if(horizontalDirection==2){
					x +=speedX;
					if (x + 71 >= GameInterface.screenWidth) {
						horizontalDirection = 1;
					}
				}
			}
			break;
		case TYPE_80:
		case TYPE_90:
		case TYPE_100:
		{
			// Effects never move. They end after the last table index by being parked at x = -100,
			// which isOffScreen() then reports.
			frame++;
			if (frame >= animFrames.length-1) {
				frame = animFrames.length-1;
				x =-100;
			}
			
		}break;
		}
	}
}
