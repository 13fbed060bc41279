package Eltebex;

import app.Screen;
import app.ScreenSize;
import app.GameController;
import app.MusicPlayer;
import app.RecordSlots;
import app.data.LevelData;

import com.nokia.mid.ui.DirectGraphics;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game screen that owns nearly all level state in static fields, so only one instance is meant to
 * be live at a time. update advances timers and logic, and paint draws the frame and runs the
 * animation state machine.
 */
public class GameWorld implements Screen, GameConstants {
  static int[] tileSizes = { 10, 12 };
  
  static int roundLimit;
  
  static int stage;
  
  public boolean musicOn = false;
  
  public boolean paused = false;
  
  byte hintMode = 4;
  
  public static final byte MODE_IDLE = 0;
  
  public static final byte MODE_RUN = 1;
  
  public static final byte MODE_JUMP = 2;
  
  public static final byte MODE_FALL = 3;
  
  public static final byte MODE_HIT = 4;
  
  public static final byte MODE_DEAD = 5;
  
  public static boolean canMoveRight = true;
  
  public static boolean canMoveLeft = true;
  
  static byte tileCenter = 0;
  
  static byte tileFeet = 0;
  
  static byte tileLeft = 0;
  
  static byte tileRight = 0;
  
  static int animTileX = 0;
  
  static int camTileY = 0;
  
  static int gutIndex;
  
  static int iconFrame;
  
  static String hintText;
  
  static String[] messageLines;
  
  static boolean loadingFlag;
  
  static boolean finished;
  
  static boolean animDone;
  
  static boolean levelDone;
  
  static boolean inputLocked;
  
  static boolean enemyOnScreen;
  
  static boolean fromMenu;
  
  static boolean cheatMode;
  
  static boolean fadeIn;
  
  static boolean fadeOut;
  
  static boolean bonusMode;
  
  static int savedTime;
  
  static int bonusStage;
  
  static int bonusTimer2;
  
  static int roundCount;
  
  static int shakeTimer;
  
  static int trackCount;
  
  static int creditStep;
  
  static int tileWidth = 16;
  
  static int tileHeight = 16;
  
  static int coins;
  
  static int hintVisible;
  
  static int nextState;
  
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
  
  static int scrollLimit;
  
  static int spriteX;
  
  static int spriteY;
  
  static int offsetX;
  
  static int offsetY;
  
  static int frameDelay = 4;
  
  static boolean frameReady;
  
  static boolean koopaActive;
  
  static int doorCount;
  
  static int flashStep;
  
  static int flashY2;
  
  static int keyCount;
  
  static int savedScore;
  
  static int scoreGoal;
  
  static int spawnCount;
  
  static int bgColor1;
  
  static int bgColor2;
  
  static int bgColor3;
  
  static int bgColor4;
  
  static int musicId;
  
  static int objectCount;
  
  static int objectEndMarker;
  
  static int enemyTimer;
  
  static int curTile;
  
  static Image[] hudImages;
  
  static Image[] enemy1Images;
  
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
  
  static int[][] enemies8;
  
  static Image[] effectImages;
  
  static int bonusBombs;
  
  static int[][] effectStates;
  
  static Image[] enemy3Images;
  
  static int bonusCoins;
  
  static int[][] enemies10;
  
  static Image[] enemy4Images;
  
  static int bonusKeys;
  
  static int enemy12Flag;
  
  static int enemy13Flag;
  
  static int[][] enemies11;
  
  static Image[] bossImages;
  
  static int[] bonusHistory;
  
  static Image[] bgImages;
  
  static int bossVariant;
  
  static int[] bossState;
  
  static int activeCount;
  
  static int[][] blocks;
  
  static int blockCount;
  
  static int[][] entriesJ;
  
  static int entryCountJ;
  
  static int[][] crates;
  
  static int crateCount;
  
  static Image crateImage;
  
  static Image titleImage;
  
  static Image buttonImage;
  
  static Image[] checkpointFrames;
  
  static Image[] bumperFrames;
  
  static Image[] groundFrames;
  
  static Image[] heroImages;
  
  static Image[] deadImages;
  
  static int bonusTimer;
  
  static Image[] buttonImages;
  
  static Image[] effectFrames;
  
