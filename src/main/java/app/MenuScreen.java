/*
 * Main menu with seven top-level items, each shown as one image, and a three-choice sub-list for
 * items 0 and 1. The key handlers only set flags and advance stage. update consumes the flags once
 * per pass, moves selectedIndex or subIndex, and calls setState on the controller once stage
 * reaches 2, or 4 for the sub-list. paint runs once per repaint and plays the two selection
 * flashes that move stage from 1 to 2 and from 3 to 4, along with the decorative animations. Most
 * images load on the first update, and paint shows a reduced frame until then.
 */
package app;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.util.GraphicsUtil;

public class MenuScreen implements Screen {

    // frame sequence of the blinking arrows
    private byte arrowFrameSequence[] = new byte[]{
        0, 0, 0, 1, 1, 1, 1, 1
    };
    // vertical offsets of the bobbing markers above and below the item
    private byte bobOffsets[] = new byte[]{
        0, 0, 1, 1, 0, 0, -1, -1
    };
    /**
     * Index into bobOffsets, advanced once per full paint and wrapped after 8.
     */
    private int bobIndex = 0;
    // visibility pattern of the selection flash
    private byte flashPattern[] = new byte[]{
        0, 1, 0, 1, 0, 1
    };
    private int flashIndex = 0;
    private boolean upPressed;
    private boolean downPressed;
    private boolean firePressed;
    /**
     * One image per top-level item. Its length of 7 sets the wrap range of selectedIndex, 0 to 6.
     */
    private Image[] menuItems;
    /**
     * Slot 0 is drawn centered behind everything and 6 near y 100. Slots 1, 7 and 8 appear on
     * animation ticks, 9 to 11 are the sub-option picked by subIndex, 12 and 13 are the bobbing
     * markers, and 14 is the flash.
     */
    private Image[] overlays;
    private Image[] arrowFrames;
    private int selectedIndex;
    /**
     * Item chosen by FIRE, or -1 while none is chosen. update acts on it once stage reaches 2.
     */
    private int pendingAction;
    /**
     * Choice in the sub-list of items 0 and 1: 0 starts a new game, 1 continues and 2 goes back.
     * paint resets it to 0 whenever the sub-list is hidden.
     */
    private int subIndex;
    private int animTick;
    private int arrowFrameIndex;
    // 1 and 3 play the selection flash, 2 and above show the sub-options
    private int stage;
    /**
     * Set through enableContinue and disableContinue. When false, sub-list navigation steps over
     * subIndex 1.
     */
    private boolean firstContinueEnabled;
    private boolean secondContinueEnabled;

    /**
     * Loads only the images paint uses before loadImages has run. A failure is printed and leaves
     * those slots null.
     */
    public MenuScreen(String backgroundImagePath) {
        this.menuItems = new Image[7];
        this.overlays = new Image[15];
        this.arrowFrames = new Image[2];
        try {
            this.menuItems[0] =
                    GraphicsUtil.loadImage("/menu-start.bin", false);
            this.overlays[6] =
                    GraphicsUtil.loadImage("/menu-start.bin", false);
            this.overlays[0] = GraphicsUtil.loadImage("/menu-start.bin", true);

        } catch (Exception ex) {
            System.out.println("Load menu image err!");
        }

        this.selectedIndex = 0;
        this.pendingAction = -1;
        this.firePressed = false;
        this.downPressed = false;
        this.upPressed = false;
    }

