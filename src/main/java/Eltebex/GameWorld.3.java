package Eltebex;

import app.Screen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements GameConstants; the frame tables such as wingFrames, spikeFrames and spawnFrames are
 * used here without a prefix. Drawing goes to the static graphics and backBuffer2 contexts, which
 * must be set before any draw routine runs.
 */
public class GameWorld implements Screen, GameConstants {

	static int stage;
	static int tileWidth = 16;
	static int tileHeight = 16;
	static int coins;
	static int level = 1;
	static int screenWidth;
	static int screenHeight;
	static int mapWidth;
	static int mapHeight;
	static byte[][] mapTiles;
	static byte[][] mapData;
	static byte[][] backLayer;
	static int camX;
	static int camY;
	static int maxScrollY;
	static int lastCamX;
	static int lastCamY;
	static int spriteX;
	static int spriteY;
	static int offsetX;
	static int offsetY;
	static int curTile;
	static Image[] hudImages;
	static int entryCountH;
	static int[][] entriesH;
	static int[][] enemies10;
	static int[][] crates;
	static int crateCount;
	static Image[] groundFrames;
	static Image[] effectFrames;
	static Image[] armImages;
	static Image cloudImage;
	static int animState;
	static boolean airborne;
	static byte animType;
	static int facing;
	static int hudX;
	static int drawX;
	static int drawY;
	static int effectTimer2;
	static int effectX;
	static int effectY;
	static Graphics graphics;
	static Graphics backBuffer2;
	static int bufferHeight;
	static int tileColumns;
	static int tileRow;
	static boolean acting;
	static int frameIndex;
	static byte[][] backdrop;
	static Image[] backgroundImages;
	static boolean animLocked;
	static int effectTimer;
	static int effectStep;

	/*****************************************************************************
	This routine plays one frame of the current attack animation. After the 
	sequence has been played through, it resets the frame index and the 
	animation state.
	*****************************************************************************/