  static int frameX;
  
  static Image hitImage;
  
  static Image[] armImages;
  
  static Image[] loadMenuImages;
  
  static Image topBackdrop;
  
  static Image bottomBackdrop;
  
  static Image[] banners;
  
  static Image[] letterImages;
  
  static Image[] sequenceFrames;
  
  static Image[] digitImages;
  
  static Image[] bubbleFrames;
  
  static Image overlayImage;
  
  static String nextLabel;
  
  static Image cloudImage;
  
  static Image[] dialogFrames;
  
  static Image[] arrowImages;
  
  static Image[] arrowImages2;
  
  static Image[] hintFrames;
  
  static Image[] debrisFrames;
  
  static int[] keyFlags;
  
  static int activeKey;
  
  static int blinkTimer;
  
  static int flashCounter;
  
  static int bubbleAnimIdx;
  
  static int spinIndex;
  
  static int introFrame;
  
  static int animState;
  
  static boolean airborne;
  
  static byte animType;
  
  static int facing;
  
  static int spriteBase;
  
  static int alertLevel;
  
  static int strength;
  
  static int direction;
  
  static int frameCount;
  
  static int energy;
  
  static int score;
  
  static int frameCounter2;
  
  static int stateTimer;
  
  static int bannerTimer;
  
  static int menuIndex;
  
  static int gameMode;
  
  static RecordSlots recordStore;
  
  static int airTime;
  
  static int hudX;
  
  static int drawX;
  
  static int drawY;
  
  static int dialogX;
  
  static int tipAnimIdx;
  
  static boolean showTip;
  
  static int hintId;
  
  static int effectTimer2;
  
  static int spikeAnimIdx;
  
  static int tileAnimIdx;
  
  static int delayTimer;
  
  static int effectX;
  
  static int effectY;
  
  static Graphics graphics;
  
  static Image backBuffer;
  
  static Graphics backBuffer2;
  
  static DirectGraphics directGfx;
  
  static boolean needsRedraw;
  
  static int scrollOffset;
  
  static int bufferWidth;
  
  static int bufferHeight;
  
  static int tileColumns;
  
  static int tileRow;
  
  static int cooldown2;
  
  static int backgroundColor;
  
  static int animIndex;
  
  static int phase;
  
  static int anchorY;
  
  static int anchorX;
  
  static int targetX;
  
  static int targetY;
  
  static int cooldown;
  
  static int phaseTimer;
  
  static int scrollSpeed;
  
  static boolean acting;
  
  static int letterboxSize;
  
  static int grabType;
  
  static int actionIndex;
  
  static boolean flashing;
  
  static Image flashImage;
  
  static int flashX;
  
  static int flashY;
  
  static int flashFrame;
  
  static Image[] creditImages;
  
  static Image introImage;
  
  static int rankRow;
  
  static int introTimer;
  
  static int screenState;
  
  static int wipePhase;
  
  static boolean dialogOpen;
  
  static int wipeWidth;
  
  static int lastState;
  
  static int lineStart;
  
  static int lineIndex;
  
  static int pointsCounter;
  
  static int dialogTimer;
  
  static Vector lines;
  
  static int dialogHeight = 20;
  
  static int boxWidth = 28;
  
  static int borderWidth = 3;
  
  static int frameIndex;
  
  static byte[][] backdrop;
  
  static Image[] backgroundImages;
  
  static boolean animLocked;
  
  static int effectTimer;
  
  static int effectStep;
  
  LevelData levelData;
  
  static int initialEnemies;
  
  static int[] spawnSchedule;
  
  static byte spawnIndex;
  
  static int spawnTimer;
  
  static int[][] hints;
  
  static int hintCount;
  
  static int hintIndex;
  
  static int frameCounter;
  
  static Image[] bossIconImages;
  
  static int lastProgress;
  
  static int progressFrame;
  
  static boolean fxActive;
  
  static int fxType;
  
  static int fxTimer;
  
  static boolean exitFlag;
  
  static int rowCount2;
  
  MusicPlayer dialog;
  
  int prevTileX0;
  
  int offsetX2;
  
  int offsetY2;
  
  int prevTileY1;
  
