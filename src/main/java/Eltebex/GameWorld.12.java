package Eltebex;

import app.Screen;
import app.MusicPlayer;
import app.RecordSlots;
import app.util.GraphicsUtil;
import app.util.LevelData;
import java.util.Calendar;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game screen state held mostly in statics, so every instance shares one stage, camera, dialog and
 * tally; resetting a field here affects all of them.
 */
public class GameWorld implements Screen, GameConstants {
    static int roundLimit;
    static int stage;
    public boolean musicOn = false;
    static int creditY;
    static int creditTicks;
    static String hintText;
    static String[] gutLines;
    static boolean cheatMode;
    static boolean finished;
    static boolean animDone;
    static boolean loadingFlag;
    static boolean inputLocked;
    static boolean bonusMode;
    static int trackCount;
    static int bonusStage;
    static int frameCounter;
    static int creditStep;
    static int tileWidth = 16;
    static int coins;
    static int nextState;
    static int screenWidth;
    static int screenHeight;
    static int mapWidth;
    static int camX;
    static int camY;
    static int spriteX;
    static int spriteY;
    static int offsetX;
    static int offsetY;
    static int frameDelay = 4;
    static int savedScore;
    static int scoreGoal;
    static int bonusLives;
    static int bonusBombs;
    static int bonusCoins;
    static int bonusKeys;
    static int[] bonusHistory;
    static int[] bossState;
    static int activeCount;
    static Image topBackdrop;
    static Image bottomBackdrop;
    static Image[] digitImages;
    static Image overlayImage;
    static String nextLabel;
    static Image[] dialogFrames;
    static Image[] arrowImages2;
    static int animState;
    static int facing;
    static int frameCount;
    static int stateTimer;
    static int gameMode;
    static RecordSlots recordStore;
    static Graphics graphics;
    static boolean flashing;
    static Image flashImage;
    static int flashX;
    static int flashY;
    static int flashFrame;
    static Image[] gameCompleteImages;
    static int rankRow;
    static int introTimer;
    static int wipePhase;
    static boolean dialogOpen;
    static int wipeWidth;
    static int lastState;
    static int lineStart;
    static int lineIndex;
    static int gutIndex;
    static int iconFrame;
    static Vector lines;
    static int dialogHeight = 20;
    static int boxWidth = 28;
    static int borderWidth = 3;
    static int animFrame;
    LevelData levelData;
    MusicPlayer dialog;