	public void playAttackFrames()
	{				
		// Every case draws one frame per call and advances frameIndex. At the end of its table it
		// resets frameIndex to 0 and animState to 0, so a caller can detect the end of a sequence
		// through animState.
		switch(animType)
		{
		case 0:
			// Anchor 33 is Graphics.HCENTER | Graphics.BOTTOM, so drawX/drawY give the bottom
			// centre of the image.
			drawX = spriteX + offsetX;
			drawY = spriteY + offsetY;
			int i = wingFrames[frameIndex];
			if(i < 2 || i > 4) {drawY += 11;}
			// (1 - 2 * facing) is +1 for facing 0 and -1 for facing 1. With facing 0, drawX grows
			// by 35; with facing 1, it shrinks by 35.
			if(i == 2) {drawX += 35 * (1 - 2 * facing);}
			else if(i == 4) {drawX += 20 * (1 - 2 * facing);}
			// When facing is 1, frames go through drawDirectImage; otherwise they go through the
			// plain Graphics call.
			if(facing == 1)
			{
				drawDirectImage(armImages[i], drawX, drawY, 33);
			}
			else
			{
				graphics.drawImage(armImages[i], drawX, drawY, 33);
			}
			frameIndex++;
			if(frameIndex > wingFrames.length - 1) //If end of attack sequence is reached
			{
				frameIndex = 0;
				animState = 0; //Reset animation frame and state
			}
			break;

		case 1:
			drawX = spriteX + offsetX;
			drawY = spriteY + offsetY;
			airborne = false;
			i = spikeFrames[frameIndex];
			// Frame 10 clears animLocked, so the next non-10 frame can start the effect again.
			if(i == 10)
			{ 
				drawX -= 22 * (1 - 2 * facing); 
				animLocked = false;
			}
			else 
			{
				airborne = true;
				drawY += 18;
				drawX += 32 * (1 - 2 * facing);
				//Lock the effect so that it is started only once
				if(!animLocked) 
				{	
					animLocked = true; 
					effectTimer = 19; //Set up effect frames
					effectStep = 0;
				}					
			}
			if(facing == 1)
			{
				drawDirectImage(armImages[i], drawX, drawY, 33);
			}
			else
			{
				graphics.drawImage(armImages[i], drawX, drawY, 33);
			}
			frameIndex++;
			if(frameIndex > spikeFrames.length - 1)
			{
				frameIndex = 0;
				animState = 0;
			}
			break;

		case 2:
			drawX = spriteX + offsetX;
			drawY = spriteY + offsetY;
			boolean withBackdrop = false; //Whether the backdrop is drawn over the frame
			// Cases run up to 12, so fallFrames may hold up to 39 entries (frameIndex 0..38). An
			// index past 38 falls through the switch and keeps the unshifted position.
			switch(frameIndex / 3) //Position changes every three frames
			{
			case 0:
				if(facing == 1)
				{
					drawDirectImage(armImages[13], spriteX + offsetX - 4 * (1 - 2 * facing), spriteY + offsetY, 33);
				}
				else
				{
					graphics.drawImage(armImages[13], spriteX + offsetX - 4 * (1 - 2 * facing), spriteY + offsetY, 33);
				}
				break;
			case 1: 
			case 7:
				drawY -= 15;
				withBackdrop = true;
				break;
			case 2:
			case 8:
				drawX += 30 * (1 - 2 * facing);
				drawY -= 5;
				withBackdrop = true;
				break;
			case 3:
			case 9: 
				drawX += 30 * (1 - 2 * facing);
				drawY += 20;
				break;
			case 4: 
			case 10:
				drawY += 30;
				break;
			case 5: 
			case 11:
				drawX -= 30 * (1 - 2 * facing);
				drawY += 20;
				break;
			case 6: 
			case 12:
				drawX -= 30 * (1 - 2 * facing);
				drawY -= 5;
				withBackdrop = true;
				break;
			}
			// Frames 0 and 1 only draw arm image 13 from case 0. The two-layer drawing starts at
			// frame 2.
			if(frameIndex > 1)
			{
				// Draw order sets the layering. For positions 1, 2, 6, 7, 8 and 12, image 14 is
				// painted after the frame, so it covers the frame.
				if(!withBackdrop) //Backdrop behind the frame
				{
					if(facing == 1)
					{
						drawDirectImage(armImages[14], 
								spriteX + offsetX, 
								spriteY + offsetY, 33); //Draws backdrop first
						drawDirectImage(armImages[fallFrames[frameIndex]], 
								drawX, 
								drawY, 33); //Draws frame in front
					}
					else
					{
						graphics.drawImage(armImages[14], 
								spriteX + offsetX, 
								spriteY + offsetY, 33);
						graphics.drawImage(armImages[fallFrames[frameIndex]], 
								drawX, 
								drawY, 33);
					}	
				}
				else //Backdrop in front of the frame
				{
					if(facing == 1)
					{
						drawDirectImage(armImages[fallFrames[frameIndex]], drawX, drawY, 33);
						drawDirectImage(armImages[14], spriteX + offsetX, spriteY + offsetY, 33);
					}
					else
					{
						graphics.drawImage(armImages[fallFrames[frameIndex]], drawX, drawY, 33);
						graphics.drawImage(armImages[14], spriteX + offsetX, spriteY + offsetY, 33);
					}
				}
			}					
			frameIndex++;
			if(frameIndex > fallFrames.length - 1)
			{
				frameIndex = 0;
				animState = 0;
			}
			break;

		case 3:
			drawX = spriteX + offsetX;
			drawY = spriteY + offsetY;
			i = doorFrames[frameIndex];
			airborne = false;
			if(i < 4) //Frames below 4 raise the arm
			{
				drawY -= i * 15;
				if(facing == 1)
				{
					drawDirectImage(armImages[7], drawX, drawY, 33);
					// coins moves in steps of 4 and stays within -4..4. From 0 it goes to -4 when
					// facing is 1 and to +4 otherwise, then it stops.
					if(coins > -4) coins -= 4;
				}
				else
				{
					graphics.drawImage(armImages[7], drawX, drawY, 33);
					if(coins < 4) coins += 4;
				}
			}
			else 
			{
				if(i < 22 && i > 7) {airborne = true;}
				// Any frame of 4 or more resets coins to 0.
				coins = 0;
				if(i == 7)
				{
					drawX -= 20 * (1 - 2 * facing);
					// The frame rises by one more pixel each tick. For example, at frameIndex 10,
					// drawY is lowered by 58.
					drawY -= 48 + frameIndex;
				}
				else if(i == 22)
				{
					drawX += 15 * (1 - 2 * facing);
				}
				else
				{
					drawX += 30 * (1 - 2 * facing);
					drawY = spriteY + offsetY + 23;
					if(!animLocked)
					{
						animLocked = true;
						effectTimer = 19; //Activate effect
						effectStep = 0;
					}
				}
				if(facing == 1)
				{
					drawDirectImage(armImages[i], drawX, drawY, 33);					
				}
				else
				{
					graphics.drawImage(armImages[i], drawX, drawY, 33);	
				}
			}
			frameIndex++;
			if(frameIndex > doorFrames.length - 1)
			{
				frameIndex = 0;
				animState = 0;
			}
			break;

		case 4:		
			drawX = spriteX + offsetX;
			drawY = spriteY + offsetY;
			i = bounceFrames[frameIndex];
			if(i < 2 || i > 4) {drawY += 11;} 
			if(i == 2) {drawX += 11 * (1 - 2 * facing);}
			else if(i == 4) {drawX += 4 * (1 - 2 * facing);}
			int i1 = i; 
			// i1 is the body frame and i is the projected frame. Above 14 they differ, so the body
			// uses image 1.
			if(i1 > 14) {i1 = 1;} //Frames above 14 use arm frame 1
			if(facing == 1)
			{
				drawDirectImage(armImages[i1], drawX, drawY, 33);
			}
			else
			{
				graphics.drawImage(armImages[i1], drawX, drawY, 33);	
			}
			if(i > 14) //Frames above 14 are also drawn three times ahead of the hero
			{
				// The copies move 10 px further ahead per tick. At frameIndex 6 they sit 30 px
				// ahead, and at frameIndex 9 they sit 60 px ahead.
				drawX = spriteX + offsetX + (1 - facing * 2) * ((frameIndex - 6) * 10 + 30);
				drawY = spriteY + offsetY;
				// Three copies are stacked 10 px apart vertically. Odd j is shifted 15 px back
				// toward the hero.
				for(int j = 0; j < 3; j++)
				{
					if(facing == 1)
					{
						drawDirectImage(armImages[i], 
								drawX - (j % 2) * 15, 
								drawY - j * 10, 33);
					}
					else
					{
						graphics.drawImage(armImages[i], 
								drawX + (j % 2) * 15, 
								drawY - j * 10, 33);
					}
				}
			}
			frameIndex++;
			if(frameIndex > bounceFrames.length - 1)
			{
				frameIndex = 0;
				animState  = 0;
			}
		}
	}