  public GameWorld(int gameMode, RecordSlots recordStore, LevelData levelData) {
    stage = 1;
    GameWorld.gameMode = gameMode;
    GameWorld.recordStore = recordStore;
    this.levelData = levelData;
    // gameMode is used as a 1-based index into tileSizes, so only 1 and 2 are valid here. Any
    // other value throws ArrayIndexOutOfBoundsException.
    roundLimit = tileSizes[GameWorld.gameMode - 1];
    screenWidth = ScreenSize.width;
    screenHeight = ScreenSize.height;
    keyFlags = new int[3];
    activeKey = -1;
    // screen size plus a two-tile margin, rounded down to whole tiles
    bufferWidth = screenWidth + tileWidth * 2 & (tileWidth - 1 ^ 0xFFFFFFFF);
    // Same rounding as the width: adds two tiles and clears the low bits, so tileHeight must stay
    // a power of two. Example: height 208 with 16-pixel tiles gives 240, 15 rows.
    bufferHeight = screenHeight + tileHeight * 2 & (tileHeight - 1 ^ 0xFFFFFFFF);
    tileColumns = bufferWidth / tileWidth;
    tileRow = bufferHeight / tileHeight;
    // Vertical pixel slack between the buffer and the screen once the whole spare tiles are
    // removed. Example: buffer 240, screen 208 gives 240 - 2*16 - 208 = 0. With screen 200 it
    // gives 240 - 2*16 - 200 = 8.
    scrollOffset = bufferHeight - (bufferHeight - screenHeight) / tileHeight * tileHeight - screenHeight;
    frameCount = 0;
    creditStep = 0;
    // Stops any track still playing from the previous screen. The null check is needed because
    // getInstance(-1) can return null when nothing has been created.
    if (MusicPlayer.getInstance(-1) != null)
      MusicPlayer.getInstance(-1).stop(1); 
  }
  