    /**
     * Fills the remaining slots. update calls this while overlays[1] is still null, so a failure
     * before that slot loads makes the next update try again.
     */
    public void loadImages() {
        try {
            this.menuItems[4] =
                    GraphicsUtil.loadImage("/menu-end.bin", false);
            this.menuItems[3] =
                    GraphicsUtil.loadImage("/menu-end.bin", false);
            this.menuItems[2] =
                    GraphicsUtil.loadImage("/menu-end.bin", false);
            this.menuItems[1] =
                    GraphicsUtil.loadImage("/menu-end.bin", false);
            this.overlays[1] =
                    GraphicsUtil.loadImage("/menu-end.bin", false);
            this.overlays[14] =
                    GraphicsUtil.loadImage("/menu-end.bin", false);
            this.overlays[13] =
                    GraphicsUtil.loadImage("/menu-end.bin", false);
            this.arrowFrames[1] =
                    GraphicsUtil.loadImage("/menu-end.bin", false);
            this.overlays[12] =
                    GraphicsUtil.loadImage("/menu-end.bin", false);
            this.overlays[11] =
                    GraphicsUtil.loadImage("/menu-end.bin", false);
            this.overlays[10] =
                    GraphicsUtil.loadImage("/menu-end.bin", false);
            this.overlays[9] =
                    GraphicsUtil.loadImage("/menu-end.bin", false);
            this.overlays[8] =
                    GraphicsUtil.loadImage("/menu-end.bin", false);
            this.overlays[7] =
                    GraphicsUtil.loadImage("/menu-end.bin", false);
            this.arrowFrames[0] =
                    GraphicsUtil.loadImage("/menu-end.bin", false);
            this.menuItems[6] =
                    GraphicsUtil.loadImage("/menu-end.bin", false);
            this.menuItems[5] =
                    GraphicsUtil.loadImage("/menu-end.bin", true);

        } catch (Exception ex) {
            System.out.println("Load menu image err!");
        }
    }

    /**
     * Does nothing, so selection, stage and sub-list state carry over when the controller shows
     * this menu again.
     */
    public void reset() {
    }

    /**
     * Index 0 sets the first mode's flag; any other index sets the second.
     */
    public void enableContinue(final int modeIndex) {
        if (modeIndex == 0) {
            firstContinueEnabled = true;
        } else {
            secondContinueEnabled = true;
        }
    }

    public void disableContinue(int modeIndex) {

        if (modeIndex == 0) {
            firstContinueEnabled = false;
        } else {
            secondContinueEnabled = false;
        }
    }

    public void update(long delta) {
        if (overlays[1] == null) {
            loadImages();
        }

        // Top-level navigation runs only while nothing is chosen and no flash or sub-list is
        // active. Up at item 0 wraps to 6, and down at 6 wraps to 0.
        if (pendingAction < 0 && stage < 2) {
            if (upPressed) {
                selectedIndex = selectedIndex <= 0 ? menuItems.length - 1 : selectedIndex - 1;
            }
            if (downPressed) {
                selectedIndex = selectedIndex >= menuItems.length - 1 ? 0 : selectedIndex + 1;
            }
            if (firePressed) {
                pendingAction = selectedIndex;
            }

        } else {

            // For items 0 and 1 a disabled Continue is stepped over; the later wrapping steps
            // still move subIndex.
            if (selectedIndex == 0 && firstContinueEnabled == false) {
                // Trace with Continue disabled: subIndex 0 and down goes 0 to 1 here and 1 to 2
                // below, so 1 is skipped. From 2, up goes 2 to 1 here and 1 to 0 below.
                if (subIndex == 0 && downPressed) {
                    subIndex++;
                } else if (subIndex == 2 && upPressed) {
                    subIndex--;
                }

            }
            if (selectedIndex == 1 && secondContinueEnabled == false) {
                if (subIndex == 0 && downPressed) {
                    subIndex++;
                } else if (subIndex == 2 && upPressed) {
                    subIndex--;
                }

            }
            // The sub-list wraps over 0 to 2: up at 0 gives 2, and down at 2 gives 0.
            if (upPressed) {
                subIndex = subIndex <= 0 ? 2 : subIndex - 1;
            }
            if (downPressed) {
                subIndex = subIndex >= 2 ? 0 : subIndex + 1;
            }
        }

        // Flags are consumed once per update. keyRepeated does nothing, so each press moves at
        // most one step.
        upPressed = false;
        downPressed = false;
        firePressed = false;


        GameController inst = GameController.instance;
        // Stage 2 means the first flash has finished, and items 2 to 6 act at once. Items 0 and 1
        // wait for stage 4, the end of the second flash after a sub-option is fired.
        if (stage >= 2) {
            switch (pendingAction) {
                case 0:
                    // The image arrays are dropped and stage reset before switching, because the
                    // controller also drops its menu screen for the game states.
                    if (stage == 4) {
                        if (subIndex == 0) {
                            selectedIndex = 1;
                            pendingAction = -1;
                            overlays = null;
                            arrowFrames = null;
                            menuItems = null;
                            stage = 0;
                            inst.setState(GameController.STATE_NEW_GAME_1);
                        } else if (subIndex == 1) {
                            selectedIndex = 1;
                            pendingAction = -1;
                            overlays = null;
                            arrowFrames = null;
                            menuItems = null;
                            stage = 0;
                            inst.setState(GameController.STATE_CONTINUE_1);
                        } else {
                            // subIndex 2 returns to the top-level list without a state change.
                            stage = 0;
                            pendingAction = -1;
                        }

                        return;
                    }
                    break;
                case 1:
                    if (stage == 4) {
                        if (subIndex == 0) {
                            selectedIndex = 1;
                            pendingAction = -1;
                            overlays = null;
                            arrowFrames = null;
                            menuItems = null;
                            stage = 0;
                            inst.setState(GameController.STATE_NEW_GAME_2);
                        } else if (subIndex == 1) {
                            selectedIndex = 1;
                            pendingAction = -1;
                            overlays = null;
                            arrowFrames = null;
                            menuItems = null;
                            stage = 0;
                            inst.setState(GameController.STATE_CONTINUE_2);
                        } else {
                            stage = 0;
                            pendingAction = -1;
                        }
                    }
                    break;
                case 2:
                    // Each remaining item resets stage and pendingAction before switching, so the
                    // menu is idle if it is shown again.
                    stage = 0;
                    pendingAction = -1;
                    inst.setState(GameController.STATE_SCORES);
                    break;
                case 3:
                    stage = 0;
                    pendingAction = -1;
                    inst.setState(GameController.STATE_OPTIONS);
                    break;
                case 4:
                    stage = 0;
                    pendingAction = -1;
                    inst.setState(GameController.STATE_HELP);
                    break;
                case 5:
                    stage = 0;
                    pendingAction = -1;
                    inst.setState(GameController.STATE_ABOUT);
                    break;
                case 6:
                    stage = 0;
                    pendingAction = -1;
                    inst.setState(GameController.STATE_EXIT);
                    break;

            }
        }
    }