	//Alternative animation routine: plays the second set of attack sequences
	public void playAltFrames() 
	{				
		switch(animType)
		{
		case 0:
			drawX = spriteX + offsetX;
			drawY = spriteY + offsetY;
			int i = coinFrames[frameIndex];
			//Position depends on facing direction and current frame
			if(i == 1) {drawX -= 5 * (1 - 2 * facing);}
			else if(i == 2) {drawX += 16 * (1 - 2 * facing);}
			else if(i == 3) {drawX += 17 * (1 - 2 * facing);}
			else if(i == 4) {drawX += 11 * (1 - 2 * facing);}
			else if(i == 5) {drawX += 6 * (1 - 2 * facing);}
			if(facing == 1)
			{
				drawDirectImage(armImages[i], drawX, drawY, 33);
			}
			else
			{
				graphics.drawImage(armImages[i], drawX, drawY, 33);
			}
			frameIndex++;
			if(frameIndex > coinFrames.length - 1) //If end of attack sequence is reached
			{
				frameIndex = 0;
				animState = 0; //Reset animation frame and state
			}
			break;

		case 1:
			drawX = spriteX + offsetX;
			drawY = spriteY + offsetY;
			//Frames above 1 draw arm frame 13, shifted beside the hero
			i = bombFrames[frameIndex];
			int i1 = i;
			if(i1 > 1)
			{
				i1 = 13;
				drawX += 15 * (1 - 2 * facing);
			}
			if(facing == 1)
			{
				drawDirectImage(armImages[i1], drawX, drawY, 33);
			}
			else
			{
				graphics.drawImage(armImages[i1], drawX, drawY, 33);
			}
			// i1 > 1 means i > 1. Images 13 and 14 add an extra image 14 on one side, 65 px left
			// or 60 px right of the shifted drawX.
			if(i1 > 1)
			{
				if(i == 13)
				{
					drawX -= 35;
					// These side draws always use graphics directly, whatever the facing.
					graphics.drawImage(armImages[14], drawX - 30, drawY, 33);
				}
				else if(i == 14)
				{
					drawX += 30;
					graphics.drawImage(armImages[14], drawX + 30, drawY, 33);
				}
				graphics.drawImage(armImages[14], drawX, drawY, 33);
			}
			frameIndex++;
			if(frameIndex > bombFrames.length - 1)
			{
				frameIndex = 0;
				animState = 0;
			}
			break;

		case 2:
			drawX = spriteX + offsetX;
			drawY = spriteY + offsetY;
			//Whether the backdrop is drawn over the frame
			boolean withBackdrop = false;
			switch(frameIndex / 3) //Position changes every three frames
			{
			case 0:
				if(facing == 1)
				{
					drawDirectImage(armImages[1], 
							spriteX + offsetX - 4 * (1 - 2 * facing), 
							spriteY + offsetY, 33);
				}
				else
				{
					graphics.drawImage(armImages[1], 
							spriteX + offsetX - 4 * (1 - 2 * facing), 
							spriteY + offsetY, 33);
				}
				break;
			case 1: 
			case 7:
				drawY -= 15;
				withBackdrop = true;
				break;
			case 2:
			case 8:
				drawX += 30 * (1 - 2 * facing); //Adapt X-position
				drawY -= 5;
				withBackdrop = true;
				break;
			case 3:
			case 9: 
				drawX += 30 * (1 - 2 * facing); 
				drawY += 20; //Adapt Y-position
				break;
			case 4: 
			case 10:	
				drawY += 30; //Adapt Y-position 
				break;
			case 5: 
			case 11: 
				drawX -= 30 * (1 - 2 * facing);
				drawY += 20;
				break;
			case 6: 
			case 12: 
				drawX -= 30 * (1 - 2 * facing); 
				drawY -= 5; 
				withBackdrop = true;
				break;
			}
			if(frameIndex > 1)
			{	
				if(!withBackdrop) //Backdrop behind the frame
				{
					if(facing == 1)
					{
						drawDirectImage(armImages[10], 
								spriteX + offsetX, 
								spriteY + offsetY, 33); //Draws backdrop first
						drawDirectImage(armImages[explodeFrames[frameIndex]], 
								drawX, 
								drawY, 33); //Draws frame in front
					}
					else
					{
						graphics.drawImage(armImages[10], 
								spriteX + offsetX, 
								spriteY + offsetY, 33);
						graphics.drawImage(armImages[explodeFrames[frameIndex]], 
								drawX, 
								drawY, 33);
					}			
				}		
				else //Backdrop in front of the frame
				{
					if(facing == 1)
					{
						drawDirectImage(armImages[explodeFrames[frameIndex]], drawX, drawY, 33);
						drawDirectImage(armImages[10], spriteX + offsetX, spriteY + offsetY, 33);
					}
					else
					{
						graphics.drawImage(armImages[explodeFrames[frameIndex]], drawX, drawY, 33);
						graphics.drawImage(armImages[10], spriteX + offsetX, spriteY + offsetY, 33);
					}
				}
			}					
			frameIndex++;
			if(frameIndex > explodeFrames.length - 1)
			{
				frameIndex = 0;
				animState = 0;
			}
			break;

		case 3:
			drawX = spriteX + offsetX;
			drawY = spriteY + offsetY;
			i = ropeFrames[frameIndex];
			airborne = false;
			if(i < 4) //Frames below 4 raise the arm
			{
				drawY -= i * 15;
				if(facing == 1)
				{
					drawDirectImage(armImages[7], drawX, drawY, 33);
					if(coins > -4) coins -= 4;
				}
				else
				{
					graphics.drawImage(armImages[7], drawX, drawY, 33);
					if(coins < 4) coins += 4;
				}
			}
			else 
			{
				// Unlike the rope-free branch, every frame above 6 sets airborne here, including
				// 7.
				if(i > 6) {airborne = true;}
				coins = 0;
				if(i == 7)
				{
					drawX -= 20 * (1 - 2 * facing);
					drawY -= 48 + frameIndex;
				}
				else if(i == 6)
				{
					drawX += 15 * (1 - 2 * facing);
					drawY += 10;
				}
				else
				{
					drawX += 18 * (1 - 2 * facing);
					drawY = spriteY + offsetY + 7;
					if(!animLocked)
					{
						animLocked = true;
						// The base index 17 means drawHeadIcon cycles images 17..19.
						effectTimer = 17; //Activate effect
						effectStep = 0;
					}
				}
				if(facing == 1)
				{
					drawDirectImage(armImages[i], drawX, drawY, 33);					
				}
				else
				{
					graphics.drawImage(armImages[i], drawX, drawY, 33);	
				}
			}
			frameIndex++;
			if(frameIndex > ropeFrames.length - 1)
			{
				frameIndex = 0;
				animState = 0;
			}
			break;

		case 4:		
			drawX = spriteX + offsetX;
			drawY = spriteY + offsetY;
			i = ladderFrames[frameIndex];
			i1 = i;
			if(i1 > 1) 
			{
				i1 = 13;
				drawX += 16 * (1 - 2 * facing);
			}
			if(facing == 1)
			{
				drawDirectImage(armImages[i1], drawX, drawY, 33);
			}
			else
			{
				graphics.drawImage(armImages[i1], drawX, drawY, 33);	
			}
			// With i > 14, i1 was already forced to 13 above. Only the three copies show image i.
			if(i > 14) //Frames above 14 are also drawn three times ahead of the hero
			{
				drawX = spriteX + offsetX + (1 - facing * 2) * ((frameIndex - 6) * 10 + 30);
				drawY = spriteY + offsetY;
				for(int j = 0; j < 3; j++)
				{
					if(facing == 1)
					{
						drawDirectImage(armImages[i], 
								drawX - (j % 2) * 15, 
								drawY - j * 10, 33);
					}
					else
					{
						graphics.drawImage(armImages[i], 
								drawX + (j % 2) * 15, 
								drawY - j * 10, 33);
					}
				}
			}
			frameIndex++;
			if(frameIndex > ladderFrames.length - 1)
			{
				frameIndex = 0;
				animState  = 0;
			}
		}
	}