  /**
   * Runs only when paint has consumed the previous step (frameReady is false) and after the first
   * three painted frames. This keeps logic and drawing in lockstep at one update per paint.
   */
  public void update(long elapsed) {
    if (!frameReady && frameCount > 2) {
      if (!inputLocked && !levelDone && !finished && !animDone) {
        if (dialogOpen) {
          // Elapsed time builds up, and a new dialog line comes every 5 seconds. The extra
          // increment inside skips a second line, and once the lines run out the dialog closes
          // through wipePhase 2.
          lineStart = (int)(lineStart + elapsed);
          if (lineStart > 5000) {
            lineStart = 0;
            lineIndex++;
            if (lines != null)
              if (lineIndex < lines.size() - 1) {
                lineIndex++;
              } else {
                lineIndex = 0;
                wipePhase = 2;
                lines = null;
              }  
          } 
        } else if (phase == 0 && !bonusMode) {
          // Counts down score once per accumulated second of normal play. When it reaches zero,
          // the result depends on gameMode: mode 1 ends the level and other modes go to the finish
          // screen.
          frameCounter2 = (int)(frameCounter2 + elapsed);
          if (frameCounter2 >= 1000) {
            if (score > 0) {
              score--;
            } else if (gameMode == 1) {
              levelDone = true;
            } else {
              animDone = true;
            } 
            frameCounter2 = 0;
          } 
        } 
        if (bonusMode && bonusStage == 1) {
          bonusTimer2 = (int)(bonusTimer2 + elapsed);
          // The bonus stage lasts 8 seconds, then moves on and awards one point.
          if (bonusTimer2 > 8000) {
            bonusStage++;
            score++;
            bonusTimer2 = 0;
            overlayImage = null;
          } 
        } 
        // One-shot delay. When it expires nextState is set to 1, and it clamps to zero so it does
        // not fire again.
        if (delayTimer > 0) {
          delayTimer = (int)(delayTimer - elapsed);
          if (delayTimer <= 0) {
            nextState = 1;
            delayTimer = 0;
          } 
        } 
        if (enemyOnScreen) {
          bannerTimer = (int)(bannerTimer + elapsed);
          if (bannerTimer > 5000) {
            bannerTimer = 0;
            enemyOnScreen = false;
          } 
        } 
        // Normal gameplay logic runs only outside cutscene phases, dialogs and bonus mode. Phase 1
        // plays a sequence and phase 2 pans the camera.
        if (phase == 0 && !dialogOpen && !bonusMode && frameCounter == 0) {
          movePlayer();
          tickMotion();
          updateFx();
          updateObjects();
        } else {
          if (phase == 1)
            updateAnimation(); 
          // Panning starts only after the letterbox bars have fully grown to 40 pixels, which
          // paint does in steps of 2.
          if (phase == 2 && letterboxSize >= 40) {
            acting = approachTarget();
            if (acting) {
              phaseTimer = (int)(phaseTimer + elapsed);
              if (phaseTimer > cooldown) {
                targetX = anchorY;
                targetY = anchorX;
                phaseTimer = 0;
              } 
              // Once the pan has lingered for 1.5 seconds, the pending grab is applied to the
              // chosen entry and then cleared, so it happens only once.
              if (phaseTimer > 1500 && grabType != 0) {
                if (grabType == 1) {
                  blocks[actionIndex][2] = 1;
                } else if (grabType == 2) {
                  entriesJ[actionIndex][2] = 1;
                  fillBelowTiles(actionIndex);
                } else {
                  entriesH[actionIndex][2] = 3;
                }  
                grabType = 0;
              } 
            } 
            // When the camera reaches the anchor, the sprite returns to the left edge, six and a
            // half tiles above the bottom, and normal play resumes.
            if (camX == anchorY && camY == anchorX) {
              spriteX = 0;
              spriteY = screenHeight - 6 * tileHeight - tileHeight / 2;
              phase = 0;
              cooldown = 0;
              acting = false;
            } 
          } 
        } 
      } else if (finished) {
        stateTimer = (int)(stateTimer + elapsed);
        if (stateTimer > 20000) {
          finished = false;
          creditImages = null;
          introImage = null;
          nextLabel = null;
          closeEnding();
          stateTimer = 0;
        } 
      } else if (levelDone) {
        stateTimer = (int)(stateTimer + elapsed);
        if (stateTimer > 1000) {
          stateTimer = 0;
          resetLevel();
          startRound();
          levelDone = false;
          overlayImage = null;
        } 
      } else if (animDone) {
        stateTimer = (int)(stateTimer + elapsed);
        // The finish screen waits 5 seconds before stage 11 and 50 seconds from stage 11 on. It
        // then returns to controller state 2 and frees images.
        if (stateTimer > 5000 && stage < 11 || stateTimer > 50000) {
          stateTimer = 0;
          GameController.instance.setState(2);
          releaseResources(0);
          inputLocked = false;
          overlayImage = null;
          topBackdrop = null;
          bottomBackdrop = null;
          animDone = false;
        } 
      } 
      // Marks this step as ready for paint, which clears the flag after drawing.
      frameReady = true;
    } 
  }
  
  /**
   * Drawing is gated by creditStep reaching 100 and by a pending update. The first frames, up to
   * frameCount 3, show the loading or credits view instead.
   */
  public void paint(Graphics g) {
    graphics = g;
    if (creditStep == 100 && frameReady) {
      if (inputLocked) {
        drawSprites();
      } else if (!levelDone && !finished && !animDone) {
        drawTiledBackground(camX, camY);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        drawMonsters();
        // In bonus mode the world and enemy passes are skipped, and only the scene, HUD and
        // effects are drawn.
        if (!bonusMode) {
          updateWorld();
          updateItems();
          updateGoombas();
          updateSpinies();
          updateKoopas();
          updateBoss();
          updateBowser();
        } 
        updateScene();
        if (gameMode == 2)
          updateSpawns(); 
        runStateMachine();
        drawHud();
        drawEffect();
        drawFlash();
        drawTransition();
        drawBanner();
        // Letterbox bars grow by 2 pixels per frame up to 40 while in phase 2, and shrink back to
        // 0 afterwards.
        if (letterboxSize != 0 || phase == 2) {
          graphics.setColor(0);
          graphics.fillRect(0, 0, screenWidth, letterboxSize);
          graphics.fillRect(0, screenHeight - letterboxSize, screenWidth, letterboxSize);
          if (phase == 2) {
            if (letterboxSize < 40)
              letterboxSize += 2; 
          } else if (letterboxSize > 0) {
            letterboxSize -= 2;
          } 
        } 
        if (dialogOpen && frameCount > 3)
          drawDialog(); 
        if (stage == 1)
          drawHint(); 
      } else if (levelDone) {
        drawTimeout();
      } else if (finished) {
        drawScreenState();
      } else if (animDone) {
        drawWinScreen();
      } 
      frameReady = false;
    } 
    if (frameCount <= 3)
      if (loadingFlag) {
        if (hintText == null) {
          hintText = levelData.getText("MyGame.Gut");
          nextLabel = levelData.getText("MyGame.GutSelect");
        } 
        drawCredits(g, hintText);
      } else {
        renderFrame();
      }  
    // The Graphics reference is valid only during this paint call, so it is dropped here.
    graphics = null;
  }
  