    protected void onCancel() {
        // Cancel leaves the application through the exit state.
        GameController.instance.setState(GameController.STATE_EXIT);
    }

    public void paint(Graphics g) {

        // background
        g.setColor(0x000000);
        g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
        g.drawImage(overlays[0], ScreenSize.centerX, ScreenSize.centerY, Graphics.HCENTER | Graphics.VCENTER);
        if (overlays[1] != null) {
            // animTick counts painted frames, and its value mod 40 picks which decorations show.
            // The cycle is therefore 40 paints long, not tied to update time.
            animTick++;
            int animTime = animTick % 40;
            if (animTime == 0 || animTime == 1) {
                // Positions assume a 240 by 320 layout plus half the extra width or height. On 360
                // by 640 that adds 60 to x and 160 to y.
                g.drawImage(overlays[7], ScreenSize.width - 32 - (ScreenSize.width - 240) / 2, 5 + (ScreenSize.height - 320) / 2, Graphics.TOP | Graphics.RIGHT);
                // The counter is reset only on ticks with animTime 0 or 1. Tick 1001, with
                // animTime 1, sets it to 0, and the next paint is tick 1.
                if (animTick > 1000) {
                    animTick = 0;
                }

            }
            if (animTime == 0 || animTime == 4 || animTime == 8 || animTime == 12) {
                g.drawImage(overlays[1], ScreenSize.centerX, 8 + (ScreenSize.height - 320 - 1) / 2, Graphics.HCENTER | Graphics.TOP);
            }
            if (animTime == 8 || animTime == 9) {
                g.drawImage(overlays[8], 17 + (ScreenSize.width - 240) / 2, 11 + (ScreenSize.height - 320) / 2, Graphics.TOP | Graphics.LEFT);

            }

            // Both arrows show the same frame. The 8-step sequence holds frame 0 for 3 paints and
            // frame 1 for 5.
            g.drawImage(arrowFrames[arrowFrameSequence[arrowFrameIndex]], 80 + (ScreenSize.width - 240) / 2, 214 + (ScreenSize.height - 320) / 2, Graphics.BOTTOM | Graphics.HCENTER);
            g.drawImage(arrowFrames[arrowFrameSequence[arrowFrameIndex]], 153 + (ScreenSize.width - 240) / 2, 214 + (ScreenSize.height - 320) / 2, Graphics.BOTTOM | Graphics.HCENTER);

            // During a flash, overlays[14] is drawn on the 0 entries of flashPattern, every other
            // paint. After all 6 entries, stage moves from 1 to 2 or from 3 to 4.
            if (stage == 1 || stage == 3) {
                if (flashPattern[flashIndex] == 0) {
                    g.drawImage(overlays[14], ScreenSize.centerX - 2, 238 + (ScreenSize.height - 320) / 2, Graphics.HCENTER | Graphics.VCENTER);
                }
                flashIndex++;

                if (flashIndex > flashPattern.length - 1) {
                    flashIndex = 0;
                    stage++;
                }
            }
            // For items 0 and 1 the sub-option image shows once stage reaches 2. Otherwise the
            // item image shows and subIndex is reset, so each sub-list opens at 0.
            if (stage >= 2 && pendingAction <= 1) {
                g.drawImage(overlays[9 + subIndex], ScreenSize.centerX - 2, 238 + (ScreenSize.height - 320) / 2, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                subIndex = 0;
                g.drawImage(menuItems[selectedIndex], ScreenSize.centerX - 2, 238 + (ScreenSize.height - 320) / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
            g.drawImage(overlays[6], ScreenSize.centerX, 100 + (ScreenSize.height - 320) / 2, Graphics.HCENTER | Graphics.VCENTER);
            // The markers move in opposite directions: an offset of 1 lifts the upper one by 1 and
            // drops the lower one by 1.
            g.drawImage(overlays[12], ScreenSize.centerX - 2, 238 + (ScreenSize.height - 320) / 2 - 25 - bobOffsets[bobIndex], Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(overlays[13], ScreenSize.centerX - 2, 238 + (ScreenSize.height - 320) / 2 + 24 + bobOffsets[bobIndex], Graphics.HCENTER | Graphics.VCENTER);

            arrowFrameIndex++;

            if (arrowFrameIndex > arrowFrameSequence.length - 1) {
                arrowFrameIndex = 0;
            }

            bobIndex++;
            if (bobIndex > bobOffsets.length - 1) {
                bobIndex = 0;
            }
        } else {

            // Until loadImages has filled overlays[1], only images loaded by the constructor are
            // drawn.
            g.drawImage(overlays[6], ScreenSize.centerX, 100 + (ScreenSize.height - 320) / 2, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(menuItems[0], ScreenSize.centerX - 2, 238 + (ScreenSize.height - 320) / 2, Graphics.HCENTER | Graphics.VCENTER);

        }
    }

    public void keyPressed(int keyCode) {
        // left soft key selects
        if (keyCode == -6) {
            upPressed = false;
            downPressed = false;
            firePressed = true;
        }
        // -6 becomes FIRE without asking getGameAction, while other codes go through it. The flags
        // set above for -6 are set again by the FIRE case.
        switch (keyCode == -6 ? Canvas.FIRE : GameController.canvas.getGameAction(keyCode)) {
            case Canvas.FIRE:
                upPressed = false;
                downPressed = false;
                firePressed = true;

                // FIRE during a flash (stage 1 or 3) leaves stage alone. Otherwise stage goes 0 to
                // 1 or 2 to 3, capped at 3.
                if (stage == 1 || stage == 3) {
                } else {
                    stage++;
                    if (stage > 3) {
                        stage = 3;
                    }
                }
                break;
            // Left and right act as up and down.
            case Canvas.UP:
            case Canvas.LEFT:
                upPressed = true;
                downPressed = false;
                firePressed = false;
                break;
            case Canvas.DOWN:
            case Canvas.RIGHT:
                upPressed = false;
                downPressed = true;
                firePressed = false;
                break;
            default:
                break;
        }
    }

    public void keyRepeated(int keyCode) {
    }

    public void keyReleased(int keyCode) {
    }

    public void showNotify() {
    }

    public void hideNotify() {
    }

    public void release() {
    }
}