	/*****************************************************************************
	This routine draws the effect frames started by the attack animations 
	beside the hero, cycling through three frames.
	*****************************************************************************/

	public void drawHeadIcon()
	{
		if(facing == 1)
		{
			// effectStep runs 0..5, and effectStep/2 gives 0..2. With effectTimer 19 the images
			// cycle 19, 19, 20, 20, 21, 21.
			drawDirectImage(armImages[effectTimer + effectStep/2], 
					spriteX + offsetX - 50, spriteY + offsetY, 33);
		}
		else
		{
			graphics.drawImage(armImages[effectTimer + effectStep/2],
					spriteX + offsetX + 50, spriteY + offsetY, 33);
		}

		effectStep++;
		if(effectStep > 5) {effectStep = 0;}
	}

	/*****************************************************************************
	This routine renders animated effects.
	*****************************************************************************/

	public void drawEffect() 
	{
		// effectTimer2 counts down, so spawnFrames is read from the high index toward 1. Entry 0
		// is never drawn.
		if(effectTimer2 != 0) //If effect is scheduled
		{
			graphics.drawImage(effectFrames[spawnFrames[effectTimer2]], effectX, effectY, 33);
			effectTimer2--; //Still more effect frames to be animated
		}
	}

	/*****************************************************************************
	This routine paints the backdrop, the main layer and the front layer of the
	given tile range into the back buffer.
	*****************************************************************************/