  /**
   * Dispatches on animState. This happens during paint, so drawing and state changes are combined
   * here.
   */
  public void runStateMachine() {
    switch (animState) {
      case -1:
        animateSpinFrame();
        playCycle();
        break;
      case 1:
        animateSpinFrame();
        drawStepFrame();
        break;
      case 3:
        scrollVertical();
        break;
      case 4:
        enemyOnScreen = true;
        drawSingle();
        break;
      case 5:
        drawMultiPart();
        break;
      case 6:
        enemyOnScreen = true;
        if (animLocked)
          drawHeadIcon(); 
        if (level == 1) {
          drawByType();
        } else if (level == 2) {
          drawByTypeAlternate();
        } else if (level == 3) {
          playAttackFrames();
        } else {
          playAltFrames();
        } 
        // Once the sequence returns to state 0, a 100-tick cooldown starts.
        if (animState == 0)
          cooldown2 = 100; 
        break;
      case 9:
        animateSpinFrame();
        runFlyIn();
        break;
      case 0:
        coins = 0;
        airborne = true;
        drawWithWeapon();
        break;
      case 2:
        drawFlashingAttack();
        break;
      case -2:
        drawShadow();
        break;
      case 8:
        // airTime counts down once per frame. When it goes below zero the sprite drops back to the
        // idle weapon pose.
        if (airTime >= 0) {
          updateMoveHorizontal();
        } else {
          animState = 0;
          coins = 0;
          drawWithWeapon();
        } 
        airTime--;
        break;
      case 7:
        enemyOnScreen = true;
        if (activeKey == 0) {
          runExitSequence();
        } else if (activeKey == 1) {
          runEntrySequence();
        } else if (activeKey == 2) {
          runBonusSequence();
        } 
        break;
      case 10:
        enemyOnScreen = true;
        updateHold();
        break;
    } 
  }
  
  public void animateSpinFrame() {
    // Offset of plus or minus 15 pixels on the side set by facing: facing 1 gives +15 and facing 0
    // gives -15. The frame index wraps over tailFrames.
    graphics.drawImage(arrowImages[GameConstants.tailFrames[spinIndex]], spriteX + offsetX + (2 * facing - 1) * 15, spriteY + offsetY, 33);
    spinIndex++;
    if (spinIndex > GameConstants.tailFrames.length - 1)
      spinIndex = 0; 
  }
  
  public void runFlyIn() {
    if (facing == 1) {
      drawDirectImage(heroImages[GameConstants.vineFrames[frameIndex]], spriteX + offsetX, spriteY + offsetY, 33);
    } else {
      graphics.drawImage(heroImages[GameConstants.vineFrames[frameIndex]], spriteX + offsetX, spriteY + offsetY, 33);
    } 
    // Samples the tile one tile ahead of the sprite in its facing direction. Shifting by 4 assumes
    // 16-pixel tiles.
    animTileX = camX + spriteX + offsetX - tileWidth * (1 - 2 * facing) >> 4;
    camTileY = camY + spriteY + offsetY - tileHeight / 2 >> 4;
    tileCenter = getTileAt(1);
    tileFeet = getTileAt(2);
    // Certain tile ranges stop the fly-in at once. Otherwise coins changes by 4 per frame toward
    // plus or minus 8, following facing.
    if (tileCenter > 22 && tileCenter < 26 || tileFeet > 75 && tileFeet < 78) {
      animState = 0;
      coins = 0;
    } else if (facing == 0) {
      if (coins > -8)
        coins -= 4; 
    } else if (coins < 8) {
      coins += 4;
    } 
    frameIndex++;
    if (frameIndex > GameConstants.vineFrames.length - 1) {
      frameIndex = 0;
      animState = 0;
    } 
  }
  
