package Eltebex;

import app.Screen;
import app.GameController;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameWorld implements Screen, GameConstants {

    public static boolean canMoveRight = true;
    public static boolean canMoveLeft = true;
    static boolean enemyOnScreen;
    static boolean fromMenu;
    static boolean cheatMode;
    static boolean acting;
    static boolean fadeOut;
    static int activeCount;
    static int tileWidth = 16;
    static int tileHeight = 16;
    static int camX;
    static int camY;
    static int energy;
    static int score;
    static int alertLevel;
    static int spriteX;
    static int spriteY;
    static int offsetX;
    static int offsetY;
    static boolean koopaActive;
    static int blinkTimer;
    static int screenWidth;
    static int screenHeight;
    static int effectTimer2;
    static int effectX;
    static int effectY;
    static int level = 1;
    static int frameCounter2;
    static int facing;
    static int creditStep;
    static int keyFlags[];
    static int bonusLives;
    static int bonusBombs;
    static int bonusCoins;
    static int bonusKeys;
    static int activeKey;
    static Image bgImages[];
    static Image bossImages[];
    static Image banners[];
    static Image digitImages[];
    static Image deadImages[];
    static int animState;
    static int frameIndex;
    static int enemies10[][];
    static int cooldown2;
    static int frameCount;
    static int enemies11 [][];
    static int effectStates[][];
    static int bonusHistory[];
    static int bonusTimer;
    static int bossState[];
    static Graphics graphics;
    static Image backBuffer;
    static Graphics backBuffer2;
    static DirectGraphics directGfx;
    static int bufferWidth;
    static int bufferHeight;

    /**
     * Entries use the same layout as the other enemy arrays: [0] tile x, [1] tile y, [2] state (0
     * active, 1 to 3 other states drawn without logic), [3] pixel offset from the tile x, [4]
     * direction (1 right, 0 left), [5] frame, [6] hit points, [7] cooldown.
     */
    public void updateGoombas() {
        for (int i = 0; i < bonusBombs; i++) {
            // Camera position in whole 16-pixel tiles, used to turn the enemy's tile position into
            // screen tiles.
            int c = camX >> 4;
            int c2 = camY >> 4;
            int j = effectStates[i][0] - c;
            int k = effectStates[i][1] - c2;
            if (effectStates[i][2] == 0) {
                // The pixel offset in [3] is folded into the tile column. For example, an offset
                // of 37 adds 2 tiles, and the remaining 5 pixels are added at the ox step.
                j += effectStates[i][3] / GameWorld.tileWidth;
                // Only enemies within about one screen around the view, plus 4 tiles on the far
                // side, are drawn and updated. Enemies outside it are frozen.
                if (j > -(screenWidth >> 4) && j < (screenWidth >> 4) + 4
                        && k > -(screenHeight >> 4)
                        && k < (screenHeight >> 4) + 4) {
                    enemyOnScreen = true;
                    if (alertLevel == 0) {
                        alertLevel = 2;
                    }
                    // Screen x is the tile column in pixels, minus the camera's sub-tile scroll,
                    // plus the sub-tile part of the offset. oy adds half a tile so enemies line up
                    // with the sprite row that spriteY + offsetY is compared against.
                    int ox = (j << 4) - camX % GameWorld.tileWidth
                             + effectStates[i][3] % GameWorld.tileWidth;
                    int oy = (k << 4) - camY % GameWorld.tileHeight
                             + (GameWorld.tileHeight >> 1);
                    drawEffect(effectStates[i][2], ox, oy, i);
                    if (!acting) {
                        // When the way ahead is blocked, the enemy turns around and is nudged 2
                        // pixels back in the new direction, so it does not test the same blocked
                        // cell again.
                        if (isBlockedAt(ox, oy, effectStates[i][4])) {
                            if (effectStates[i][4] == 1) {
                                effectStates[i][4] = 0;
                                effectStates[i][3] -= 2;
                            } else {
                                effectStates[i][4] = 1;
                                effectStates[i][3] += 2;
                            }
                        }
                        // Enemies only react to the player when both are on exactly the same pixel
                        // row.
                        if (oy == (spriteY + offsetY)) {
                            if (ox > spriteX + offsetX - 35
                                    && ox < spriteX + offsetX + 35) {
                                alertLevel = 1;
                                // An attack starts only when the [7] cooldown is zero. It then
                                // reloads to 15 frames and counts down only while the player stays
                                // in range.
                                if (energy > 0 && effectStates[i][7] == 0 && animState != 10) {
                                    effectStates[i][5] = 0;
                                    effectStates[i][2] = 1;
                                    effectStates[i][7] = 15;
                                } else if (effectStates[i][7] != 0) {
                                    effectStates[i][7]--;
                                }
                                // A nearby enemy blocks player movement toward the side it faces.
                                if (effectStates[i][4] == 0) {
                                    canMoveRight = false;
                                } else {
                                    canMoveLeft = false;
                                }
                            } else {
                                // If the player is on the same row but out of range, the enemy
                                // turns toward the player before stepping.
                                if (ox < spriteX + offsetX - 35) {
                                    effectStates[i][4] = 1;
                                    effectStates[i][3] += 2;
                                } else if (ox > spriteX + offsetX + 35) {
                                    effectStates[i][3] -= 2;
                                    effectStates[i][4] = 0;
                                }
                                effectStates[i][5]++;
                                if (effectStates[i][5] > stepFrames.length - 1) {
                                    effectStates[i][5] = 0;
                                }
                            }
                        } else {
                            if (effectStates[i][4] == 1) {
                                effectStates[i][3] += 2;
                            } else {
                                effectStates[i][3] -= 2;
                            }
                            effectStates[i][5]++;
                            if (effectStates[i][5] > stepFrames.length - 1) {
                                effectStates[i][5] = 0;
                            }
                        }
                        // The damage in cooldown2 is used up against this enemy's hit points. If
                        // the enemy survives, all of it is used. If not, only the hit points it
                        // had are taken. For example, 5 HP against 8 damage leaves 3 damage for
                        // the next enemy.
                        if (isTouching(ox, oy)) {
                            int m = effectStates[i][6];
                            effectStates[i][6] -= cooldown2;
                            if (effectStates[i][6] > 0) {
                                cooldown2 = 0;
                            } else {
                                cooldown2 -= m;
                            }
                            // This restarts the hit effect at its last frame, placed at this
                            // enemy's screen position.
                            effectTimer2 = spawnFrames.length - 1;
                            if (effectStates[i][6] <= 0) {
                                effectStates[i][2] = 3;
                                effectStates[i][5] = 0;
                            } else {
                                effectStates[i][2] = 2;
                                effectStates[i][5] = 0;
                            }
                            effectX = ox;
                            effectY = oy;
                            if (animState != 7) {
                            }
                        }
                    } else {
                        effectStates[i][5] = 0;
                    }
                }
            } else if (effectStates[i][2] <= 3) {
                j += effectStates[i][3] / GameWorld.tileWidth;
                int ox = (j << 4) - camX % GameWorld.tileWidth
                         + effectStates[i][3] % GameWorld.tileWidth;
                int oy = (k << 4) - camY % GameWorld.tileHeight
                         + (GameWorld.tileHeight >> 1);
                drawEffect(effectStates[i][2], ox, oy, i);
            }
        }
    }

    public void updateKoopas() {
        for (int i = 0; i < bonusCoins; i++) {
            int c = camX >> 4;
            int c2 = camY >> 4;
            int j = enemies10[i][0] - c;
            int k = enemies10[i][1] - c2;
            if (enemies10[i][2] == 0) {
                j += enemies10[i][3] / GameWorld.tileWidth;
                if (j > -(screenWidth >> 4) && j < (screenWidth >> 4) + 4
                        && k > -(screenHeight >> 4)
                        && k < (screenHeight >> 4) + 4) {
                    enemyOnScreen = true;
                    if (alertLevel == 0) {
                        alertLevel = 2;
                    }
                    int ox = (j << 4) - camX % GameWorld.tileWidth
                            + enemies10[i][3] % GameWorld.tileWidth;
                    int oy = (k << 4) - camY % GameWorld.tileHeight
                            + (GameWorld.tileHeight >> 1);
                    drawTrap(enemies10[i][2], ox, oy, i);
                    // Unlike the other enemies, these only act while koopaActive is set, and they
                    // wait until [7] reaches 30 frames before doing anything.
                    if (koopaActive) {
                        if (enemies10[i][7] < 30) {
                            enemies10[i][7] += 1;
                        }
                        if (enemies10[i][7] == 30) {
                            if (oy == (spriteY + offsetY)
                                    && enemies10[i][4] != facing) {
                                if (ox > spriteX + offsetX
                                        - 5 * GameWorld.tileWidth
                                        && ox < spriteX + offsetX
                                        + 5 * GameWorld.tileWidth) {
                                    if (alertLevel != 1) {
                                        alertLevel = 2;
                                    }
                                    if (energy > 0) {
                                        if (enemies10[i][2] != 1
                                                && animState != 10) {
                                            enemies10[i][5] = 0;
                                            enemies10[i][2] = 1;
                                        }
                                    }
                                    if (enemies10[i][4] == 0) {
                                        canMoveRight = false;
                                    } else {
                                        canMoveLeft = false;
                                    }
                                } else {
                                    // If the player is out of range, the 30-frame wait restarts.
                                    enemies10[i][7] = 0;
                                }
                            } else {
                                // This samples the cell 3 tiles from the player. The sign comes
                                // from (1 - 2 * facing): +1 when facing is 0 and -1 when facing is
                                // 1.
                                byte b = getCellAt(spriteX + offsetX + camX
                                                         - 3 * GameWorld.tileWidth
                                                         * (1 - 2 * facing),
                                        spriteY + offsetY + camY, 1);
                                // When that cell is not 0 or 25 (the values isBlockedAt treats as
                                // blocking), the enemy is moved there: its row becomes the
                                // player's row, its offset is shifted to the new x, and it turns
                                // opposite to the player. State -1 means it is neither updated nor
                                // drawn until something else resets it.
                                if (b != 0 && b != 25) {
                                    enemies10[i][7] = 0;
                                    enemies10[i][2] = -1;
                                    enemies10[i][1] = (spriteY + offsetY + camY) >> 4;
                                    enemies10[i][3] += spriteX + offsetX - ox
                                                               - 3
                                                               * GameWorld.tileWidth
                                                               * (1 - 2
                                               * facing);
                                    enemies10[i][4] = 1 - facing;
                                }
                            }
                        }
                        if (isTouching(ox, oy)) {
                            int s = enemies10[i][6];
                            enemies10[i][6] -= cooldown2;
                            if (enemies10[i][6] > 0) {
                                cooldown2 = 0;
                            } else {
                                cooldown2 -= s;
                            }
                            effectTimer2 = spawnFrames.length - 1;
                            if (enemies10[i][6] <= 0) {
                                enemies10[i][2] = 3;
                                enemies10[i][5] = 0;
                            } else {
                                enemies10[i][2] = 2;
                                enemies10[i][5] = 0;
                            }
                            effectX = ox;
                            effectY = oy;
                            if (animState != 7) {
                            }
                        }
                    }
                }
            } else if (enemies10[i][2] <= 3) {
                j += enemies10[i][3] / GameWorld.tileWidth;
                int ox = (j << 4) - camX % GameWorld.tileWidth
                         + enemies10[i][3] % GameWorld.tileWidth;
                int oy = (k << 4) - camY % GameWorld.tileHeight
                         + (GameWorld.tileHeight >> 1);
                drawTrap(enemies10[i][2], ox, oy, i);
            }
        }
    }

    /**
     * This returns true when the player stands ahead on the same row in the moving direction, or
     * when the layer-1 map cell at this screen point is 0 or 25.
     */
    public boolean isBlockedAt(int x, int y, int dir) {
        boolean blocked = false;
        if (y == (spriteY + offsetY)
                && ((x > spriteX + offsetX && dir != 0) || (x < spriteX + offsetX && dir != 1))) {
            blocked = true;
        } else {
            byte b = getCellAt(x + camX, y + camY, 1);
            if (b == 25 || b == 0) {
                blocked = true;
            }
        }
        return blocked;
    }

    public void updateSpinies() {
        for (int i = 0; i < bonusKeys; i++) {
            int c = camX >> 4;
            int c2 = camY >> 4;
            int j = enemies11[i][0] - c;
            int k = enemies11[i][1] - c2;
            if (enemies11[i][2] == 0) {
                j += enemies11[i][3] / GameWorld.tileWidth;
                if (j > -(screenWidth >> 4) && j < (screenWidth >> 4) + 4
                        && k > -(screenHeight >> 4)
                        && k < (screenHeight >> 4) + 4) {
                    enemyOnScreen = true;
                    if (alertLevel == 0) {
                        alertLevel = 2;
                    }
                    int ox = (j << 4) - camX % GameWorld.tileWidth
                             + enemies11[i][3] % GameWorld.tileWidth;
                    int oy = (k << 4) - camY % GameWorld.tileHeight
                             + (GameWorld.tileHeight >> 1);
                    drawShooter(enemies11[i][2], ox, oy, i);
                    if (!acting) {
                        if (isBlockedAt(ox, oy, enemies11[i][4])) {
                            if (enemies11[i][4] == 1) {
                                enemies11[i][4] = 0;
                                enemies11[i][3] -= 2;
                            } else {
                                enemies11[i][4] = 1;
                                enemies11[i][3] += 2;
                            }
                        }
                        if (oy == (spriteY + offsetY)) {
                            // This works like updateGoombas but uses a 45-pixel reach, a 20-frame
                            // cooldown and keyFrames for the walk cycle.
                            if (ox > spriteX + offsetX - 45
                                    && ox < spriteX + offsetX + 45) {
                                alertLevel = 1;
                                if (energy > 0 && enemies11[i][7] == 0 && animState != 10) {
                                    enemies11[i][5] = 0;
                                    enemies11[i][2] = 1;
                                    enemies11[i][7] = 20;
                                } else if (enemies11[i][7] != 0) {
                                    enemies11[i][7]--;
                                }
                                if (enemies11[i][4] == 0) {
                                    canMoveRight = false;
                                } else {
                                    canMoveLeft = false;
                                }
                            } else {
                                if (ox < spriteX + offsetX - 45) {
                                    enemies11[i][4] = 1;
                                    enemies11[i][3] += 2;
                                } else if (ox > spriteX + offsetX + 45) {
                                    enemies11[i][3] -= 2;
                                    enemies11[i][4] = 0;
                                }
                                enemies11[i][5]++;
                                if (enemies11[i][5] > keyFrames.length - 1) {
                                    enemies11[i][5] = 0;
                                }
                            }
                        } else {
                            if (enemies11[i][4] == 1) {
                                enemies11[i][3] += 2;
                            } else {
                                enemies11[i][3] -= 2;
                            }
                            enemies11[i][5]++;
                            if (enemies11[i][5] > keyFrames.length - 1) {
                                enemies11[i][5] = 0;
                            }
                        }
                        if (isTouching(ox, oy)) {
                            int s = enemies11[i][6];
                            enemies11[i][6] -= cooldown2;
                            if (enemies11[i][6] > 0) {
                                cooldown2 = 0;
                            } else {
                                cooldown2 -= s;
                            }
                            effectTimer2 = spawnFrames.length - 1;
                            if (enemies11[i][6] <= 0) {
                                enemies11[i][2] = 3;
                                enemies11[i][5] = 0;
                            } else {
                                enemies11[i][2] = 2;
                                enemies11[i][5] = 0;
                            }
                            effectX = ox;
                            effectY = oy;
                            if (animState != 7) {
                            }
                        }
                    } else {
                        enemies11[i][5] = 0;
                    }
                }
            } else if (enemies11[i][2] <= 3) {
                j += enemies11[i][3] / GameWorld.tileWidth;
                int ox = (j << 4) - camX % GameWorld.tileWidth
                                + enemies11[i][3] % GameWorld.tileWidth;
                int oy = (k << 4) - camY % GameWorld.tileHeight
                                + (GameWorld.tileHeight >> 1);
                drawShooter(enemies11[i][2], ox, oy, i);
            }
        }
    }

    public void updateBoss() {
        int c = camX >> 4;
        int c2 = camY >> 4;
        if (bonusHistory != null) {
            // The tile column already includes the offset here, so the same j is used for both the
            // drawn and the active branches.
            int j = bonusHistory[0] - c + bonusHistory[3] / GameWorld.tileWidth;
            int k = bonusHistory[1] - c2;
            // Any positive state only draws this enemy, whether or not it is on screen. It returns
            // to state 0 only when [7] passes 80 on the same row as the player.
            if (bonusHistory[2] > 0) {
                if (bonusHistory[2] <= 3) {
                    int ox = (j << 4) - camX % GameWorld.tileWidth
                            + bonusHistory[3] % GameWorld.tileWidth;
                    int oy = (k << 4) - camY % GameWorld.tileHeight
                            + (GameWorld.tileHeight >> 1);
                    drawPlayer(bonusHistory[2], ox, oy);
                }
            } else if (j > -(screenWidth >> 4) && j < (screenWidth >> 4) + 4
                    && k > -(screenHeight >> 4)
                    && k < (screenHeight >> 4) + 4) {
                // Images for this enemy are loaded the first time it comes into view, not during
                // the loading ticks.
                if (bossImages == null) {
                    loadEnemyImages(5);
                }
                enemyOnScreen = true;
                if (alertLevel == 0) {
                    alertLevel = 2;
                }
                int ox = (j << 4) - camX % GameWorld.tileWidth
                                 + bonusHistory[3] % GameWorld.tileWidth;
                int oy = (k << 4) - camY % GameWorld.tileHeight
                                 + (GameWorld.tileHeight >> 1);
                drawPlayer(bonusHistory[2], ox, oy);
                if (!acting) {
                    // This enemy turns back 20 pixels at a time instead of 2.
                    if (isBlockedAt(ox, oy, bonusHistory[4])) {
                        if (bonusHistory[4] == 1) {
                            bonusHistory[4] = 0;
                            bonusHistory[3] -= 20;
                        } else {
                            bonusHistory[4] = 1;
                            bonusHistory[3] += 20;
                        }
                    }
                    if (oy == (spriteY + offsetY)) {
                        if (ox > spriteX + offsetX - 60
                                && ox < spriteX + offsetX + 60) {
                            alertLevel = 2;
                            // [7] acts as a rising timer. After 40 frames, an attack fires every
                            // 20 frames and also jumps the enemy 6 tiles (96 pixels) in its
                            // direction before flipping it. The ++ moves it past the multiple of
                            // 20 so one frame does not fire twice.
                            if (energy > 0 && bonusHistory[7] > 40
                                    && bonusHistory[7] % 20 == 0 && animState != 10) {
                                bonusHistory[5] = 0;
                                bonusHistory[2] = 1;
                                bonusHistory[7]++;
                                if (bonusHistory[4] == 1) {
                                    bonusHistory[3] += 6
                                                               * GameWorld.tileWidth;
                                    bonusHistory[4] = 0;
                                } else {
                                    bonusHistory[3] -= 6
                                                               * GameWorld.tileWidth;
                                    bonusHistory[4] = 1;
                                }
                                if (bonusHistory[4] == 0) {
                                    canMoveRight = false;
                                } else {
                                    canMoveLeft = false;
                                }
                            } else if (bonusHistory[7] <= 80) {
                                bonusHistory[7]++;
                            } else {
                                bonusHistory[7] = 0;
                                bonusHistory[2] = 0;
                            }
                        } else {
                            if (ox < spriteX + offsetX - 60) {
                                bonusHistory[4] = 1;
                                bonusHistory[3] += 20;
                            } else if (ox > spriteX + offsetX + 60) {
                                bonusHistory[4] = 0;
                                bonusHistory[3] -= 20;
                            }
                        }
                    }
                    if (isTouching(ox, oy)) {
                        int starting = bonusHistory[6];
                        bonusHistory[6] -= cooldown2;
                        if (bonusHistory[6] > 0) {
                            cooldown2 = 0;
                        } else {
                            cooldown2 -= starting;
                        }
                        effectTimer2 = spawnFrames.length - 1;
                        if (bonusHistory[6] <= 0) {
                            bonusHistory[2] = 3;
                            bonusHistory[5] = 0;
                        } else {
                            bonusHistory[2] = 2;
                            bonusHistory[5] = 0;
                        }
                        effectX = ox;
                        effectY = oy;
                    }
                } else {
                    bonusHistory[5] = 0;
                }
            }
        }
    }

    public void updateBowser() {
        int c = camX >> 4;
        int c2 = camY >> 4;
        if (bossState != null) {
            int j = bossState[0] - c;
            int k = bossState[1] - c2;
            if (bossState[2] == 0) {
                j += bossState[3] / GameWorld.tileWidth;
                if (j > -(screenWidth >> 4) && j < (screenWidth >> 4) + 4
                        && k > -(screenHeight >> 4)
                        && k < (screenHeight >> 4) + 4) {
                    // This loads on first sight, checked through bgImages rather than bossImages.
                    if (bgImages == null) {
                        loadEnemyImages(6);
                    }
                    enemyOnScreen = true;
                    if (alertLevel == 0) {
                        alertLevel = 2;
                    }
                    int ox = (j << 4) - camX % GameWorld.tileWidth
                                     + bossState[3] % GameWorld.tileWidth;
                    int oy = (k << 4) - camY % GameWorld.tileHeight
                                     + (GameWorld.tileHeight >> 1);
                    drawBoss(bossState[2], ox, oy);
                    if (!acting) {
                        if (isBlockedAt(ox, oy, bossState[4])) {
                            if (bossState[4] == 1) {
                                bossState[4] = 0;
                                bossState[3] -= 2;
                            } else {
                                bossState[4] = 1;
                                bossState[3] += 2;
                            }
                        }
                        if (oy == (spriteY + offsetY)) {
                            if (ox > spriteX + offsetX - 45
                                    && ox < spriteX + offsetX + 45) {
                                alertLevel = 2;
                                if (energy > 0 && bossState[7] == 0 && animState != 10) {
                                    bossState[5] = 0;
                                    bossState[2] = 1;
                                    bossState[7] = 30;
                                } else if (bossState[7] != 0) {
                                    bossState[7]--;
                                }
                                if (bossState[4] == 0) {
                                    canMoveRight = false;
                                } else {
                                    canMoveLeft = false;
                                }
                            } else {
                                // The chase starts outside 55 pixels, while an attack needs to be
                                // within 45. The gap between 45 and 55 means no movement on that
                                // row.
                                if (ox < spriteX + offsetX - 55) {
                                    bossState[4] = 1;
                                    bossState[3] += 2;
                                } else if (ox > spriteX + offsetX + 55) {
                                    bossState[3] -= 2;
                                    bossState[4] = 0;
                                }
                                bossState[5]++;
                                if (bossState[5] > boatFrames.length - 1) {
                                    bossState[5] = 0;
                                }
                            }
                        } else {
                            if (bossState[4] == 1) {
                                bossState[3] += 2;
                            } else {
                                bossState[3] -= 2;
                            }
                            bossState[5]++;
                            if (bossState[5] > boatFrames.length - 1) {
                                bossState[5] = 0;
                            }
                        }
                        if (isTouching(ox, oy)) {
                            int s = bossState[6];
                            bossState[6] -= cooldown2;
                            if (bossState[6] > 0) {
                                cooldown2 = 0;
                            } else {
                                cooldown2 -= s;
                            }
                            effectTimer2 = spawnFrames.length - 1;
                            if (bossState[6] <= 0) {
                                bossState[2] = 3;
                                bossState[5] = 0;
                            } else {
                                bossState[2] = 2;
                                bossState[5] = 0;
                            }
                            effectX = ox;
                            effectY = oy;
                        }
                    } else {
                        bossState[5] = 0;
                    }
                }
            } else if (bossState[2] <= 3) {
                j += bossState[3] / GameWorld.tileWidth;
                int ox = (j << 4) - camX % GameWorld.tileWidth
                                 + bossState[3] % GameWorld.tileWidth;
                int oy = (k << 4) - camY % GameWorld.tileHeight
                                 + (GameWorld.tileHeight >> 1);
                drawBoss(bossState[2], ox, oy);
            }
        }
    }

    public void drawHud() {
        // The bars and key icons are drawn only while an enemy is visible or the camera is at the
        // left edge. The energy-death check below also runs only under that condition.
        if (enemyOnScreen || camX == 0) {
            graphics.drawImage(banners[0], 0, 0, 20);
            if (keyFlags[0] == 1) {
                graphics.drawImage(banners[2], 24, 21, 3);
                if (activeKey == 0) {
                    // All three key slots share one blink timer. It resets to a different small
                    // value per slot, so the blink phase differs slightly between keys.
                    blinkTimer += 8;
                    if (blinkTimer % 40 < 20)
                        graphics.drawImage(banners[5], 24, 21, 3);
                    if (blinkTimer > 40) {
                        blinkTimer = 0;
                    }
                }
            }
            if (keyFlags[1] == 1) {
                graphics.drawImage(banners[3], 36, 21, 3);
                if (activeKey == 1) {
                    blinkTimer += 8;
                    if (blinkTimer % 40 < 20) {
                        graphics.drawImage(banners[5], 36, 21, 3);
                    }
                    if (blinkTimer > 40) {
                        blinkTimer = 1;
                    }
                }
            }
            if (keyFlags[2] == 1) {
                graphics.drawImage(banners[4], 48, 21, 3);
                if (activeKey == 2) {
                    blinkTimer += 8;
                    if (blinkTimer % 40 < 20) {
                        graphics.drawImage(banners[5], 48, 21, 3);
                    }
                    if (blinkTimer > 40) {
                        blinkTimer = 2;
                    }
                }
            }
            // Each 2.5 energy draws one pixel-wide bar column. For example, energy 100 gives 40
            // columns starting at x 27.
            for (int k = 0; k < energy * 2 / 5; k++)
                graphics.drawImage(banners[1], 27 + k, 10, 20);
            // Running out of energy starts state 5 once. States 5 and 10 are excluded so the reset
            // does not repeat each frame.
            if (energy <= 0 && animState != 5 && animState != 10) {
                animState = 5;
                fadeOut = true;
                frameIndex = 0;
                bonusTimer = 0;
                deadImages = null;
            }
        }
        int n = 100;
        int x = screenWidth / 2 - 10;
        // At a score of 10 or less the score blinks, shown 200 of every 500 frames. It is always
        // three digits, hundreds first, 11 pixels apart. For example, score 47 draws 0, 4, 7.
        // Values above 999 show only the last three digits.
        if (score > 10 || frameCounter2 % 500 <  200) {
            for (int i = 3; i > 0; i--) {
                graphics.drawImage(digitImages[(score / n) % 10], x, 3, 20);
                n /= 10;
                x += 11;
            }
        }
        int t = 10;
        int x2 = screenWidth - 27;
        graphics.drawImage(banners[7], x2, 0, 24);
        // activeCount is drawn as two digits, so values of 100 or more show only the last two.
        for (int i = 2; i > 0; i--) {
            graphics.drawImage(digitImages[(activeCount / t) % 10], x2 + 5, 3, 20);
            t /= 10;
            x2 += 11;
        }
    }

    // Runs one loading step per call until creditStep reaches 100.
    public void tick() {
        // Each step fires on exactly one creditStep value, so the work is spread across about 100
        // calls; a step skipped by the counter never runs.
        if (creditStep == 1) {
            resetLevel();
        }
        if (creditStep == 3) {
            if (fromMenu) {
                GameController.instance.unloadResources();
            } else {
                initCamera();
            }
        }
        if (creditStep == 10) {
            loadBackground();
        }
        if (creditStep == 30) {
            if (!cheatMode) {
                loadProImages();
            }
        }
        if (creditStep == 40) {
            if (!cheatMode) {
                loadHeroBaseImages();
            }
        }
        // cheatMode only skips the three hero and pro image loads, and it is cleared here, so it
        // affects a single load pass.
        if (creditStep == 45) {
            if (!cheatMode) {
                loadHeroJumpImages();
            }
            cheatMode = false;
        }
        if (creditStep == 50) {
            loadScene(level, 1);
        }
        if (creditStep == 55) {
            loadScene(level, 2);
        }
        if (creditStep == 60) {
            loadScene(level, 3);
        }
        if (creditStep == 65) {
            loadScene(level, 4);
        }
        if (creditStep == 68) {
            loadScene(level, 5);
        }
        if (creditStep == 75) {
            if (bonusLives != 0) {
                loadEnemyImages(1);
            }
        }
        if (creditStep == 80) {
            if (bonusBombs != 0) {
                loadEnemyImages(2);
            }
        }
        if (creditStep == 85) {
            if (bonusCoins != 0) {
                loadEnemyImages(3);
            }
        }
        if (creditStep == 90) {
            if (bonusKeys != 0) {
                loadEnemyImages(4);
            }
        }
        // The back buffer is built once and reused, and the DirectGraphics is taken from its
        // Graphics, so both are tied to that one image.
        if (creditStep == 99) {
            if (backBuffer == null) {
                backBuffer = Image.createImage(bufferWidth, bufferHeight);
                backBuffer2 = backBuffer.getGraphics();
                directGfx = DirectUtils.getDirectGraphics(backBuffer2);
            }
        }
        if (creditStep == 100) {
            frameCount = 2;
        }
        // The counter stops at 100, so the step-100 branch runs again on every later call and
        // frameCount keeps being set to 2.
        if (creditStep < 100) {
            creditStep++;
        }
    }
}
