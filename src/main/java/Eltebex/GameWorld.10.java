package Eltebex;

import app.Screen;
import app.util.GraphicsUtil;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameWorld implements Screen, GameData {
    static int stage;
    static boolean fromMenu;
    static int creditStep;
    static int screenWidth;
    static int screenHeight;
    static Image[] hudImages;
    static Image crateImage;
    static Image[] groundFrames;
    static Image[] loadMenuImages;
    static Image topBackdrop;
    static Image bottomBackdrop;
    static Image[] banners;
    static Image[] digitImages;
    static Image cloudImage;
    static int introFrame;
    static int frameCount;
    static int gameMode;
    static Graphics graphics;
    static int backgroundColor;
    static boolean dialogOpen;
    static int lastState;
    static Image[] backgroundImages;

    /**
     * Loading for a scene is split into steps det 1 to 5, and which must be 1 to 4; any other
     * value loads nothing. Step 1 allocates hudImages and later steps fill more of its slots, so
     * step 1 has to run first for the same scene. Any exception is printed and swallowed, so a
     * failed step leaves its arrays partly filled.
     */
    public void loadScene(int which, int det) {
        try {
            switch (which) {
                case 1:
                    if (det == 1) {
                        if (stage == 1) {
                            // Stage 1 gets four extra slots, 108 to 111, because step 5 of scene 1
                            // fills them with the quide.bin images when stage is 1. stage must not
                            // change between steps 1 and 5.
                            hudImages = new Image[112];
                        } else {
                            hudImages = new Image[108];
                        }

                        // Each call within a group passes the same file name and flag, so which
                        // image lands in which slot depends only on call order. Reordering these
                        // loops, or the downward count inside them, shuffles the slots.
                        for (int i = 95; i > 86; i--) {
                            hudImages[i] = GraphicsUtil.loadImage("/res1.bin", false);
                        }

                        for (int i = 107; i > 95; i--) {
                            hudImages[i] = GraphicsUtil.loadImage("/res1.bin", false);
                        }

                        for (int i = 63; i > 58; i--) {
                            hudImages[i] = GraphicsUtil.loadImage("/res1.bin", false);
                        }

                        for (int i = 54; i > 50; i--) {
                            hudImages[i] = GraphicsUtil.loadImage("/res1.bin", false);
                        }

                        for (int i = 41; i > 31; i--) {
                            hudImages[i] = GraphicsUtil.loadImage("/res1.bin", false);
                        }

                        for (int i = 86; i > 79; i--) {
                            hudImages[i] = GraphicsUtil.loadImage("/res1.bin", false);
                        }
                    }

                    if (det == 2) {
                        for (int i = 26; i > 21; i--) {
                            hudImages[i] = GraphicsUtil.loadImage("/res1.bin", false);
                        }

                        for (int i = 58; i > 54; i--) {
                            hudImages[i] = GraphicsUtil.loadImage("/res1.bin", false);
                        }

                        cloudImage = GraphicsUtil.loadImage("/res1.bin", false);

                        for (int i = 31; i > 26; i--) {
                            hudImages[i] = GraphicsUtil.loadImage("/res1.bin", false);
                        }
                    }

                    if (det == 3) {
                        for (int i = 21; i >= 0; i--) {
                            hudImages[i] = GraphicsUtil.loadImage("/res1.bin", false);
                        }
                    }

                    if (det == 4) {
                        groundFrames = new Image[4];

                        for (int i = 79; i > 63; i--) {
                            hudImages[i] = GraphicsUtil.loadImage("/res1.bin", false);
                        }

                        groundFrames[3] = GraphicsUtil.loadImage("/res1.bin", false);
                        groundFrames[2] = GraphicsUtil.loadImage("/res1.bin", false);
                        groundFrames[1] = GraphicsUtil.loadImage("/res1.bin", false);
                        // true is passed only on the last load from a file in a step, so it must
                        // stay on the final call if loads are added or moved.
                        groundFrames[0] = GraphicsUtil.loadImage("/res1.bin", true);
                        // Slot 42 holds the same image as groundFrames[0], so either name reaches
                        // it.
                        hudImages[42] = groundFrames[0];
                        backgroundColor = 0x105060;
                        // Crate and organ images come from organs.bin in every scene. Only
                        // res*.bin, bimg*.bin, the slot counts and backgroundColor differ between
                        // scenes.
                        crateImage = GraphicsUtil.loadImage("/organs.bin", false);

                        for (int i = 50; i > 43; i--) {
                            hudImages[i] = GraphicsUtil.loadImage("/organs.bin", false);
                        }

                        hudImages[43] = GraphicsUtil.loadImage("/organs.bin", true);
                    }

                    if (det == 5) {
                        backgroundImages = new Image[30];

                        // Slots 29 to 1 are read in descending order before slot 0, which takes
                        // the final load with true.
                        for (int i = 29; i > 0; i--) {
                            backgroundImages[i] = GraphicsUtil.loadImage("/bimg1.bin", false);
                        }

                        backgroundImages[0] = GraphicsUtil.loadImage("/bimg1.bin", true);

                        if (stage == 1) {
                            hudImages[111] = GraphicsUtil.loadImage("/quide.bin", false);
                            hudImages[110] = GraphicsUtil.loadImage("/quide.bin", false);
                            hudImages[109] = GraphicsUtil.loadImage("/quide.bin", false);
                            hudImages[108] = GraphicsUtil.loadImage("/quide.bin", true);
                        }
                    }
                    break;
                case 2:
                    if (det == 1) {
                        hudImages = new Image[108];

                        for (int i = 95; i > 86; i--) {
                            hudImages[i] = GraphicsUtil.loadImage("/res2.bin", false);
                        }

                        for (int i = 107; i > 95; i--) {
                            hudImages[i] = GraphicsUtil.loadImage("/res2.bin", false);
                        }

                        for (int i = 63; i > 58; i--) {
                            hudImages[i] = GraphicsUtil.loadImage("/res2.bin", false);
                        }

                        for (int i = 54; i > 50; i--) {
                            hudImages[i] = GraphicsUtil.loadImage("/res2.bin", false);
                        }

                        for (int i = 41; i > 31; i--) {
                            hudImages[i] = GraphicsUtil.loadImage("/res2.bin", false);
                        }

                        for (int i = 86; i > 79; i--) {
                            hudImages[i] = GraphicsUtil.loadImage("/res2.bin", false);
                        }
                    }

                    if (det == 2) {
                        for (int i = 26; i > 21; i--) {
                            hudImages[i] = GraphicsUtil.loadImage("/res2.bin", false);
                        }

                        for (int i = 58; i > 54; i--) {
                            hudImages[i] = GraphicsUtil.loadImage("/res2.bin", false);
                        }

                        cloudImage = GraphicsUtil.loadImage("/res2.bin", false);

                        for (int i = 31; i > 26; i--) {
                            hudImages[i] = GraphicsUtil.loadImage("/res2.bin", false);
                        }
                    }

                    if (det == 3) {
                        for (int i = 21; i >= 0; i--) {
                            hudImages[i] = GraphicsUtil.loadImage("/res2.bin", false);
                        }
                    }

                    if (det == 4) {
                        groundFrames = new Image[4];

                        for (int i = 79; i > 63; i--) {
                            hudImages[i] = GraphicsUtil.loadImage("/res2.bin", false);
                        }

                        groundFrames[3] = GraphicsUtil.loadImage("/res2.bin", false);
                        groundFrames[2] = GraphicsUtil.loadImage("/res2.bin", false);
                        groundFrames[1] = GraphicsUtil.loadImage("/res2.bin", false);
                        groundFrames[0] = GraphicsUtil.loadImage("/res2.bin", true);
                        hudImages[42] = groundFrames[0];
                        backgroundColor = 0xdddaf9;
                        crateImage = GraphicsUtil.loadImage("/organs.bin", false);

                        for (int i = 50; i > 43; i--) {
                            hudImages[i] = GraphicsUtil.loadImage("/organs.bin", false);
                        }

                        hudImages[43] = GraphicsUtil.loadImage("/organs.bin", true);
                    }

                    if (det == 5) {
                        backgroundImages = new Image[39];

                        for (int i = 38; i > 0; i--) {
                            backgroundImages[i] = GraphicsUtil.loadImage("/bimg2.bin", false);
                        }

                        backgroundImages[0] = GraphicsUtil.loadImage("/bimg2.bin", true);
                    }
                    break;
                case 3:
                    if (det == 1) {
                        hudImages = new Image[108];

                        for (int i = 95; i > 86; i--) {
                            hudImages[i] = GraphicsUtil.loadImage("/res3.bin", false);
                        }

                        for (int i = 107; i > 95; i--) {
                            hudImages[i] = GraphicsUtil.loadImage("/res3.bin", false);
                        }

                        for (int i = 63; i > 58; i--) {
                            hudImages[i] = GraphicsUtil.loadImage("/res3.bin", false);
                        }

                        for (int i = 54; i > 50; i--) {
                            hudImages[i] = GraphicsUtil.loadImage("/res3.bin", false);
                        }

                        for (int i = 41; i > 31; i--) {
                            hudImages[i] = GraphicsUtil.loadImage("/res3.bin", false);
                        }

                        for (int i = 86; i > 79; i--) {
                            hudImages[i] = GraphicsUtil.loadImage("/res3.bin", false);
                        }
                    }

                    if (det == 2) {
                        for (int i = 26; i > 21; i--) {
                            hudImages[i] = GraphicsUtil.loadImage("/res3.bin", false);
                        }

                        for (int i = 58; i > 54; i--) {
                            hudImages[i] = GraphicsUtil.loadImage("/res3.bin", false);
                        }

                        cloudImage = GraphicsUtil.loadImage("/res3.bin", false);

                        for (int i = 31; i > 26; i--) {
                            hudImages[i] = GraphicsUtil.loadImage("/res3.bin", false);
                        }
                    }

                    if (det == 3) {
                        for (int i = 21; i >= 0; i--) {
                            hudImages[i] = GraphicsUtil.loadImage("/res3.bin", false);
                        }
                    }

                    if (det == 4) {
                        groundFrames = new Image[4];

                        for (int i = 79; i > 63; i--) {
                            hudImages[i] = GraphicsUtil.loadImage("/res3.bin", false);
                        }

                        groundFrames[3] = GraphicsUtil.loadImage("/res3.bin", false);
                        groundFrames[2] = GraphicsUtil.loadImage("/res3.bin", false);
                        groundFrames[1] = GraphicsUtil.loadImage("/res3.bin", false);
                        groundFrames[0] = GraphicsUtil.loadImage("/res3.bin", true);
                        hudImages[42] = groundFrames[0];
                        backgroundColor = 0xf3fdff;
                        crateImage = GraphicsUtil.loadImage("/organs.bin", false);

                        for (int i = 50; i > 43; i--) {
                            hudImages[i] = GraphicsUtil.loadImage("/organs.bin", false);
                        }

                        hudImages[43] = GraphicsUtil.loadImage("/organs.bin", true);
                    }

                    if (det == 5) {
                        backgroundImages = new Image[47];

                        for (int i = 46; i > 0; i--) {
                            backgroundImages[i] = GraphicsUtil.loadImage("/bimg3.bin", false);
                        }

                        backgroundImages[0] = GraphicsUtil.loadImage("/bimg3.bin", true);
                    }
                    break;
                case 4:
                    if (det == 1) {
                        // Scene 4 allocates 113 slots, and its second loop fills 96 to 112 in
                        // place of the 96 to 107 used by the other scenes.
                        hudImages = new Image[113];

                        for (int i = 95; i > 86; i--) {
                            hudImages[i] = GraphicsUtil.loadImage("/res4.bin", false);
                        }

                        for (int i = 112; i > 95; i--) {
                            hudImages[i] = GraphicsUtil.loadImage("/res4.bin", false);
                        }

                        for (int i = 63; i > 58; i--) {
                            hudImages[i] = GraphicsUtil.loadImage("/res4.bin", false);
                        }

                        for (int i = 54; i > 50; i--) {
                            hudImages[i] = GraphicsUtil.loadImage("/res4.bin", false);
                        }

                        for (int i = 41; i > 31; i--) {
                            hudImages[i] = GraphicsUtil.loadImage("/res4.bin", false);
                        }

                        for (int i = 86; i > 79; i--) {
                            hudImages[i] = GraphicsUtil.loadImage("/res4.bin", false);
                        }
                    }

                    if (det == 2) {
                        for (int i = 26; i > 21; i--) {
                            hudImages[i] = GraphicsUtil.loadImage("/res4.bin", false);
                        }

                        for (int i = 58; i > 54; i--) {
                            hudImages[i] = GraphicsUtil.loadImage("/res4.bin", false);
                        }

                        cloudImage = GraphicsUtil.loadImage("/res4.bin", false);

                        for (int i = 31; i > 26; i--) {
                            hudImages[i] = GraphicsUtil.loadImage("/res4.bin", false);
                        }
                    }

                    if (det == 3) {
                        for (int i = 21; i >= 0; i--) {
                            hudImages[i] = GraphicsUtil.loadImage("/res4.bin", false);
                        }
                    }

                    if (det == 4) {
                        groundFrames = new Image[4];

                        for (int i = 79; i > 63; i--) {
                            hudImages[i] = GraphicsUtil.loadImage("/res4.bin", false);
                        }

                        groundFrames[3] = GraphicsUtil.loadImage("/res4.bin", false);
                        groundFrames[2] = GraphicsUtil.loadImage("/res4.bin", false);
                        groundFrames[1] = GraphicsUtil.loadImage("/res4.bin", false);
                        groundFrames[0] = GraphicsUtil.loadImage("/res4.bin", true);
                        hudImages[42] = groundFrames[0];
                        backgroundColor = 0x381a00;
                        crateImage = GraphicsUtil.loadImage("/organs.bin", false);

                        for (int i = 50; i > 43; i--) {
                            hudImages[i] = GraphicsUtil.loadImage("/organs.bin", false);
                        }

                        hudImages[43] = GraphicsUtil.loadImage("/organs.bin", true);
                    }

                    if (det == 5) {
                        backgroundImages = new Image[45];

                        for (int i = 44; i > 0; i--) {
                            backgroundImages[i] = GraphicsUtil.loadImage("/bimg4.bin", false);
                        }

                        backgroundImages[0] = GraphicsUtil.loadImage("/bimg4.bin", true);
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("loadScene Err!");
        }

    }

    // Builds the two half-screen images that slide together during the loading transition.
    public void buildBackdrop() {
        // The backdrop is rebuilt only while loadMenuImages is null; renderFrame clears it,
        // together with both backdrops, when the closing phase ends, so the next transition builds
        // them again.
        if (loadMenuImages == null) {
            this.loadLoadMenuImages(0);
            // Each half is four pixels taller than half the screen so the two halves overlap where
            // they meet; for a 208-pixel screen each image is 108 high.
            topBackdrop = Image.createImage(screenWidth, screenHeight / 2 + 4);
            bottomBackdrop = Image.createImage(screenWidth, screenHeight / 2 + 4);
            Graphics next = topBackdrop.getGraphics();
            Graphics next2 = bottomBackdrop.getGraphics();
            next.setColor(57, 38, 16);
            next2.setColor(57, 38, 16);
            next.fillRect(0, 0, screenWidth, screenHeight / 2 + 4);
            next2.fillRect(0, 0, screenWidth, screenHeight / 2 + 4);

            int x;
            // Tile rows cover the height beyond 124 pixels plus two extra rows; a 208-pixel screen
            // gives 84 / 35 + 2 = 4 rows of 35, and a 176-pixel width gives 176 / 45 + 1 = 4
            // columns of 45, reaching 180 so the right edge is covered.
            for (int r = 0; r < (screenHeight - 124) / 35 + 2; r++) {
                for (x = 0; x < screenWidth / 45 + 1; x++) {
                    if (r == 1) {
                        // The top half is tiled upward from its bottom edge and the bottom half
                        // downward from its top edge, so the two halves mirror each other about
                        // the seam; row 1 uses a different tile from the others.
                        next.drawImage(loadMenuImages[6], x * 45, -r * 35 + screenHeight / 2 + 4 - 35, 20);
                        next2.drawImage(loadMenuImages[6], x * 45, r * 35, 20);
                    } else {
                        next.drawImage(loadMenuImages[7], x * 45, -r * 35 + screenHeight / 2 + 4 - 35, 20);
                        next2.drawImage(loadMenuImages[7], x * 45, r * 35, 20);
                    }
                }
            }

            // The edge strip is stamped every 2 pixels along the seam: anchor 36 (BOTTOM|LEFT)
            // hangs it from the top half's bottom edge, and anchor 20 (TOP|LEFT) sets it on the
            // bottom half's top edge.
            for (x = 0; x < screenWidth / 2; ++x) {
                next.drawImage(loadMenuImages[4], x * 2, screenHeight / 2 + 4, 36);
                next2.drawImage(loadMenuImages[5], x * 2, 0, 20);
            }
        }
    }

    public void renderFrame() {
        this.buildBackdrop();
        int temp;

        // frameCount selects the transition phase: 0 closes the halves and loads the menu images,
        // 1 holds the loading screen, 2 closes again, 3 opens. Any other value draws nothing here.
        switch (frameCount) {
            case 0:
                // heightTable is laid out for a 208-pixel screen, and the (screenHeight - 208) / 2
                // term centres it on taller screens; at 208 the term is zero.
                graphics.drawImage(topBackdrop, 0, 0 - screenHeight / 2 + heightTable[introFrame] + (screenHeight - 208) / 2 - 4, 20);
                graphics.drawImage(bottomBackdrop, 0, screenHeight - heightTable[introFrame] - (screenHeight - 208) / 2, 20);
                graphics.drawImage(loadMenuImages[8], screenWidth / 2, heightTable[introFrame] + (screenHeight - 208) / 2 - 4, 3);
                // Indices below 20 jump by 11 per frame, not by 1, so the early part of
                // heightTable is passed through quickly.
                ++introFrame;
                if (introFrame < 20) {
                    introFrame += 10;
                }

                // introFrame is clamped back to the last index so the following phase can read
                // heightTable[introFrame] without going past the end.
                if (introFrame > heightTable.length - 1) {
                    this.loadLoadMenuImages(1);
                    // Banner and digit images are loaded only once; the null checks skip reloading
                    // them on later transitions.
                    if (banners == null) {
                        this.loadStateBarImages();
                    }

                    if (digitImages == null) {
                        this.loadNumImages();
                    }

                    frameCount = 1;
                    introFrame = heightTable.length - 1;
                }
                break;
            case 1:
                graphics.setColor(57, 38, 16);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.drawImage(loadMenuImages[3], screenWidth / 2, screenHeight / 2, 3);
                graphics.drawImage(topBackdrop, 0, heightTable[introFrame] - screenHeight / 2 + (screenHeight - 208) / 2 - 4, 20);
                graphics.drawImage(bottomBackdrop, 0, screenHeight - heightTable[introFrame] - (screenHeight - 208) / 2, 20);
                // introFrame moves back through heightTable until the height falls more than 62
                // below 104; the increment that follows undoes the last step, so introFrame stays
                // at the final height that passed and the halves stop there.
                --introFrame;
                if (heightTable[introFrame] - 104 < -62) {
                    ++introFrame;
                    // tick() runs only once the halves have stopped moving, so the loading work
                    // doesn't begin while the animation is still playing.
                    this.tick();
                    // loading progress bar
                    graphics.drawImage(loadMenuImages[0], screenWidth / 2, screenHeight - 25, 3);
                    graphics.setColor(57, 38, 16);
                    graphics.drawRect(20, screenHeight - 15, screenWidth - 40, 2);
                    graphics.setColor(188, 158, 116);
                    // The bar fill grows with creditStep out of 100 across screenWidth - 40
                    // pixels, less 4. For example, with width 176 and creditStep 50: 50 * 136 /
                    // 100 - 4 = 64 pixels, and the 2-pixel highlight starts at x = 85.
                    graphics.fillRect(21, screenHeight - 15 + 1, creditStep * (screenWidth - 40) / 100 - 2 - 2, 1);
                    graphics.setColor(229, 201, 163);
                    graphics.fillRect(creditStep * (screenWidth - 40) / 100 - 2 - 2 + 21, screenHeight - 15 + 1, 2, 1);
                    break;
                }

                graphics.drawImage(loadMenuImages[8], screenWidth / 2, heightTable[introFrame] + (screenHeight - 208) / 2 - 4, 3);
                break;
            case 2:
                graphics.drawImage(loadMenuImages[3], screenWidth / 2, screenHeight / 2, 3);
                graphics.drawImage(topBackdrop, 0, heightTable[introFrame] - screenHeight / 2 + (screenHeight - 208) / 2 - 4, 20);
                graphics.drawImage(bottomBackdrop, 0, screenHeight - heightTable[introFrame] - (screenHeight - 208) / 2, 20);
                graphics.drawImage(loadMenuImages[8], screenWidth / 2, heightTable[introFrame] + (screenHeight - 208) / 2 - 4, 3);
                ++introFrame;
                if (introFrame < 20) {
                    introFrame += 10;
                }

                if (introFrame > heightTable.length - 1) {
                    frameCount = 3;
                    introFrame = heightTable.length - 1;
                    // onCurtainClosed runs once, on the frame where the halves reach the end of
                    // heightTable, after frameCount has been set to 3.
                    this.onCurtainClosed();
                }
                break;
            case 3:
                graphics.drawImage(topBackdrop, 0, heightTable[introFrame] - screenHeight / 2 + (screenHeight - 208) / 2 - 4, 20);
                graphics.drawImage(bottomBackdrop, 0, screenHeight - heightTable[introFrame] - (screenHeight - 208) / 2, 20);
                graphics.drawImage(loadMenuImages[8], screenWidth / 2, heightTable[introFrame] + (screenHeight - 208) / 2 - 4, 3);
                --introFrame;
                // When the halves are fully open, the phase moves past 3, so later frames draw
                // nothing here, and the transition images are released.
                if (introFrame <= 0) {
                    introFrame = 0;
                    ++frameCount;
                    loadMenuImages = null;
                    topBackdrop = null;
                    bottomBackdrop = null;
                    if (gameMode == 1) {
                        dialogOpen = true;
                    }

                    // fromMenu overrides the dialog flag set just above and is cleared, so it
                    // affects only one transition.
                    if (fromMenu) {
                        dialogOpen = false;
                        fromMenu = false;
                    }
                }
        }

        // The stage map is drawn only during phase 1, the only phase where loadMenuImages is sure
        // to be loaded. It needs stage >= 1 because positionTable is indexed by stage - 1.
        if (gameMode == 1 && creditStep > 3 && frameCount == 1) {
            // One marker is drawn for each earlier stage, so stage 1 draws none.
            for (temp = 1; temp < stage; ++temp) {
                graphics.drawImage(loadMenuImages[1], positionTable[temp - 1][0] + (screenWidth - 176) / 2 - 10, positionTable[temp - 1][1] + (screenHeight - 124) / 2 - 15, 20);
            }

            // The current stage's marker shows for 6 of every 12 values of creditStep, so it
            // blinks.
            if (creditStep % 12 < 6) {
                graphics.drawImage(loadMenuImages[2], positionTable[stage - 1][0] + (screenWidth - 176) / 2 - 10, positionTable[stage - 1][1] + (screenHeight - 124) / 2 - 20, 20);
            }

            // two-digit stage number
            temp = 10;
            int temp2 = screenWidth - 28;

            // Two digit slots, 11 pixels apart, begin at screenWidth - 28 with anchor 40
            // (BOTTOM|RIGHT). The first slot is drawn only when stage > 1. Each slot shows (stage
            // - 1) * 10 / temp % 10, with temp 10 and then 1; for stage 3 that draws 2 and then 0.
            for (int i = 2; i > 0; --i) {
                if (i < 2 || i == 2 && stage > 1) {
                    graphics.drawImage(digitImages[(stage - 1) * 10 / temp % 10], temp2, (screenHeight + 124) / 2 - 3, 40);
                }

                temp /= 10;
                temp2 += 11;
            }

            // digitImages[11] is placed at the right edge after the number, so digitImages needs
            // at least 12 entries.
            graphics.drawImage(digitImages[11], screenWidth - 5, (screenHeight + 124) / 2 - 3, 40);
        }

    }
}