  /**
   * Multi-frame key sequence driven by pulseFrames. Frame values below 6 index heroImages + 7, and
   * values of 6 or more index the loaded sequenceFrames.
   */
  public void runEntrySequence() {
    if (sequenceFrames == null)
      loadSkillImages(1, 4); 
    if (GameConstants.pulseFrames[frameIndex] < 6) {
      if (GameConstants.pulseFrames[frameIndex] == 5) {
        if (facing == 1) {
          drawDirectImage(heroImages[GameConstants.pulseFrames[frameIndex] + 7], spriteX + offsetX, spriteY + offsetY - 40, 33);
        } else {
          graphics.drawImage(heroImages[GameConstants.pulseFrames[frameIndex] + 7], spriteX + offsetX, spriteY + offsetY - 40, 33);
        } 
      } else if (facing == 1) {
        drawDirectImage(heroImages[GameConstants.pulseFrames[frameIndex] + 7], spriteX + offsetX, spriteY + offsetY - frameIndex * 4, 33);
      } else {
        graphics.drawImage(heroImages[GameConstants.pulseFrames[frameIndex] + 7], spriteX + offsetX, spriteY + offsetY - frameIndex * 4, 33);
      } 
    } else {
      // When the sprite first crosses from frame value 5, any other track stops and track 4
      // starts.
      if (musicOn && GameConstants.pulseFrames[frameIndex - 1] == 5) {
        if (MusicPlayer.getInstance(-1) != null)
          MusicPlayer.getInstance(-1).stop((MusicPlayer.getInstance(-1).getPlayingTrack() == 4) ? 0 : 1); 
        dialog = MusicPlayer.getInstance(4);
        dialog.play(50);
      } 
      if (facing == 1) {
        drawDirectImage(sequenceFrames[GameConstants.pulseFrames[frameIndex] - 6], spriteX + offsetX, spriteY + offsetY - 40, 33);
      } else {
        graphics.drawImage(sequenceFrames[GameConstants.pulseFrames[frameIndex] - 6], spriteX + offsetX, spriteY + offsetY - 40, 33);
      } 
      // Five falling pieces start from edgeOffsets and drop 6 pixels per frame. A piece that
      // reaches within 10 pixels below the sprite starts the spawn effect and phase 1.
      for (int i = 0; i < 5; i++) {
        if (facing == 1) {
          if (GameConstants.edgeOffsets[i][1] + (frameIndex - 6) * 6 < spriteY + offsetY) {
            drawDirectImage(sequenceFrames[GameConstants.pulseFrames[frameIndex] - 6 + 2], screenWidth * facing + GameConstants.edgeOffsets[i][0] * (1 - facing * 2) + (frameIndex - 6) * 6 * (1 - facing * 2), GameConstants.edgeOffsets[i][1] + (frameIndex - 6) * 6, 33);
          } else if (GameConstants.edgeOffsets[i][1] + (frameIndex - 6) * 6 < spriteY + offsetY + 10) {
            effectTimer2 = GameConstants.spawnFrames.length - 1;
            effectX = screenWidth * facing + GameConstants.edgeOffsets[i][0] * (1 - facing * 2) + (frameIndex - 6) * 6 * (1 - facing * 2);
            effectY = GameConstants.edgeOffsets[i][1] + (frameIndex - 6) * 6;
            phase = 1;
          } 
        } else if (GameConstants.edgeOffsets[i][1] + (frameIndex - 6) * 6 < spriteY + offsetY) {
          graphics.drawImage(sequenceFrames[GameConstants.pulseFrames[frameIndex] - 6 + 2], screenWidth * facing + GameConstants.edgeOffsets[i][0] * (1 - facing * 2) + (frameIndex - 6) * 6 * (1 - facing * 2), GameConstants.edgeOffsets[i][1] + (frameIndex - 6) * 6, 33);
        } else if (GameConstants.edgeOffsets[i][1] + (frameIndex - 6) * 6 < spriteY + offsetY + 10) {
          effectTimer2 = GameConstants.spawnFrames.length - 1;
          effectX = screenWidth * facing + GameConstants.edgeOffsets[i][0] * (1 - facing * 2) + (frameIndex - 6) * 6 * (1 - facing * 2);
          effectY = GameConstants.edgeOffsets[i][1] + (frameIndex - 6) * 6;
          phase = 1;
        } 
      } 
    } 
    frameIndex++;
    // At the end the images are freed and the next queued key is picked, with 2 checked before 0.
    // Otherwise activeKey becomes -1 and the state returns to idle.
    if (frameIndex > GameConstants.pulseFrames.length - 1) {
      frameIndex = 0;
      keyFlags[1] = 0;
      sequenceFrames = null;
      if (keyFlags[2] == 1) {
        activeKey = 2;
      } else if (keyFlags[0] == 1) {
        activeKey = 0;
      } else {
        activeKey = -1;
      } 
      animState = 0;
    } 
  }
  