	public void drawTileLayer(int startCol, int startRow, int endCol, int endRow)
	{	
		// lastCamX/lastCamY record the camera the buffer was painted for.
		curTile = 0;
		hudX = 0;
		lastCamX = camX;
		lastCamY = camY;
		// Both end bounds are inclusive. Cells outside the map are skipped rather than read.
		for(int mapX = startCol; mapX < endCol + 1; mapX++) //For all columns...
		{
			for(int mapY = startRow; mapY < endRow + 1; mapY++) //...and all rows
			{
				if(mapY < mapHeight && mapX < mapWidth) //If tile lies within the map
				{
					//Wrap tile row into the back buffer
					tileRow = (mapY - maxScrollY / tileHeight 
						+ bufferHeight * 2 / tileHeight) 
						% (bufferHeight / tileHeight);
					if(mapY < 33) //Upper rows get a backdrop tile
					{
						// The backdrop pattern repeats every 22 columns. Values 0 and 1 both fall
						// back to backgroundImages[0].
						curTile = backdrop[mapX % 22][mapY];
						if(curTile > 1)
						{
							// << 4 multiplies by 16. This matches tileWidth/tileHeight only while
							// they stay 16.
							backBuffer2.drawImage(backgroundImages[curTile - 1], 
									mapX % tileColumns << 4, tileRow << 4, 20);
						}
						else //Otherwise draw the first backdrop image
						{
							backBuffer2.drawImage(backgroundImages[0], 
									mapX % tileColumns << 4, 
									tileRow << 4, 20);
						}
					}

					curTile = mapTiles[mapX][mapY]; //Load main tile index
					// Rows 33 and below have no backdrop entry and get the plain first backdrop
					// image instead.
					if(mapY > 32) //Lower rows get the first backdrop image
					{backBuffer2.drawImage(backgroundImages[0], 
							mapX % tileColumns << 4, tileRow << 4, 20);}

					//Tiles 13 and below are not painted
					if(curTile > 13)
					{
						if(level == 3 && curTile == 55) //Tile 55 is drawn differently in level 3
						{
							// Anchor 36 is LEFT | BOTTOM. With y one tile lower, the image's
							// bottom lines up with the cell's bottom edge.
							backBuffer2.drawImage(groundFrames[3], 
									mapX % tileColumns << 4, 
									(tileRow << 4) + tileHeight, 36);
						}
						else
						{
							// Tile IDs start at 14, so ID 14 maps to hudImages[0].
							backBuffer2.drawImage(hudImages[curTile - 14], 
									mapX % tileColumns << 4, 
									tileRow << 4, 20);
						}
					}

					curTile = mapData[mapX][mapY]; //Load front layer tile index
					// Front-layer ID 56 is skipped in addition to the IDs up to 13.
					if(curTile > 13 && curTile != 56) //Empty/transparent tiles will not be painted
					{
						// In stage 1, IDs 69..72 are moved to 122..125, which reads
						// hudImages[108..111].
						if(stage == 1 && curTile > 68 && curTile < 73)
						{
							//Stage-one-specific tile IDs
							curTile += 53;
						}
						backBuffer2.drawImage(hudImages[curTile - 14], 
								mapX % tileColumns << 4, 
								tileRow << 4, 20);
					}
				}	
			}
		}
	}