    /*
     * Draws the stage bonus tally; rows and numbers appear as stateTimer grows.
     */
    public void drawTally() {
        // Centres a 176x208 layout on the screen; on a 240x320 screen left is 32 and top is 56.
        int left = (screenWidth - 176) / 2;
        int top = (screenHeight - 208) / 2;
        // While stateTimer is 1000 or less, rankRow still holds its value from the last frame, so
        // the header waits 500 ticks per row counted last time.
        if (gameCompleteImages != null && stateTimer > 500 * rankRow) {
            graphics.drawImage(gameCompleteImages[0], 14 + left, 52 + top, 20);
        }
        if (stateTimer > 1000) {
            // rankRow is recounted from zero each frame, so a row moves up when an earlier bonus
            // is zero and rows stay packed together.
            rankRow = 0;
            if (bonusLives != 0) {
                graphics.drawImage(gameCompleteImages[1], 14 + left, 81 + rankRow * 13 + top, 20);
                if (stateTimer > 1500) {
                    graphics.drawImage(digitImages[10], 70 + left, 83 + rankRow * 13 + top, 20);
                }
                if (stateTimer > 2000) {
                    drawNumber(88 + left, 83 + rankRow * 13 + top, bonusLives, 2);
                }
                if (stateTimer > 2500) {
                    // Row values are count times a fixed rate: 3 lives give 300, 3 bombs 600, 3
                    // coins 900 and 3 keys 1200.
                    drawNumber(115 + left, 83 + rankRow * 13 + top, bonusLives * 100, 5);
                }
                rankRow++;
            }
            if (bonusBombs != 0) {
                graphics.drawImage(gameCompleteImages[2], 14 + left, 81 + rankRow * 13 + top, 20);
                if (stateTimer > 1500) {
                    graphics.drawImage(digitImages[10], 70 + left, 83 + rankRow * 13 + top, 20);
                }
                if (stateTimer > 2000) {
                    drawNumber(88 + left, 83 + rankRow * 13 + top, bonusBombs, 2);
                }
                if (stateTimer > 2500) {
                    drawNumber(115 + left, 83 + rankRow * 13 + top, bonusBombs * 200, 5);
                }
                rankRow++;
            }
            if (bonusCoins != 0) {
                graphics.drawImage(gameCompleteImages[3], 14 + left, 81 + rankRow * 13 + top, 20);
                if (stateTimer > 1500) {
                    graphics.drawImage(digitImages[10], 70 + left, 83 + rankRow * 13 + top, 20);
                }
                if (stateTimer > 2000) {
                    drawNumber(88 + left, 83 + rankRow * 13 + top, bonusCoins, 2);
                }
                if (stateTimer > 2500) {
                    drawNumber(115 + left, 83 + rankRow * 13 + top, bonusCoins * 300, 5);
                }
                rankRow++;
            }
            if (bonusKeys != 0) {
                graphics.drawImage(gameCompleteImages[4], 14 + left, 81 + rankRow * 13 + top, 20);
                if (stateTimer > 1500) {
                    graphics.drawImage(digitImages[10], 70 + left, 83 + rankRow * 13 + top, 20);
                }
                if (stateTimer > 2000) {
                    drawNumber(88 + left, 83 + rankRow * 13 + top, bonusKeys, 2);
                }
                if (stateTimer > 2500) {
                    drawNumber(115 + left, 83 + rankRow * 13 + top, bonusKeys * 400, 5);
                }
                rankRow++;
            }
            // These last two rows depend only on the arrays being non-null and always show a count
            // of 1 worth 500.
            if (bonusHistory != null) {
                graphics.drawImage(gameCompleteImages[5], 14 + left, 81 + rankRow * 13 + top, 20);
                if (stateTimer > 1500) {
                    graphics.drawImage(digitImages[10], 70 + left, 83 + rankRow * 13 + top, 20);
                }
                if (stateTimer > 2000) {
                    drawNumber(88 + left, 83 + rankRow * 13 + top, 1, 2);
                }
                if (stateTimer > 2500) {
                    drawNumber(115 + left, 83 + rankRow * 13 + top, 500, 5);
                }
                rankRow++;
            }
            if (bossState != null) {
                graphics.drawImage(gameCompleteImages[6], 14 + left, 81 + rankRow * 13 + top, 20);
                if (stateTimer > 1500) {
                    graphics.drawImage(digitImages[10], 70 + left, 83 + rankRow * 13 + top, 20);
                }
                if (stateTimer > 2000) {
                    drawNumber(88 + left, 83 + rankRow * 13 + top, 1, 2);
                }
                if (stateTimer > 2500) {
                    drawNumber(115 + left, 83 + rankRow * 13 + top, 500, 5);
                }
                rankRow++;
            }
            if (stateTimer > 3000) {
                // Counts the total up 66 per frame until it reaches scoreGoal, then clamps it to
                // the goal.
                if (introTimer < scoreGoal) {
                    introTimer += 66;
                } else {
                    introTimer = scoreGoal;
                    // This branch runs on every frame after the count finishes, so savedScore
                    // grows by scoreGoal on each of those frames.
                    savedScore += scoreGoal;
                    graphics.setColor(195, 154, 105);
                    // Blinks the "next" label, which is shown for the first 200 of every 500
                    // ticks.
                    if (stateTimer % 500 < 200) {
                        graphics.setFont(smallFont);
                        if (nextLabel == null) {
                            nextLabel = levelData.getText("MyGame.Next");
                        }
                        graphics.drawString(nextLabel, screenWidth / 2, screenHeight - 10, Graphics.BOTTOM | Graphics.HCENTER);
                    }
                }
                drawNumber(115 + left, 149 + top, introTimer, 6);
            }
        }
    }

