package Eltebex;

import app.Screen;
import app.MusicPlayer;
import app.level.LevelData;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameWorld implements Screen, GameConstants {
	static int worldType;
	public boolean musicOn = false;
	static String hintText, gutLines[];
	static int tileWidth = 16;
	static int tileHeight = 16;
	static int lives;
	static int level = 1;
	static int screenWidth, screenHeight;
	static int mapWidth, mapHeight;
	static byte mapTiles[][], mapData[][], backLayer[][];
	static int camX, camY, maxScrollY;
	static int spriteX, spriteY;
	static int offsetX, offsetY;
	static int doorCount, keyCount, savedScore, scoreGoal;
	static Image enemy1Images[], hudImages[];

	static int entryCountA;
	static int[][] entriesA;
	static int entryCountB;
	static int[][] entriesB;
	static int bombCount;
	static int[][] bombs;
	static int doorCount2;
	static int[][] doors;
	static int entryCountE;
	static int[][] entriesE;
	static int entryCountF;
	static int[][] entriesF;
	static int entryCountG;
	static int[][] entriesG;
	static int entryCountH;
	static int[][] entriesH;

	static int bonusLives;
	static int[][] enemies;
	static Image effectImages[];
	static int bonusBombs;
	static int[][] effectStates;
	static Image enemy3Images[];
	static int bonusCoins;
	static int[][] enemies10;
	static Image enemy4Images[];
	static int bonusKeys;
	static int enemy12Flag, enemy13Flag;
	static int[][] enemies11;
	static Image bossImages[];
	static int[] bonusHistory;
	static Image bgImages[];
	static int[] bossState;
	static int activeCount;
	static int[][] blocks;
	static int blockCount;
	static int[][] entriesJ;
	static int entryCountJ;
	static int[][] crates;
	static int crateCount;

	static Image crateImage, titleImage, buttonImage;
	static Image checkpointFrames[], bumperFrames[], groundFrames[], heroImages[],
			buttonImages[], effectFrames[], armImages[], loadMenuImages[];
	static Image topBackdrop, bottomBackdrop;
	static Image banners[], digitImages[], letterImages[], bubbleFrames[];
	static Image cloudImage;
	static Image dialogFrames[], arrowImages[], arrowImages2[], hintFrames[], debrisFrames[];
	static int introFrame, animState, timeLeft, energy, score, stateTimer, gameMode;
	static Graphics graphics;
	static Image backBuffer;
	static Graphics backBuffer2;
	static DirectGraphics directGfx;
	static boolean needsRedraw;
	static int scrollOffset, bufferWidth, bufferHeight, backgroundColor;
	static int animIndex, phase, anchorX, anchorY, targetX, targetY, scrollSpeed;
	static Image flashImage;
	static Image gameCompleteImages[];
	static Image introImage;
	static int introTimer, screenState, lastState;
	static Vector lines;
	static byte backdrop[][];
	static Image backgroundImages[];
	LevelData levelData;
	static int[][] hints;
	static int hintCount;
	MusicPlayer dialog;
	int prevTileX0;
	int prevTileX1;
	int prevTileY0;
	int prevTileY1;

    /**
     * Frees images and level data so the garbage collector can reclaim them. Mode 0 clears
     * everything, including map layers, entity tables and their counts; any other mode keeps the
     * shared frames, back buffer and level so play can resume. The hint text and digit images are
     * cleared in every mode.
     */
    public void releaseResources(int mode) {
        hudImages = null;
        effectImages = null;
        enemy3Images = null;
        enemy4Images = null;
        bossImages = null;
        bgImages = null;
        titleImage = null;
        buttonImage = null;
        armImages = null;
        enemy1Images = null;
        cloudImage = null;
        if (mode == 0) {
            checkpointFrames = null;
            effectFrames = null;
            bumperFrames = null;
            letterImages = null;
            heroImages = null;
            bubbleFrames = null;
            cloudImage = null;
            flashImage = null;
            dialogFrames = null;
            crateImage = null;
            arrowImages = null;
            banners = null;
            loadMenuImages = null;
            buttonImages = null;
            arrowImages2 = null;
            hintFrames = null;
            groundFrames = null;
            debrisFrames = null;
            backBuffer = null;
            backgroundImages = null;
            backBuffer2 = null;
            backdrop = null;
            mapTiles = null;
            mapData = null;
            backLayer = null;
            entriesA = null;
            entriesB = null;
            bombs = null;
            doors = null;
            entriesE = null;
            entriesF = null;
            entriesG = null;
            enemies = null;
            effectStates = null;
            enemies10 = null;
            enemies11 = null;
            bonusHistory = null;
            bossState = null;
            entriesH = null;
            blocks = null;
            crates = null;
            entryCountA = 0;
            entryCountB = 0;
            bombCount = 0;
            doorCount2 = 0;
            entryCountE = 0;
            entryCountF = 0;
            entryCountG = 0;
            entryCountH = 0;
            bonusLives = 0;
            bonusBombs = 0;
            bonusCoins = 0;
            bonusKeys = 0;
            enemy12Flag = 0;
            enemy13Flag = 0;
            activeCount = 0;
            entryCountJ = 0;
            blockCount = 0;
            crateCount = 0;
            lines = null;
            levelData = null;
        }
        hintCount = 0;
        hints = null;
        hintText = null;
        gutLines = null;
        digitImages = null;
    }

    /**
     * Redraws only the tile rows and columns that scrolled into view since the last call, then
     * copies the visible part of the wrapping back buffer to the screen. With 16-pixel tiles,
     * offsetX 40 and a 176-pixel screen, columns 2 through 14 are covered: one extra column for a
     * partly shown tile.
     */
    public void drawTiledBackground(int offsetX, int offsetY) {
        int startTileX = offsetX / tileWidth;
        int endTileX = startTileX + screenWidth / tileWidth + 1;
        int startTileY = offsetY / tileHeight;
        int endTileY = startTileY + screenHeight / tileHeight + 1;
        // A full redraw clears the buffer and paints the whole visible range, then records it as
        // the baseline for the incremental steps below.
        if (needsRedraw) {
            needsRedraw = false;
            backBuffer2.setColor(backgroundColor);
            backBuffer2.fillRect(0, 0, bufferWidth, bufferHeight);
            drawTileLayer(startTileX, startTileY, endTileX, endTileY);
            prevTileX0 = startTileX;
            prevTileY0 = startTileY;
            prevTileX1 = endTileX;
            prevTileY1 = endTileY;
        }
        if (prevTileX0 != startTileX) {
            int xStart;
            int xEnd;
            // Moving right paints from just past the old right edge to the new one; moving left
            // paints from the new left edge to just before the old one. Only columns are handled
            // here; rows are handled next.
            if (prevTileX0 < startTileX) {
                xStart = prevTileX1 + 1;
                xEnd = endTileX;
            } else {
                xStart = startTileX;
                xEnd = prevTileX0 - 1;
            }
            drawTileLayer(xStart, startTileY, xEnd, endTileY);
            prevTileX0 = startTileX;
            prevTileX1 = endTileX;
        }
        if (prevTileY0 != startTileY) {
            int yStart;
            int yEnd;
            if (prevTileY0 < startTileY) {
                yStart = prevTileY1 + 1;
                yEnd = endTileY;
            } else {
                yStart = startTileY;
                yEnd = prevTileY0 - 1;
            }
            drawTileLayer(startTileX, yStart, endTileX, yEnd);
            prevTileY0 = startTileY;
            prevTileY1 = endTileY;
        }
        // The back buffer wraps around, so the visible area may span up to four pieces
        int clipX1 = offsetX % bufferWidth;
        // Adding bufferHeight * 2 keeps the left operand of % non-negative as long as offsetY -
        // maxScrollY stays above -2 * bufferHeight, because a negative operand would give a
        // negative remainder in Java.
        int clipY1 = scrollOffset + (offsetY - maxScrollY + bufferHeight * 2) % bufferHeight;
        int clipX2 = (offsetX + screenWidth) % bufferWidth;
        int clipY2 = scrollOffset + (offsetY - maxScrollY + screenHeight + bufferHeight * 2) % bufferHeight;
        // If an end coordinate wrapped past the buffer edge it is smaller than the start, so the
        // view is split into two pieces along that axis, or four pieces when both axes wrap.
        if (clipX2 > clipX1) {
            if (clipY2 > clipY1) {
                drawClippedTile(clipX1, clipY1, screenWidth, screenHeight, 0, 0);
            } else {
                drawClippedTile(clipX1, clipY1, screenWidth, screenHeight - clipY2, 0, 0);
                drawClippedTile(clipX1, 0, screenWidth, clipY2, 0, (0 + screenHeight) - clipY2);
            }
        } else if (clipY2 > clipY1) {
            drawClippedTile(clipX1, clipY1, screenWidth - clipX2, screenHeight, 0, 0);
            drawClippedTile(0, clipY1, clipX2, screenHeight, screenWidth - clipX2, 0);
        } else {
            drawClippedTile(clipX1, clipY1, screenWidth - clipX2, screenHeight - clipY2, 0, 0);
            drawClippedTile(clipX1, 0, screenWidth - clipX2, clipY2, 0, (0 + screenHeight) - clipY2);
            drawClippedTile(0, clipY1, clipX2, screenHeight - clipY2, screenWidth - clipX2, 0);
            drawClippedTile(0, 0, clipX2, clipY2, screenWidth - clipX2, (0 + screenHeight) - clipY2);
        }
    }

    /**
     * Clips to the target rectangle and shifts the whole buffer so that point (srcX, srcY) lands
     * on (destX, destY). Anchor 20 is TOP | LEFT.
     */
    public void drawClippedTile(int srcX, int srcY, int width, int height, int destX, int destY) {
        graphics.setClip(destX, destY, width, height);
        graphics.clipRect(destX, destY, width, height);
        graphics.drawImage(backBuffer, destX - srcX, destY - srcY, 20);
    }

    public void drawDirectImage(Image img, int x, int y, int anchor) {
        directGfx = DirectUtils.getDirectGraphics(graphics);
        // 8192 is DirectGraphics.FLIP_HORIZONTAL, so the image is drawn mirrored.
        directGfx.drawImage(img, x, y, anchor, 8192);
    }

    /**
     * Packs the game state into ints. The order must match deserializeState exactly. In mode 2
     * only the world type and saved score are written. Entity tables store only column 2 of each
     * row, and their counts are not written. If an exception occurs before toByteArray, null is
     * returned.
     */
    public byte[] serializeState() {
        byte[] result = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            if (gameMode == 2) {
                dos.writeInt(worldType);
                dos.writeInt(savedScore);
            } else {
                dos.writeInt(worldType);
                dos.writeInt(level);
                dos.writeInt(mapWidth);
                dos.writeInt(mapHeight);
                dos.writeInt(camX);
                dos.writeInt(camY);
                dos.writeInt(offsetX);
                dos.writeInt(offsetY);
                dos.writeInt(energy);
                dos.writeInt(lives);
                dos.writeInt(keyCount);
                dos.writeInt(score);
                dos.writeInt(timeLeft);
                dos.writeInt(doorCount);
                dos.writeInt(animState);
                dos.writeInt(savedScore);
                dos.writeInt(activeCount);
                // These loop bounds are the current counts. A reader can only parse the data if
                // its own counts are the same.
                for (int i = 0; i < entryCountA; i++) {
                    dos.writeInt(entriesA[i][2]);
                }
                for (int i = 0; i < entryCountB; i++) {
                    dos.writeInt(entriesB[i][2]);
                }

                for (int i = 0; i < bombCount; i++) {
                    dos.writeInt(bombs[i][2]);
                }
                for (int i = 0; i < doorCount2; i++) {
                    dos.writeInt(doors[i][2]);
                }
                for (int i = 0; i < entryCountE; i++) {
                    dos.writeInt(entriesE[i][2]);
                }
                for (int i = 0; i < entryCountF; i++) {
                    dos.writeInt(entriesF[i][2]);
                }
                for (int i = 0; i < entryCountG; i++) {
                    dos.writeInt(entriesG[i][2]);
                }

                // The four bonus counts are written before their rows so the reader can size its
                // loops from the stream. Each row writes three ints.
                dos.writeInt(bonusLives);
                dos.writeInt(bonusBombs);
                dos.writeInt(bonusCoins);
                dos.writeInt(bonusKeys);
                for (int i = 0; i < bonusLives; i++) {
                    for (int j = 0; j < 3; j++) {
                        dos.writeInt(enemies[i][j]);
                    }

                }

                for (int i = 0; i < bonusBombs; i++) {
                    for (int j = 0; j < 3; j++) {
                        dos.writeInt(effectStates[i][j]);
                    }

                }

                for (int i = 0; i < bonusCoins; i++) {
                    for (int j = 0; j < 3; j++) {
                        dos.writeInt(enemies10[i][j]);
                    }

                }

                for (int i = 0; i < bonusKeys; i++) {
                    for (int j = 0; j < 3; j++) {
                        dos.writeInt(enemies11[i][j]);
                    }

                }

                // World types 6 and 10 add one more int. The reader must test worldType the same
                // way.
                if (worldType == 6) {
                    dos.writeInt(bonusHistory[2]);
                }
                if (worldType == 10) {
                    dos.writeInt(bossState[2]);
                }
                for (int i = 0; i < entryCountH; i++) {
                    dos.writeInt(entriesH[i][2]);
                }

                for (int i = 0; i < blockCount; i++) {
                    dos.writeInt(blocks[i][2]);
                }
                for (int i = 0; i < crateCount; i++) {
                    dos.writeInt(crates[i][2]);
                }

                for (int i = 0; i < entryCountJ; i++) {
                    dos.writeInt(entriesJ[i][2]);
                }
            }
            result = baos.toByteArray();
            dos.close();
            baos.close();
            baos = null;
            dos = null;
        } 
        catch (Exception ex) {
            ex.printStackTrace();
            return result;
        }
        return result;
    }

    /**
     * Restores what serializeState wrote, in the same order. Any exception, such as short data,
     * returns silently and can leave the state half updated.
     */
    public void deserializeState(byte data[]) {
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            if (gameMode == 2) {
                worldType = dis.readInt();
                savedScore = dis.readInt();
                // initCamera runs only after worldType, and in the full branch after level, have
                // been read, so it sees the stored values.
                initCamera();
            } else {
                worldType = dis.readInt();
                level = dis.readInt();
                initCamera();
                mapWidth = dis.readInt();
                mapHeight = dis.readInt();
                camX = dis.readInt();
                camY = dis.readInt();
                offsetX = dis.readInt();
                offsetY = dis.readInt();
                energy = dis.readInt();
                lives = dis.readInt();
                keyCount = dis.readInt();
                score = dis.readInt();
                timeLeft = dis.readInt();
                doorCount = dis.readInt();
                animState = dis.readInt();
                savedScore = dis.readInt();
                activeCount = dis.readInt();
                // The entity counts come from the current state, not from the stream. The tables
                // must already be sized for the saved level, or the reads fall out of step or go
                // past the array bounds.
                for (int i = 0; i < entryCountA; i++) {
                    entriesA[i][2] = dis.readInt();
                }
                for (int i = 0; i < entryCountB; i++) {
                    entriesB[i][2] = dis.readInt();
                }
                for (int i = 0; i < bombCount; i++) {
                    bombs[i][2] = dis.readInt();
                }
                for (int i = 0; i < doorCount2; i++) {
                    doors[i][2] = dis.readInt();
                }
                for (int i = 0; i < entryCountE; i++) {
                    entriesE[i][2] = dis.readInt();
                }
                for (int i = 0; i < entryCountF; i++) {
                    entriesF[i][2] = dis.readInt();
                }
                for (int i = 0; i < entryCountG; i++) {
                    entriesG[i][2] = dis.readInt();
                }

                bonusLives = dis.readInt();
                bonusBombs = dis.readInt();
                bonusCoins = dis.readInt();
                bonusKeys = dis.readInt();
                // Rows are written into the existing arrays, so a stored count larger than an
                // array's length throws an exception and the rest of the restore is dropped.
                for (int i = 0; i < bonusLives; i++) {
                    for (int j = 0; j < 3; j++) {
                        enemies[i][j] = dis.readInt();
                    }

                }

                for (int i = 0; i < bonusBombs; i++) {
                    for (int j = 0; j < 3; j++) {
                        effectStates[i][j] = dis.readInt();
                    }

                }

                for (int i = 0; i < bonusCoins; i++) {
                    for (int j = 0; j < 3; j++) {
                        enemies10[i][j] = dis.readInt();
                    }

                }

                for (int i = 0; i < bonusKeys; i++) {
                    for (int j = 0; j < 3; j++) {
                        enemies11[i][j] = dis.readInt();
                    }

                }

                if (worldType == 6) {
                    bonusHistory[2] = dis.readInt();
                }
                if (worldType == 10) {
                    bossState[2] = dis.readInt();
                }
                for (int i = 0; i < entryCountH; i++) {
                    entriesH[i][2] = dis.readInt();
                }

                for (int i = 0; i < blockCount; i++) {
                    blocks[i][2] = dis.readInt();
                }
                for (int i = 0; i < crateCount; i++) {
                    crates[i][2] = dis.readInt();
                }

                for (int i = 0; i < entryCountJ; i++) {
                    entriesJ[i][2] = dis.readInt();
                }
                fillBelowTiles(-1);
            }
            dis.close();
            bais.close();
            bais = null;
            dis = null;
        } 
        catch (Exception exception) {
            return;
        }
    }

    /**
     * Steps through velocityTable once. The sprite moves half as far as the camera. After the last
     * entry, the index and phase reset to 0.
     */
    public void updateAnimation() {
        camY = camY + velocityTable[animIndex];
        spriteY = spriteY + velocityTable[animIndex] / 2;
        animIndex++;
        if (animIndex > velocityTable.length - 1) {
            animIndex = 0;
            phase = 0;
        }
    }

    /**
     * Moves the camera one step toward (targetX, targetY) and returns true once it arrives or an
     * overshoot is clamped. A negative speed is flipped and a zero speed becomes 1, so the Y
     * motion always makes progress. X always moves 8 pixels per step.
     */
    public boolean approachTarget() {
        boolean reached = false;
        if (scrollSpeed <= 0) {
            scrollSpeed = -scrollSpeed;
            if (scrollSpeed == 0) {
                scrollSpeed = 1;
            }
        }
        if (camY < targetY) {
            camY = camY + scrollSpeed;
            if (camY > targetY) {
                camY = targetY;
                reached = true;
            }
        } else {
            if (camY > targetY) {
                camY = camY - scrollSpeed;
                if (camY < targetY) {
                    camY = targetY;
                    reached = true;
                }
            }
            // This runs only in the branch where the camera is not moving down.
            spriteY = spriteY - (camY - anchorY) / 2;
        }
        if (camX < targetX) {
            camX = camX + 8;
            if (camX > targetX) {
                camX = targetX;
                reached = true;
            }
        } else if (camX > targetX) {
            camX = camX - 8;
            if (camX < targetX) {
                camX = targetX;
                reached = true;
            }
        }
        // The sprite moves against the camera by half its distance from the anchor point.
        spriteX = spriteX - (camX - anchorX) / 2;
        if (camX == targetX && camY == targetY) {
            reached = true;
        }
        return reached;
    }

    /**
     * State 0 slides the two backdrop halves with the banner in, then builds the summary image.
     * State 1 slides the halves back out and shows the rank rows.
     */
    public void drawScreenState() {
        switch (screenState) {
            case 0:
                buildBackdrop();
                // (screenHeight - 208) / 2 centres a 208-pixel-tall layout. For example, on a
                // 240-pixel screen it adds 16.
                graphics.drawImage(topBackdrop, 0, (0 - screenHeight / 2) + heightTable[introFrame] + (screenHeight - 208) / 2 - 4, 20);
                graphics.drawImage(bottomBackdrop, 0, screenHeight - heightTable[introFrame] - (screenHeight - 208) / 2, 20);
                graphics.drawImage(loadMenuImages[8], screenWidth / 2, (heightTable[introFrame] + (screenHeight - 208) / 2) - 4, 3);
                introFrame++;
                // Early frames advance by 6 instead of 1, which speeds up the start of the slide.
                if (introFrame < 15) {
                    introFrame += 5;
                }
                if (introFrame > heightTable.length - 1) {
                    // Mode 1 keeps the shared frames, so the summary can still use dialogFrames
                    // after the menu images are freed.
                    if (loadMenuImages != null && gameCompleteImages == null) {
                        releaseResources(1);
                        loadGameCompleteImages();
                    }
                    // The summary image is built only once. It is reset to null only outside this
                    // method.
                    if (introImage == null) {
                        // For example, 2 lives and 1 bomb give a goal of 2 * 100 + 200 = 400.
                        // World types 6 and 10 add 500 more.
                        scoreGoal = bonusLives * 100 + bonusBombs * 200 + bonusCoins * 300 + bonusKeys * 400;
                        if (worldType == 6 || worldType == 10) {
                            scoreGoal += 500;
                        }
                        introImage = Image.createImage(screenWidth, screenHeight);
                        Graphics g = introImage.getGraphics();
                        g.setColor(57, 38, 16);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        // Three boxes, each given by four corners in the order top-left,
                        // top-right, bottom-left, bottom-right, in a 176 by 208 layout that is
                        // later centred.
                        final int dialogCoordinates[][] = {{
                                8, 48
                            }, {
                                61, 48
                            }, {
                                8, 65
                            }, {
                                61, 65
                            }, {
                                8, 73
                            }, {
                                168, 73
                            }, {
                                8, 137
                            }, {
                                168, 137
                            }, {
                                111, 147
                            }, {
                                168, 147
                            }, {
                                111, 159
                            }, {
                                168, 159
                            }
                        };
                        // Corner i uses frame i % 4, so the four corner frames repeat for each
                        // box.
                        for (int i = 0; i < 12; i++) {
                            g.drawImage(dialogFrames[i % 4], dialogCoordinates[i][0] + (screenWidth - 176) / 2, dialogCoordinates[i][1] + (screenHeight - 208) / 2, 20);
                        }
                        for (int i = 0; i < 3; i++) {
                            // The top and bottom edges fill the gap between the corners, leaving 6
                            // pixels for each corner.
                            for (int j = 0; j < (dialogCoordinates[4 * i + 1][0] - dialogCoordinates[4 * i][0]) - 6; j++) {
                                g.drawImage(dialogFrames[4], 6 + j + dialogCoordinates[4 * i][0] + (screenWidth - 176) / 2, 1 + dialogCoordinates[4 * i][1] + (screenHeight - 208) / 2, 20);
                                g.drawImage(dialogFrames[5], 6 + j + dialogCoordinates[4 * i][0] + (screenWidth - 176) / 2, 2 + dialogCoordinates[4 * i + 2][1] + (screenHeight - 208) / 2, 20);
                            }

                        }

                        for (int i = 0; i < 3; i++) {
                            // The side edges span from each top corner to the bottom corner below
                            // it.
                            for (int j = 0; j < (dialogCoordinates[4 * i + 3][1] - dialogCoordinates[4 * i + 1][1]) - 6; j++) {
                                g.drawImage(dialogFrames[7], 2 + dialogCoordinates[4 * i + 1][0] + (screenWidth - 176) / 2, 6 + j + dialogCoordinates[4 * i + 1][1] + (screenHeight - 208) / 2, 20);
                                g.drawImage(dialogFrames[6], 1 + dialogCoordinates[4 * i][0] + (screenWidth - 176) / 2, 6 + j + dialogCoordinates[4 * i][1] + (screenHeight - 208) / 2, 20);
                            }

                        }

                        stateTimer = 1000;
                        introTimer = 0;
                        // This is set to 0 just before the increment below, so the next state is
                        // always 1.
                        screenState = 0;
                        if (musicOn) {
                            if (MusicPlayer.getInstance(-1) != null) {
                                MusicPlayer.getInstance(-1).stop(1);
                            }
                            dialog = MusicPlayer.getInstance(6);
                            dialog.play(50);
                        }
                    }
                    screenState++;
                    // The frame index is clamped to the last entry so that state 1 starts from the
                    // fully closed position.
                    introFrame = heightTable.length - 1;
                }
                break;

            case 1:
                graphics.drawImage(introImage, 0, 0, 20);
                graphics.drawImage(topBackdrop, 0, (heightTable[introFrame] - screenHeight / 2) + (screenHeight - 208) / 2 - 4, 20);
                graphics.drawImage(bottomBackdrop, 0, screenHeight - heightTable[introFrame] - (screenHeight - 208) / 2, 20);
                introFrame--;
                // The frame is undone once the halves have moved far enough, so the index stays
                // valid. From then on, only the rank rows are drawn.
                if (heightTable[introFrame] - 104 < -62) {
                    introFrame++;
                    drawRankRows();
                    break;
                }
                graphics.drawImage(loadMenuImages[8], screenWidth / 2, (heightTable[introFrame] + (screenHeight - 208) / 2) - 4, 3);
                break;
        }
    }

}
