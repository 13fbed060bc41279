package Eltebex;

import app.Screen;
import app.graphics.GraphicsUtil;
import javax.microedition.lcdui.Image;

/**
 * Holds game state and loaded images in static fields, shared by every instance. Each loader fills
 * one array from a single packed resource, and the slot order set by the loaders is what drawing
 * code relies on.
 */
public class GameWorld implements Screen, GameData {
    /**
     * Selects which arms file loadHeroArmsImages reads. It starts at 1.
     */
    static int level = 1;
    /**
     * Indexed as [first coordinate][second coordinate] by entriesJ fields 0 and 1. A value of 0
     * marks a tile that fillBelowTiles may overwrite.
     */
    static byte[][] mapTiles;
    static Image[] enemy1Images;
    static Image[] effectImages;
    static Image[] enemy3Images;
    static Image[] enemy4Images;
    static Image[] bossImages;
    static Image[] bgImages;
    /**
     * Each entry uses fields 0 and 1 as map coordinates and field 2 as a flag. Only entries below
     * entryCountJ are visited.
     */
    static int[][] entriesJ;
    static int entryCountJ;
    static Image[] checkpointFrames;
    static Image[] bumperFrames;
    static Image[] heroImages;
    static Image[] deadImages;
    static Image[] buttonImages;
    static Image[] effectFrames;
    static Image hitImage;
    static Image[] armImages;
    static Image[] loadMenuImages;
    static Image[] banners;
    static Image[] letterImages;
    static Image[] sequenceFrames;
    static Image[] digitImages;
    static Image[] bubbleFrames;
    static Image[] dialogFrames;
    static Image[] arrowImages;
    static Image[] arrowImages2;
    static Image[] hintFrames;
    static Image[] debrisFrames;
    /**
     * Read by loadLoadMenuImages, where values 1 and 2 each add an extra read of the end-menu
     * file.
     */
    static int gameMode;
    /**
     * Set by fillBelowTiles after changing the map for a single entry.
     */
    static boolean needsRedraw;
    static Image flashImage;
    static Image[] gameCompleteImages;
    static int lastState;
    static Image[] bossIconImages;
    
    // Fills the empty tiles below an entry with tile 38; -1 handles every entry flagged with 1.
    public void fillBelowTiles(final int n) {
        // -1 visits every entry whose third field is 1. Any other value is used directly as an
        // index into entriesJ, so it must be below entryCountJ.
        if (n == -1) {
            for (int i = 0; i < GameWorld.entryCountJ; ++i) {
                if (GameWorld.entriesJ[i][2] == 1) {
                    // Starts one tile past the entry's first coordinate and stops at the first
                    // nonzero tile. That tile must exist before the end of the row; otherwise the
                    // index runs past the array and throws, and nothing here catches it.
                    for (int xOffsets = 1; GameWorld.mapTiles[GameWorld.entriesJ[i][0] + xOffsets][GameWorld.entriesJ[i][1]] == 0; ++xOffsets) {
                        GameWorld.mapTiles[GameWorld.entriesJ[i][0] + xOffsets][GameWorld.entriesJ[i][1]] = 38;
                    }
                }
            }
        }
        else {
            // Same walk for one entry. Filled tiles become 38, which is nonzero, so calling again
            // on the same entry stops at once and changes nothing.
            for (int xOffsets = 1; GameWorld.mapTiles[GameWorld.entriesJ[n][0] + xOffsets][GameWorld.entriesJ[n][1]] == 0; ++xOffsets) {
                GameWorld.mapTiles[GameWorld.entriesJ[n][0] + xOffsets][GameWorld.entriesJ[n][1]] = 38;
            }
            // Only the single-entry path sets the redraw flag. The -1 path changes the map without
            // setting it, so that caller has to redraw on its own.
            GameWorld.needsRedraw = true;
        }
    }
    