    /**
     * Draws value as exactly digitCount digits, 9 pixels apart, with leading zeros; higher digits
     * are dropped, so 1234 with 2 digits shows "34". digitImages[0..9] must hold the glyphs.
     */
    public void drawNumber(int baseX, int centerY, int value, int digitCount) {
        int base = 1;
        // base becomes 10^(digitCount-1); with 6 digits it is 100000.
        for (int i = 0; i < digitCount - 1; i++) base *= 10;
        int x = baseX;
        for (int j = digitCount; j > 0; j--) {
            graphics.drawImage(digitImages[(value / base) % 10], x, centerY, 20);
            base /= 10;
            x += 9;
        }
    }

    public void drawTimeout() {
        if (overlayImage == null) {
            try {
                overlayImage = Image.createImage("/timeout.png");
            } catch (Exception exception) {
            }
        }
        // If the image failed to load, overlayImage stays null and this draw fails.
        graphics.drawImage(overlayImage, screenWidth / 2, screenHeight / 2, 3);
    }

    public void drawWinScreen() {
        int charW = 10;
        if (overlayImage == null) {
            try {
                overlayImage = Image.createImage("/win.png");
                // Glyph width is measured only on the frame that loads the image; every later
                // frame uses the default of 10.
                charW = smallFont.stringWidth("\u4e2d");
            } catch (Exception exception) {
            }
        }
        if (stage > 10 && gameMode == 1) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            if (hintText == null) {
                hintText = levelData.getText("MyGame.win");
            }
            graphics.setColor(0xFFFFFF);
            graphics.setFont(smallFont);

            // trackCount is the x position of the scrolling win text and moves 2 pixels left each
            // frame.
            graphics.drawString(hintText, trackCount, screenHeight - 15, Graphics.BOTTOM | Graphics.LEFT);
            trackCount -= 2;
            // Once the text has scrolled fully off the left edge, stateTimer is raised to at least
            // 45000 and the image is swapped.
            if (-trackCount > hintText.length() * charW) {
                if (stateTimer < 45000) {
                    stateTimer = 45000;
                }
                try {
                    // This reload runs on every frame after the scroll ends, not once.
                    overlayImage = Image.createImage("/eye.png");
                } catch (Exception exception) {
                }
            }
        } else {
            // topBackdrop doubles as a first-frame flag, so the backdrop build and music switch
            // happen once.
            if (topBackdrop == null) {
                buildBackdrop();
                if (musicOn) {
                    if (MusicPlayer.getInstance(-1) != null) {
                        MusicPlayer.getInstance(-1).stop(1);
                    }
                    dialog = MusicPlayer.getInstance(5);
                    dialog.play(50);
                }
            }
            // The two backdrop halves sit directly above and below the centred overlay, so
            // overlayImage must already be loaded here.
            graphics.drawImage(topBackdrop, screenWidth / 2, (screenHeight - overlayImage.getHeight()) / 2, Graphics.BOTTOM | Graphics.HCENTER);
            graphics.drawImage(bottomBackdrop, screenWidth / 2, (screenHeight + overlayImage.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
        }
        graphics.drawImage(overlayImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
    }

    public void drawFlash() {
        if (flashing) {
            graphics.drawImage(flashImage, flashX - camX, flashY - camY - flashFrame * 3, Graphics.TOP | Graphics.LEFT);
            flashFrame++;
            if (flashFrame > 20) {
                flashFrame = 0;
                flashing = false;
            }
        }
    }

    public void advanceRound() {
        stage++;
        try {
            // Past roundLimit the stage is rolled back and animDone is set, so stage never ends
            // above roundLimit here.
            if (stage <= roundLimit) {
                frameCount = 0;
                creditStep = 0;
                releaseResources(1);
                inputLocked = true;
            } else {
                stage--;
                animDone = true;
            }
        } catch (Exception ex) {
        }
    }

    public String roundText() {
        // Concatenating with "" turns the int into its decimal string.
        return "" + stage;
    }

    public void setRound(int n) {
        stage = n;
        // Setting the first round in mode 1 turns on cheatMode, which drawCredits clears later.
        if (stage == 1 && gameMode == 1) {
            cheatMode = true;
        }
    }

    public void drawCredits(Graphics graphics2, String text) {
        graphics2.setColor(57, 38, 16);
        graphics2.fillRect(0, 0, screenWidth, screenHeight);
        graphics2.setColor(195, 154, 105);
        graphics2.setFont(smallFont);
        creditTicks++;
        // The text scrolls up one pixel per call, starting near the bottom of the screen.
        creditY = (20 - creditTicks) + screenHeight - 20;
        int lineStart = 0;
        int lineCount = 0;
        // lines are separated by '~'
        for (; ; ) {
            // 126 is the character '~', the line separator.
            int endIndex = text.indexOf(126, lineStart);
            if (endIndex == -1) {
                endIndex = text.length();
            }
            String line = text.substring(lineStart, endIndex);
            // Lines more than 30 pixels above the top are skipped but still take up their 20-pixel
            // slot.
            if (creditY > -30) {
                graphics2.drawString(line, screenWidth / 2, creditY, Graphics.TOP | Graphics.HCENTER);
            }
            creditY += 20;
            lineStart = endIndex + 1;
            if (lineStart > text.length()) {
                // When the last line has passed the top edge, the credit state is cleared;
                // nextLabel turns null, so the label below stops showing.
                if (creditY < 0) {
                    cheatMode = false;
                    hintText = null;
                    nextLabel = null;
                }
                break;
            }
            // Lines below the screen bottom are not visited, which keeps each frame's work
            // bounded.
            if (creditY > screenHeight) {
                break;
            }
            lineCount++;
        }
        if (nextLabel != null) {
            graphics2.drawString(nextLabel, screenWidth - 2, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    public void drawDialog() {
        graphics.setColor(57, 38, 16);
        // This value is overwritten in both branches below, so it is never used.
        int centerX = (screenWidth / 2) + (2 * (wipePhase % 2) - 1) * boxWidth;
        dialogHeight = smallFont.getHeight() + 6;
        int textX, textY, iconX;
        int centerY;
        // Even gutIndex puts the box at the bottom with the arrow at the right; odd puts it at the
        // top with the arrow at the left.
        if (gutIndex % 2 == 0) {
            centerX = screenWidth / 2 - boxWidth / 2;
            centerY = screenHeight - dialogHeight - borderWidth;
            textX = 4;
            textY = (screenHeight - dialogHeight * 2) + 3 - borderWidth;
            iconX = screenWidth;
            if (!bonusMode) {
                graphics.drawImage(arrowImages2[1], iconX, centerY, 10);
            }
        } else {
            centerX = (screenWidth / 2) + boxWidth / 2;
            centerY = dialogHeight + borderWidth;
            textX = boxWidth + 4;
            textY = 3 + borderWidth;
            iconX = 0;
            if (!bonusMode) {
                graphics.drawImage(arrowImages2[0], iconX, centerY, Graphics.VCENTER | Graphics.LEFT);
            }
        }
        // wipeWidth and lastState are the half-width and half-height of the box as it opens; the
        // fill covers them plus the 6-pixel frame.
        graphics.fillRect(centerX - 6 - wipeWidth, centerY - 6 - lastState, (wipeWidth + 6) * 2, (lastState + 6) * 2);

        graphics.drawImage(dialogFrames[0], centerX - 6 - wipeWidth, centerY - lastState, 0x24);
        graphics.drawImage(dialogFrames[1], centerX + wipeWidth, centerY - lastState, 0x24);
        graphics.drawImage(dialogFrames[2], centerX - 6 - wipeWidth, centerY + lastState, 20);
        graphics.drawImage(dialogFrames[3], centerX + wipeWidth, centerY + lastState, 20);

        for (int dx = 0; dx < wipeWidth * 2; dx++) {
            graphics.drawImage(dialogFrames[4], (centerX - wipeWidth) + dx, (centerY - lastState) - 6 + 1, 20);
            graphics.drawImage(dialogFrames[5], (centerX - wipeWidth) + dx, (centerY + lastState) + 6 - 1, 0x24);
        }

        for (int dy = 0; dy < lastState * 2; dy++) {
            graphics.drawImage(dialogFrames[6], (centerX - wipeWidth) - 6 + 1, (centerY - lastState) + 1 + dy, 0x24);
            graphics.drawImage(dialogFrames[7], (centerX + wipeWidth) + 6 - 1, (centerY - lastState) + 1 + dy, 40);
        }

        // Phase 0 widens the box 8 pixels per frame and then grows its height 4 per frame; phase 1
        // shows text; phase 2 shrinks the box in reverse. Only outside code moves the dialog from
        // phase 1 to 2.
        switch (wipePhase) {
            case 0:
                if (wipeWidth < screenWidth / 2 - 6 - boxWidth / 2) {
                    wipeWidth += 8;
                } else {
                    // Clamping means an overshoot from the last +8 step never grows the box past
                    // its target.
                    wipeWidth = screenWidth / 2 - 6 - boxWidth / 2;
                    if (lastState < dialogHeight - 6) {
                        lastState += 4;
                    } else {
                        lastState = dialogHeight - 6;
                        wipePhase = 1;
                    }
                }
                break;
            case 1:
                graphics.setColor(195, 154, 105);
                graphics.setFont(smallFont);
                if (lines == null) {
                    if (gutLines == null) {
                        gutLines = new String[2];
                    }
                    if (gutLines[gutIndex] == null) {
                        // Text keys are built from the stage and a 1-based part index, so stage 3,
                        // part 1 gives "MyGame.Gut31". A stage of two or more digits makes the key
                        // ambiguous.
                        gutLines[gutIndex] = levelData.getText("MyGame.Gut" + stage + (gutIndex + 1));
                    }
                    // The wrapped lines are built on the first frame of phase 1; text appears from
                    // the next frame on. Lines are never reset here, so later parts reuse the
                    // first wrap unless outside code clears lines.
                    lines = wrapText(gutLines[gutIndex], smallFont, screenWidth - 12 - boxWidth, "");
                } else {
                    // Two lines are shown at a time starting at lineIndex, the second one
                    // dialogHeight lower.
                    if (lineIndex < lines.size()) {
                        graphics.drawString((String) lines.elementAt(lineIndex), textX, textY, Graphics.TOP | Graphics.LEFT);
                    }
                    if (lineIndex + 1 < lines.size()) {
                        graphics.drawString((String) lines.elementAt(lineIndex + 1), textX, textY + dialogHeight, Graphics.TOP | Graphics.LEFT);
                    }
                }
                break;
            case 2:
                if (lastState > 0) {
                    lastState -= 4;
                } else {
                    lastState = 0;
                    if (wipeWidth > 0) {
                        wipeWidth -= 8;
                    } else {
                        wipeWidth = 0;
                        // gutLines holds two parts, so each stage's dialog shows two boxes in turn
                        // before it closes.
                        if (gutIndex < gutLines.length - 1) {
                            gutIndex++;
                            lineStart = 0;
                            wipePhase = 0;
                        } else {
                            wipePhase = 0;
                            gutIndex = 0;
                            dialogOpen = false;
                            gutLines = null;
                            // Closing a dialog after stage 10 moves the bonus sequence in
                            // updateScene to its next case.
                            if (stage > 10) {
                                bonusStage++;
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
        // lavaFrames is expected from GameConstants; its entries are offsets into dialogFrames
        // after the first 8 frame pieces.
        graphics.drawImage(dialogFrames[lavaFrames[iconFrame] + 8], spriteX + offsetX + 60, spriteY + offsetY, Graphics.BOTTOM | Graphics.HCENTER);
        iconFrame++;
        if (iconFrame > lavaFrames.length - 1) {
            iconFrame = 0;
        }
    }

    /*
     * Splits text into lines no wider than maxWidth; when charSet is not empty,
     * a line is preferably broken after one of its characters.
     */
    public Vector wrapText(String text, Font font, int maxWidth, String charSet) {
        Vector vec = new Vector();
        String remaining = text;
        int lastBreak = 1;
        int startFrom = 0;
        boolean breakFound;
        try {
            while (!remaining.equals("")) {
                breakFound = false;
                int breakPos = remaining.indexOf("\n");
                // A newline is used only when the text before it fits. The width check leaves out
                // the character just before the newline.
                if (breakPos > 0 && font.stringWidth(remaining.substring(0, breakPos - 1)) >= maxWidth) {
                    breakPos = -1;
                }
                if (breakPos == -1) {
                    // lastBreak is the previous line's length and is where the search for this
                    // line's break starts.
                    if (lastBreak > remaining.length()) {
                        breakPos = remaining.length();
                    } else {
                        breakPos = lastBreak;
                        // Walks left if the guess is too wide and right if not, stopping at the
                        // longest prefix that fits.
                        int direction = font.stringWidth(remaining.substring(0, breakPos)) > maxWidth ? -1 : 1;
                        if (breakPos < remaining.length()) {
                            do {
                                if (font.stringWidth(remaining.substring(0, breakPos)) <= maxWidth &&
                                        font.stringWidth(remaining.substring(0, breakPos + 1)) > maxWidth) break;
                                breakPos += direction;
                            } while (breakPos != remaining.length());
                        }
                    }
                    if (!charSet.equals("") && breakPos < remaining.length()) {
                        int saved = breakPos;
                        do {
                            // Steps back to the last break character in the line; if none is
                            // found, the width-based break is kept.
                            if (charSet.indexOf(remaining.substring(breakPos - 1, breakPos)) != -1) {
                                breakFound = true;
                                break;
                            }
                            breakPos--;
                        } while (breakPos != 0);
                        if (!breakFound) {
                            breakPos = saved;
                        }
                    }
                }
                lastBreak = breakPos;
                vec.addElement(remaining.substring(0, breakPos));
                if (breakPos == remaining.length()) {
                    remaining = "";
                } else {
                    // A newline at the break is dropped so the next line does not start with it.
                    remaining = remaining.substring(breakPos);
                    if (remaining.substring(0, 1).equals("\n")) {
                        remaining = remaining.substring(1);
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println("getSubsection:" + ex);
        }
        return vec;
    }

    public Image mirrorImage(Image image) {
        Image temp = null;
        int boundWidth = image.getWidth();
        int boundHeight = image.getHeight();

        int[] rgb = new int[boundWidth * boundHeight];
        int[] rgbMirror = new int[boundWidth * boundHeight];
        image.getRGB(rgb, 0, boundWidth, 0, 0, boundWidth, boundHeight);

        for (int i = 0; i < boundHeight; i++) {
            for (int j = 0; j < boundWidth; j++) {
                // Reverses each row of pixels; createRGBImage with alpha true keeps transparency.
                rgbMirror[i * boundWidth + j] = rgb[i * boundWidth + (boundWidth - j) - 1];
            }
        }
        temp = Image.createRGBImage(rgbMirror, boundWidth, boundHeight, true);
        return temp;
    }

    public void saveScore() {
        try {
            if (savedScore != 0) {
                int[] numScores = new int[5];
                String[] names = new String[5];
                // Each game mode owns five record slots starting at 2: mode 1 uses 2-6 and mode 2
                // uses 7-11. Each record is formatted "[score][name]".
                for (int i = (gameMode - 1) * 5; i < 5 + (gameMode - 1) * 5; i++) {
                    byte[] data = recordStore.read(i + 2);
                    numScores[i - (gameMode - 1) * 5] = Integer.parseInt(GraphicsUtil.getField(new String(data, 0, data.length), 1));
                    names[i - (gameMode - 1) * 5] = GraphicsUtil.getField(new String(data, 0, data.length), 2);
                }
                // A new score enters only if it beats the lowest of the five; it replaces that
                // entry, and the date is used as its name.
                if (savedScore > numScores[4]) {
                    int index = -1;
                    numScores[4] = savedScore;
                    names[4] = todayDate();
                    index = 4;
                    // One insertion pass moves the new entry up while it beats the entry above, so
                    // the order stays descending.
                    while (index >= 0 && index > 0 && numScores[index] > numScores[index - 1]) {
                        int tempScore = numScores[index - 1];
                        numScores[index - 1] = numScores[index];
                        numScores[index] = tempScore;
                        String tempName = names[index - 1];
                        names[index - 1] = names[index];
                        names[index] = tempName;
                        index--;
                    }
                    // Only slots from the new entry's final position down are rewritten, since
                    // those above did not change.
                    for (int k = index + 1; k < 6; k++) {
                        byte[] writeData = ("[" + numScores[k - 1] + "][" + names[k - 1] + "]").getBytes();
                        recordStore.write(2 + (gameMode - 1) * 5 + k - 1, writeData, 0, writeData.length);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String todayDate() {
        Calendar cal = null;
        cal = Calendar.getInstance();
        // Calendar fields 1, 2 and 5 are YEAR, MONTH (0-based, hence the +1) and DAY_OF_MONTH,
        // giving "yyyy/MM/dd".
        String date = cal.get(1) + "/";
        if (cal.get(2) + 1 < 10) {
            date = date + "0" + (cal.get(2) + 1) + "/";
        } else {
            date = date + (cal.get(2) + 1) + "/";
        }
        if (cal.get(5) < 10) {
            date = date + "0" + cal.get(5);
        } else {
            date = date + cal.get(5);
        }
        return date;
    }

    public String padScore(String score) {
        String padded = "";
        // Left-pads with zeros to six characters; a longer string is returned unchanged.
        for (int i = 0; i < 6 - score.length(); i++) {
            padded = padded + "0";
        }
        padded = padded + score;
        return padded;
    }

    public void updateScene() {
        if (bonusMode) {
            switch (bonusStage) {
                case 0:
                    if (!dialogOpen) {
                        stage = 11;
                        dialogOpen = true;
                        // The bonus scene starts two screen widths before the right end of the
                        // map.
                        camX = mapWidth * tileWidth - 2 * screenWidth;
                    }
                    break;
                case 1:
                    // The camera scrolls until it is one tile short of the map's right edge; then
                    // the walk animation stops.
                    if (camX < mapWidth * tileWidth - screenWidth - tileWidth) {
                        // offsetX eases toward tileWidth*frameDelay, 64 by default. Only once it
                        // is exactly there does the camera move instead.
                        if (offsetX > tileWidth * frameDelay) {
                            offsetX -= 8;
                            camX += 8;
                        } else if (offsetX < tileWidth * frameDelay) {
                            offsetX += 4 * nextState;
                        } else {
                            camX += 4 * nextState;
                        }
                        if (coins < 8) {
                            facing = 0;
                            if (animState != 1) {
                                animState = 1;
                                animFrame = 0;
                            }
                            coins += 4;
                        }
                    } else {
                        coins = 0;
                        animState = 0;
                    }
                    // In the last screen and a half of the map, the overlay is drawn near the
                    // right end, positioned relative to the camera.
                    if (camX > mapWidth * tileWidth - screenWidth * 3 / 2) {
                        if (overlayImage == null) {
                            try {
                                overlayImage = Image.createImage("/gongzhu.png");
                            } catch (Exception exception) {
                            }
                        }
                        graphics.drawImage(overlayImage, mapWidth * tileWidth - screenWidth / 2 - camX + tileWidth * 2, spriteY + offsetY, Graphics.BOTTOM | Graphics.HCENTER);
                    }
                    trackCount = screenWidth;
                    break;
                case 2:
                    // The final bonus case ends the game and saves the score once, because
                    // bonusMode is cleared straight away.
                    finished = true;
                    saveScore();
                    bonusMode = false;
                    break;
                default:
                    break;
            }
        }
    }

    public void hideNotify() {
        // On hide the screen marks itself for reload and restarts its frame count.
        loadingFlag = true;
        frameCounter = 0;
    }
}