  public void runExitSequence() {
    if (sequenceFrames == null)
      loadSkillImages(2, 8); 
    if (GameConstants.pulseFrames[frameIndex] < 6) {
      if (GameConstants.pulseFrames[frameIndex] == 5) {
        if (facing == 1) {
          drawDirectImage(heroImages[GameConstants.pulseFrames[frameIndex] + 7], spriteX + offsetX, spriteY + offsetY - 40, 33);
        } else {
          graphics.drawImage(heroImages[GameConstants.pulseFrames[frameIndex] + 7], spriteX + offsetX, spriteY + offsetY - 40, 33);
        } 
      } else if (facing == 1) {
        drawDirectImage(heroImages[GameConstants.pulseFrames[frameIndex] + 7], spriteX + offsetX, spriteY + offsetY - frameIndex * 4, 33);
      } else {
        graphics.drawImage(heroImages[GameConstants.pulseFrames[frameIndex] + 7], spriteX + offsetX, spriteY + offsetY - frameIndex * 4, 33);
      } 
    } else {
      if (musicOn && GameConstants.pulseFrames[frameIndex - 1] == 5) {
        if (MusicPlayer.getInstance(-1) != null)
          MusicPlayer.getInstance(-1).stop((MusicPlayer.getInstance(-1).getPlayingTrack() == 4) ? 0 : 1); 
        dialog = MusicPlayer.getInstance(4);
        dialog.play(50);
      } 
      phase = 1;
      if (facing == 1) {
        drawDirectImage(sequenceFrames[GameConstants.pulseFrames[frameIndex] - 6], spriteX + offsetX, spriteY + offsetY - 40, 33);
      } else {
        graphics.drawImage(sequenceFrames[GameConstants.pulseFrames[frameIndex] - 6], spriteX + offsetX, spriteY + offsetY - 40, 33);
      } 
      // Cycles 6 overlay frames, each shown for two ticks, centred on the screen.
      graphics.drawImage(sequenceFrames[(frameIndex - 16) / 2 % 6 + 2], screenWidth / 2, spriteY + offsetY - 10, 3);
    } 
    frameIndex++;
    // This sequence ends 12 frames before the end of pulseFrames, sooner than the other two.
    if (frameIndex > GameConstants.pulseFrames.length - 13) {
      frameIndex = 0;
      keyFlags[0] = 0;
      sequenceFrames = null;
      if (keyFlags[1] == 1) {
        activeKey = 1;
      } else if (keyFlags[2] == 1) {
        activeKey = 2;
      } else {
        activeKey = -1;
      } 
      animState = 0;
    } 
  }
  
