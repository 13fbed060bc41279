package Eltebex;

import app.GameController;
import app.MusicPlayer;
import app.RecordSlots;
import app.Screen;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameWorld implements Screen, GameConstants {

    static int stage;
    public boolean musicOn = false;
    byte hintMode = 4;
    public static boolean canMoveRight = true;
    public static boolean canMoveLeft = true;
    static byte tileCenter = 0;
    static byte tileFeet = 0;
    static byte dirX = 0;
    static byte dirY = 0;
    static int animTileX = 0;
    static int camTileY = 0;
    static int creditY, creditTicks;
    static String hintText;
    static boolean loadingFlag, finished, inputLocked, fromMenu;
    static boolean fadeIn, fadeOut;
    static boolean bonusMode;
    static int bonusStage, wobble, animTick, frameCounter;
    static int tileWidth = 16;
    static int tileHeight = 16;
    static int coins, hintVisible, nextState;
    static int level = 1;
    static int screenWidth, screenHeight, mapWidth, mapHeight;
    static byte[][] mapTiles, mapData, backLayer;
    static int camX, camY, maxScrollY, spriteX, spriteY, offsetX, offsetY;
    static int frameDelay = 4;
    static boolean koopaActive;
    static int doorCount, flashStep, keyCount, entryCountH;
    static int[][] entriesH;
    static Image[] deadImages;
    static int bonusTimer, frameX;
    static Image[] letterImages;
    static String nextLabel;
    static int activeKey, cycleIndex, animState;
    static boolean airborne;
    static byte animType;
    static int facing, alertLevel, strength, direction, frameCount, energy, score, stateTimer, gameMode;
    static RecordSlots recordStore;
    static int airTime, hudX;
    static Graphics graphics;
    static boolean needsRedraw;
    static int cooldown2, phase;
    static boolean acting;
    static int grabType, screenState;
    static boolean dialogOpen;
    static int auxValue, lineStart, frameIndex;
    static byte[][] backdrop;
    static int[][] hints;
    static int hintCount, hintIndex;
    MusicPlayer dialog;

    public void reset() {
        camX = 0;
        // The lowest four map rows are left out of the scroll range. For example, mapHeight 20
        // with screenHeight 208 gives 16 * 16 - 208 = 48. A smaller map clamps the range to 0, and
        // the camera starts at the bottom.
        maxScrollY = (mapHeight - 4) * tileHeight - screenHeight;
        if (maxScrollY < 0) {
            maxScrollY = 0;
        }
        camY = maxScrollY;
        spriteX = tileWidth;
        // This places the sprite six and a half tiles above the screen bottom. For example,
        // screenHeight 208 gives 208 - 96 - 8 = 104.
        spriteY = screenHeight - 6 * tileHeight - tileHeight / 2;
        offsetX = 4;
        offsetY = 0;
        animState = 0;
        frameIndex = 0;
        animType = 0;
        facing = 0;
        koopaActive = true;
        needsRedraw = true;
        doorCount = 0;
        coins = 0;
        keyCount = 0;
        // Game mode 1 starts with a score of 180 and the others with 160.
        if (gameMode == 1) {
            score = 180;
        } else {
            score = 160;
            dialogOpen = false;
        }
        phase = 0;
        acting = false;
        hintVisible = 1;
        nextState = 1;
        screenState = 0;
        creditY = 0;
        creditTicks = 0;
        alertLevel = 0;
        airborne = true;
        bonusMode = false;
        bonusStage = 0;
        energy = 100;
        cooldown2 = 100;
        grabType = 0;
    }

    // Applies a key only when it matches the active hint, then clears that hint.
    public void loadM(int key) {
        switch (key) {
            case Canvas.KEY_NUM2:
                if (hintIndex == 2) {
                    hintVisible = 1;
                    hintMode = 0;
                    for (int j = 0; j < hintCount; ++j) {
                        if (hints[j][2] == hintIndex + 10) {
                            hints[j][2] = 0;
                            hintIndex = 0;
                            hintText = null;
                            break;
                        }
                    }
                }
                break;
            case Canvas.KEY_NUM1:
                if (hintIndex == 1) {
                    hintVisible = 2;
                    facing = 1;
                    hintMode = 0;
                    for (int k = 0; k < hintCount; ++k) {
                        if (hints[k][2] == hintIndex + 10) {
                            hints[k][2] = 0;
                            hintIndex = 0;
                            hintText = null;
                            break;
                        }
                    }
                }
                break;
            case Canvas.KEY_NUM3:
                if (hintIndex == 3) {
                    hintVisible = 2;
                    facing = 0;
                    hintMode = 0;
                    for (int l = 0; l < hintCount; ++l) {
                        if (hints[l][2] == hintIndex + 10) {
                            hints[l][2] = 0;
                            hintIndex = 0;
                            hintText = null;
                            break;
                        }
                    }
                }
                break;
            case Canvas.KEY_NUM4:
                if (hintIndex == 4) {
                    hintMode = 2;
                    for (int n = 0; n < hintCount; ++n) {
                        if (hints[n][2] == hintIndex + 10) {
                            hints[n][2] = 0;
                            hintIndex = 0;
                            hintText = null;
                            break;
                        }
                    }
                }
                break;
            case Canvas.KEY_NUM5:
                if (hintIndex == 5) {
                    hintMode = 5;
                    for (int n = 0; n < hintCount; ++n) {
                        if (hints[n][2] == hintIndex + 10) {
                            hints[n][2] = 0;
                            hintIndex = 0;
                            hintText = null;
                            break;
                        }
                    }
                }
                break;
            case Canvas.KEY_NUM6:
                if (hintIndex == 6) {
                    hintMode = 3;
                    for (int n = 0; n < hintCount; ++n) {
                        if (hints[n][2] == hintIndex + 10) {
                            hints[n][2] = 0;
                            hintIndex = 0;
                            hintText = null;
                            break;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    public void keyPressed(int key) {
        // All keys are ignored while phase or grabType is non-zero.
        if (phase != 0) {
            return;
        }
        if (grabType != 0) {
            return;
        }
        // During the first frames only the soft key (-7) does anything, and it only closes the
        // loading hint.
        if (frameCount <= 3) {
            if (loadingFlag && key == -7) {
                loadingFlag = false;
                hintText = null;
                nextLabel = null;
            }
            return;
        }
        // Any key press skips the rest of the wait on the finish screen.
        if (finished && stateTimer > 6000) {
            stateTimer = 60000;
        }
        if (dialogOpen) {
            lineStart += 1000;
        }
        // On stage 1 with a hint showing, only the key that hint asks for is accepted.
        if (stage == 1 && hintIndex != 0) {
            loadM(key);
        } else {
            switch (key) {
                case Canvas.KEY_NUM1:
                    hintVisible = 2;
                    facing = 1;
                    hintMode = 0;
                    break;

                case Canvas.KEY_NUM3:
                    hintVisible = 2;
                    facing = 0;
                    hintMode = 0;
                    break;

                case Canvas.KEY_NUM2:
                    hintVisible = 1;
                    hintMode = 0;
                    break;

                case Canvas.KEY_NUM4:
                case Canvas.KEY_NUM7:
                    hintMode = 2;
                    break;
                case Canvas.KEY_NUM6:
                case Canvas.KEY_NUM9:
                    hintMode = 3;
                    break;
                case Canvas.KEY_NUM8:
                    hintMode = 1;
                    break;
                case Canvas.KEY_STAR:
                    if (fadeIn || !koopaActive) {
                        break;
                    }
                    if (animState != 0) {
                        break;
                    }
                    fadeIn = true;
                    break;
                case Canvas.KEY_NUM0:
                    // Both of these actions are refused on the bottom row of the screen, and the
                    // pound key is also refused when activeKey is negative.
                    if (animState == 9 || spriteY + offsetY >= screenHeight - tileHeight) {
                        break;
                    }
                    animState = 9;
                    frameIndex = 0;
                    break;
                case Canvas.KEY_POUND:
                    if (spriteY + offsetY >= screenHeight - tileHeight || activeKey < 0) {
                        break;
                    }
                    animState = 7;
                    frameIndex = 0;
                    break;
                case -5:
                case Canvas.KEY_NUM5:
                    hintMode = 5;
                    break;
                case -7:
                    // Opens the pause menu
                    if (!inputLocked) {
                        if (musicOn) {
                            MusicPlayer.getInstance(-1).stop(1);
                        }
                        inputLocked = true;
                        frameCounter = 0;
                    }
                    break;
                default:
                    switch (((Canvas) GameController.canvas).getGameAction(key)) {
                        case Canvas.FIRE:
                            hintMode = 5;
                            break;
                        case Canvas.UP:
                            hintMode = 0;
                            break;
                        case Canvas.DOWN:
                            hintMode = 1;
                            break;
                        case Canvas.LEFT:
                            hintMode = 2;
                            break;
                        case Canvas.RIGHT:
                            hintMode = 3;
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * coins changes in steps of 4, so it only reaches zero exactly while every change to it is a
     * multiple of 4. A walk (animState 1) falls back to standing once the speed reaches zero.
     */
    public void decaySpeed() {
        if (coins > 0) {
            coins -= 4;
        } else if (coins < 0) {
            coins += 4;
        }
        if (coins == 0 && animState == 1) {
            animState = 0;
        }
    }

    public void movePlayer() {

        if (doorCount != 0 || animState == 3 || animState == 8 || animState == 9)
            ;
        else {
            // Tile coordinates come from pixel positions shifted right by 4, so this only matches
            // the map while tiles are 16 pixels wide and high. The sample point sits half a tile
            // above the sprite's feet.
            animTileX = (camX + spriteX + offsetX) >> 4;
            camTileY = (camY + spriteY + offsetY - (tileHeight / 2)) >> 4;

            // getTileAt(1) also sets dirX to the tile two rows below and, while keyCount is
            // non-zero, dirY to the tile two columns ahead, so those values must be read after
            // this call.
            tileCenter = getTileAt(1);
            tileFeet = getTileAt(2);

            // keyCount grows by 4 per call up to 16 while nothing under the sprite holds it up.
            // Tiles 36 to 39 under the sprite, dirX of 23 or 24 two rows below, and feet tiles 73
            // to 75 all count as support. From level 2 on, tiles 118 to 121 and 52 to 55 also
            // count.
            if ((keyCount < 16 && (tileCenter == 0 || (dirX != 23 && dirX != 24 && (tileCenter <= 35 || tileCenter >= 40))) && (tileFeet <= 72 || tileFeet >= 76)) && (level > 1 ? (tileCenter <= 117 || tileCenter >= 122) && (tileCenter <= 52 || tileCenter >= 56) : true)) {
                keyCount += 4;
                if (animState != -2 && spriteY + offsetY < screenHeight - tileHeight) {
                    frameIndex = 0;
                    animState = -2;
                }
            }
            if (keyCount < 16) {
                // If the camera bottom is not on a tile boundary, the fall keeps going so the
                // sprite always settles aligned to the tile grid.
                if (((camY + screenHeight) % tileHeight) != 0) {
                    keyCount += 4;
                }
            }
            // Tile 43 only triggers an entry whose stored coordinates, shifted by (5, 4), equal
            // the current tile and whose third value is above 2.
            if (tileFeet == 43 && facing == 0 && animState < 2) {
                for (int i = 0; i < entryCountH; i++) {

                    if (entriesH[i][0] - 5 == animTileX && entriesH[i][1] - 4 == camTileY) {
                        if (entriesH[i][2] > 2) {
                            keyCount = 0;
                            animState = 8;
                            airTime = 45;
                            direction = 0;
                            koopaActive = true;
                            flashStep = 0;
                        }
                    }
                }
            }
            // Tiles 52 to 55 stop all movement and start animState 5. bonusTimer depends on the
            // level: level 2 gives 1 for tile 55 and 3 otherwise, level 3 gives 0, and higher
            // levels give 4 below tile 54 and 2 otherwise.
            if (level > 1 && tileCenter > 51 && tileCenter < 56) {
                coins = 0;
                koopaActive = true;
                keyCount = 0;
                flashStep = 0;
                if (animState != 5 && animState != 10) {
                    frameIndex = 0;
                    if (level == 2) {
                        animState = 5;
                        if (tileCenter != 55) {
                            bonusTimer = 3;
                        } else {
                            bonusTimer = 1;
                        }
                        deadImages = null;
                    } else if (level == 3) {
                        animState = 5;
                        bonusTimer = 0;
                        deadImages = null;
                    } else {
                        animState = 5;
                        if (tileCenter < 54) {
                            bonusTimer = 4;
                        } else {
                            bonusTimer = 2;
                        }
                        deadImages = null;
                    }
                    fadeOut = false;
                }
            }

            // A landing after koopaActive was cleared plays the landing animation (-1) once and
            // sets koopaActive again, so it cannot fire twice.
            if (keyCount == 0 && !koopaActive) {
                frameIndex = 0;
                animState = -1;
                koopaActive = true;
            }
        }

        // Vertical and horizontal motion run in 4-pixel steps inside one loop, so collisions are
        // tested at every step. With keyCount 16 the vertical budget drops by 8 per pass, which
        // gives two 4-pixel steps. With coins 8 the horizontal budget drops by 4 per pass, which
        // also gives two steps.
        int absKeys = Math.abs(keyCount);
        int absCoins = Math.abs(coins);
        while ((absCoins > 0) || (absKeys > 0)) {
            if (absKeys > 0) {
                // The camera scrolls down until the map bottom is at the screen bottom. After that
                // the sprite itself moves, but it never passes half a tile above the screen edge.
                if (camY < (mapHeight * tileHeight) - screenHeight) {
                    if (offsetY < 0) {
                        offsetY += 4;
                    } else {
                        camY += 4;
                    }
                } else {
                    if (offsetY + spriteY < screenHeight - (tileHeight / 2)) {
                        offsetY += 4;
                    }
                }

                animTileX = (camX + spriteX + offsetX) >> 4;
                camTileY = (camY + spriteY + offsetY - (tileHeight / 2)) >> 4;
                tileCenter = getTileAt(1);
                tileFeet = getTileAt(2);
                // Reaching support in the middle of a fall cancels both vertical and horizontal
                // speed and starts the landing animation.
                if (!(tileCenter > 35 && tileCenter < 40) && (dirX == 23 || dirX == 24)
                        || (tileFeet > 72 && tileFeet < 76) || (tileCenter > 35 && tileCenter < 40)) {
                    absKeys = 0;
                    keyCount = coins = 0;
                    koopaActive = true;
                    flashStep = 0;
                    frameIndex = 0;
                    animState = -1;
                }
                absKeys -= 8;
            }
            if (absCoins > 0) {
                // The probe looks one tile ahead in the facing direction: +16 pixels when facing
                // is 0 and -16 when it is 1.
                animTileX = ((camX + spriteX + offsetX + tileWidth * (1 - 2 * facing)) >> 4);
                camTileY = (camY + spriteY + offsetY - (tileHeight / 2)) >> 4;
                tileCenter = getTileAt(1);
                tileFeet = getTileAt(2);
                if (animState != 8) {
                    // Tiles 21 to 25, feet tiles 76 and 77, and any solid tile met while falling
                    // with nothing two tiles ahead (dirY 0) stop horizontal motion.
                    if (((tileCenter > 20 && tileCenter < 26) || (tileFeet > 75 && tileFeet < 78) || (keyCount != 0 && tileCenter != 0 && dirY == 0))) {
                        coins = absCoins = 0;
                        if (animState > 0) {
                            animState = 0;
                        }
                        if (doorCount != 0) {
                            doorCount = 0;
                        }
                    }
                    // Moving left along the bottom row stops at hudX.
                    if ((facing == 1) && (spriteY + offsetY > screenHeight - tileHeight && spriteX + offsetX <= hudX))
                    {
                        coins = absCoins = 0;
                        if (animState > 0) {
                            animState = 0;
                        }
                        if (doorCount != 0) {
                            doorCount = 0;
                        }
                    }
                }
                if (coins > 0) {
                    // While the map still has room to the right, the sprite offset settles at
                    // tileWidth * frameDelay (64 pixels by default) and the camera scrolls from
                    // then on. Near the right end only the sprite moves, and it stops two tiles
                    // from the screen edge.
                    if (camX / tileWidth < mapWidth - (screenWidth >> 4) - 1) {
                        if (offsetX > tileWidth * frameDelay) {
                            offsetX -= 8;
                            camX += 8;
                        } else if (offsetX < tileWidth * frameDelay) {
                            offsetX += (4 * nextState);
                        } else {
                            camX += (4 * nextState);
                        }
                    } else {
                        if (offsetX < screenWidth - tileWidth * 2) {
                            offsetX += 4;
                        }
                    }
                }
                if (coins < 0) {
                    if (camX > 0) {
                        // Moving left mirrors the right-hand case, with the sprite held at
                        // screenWidth - tileWidth * (frameDelay + 1). The camera only steps 8
                        // pixels when at least 8 remain, so camX never goes below zero through
                        // that branch.
                        if (offsetX < screenWidth - tileWidth * (frameDelay + 1) && camX >= 8) {
                            camX -= 8;
                            offsetX += 8;
                        } else if (offsetX > screenWidth - tileWidth * (frameDelay + 1)) {
                            offsetX -= (4 * nextState);
                        } else {
                            camX -= (4 * nextState);
                        }
                    } else {
                        if (offsetX > 0) {
                            offsetX -= 4;
                        }
                    }
                }
                absCoins -= 4;
            }
        }
    }

    public void drawSprites() {

        if (letterImages == null) {
            loadPopMenuImages();
        }
        // The menu cursor moves down 21 pixels for each entry in frameCounter.
        graphics.drawImage(letterImages[0], screenWidth, screenHeight, 40);
        if (musicOn) {
            graphics.drawImage(letterImages[1], screenWidth - 10, screenHeight - 32, 40);
        } else {
            graphics.drawImage(letterImages[2], screenWidth - 10, screenHeight - 32, 40);
        }
        graphics.drawImage(letterImages[3], screenWidth - 50 - wobble, screenHeight - 62 + frameCounter * 21 - wobble, 40);
        graphics.drawImage(letterImages[4], screenWidth - 5 + wobble, screenHeight - 62 + frameCounter * 21 - wobble, 40);
        graphics.drawImage(letterImages[5], screenWidth - 50 - wobble, screenHeight - 49 + frameCounter * 21 + wobble, 40);
        graphics.drawImage(letterImages[6], screenWidth - 5 + wobble, screenHeight - 49 + frameCounter * 21 + wobble, 40);
        animTick++;
        // The wobble toggles once every seven calls. This method also advances the game state
        // through updateState on every frame.
        if (animTick > 6) {
            animTick = 0;
            if (wobble == 0) {
                wobble = 1;
            } else {
                wobble = 0;
            }
        }
        updateState();

    }

    public byte getTileAt(int tileType) {
        byte tile = 0;
        // Outside the map the result is 0, and in that case dirX and dirY keep their old values.
        if ((animTileX >= 0) && (animTileX < mapWidth) && (camTileY >= 0) && (camTileY < mapHeight)) {
            if (camTileY < 0) {
                tile = -1;
            } else if (tileType == 1) {
                tile = mapTiles[animTileX][camTileY];
                if ((camTileY + 2) < mapHeight) {
                    dirX = mapTiles[animTileX][camTileY + 2];
                }
                if (keyCount != 0) {
                    if (facing == 0) {
                        if ((animTileX - 2) > 0) {
                            dirY = mapTiles[(animTileX - 2)][camTileY];
                        } else {
                            dirY = 0;
                        }
                    } else {
                        if ((animTileX + 2) < mapWidth) {
                            dirY = mapTiles[animTileX + 2][camTileY];
                        } else {
                            dirY = 0;
                        }
                    }
                }
            } else if (tileType == 2) {
                tile = mapData[animTileX][camTileY];
            } else {
                tile = backLayer[animTileX][camTileY];
            }
        }
        return tile;
    }

    /**
     * Takes pixel coordinates rather than tile indices. Anything off the map gives tile 0.
     */
    public byte getCellAt(int col, int row, int tileType) {
        byte tile = 0;
        int x = col >> 4;
        int y = row >> 4;
        if ((x >= 0) && (x < mapWidth) && (y >= 0) && (y < mapHeight)) {
            if (camTileY < 0) {
                tile = -1;
            } else if (tileType == 1) {
                tile = mapTiles[x][y];
            } else if (tileType == 2) {
                tile = mapData[x][y];
            } else {
                tile = backLayer[x][y];
            }
        }
        return tile;
    }

    public void updateAnimation() {
        byte tile = 0;

        if (doorCount > 0) {
            doorCount--;
        }

        // doorCount counts down once per frame and indexes jumpTableB for the number of 4-pixel
        // upward steps in that frame. Setting it to jumpTableB.length makes the first index used
        // length - 1.
        if ((doorCount > 0) && (doorCount < GameConstants.jumpTableB.length)) {
            tile = GameConstants.jumpTableB[doorCount];
        }
        for (int i = 0; i < tile; i++) {
            coins = 0;
            // Rising stops the camera at maxScrollY % tileHeight. After that the sprite offset
            // carries the rise, but offsetY never goes below -spriteY, so the sprite stays on
            // screen.
            if (camY > (maxScrollY % tileHeight)) {
                if (offsetY > 0) {
                    offsetY -= 4;
                } else {
                    camY -= 4;
                }
            } else {
                if (offsetY > -spriteY) {
                    offsetY -= 4;
                }
                camY = (maxScrollY % tileHeight);
            }
        }
        // Frames of jumpTableA with a value above 7 add a 4-pixel push per frame in the facing
        // direction during a sideways jump, limited to 8 pixels either way.
        if (frameIndex < GameConstants.jumpTableA.length) {
            if (hintVisible > 1 && GameConstants.jumpTableA[frameIndex] > 7) {
                if (facing == 1) {
                    if (coins > -8) {
                        coins -= 4;
                    }
                } else if (coins < 8) {
                    coins += 4;
                }
            }
        }
    }

    // Returns 1, 2 or 3 for a ladder tile left, at or right of the sprite, 0 for none.
    public int groundContact(int height) {
        int result = 0;
        // Tiles 65 and 66 in mapData mark a ladder. The left column is checked first, so if
        // several columns match, left wins over centre and centre wins over right.
        if (getCellAt(camX + spriteX + offsetX - tileWidth, spriteY + offsetY + camY - height, 2) == 66 || getCellAt(camX + spriteX + offsetX - tileWidth, spriteY + offsetY + camY - height, 2) == 65)
        {
            result = 1;
        } else {
            if (getCellAt(camX + spriteX + offsetX, spriteY + offsetY + camY - height, 2) == 66 || getCellAt(camX + spriteX + offsetX, spriteY + offsetY + camY - height, 2) == 65) {
                result = 2;
            } else if (getCellAt(camX + spriteX + offsetX + tileWidth, spriteY + offsetY + camY - height, 2) == 66 || getCellAt(camX + spriteX + offsetX + tileWidth, spriteY + offsetY + camY - height, 2) == 65) {
                result = 3;
            }
        }
        return result;
    }

    public void updateState() {

        switch (hintMode) {
            case 0:
                // Up, down and fire are one-shot actions, so hintMode goes straight back to 4
                // (idle). Left and right stay set until the key is released.
                hintMode = 4;
                if (inputLocked) {
                    // While the pause menu is open, up and down move the cursor through entries 0
                    // to 2 and wrap around at both ends.
                    frameCounter--;
                    if (frameCounter < 0) {
                        frameCounter = 2;
                    }
                    break;
                }
                if (animState < 4 && spriteY + offsetY <= screenHeight - tileHeight) {
                    int contact = groundContact(tileHeight);
                    if (contact != 0 && animState == 0) {
                        frameIndex = 0;
                        animState = 3;
                        direction = 0;
                        // This moves the sprite onto the ladder column: contact 1 shifts it -16
                        // pixels, 2 leaves it in place and 3 shifts it +16.
                        spriteX += (contact - 2) * tileWidth;
                        // Snaps to the centre of the sprite's tile in screen space. For example, a
                        // world x of 37 with camX 0 gives 32 + 8 = 40.
                        frameX = (spriteX + offsetX + camX) / tileWidth * tileWidth - camX + (tileWidth / 2);
                    } else {
                        // Pressing up starts a jump (animState 2) while koopaActive is set. A
                        // second press with flashStep 1 starts one more jump in the air. After
                        // that, up does nothing until landing resets flashStep.
                        if (koopaActive) {
                            doorCount = GameConstants.jumpTableB.length;
                            keyCount = 0;
                            koopaActive = false;
                            animState = 2;
                            frameIndex = 0;
                            flashStep = 1;
                        } else if (flashStep == 1) {
                            doorCount = GameConstants.jumpTableB.length;
                            keyCount = 0;
                            koopaActive = false;
                            animState = 2;
                            frameIndex = 0;
                            flashStep = 2;
                        }
                    }
                } else {

                    hintVisible = 1;
                }
                break;
            case 1:
                hintMode = 4;
                if (inputLocked) {
                    frameCounter++;
                    if (frameCounter > 2) {
                        frameCounter = 0;
                    }
                    break;
                }
                int contact = groundContact(0);

                if (animState != 0 || contact == 0) {

                } else {
                    frameIndex = 0;
                    animState = 3;
                    direction = 1;
                    spriteX += (contact - 2) * tileWidth;
                    frameX = (spriteX + offsetX + camX) / tileWidth * tileWidth - camX + (tileWidth / 2);
                }
                break;
            case 2:
                if (!(animState == 8 || animState == 9) && spriteY + offsetY > screenHeight - tileHeight && spriteX
                            + offsetX <= hudX) {
                    animState = 8;
                    airTime = 45;
                    direction = 1;
                    facing = 1;
                    hintMode = 4;
                    keyCount = 0;
                    flashStep = 0;
                    koopaActive = true;
                } else {
                    if (canMoveLeft && coins > -8 && animState < 3 && animState >= 0) {
                        facing = 1;
                        if (animState != 2) {
                            animState = 1;
                            frameIndex = 0;
                        }
                        coins -= 4;
                    } else if (!canMoveLeft) {
                        hintMode = 4;
                        coins = 0;
                    }
                }
                break;
            case 3:
                if (canMoveRight && coins < 8 && animState < 3 && animState >= 0) {
                    facing = 0;
                    if (animState != 2) {
                        animState = 1;
                        frameIndex = 0;
                    }
                    coins += 4;
                } else if (!canMoveRight) {
                    hintMode = 4;
                    coins = 0;
                }
                break;
            case 4:
                if (animState <= 1) {
                    decaySpeed();
                }
                break;
            case 5:
                hintMode = 4;
                if (!inputLocked) {
                    if (animState == 0) {
                        frameIndex = 0;
                        animState = 6;
                        // A new alertLevel restarts its frame cycle at index 2. Reaching the end
                        // of either frame table resets the cycle and alertLevel to 0.
                        if (strength != alertLevel) {
                            strength = alertLevel;
                            cycleIndex = 2;
                        }
                        if (strength == 0) {
                            animType = 0;
                            if (musicOn) {
                                if (level == 1 || level == 4) {
                                    if (MusicPlayer.getInstance(-1) != null) {
                                        int track;
                                        // The argument to stop is 0 when the requested track is
                                        // already the one playing and 1 otherwise. The new track
                                        // then starts at volume argument 50.
                                        if (MusicPlayer.getInstance(-1).getPlayingTrack() == 1) {
                                            track = 0;
                                        } else {
                                            track = 1;
                                        }
                                        MusicPlayer.getInstance(-1).stop(track);
                                    }
                                    dialog = MusicPlayer.getInstance(1);
                                } else {
                                    if (MusicPlayer.getInstance(-1) != null) {
                                        int track;
                                        if (MusicPlayer.getInstance(-1).getPlayingTrack() == 2) {
                                            track = 0;
                                        } else {
                                            track = 1;
                                        }
                                        MusicPlayer.getInstance(-1).stop(track);
                                    }
                                    dialog = MusicPlayer.getInstance(2);
                                }
                                dialog.play(50);
                            }
                            return;
                        }
                        if (musicOn) {
                            if (MusicPlayer.getInstance(-1) != null) {
                                int track;
                                if (MusicPlayer.getInstance(-1).getPlayingTrack() == 3) {
                                    track = 0;
                                } else {
                                    track = 1;
                                }
                                MusicPlayer.getInstance(-1).stop(track);
                            }
                            dialog = MusicPlayer.getInstance(3);
                            dialog.play(50);
                        }
                        if (strength == 1) {
                            animType = GameConstants.faceFrames[cycleIndex];
                            cycleIndex++;
                            if (cycleIndex > GameConstants.faceFrames.length - 1) {
                                cycleIndex = 0;
                                alertLevel = 0;
                            }
                        } else {
                            animType = GameConstants.bodyFrames[cycleIndex];
                            cycleIndex++;
                            if (cycleIndex > GameConstants.bodyFrames.length - 1) {
                                cycleIndex = 0;
                                alertLevel = 0;
                            }
                        }
                    }
                    break;
                }
                // Pause menu: 0 resumes and stores the sound setting, 1 toggles sound, 2 quits
                if (frameCounter == 0) {
                    inputLocked = false;
                    // Clearing the menu images makes drawSprites load them again the next time the
                    // menu opens.
                    letterImages = null;
                    int n = 1;
                    if (musicOn) {
                        n = 0;
                    }
                    // The sound setting is stored as the text "[n][1]" in record 1, where n is 0
                    // when music is on and 1 when it is off.
                    byte[] bytes = new StringBuffer().append("[").append(n).append("][1]").toString().getBytes();
                    recordStore.setRecord(1, bytes, 0, bytes.length);
                    break;
                }
                if (frameCounter == 1) {
                    musicOn = !musicOn;
                    break;
                }
                if (frameCounter == 2) {
                    // The score is saved before resources are released and the state changes,
                    // because leaving the game ends this screen.
                    saveScore();
                    GameController.instance.releaseResources();
                    GameController.instance.setState(2);
                    changeScreen(0);
                    inputLocked = false;
                }
                break;
            default:
                break;
        }
    }

    public void keyReleased(int key) {
        // Releasing any key returns the input to idle, which ends walking.
        hintMode = 4;
    }

    public void keyRepeated(int key) {}

    public void showNotify() {
        fromMenu = true;
        loadingFlag = false;
        hintText = null;
        nextLabel = null;
    }

    public void loadBackground() {
        InputStream resourceAsStream = null;
        DataInputStream dataInputStream = null;
        try {
            resourceAsStream = this.getClass().getResourceAsStream(
                    new StringBuffer().append("/back").append(level)
                            .append(".bin").toString());
            dataInputStream = new DataInputStream(resourceAsStream);
            // The first byte of the file is skipped. The next two bytes give the width and the
            // height, and each is at most 255. The cells follow row by row, so a 3 by 2 backdrop
            // needs 6 more bytes.
            dataInputStream.read();
            int n = dataInputStream.read();
            int i = dataInputStream.read();
            backdrop = new byte[n][i];

            for (int j = 0; j < i; j++) {
                for (int m = 0; m < n; m++) {
                    backdrop[m][j] = (byte) dataInputStream.read();
                }
            }
            dataInputStream.close();
            dataInputStream = null;
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                dataInputStream.close();
            } catch (Exception ex2) {
            }
        }
    }

}