    public void loadEnemyImages(final int n) {
        try {
            switch (n) {
                case 1: {
                    // Each case loads only while its array is still null. If a load throws partway
                    // through, the array stays non-null but partly filled, and later calls will
                    // not retry it.
                    if (GameWorld.enemy1Images == null) {
                        GameWorld.enemy1Images = new Image[12];
                        // Fills slots 3..0, then 7..4, then 11..9, and slot 8 last, so all 12
                        // slots are set.
                        for (int i = 3; i >= 0; --i) {
                            // Every call here names the same file, so call order is the only thing
                            // that decides which image lands in which slot. Keep the order, and
                            // keep the single call that passes true as the last one.
                            GameWorld.enemy1Images[i] = GraphicsUtil.loadImage("/enemy1.bin", false);
                        }
                        for (int i = 3; i >= 0; --i) {
                            GameWorld.enemy1Images[i + 4] = GraphicsUtil.loadImage("/enemy1.bin", false);
                        }
                        for (int i = 2; i >= 0; --i) {
                            GameWorld.enemy1Images[i + 9] = GraphicsUtil.loadImage("/enemy1.bin", false);
                        }
                        GameWorld.enemy1Images[8] = GraphicsUtil.loadImage("/enemy1.bin", true);
                        break;
                    }
                    break;
                }
                case 2: {
                    if (GameWorld.effectImages == null) {
                        GameWorld.effectImages = new Image[9];
                        for (int i = 8; i > 0; --i) {
                            GameWorld.effectImages[i] = GraphicsUtil.loadImage("/enemy2.bin", false);
                        }
                        GameWorld.effectImages[0] = GraphicsUtil.loadImage("/enemy2.bin", true);
                        break;
                    }
                    break;
                }
                case 3: {
                    if (GameWorld.enemy3Images == null) {
                        GameWorld.enemy3Images = new Image[8];
                        for (int i = 7; i > 0; --i) {
                            GameWorld.enemy3Images[i] = GraphicsUtil.loadImage("/enemy3.bin", false);
                        }
                        GameWorld.enemy3Images[0] = GraphicsUtil.loadImage("/enemy3.bin", true);
                        break;
                    }
                    break;
                }
                case 4: {
                    if (GameWorld.enemy4Images == null) {
                        GameWorld.enemy4Images = new Image[10];
                        for (int i = 8; i > 0; --i) {
                            GameWorld.enemy4Images[i] = GraphicsUtil.loadImage("/enemy4.bin", false);
                        }
                        // Slot 9 comes after slots 8..1 and before slot 0. The loop alone stops at
                        // 8.
                        GameWorld.enemy4Images[9] = GraphicsUtil.loadImage("/enemy4.bin", false);
                        GameWorld.enemy4Images[0] = GraphicsUtil.loadImage("/enemy4.bin", true);
                        break;
                    }
                    break;
                }
                case 5: {
                    if (GameWorld.bossImages == null) {
                        GameWorld.bossImages = new Image[8];
                        for (int i = 7; i > 0; --i) {
                            GameWorld.bossImages[i] = GraphicsUtil.loadImage("/enemy5.bin", false);
                        }
                        GameWorld.bossImages[0] = GraphicsUtil.loadImage("/enemy5.bin", true);
                        break;
                    }
                    break;
                }
                case 6: {
                    if (GameWorld.bgImages == null) {
                        GameWorld.bgImages = new Image[20];
                        // Order is slots 8..2, then 19, then 1, then 18..9, then 0, so all 20
                        // slots are set.
                        for (int i = 8; i > 1; --i) {
                            GameWorld.bgImages[i] = GraphicsUtil.loadImage("/enemy6.bin", false);
                        }
                        GameWorld.bgImages[19] = GraphicsUtil.loadImage("/enemy6.bin", false);
                        GameWorld.bgImages[1] = GraphicsUtil.loadImage("/enemy6.bin", false);
                        for (int i = 18; i > 8; --i) {
                            GameWorld.bgImages[i] = GraphicsUtil.loadImage("/enemy6.bin", false);
                        }
                        GameWorld.bgImages[0] = GraphicsUtil.loadImage("/enemy6.bin", true);
                        break;
                    }
                    break;
                }
                // Values outside 1 to 6 load nothing and print nothing.
                default:
                    break;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            System.out.println(new StringBuffer().append("loadEnemy ").append(n).append(" Err!").toString());
        }
    }
    
    public void loadProImages() {
        try {
            // Only checkpointFrames is tested, but all nine arrays are allocated and filled
            // together. Once it is non-null, none of them are loaded again.
            if (GameWorld.checkpointFrames == null) {
                GameWorld.checkpointFrames = new Image[5];
                GameWorld.bumperFrames = new Image[11];
                GameWorld.effectFrames = new Image[2];
                GameWorld.bubbleFrames = new Image[2];
                GameWorld.dialogFrames = new Image[11];
                GameWorld.arrowImages = new Image[5];
                GameWorld.arrowImages2 = new Image[2];
                GameWorld.hintFrames = new Image[3];
                GameWorld.debrisFrames = new Image[6];
                // All reads come from one file, and the order of these assignments decides the
                // contents of every array. Reordering any line shifts the images between arrays.
                GameWorld.checkpointFrames[4] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.checkpointFrames[3] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.checkpointFrames[2] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.checkpointFrames[1] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.checkpointFrames[0] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.arrowImages2[1] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.arrowImages2[0] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.flashImage = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.debrisFrames[5] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.debrisFrames[4] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.debrisFrames[3] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.debrisFrames[2] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.debrisFrames[1] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.debrisFrames[0] = GraphicsUtil.loadImage("/pro.bin", false);
                for (int i = 8; i > 0; --i) {
                    GameWorld.dialogFrames[i] = GraphicsUtil.loadImage("/pro.bin", false);
                }
                GameWorld.dialogFrames[10] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.dialogFrames[9] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.dialogFrames[0] = GraphicsUtil.loadImage("/pro.bin", false);
                // The bumper slots are read in interleaved order (4, 10, 3, 9, ...), not in index
                // order. Keep the sequence as it is.
                GameWorld.bumperFrames[4] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.bumperFrames[10] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.bumperFrames[3] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.bumperFrames[9] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.bumperFrames[2] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.bumperFrames[8] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.bumperFrames[1] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.bumperFrames[7] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.bumperFrames[6] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.bumperFrames[5] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.bumperFrames[0] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.bubbleFrames[0] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.hintFrames[2] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.hintFrames[1] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.hintFrames[0] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.arrowImages[4] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.arrowImages[3] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.arrowImages[2] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.arrowImages[1] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.arrowImages[0] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.effectFrames[1] = GraphicsUtil.loadImage("/pro.bin", false);
                // The final read passes true, like the last call in every other loader here.
                GameWorld.effectFrames[0] = GraphicsUtil.loadImage("/pro.bin", true);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("LoadAll Err!");
        }
    }
    
    /**
     * Reallocates on every call with no null check, like the boss icon, pop menu, climb, state bar
     * and game-complete loaders. Each call reloads from the file.
     */
    public void loadNumImages() {
        try {
            GameWorld.digitImages = new Image[12];
            // Order is slots 9..2, then 11, 10, 1, and finally 0 with the final flag.
            for (int i = 9; i > 1; --i) {
                GameWorld.digitImages[i] = GraphicsUtil.loadImage("/num.bin", false);
            }
            GameWorld.digitImages[11] = GraphicsUtil.loadImage("/num.bin", false);
            GameWorld.digitImages[10] = GraphicsUtil.loadImage("/num.bin", false);
            GameWorld.digitImages[1] = GraphicsUtil.loadImage("/num.bin", false);
            GameWorld.digitImages[0] = GraphicsUtil.loadImage("/num.bin", true);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("loadNumImage Err!");
        }
    }
    
    /**
     * Fills slots 6..2, then 1. The array has 23 slots: 7 to 20 are left for the jump loader, and
     * 0, 21 and 22 for the arms loader.
     */
    public void loadHeroBaseImages() {
        try {
            // The array is allocated only once, so jump and arms images stored in it later survive
            // repeated calls.
            if (GameWorld.heroImages == null) {
                GameWorld.heroImages = new Image[23];
                for (int i = 6; i > 1; --i) {
                    GameWorld.heroImages[i] = GraphicsUtil.loadImage("/move.bin", false);
                }
                GameWorld.heroImages[1] = GraphicsUtil.loadImage("/move.bin", true);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("loadHeroBaseImage Err!");
        }
    }
    
    public void loadHeroJumpImages() {
        try {
            // Requires loadHeroBaseImages to have run first; if heroImages is null, the exception
            // is caught and printed. Slot 7 is set last, so it only turns non-null after the
            // earlier reads have succeeded.
            if (GameWorld.heroImages[7] == null) {
                // i = 8..1 with +7 fills slots 15 down to 8.
                for (int i = 8; i > 0; --i) {
                    GameWorld.heroImages[i + 7] = GraphicsUtil.loadImage("/jump.bin", false);
                }
                // i = 13..9 with +7 fills slots 20 down to 16.
                for (int i = 13; i > 8; --i) {
                    GameWorld.heroImages[i + 7] = GraphicsUtil.loadImage("/jump.bin", false);
                }
                GameWorld.heroImages[7] = GraphicsUtil.loadImage("/jump.bin", true);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("loadHeroJumpImage Err!");
        }
    }
    
    public void loadBossIconImages() {
        try {
            // Fills slots 5 down to 1, then slot 0 with the final flag.
            GameWorld.bossIconImages = new Image[6];
            for (int i = 5; i > 0; --i) {
                GameWorld.bossIconImages[i] = GraphicsUtil.loadImage("/bossIcon.bin", false);
            }
            GameWorld.bossIconImages[0] = GraphicsUtil.loadImage("/bossIcon.bin", true);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("loadHeroJumpImage Err!");
        }
    }
    
    /**
     * n2 is the total frame count. Slots 0 and 1 always come from /skill.bin, so n2 must be at
     * least 3 when n < 3, and at least 5 otherwise, or an index is out of range.
     */
    public void loadSkillImages(final int n, final int n2) {
        try {
            if (n < 3) {
                // A new array is allocated on every call, replacing any earlier skill frames.
                GameWorld.sequenceFrames = new Image[n2];
                for (int i = n2 - 1; i > 2; --i) {
                    // Builds the name from n, for example n = 1 gives "/skill1.bin".
                    GameWorld.sequenceFrames[i] = GraphicsUtil.loadImage(new StringBuffer().append("/skill").append(n).append(".bin").toString(), false);
                }
                GameWorld.sequenceFrames[2] = GraphicsUtil.loadImage(new StringBuffer().append("/skill").append(n).append(".bin").toString(), true);
            }
            else {
                // For n >= 3, slots n2-1 down to 4 come from /skill2.bin and slots 3 and 2 from
                // /skill1.bin. For example, n2 = 7 reads slots 6, 5 and 4 from skill2.
                GameWorld.sequenceFrames = new Image[n2];
                for (int i = n2 - 1; i > 4; --i) {
                    GameWorld.sequenceFrames[i] = GraphicsUtil.loadImage("/skill2.bin", false);
                }
                GameWorld.sequenceFrames[4] = GraphicsUtil.loadImage("/skill2.bin", true);
                GameWorld.sequenceFrames[3] = GraphicsUtil.loadImage("/skill1.bin", false);
                GameWorld.sequenceFrames[2] = GraphicsUtil.loadImage("/skill1.bin", true);
            }
            // Slots 1 and 0 are read after the per-skill frames in both branches.
            GameWorld.sequenceFrames[1] = GraphicsUtil.loadImage("/skill.bin", false);
            GameWorld.sequenceFrames[0] = GraphicsUtil.loadImage("/skill.bin", true);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("loadSkillImage Err!");
        }
    }
    
    public void loadHeroArmsImages() {
        try {
            // Only levels 1 to 4 load anything, and only while armImages is null. Array sizes
            // differ by level (33, 21, 23, 20), so code that indexes armImages must respect the
            // level that loaded it.
            if (GameWorld.level == 1 && GameWorld.armImages == null) {
                GameWorld.armImages = new Image[33];
                // Also writes heroImages slots 21, 22 and 0, so heroImages must already be
                // allocated by loadHeroBaseImages.
                GameWorld.heroImages[21] = GraphicsUtil.loadImage("/arms1.bin", false);
                GameWorld.heroImages[22] = GraphicsUtil.loadImage("/arms1.bin", false);
                GameWorld.heroImages[0] = GraphicsUtil.loadImage("/arms1.bin", false);
                // Order is slots 8..3, 32..29, 2, 28..19, 1, 18..9, then 0 with the final flag,
                // which covers all 33 slots.
                for (int i = 8; i > 2; --i) {
                    GameWorld.armImages[i] = GraphicsUtil.loadImage("/arms1.bin", false);
                }
                for (int i = 32; i > 28; --i) {
                    GameWorld.armImages[i] = GraphicsUtil.loadImage("/arms1.bin", false);
                }
                GameWorld.armImages[2] = GraphicsUtil.loadImage("/arms1.bin", false);
                for (int i = 28; i > 18; --i) {
                    GameWorld.armImages[i] = GraphicsUtil.loadImage("/arms1.bin", false);
                }
                GameWorld.armImages[1] = GraphicsUtil.loadImage("/arms1.bin", false);
                for (int i = 18; i > 8; --i) {
                    GameWorld.armImages[i] = GraphicsUtil.loadImage("/arms1.bin", false);
                }
                GameWorld.armImages[0] = GraphicsUtil.loadImage("/arms1.bin", true);
            }
            else if (GameWorld.level == 2 && GameWorld.armImages == null) {
                GameWorld.armImages = new Image[21];
                // Levels 2 to 4 write heroImages 22 before 21, the reverse of level 1. The order
                // of reads matches each file.
                GameWorld.heroImages[22] = GraphicsUtil.loadImage("/arms2.bin", false);
                GameWorld.heroImages[21] = GraphicsUtil.loadImage("/arms2.bin", false);
                GameWorld.heroImages[0] = GraphicsUtil.loadImage("/arms2.bin", false);
                // Slot 0 is read first here, and slot 1 takes the final flag, unlike level 1.
                GameWorld.armImages[0] = GraphicsUtil.loadImage("/arms2.bin", false);
                GameWorld.armImages[12] = GraphicsUtil.loadImage("/arms2.bin", false);
                GameWorld.armImages[11] = GraphicsUtil.loadImage("/arms2.bin", false);
                GameWorld.armImages[7] = GraphicsUtil.loadImage("/arms2.bin", false);
                GameWorld.armImages[6] = GraphicsUtil.loadImage("/arms2.bin", false);
                GameWorld.armImages[5] = GraphicsUtil.loadImage("/arms2.bin", false);
                GameWorld.armImages[4] = GraphicsUtil.loadImage("/arms2.bin", false);
                GameWorld.armImages[3] = GraphicsUtil.loadImage("/arms2.bin", false);
                GameWorld.armImages[17] = GraphicsUtil.loadImage("/arms2.bin", false);
                GameWorld.armImages[2] = GraphicsUtil.loadImage("/arms2.bin", false);
                GameWorld.armImages[16] = GraphicsUtil.loadImage("/arms2.bin", false);
                GameWorld.armImages[20] = GraphicsUtil.loadImage("/arms2.bin", false);
                GameWorld.armImages[19] = GraphicsUtil.loadImage("/arms2.bin", false);
                GameWorld.armImages[18] = GraphicsUtil.loadImage("/arms2.bin", false);
                GameWorld.armImages[15] = GraphicsUtil.loadImage("/arms2.bin", false);
                GameWorld.armImages[14] = GraphicsUtil.loadImage("/arms2.bin", false);
                GameWorld.armImages[10] = GraphicsUtil.loadImage("/arms2.bin", false);
                GameWorld.armImages[9] = GraphicsUtil.loadImage("/arms2.bin", false);
                GameWorld.armImages[8] = GraphicsUtil.loadImage("/arms2.bin", false);
                GameWorld.armImages[13] = GraphicsUtil.loadImage("/arms2.bin", false);
                GameWorld.armImages[1] = GraphicsUtil.loadImage("/arms2.bin", true);
            }
            else if (GameWorld.level == 3 && GameWorld.armImages == null) {
                GameWorld.armImages = new Image[23];
                GameWorld.heroImages[22] = GraphicsUtil.loadImage("/arms3.bin", false);
                GameWorld.heroImages[21] = GraphicsUtil.loadImage("/arms3.bin", false);
                GameWorld.heroImages[0] = GraphicsUtil.loadImage("/arms3.bin", false);
                GameWorld.armImages[0] = GraphicsUtil.loadImage("/arms3.bin", false);
                GameWorld.armImages[8] = GraphicsUtil.loadImage("/arms3.bin", false);
                GameWorld.armImages[7] = GraphicsUtil.loadImage("/arms3.bin", false);
                GameWorld.armImages[22] = GraphicsUtil.loadImage("/arms3.bin", false);
                GameWorld.armImages[6] = GraphicsUtil.loadImage("/arms3.bin", false);
                GameWorld.armImages[5] = GraphicsUtil.loadImage("/arms3.bin", false);
                GameWorld.armImages[4] = GraphicsUtil.loadImage("/arms3.bin", false);
                GameWorld.armImages[3] = GraphicsUtil.loadImage("/arms3.bin", false);
                GameWorld.armImages[21] = GraphicsUtil.loadImage("/arms3.bin", false);
                GameWorld.armImages[20] = GraphicsUtil.loadImage("/arms3.bin", false);
                GameWorld.armImages[19] = GraphicsUtil.loadImage("/arms3.bin", false);
                GameWorld.armImages[2] = GraphicsUtil.loadImage("/arms3.bin", false);
                GameWorld.armImages[18] = GraphicsUtil.loadImage("/arms3.bin", false);
                GameWorld.armImages[17] = GraphicsUtil.loadImage("/arms3.bin", false);
                GameWorld.armImages[16] = GraphicsUtil.loadImage("/arms3.bin", false);
                GameWorld.armImages[15] = GraphicsUtil.loadImage("/arms3.bin", false);
                GameWorld.armImages[14] = GraphicsUtil.loadImage("/arms3.bin", false);
                GameWorld.armImages[13] = GraphicsUtil.loadImage("/arms3.bin", false);
                GameWorld.armImages[12] = GraphicsUtil.loadImage("/arms3.bin", false);
                GameWorld.armImages[11] = GraphicsUtil.loadImage("/arms3.bin", false);
                GameWorld.armImages[10] = GraphicsUtil.loadImage("/arms3.bin", false);
                GameWorld.armImages[9] = GraphicsUtil.loadImage("/arms3.bin", false);
                GameWorld.armImages[1] = GraphicsUtil.loadImage("/arms3.bin", true);
            }
            else if (GameWorld.level == 4 && GameWorld.armImages == null) {
                GameWorld.armImages = new Image[20];
                GameWorld.heroImages[22] = GraphicsUtil.loadImage("/arms4.bin", false);
                GameWorld.heroImages[21] = GraphicsUtil.loadImage("/arms4.bin", false);
                GameWorld.heroImages[0] = GraphicsUtil.loadImage("/arms4.bin", false);
                GameWorld.armImages[0] = GraphicsUtil.loadImage("/arms4.bin", false);
                GameWorld.armImages[9] = GraphicsUtil.loadImage("/arms4.bin", false);
                GameWorld.armImages[8] = GraphicsUtil.loadImage("/arms4.bin", false);
                GameWorld.armImages[7] = GraphicsUtil.loadImage("/arms4.bin", false);
                GameWorld.armImages[6] = GraphicsUtil.loadImage("/arms4.bin", false);
                GameWorld.armImages[5] = GraphicsUtil.loadImage("/arms4.bin", false);
                GameWorld.armImages[4] = GraphicsUtil.loadImage("/arms4.bin", false);
                GameWorld.armImages[3] = GraphicsUtil.loadImage("/arms4.bin", false);
                GameWorld.armImages[2] = GraphicsUtil.loadImage("/arms4.bin", false);
                GameWorld.armImages[19] = GraphicsUtil.loadImage("/arms4.bin", false);
                GameWorld.armImages[18] = GraphicsUtil.loadImage("/arms4.bin", false);
                GameWorld.armImages[17] = GraphicsUtil.loadImage("/arms4.bin", false);
                GameWorld.armImages[16] = GraphicsUtil.loadImage("/arms4.bin", false);
                GameWorld.armImages[15] = GraphicsUtil.loadImage("/arms4.bin", false);
                GameWorld.armImages[14] = GraphicsUtil.loadImage("/arms4.bin", false);
                GameWorld.armImages[13] = GraphicsUtil.loadImage("/arms4.bin", false);
                GameWorld.armImages[12] = GraphicsUtil.loadImage("/arms4.bin", false);
                GameWorld.armImages[11] = GraphicsUtil.loadImage("/arms4.bin", false);
                GameWorld.armImages[10] = GraphicsUtil.loadImage("/arms4.bin", false);
                GameWorld.armImages[1] = GraphicsUtil.loadImage("/arms4.bin", true);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("loadHeroArmsImage Err!");
        }
    }
    
    public void loadDeadImages(final int n) {
        try {
            // Values other than 0, 1 and 2 leave the previous deadImages in place. Case 0 gives 4
            // frames, while cases 1 and 2 give 2.
            if (n == 0) {
                GameWorld.deadImages = new Image[4];
                for (int i = 3; i > 0; --i) {
                    GameWorld.deadImages[i] = GraphicsUtil.loadImage("/dead.bin", false);
                }
                GameWorld.deadImages[0] = GraphicsUtil.loadImage("/dead.bin", true);
            }
            else if (n == 1) {
                // Replaces the array, so the size depends on the most recent n.
                GameWorld.deadImages = new Image[2];
                GameWorld.deadImages[1] = GraphicsUtil.loadImage("/dead2.bin", false);
                GameWorld.deadImages[0] = GraphicsUtil.loadImage("/dead2.bin", true);
            }
            else if (n == 2) {
                GameWorld.deadImages = new Image[2];
                GameWorld.deadImages[1] = GraphicsUtil.loadImage("/dead3.bin", false);
                GameWorld.deadImages[0] = GraphicsUtil.loadImage("/dead3.bin", true);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("loadKakeDeadImage Err!");
        }
    }
    
    public void loadPopMenuImages() {
        try {
            // Seven frames: slots 6..1, then slot 0 with the final flag.
            GameWorld.letterImages = new Image[7];
            for (int i = 6; i > 0; --i) {
                GameWorld.letterImages[i] = GraphicsUtil.loadImage("/popMenu.bin", false);
            }
            GameWorld.letterImages[0] = GraphicsUtil.loadImage("/popMenu.bin", true);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("loadPopMenuImage Err!");
        }
    }
    
    public void loadHitImage() {
        try {
            // A single read, so it passes the final flag directly.
            GameWorld.hitImage = GraphicsUtil.loadImage("/hit.bin", true);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("loadKakeIsHitImage Err!");
        }
    }
    
    public void loadClimbImages() {
        try {
            // Four frames: slots 3..1, then slot 0 with the final flag.
            GameWorld.buttonImages = new Image[4];
            for (int i = 3; i > 0; --i) {
                GameWorld.buttonImages[i] = GraphicsUtil.loadImage("/climb.bin", false);
            }
            GameWorld.buttonImages[0] = GraphicsUtil.loadImage("/climb.bin", true);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("loadKakeClimbImage Err!");
        }
    }
    
    public void loadStateBarImages() {
        try {
            // Eight frames: slots 7..1, then slot 0 with the final flag.
            GameWorld.banners = new Image[8];
            for (int i = 7; i > 0; --i) {
                GameWorld.banners[i] = GraphicsUtil.loadImage("/stateBar.bin", false);
            }
            GameWorld.banners[0] = GraphicsUtil.loadImage("/stateBar.bin", true);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("loadStateBarImage Err!");
        }
    }
    
    public void loadGameCompleteImages() {
        try {
            // Seven frames, read in the same top-down order with slot 0 last.
            GameWorld.gameCompleteImages = new Image[7];
            for (int i = 6; i > 0; --i) {
                GameWorld.gameCompleteImages[i] = GraphicsUtil.loadImage("/gamecomplete.bin", false);
            }
            GameWorld.gameCompleteImages[0] = GraphicsUtil.loadImage("/gamecomplete.bin", true);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("loadGameCompleteImage Err!");
        }
    }
    
    public void loadLoadMenuImages(final int n) {
        try {
            if (n == 0) {
                GameWorld.loadMenuImages = new Image[9];
                // Fills slots 8 down to 5, then slot 4 with the final flag. Slots 0 to 3 stay null
                // until a later call with a nonzero n.
                for (int i = 4; i > 0; --i) {
                    GameWorld.loadMenuImages[i + 4] = GraphicsUtil.loadImage("/load-start.bin", false);
                }
                GameWorld.loadMenuImages[4] = GraphicsUtil.loadImage("/load-start.bin", true);
            }
            else {
                if (GameWorld.gameMode == 1) {
                    // The result is dropped, but the call still happens, so the number of reads
                    // from this file depends on gameMode. Keep these calls where they are, between
                    // the stored slots.
                    GraphicsUtil.loadImage("/load-end.bin", false);
                }
                // Requires loadMenuImages to have been allocated by an earlier call with n == 0.
                // If it is still null, the NullPointerException goes to the catch below and only a
                // message is printed.
                GameWorld.loadMenuImages[3] = GraphicsUtil.loadImage("/load-end.bin", false);
                if (GameWorld.gameMode == 2) {
                    GraphicsUtil.loadImage("/load-end.bin", false);
                }
                GameWorld.loadMenuImages[2] = GraphicsUtil.loadImage("/load-end.bin", false);
                GameWorld.loadMenuImages[1] = GraphicsUtil.loadImage("/load-end.bin", false);
                GameWorld.loadMenuImages[0] = GraphicsUtil.loadImage("/load-end.bin", true);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("loadLoadMenuImage Err!");
        }
    }
}