  public void runBonusSequence() {
    if (sequenceFrames == null)
      loadSkillImages(3, 10); 
    if (GameConstants.pulseFrames[frameIndex] < 6) {
      if (GameConstants.pulseFrames[frameIndex] == 5) {
        if (facing == 1) {
          drawDirectImage(heroImages[GameConstants.pulseFrames[frameIndex] + 7], spriteX + offsetX, spriteY + offsetY - 40, 33);
        } else {
          graphics.drawImage(heroImages[GameConstants.pulseFrames[frameIndex] + 7], spriteX + offsetX, spriteY + offsetY - 40, 33);
        } 
      } else if (facing == 1) {
        drawDirectImage(heroImages[GameConstants.pulseFrames[frameIndex] + 7], spriteX + offsetX, spriteY + offsetY - frameIndex * 4, 33);
      } else {
        graphics.drawImage(heroImages[GameConstants.pulseFrames[frameIndex] + 7], spriteX + offsetX, spriteY + offsetY - frameIndex * 4, 33);
      } 
    } else {
      if (musicOn && GameConstants.pulseFrames[frameIndex - 1] == 5) {
        if (MusicPlayer.getInstance(-1) != null)
          MusicPlayer.getInstance(-1).stop((MusicPlayer.getInstance(-1).getPlayingTrack() == 4) ? 0 : 1); 
        dialog = MusicPlayer.getInstance(4);
        dialog.play(50);
      } 
      if (facing == 1) {
        drawDirectImage(sequenceFrames[GameConstants.pulseFrames[frameIndex] - 6], spriteX + offsetX, spriteY + offsetY - 40, 33);
      } else {
        graphics.drawImage(sequenceFrames[GameConstants.pulseFrames[frameIndex] - 6], spriteX + offsetX, spriteY + offsetY - 40, 33);
      } 
      for (int i = 0; i < 5; i++) {
        if (facing == 1) {
          if (GameConstants.edgeOffsets[i][1] + (frameIndex - 6) * 6 < spriteY + offsetY) {
            drawDirectImage(sequenceFrames[GameConstants.pulseFrames[frameIndex] - 6 + 2], screenWidth * facing + GameConstants.edgeOffsets[i][0] * (1 - facing * 2) + (frameIndex - 6) * 6 * (1 - facing * 2), GameConstants.edgeOffsets[i][1] + (frameIndex - 6) * 6, 33);
          } else if (GameConstants.edgeOffsets[i][1] + (frameIndex - 6) * 6 < spriteY + offsetY + 10) {
            effectTimer2 = GameConstants.spawnFrames.length - 1;
            effectX = screenWidth * facing + GameConstants.edgeOffsets[i][0] * (1 - facing * 2) + (frameIndex - 6) * 6 * (1 - facing * 2);
            effectY = GameConstants.edgeOffsets[i][1] + (frameIndex - 6) * 6;
            phase = 1;
          } 
        } else if (GameConstants.edgeOffsets[i][1] + (frameIndex - 6) * 6 < spriteY + offsetY) {
          graphics.drawImage(sequenceFrames[GameConstants.pulseFrames[frameIndex] - 6 + 2], screenWidth * facing + GameConstants.edgeOffsets[i][0] * (1 - facing * 2) + (frameIndex - 6) * 6 * (1 - facing * 2), GameConstants.edgeOffsets[i][1] + (frameIndex - 6) * 6, 33);
        } else if (GameConstants.edgeOffsets[i][1] + (frameIndex - 6) * 6 < spriteY + offsetY + 10) {
          effectTimer2 = GameConstants.spawnFrames.length - 1;
          effectX = screenWidth * facing + GameConstants.edgeOffsets[i][0] * (1 - facing * 2) + (frameIndex - 6) * 6 * (1 - facing * 2);
          effectY = GameConstants.edgeOffsets[i][1] + (frameIndex - 6) * 6;
          phase = 1;
        } 
      } 
      // The overlay appears only in the last 12 frames, cycling frames 4 to 9.
      if (frameIndex > GameConstants.pulseFrames.length - 13)
        graphics.drawImage(sequenceFrames[(frameIndex - 28) / 2 % 6 + 4], screenWidth / 2, spriteY + offsetY - 10, 3); 
    } 
    frameIndex++;
    if (frameIndex > GameConstants.pulseFrames.length - 1) {
      frameIndex = 0;
      keyFlags[2] = 0;
      sequenceFrames = null;
      // Queue order here is key 0 and then key 1.
      if (keyFlags[0] == 1) {
        activeKey = 0;
      } else if (keyFlags[1] == 1) {
        activeKey = 1;
      } else {
        activeKey = -1;
      } 
      animState = 0;
    } 
  }
  
}