	/*****************************************************************************
	This routine draws the level's background layer
	*****************************************************************************/

	public void drawBackLayer(int offset) 
	{
		int tilesX = screenWidth / tileWidth + 1;
		int tilesY = screenHeight / tileHeight + 3; //Calculate possible partial tiles at screen borders

		curTile = 0;
		for(int bgX = 0; bgX < tilesX; bgX++) //For all screen columns...
		{
			for(int bgY = 0; bgY < tilesY; bgY++) //...and all rows
			{
				// Only the first 39 tile rows of backLayer are read.
				if((camY >> 4) + bgY < 39)
				{
					curTile = backLayer
						[(camX >> 4) + bgX]
						         [(camY >> 4) + bgY];
					// camX % tileWidth gives a sub-tile scroll. Each unit of offset moves the
					// layer 4 px down.
					if(curTile != 0 && curTile > 13) //Draw only if tile is non-empty
					{
						graphics.drawImage(hudImages[curTile - 14],
								(bgX << 4) - (camX % tileWidth), 
								(bgY << 4) - (camY % tileHeight) + 4 * offset, 20);
					}
				}
			}
		}
	}

	/*****************************************************************************
	This routine draws the entries of 'entriesH' and their burst clouds
	*****************************************************************************/

	public void drawMonsters() 
	{
		for(int i = 0; i < entryCountH; i++) //For all eligible array entries
		{
			int enemyX = entriesH[i][0] - (camX >> 4);
			int enemyY = entriesH[i][1] - (camY >> 4);
			// The position is in tiles relative to the camera tile. Anything within one screen
			// either side counts as visible.
			if(enemyX > -(screenWidth >> 4) && enemyX < screenWidth >> 4 && enemyY > -(screenHeight >> 4) && enemyY < screenHeight >> 4) //If on screen
			{

				int realX = (enemyX << 4) - camX % tileWidth;
				int realY = (enemyY << 4) - camY % tileHeight; //Real position on screen

				// The clip keeps the shapes from drawing left of or above the entry's position. It
				// is reset to the full screen afterward.
				graphics.setClip(realX, realY, screenWidth - realX, screenHeight - realY);

				graphics.setColor(9, 33, 38);
				graphics.fillRect(realX, realY + 55, 30, 60);

				graphics.fillRect(realX + 30, realY + 80, 36, 35);

				hudX = realX + 102;
				// 18 copies of hudImages[31] form a diagonal, 6 px right and 5 px down per step.
				// Anchor 24 is TOP | RIGHT.
				for(int j = 0; j < 18; j++)
				{
					graphics.drawImage(hudImages[31], 
							realX + j * 6, 
							realY + 5 * j, 24);
				}

				graphics.setClip(0, 0, screenWidth, screenHeight);
			}

			// entriesH[i][2] is the burst state. A value of 2 means the burst has started, and
			// values above 2 count cloud ticks.
			if(entriesH[i][2] >= 2) //Currently bursting
			{
				enemyX = entriesH[i][0] - 5 - (camX >> 4);
				enemyY = entriesH[i][1] - 4 - (camY >> 4);
				if(enemyX > -4 && enemyX < (screenWidth >> 4) + 4 && enemyY > -4 && enemyY < (screenHeight >> 4) + 4) //If on screen
				{

					int realX = (enemyX << 4) - camX % tileWidth;
					int realY = (enemyY << 4) - camY % tileHeight; //Real position on screen

					// Rubble is drawn only at state 2 while not acting and animState is not 8.
					// Acting jumps straight to the cloud branch.
					if(entriesH[i][2] == 2 && !acting && animState != 8) //If burst has just started
					{
						//Paint rubble and dust
						for(int j = 0; j < 4; j++)
						{
							graphics.drawImage(hudImages[1], 
									realX - tileWidth + j * tileWidth,
									realY, 20);
						}
					}
					else if(entriesH[i][2] > 2 || acting) //If cloud needs to be painted 
					{
						for (int j = 0; j < 5; j++)
						{
							graphics.drawImage(cloudImage,
									realX + j * tileWidth / 2,
									realY - tileHeight, 20);
						}
						// The counter rises once per drawn frame, and only while the burst area is
						// on screen.
						entriesH[i][2]++;
						if(entriesH[i][2] > 500)
						{
							// After 500 ticks the state returns to 2. Crates whose x plus 11
							// equals this entry's x are reset to state 0.
							entriesH[i][2] = 2;
							//Find the matching crates...
							for (int j = 0; j < crateCount; j++)
							{
								if(entriesH[i][0] == crates[j][0] + 11)
								{
									crates[j][2] = 0; //...and reset their state
								}
							}
						}
					}
				}
			}
		}
	}
}
