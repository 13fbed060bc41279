package Eltebex;

import app.Screen;
import app.ScreenSize;
import app.GameController;
import app.MusicPlayer;
import app.RecordSlots;
import app.util.LevelData;

import com.nokia.mid.ui.DirectGraphics;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import com.nokia.mid.ui.DirectUtils;
import java.io.DataInputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import app.util.GraphicsUtil;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import javax.microedition.lcdui.Font;

/**
 * Game screen that owns nearly all level state in static fields, so only one instance is meant to
 * be live at a time. update advances timers and logic, and paint draws the frame and runs the
 * animation state machine.
 */
public class GameWorld implements Screen, GameConstants {
  static int[] roundLimits = { 10, 12 };
  
  static int roundLimit;
  
  static int stage;
  
  public boolean musicOn = false;
  
  public boolean paused = false;
  
  byte inputAction = 4;
  
  public static final byte MODE_IDLE = 0;
  
  public static final byte MODE_RUN = 1;
  
  public static final byte MODE_JUMP = 2;
  
  public static final byte MODE_FALL = 3;
  
  public static final byte MODE_HIT = 4;
  
  public static final byte MODE_DEAD = 5;
  
  public static boolean canMoveRight = true;
  
  public static boolean canMoveLeft = true;
  
  static byte probeTile = 0;
  
  static byte probeFrontTile = 0;
  
  static byte tileLeft = 0;
  
  static byte tileRight = 0;
  
  static int probeTileX = 0;
  
  static int probeTileY = 0;
  
  static int gutIndex;
  
  static int iconFrame;
  
  static String hintText;
  
  static String[] messageLines;
  
  static boolean storyShowing;
  
  static boolean finished;
  
  static boolean gameEnded;
  
  static boolean timeUp;
  
  static boolean pauseMenuOpen;
  
  static boolean hudVisible;
  
  static boolean resumeSavedGame;
  
  static boolean skipHeroImages;
  
  static boolean leverPressed;
  
  static boolean energyDeath;
  
  static boolean endingMode;
  
  static int savedTime;
  
  static int endingStep;
  
  static int endingTimer;
  
  static int roundCount;
  
  static int shakeTimer;
  
  static int winTextX;
  
  static int loadStep;
  
  static int tileWidth = 16;
  
  static int tileHeight = 16;
  
  static int speedX;
  
  static int jumpKind;
  
  static int speedFactor;
  
  static int level = 1;
  
  static int screenWidth;
  
  static int screenHeight;
  
  static int mapWidth;
  
  static int mapHeight;
  
  static byte[][] mapTiles;
  
  static byte[][] frontLayer;
  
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
  
  static int scrollMargin = 4;
  
  static boolean frameReady;
  
  static boolean onGround;
  
  static int jumpTimer;
  
  static int jumpStep;
  
  static int jumpFxY;
  
  static int speedY;
  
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
  
  static Image[] tileImages;
  
  static Image[] enemy1Images;
  
  static int exitCount;
  
  static int[][] exits;
  
  static int timeItemCount;
  
  static int[][] timeItems;
  
  static int speedItemCount;
  
  static int[][] speedItems;
  
  static int energyItemCount;
  
  static int[][] energyItems;
  
  static int skill1ItemCount;
  
  static int[][] skill1Items;
  
  static int skill2ItemCount;
  
  static int[][] skill2Items;
  
  static int skill3ItemCount;
  
  static int[][] skill3Items;
  
  static int slideCount;
  
  static int[][] slides;
  
  static int enemy1Count;
  
  static int[][] enemies1;
  
  static Image[] enemy2Images;
  
  static int enemy2Count;
  
  static int[][] enemies2;
  
  static Image[] enemy3Images;
  
  static int enemy3Count;
  
  static int[][] enemies3;
  
  static Image[] enemy4Images;
  
  static int enemy4Count;
  
  static int boss1Count;
  
  static int boss2Count;
  
  static int[][] enemies4;
  
  static Image[] boss1Images;
  
  static int[] boss1;
  
  static Image[] boss2Images;
  
  static int bossVariant;
  
  static int[] boss2;
  
  static int activeCount;
  
  static int[][] spikeStrips;
  
  static int spikeStripCount;
  
  static int[][] bridges;
  
  static int bridgeCount;
  
  static int[][] levers;
  
  static int leverCount;
  
  static Image leverImage;
  
  static Image titleImage;
  
  static Image buttonImage;
  
  static Image[] boxFrames;
  
  static Image[] itemFrames;
  
  static Image[] groundFrames;
  
  static Image[] heroImages;
  
  static Image[] deadImages;
  
  static int deathType;
  
  static Image[] climbImages;
  
  static Image[] effectFrames;
  
  static int climbX;
  
  static Image hitImage;
  
  static Image[] armImages;
  
  static Image[] loadingImages;
  
  static Image topBackdrop;
  
  static Image bottomBackdrop;
  
  static Image[] stateBarImages;
  
  static Image[] popMenuImages;
  
  static Image[] skillImages;
  
  static Image[] digitImages;
  
  static Image[] bubbleFrames;
  
  static Image overlayImage;
  
  static String nextLabel;
  
  static Image cloudImage;
  
  static Image[] dialogFrames;
  
  static Image[] trailImages;
  
  static Image[] dialogArrowImages;
  
  static Image[] hintFrames;
  
  static Image[] debrisFrames;
  
  static int[] skillFlags;
  
  static int activeSkill;
  
  static int blinkTimer;
  
  static int flashCounter;
  
  static int bubbleAnimIdx;
  
  static int trailIndex;
  
  static int introFrame;
  
  static int animState;
  
  static boolean hitActive;
  
  static byte attackType;
  
  static int facing;
  
  static int spriteBase;
  
  static int alertLevel;
  
  static int strength;
  
  static int direction;
  
  static int frameCount;
  
  static int energy;
  
  static int secondsLeft;
  
  static int clockTimer;
  
  static int stateTimer;
  
  static int bannerTimer;
  
  static int menuIndex;
  
  static int gameMode;
  
  static RecordSlots recordStore;
  
  static int airTime;
  
  static int slideEndX;
  
  static int drawX;
  
  static int drawY;
  
  static int dialogX;
  
  static int tipAnimIdx;
  
  static boolean showTip;
  
  static int hintId;
  
  static int effectFramesLeft;
  
  static int spikeAnimIdx;
  
  static int itemBlinkIdx;
  
  static int delayTimer;
  
  static int effectX;
  
  static int effectY;
  
  static Graphics graphics;
  
  static Image backBuffer;
  
  static Graphics backBufferGfx;
  
  static DirectGraphics directGfx;
  
  static boolean needsRedraw;
  
  static int bufferSlackY;
  
  static int bufferWidth;
  
  static int bufferHeight;
  
  static int tileColumns;
  
  static int tileRow;
  
  static int attackDamage;
  
  static int backgroundColor;
  
  static int animIndex;
  
  static int phase;
  
  static int anchorY;
  
  static int anchorX;
  
  static int targetX;
  
  static int targetY;
  
  static int panHoldTime;
  
  static int phaseTimer;
  
  static int scrollSpeed;
  
  static boolean cameraAtTarget;
  
  static int letterboxSize;
  
  static int actionType;
  
  static int actionIndex;
  
  static boolean flashing;
  
  static Image flashImage;
  
  static int flashX;
  
  static int flashY;
  
  static int flashFrame;
  
  static Image[] creditImages;
  
  static Image summaryImage;
  
  static int rankRow;
  
  static int tallyTotal;
  
  static int screenState;
  
  static int dialogPhase;
  
  static boolean dialogOpen;
  
  static int dialogHalfWidth;
  
  static int dialogHalfHeight;
  
  static int lineTimer;
  
  static int lineIndex;
  
  static int pointsCounter;
  
  static int dialogTimer;
  
  static Vector lines;
  
  static int dialogHeight = 20;
  
  static int iconGap = 28;
  
  static int borderWidth = 3;
  
  static int frameIndex;
  
  static byte[][] backdrop;
  
  static Image[] backgroundImages;
  
  static boolean armEffectOn;
  
  static int armEffectBase;
  
  static int effectStep;
  
  LevelData levelData;
  
  static int initialEnemies;
  
  static int[] spawnSchedule;
  
  static byte spawnIndex;
  
  static int spawnTimer;
  
  static int[][] hints;
  
  static int hintCount;
  
  static int hintIndex;
  
  static int pauseMenuIndex;
  
  static Image[] bossIconImages;
  
  static int lastProgress;
  
  static int progressFrame;
  
  static boolean fxActive;
  
  static int fxType;
  
  static int fxTimer;
  
  static boolean exitBlocked;
  
  static int clipHalfSize;
  
  MusicPlayer musicPlayer;
  
  int prevTileX0;
  
  int offsetX2;
  
  int offsetY2;
  
  int prevTileY1;
    static int[][] cellGrid;
    static int flagAnimIdx;
    static byte tileTwoBelow = 0;
    static byte tileTwoAside = 0;
    static int storyY, storyTicks;
    static int wobble, animTick;
    static int cycleIndex;
    static int auxValue;
    static String hintString;
    static int hintDelay;
    static int musicId2;
    static Image[] gameCompleteImages;
	static String gutLines[];
	static int lives;
	static int timeLeft;
	int prevTileX1;
	int prevTileY0;
    static int animFrame;
  
  public GameWorld(int gameMode, RecordSlots recordStore, LevelData levelData) {
    stage = 1;
    GameWorld.gameMode = gameMode;
    GameWorld.recordStore = recordStore;
    this.levelData = levelData;
    // gameMode is used as a 1-based index into roundLimits, so only 1 and 2 are valid here. Any
    // other value throws ArrayIndexOutOfBoundsException.
    roundLimit = roundLimits[GameWorld.gameMode - 1];
    screenWidth = ScreenSize.width;
    screenHeight = ScreenSize.height;
    skillFlags = new int[3];
    activeSkill = -1;
    // screen size plus a two-tile margin, rounded down to whole tiles
    bufferWidth = screenWidth + tileWidth * 2 & ~(tileWidth - 1);
    // Same rounding as the width: adds two tiles and clears the low bits, so tileHeight must stay
    // a power of two. Example: height 208 with 16-pixel tiles gives 240, 15 rows.
    bufferHeight = screenHeight + tileHeight * 2 & ~(tileHeight - 1);
    tileColumns = bufferWidth / tileWidth;
    tileRow = bufferHeight / tileHeight;
    // Vertical pixel slack between the buffer and the screen once the whole spare tiles are
    // removed. Example: buffer 240, screen 208 gives 240 - 2*16 - 208 = 0. With screen 200 it
    // gives 240 - 2*16 - 200 = 8.
    bufferSlackY = bufferHeight - (bufferHeight - screenHeight) / tileHeight * tileHeight - screenHeight;
    frameCount = 0;
    loadStep = 0;
    pauseMenuIndex = 0;
    savedScore = 0;
    gameEnded = false;
    // Stops any track still playing from the previous screen.
    if (MusicPlayer.getInstance(-1) != null)
      MusicPlayer.getInstance(-1).stop(1); 
  }
  
  /**
   * Runs only when paint has consumed the previous step (frameReady is false) and after the first
   * three painted frames. This keeps logic and drawing in lockstep at one update per paint.
   */
  public void update(long elapsed) {
    if (!frameReady && frameCount > 2) {
      if (!pauseMenuOpen && !timeUp && !finished && !gameEnded) {
        if (dialogOpen) {
          // Elapsed time builds up, and a new dialog line comes every 5 seconds. The extra
          // increment inside skips a second line, and once the lines run out the dialog closes
          // through dialogPhase 2.
          lineTimer += elapsed;
          if (lineTimer > 5000) {
            lineTimer = 0;
            lineIndex++;
            if (lines != null)
              if (lineIndex < lines.size() - 1) {
                lineIndex++;
              } else {
                lineIndex = 0;
                dialogPhase = 2;
                lines = null;
              }  
          } 
        } else if (phase == 0 && !endingMode) {
          // Counts down secondsLeft once per accumulated second of normal play. When it reaches zero,
          // the result depends on gameMode: mode 1 ends the level and other modes go to the finish
          // screen.
          clockTimer += elapsed;
          if (clockTimer >= 1000) {
            if (secondsLeft > 0) {
              secondsLeft--;
            } else if (gameMode == 1) {
              timeUp = true;
            } else {
              gameEnded = true;
            } 
            clockTimer = 0;
          } 
        } 
        if (endingMode && endingStep == 1) {
          endingTimer += elapsed;
          // The ending walk lasts 8 seconds, then moves on and adds one second.
          if (endingTimer > 8000) {
            endingStep++;
            secondsLeft++;
            endingTimer = 0;
            overlayImage = null;
          } 
        } 
        // One-shot delay. When it expires speedFactor is set to 1, and it clamps to zero so it does
        // not fire again.
        if (delayTimer > 0) {
          delayTimer -= elapsed;
          if (delayTimer <= 0) {
            speedFactor = 1;
            delayTimer = 0;
          } 
        } 
        if (hudVisible) {
          bannerTimer += elapsed;
          if (bannerTimer > 5000) {
            bannerTimer = 0;
            hudVisible = false;
          } 
        } 
        // Normal gameplay logic runs only outside cutscene phases, dialogs and the ending. Phase 1
        // plays a sequence and phase 2 pans the camera.
        if (phase == 0 && !dialogOpen && !endingMode && pauseMenuIndex == 0) {
          movePlayer();
          tickMotion();
          updateBonusPayout();
          handleInput();
        } else {
          if (phase == 1)
            shakeCamera(); 
          // Panning starts only after the letterbox bars have fully grown to 40 pixels, which
          // paint does in steps of 2.
          if (phase == 2 && letterboxSize >= 40) {
            cameraAtTarget = approachTarget();
            if (cameraAtTarget) {
              phaseTimer += elapsed;
              if (phaseTimer > panHoldTime) {
                targetX = anchorX;
                targetY = anchorY;
                phaseTimer = 0;
              } 
              // Once the pan has lingered for 1.5 seconds, the pending grab is applied to the
              // chosen entry and then cleared, so it happens only once.
              if (phaseTimer > 1500 && actionType != 0) {
                if (actionType == 1) {
                  spikeStrips[actionIndex][2] = 1;
                } else if (actionType == 2) {
                  bridges[actionIndex][2] = 1;
                  extendBridge(actionIndex);
                } else {
                  slides[actionIndex][2] = 3;
                }  
                actionType = 0;
              } 
            } 
            // When the camera reaches the anchor, the sprite returns to the left edge, six and a
            // half tiles above the bottom, and normal play resumes.
            if (camX == anchorX && camY == anchorY) {
              spriteX = 0;
              spriteY = screenHeight - 6 * tileHeight - tileHeight / 2;
              phase = 0;
              panHoldTime = 0;
              cameraAtTarget = false;
            } 
          } 
        } 
      } else if (finished) {
        stateTimer += elapsed;
        if (stateTimer > 20000) {
          finished = false;
          creditImages = null;
          summaryImage = null;
          nextLabel = null;
          advanceStage();
          stateTimer = 0;
        } 
      } else if (timeUp) {
        stateTimer += elapsed;
        if (stateTimer > 1000) {
          stateTimer = 0;
          resetLevel();
          loadStageMap();
          timeUp = false;
          overlayImage = null;
        } 
      } else if (gameEnded) {
        stateTimer += elapsed;
        // The finish screen waits 5 seconds before stage 11 and 50 seconds from stage 11 on. It
        // then returns to the menu and frees images.
        if (stateTimer > 5000 && stage < 11 || stateTimer > 50000) {
          stateTimer = 0;
          GameController.instance.setState(GameController.STATE_MENU);
          releaseResources(0);
          pauseMenuOpen = false;
          overlayImage = null;
          topBackdrop = null;
          bottomBackdrop = null;
          gameEnded = false;
        } 
      } 
      // Marks this step as ready for paint, which clears the flag after drawing.
      frameReady = true;
    } 
  }
  
  /**
   * Drawing is gated by loadStep reaching 100 and by a pending update. The first frames, up to
   * frameCount 3, show the loading or credits view instead.
   */
  public void paint(Graphics g) {
    graphics = g;
    if (loadStep == 100 && frameReady) {
      if (pauseMenuOpen) {
        drawPauseMenu();
      } else if (!timeUp && !finished && !gameEnded) {
        drawTiledBackground(camX, camY);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        drawSlides();
        // In the ending the world and enemy passes are skipped, and only the scene, HUD and
        // effects are drawn.
        if (!endingMode) {
          updateWorld();
          updateEnemies1();
          updateEnemies2();
          updateEnemies4();
          updateEnemies3();
          updateBoss1();
          updateBoss2();
        } 
        updateScene();
        if (gameMode == 2)
          updateSpawns(); 
        runStateMachine();
        drawHud();
        drawEffect();
        drawFlash();
        drawEnemiesLeftNotice();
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
      } else if (timeUp) {
        drawTimeout();
      } else if (finished) {
        drawStageResults();
      } else if (gameEnded) {
        drawWinScreen();
      } 
      frameReady = false;
    } 
    if (frameCount <= 3)
      if (storyShowing) {
        if (hintText == null) {
          hintText = levelData.get("MyGame.Gut");
          nextLabel = levelData.get("MyGame.GutSelect");
        } 
        drawStory(g, hintText);
      } else {
        drawLoadingScreen();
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
        drawTrail();
        drawLanding();
        break;
      case 1:
        drawTrail();
        drawStepFrame();
        break;
      case 3:
        updateClimb();
        break;
      case 4:
        hudVisible = true;
        drawHit();
        break;
      case 5:
        drawDeath();
        break;
      case 6:
        hudVisible = true;
        if (armEffectOn)
          drawAttackEffect(); 
        if (level == 1) {
          drawAttackLevel1();
        } else if (level == 2) {
          drawAttackLevel2();
        } else if (level == 3) {
          drawAttackLevel3();
        } else {
          drawAttackLevel4();
        } 
        // Once the sequence returns to state 0, attackDamage goes back to 100, meaning not set.
        if (animState == 0)
          attackDamage = 100; 
        break;
      case 9:
        drawTrail();
        drawDodge();
        break;
      case 0:
        speedX = 0;
        hitActive = true;
        drawWithWeapon();
        break;
      case 2:
        drawJump();
        break;
      case -2:
        drawFall();
        break;
      case 8:
        // airTime counts down once per frame. When it goes below zero the sprite drops back to the
        // idle weapon pose.
        if (airTime >= 0) {
          updateSlide();
        } else {
          animState = 0;
          speedX = 0;
          drawWithWeapon();
        } 
        airTime--;
        break;
      case 7:
        hudVisible = true;
        if (activeSkill == 0) {
          runSkill1Sequence();
        } else if (activeSkill == 1) {
          runSkill2Sequence();
        } else if (activeSkill == 2) {
          runSkill3Sequence();
        } 
        break;
      case 10:
        hudVisible = true;
        updateRevive();
        break;
    } 
  }
  
  public void drawTrail() {
    // Offset of plus or minus 15 pixels on the side set by facing: facing 1 gives +15 and facing 0
    // gives -15. The frame index wraps over tailFrames.
    graphics.drawImage(trailImages[GameConstants.tailFrames[trailIndex]], spriteX + offsetX + (2 * facing - 1) * 15, spriteY + offsetY, 33);
    trailIndex++;
    if (trailIndex > GameConstants.tailFrames.length - 1)
      trailIndex = 0; 
  }
  
  public void drawDodge() {
    if (facing == 1) {
      drawFlippedImage(heroImages[GameConstants.dodgeFrames[frameIndex]], spriteX + offsetX, spriteY + offsetY, 33);
    } else {
      graphics.drawImage(heroImages[GameConstants.dodgeFrames[frameIndex]], spriteX + offsetX, spriteY + offsetY, 33);
    } 
    // Samples the tile one tile ahead of the sprite in its facing direction. Shifting by 4 assumes
    // 16-pixel tiles.
    probeTileX = camX + spriteX + offsetX - tileWidth * (1 - 2 * facing) >> 4;
    probeTileY = camY + spriteY + offsetY - tileHeight / 2 >> 4;
    probeTile = getTileAt(1);
    probeFrontTile = getTileAt(2);
    // Certain tile ranges stop the fly-in at once. Otherwise speedX changes by 4 per frame toward
    // plus or minus 8, following facing.
    if (probeTile > 22 && probeTile < 26 || probeFrontTile > 75 && probeFrontTile < 78) {
      animState = 0;
      speedX = 0;
    } else if (facing == 0) {
      if (speedX > -8)
        speedX -= 4; 
    } else if (speedX < 8) {
      speedX += 4;
    } 
    frameIndex++;
    if (frameIndex > GameConstants.dodgeFrames.length - 1) {
      frameIndex = 0;
      animState = 0;
    } 
  }
  
  /**
   * Multi-frame key sequence driven by skillFrames. Frame values below 6 index heroImages + 7, and
   * values of 6 or more index the loaded skillImages.
   */
  public void runSkill2Sequence() {
    if (skillImages == null)
      loadSkillImages(1, 4); 
    if (GameConstants.skillFrames[frameIndex] < 6) {
      if (GameConstants.skillFrames[frameIndex] == 5) {
        if (facing == 1) {
          drawFlippedImage(heroImages[GameConstants.skillFrames[frameIndex] + 7], spriteX + offsetX, spriteY + offsetY - 40, 33);
        } else {
          graphics.drawImage(heroImages[GameConstants.skillFrames[frameIndex] + 7], spriteX + offsetX, spriteY + offsetY - 40, 33);
        } 
      } else if (facing == 1) {
        drawFlippedImage(heroImages[GameConstants.skillFrames[frameIndex] + 7], spriteX + offsetX, spriteY + offsetY - frameIndex * 4, 33);
      } else {
        graphics.drawImage(heroImages[GameConstants.skillFrames[frameIndex] + 7], spriteX + offsetX, spriteY + offsetY - frameIndex * 4, 33);
      } 
    } else {
      // When the sprite first crosses from frame value 5, any other track stops and track 4
      // starts.
      if (musicOn && GameConstants.skillFrames[frameIndex - 1] == 5) {
        if (MusicPlayer.getInstance(-1) != null)
          MusicPlayer.getInstance(-1).stop((MusicPlayer.getInstance(-1).getPlayingTrack() == MusicPlayer.TRACK_SKILL) ? 0 : 1); 
        musicPlayer = MusicPlayer.getInstance(MusicPlayer.TRACK_SKILL);
        musicPlayer.play(50);
      } 
      if (facing == 1) {
        drawFlippedImage(skillImages[GameConstants.skillFrames[frameIndex] - 6], spriteX + offsetX, spriteY + offsetY - 40, 33);
      } else {
        graphics.drawImage(skillImages[GameConstants.skillFrames[frameIndex] - 6], spriteX + offsetX, spriteY + offsetY - 40, 33);
      } 
      // Five falling pieces start from edgeOffsets and drop 6 pixels per frame. A piece that
      // reaches within 10 pixels below the sprite starts the spawn effect and phase 1.
      for (int i = 0; i < 5; i++) {
        if (facing == 1) {
          if (GameConstants.edgeOffsets[i][1] + (frameIndex - 6) * 6 < spriteY + offsetY) {
            drawFlippedImage(skillImages[GameConstants.skillFrames[frameIndex] - 6 + 2], screenWidth * facing + GameConstants.edgeOffsets[i][0] * (1 - facing * 2) + (frameIndex - 6) * 6 * (1 - facing * 2), GameConstants.edgeOffsets[i][1] + (frameIndex - 6) * 6, 33);
          } else if (GameConstants.edgeOffsets[i][1] + (frameIndex - 6) * 6 < spriteY + offsetY + 10) {
            effectFramesLeft = GameConstants.hitEffectFrames.length - 1;
            effectX = screenWidth * facing + GameConstants.edgeOffsets[i][0] * (1 - facing * 2) + (frameIndex - 6) * 6 * (1 - facing * 2);
            effectY = GameConstants.edgeOffsets[i][1] + (frameIndex - 6) * 6;
            phase = 1;
          } 
        } else if (GameConstants.edgeOffsets[i][1] + (frameIndex - 6) * 6 < spriteY + offsetY) {
          graphics.drawImage(skillImages[GameConstants.skillFrames[frameIndex] - 6 + 2], screenWidth * facing + GameConstants.edgeOffsets[i][0] * (1 - facing * 2) + (frameIndex - 6) * 6 * (1 - facing * 2), GameConstants.edgeOffsets[i][1] + (frameIndex - 6) * 6, 33);
        } else if (GameConstants.edgeOffsets[i][1] + (frameIndex - 6) * 6 < spriteY + offsetY + 10) {
          effectFramesLeft = GameConstants.hitEffectFrames.length - 1;
          effectX = screenWidth * facing + GameConstants.edgeOffsets[i][0] * (1 - facing * 2) + (frameIndex - 6) * 6 * (1 - facing * 2);
          effectY = GameConstants.edgeOffsets[i][1] + (frameIndex - 6) * 6;
          phase = 1;
        } 
      } 
    } 
    frameIndex++;
    // At the end the images are freed and the next queued key is picked, with 2 checked before 0.
    // Otherwise activeSkill becomes -1 and the state returns to idle.
    if (frameIndex > GameConstants.skillFrames.length - 1) {
      frameIndex = 0;
      skillFlags[1] = 0;
      skillImages = null;
      if (skillFlags[2] == 1) {
        activeSkill = 2;
      } else if (skillFlags[0] == 1) {
        activeSkill = 0;
      } else {
        activeSkill = -1;
      } 
      animState = 0;
    } 
  }
  
  public void runSkill1Sequence() {
    if (skillImages == null)
      loadSkillImages(2, 8); 
    if (GameConstants.skillFrames[frameIndex] < 6) {
      if (GameConstants.skillFrames[frameIndex] == 5) {
        if (facing == 1) {
          drawFlippedImage(heroImages[GameConstants.skillFrames[frameIndex] + 7], spriteX + offsetX, spriteY + offsetY - 40, 33);
        } else {
          graphics.drawImage(heroImages[GameConstants.skillFrames[frameIndex] + 7], spriteX + offsetX, spriteY + offsetY - 40, 33);
        } 
      } else if (facing == 1) {
        drawFlippedImage(heroImages[GameConstants.skillFrames[frameIndex] + 7], spriteX + offsetX, spriteY + offsetY - frameIndex * 4, 33);
      } else {
        graphics.drawImage(heroImages[GameConstants.skillFrames[frameIndex] + 7], spriteX + offsetX, spriteY + offsetY - frameIndex * 4, 33);
      } 
    } else {
      if (musicOn && GameConstants.skillFrames[frameIndex - 1] == 5) {
        if (MusicPlayer.getInstance(-1) != null)
          MusicPlayer.getInstance(-1).stop((MusicPlayer.getInstance(-1).getPlayingTrack() == MusicPlayer.TRACK_SKILL) ? 0 : 1); 
        musicPlayer = MusicPlayer.getInstance(MusicPlayer.TRACK_SKILL);
        musicPlayer.play(50);
      } 
      phase = 1;
      if (facing == 1) {
        drawFlippedImage(skillImages[GameConstants.skillFrames[frameIndex] - 6], spriteX + offsetX, spriteY + offsetY - 40, 33);
      } else {
        graphics.drawImage(skillImages[GameConstants.skillFrames[frameIndex] - 6], spriteX + offsetX, spriteY + offsetY - 40, 33);
      } 
      // Cycles 6 overlay frames, each shown for two ticks, centred on the screen.
      graphics.drawImage(skillImages[(frameIndex - 16) / 2 % 6 + 2], screenWidth / 2, spriteY + offsetY - 10, 3);
    } 
    frameIndex++;
    // This sequence ends 12 frames before the end of skillFrames, sooner than the other two.
    if (frameIndex > GameConstants.skillFrames.length - 13) {
      frameIndex = 0;
      skillFlags[0] = 0;
      skillImages = null;
      if (skillFlags[1] == 1) {
        activeSkill = 1;
      } else if (skillFlags[2] == 1) {
        activeSkill = 2;
      } else {
        activeSkill = -1;
      } 
      animState = 0;
    } 
  }
  
  public void runSkill3Sequence() {
    if (skillImages == null)
      loadSkillImages(3, 10); 
    if (GameConstants.skillFrames[frameIndex] < 6) {
      if (GameConstants.skillFrames[frameIndex] == 5) {
        if (facing == 1) {
          drawFlippedImage(heroImages[GameConstants.skillFrames[frameIndex] + 7], spriteX + offsetX, spriteY + offsetY - 40, 33);
        } else {
          graphics.drawImage(heroImages[GameConstants.skillFrames[frameIndex] + 7], spriteX + offsetX, spriteY + offsetY - 40, 33);
        } 
      } else if (facing == 1) {
        drawFlippedImage(heroImages[GameConstants.skillFrames[frameIndex] + 7], spriteX + offsetX, spriteY + offsetY - frameIndex * 4, 33);
      } else {
        graphics.drawImage(heroImages[GameConstants.skillFrames[frameIndex] + 7], spriteX + offsetX, spriteY + offsetY - frameIndex * 4, 33);
      } 
    } else {
      if (musicOn && GameConstants.skillFrames[frameIndex - 1] == 5) {
        if (MusicPlayer.getInstance(-1) != null)
          MusicPlayer.getInstance(-1).stop((MusicPlayer.getInstance(-1).getPlayingTrack() == MusicPlayer.TRACK_SKILL) ? 0 : 1); 
        musicPlayer = MusicPlayer.getInstance(MusicPlayer.TRACK_SKILL);
        musicPlayer.play(50);
      } 
      if (facing == 1) {
        drawFlippedImage(skillImages[GameConstants.skillFrames[frameIndex] - 6], spriteX + offsetX, spriteY + offsetY - 40, 33);
      } else {
        graphics.drawImage(skillImages[GameConstants.skillFrames[frameIndex] - 6], spriteX + offsetX, spriteY + offsetY - 40, 33);
      } 
      for (int i = 0; i < 5; i++) {
        if (facing == 1) {
          if (GameConstants.edgeOffsets[i][1] + (frameIndex - 6) * 6 < spriteY + offsetY) {
            drawFlippedImage(skillImages[GameConstants.skillFrames[frameIndex] - 6 + 2], screenWidth * facing + GameConstants.edgeOffsets[i][0] * (1 - facing * 2) + (frameIndex - 6) * 6 * (1 - facing * 2), GameConstants.edgeOffsets[i][1] + (frameIndex - 6) * 6, 33);
          } else if (GameConstants.edgeOffsets[i][1] + (frameIndex - 6) * 6 < spriteY + offsetY + 10) {
            effectFramesLeft = GameConstants.hitEffectFrames.length - 1;
            effectX = screenWidth * facing + GameConstants.edgeOffsets[i][0] * (1 - facing * 2) + (frameIndex - 6) * 6 * (1 - facing * 2);
            effectY = GameConstants.edgeOffsets[i][1] + (frameIndex - 6) * 6;
            phase = 1;
          } 
        } else if (GameConstants.edgeOffsets[i][1] + (frameIndex - 6) * 6 < spriteY + offsetY) {
          graphics.drawImage(skillImages[GameConstants.skillFrames[frameIndex] - 6 + 2], screenWidth * facing + GameConstants.edgeOffsets[i][0] * (1 - facing * 2) + (frameIndex - 6) * 6 * (1 - facing * 2), GameConstants.edgeOffsets[i][1] + (frameIndex - 6) * 6, 33);
        } else if (GameConstants.edgeOffsets[i][1] + (frameIndex - 6) * 6 < spriteY + offsetY + 10) {
          effectFramesLeft = GameConstants.hitEffectFrames.length - 1;
          effectX = screenWidth * facing + GameConstants.edgeOffsets[i][0] * (1 - facing * 2) + (frameIndex - 6) * 6 * (1 - facing * 2);
          effectY = GameConstants.edgeOffsets[i][1] + (frameIndex - 6) * 6;
          phase = 1;
        } 
      } 
      // The overlay appears only in the last 12 frames, cycling frames 4 to 9.
      if (frameIndex > GameConstants.skillFrames.length - 13)
        graphics.drawImage(skillImages[(frameIndex - 28) / 2 % 6 + 4], screenWidth / 2, spriteY + offsetY - 10, 3); 
    } 
    frameIndex++;
    if (frameIndex > GameConstants.skillFrames.length - 1) {
      frameIndex = 0;
      skillFlags[2] = 0;
      skillImages = null;
      // Queue order here is key 0 and then key 1.
      if (skillFlags[0] == 1) {
        activeSkill = 0;
      } else if (skillFlags[1] == 1) {
        activeSkill = 1;
      } else {
        activeSkill = -1;
      } 
      animState = 0;
    } 
  }

    /**
     * Draws the fixed frame heroImages[20] and pushes speedX toward the facing side in steps of 4.
     * Starting from 0, orientation 1 gives -4, then -8, then holds at -8. Orientation 0 goes +4,
     * +8 and holds.
     */
    public void drawFall() {
        if (this.facing == 1) {
            drawFlippedImage(this.heroImages[20], this.spriteX + this.offsetX, this.spriteY + this.offsetY, 33);
        } else {
            graphics.drawImage(this.heroImages[20], this.spriteX + this.offsetX, this.spriteY + this.offsetY, 33);
        }
        if (this.facing == 1) {
            // The check runs before the step, so the cap only works when the velocity starts at a
            // multiple of 4. From -6 it would reach -10.
            if (this.speedX > -8) {
                this.speedX -= 4;
            }
        } else if (this.speedX < 8) {
            this.speedX += 4;
        }
    }

    /**
     * Advances before drawing, so frame 0 of track is shown only once the index wraps. On wrap the
     * animation falls back to state 0 and jumpKind is set to 1.
     */
    public void drawLanding() {
        this.frameIndex++;
        if (this.frameIndex > (this.landingFrames.length - 1)) {
            this.frameIndex = 0;
            this.animState = 0;
            this.jumpKind = 1;
        }
        if (this.facing == 1) {
            drawFlippedImage(this.heroImages[this.landingFrames[this.frameIndex]], this.spriteX + this.offsetX, this.spriteY + this.offsetY, 33);
        } else {
            graphics.drawImage(this.heroImages[this.landingFrames[this.frameIndex]], this.spriteX + this.offsetX, this.spriteY + this.offsetY, 33);
        }
    }

    /**
     * Does nothing when arm is not loaded, and frameIndex is then left untouched. The overlay is
     * drawn only when level > 1. It sits 13 px toward the back of the body: -13 with
     * RIGHT anchor when mirrored, +13 with LEFT anchor otherwise. Size 4 lifts it a further 6 px.
     */
    public void drawWithWeapon() {
        if (this.armImages != null) {
            this.armEffectOn = false;
            this.frameIndex++;
            // armBobOffsets is indexed with the same frameIndex as standFrames. It must be at least
            // as long as standFrames.
            if (this.frameIndex > (this.standFrames.length - 1)) {
                this.frameIndex = 0;
            }
            if (this.facing == 1) {
                drawFlippedImage(this.heroImages[this.standFrames[this.frameIndex]], this.spriteX + this.offsetX, this.spriteY + this.offsetY, 33);
                if (this.level > 1) {
                    if (this.level == 4) {
                        drawFlippedImage(this.armImages[0], (this.spriteX + this.offsetX) - 13, ((this.spriteY + this.offsetY) - this.armBobOffsets[this.frameIndex]) - 6, 40);
                    } else {
                        drawFlippedImage(this.armImages[0], (this.spriteX + this.offsetX) - 13, (this.spriteY + this.offsetY) - this.armBobOffsets[this.frameIndex], 40);
                    }
                }
            } else {
                graphics.drawImage(this.heroImages[this.standFrames[this.frameIndex]], this.spriteX + this.offsetX, this.spriteY + this.offsetY, 33);
                if (this.level > 1) {
                    if (this.level == 4) {
                        graphics.drawImage(this.armImages[0], (this.spriteX + this.offsetX) + 13, ((this.spriteY + this.offsetY) - this.armBobOffsets[this.frameIndex]) - 6, 36);
                    } else {
                        graphics.drawImage(this.armImages[0], (this.spriteX + this.offsetX) + 13, (this.spriteY + this.offsetY) - this.armBobOffsets[this.frameIndex], 36);
                    }
                }
            }
        }
    }

    /**
     * Draws before advancing, unlike drawLanding. The table entry is offset by 1 into heroImages.
     */
    public void drawStepFrame() {
        if (this.facing == 1) {
            drawFlippedImage(this.heroImages[this.walkFrames[this.frameIndex] + 1], this.spriteX + this.offsetX, this.spriteY + this.offsetY, 33);
        } else {
            graphics.drawImage(this.heroImages[this.walkFrames[this.frameIndex] + 1], this.spriteX + this.offsetX, this.spriteY + this.offsetY, 33);
        }
        this.frameIndex++;
        if (this.frameIndex > (this.walkFrames.length - 1)) {
            this.frameIndex = 0;
        }
    }

    /**
     * Horizontal velocity is zeroed for the whole sequence. Dead frames load lazily, with variant
     * deathType % 3, and are released on the last frame. The next run reloads them, possibly as
     * another variant.
     */
    public void drawDeath() {
        this.speedX = 0;
        if (this.deadImages == null) {
            loadDeadImages(this.deathType % 3);
        }
        if (this.deathType == 0) {
            // Frame value 2 adds an overlay from dyingRiseOffsets at frameIndex - 6. The table must
            // map 2 only at indices of 6 or more, or the index goes negative.
            if (this.dyingFrames[this.frameIndex] == 2) {
                if (this.facing == 1) {
                    drawFlippedImage(this.deadImages[3], this.spriteX + this.offsetX, (this.spriteY + this.offsetY) - this.dyingRiseOffsets[this.frameIndex - 6], 33);
                } else {
                    graphics.drawImage(this.deadImages[3], this.spriteX + this.offsetX, (this.spriteY + this.offsetY) - this.dyingRiseOffsets[this.frameIndex - 6], 33);
                }
            }
            if (this.facing == 1) {
                drawFlippedImage(this.deadImages[this.dyingFrames[this.frameIndex]], this.spriteX + this.offsetX, this.spriteY + this.offsetY, 33);
            } else {
                graphics.drawImage(this.deadImages[this.dyingFrames[this.frameIndex]], this.spriteX + this.offsetX, this.spriteY + this.offsetY, 33);
            }
        } else {
            // Only frame values 0 and 1 are drawn in this branch. The image comes from a double
            // lookup, dyingFrames[frame]. Sub-states 3 and up shift the sprite by one tile width, e.g.
            // +16 px with the default tileWidth.
            int frame = this.dyingFrames[this.frameIndex];
            if (frame < 2) {
                int halfMe = 0;
                if (this.deathType >= 3) {
                    halfMe = this.tileWidth;
                    if (this.facing == 1) {
                        drawFlippedImage(this.deadImages[this.dyingFrames[frame]], (this.spriteX + this.offsetX) + halfMe, this.spriteY + this.offsetY, 33);
                    } else {
                        graphics.drawImage(this.deadImages[this.dyingFrames[frame]], (this.spriteX + this.offsetX) + halfMe, this.spriteY + this.offsetY, 33);
                    }
                } else if (this.facing == 1) {
                    drawFlippedImage(this.deadImages[this.dyingFrames[frame]], (this.spriteX + this.offsetX) + halfMe, this.spriteY + this.offsetY, 33);
                } else {
                    graphics.drawImage(this.deadImages[this.dyingFrames[frame]], (this.spriteX + this.offsetX) + halfMe, this.spriteY + this.offsetY, 33);
                }
            }
        }
        this.frameIndex++;
        // On wrap, gameScreen 1 either moves to state 10 when energyDeath is set or restarts the
        // level. Any other screen just flags gameEnded for the caller.
        if (this.frameIndex > (this.dyingFrames.length - 1)) {
            this.frameIndex = 0;
            if (this.gameMode == 1) {
                if (this.energyDeath) {
                    this.animState = 10;
                } else {
                    resetLevel();
                }
            } else {
                this.gameEnded = true;
            }
            this.deadImages = null;
        }
    }

    /**
     * Probes the cell half a tile above the sprite's feet, in map coordinates, on layer 2. While
     * it is non-zero the hero drifts to -8 velocity. Once it is clear, a blinking counter runs.
     */
    public void updateRevive() {
        if (getCellAt((this.spriteX + this.offsetX) + this.camX, (this.spriteY + this.offsetY) + this.camY - this.tileHeight / 2, 2) != 0) {
            if (this.speedX > -8) {
                this.speedX -= 4;
            }
        } else {
            this.speedX = 0;
            // Adds 4 per tick. value % 20 < 10 gives on/off phases of 3 and 2 ticks, e.g. 4, 8
            // draw, then 12, 16 skip, then 20 draws again. After 25 ticks it reaches 100, clamps
            // there and leaves the state.
            this.energy += 4;
            if (this.energy % 20 < 10) {
                drawWithWeapon();
            }
            if (this.energy >= 100) {
                this.animState = 0;
                this.energy = 100;
            }
        }
    }

    /**
     * Climbing. direction 0 moves up and anything else moves down, 8 px per tick. The camera
     * scrolls until it reaches a map edge. After that, the sprite offset moves instead.
     */
    public void updateClimb() {
        if (this.climbImages == null) {
            loadClimbImages();
        }
        // The climb frame index is |3*direction - ladderClimbFrames[i]|, so the table is read reversed
        // for one direction. For example, with direction 1 and entry 1 the index is 2. The result
        // must stay within the rope array.
        graphics.drawImage(this.climbImages[Math.abs((3 * this.direction) - this.ladderClimbFrames[this.frameIndex])], this.climbX, this.spriteY + this.offsetY, 33);
        this.frameIndex++;
        if (this.frameIndex > (this.ladderClimbFrames.length - 1)) {
            this.frameIndex = 0;
        }
        if (this.direction == 0) {
            // The top scroll limit is maxScrollY % tileHeight. Above it, the sprite offset is pulled
            // back toward 0 before the viewport moves. At the limit the viewport is snapped to it,
            // which also fixes overshoot from the 8 px steps.
            if (this.camY > (this.maxScrollY % this.tileHeight)) {
                if (this.offsetY > 0) {
                    this.offsetY -= 8;
                } else {
                    this.camY -= 8;
                }
            } else {
                // offsetY never goes past -spriteY, so the sprite stops at screen row 0.
                if (this.offsetY > (-this.spriteY)) {
                    this.offsetY -= 8;
                }
                this.camY = this.maxScrollY % this.tileHeight;
            }
            // Climbing ends when the cell one tile beyond the hero in the travel direction reads
            // below 65. spriteX is then cleared.
            if (getCellAt((this.spriteX + this.offsetX) + this.camX, ((this.spriteY + this.offsetY) + this.camY) - this.tileHeight, 2) < 65) {
                this.animState = 0;
                this.spriteX = 0;
            }
        } else {
            // The bottom limit is mapHeight*tileHeight - screenHeight. For example, 20 rows * 16 - 208 =
            // 112. Past it, the sprite moves down until it is half a tile above the screen bottom.
            if (this.camY < (this.mapHeight * this.tileHeight) - this.screenHeight) {
                if (this.offsetY < 0) {
                    this.offsetY += 8;
                } else {
                    this.camY += 8;
                }
            } else if (this.spriteY + this.offsetY < this.screenHeight - (this.tileHeight / 2)) {
                this.offsetY += 8;
            }
            if (getCellAt((this.spriteX + this.offsetX) + this.camX, ((this.spriteY + this.offsetY) + this.camY) + this.tileHeight, 2) < 65) {
                this.animState = 0;
                this.spriteX = 0;
            }
        }
    }

    /**
     * Travel on the same vertical-scroll scheme at 4 px per tick. Velocities outside ±4 are
     * dropped to 0 first, so momentum from a faster state is discarded. speedFactor is capped at 1.
     */
    public void updateSlide() {
        if (this.speedFactor > 1) {
            this.speedFactor = 1;
        }
        this.jumpKind = 1;
        if (this.speedX > 4) {
            this.speedX = 0;
        }
        if (this.speedX < -4) {
            this.speedX = 0;
        }
        if (this.facing == 1) {
            // Offset 5*(1-2*facing) is +5 facing 0 and -5 facing 1.
            drawFlippedImage(this.heroImages[this.walkFrames[this.frameIndex] + 1], (this.spriteX + this.offsetX) + (5 * (1 - (2 * this.facing))), this.spriteY + this.offsetY, 33);
        } else {
            graphics.drawImage(this.heroImages[this.walkFrames[this.frameIndex] + 1], (this.spriteX + this.offsetX) + (5 * (1 - (2 * this.facing))), this.spriteY + this.offsetY, 33);
        }
        this.frameIndex++;
        // walkFrames is read here but the wrap uses ladderClimbFrames's length. walkFrames must be
        // at least that long.
        if (this.frameIndex > (this.ladderClimbFrames.length - 1)) {
            this.frameIndex = 0;
        }
        // Only direction == 1 goes up. Every other value goes down. drawBackLayer gets the scroll
        // direction: -1 or 1 when the viewport moved, 0 when only the sprite moved.
        if (this.direction == 1) {
            if (this.camY > (this.maxScrollY % this.tileHeight)) {
                if (this.offsetY > 0) {
                    this.offsetY -= 4;
                    drawBackLayer(0);
                } else {
                    this.camY -= 4;
                    drawBackLayer(-1);
                }
            } else {
                if (this.offsetY > (-this.spriteY)) {
                    this.offsetY -= 4;
                }
                this.camY = this.maxScrollY % this.tileHeight;
                drawBackLayer(0);
            }
            if (this.speedX > -4) {
                this.speedX -= 2;
            }
            // Reaching cell value 43 on layer 2 shifts the viewport back two tiles, 32 px at the
            // default tileWidth, and clears airTime.
            if (getCellAt((this.spriteX + this.offsetX) + this.camX, (this.spriteY + this.offsetY) + this.camY, 2) == 43) {
                this.airTime = 0;
                this.camX -= this.tileWidth * 2;
            }
        } else {
            if (this.camY < (this.mapHeight * this.tileHeight) - this.screenHeight) {
                if (this.offsetY < 0) {
                    this.offsetY += 4;
                    drawBackLayer(0);
                } else {
                    this.camY += 4;
                    drawBackLayer(1);
                }
            } else if (this.spriteY + this.offsetY < this.screenHeight - (this.tileHeight / 2)) {
                this.offsetY += 4;
                drawBackLayer(0);
            }
            if (this.speedX < 4) {
                this.speedX += 2;
            }
        }
    }

    /**
     * An attack with a trailing effect. The arm overlay appears only on frame 0. jumpStep
     * values 2 through 7 each draw one step of heroImages[14..19], anchored at a map-space Y
     * captured on the first step, so the effect stays put while the view scrolls.
     */
    public void drawJump() {
        if (this.facing == 1) {
            drawFlippedImage(this.heroImages[this.jumpFrames[this.frameIndex]], this.spriteX + this.offsetX, this.spriteY + this.offsetY, 33);
            if (this.level > 1 && this.frameIndex == 0) {
                if (this.level == 4) {
                    drawFlippedImage(this.armImages[0], (this.spriteX + this.offsetX) - 13, ((this.spriteY + this.offsetY) - this.armBobOffsets[this.frameIndex]) - 6, 40);
                } else {
                    drawFlippedImage(this.armImages[0], (this.spriteX + this.offsetX) - 13, (this.spriteY + this.offsetY) - this.armBobOffsets[this.frameIndex], 40);
                }
            }
        } else {
            graphics.drawImage(this.heroImages[this.jumpFrames[this.frameIndex]], this.spriteX + this.offsetX, this.spriteY + this.offsetY, 33);
            if (this.level > 1 && this.frameIndex == 0) {
                if (this.level == 4) {
                    graphics.drawImage(this.armImages[0], (this.spriteX + this.offsetX) + 13, ((this.spriteY + this.offsetY) - this.armBobOffsets[this.frameIndex]) - 6, 36);
                } else {
                    graphics.drawImage(this.armImages[0], (this.spriteX + this.offsetX) + 13, (this.spriteY + this.offsetY) - this.armBobOffsets[this.frameIndex], 36);
                }
            }
        }
        if (this.jumpStep >= 2 && this.jumpStep <= 7) {
            // 0 marks "not captured". If the real anchor Y is 0 it is recaptured on every step,
            // which is harmless because the value is unchanged.
            if (jumpFxY == 0) {
                jumpFxY = (this.spriteY + this.offsetY) + this.camY;
            }
            graphics.drawImage(this.heroImages[(14 + this.jumpStep) - 2], this.spriteX + this.offsetX, jumpFxY - this.camY, 33);
            this.jumpStep++;
        } else {
            jumpFxY = 0;
        }
        this.frameIndex++;
        if (this.frameIndex > (this.jumpFrames.length - 1)) {
            this.frameIndex = 0;
            // Ending goes to state -2, not 0 like the other sequences.
            this.animState = -2;
        }
    }

    /**
     * The hit image loads lazily. The duration is hurtPoseFrames.length ticks, though its contents are
     * never read.
     */
    public void drawHit() {
        if (this.hitImage == null) {
            loadHitImage();
        }
        if (this.facing == 1) {
            drawFlippedImage(this.hitImage, this.spriteX + this.offsetX, this.spriteY + this.offsetY, 33);
        } else {
            graphics.drawImage(this.hitImage, this.spriteX + this.offsetX, this.spriteY + this.offsetY, 33);
        }
        this.frameIndex++;
        if (this.frameIndex > (this.hurtPoseFrames.length - 1)) {
            this.frameIndex = 0;
            this.animState = 0;
        }
    }

    /**
     * Attack sequences picked by attackType. Each draws one frame per call, places the projectile
     * relative to the sprite by facing sign, and returns to state 0 on wrap. state is cleared on
     * every call.
     */
    public void drawAttackLevel1() {
        this.alertLevel = 0;
        switch (this.attackType) {
            case 0:
                this.drawX = this.spriteX + this.offsetX;
                this.drawY = this.spriteY + this.offsetY;
                if (this.facing == 1) {
                    drawFlippedImage(this.armImages[this.level1Attack0Frames[this.frameIndex] + this.spriteBase], this.drawX, this.drawY, 33);
                    this.drawX -= this.tileWidth;
                } else {
                    graphics.drawImage(this.armImages[this.level1Attack0Frames[this.frameIndex] + this.spriteBase], this.drawX, this.drawY, 33);
                    this.drawX += this.tileWidth;
                }
                this.frameIndex++;
                if (this.frameIndex > (this.level1Attack0Frames.length - 1)) {
                    this.frameIndex = 0;
                    // Each completed cycle toggles the frame bank between arm offsets 0 and 4.
                    // Consecutive attacks of type 0 therefore alternate sprites.
                    if (this.spriteBase == 0) {
                        this.spriteBase = 4;
                    } else {
                        this.spriteBase = 0;
                    }
                    this.animState = 0;
                }
                return;
            case 1:
                this.drawX = this.spriteX + this.offsetX;
                this.drawY = this.spriteY + this.offsetY;
                if (this.facing == 1) {
                    drawFlippedImage(this.armImages[this.level1Attack1Frames[this.frameIndex] + 8], this.drawX, this.drawY, 33);
                } else {
                    graphics.drawImage(this.armImages[this.level1Attack1Frames[this.frameIndex] + 8], this.drawX, this.drawY, 33);
                }
                // Frames 2 through 7 add an effect 40 px ahead, using images 30..32 (two ticks
                // each, (i-2)/2). The anchor side follows the facing.
                if (this.frameIndex > 1 && this.frameIndex < 8) {
                    this.drawX = (this.spriteX + this.offsetX) + ((1 - (this.facing * 2)) * 40);
                    this.drawY = this.spriteY + this.offsetY;
                    if (this.facing == 0) {
                        graphics.drawImage(this.armImages[((this.frameIndex - 2) / 2) + 30], this.drawX - 20, this.drawY - 22, 6);
                    } else {
                        drawFlippedImage(this.armImages[((this.frameIndex - 2) / 2) + 30], this.drawX + 20, this.drawY - 22, 10);
                    }
                }
                this.frameIndex++;
                if (this.frameIndex > (this.level1Attack1Frames.length - 1)) {
                    this.frameIndex = 0;
                    this.animState = 0;
                    this.speedX = 0;
                    return;
                }
                return;
            case 2:
                this.drawX = this.spriteX + this.offsetX;
                this.drawY = this.spriteY + this.offsetY;
                if (this.level1Attack2Frames[this.frameIndex] <= 3) {
                    if (this.facing == 1) {
                        drawFlippedImage(this.armImages[this.level1Attack2Frames[this.frameIndex] + 14], this.drawX, this.drawY, 33);
                    } else {
                        graphics.drawImage(this.armImages[this.level1Attack2Frames[this.frameIndex] + 14], this.drawX, this.drawY, 33);
                    }
                } else if (this.facing == 1) {
                    drawFlippedImage(this.heroImages[0], this.drawX, this.drawY, 33);
                } else {
                    graphics.drawImage(this.heroImages[0], this.drawX, this.drawY, 33);
                }
                // Projectile range grows 8 px per frame, so frame 10 puts it 80 px ahead. It is
                // drawn from frame 3 until 5 frames before the end. After frame 12, a second image
                // trails 60 px behind.
                this.drawX = (this.spriteX + this.offsetX) + ((1 - (this.facing * 2)) * (this.frameIndex * 8));
                this.drawY = this.spriteY + this.offsetY;
                if (this.frameIndex > 2 && this.frameIndex < this.level1Attack2Frames.length - 5) {
                    if (this.facing == 1) {
                        drawFlippedImage(this.armImages[18], this.drawX, this.drawY, 33);
                    } else {
                        graphics.drawImage(this.armImages[18], this.drawX, this.drawY, 33);
                    }
                }
                if (this.frameIndex > 12) {
                    if (this.facing == 1) {
                        drawFlippedImage(this.armImages[19], this.drawX - (60 * (1 - (2 * this.facing))), this.drawY, 33);
                    } else {
                        graphics.drawImage(this.armImages[19], this.drawX - (60 * (1 - (2 * this.facing))), this.drawY, 33);
                    }
                }
                this.frameIndex++;
                if (this.frameIndex > (this.level1Attack2Frames.length - 1)) {
                    this.frameIndex = 0;
                    this.animState = 0;
                    return;
                }
                return;
            case 3:
            case 4:
                this.drawX = this.spriteX + this.offsetX;
                this.drawY = this.spriteY + this.offsetY;
                // hitActive is set true on both branches. Values 7 and 8 add a thrown piece whose
                // reach is (i-3)*15+10. For example, frame 5 gives 40 px.
                if (this.attackFrames[this.frameIndex] < 7) {
                    this.hitActive = true;
                    if (this.facing == 1) {
                        drawFlippedImage(this.armImages[this.attackFrames[this.frameIndex] + 11], this.drawX, this.drawY, 33);
                    } else {
                        graphics.drawImage(this.armImages[this.attackFrames[this.frameIndex] + 11], this.drawX, this.drawY, 33);
                    }
                } else {
                    this.hitActive = true;
                    if (this.facing == 1) {
                        drawFlippedImage(this.armImages[13], this.drawX, this.drawY, 33);
                    } else {
                        graphics.drawImage(this.armImages[13], this.drawX, this.drawY, 33);
                    }
                }
                if (this.attackFrames[this.frameIndex] > 6 && this.attackFrames[this.frameIndex] < 9) {
                    this.drawX = (this.spriteX + this.offsetX) + ((1 - (this.facing * 2)) * (((this.frameIndex - 3) * 15) + 10));
                    this.drawY = this.spriteY + this.offsetY;
                    if (this.attackType == 3) {
                        if (this.facing == 1) {
                            drawFlippedImage(this.armImages[(this.attackFrames[this.frameIndex] - 7) + 24], this.drawX, this.drawY - 25, 3);
                        } else {
                            graphics.drawImage(this.armImages[(this.attackFrames[this.frameIndex] - 7) + 24], this.drawX, this.drawY - 25, 3);
                        }
                    } else {
                        // Type 4 indexes level1Attack4PieceFrames at frameIndex-4. This branch must never run
                        // before frame 4. The facing flips the table value through |3*orient - v|.
                        graphics.drawImage(this.armImages[Math.abs((3 * this.facing) - this.level1Attack4PieceFrames[this.frameIndex - 4]) + 26], this.drawX, this.drawY - 25, 3);
                    }
                }
                if (this.attackFrames[this.frameIndex] > 8) {
                    this.hitActive = false;
                    // Values above 8 draw a returning piece that starts 160 px out and closes 30
                    // px per frame from frame 13. Frame 15 is then 100 px ahead, 35 px up.
                    graphics.drawImage(this.armImages[(this.attackFrames[this.frameIndex] - 9) + 20], (this.spriteX + this.offsetX) + ((1 - (this.facing * 2)) * ((150 - ((this.frameIndex - 13) * 30)) + 10)), (this.spriteY + this.offsetY) - 35, 33);
                }
                this.frameIndex++;
                if (this.frameIndex > (this.attackFrames.length - 1)) {
                    this.frameIndex = 0;
                    this.animState = 0;
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Alternate attack set, selected by attackType like drawAttackLevel1. All sequences reset frameIndex
     * and animState to 0 on wrap.
     */
    public void drawAttackLevel2() {
        switch (this.attackType) {
            case 0:
                this.drawX = this.spriteX + this.offsetX;
                this.drawY = this.spriteY + this.offsetY;
                if (this.level2Attack0Frames[this.frameIndex] < 2) {
                    this.drawX -= 20 * (1 - (2 * this.facing));
                } else {
                    this.drawX += 35 * (1 - (2 * this.facing));
                }
                int frame0 = this.level2Attack0Frames[this.frameIndex];
                if (this.facing == 1) {
                    // The condition compares a frame value against level2Attack0Frames's length, not an index.
                    // The extra arm[2] piece depends on table contents matching that bound.
                    if (frame0 > 1 && frame0 < this.level2Attack0Frames.length - 3) {
                        drawFlippedImage(this.armImages[2], (this.spriteX + this.offsetX) + 25, this.drawY, 33);
                    }
                    drawFlippedImage(this.armImages[frame0], this.drawX, this.drawY, 33);
                } else {
                    if (frame0 > 1 && frame0 < this.level2Attack0Frames.length - 3) {
                        graphics.drawImage(this.armImages[2], (this.spriteX + this.offsetX) - 25, this.drawY, 33);
                    }
                    graphics.drawImage(this.armImages[frame0], this.drawX, this.drawY, 33);
                }
                if (this.facing == 1) {
                    if (this.speedX > -4) {
                        this.speedX -= 4;
                    }
                } else if (this.speedX < 4) {
                    this.speedX += 4;
                }
                this.frameIndex++;
                if (this.frameIndex > (this.level2Attack0Frames.length - 1)) {
                    this.frameIndex = 0;
                    this.animState = 0;
                    return;
                }
                return;
            case 1:
                this.drawX = this.spriteX + this.offsetX;
                this.drawY = this.spriteY + this.offsetY;
                int frame1 = this.level2Attack1Frames[this.frameIndex];
                this.hitActive = false;
                if (frame1 == 5) {
                    this.drawX -= 22 * (1 - (2 * this.facing));
                    this.armEffectOn = false;
                } else {
                    this.hitActive = true;
                    this.drawX += 32 * (1 - (2 * this.facing));
                    this.drawY += 18;
                    // armEffectOn makes the timer start (18, 0) only once per sequence. In type 1
                    // it is cleared again by frame value 5.
                    if (!this.armEffectOn) {
                        this.armEffectOn = true;
                        this.armEffectBase = 18;
                        this.effectStep = 0;
                    }
                }
                if (this.facing == 1) {
                    drawFlippedImage(this.armImages[frame1], this.drawX, this.drawY, 33);
                } else {
                    graphics.drawImage(this.armImages[frame1], this.drawX, this.drawY, 33);
                }
                this.frameIndex++;
                if (this.frameIndex > (this.level2Attack1Frames.length - 1)) {
                    this.frameIndex = 0;
                    this.animState = 0;
                    return;
                }
                return;
            case 2:
                this.drawX = this.spriteX + this.offsetX;
                this.drawY = this.spriteY + this.offsetY;
                int pieceBehind = 0;
                // Each step of the path lasts three ticks. Steps 1-6 and 7-12 trace the same
                // circle twice. Steps marked pieceBehind draw the orbiting piece behind the body, and
                // the others in front. Nothing is drawn before frame 2.
                switch (this.frameIndex / 3) {
                    case 0:
                        if (this.facing == 1) {
                            drawFlippedImage(this.armImages[11], (this.spriteX + this.offsetX) - (4 * (1 - (2 * this.facing))), this.spriteY + this.offsetY, 33);
                            break;
                        } else {
                            graphics.drawImage(this.armImages[11], (this.spriteX + this.offsetX) - (4 * (1 - (2 * this.facing))), this.spriteY + this.offsetY, 33);
                            break;
                        }
                    case 1:
                    case 7:
                        this.drawY -= 15;
                        pieceBehind = 1;
                        break;
                    case 2:
                    case 8:
                        this.drawY -= 5;
                        this.drawX += 30 * (1 - (2 * this.facing));
                        pieceBehind = 1;
                        break;
                    case 3:
                    case 9:
                        this.drawY += 20;
                        this.drawX += 30 * (1 - (2 * this.facing));
                        break;
                    case 4:
                    case 10:
                        this.drawY += 30;
                        break;
                    case 5:
                    case 11:
                        this.drawY += 20;
                        this.drawX -= 30 * (1 - (2 * this.facing));
                        break;
                    case 6:
                    case 12:
                        this.drawY -= 5;
                        this.drawX -= 30 * (1 - (2 * this.facing));
                        pieceBehind = 1;
                        break;
                }
                if (this.frameIndex > 1) {
                    if (pieceBehind == 0) {
                        if (this.facing == 1) {
                            drawFlippedImage(this.armImages[12], this.spriteX + this.offsetX, this.spriteY + this.offsetY, 33);
                            drawFlippedImage(this.armImages[this.level2Attack2Frames[this.frameIndex]], this.drawX, this.drawY, 33);
                        } else {
                            graphics.drawImage(this.armImages[12], this.spriteX + this.offsetX, this.spriteY + this.offsetY, 33);
                            graphics.drawImage(this.armImages[this.level2Attack2Frames[this.frameIndex]], this.drawX, this.drawY, 33);
                        }
                    } else if (this.facing == 1) {
                        drawFlippedImage(this.armImages[this.level2Attack2Frames[this.frameIndex]], this.drawX, this.drawY, 33);
                        drawFlippedImage(this.armImages[12], this.spriteX + this.offsetX, this.spriteY + this.offsetY, 33);
                    } else {
                        graphics.drawImage(this.armImages[this.level2Attack2Frames[this.frameIndex]], this.drawX, this.drawY, 33);
                        graphics.drawImage(this.armImages[12], this.spriteX + this.offsetX, this.spriteY + this.offsetY, 33);
                    }
                }
                this.frameIndex++;
                if (this.frameIndex > (this.level2Attack2Frames.length - 1)) {
                    this.frameIndex = 0;
                    this.animState = 0;
                    return;
                }
                return;
            case 3:
                this.drawX = this.spriteX + this.offsetX;
                this.drawY = this.spriteY + this.offsetY;
                int frame3 = this.level2Attack3Frames[this.frameIndex];
                this.hitActive = false;
                if (frame3 < 4) {
                    this.drawY -= frame3 * 15;
                    if (this.facing == 1) {
                        drawFlippedImage(this.armImages[8], this.drawX, this.drawY, 33);
                        if (this.speedX > -4) {
                            this.speedX -= 4;
                        }
                    } else {
                        graphics.drawImage(this.armImages[8], this.drawX, this.drawY, 33);
                        if (this.speedX < 4) {
                            this.speedX += 4;
                        }
                    }
                } else {
                    if (frame3 < 13 && frame3 > 8) {
                        this.hitActive = true;
                    }
                    this.speedX = 0;
                    if (frame3 == 8) {
                        this.drawX -= 20 * (1 - (2 * this.facing));
                        // The rise grows with frameIndex: 48 px plus the current frame number.
                        this.drawY -= 48 + this.frameIndex;
                    } else if (frame3 == 13) {
                        this.drawX += 15 * (1 - (2 * this.facing));
                    } else {
                        // Values 4-7, 9-12 and above 13 land here. They lock the timer once, like
                        // type 1.
                        this.drawX += 30 * (1 - (2 * this.facing));
                        this.drawY = (this.spriteY + this.offsetY) + 23;
                        if (!this.armEffectOn) {
                            this.armEffectOn = true;
                            this.armEffectBase = 18;
                            this.effectStep = 0;
                        }
                    }
                    if (this.facing == 1) {
                        drawFlippedImage(this.armImages[frame3], this.drawX, this.drawY, 33);
                    } else {
                        graphics.drawImage(this.armImages[frame3], this.drawX, this.drawY, 33);
                    }
                }
                this.frameIndex++;
                if (this.frameIndex > (this.level2Attack3Frames.length - 1)) {
                    this.frameIndex = 0;
                    this.animState = 0;
                    return;
                }
                return;
            case 4:
                this.drawX = this.spriteX + this.offsetX;
                this.drawY = this.spriteY + this.offsetY;
                int frame4 = this.level2Attack4Frames[this.frameIndex];
                if (frame4 > 13) {
                    if (this.facing == 1) {
                        drawFlippedImage(this.armImages[12], this.drawX, this.drawY, 33);
                    } else {
                        graphics.drawImage(this.armImages[12], this.drawX, this.drawY, 33);
                    }
                    // Frames 1-7 send the piece out 20 px per frame, 40..140. From frame 8 it
                    // returns from 160 in 20 px steps, and hitActive drops back to false.
                    if (this.frameIndex < 8) {
                        this.hitActive = true;
                        this.drawX = (this.spriteX + this.offsetX) + ((1 - (this.facing * 2)) * (((this.frameIndex - 1) * 20) + 20));
                    } else {
                        this.hitActive = false;
                        this.drawX = (this.spriteX + this.offsetX) + ((1 - (this.facing * 2)) * ((140 - ((this.frameIndex - 8) * 20)) + 20));
                    }
                    this.drawY = this.spriteY + this.offsetY;
                    if (this.facing == 1) {
                        drawFlippedImage(this.armImages[frame4], this.drawX, this.drawY - 25, 3);
                    } else {
                        graphics.drawImage(this.armImages[frame4], this.drawX, this.drawY - 25, 3);
                    }
                } else if (this.facing == 1) {
                    drawFlippedImage(this.armImages[frame4], this.drawX, this.drawY, 33);
                } else {
                    graphics.drawImage(this.armImages[frame4], this.drawX, this.drawY, 33);
                }
                this.frameIndex++;
                if (this.frameIndex > (this.level2Attack4Frames.length - 1)) {
                    this.frameIndex = 0;
                    this.animState = 0;
                    return;
                }
                return;
            default:
                return;
        }
    }

	/*****************************************************************************
	This routine plays one frame of the current attack animation. After the 
	sequence has been played through, it resets the frame index and the 
	animation state.
	*****************************************************************************/

	public void drawAttackLevel3()
	{				
		// Every case draws one frame per call and advances frameIndex. At the end of its table it
		// resets frameIndex to 0 and animState to 0, so a caller can detect the end of a sequence
		// through animState.
		switch(attackType)
		{
		case 0:
			// Anchor 33 is Graphics.HCENTER | Graphics.BOTTOM, so drawX/drawY give the bottom
			// centre of the image.
			drawX = spriteX + offsetX;
			drawY = spriteY + offsetY;
			int frame = level3Attack0Frames[frameIndex];
			if(frame < 2 || frame > 4) {drawY += 11;}
			// (1 - 2 * facing) is +1 for facing 0 and -1 for facing 1. With facing 0, drawX grows
			// by 35; with facing 1, it shrinks by 35.
			if(frame == 2) {drawX += 35 * (1 - 2 * facing);}
			else if(frame == 4) {drawX += 20 * (1 - 2 * facing);}
			// When facing is 1, frames go through drawFlippedImage; otherwise they go through the
			// plain Graphics call.
			if(facing == 1)
			{
				drawFlippedImage(armImages[frame], drawX, drawY, 33);
			}
			else
			{
				graphics.drawImage(armImages[frame], drawX, drawY, 33);
			}
			frameIndex++;
			if(frameIndex > level3Attack0Frames.length - 1) //If end of attack sequence is reached
			{
				frameIndex = 0;
				animState = 0; //Reset animation frame and state
			}
			break;

		case 1:
			drawX = spriteX + offsetX;
			drawY = spriteY + offsetY;
			hitActive = false;
			frame = level3Attack1Frames[frameIndex];
			// Frame 10 clears armEffectOn, so the next non-10 frame can start the effect again.
			if(frame == 10)
			{ 
				drawX -= 22 * (1 - 2 * facing); 
				armEffectOn = false;
			}
			else 
			{
				hitActive = true;
				drawY += 18;
				drawX += 32 * (1 - 2 * facing);
				//Lock the effect so that it is started only once
				if(!armEffectOn) 
				{	
					armEffectOn = true; 
					armEffectBase = 19; //Set up effect frames
					effectStep = 0;
				}					
			}
			if(facing == 1)
			{
				drawFlippedImage(armImages[frame], drawX, drawY, 33);
			}
			else
			{
				graphics.drawImage(armImages[frame], drawX, drawY, 33);
			}
			frameIndex++;
			if(frameIndex > level3Attack1Frames.length - 1)
			{
				frameIndex = 0;
				animState = 0;
			}
			break;

		case 2:
			drawX = spriteX + offsetX;
			drawY = spriteY + offsetY;
			boolean pieceBehind = false; //Whether the backdrop is drawn over the frame
			// Cases run up to 12, so level3Attack2Frames may hold up to 39 entries (frameIndex 0..38). An
			// index past 38 falls through the switch and keeps the unshifted position.
			switch(frameIndex / 3) //Position changes every three frames
			{
			case 0:
				if(facing == 1)
				{
					drawFlippedImage(armImages[13], spriteX + offsetX - 4 * (1 - 2 * facing), spriteY + offsetY, 33);
				}
				else
				{
					graphics.drawImage(armImages[13], spriteX + offsetX - 4 * (1 - 2 * facing), spriteY + offsetY, 33);
				}
				break;
			case 1: 
			case 7:
				drawY -= 15;
				pieceBehind = true;
				break;
			case 2:
			case 8:
				drawX += 30 * (1 - 2 * facing);
				drawY -= 5;
				pieceBehind = true;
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
				pieceBehind = true;
				break;
			}
			// Frames 0 and 1 only draw arm image 13 from case 0. The two-layer drawing starts at
			// frame 2.
			if(frameIndex > 1)
			{
				// Draw order sets the layering. For positions 1, 2, 6, 7, 8 and 12, image 14 is
				// painted after the frame, so it covers the frame.
				if(!pieceBehind) //Backdrop behind the frame
				{
					if(facing == 1)
					{
						drawFlippedImage(armImages[14], 
								spriteX + offsetX, 
								spriteY + offsetY, 33); //Draws backdrop first
						drawFlippedImage(armImages[level3Attack2Frames[frameIndex]], 
								drawX, 
								drawY, 33); //Draws frame in front
					}
					else
					{
						graphics.drawImage(armImages[14], 
								spriteX + offsetX, 
								spriteY + offsetY, 33);
						graphics.drawImage(armImages[level3Attack2Frames[frameIndex]], 
								drawX, 
								drawY, 33);
					}	
				}
				else //Backdrop in front of the frame
				{
					if(facing == 1)
					{
						drawFlippedImage(armImages[level3Attack2Frames[frameIndex]], drawX, drawY, 33);
						drawFlippedImage(armImages[14], spriteX + offsetX, spriteY + offsetY, 33);
					}
					else
					{
						graphics.drawImage(armImages[level3Attack2Frames[frameIndex]], drawX, drawY, 33);
						graphics.drawImage(armImages[14], spriteX + offsetX, spriteY + offsetY, 33);
					}
				}
			}					
			frameIndex++;
			if(frameIndex > level3Attack2Frames.length - 1)
			{
				frameIndex = 0;
				animState = 0;
			}
			break;

		case 3:
			drawX = spriteX + offsetX;
			drawY = spriteY + offsetY;
			frame = level3Attack3Frames[frameIndex];
			hitActive = false;
			if(frame < 4) //Frames below 4 raise the arm
			{
				drawY -= frame * 15;
				if(facing == 1)
				{
					drawFlippedImage(armImages[7], drawX, drawY, 33);
					// speedX moves in steps of 4 and stays within -4..4. From 0 it goes to -4 when
					// facing is 1 and to +4 otherwise, then it stops.
					if(speedX > -4) speedX -= 4;
				}
				else
				{
					graphics.drawImage(armImages[7], drawX, drawY, 33);
					if(speedX < 4) speedX += 4;
				}
			}
			else 
			{
				if(frame < 22 && frame > 7) {hitActive = true;}
				// Any frame of 4 or more resets speedX to 0.
				speedX = 0;
				if(frame == 7)
				{
					drawX -= 20 * (1 - 2 * facing);
					// The frame rises by one more pixel each tick. For example, at frameIndex 10,
					// drawY is lowered by 58.
					drawY -= 48 + frameIndex;
				}
				else if(frame == 22)
				{
					drawX += 15 * (1 - 2 * facing);
				}
				else
				{
					drawX += 30 * (1 - 2 * facing);
					drawY = spriteY + offsetY + 23;
					if(!armEffectOn)
					{
						armEffectOn = true;
						armEffectBase = 19; //Activate effect
						effectStep = 0;
					}
				}
				if(facing == 1)
				{
					drawFlippedImage(armImages[frame], drawX, drawY, 33);					
				}
				else
				{
					graphics.drawImage(armImages[frame], drawX, drawY, 33);	
				}
			}
			frameIndex++;
			if(frameIndex > level3Attack3Frames.length - 1)
			{
				frameIndex = 0;
				animState = 0;
			}
			break;

		case 4:		
			drawX = spriteX + offsetX;
			drawY = spriteY + offsetY;
			frame = level3Attack4Frames[frameIndex];
			if(frame < 2 || frame > 4) {drawY += 11;} 
			if(frame == 2) {drawX += 11 * (1 - 2 * facing);}
			else if(frame == 4) {drawX += 4 * (1 - 2 * facing);}
			int bodyFrame = frame; 
			// bodyFrame is the body frame and i is the projected frame. Above 14 they differ, so the body
			// uses image 1.
			if(bodyFrame > 14) {bodyFrame = 1;} //Frames above 14 use arm frame 1
			if(facing == 1)
			{
				drawFlippedImage(armImages[bodyFrame], drawX, drawY, 33);
			}
			else
			{
				graphics.drawImage(armImages[bodyFrame], drawX, drawY, 33);	
			}
			if(frame > 14) //Frames above 14 are also drawn three times ahead of the hero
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
						drawFlippedImage(armImages[frame], 
								drawX - (j % 2) * 15, 
								drawY - j * 10, 33);
					}
					else
					{
						graphics.drawImage(armImages[frame], 
								drawX + (j % 2) * 15, 
								drawY - j * 10, 33);
					}
				}
			}
			frameIndex++;
			if(frameIndex > level3Attack4Frames.length - 1)
			{
				frameIndex = 0;
				animState  = 0;
			}
		}
	}

	//Alternative animation routine: plays the second set of attack sequences
	public void drawAttackLevel4() 
	{				
		switch(attackType)
		{
		case 0:
			drawX = spriteX + offsetX;
			drawY = spriteY + offsetY;
			int frame = level4Attack0Frames[frameIndex];
			//Position depends on facing direction and current frame
			if(frame == 1) {drawX -= 5 * (1 - 2 * facing);}
			else if(frame == 2) {drawX += 16 * (1 - 2 * facing);}
			else if(frame == 3) {drawX += 17 * (1 - 2 * facing);}
			else if(frame == 4) {drawX += 11 * (1 - 2 * facing);}
			else if(frame == 5) {drawX += 6 * (1 - 2 * facing);}
			if(facing == 1)
			{
				drawFlippedImage(armImages[frame], drawX, drawY, 33);
			}
			else
			{
				graphics.drawImage(armImages[frame], drawX, drawY, 33);
			}
			frameIndex++;
			if(frameIndex > level4Attack0Frames.length - 1) //If end of attack sequence is reached
			{
				frameIndex = 0;
				animState = 0; //Reset animation frame and state
			}
			break;

		case 1:
			drawX = spriteX + offsetX;
			drawY = spriteY + offsetY;
			//Frames above 1 draw arm frame 13, shifted beside the hero
			frame = level4Attack1Frames[frameIndex];
			int bodyFrame = frame;
			if(bodyFrame > 1)
			{
				bodyFrame = 13;
				drawX += 15 * (1 - 2 * facing);
			}
			if(facing == 1)
			{
				drawFlippedImage(armImages[bodyFrame], drawX, drawY, 33);
			}
			else
			{
				graphics.drawImage(armImages[bodyFrame], drawX, drawY, 33);
			}
			// bodyFrame > 1 means i > 1. Images 13 and 14 add an extra image 14 on one side, 65 px left
			// or 60 px right of the shifted drawX.
			if(bodyFrame > 1)
			{
				if(frame == 13)
				{
					drawX -= 35;
					// These side draws always use graphics directly, whatever the facing.
					graphics.drawImage(armImages[14], drawX - 30, drawY, 33);
				}
				else if(frame == 14)
				{
					drawX += 30;
					graphics.drawImage(armImages[14], drawX + 30, drawY, 33);
				}
				graphics.drawImage(armImages[14], drawX, drawY, 33);
			}
			frameIndex++;
			if(frameIndex > level4Attack1Frames.length - 1)
			{
				frameIndex = 0;
				animState = 0;
			}
			break;

		case 2:
			drawX = spriteX + offsetX;
			drawY = spriteY + offsetY;
			//Whether the backdrop is drawn over the frame
			boolean pieceBehind = false;
			switch(frameIndex / 3) //Position changes every three frames
			{
			case 0:
				if(facing == 1)
				{
					drawFlippedImage(armImages[1], 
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
				pieceBehind = true;
				break;
			case 2:
			case 8:
				drawX += 30 * (1 - 2 * facing); //Adapt X-position
				drawY -= 5;
				pieceBehind = true;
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
				pieceBehind = true;
				break;
			}
			if(frameIndex > 1)
			{	
				if(!pieceBehind) //Backdrop behind the frame
				{
					if(facing == 1)
					{
						drawFlippedImage(armImages[10], 
								spriteX + offsetX, 
								spriteY + offsetY, 33); //Draws backdrop first
						drawFlippedImage(armImages[level4Attack2Frames[frameIndex]], 
								drawX, 
								drawY, 33); //Draws frame in front
					}
					else
					{
						graphics.drawImage(armImages[10], 
								spriteX + offsetX, 
								spriteY + offsetY, 33);
						graphics.drawImage(armImages[level4Attack2Frames[frameIndex]], 
								drawX, 
								drawY, 33);
					}			
				}		
				else //Backdrop in front of the frame
				{
					if(facing == 1)
					{
						drawFlippedImage(armImages[level4Attack2Frames[frameIndex]], drawX, drawY, 33);
						drawFlippedImage(armImages[10], spriteX + offsetX, spriteY + offsetY, 33);
					}
					else
					{
						graphics.drawImage(armImages[level4Attack2Frames[frameIndex]], drawX, drawY, 33);
						graphics.drawImage(armImages[10], spriteX + offsetX, spriteY + offsetY, 33);
					}
				}
			}					
			frameIndex++;
			if(frameIndex > level4Attack2Frames.length - 1)
			{
				frameIndex = 0;
				animState = 0;
			}
			break;

		case 3:
			drawX = spriteX + offsetX;
			drawY = spriteY + offsetY;
			frame = level4Attack3Frames[frameIndex];
			hitActive = false;
			if(frame < 4) //Frames below 4 raise the arm
			{
				drawY -= frame * 15;
				if(facing == 1)
				{
					drawFlippedImage(armImages[7], drawX, drawY, 33);
					if(speedX > -4) speedX -= 4;
				}
				else
				{
					graphics.drawImage(armImages[7], drawX, drawY, 33);
					if(speedX < 4) speedX += 4;
				}
			}
			else 
			{
				// Unlike the level-3 branch, every frame above 6 sets hitActive here, including
				// 7.
				if(frame > 6) {hitActive = true;}
				speedX = 0;
				if(frame == 7)
				{
					drawX -= 20 * (1 - 2 * facing);
					drawY -= 48 + frameIndex;
				}
				else if(frame == 6)
				{
					drawX += 15 * (1 - 2 * facing);
					drawY += 10;
				}
				else
				{
					drawX += 18 * (1 - 2 * facing);
					drawY = spriteY + offsetY + 7;
					if(!armEffectOn)
					{
						armEffectOn = true;
						// The base index 17 means drawAttackEffect cycles images 17..19.
						armEffectBase = 17; //Activate effect
						effectStep = 0;
					}
				}
				if(facing == 1)
				{
					drawFlippedImage(armImages[frame], drawX, drawY, 33);					
				}
				else
				{
					graphics.drawImage(armImages[frame], drawX, drawY, 33);	
				}
			}
			frameIndex++;
			if(frameIndex > level4Attack3Frames.length - 1)
			{
				frameIndex = 0;
				animState = 0;
			}
			break;

		case 4:		
			drawX = spriteX + offsetX;
			drawY = spriteY + offsetY;
			frame = level4Attack4Frames[frameIndex];
			bodyFrame = frame;
			if(bodyFrame > 1) 
			{
				bodyFrame = 13;
				drawX += 16 * (1 - 2 * facing);
			}
			if(facing == 1)
			{
				drawFlippedImage(armImages[bodyFrame], drawX, drawY, 33);
			}
			else
			{
				graphics.drawImage(armImages[bodyFrame], drawX, drawY, 33);	
			}
			// With i > 14, bodyFrame was already forced to 13 above. Only the three copies show image i.
			if(frame > 14) //Frames above 14 are also drawn three times ahead of the hero
			{
				drawX = spriteX + offsetX + (1 - facing * 2) * ((frameIndex - 6) * 10 + 30);
				drawY = spriteY + offsetY;
				for(int j = 0; j < 3; j++)
				{
					if(facing == 1)
					{
						drawFlippedImage(armImages[frame], 
								drawX - (j % 2) * 15, 
								drawY - j * 10, 33);
					}
					else
					{
						graphics.drawImage(armImages[frame], 
								drawX + (j % 2) * 15, 
								drawY - j * 10, 33);
					}
				}
			}
			frameIndex++;
			if(frameIndex > level4Attack4Frames.length - 1)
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

	public void drawAttackEffect()
	{
		if(facing == 1)
		{
			// effectStep runs 0..5, and effectStep/2 gives 0..2. With armEffectBase 19 the images
			// cycle 19, 19, 20, 20, 21, 21.
			drawFlippedImage(armImages[armEffectBase + effectStep/2], 
					spriteX + offsetX - 50, spriteY + offsetY, 33);
		}
		else
		{
			graphics.drawImage(armImages[armEffectBase + effectStep/2],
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
		// effectFramesLeft counts down, so hitEffectFrames is read from the high index toward 1. Entry 0
		// is never drawn.
		if(effectFramesLeft != 0) //If effect is scheduled
		{
			graphics.drawImage(effectFrames[hitEffectFrames[effectFramesLeft]], effectX, effectY, 33);
			effectFramesLeft--; //Still more effect frames to be animated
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
		slideEndX = 0;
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
							backBufferGfx.drawImage(backgroundImages[curTile - 1], 
									mapX % tileColumns << 4, tileRow << 4, 20);
						}
						else //Otherwise draw the first backdrop image
						{
							backBufferGfx.drawImage(backgroundImages[0], 
									mapX % tileColumns << 4, 
									tileRow << 4, 20);
						}
					}

					curTile = mapTiles[mapX][mapY]; //Load main tile index
					// Rows 33 and below have no backdrop entry and get the plain first backdrop
					// image instead.
					if(mapY > 32) //Lower rows get the first backdrop image
					{backBufferGfx.drawImage(backgroundImages[0], 
							mapX % tileColumns << 4, tileRow << 4, 20);}

					//Tiles 13 and below are not painted
					if(curTile > 13)
					{
						if(level == 3 && curTile == 55) //Tile 55 is drawn differently in level 3
						{
							// Anchor 36 is LEFT | BOTTOM. With y one tile lower, the image's
							// bottom lines up with the cell's bottom edge.
							backBufferGfx.drawImage(groundFrames[3], 
									mapX % tileColumns << 4, 
									(tileRow << 4) + tileHeight, 36);
						}
						else
						{
							// Tile IDs start at 14, so ID 14 maps to tileImages[0].
							backBufferGfx.drawImage(tileImages[curTile - 14], 
									mapX % tileColumns << 4, 
									tileRow << 4, 20);
						}
					}

					curTile = frontLayer[mapX][mapY]; //Load front layer tile index
					// Front-layer ID 56 is skipped in addition to the IDs up to 13.
					if(curTile > 13 && curTile != 56) //Empty/transparent tiles will not be painted
					{
						// In stage 1, IDs 69..72 are moved to 122..125, which reads
						// tileImages[108..111].
						if(stage == 1 && curTile > 68 && curTile < 73)
						{
							//Stage-one-specific tile IDs
							curTile += 53;
						}
						backBufferGfx.drawImage(tileImages[curTile - 14], 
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

	public void drawBackLayer(int scrollDir) 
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
					// camX % tileWidth gives a sub-tile scroll. Each unit of scrollDir moves the
					// layer 4 px down.
					if(curTile > 13) //Draw only if tile is non-empty
					{
						graphics.drawImage(tileImages[curTile - 14],
								(bgX << 4) - (camX % tileWidth), 
								(bgY << 4) - (camY % tileHeight) + 4 * scrollDir, 20);
					}
				}
			}
		}
	}

	/*****************************************************************************
	This routine draws the entries of 'slides' and their burst clouds
	*****************************************************************************/

	public void drawSlides() 
	{
		for(int i = 0; i < slideCount; i++) //For all eligible array entries
		{
			int relTileX = slides[i][0] - (camX >> 4);
			int relTileY = slides[i][1] - (camY >> 4);
			// The position is in tiles relative to the camera tile. Anything within one screen
			// either side counts as visible.
			if(relTileX > -(screenWidth >> 4) && relTileX < screenWidth >> 4 && relTileY > -(screenHeight >> 4) && relTileY < screenHeight >> 4) //If on screen
			{

				int screenX = (relTileX << 4) - camX % tileWidth;
				int screenY = (relTileY << 4) - camY % tileHeight; //Real position on screen

				// The clip keeps the shapes from drawing left of or above the entry's position. It
				// is reset to the full screen afterward.
				graphics.setClip(screenX, screenY, screenWidth - screenX, screenHeight - screenY);

				graphics.setColor(9, 33, 38);
				graphics.fillRect(screenX, screenY + 55, 30, 60);

				graphics.fillRect(screenX + 30, screenY + 80, 36, 35);

				slideEndX = screenX + 102;
				// 18 copies of tileImages[31] form a diagonal, 6 px right and 5 px down per step.
				// Anchor 24 is TOP | RIGHT.
				for(int j = 0; j < 18; j++)
				{
					graphics.drawImage(tileImages[31], 
							screenX + j * 6, 
							screenY + 5 * j, 24);
				}

				graphics.setClip(0, 0, screenWidth, screenHeight);
			}

			// slides[i][2] is the burst state. A value of 2 means the burst has started, and
			// values above 2 count cloud ticks.
			if(slides[i][2] >= 2) //Currently bursting
			{
				relTileX = slides[i][0] - 5 - (camX >> 4);
				relTileY = slides[i][1] - 4 - (camY >> 4);
				if(relTileX > -4 && relTileX < (screenWidth >> 4) + 4 && relTileY > -4 && relTileY < (screenHeight >> 4) + 4) //If on screen
				{

					int screenX = (relTileX << 4) - camX % tileWidth;
					int screenY = (relTileY << 4) - camY % tileHeight; //Real position on screen

					// Rubble is drawn only at state 2 while not cameraAtTarget and animState is not 8.
					// cameraAtTarget jumps straight to the cloud branch.
					if(slides[i][2] == 2 && !cameraAtTarget && animState != 8) //If burst has just started
					{
						//Paint rubble and dust
						for(int j = 0; j < 4; j++)
						{
							graphics.drawImage(tileImages[1], 
									screenX - tileWidth + j * tileWidth,
									screenY, 20);
						}
					}
					else if(slides[i][2] > 2 || cameraAtTarget) //If cloud needs to be painted 
					{
						for (int j = 0; j < 5; j++)
						{
							graphics.drawImage(cloudImage,
									screenX + j * tileWidth / 2,
									screenY - tileHeight, 20);
						}
						// The counter rises once per drawn frame, and only while the burst area is
						// on screen.
						slides[i][2]++;
						if(slides[i][2] > 500)
						{
							// After 500 ticks the state returns to 2. Levers whose x plus 11
							// equals this entry's x are reset to state 0.
							slides[i][2] = 2;
							//Find the matching levers...
							for (int j = 0; j < leverCount; j++)
							{
								if(slides[i][0] == levers[j][0] + 11)
								{
									levers[j][2] = 0; //...and reset their state
								}
							}
						}
					}
				}
			}
		}
	}

    public void updateWorld()
    {
	int i;
	int ex, ey;
        for(i=0;i<exitCount;i++)
        {
            int state=exits[i][2];
            // A value of 3 or more in column 2 means the object is spent. Each trigger adds one to
            // this counter, and the effect fires exactly when it reaches 3.
            if(state>=3)
                continue;
            // Positions are stored in tiles. camX >> 4 turns the camera's pixel position into a
            // tile index, which assumes 16-pixel tiles and matches tileWidth. The vertical range
            // reaches 4 tiles past the bottom edge so that objects slightly below it still update.
            ex = exits[i][0] - (camX >> 4);
            ey = exits[i][1] - (camY >> 4);
            if(ex>-(screenWidth >> 4)&&ex<(screenWidth >> 4) && ey>-(screenHeight >> 4)&&ey<(screenHeight >> 4)+4)
                updateObject(state, ex, ey,0,i);
        }
        for(i=0;i<timeItemCount;i++)
        {
            int state=timeItems[i][2];
            if(state>=3)
                continue;
            ex = timeItems[i][0] - (camX >> 4);
            ey = timeItems[i][1] - (camY >> 4);
            if(ex>-(screenWidth >> 4)&&ex<(screenWidth >> 4) && ey>-(screenHeight >> 4)&&ey<(screenHeight >> 4)+4)
                updateObject(state, ex, ey,1,i);
        }
        for(i=0;i<speedItemCount;i++)
        {
            int state=speedItems[i][2];
            if(state>=3)
                continue;
            ex = speedItems[i][0] - (camX >> 4);
            ey = speedItems[i][1] - (camY >> 4);
            if(ex>-(screenWidth >> 4)&&ex<(screenWidth >> 4) && ey>-(screenHeight >> 4)&&ey<(screenHeight >> 4)+4)
                updateObject(state, ex, ey,2,i);
        }
        for(i=0;i<energyItemCount;i++)
        {
            int state=energyItems[i][2];
            if(state>=3)
                continue;
            ex = energyItems[i][0] - (camX >> 4);
            ey = energyItems[i][1] - (camY >> 4);
            if(ex>-(screenWidth >> 4)&&ex<(screenWidth >> 4) && ey>-(screenHeight >> 4)&&ey<(screenHeight >> 4)+4)
                updateObject(state, ex, ey,3,i);
        }
        for(i=0;i<skill1ItemCount;i++)
        {
            int state=skill1Items[i][2];
            if(state>=3)
                continue;
            ex = skill1Items[i][0] - (camX >> 4);
            ey = skill1Items[i][1] - (camY >> 4);
            if(ex>-(screenWidth >> 4)&&ex<(screenWidth >> 4) && ey>-(screenHeight >> 4)&&ey<(screenHeight >> 4)+4)
                updateObject(state, ex, ey,4,i);
        }
        for(i=0;i<skill2ItemCount;i++)
        {
            int state=skill2Items[i][2];
            if(state>=3)
                continue;
            ex = skill2Items[i][0] - (camX >> 4);
            ey = skill2Items[i][1] - (camY >> 4);
            if(ex>-(screenWidth >> 4)&&ex<(screenWidth >> 4) && ey>-(screenHeight >> 4)&&ey<(screenHeight >> 4)+4)
                updateObject(state, ex, ey,5,i);
        }
        for(i=0;i<skill3ItemCount;i++)
        {
            int state=skill3Items[i][2];
            if(state>=3)
                continue;
            ex = skill3Items[i][0] - (camX >> 4);
            ey = skill3Items[i][1] - (camY >> 4);
            if(ex>-(screenWidth >> 4)&&ex<(screenWidth >> 4) && ey>-(screenHeight >> 4)&&ey<(screenHeight >> 4)+4)
                updateObject(state, ex, ey,6,i);
        }
        
        itemBlinkIdx++;
        if(itemBlinkIdx>GameConstants.itemBlinkOffsets.length-1)
            itemBlinkIdx=0;
        drawSpikeStrips();
        drawLevers();
    }
    
    
    
    public void drawLevers()
    {
        int i, screenY;
        int screenX,relTileX, relTileY;
        for(i=0;i<leverCount;i++)
        {
            relTileX= levers[i][0] - (camX >> 4);
            relTileY= levers[i][1] - (camY >> 4);

            if (relTileX > -(screenWidth >> 4)
                    && relTileX < (screenWidth >> 4) + 2
                    && relTileY > -(screenHeight >> 4)
                    && relTileY < (screenHeight >> 4) + 2) {

                
                // This converts a tile position relative to the camera into screen pixels. The
                // sub-tile part of the camera offset is subtracted. For example, camX 37 with relTileX 5
                // gives 80 - 5 = 75.
                screenX = (relTileX << 4) - camX % tileWidth;
                screenY = (relTileY << 4) - camY % tileHeight;
                
                // levers[i][2] works as a lift counter. At 0 the lever is closed. Once opened it
                // counts up by one each frame, raising the drawn image. Above 15 the lever is
                // drawn at its final height instead.
                if (levers[i][2] <= 15) {

                    graphics.drawImage(leverImage, screenX-5, screenY - 40+levers[i][2],20);
                    drawBubbleFrame(0,screenX,screenY-60, 3);
                    if (levers[i][2]>=1)
                    levers[i][2]++;
                    
                    if (leverPressed) {
                        // The lever opens only while it is still closed and the player's world x
                        // lies within three tiles on either side of it.
                        if (levers[i][2]==0&&levers[i][0] * tileWidth + tileWidth * 3 > camX + spriteX + offsetX && levers[i][0] * tileWidth - tileWidth * 3 < camX + spriteX + offsetX) {
                            int cell;
                            cell = getCellAt(camX + spriteX + offsetX, spriteY + offsetY + camY - tileHeight, 2);
                            // The lever opens only when the cell one tile above the player has a
                            // value from 59 to 64. No other value triggers it.
                            if (cell>58&&cell<65) {
                                leverPressed = false;
                                levers[i][2] = 1;
                                
                                // find the target the camera pans to: a block first, then the other entry lists
                                for (int j=0;j<spikeStripCount;j++) {
                                    if (spikeStrips[j][0] != levers[i][0] + 6) {
                                        continue;
                                    }

                                    actionType = 1;
                                    actionIndex = j;
                                    anchorX = camX;
                                    anchorY = camY;
                                    panHoldTime = 2000;
                                    letterboxSize = 0;
                                    targetX = spikeStrips[j][0] * tileWidth;
                                    // This places the target row four tiles above the bottom edge
                                    // of the screen. It is clamped at 0 so the camera never goes
                                    // above the map.
                                    targetY = spikeStrips[j][1] * tileHeight - screenHeight + 4 * tileHeight;
                                    if (targetY < 0) {
                                        targetY = 0;
                                    }

                                    // The pan covers the vertical distance in 23 steps using
                                    // integer division, so any remainder is dropped. For example,
                                    // anchorY 0 and targetY 100 give a scrollSpeed of 4.
                                    scrollSpeed = (targetY - anchorY) / 23;
                                    break;
                                }
                                
                                if (actionType == 0) {
                                    for (int j=0;j<bridgeCount;j++) {
                                        if (bridges[j][0] == levers[i][0] + 6) {
                                            actionType = 2;
                                            actionIndex = j;
                                            anchorX = camX;
                                            anchorY = camY;
                                            panHoldTime = 2000;
                                            letterboxSize = 0;
                                            targetX = bridges[j][0] * tileWidth;
                                            targetY = bridges[j][1] * tileHeight - screenHeight + 4 * tileHeight;
                                            if (targetY < 0) {
                                                targetY = 0;
                                            }

                                            scrollSpeed = (targetY - anchorY) / 23;
                                            break;
                                        }
                                    }
                                }
                                
                                if (actionType == 0) {
                                    for (int j=0;j<slideCount;j++) {
                                        if (slides[j][0] == levers[i][0] + 11) {
                                            actionType = 3;
                                            actionIndex = j;
                                            anchorX = camX;
                                            anchorY = camY;
                                            panHoldTime = 2000;
                                            letterboxSize = 0;
                                            // slides targets are shifted 7 tiles left and 4
                                            // tiles up before the same bottom-edge placement is
                                            // applied.
                                            targetX = ( slides[j][0]-7) * tileWidth;
                                            targetY = (slides[j][1]-4) * tileHeight - screenHeight + 4 * tileHeight;
                                            if (targetY < 0) {
                                                targetY = 0;
                                            }

                                            scrollSpeed = (targetY - anchorY) / 23;
                                            break;
                                        }
                                    }
                                }
                                // Only one lever can be opened per call. leverPressed is cleared here
                                // and again after the loop, so the open check runs on at most one
                                // frame per time leverPressed is set.
                                break;
                            }
                        }
                    }
					   
                }
                else
                {
                    // The lever has finished rising. If a pan hold time is still pending, phase 2
                    // is entered once and animState is reset.
                    if (panHoldTime != 0 && phase != 2) {
                        phase = 2;
                        animState = 0;
                    }
                    graphics.drawImage(leverImage, screenX-5, screenY - 25,20);
                }
            }
        }
        // leverPressed lasts one pass only. The lever-open check runs only on the frame where it was
        // set, and it is cleared here even if no lever was in range.
        leverPressed = false;
    }

    public void drawBubbleFrame(int frame, int x, int y, int anchor) {
        graphics.drawImage(bubbleFrames[frame], x, y + GameConstants.bubbleBobOffsets[bubbleAnimIdx], anchor);
        bubbleAnimIdx++;
        if (bubbleAnimIdx > GameConstants.bubbleBobOffsets.length - 1) {
            bubbleAnimIdx = 0;
        }

    }
    
    public void drawSpikeStrips() {
        int col = 0;
        int i = 0;
        int row = 0;
        int stripX = 0;
        for (i = 0; i < spikeStripCount; i++) {
            col = spikeStrips[i][0] - (camX >> 4);
            row = spikeStrips[i][1] - (camY >> 4);

            if (col > -(screenWidth >> 4)
                    && col < (screenWidth >> 4)
                    && row > -(screenHeight >> 4)
                    && row < (screenHeight >> 4)) {

                stripX = (col << 4) - camX % tileWidth;
                int stripY = (row << 4) - camY % tileHeight;
                if (spikeStrips[i][2] == 0) {
                    // Each spike strip is 10 tiles wide, so the hit box below is 150 pixels wide
                    // starting 10 pixels in from the left.
                    for (int segment = 0; segment < 10; segment++) {

                        graphics.drawImage(groundFrames[0], stripX + (segment << 4), stripY, 20);
                        // A spikeStripFrames entry of 0 means no overlay image is drawn for that
                        // animation frame.
                        if (GameConstants.spikeStripFrames[spikeAnimIdx] != 0) {
                            graphics.drawImage(groundFrames[ GameConstants.spikeStripFrames[spikeAnimIdx]], stripX + (segment << 4), stripY + tileHeight - 1, 36);

                        }
                    }

                    if (animState < 2&&animState>=0) {
                        
                        int playerX = spriteX + offsetX;
                        int playerY = spriteY + offsetY;
                        if (playerX > stripX + 10
                                && playerX < stripX + 10 + 150
                                && playerY > stripY
                                && playerY < stripY + tileHeight &&
                                phase == 0) {
                            // This damage is applied every frame while the player stays in the
                            // strip and phase is 0. There is no cooldown here.
                            energy -= 50;
                            hudVisible = true;
                        }
                    }
                } else {
                    for (int segment = 0; segment < 10; segment++) {

                        graphics.drawImage(groundFrames[0], stripX + (segment << 4), stripY, 20);

                    }
                }
            }
        }
        // spikeAnimIdx advances once per drawSpikeStrips call and is shared by all blocks, so every
        // strip animates in step.
        spikeAnimIdx++;
        if (spikeAnimIdx > GameConstants.spikeStripFrames.length - 1) {
            spikeAnimIdx = 0;
        }
    }

    public boolean attackHits(int x, int y)
    {
	boolean hit=false;
	// A hit counts only while hitActive and with frameIndex greater than 2. Earlier frames of the
	// attack never register.
	if(hitActive&&frameIndex>2)
	{
            if(animState==6)
            {
                if(drawX>x-30&&drawX<x+30&&drawY>y-40&&drawY<y+40)
                {
                    hit=true;
                    // Seeing attackDamage equal to 100 is taken to mean no damage is set yet.
                    // The damage is then set once from the level table, scaled by gameMode.
                    if(animState==6&&attackDamage==100)
                    {
                        attackDamage=attackDamages[level-1][strength]*gameMode;
                    }
                }
            }else if(animState==7)
            {
                // In animState 7 there is no position test. The hit depends only on the current
                // pulse frame exceeding 5.
                if(GameConstants.skillFrames[frameIndex]>5)
                {
                    hit=true;
                    phase=1;
                    attackDamage=GameConstants.skillDamages[activeSkill];
                }
            }
            if(hit&&attackType!=0)
                {
                    phase=1;
                }
	}
	return hit;
    }

    public void updateBonusPayout()
    {
        if(fxActive)
        {
            if(fxType==0)
            {
                // The refill adds 2 per call and spends 2 from the timer. It stops at 100 energy
                // or when the timer runs out, whichever comes first. fxTimer 100 gives at most 50
                // steps.
                if(energy<100&&fxTimer>0)
                {
                    energy+=2;
                    fxTimer-=2;
                    if(energy>100)
                    energy=100;
                }else
                {
                    fxActive=false;
                }
            }else
            {
                if(fxTimer>0)
                {
                    // The time bonus pays out 2 per call until fxTimer reaches 0. With fxTimer 50
                    // that adds 50 in total.
                    secondsLeft+=2;
                    fxTimer-=2;
                }else
                {
                    fxActive=false;
                }
            }
        }
        
    }
    
    public void updateObject(int state,int x, int y, int kind,int index)
    {


        if (state == 0) {
            int tx = (x << 4) - camX % tileWidth;
            int ty = (y << 4) - camY % tileHeight + (tileHeight >> 1);
            graphics.drawImage(boxFrames[0],tx, ty, 33);
            if(attackHits(tx, ty))
            {
                // The object state in column 2 selects the drawing and touch rule. The list index,
                // kind, selects what the touch does in the two-argument overload.
                triggerObject(kind,index);
                effectFramesLeft=GameConstants.hitEffectFrames.length-1;
                effectX=tx;
                effectY=ty;
            }
            
        } else if (state == 1) {
            graphics.drawImage(boxFrames[1 + GameConstants.boxOpenFrames[flagAnimIdx]], (x << 4) - camX % tileWidth, (y << 4) - camY % tileHeight + (tileHeight >> 1), 33);
            flagAnimIdx++;
            if (flagAnimIdx > GameConstants.boxOpenFrames.length - 1) {
                flagAnimIdx = 0;
                // Type 1 objects trigger by themselves once per full cycle of the boxOpenFrames
                // animation, with no contact needed. flagAnimIdx is shared across all such
                // objects.
                triggerObject(kind, index);
                
            }
        }
        else if (state == 2) {
            int tx = (x << 4) - camX % tileWidth;
            int ty = (y << 4) - camY % tileHeight + (tileHeight >> 1);
            // For kind values below 4 the frame comes from the shared blink offsets plus
            // kind. Kind 4 and above use a fixed frame.
            if(kind<4)
            {
                graphics.drawImage(itemFrames[GameConstants.itemBlinkOffsets[itemBlinkIdx] + kind], tx, ty, 33);
            }
            else
            {
                graphics.drawImage(itemFrames[kind], tx, ty, 33);
            }
            int playerX = spriteX + offsetX;
            int playerY = spriteY + offsetY;
            // The contact box is 20 pixels wide and 80 pixels tall, centred on the object. The
            // trigger fires on every frame of overlap.
            if (playerX > tx - 10
                    && playerX < tx + 10
                    && playerY > ty - 40
                    && playerY < ty + 40) {
                triggerObject(kind, index);
                if(kind>1)
                {
                   showTip=true;
                }
                if (kind > 0&&stage==1) {
                        hintId=kind;
                        }
                if (kind > 0&&musicOn) {

                        if(MusicPlayer.getInstance(-1)!=null)
                            MusicPlayer.getInstance(-1).stop(MusicPlayer.getInstance(-1).getPlayingTrack() == MusicPlayer.TRACK_EAT ? 0 : 1);
                        musicPlayer = MusicPlayer.getInstance(MusicPlayer.TRACK_EAT);
                        musicPlayer.play(50);
                        }
            }
        }
        
    }
    
    
    
    public void drawBanner()
    {
        if(showTip)
        {
		graphics.drawImage(hintFrames[GameConstants.tipFrames[tipAnimIdx]], spriteX + offsetX, spriteY + offsetY - 30 + GameConstants.tipFrames[tipAnimIdx]*15, 33);
                // On stage 1 the tip does not advance here. Its timing is driven by the hint block
                // below, which reuses tipAnimIdx.
                if(stage!=1)
                {
		tipAnimIdx ++;
                if (tipAnimIdx > GameConstants.tipFrames.length - 1) 
                {
                    tipAnimIdx = 0;
                    showTip=false;
                    hintId=0;
                }
                }
        }
        if(hintId!=0&&stage==1)
        {
            // The hint text is looked up once and cached until the animation cycle ends and clears
            // it.
            if(hintId!=0&&hintText == null)
            {
                hintText=levelData.get("MyGame.quide"+hintId);
            }
            graphics.setColor(57,38,16);
            graphics.fillRect(0, 0,screenWidth, smallFont.getHeight() + 10);
            graphics.setColor(195,154,105);
            graphics.setFont(smallFont);
            graphics.drawString(hintText, screenWidth / 2, 5, 17);
            tipAnimIdx ++;
            if (tipAnimIdx > GameConstants.tipFrames.length - 1) 
            {
                tipAnimIdx = 0;
                showTip=false;
                hintText=null;
                hintId=0;
            }
        }
    
    }
  
    public void drawEnemiesLeftNotice()
    {
        
        if(exitBlocked)
        {
            // The clip square grows by 5 pixels per side each frame, centred on the screen. The
            // effect ends once the half-size passes screenWidth.
            clipHalfSize+=5;
            graphics.setClip(screenWidth/2-clipHalfSize,screenHeight/2-clipHalfSize,clipHalfSize*2,clipHalfSize*2);
            if(clipHalfSize>screenWidth)
            {
                exitBlocked=false;
                clipHalfSize=0;
            }

            graphics.setColor(57,38,16);
            // The box height follows the font: the font height plus 10 pixels of padding.
            dialogHeight  = smallFont.getHeight() + 10;
            graphics.fillRect(2, screenHeight / 2 + 2,screenWidth - 4, dialogHeight - 4);
			
            // dialog box corners and edges
            graphics.drawImage(dialogFrames[0], 0, screenHeight / 2 + 6,36);
            graphics.drawImage(dialogFrames[1], screenWidth, screenHeight / 2+ 6,40);
            graphics.drawImage(dialogFrames[2], 0, screenHeight / 2 + dialogHeight,36);
            graphics.drawImage(dialogFrames[3], screenWidth, screenHeight / 2 + dialogHeight,40);
            // The edge images are drawn one pixel apart to tile the top and bottom borders between
            // the 6-pixel corners.
            for(int i=0;i<screenWidth-12;i++)
            {
                graphics.drawImage(dialogFrames[4], 6 +i, screenHeight / 2 +1,20);
                graphics.drawImage(dialogFrames[5], 6 + i, screenHeight / 2 +dialogHeight-1, 36);
            }
			
            for(int i=0;i<dialogHeight-12;i++)
            {
                graphics.drawImage(dialogFrames[6], 1, screenHeight / 2 + 6 +i,36);
                graphics.drawImage(dialogFrames[7], screenWidth-1, screenHeight / 2 + 6 +i, 40);
            }
            graphics.setColor(195,154,105);
            graphics.setFont(smallFont);
            graphics.drawString( levelData.get("MyGame.game"), screenWidth / 2, screenHeight / 2 + 5, 17);
        // The clip is restored so that later drawing is not limited to the growing square.
        graphics.setClip(0,0,screenWidth,screenHeight);
        }
    }
    
    
    public void triggerObject(int kind, int index) {


        if (kind == 0) {
            // An exit object ends the level only when activeCount is 0, or always on stage 1.
            // Otherwise it just shows the transition box.
            if(activeCount>0&&stage!=1)
            {
                exitBlocked=true;
            }
            else
            {
                finished = true;
                saveScore();
            }
        } else if (kind == 1) {
            timeItems[index][2]++;
            
            // The reward fires only when the counter reaches exactly 3. Later increments do
            // nothing more.
            if (timeItems[index][2] == 3) {
                fxActive=true;
                fxType=1;
                fxTimer=50;
                flashing=true;
                flashX=timeItems[index][0]*tileWidth;
                flashY=timeItems[index][1]*tileHeight-tileHeight*2;
            }

        } else if (kind == 2) {
            speedItems[index][2]++;

            if (speedItems[index][2] == 3) {
                delayTimer=3000;
                speedFactor=2;
            }
        }else if(kind==3) {
            energyItems[index][2]++;
            if(energyItems[index][2]==3)
            {
                fxActive=true;
                fxType=0;
                fxTimer=100;
           }
        }else if(kind==4)
        {
            skill1Items[index][2]++;
            if(skill1Items[index][2]==3)
            {
                skillFlags[0]=1;
                // The first key collected becomes active. A negative activeSkill is taken to mean
                // none is selected, and later keys do not replace it.
                if(activeSkill<0)
                    activeSkill=0;
            }
        }else if(kind==5)
        {
            skill2Items[index][2]++;
            if(skill2Items[index][2]==3)
            {
                skillFlags[1]=1;
                if(activeSkill<0)
                    activeSkill=1;
            }
        }else if(kind==6)
        {
            skill3Items[index][2]++;
            if(skill3Items[index][2]==3)
            {
                skillFlags[2]=1;
                if(activeSkill<0)
                    activeSkill=2;
            }
        }
    }

    public void drawEnemy1(int state, int x, int y, int index) {
        switch (state) {
            case 0:

                if (enemies1[index][4] == 1) {
                    drawFlippedImage(enemy1Images[GameConstants.enemy1WalkFrames[enemies1[index][5]]], x, y, 33);
                }
                else
                {
                    graphics.drawImage(enemy1Images[GameConstants.enemy1WalkFrames[enemies1[index][5]]], x, y, 33);
                }
                break;

            case 1:
                if (enemies1[index][4] == 1) {
                    drawFlippedImage(enemy1Images[enemy1AttackFrames[enemies1[index][5]] + 9], x, y, 33);
                }
                else
                {
                    graphics.drawImage(enemy1Images[enemy1AttackFrames[enemies1[index][5]] + 9], x, y, 33);
                }
                // Damage applies on the frame where enemy1AttackFrames yields 2, and only while phase is
                // 0. It is divided by gameMode, so with gameMode above 5 integer division reduces
                // it to 0.
                if (enemy1AttackFrames[ enemies1[index][5]] == 2&&phase==0) {

                    energy -= 5/gameMode;
                    animState = 4;
                    enemies1[index][7] = tileWidth*2;
                }
                enemies1[index][5]++;
                if (enemies1[index][5] > enemy1AttackFrames.length - 1) {
                    enemies1[index][2] = 0;
                    enemies1[index][5] = 0;
                    // The facing flag flips at the end of each full cycle.
                    if(enemies1[index][4]==1)
                        enemies1[index][4] = 0;
                    else
                        enemies1[index][4] = 1;
                }

                break;


            case 2:

                if (attackType == 0) {
                    if (enemies1[index][4] == 1) {
                        drawFlippedImage(enemy1Images[8], x, y, 33);
                    } else {
                        graphics.drawImage(enemy1Images[8], x, y, 33);
                    }
                    enemies1[index][5]++;
                    // This case uses a fixed 6-frame hold before the entity goes idle.
                    if (enemies1[index][5] > 5) {
                        enemies1[index][2] = 0;
                        enemies1[index][5] = 0;

                    }

                } else {

                    // walk while the next tile is passable, else end the animation
                    if (facing == 1) {
                        drawFlippedImage(enemy1Images[GameConstants.enemy1WalkFrames[enemies1[index][5]] + 4], x, y, 33);
                        // Movement continues only while above the bottom row and the next tile's
                        // value is neither 0 nor 25. Otherwise the frame counter jumps to the end
                        // so the animation finishes on the next step.
                        if (y < screenHeight - tileHeight&&getCellAt(x + camX - tileWidth, y + camY, 1) != 25&&getCellAt(x + camX - tileWidth, y + camY, 1) !=0) {
                            enemies1[index][3] -= 10;
                        } else {
                            enemies1[index][5] = GameConstants.enemy1WalkFrames.length;
                        }
                    } else {
                        graphics.drawImage(enemy1Images[GameConstants.enemy1WalkFrames[enemies1[index][5]] + 4], x, y, 33);
                        if (y < screenHeight - tileHeight&&getCellAt(x + camX + tileWidth, y + camY, 1) != 25&&getCellAt(x + camX + tileWidth, y + camY, 1) !=0) {
                            enemies1[index][3] += 10;

                        } else {
                            enemies1[index][5] = GameConstants.enemy1WalkFrames.length;
                        }
                    }
                    enemies1[index][5]++;
                    if (enemies1[index][5] > GameConstants.enemy1WalkFrames.length - 1) {
                        enemies1[index][5] = 0;
                        enemies1[index][2] = 0;
                    }

                }
                break;


            case 3:
                graphics.drawImage(debrisFrames[GameConstants.deathDebrisFrames[enemies1[index][5]]], x, y, 33);
                enemies1[index][5]++;
                if (enemies1[index][5] > GameConstants.deathDebrisFrames.length - 1) {
                    enemies1[index][5] = 0;
                    enemies1[index][2]++;
                    // Each finished debris animation lowers activeCount, clamped at 0. activeCount
                    // gates the level exit in triggerObject.
                    activeCount--;
                    if(activeCount<0)
                        activeCount=0;
                    alertLevel=0;
                }
                break;
            default:
                break;
        }




    }

  /**
   * Draws one effect entity at screen position x,y and advances its frame. Column [5] is the frame
   * cursor and [2] the state. A finished sequence resets [2] to 0, except case 3, which increments
   * it.
   */
  public void drawEnemy2(int state, int x, int y, int index)
  {
    switch (state)
    {
      case 0:
        if (enemies2[index][4] == 1)
          drawFlippedImage(enemy2Images[enemy2WalkFrames[enemies2[index][5]]], x, y - 47, 17);
        else
          graphics.drawImage(enemy2Images[enemy2WalkFrames[enemies2[index][5]]], x, y - 47, 17);
        break;

      case 1:
        int frame = enemy2AttackFrames[enemies2[index][5]];
        if (enemies2[index][4] == 1)
          drawFlippedImage(enemy2Images[frame], x, y, 33);
        else
          graphics.drawImage(enemy2Images[frame], x, y, 33);
        enemies2[index][5]++;
        if (enemies2[index][5] > enemy2AttackFrames.length - 1)
        {
          // Only hurts the player when animState is 0 or 1 and phase is 0. This keeps a hit from
          // landing again while the hurt state 4 is already showing.
          if (animState < 2 && animState >= 0 && phase == 0)
          {
            // Integer division, so damage shrinks as gameMode grows: mode 1 costs 8, mode 2 costs
            // 4, mode 3 costs 2. gameMode must never be 0 or this throws ArithmeticException.
            energy -= 8 / gameMode;
            animState = 4;
          }
          enemies2[index][2] = 0;
          enemies2[index][5] = 0;
        }
        break;

      case 2:
        if (enemies2[index][4] == 1)
        {
          drawFlippedImage(enemy2Images[8], x, y - enemies2[index][5] * 2, 33);
          // Probes the tile one tile width ahead in the facing direction, in world coordinates, to
          // stop the projectile at walls or gaps.
          int tx = x + camX - tileWidth;
          int ty = y + camY;
          byte tile = getCellAt(tx, ty, 1);
          // Tile 25 and tile 0 both end the flight, as does reaching the bottom tile row. Setting
          // [5] to 10 makes the next increment exceed 10 and retire it this frame.
          if (y >= screenHeight - tileHeight || tile == 25 || tile == 0)
            enemies2[index][5] = 10;
          else
            enemies2[index][3] -= 10;
        }
        else
        {
          graphics.drawImage(enemy2Images[8], x, y - enemies2[index][5] * 2, 33);
          int tx = x + camX + tileWidth;
          int ty = y + camY;
          byte tile = getCellAt(tx, ty, 1);
          if (y >= screenHeight - tileHeight || tile == 25 || tile == 0)
            enemies2[index][5] = 10;
          else
            enemies2[index][3] += 10;
        }

        enemies2[index][5]++;
        if (enemies2[index][5] > 10)
        {
          enemies2[index][2] = 0;
          enemies2[index][5] = 0;
        }
        break;

      case 3:
        // Frames 0 to 3 play enemy2DeathFrames. From 4 on, the same cursor indexes deathDebrisFrames
        // after subtracting 4.
        if (enemies2[index][5] < 4)
        {
            if (enemies2[index][4] == 1)
              drawFlippedImage(enemy2Images[enemy2DeathFrames[enemies2[index][5]]], x, y, 33);
            else
              graphics.drawImage(enemy2Images[enemy2DeathFrames[enemies2[index][5]]], x, y, 33);
        }
        else
        {
          graphics.drawImage(debrisFrames[deathDebrisFrames[enemies2[index][5] - 4]], x, y, 33);
        }
        enemies2[index][5]++;
        // Finishes once the poison part has played fully, that is when the cursor reaches 4 +
        // deathDebrisFrames.length.
        if (enemies2[index][5] - 4 > deathDebrisFrames.length - 1)
        {
          enemies2[index][5] = 0;
          enemies2[index][2]++;
          // Clamped at zero so extra removals cannot push the count negative.
          activeCount--;
          if (activeCount < 0)
            activeCount = 0;
          alertLevel = 0;
        }
        break;

      default:
        break;
    }
  }

  /**
   * Enemy 3 counterpart of drawEnemy2, using the same column layout. Column [7] is cleared when the
   * type 1 sequence ends.
   */
  public void drawEnemy3(int state, int x, int y, int index)
  {
    switch (state)
    {
      case -1:
      case 0:
        if (enemies3[index][4] == 1)
          drawFlippedImage(enemy3Images[enemy3AppearFrames[enemies3[index][5]]], x, y, 33);
        else
          graphics.drawImage(enemy3Images[enemy3AppearFrames[enemies3[index][5]]], x, y, 33);
        // Types -1 and 0 draw alike, but only -1 advances and ends. Type 0 loops on a fixed frame.
        if (state == -1)
        {
          enemies3[index][5]++;
          if (enemies3[index][5] > enemy3AppearFrames.length - 1)
          {
            enemies3[index][5] = 0;
            enemies3[index][2] = 0;
          }
        }
        break;

      case 1:
        int frame = enemy3AttackFrames[enemies3[index][5]];
        // enemy3AttackFrames values above 4 are clamped to 0. On those frames a second sprite is drawn
        // offset by (cursor - 4) * 10, mirrored by facing.
        if (frame > 4)
          frame = 0;
        if (enemies3[index][4] == 1)
        {
          drawFlippedImage(enemy3Images[enemy3AttackFrames[frame]], x, y, 33);
          if (frame == 0)
            drawFlippedImage(enemy3Images[enemy3AttackFrames[enemies3[index][5]]], x + (enemies3[index][5] - 4) * 10, y - 10, 33);
        }
        else
        {
          graphics.drawImage(enemy3Images[enemy3AttackFrames[frame]], x, y, 33);
          if (frame == 0)
            graphics.drawImage(enemy3Images[enemy3AttackFrames[enemies3[index][5]]], x - (enemies3[index][5] - 4) * 10, y - 10, 33);
        }
        enemies3[index][5]++;
        if (enemies3[index][5] > enemy3AttackFrames.length - 1)
        {
            if (phase == 0)
            {
              // With mode 1 this costs 5 energy, with mode 2 it costs 2. There is no animState
              // guard here, unlike enemy 2 and enemy 4 hits.
              energy -= 5 / gameMode;
              animState = 4;
            }
          enemies3[index][2] = 0;
          enemies3[index][5] = 0;
          enemies3[index][7] = 0;
        }
        break;

      case 2:
        if (enemies3[index][4] == 1)
        {
          drawFlippedImage(enemy3Images[5], x, y, 33);
          int tx = x + camX - tileWidth;
          int ty = y + camY;
          byte tile = getCellAt(tx, ty, 1);
          if (y >= screenHeight - tileHeight || tile == 25 || tile == 0)
          {
            enemies3[index][5] = 10;
          }
          else
            enemies3[index][3] -= 5;
        }
        else
        {
          graphics.drawImage(enemy3Images[5], x, y, 33);
          int tx = x + camX + tileWidth;
          int ty = y + camY;
          byte tile = getCellAt(tx, ty, 1);
          if (y >= screenHeight - tileHeight || tile == 25 || tile == 0)
          {
            enemies3[index][5] = 10;
          }
          else
            enemies3[index][3] += 5;
        }
        enemies3[index][5]++;
        // Type 2 lives at most 5 frames. Hitting a wall sets the cursor to 10 so it ends at once.
        if (enemies3[index][5] > 5)
        {
          enemies3[index][2] = 0;
          enemies3[index][5] = 0;
        }
        break;

      case 3:
        graphics.drawImage(debrisFrames[deathDebrisFrames[enemies3[index][5]]], x, y, 33);
        enemies3[index][5]++;
        if (enemies3[index][5] > deathDebrisFrames.length - 1)
        {
          enemies3[index][5] = 0;
          enemies3[index][2]++;
          activeCount--;
          if (activeCount < 0)
            activeCount = 0;
          alertLevel = 0;
        }
        break;

      default:
        break;
    }
  }

  /**
   * Enemy 4 counterpart of drawEnemy2. Type 1 damage is 10 / gameMode, and type 3 switches to
   * deathDebrisFrames after 6 enemy4DeathFrames.
   */
  public void drawEnemy4(int state, int x, int y, int index)
  {
    switch (state)
    {
      case 0:
        if (enemies4[index][4] == 1)
          drawFlippedImage(enemy4Images[enemy4WalkFrames[enemies4[index][5]]], x, y, 33);
        else
          graphics.drawImage(enemy4Images[enemy4WalkFrames[enemies4[index][5]]], x, y, 33);
        break;

      case 1:
        int frame = enemy4AttackFrames[enemies4[index][5]];
        if (enemies4[index][4] == 1)
          drawFlippedImage(enemy4Images[frame], x, y, 33);
        else
          graphics.drawImage(enemy4Images[frame], x, y, 33);
        enemies4[index][5]++;
        if (enemies4[index][5] > enemy4AttackFrames.length - 1)
        {
          if (animState < 2 && animState >= 0 && phase == 0)
          {
            energy -= 10 / gameMode;
            animState = 4;
          }
          enemies4[index][2] = 0;
          enemies4[index][5] = 0;
        }
        break;

      case 2:
        if (enemies4[index][4] == 1)
        {
          drawFlippedImage(enemy4Images[9], x, y, 33);
          int tx = x + camX - tileWidth;
          int ty = y + camY;
          byte tile = getCellAt(tx, ty, 1);
          if (y >= screenHeight - tileHeight || tile == 25 || tile == 0)
          {
            enemies4[index][5] = 10;
          }
          else
            enemies4[index][3] -= 2;
        }
        else
        {
          graphics.drawImage(enemy4Images[9], x, y, 33);
          int tx = x + camX + tileWidth;
          int ty = y + camY;
          byte tile = getCellAt(tx, ty, 1);
          if (y >= screenHeight - tileHeight || tile == 25 || tile == 0)
          {
            enemies4[index][5] = 10;
          }
          else
            enemies4[index][3] += 2;
        }
        enemies4[index][5]++;
        if (enemies4[index][5] > 5)
        {
          enemies4[index][2] = 0;
          enemies4[index][5] = 0;
        }
        break;

      case 3:
        if (enemies4[index][5] < 6)
        {
          if (enemies4[index][4] == 1)
            drawFlippedImage(enemy4Images[enemy4DeathFrames[enemies4[index][5]]], x, y, 33);
          else
            graphics.drawImage(enemy4Images[enemy4DeathFrames[enemies4[index][5]]], x, y, 33);
        }
        else
        {
          graphics.drawImage(debrisFrames[deathDebrisFrames[enemies4[index][5] - 6]], x, y, 33);
        }
        enemies4[index][5]++;
        // Ends once the cursor reaches 6 + deathDebrisFrames.length.
        if (enemies4[index][5] - 6 > deathDebrisFrames.length - 1)
        {
          enemies4[index][5] = 0;
          enemies4[index][2]++;
          activeCount--;
          if (activeCount < 0)
            activeCount = 0;
          alertLevel = 0;
        }
        break;

      default:
        break;
    }
  }

  /**
   * Draws the boss1 entity after the health bar. Types -1 and 0 loop
   * boss1IdleFrames forever.
   */
  public void drawBoss1(int state, int x, int y)
  {
    drawBossHealthBar();
    switch (state)
    {
      case -1:
      case 0:
        if (boss1[4] == 1)
        {
          drawFlippedImage(boss1Images[boss1IdleFrames[boss1[5]]], x, y, 33);
          // Type 0 draws a second copy six tiles away, to the right when facing 1 and to the left
          // otherwise. Type -1 draws one copy only.
          if (state >= 0)
            graphics.drawImage(boss1Images[boss1IdleFrames[boss1[5]]], x + 6 * tileWidth, y, 33);
        }
        else
        {
          if (state >= 0)
            drawFlippedImage(boss1Images[boss1IdleFrames[boss1[5]]], x - 6 * tileWidth, y, 33);
          graphics.drawImage(boss1Images[boss1IdleFrames[boss1[5]]], x, y, 33);
        }
        boss1[5]++;
        if (boss1[5] > boss1IdleFrames.length - 1)
          boss1[5] = 0;
        break;

      case 1:
        if (boss1[4] == 1)
          drawFlippedImage(boss1Images[boss1AttackFrames[boss1[5]]], x, y, 33);
        else
          graphics.drawImage(boss1Images[boss1AttackFrames[boss1[5]]], x, y, 33);
        boss1[5]++;
        if (boss1[5] > boss1AttackFrames.length - 1)
        {
            if (phase == 0)
            {
              energy -= 15 / gameMode;
              animState = 4;
              // Setting state -1 after the hit moves the entity to the case -1 branch, a single
              // looping torch.
              boss1[2] = -1;
            }
          boss1[5] = 0;
        }
        break;

      case 2:
        if (boss1[4] == 1)
          drawFlippedImage(boss1Images[7], x, y, 33);
        else
          graphics.drawImage(boss1Images[7], x, y, 33);
        boss1[5]++;
        if (boss1[5] > 5)
        {
          boss1[2] = 0;
          boss1[5] = 0;
        }
        break;

      case 3:
        graphics.drawImage(debrisFrames[deathDebrisFrames[boss1[5]]], x, y, 33);
        boss1[5]++;
        if (boss1[5] > deathDebrisFrames.length - 1)
        {
          boss1[5] = 0;
          boss1[2]++;
          activeCount--;
          if (activeCount < 0)
            activeCount = 0;
          alertLevel = 0;
          // In mode 1, finishing the death sequence marks the first boss defeated and saves the
          // score.
          if (gameMode == 1)
          {
            finished = true;
            saveScore();
          }
        }
        break;

      default:
        break;
    }
  }

  /**
   * Draws the boss2 entity after the health bar. The x shifts per frame align sprites
   * of different widths, mirrored by facing.
   */
  public void drawBoss2(int state, int x, int y)
  {
    drawBossHealthBar();
    switch (state)
    {
      case 0:
        byte boatFrame = boss2WalkFrames[boss2[5]];
        if (boss2[4] == 1)
        {
          if (boatFrame == 1 || boatFrame == 2)
            x -= 4;
          if (boatFrame == 3)
            x -= 5;
          drawFlippedImage(boss2Images[boss2WalkFrames[boss2[5]]], x, y, 33);
        }
        else
        {
          if (boatFrame == 1 || boatFrame == 2)
            x += 4;
          if (boatFrame == 3)
            x += 5;
          graphics.drawImage(boss2Images[boss2WalkFrames[boss2[5]]], x, y, 33);
        }
        break;

      case 1:
        byte patternFrame = boss2AttackFrames[bossVariant][boss2[5]];
        if (boss2[4] == 1)
        {
          // Both inner checks need patternFrame of at most 7, so they never hold inside a branch that
          // requires patternFrame > 9. Only the extra sprite and the +/-60, -6 shift take effect.
          if (bossVariant == 1 && patternFrame > 9)
          {
            if (patternFrame == 5 || patternFrame == 6)
              x -= 2;
            if (patternFrame == 7)
              x += 5;
            drawFlippedImage(boss2Images[9], x, y, 33);
            x += 60;
            y -= 6;
          }
          drawFlippedImage(boss2Images[boss2AttackFrames[bossVariant][boss2[5]]], x, y, 33);
        }
        else
        {
          if (bossVariant == 1 && patternFrame > 9)
          {
            if (patternFrame == 5 || patternFrame == 6)
              x += 2;
            if (patternFrame == 7)
              x -= 5;
            graphics.drawImage(boss2Images[9], x, y, 33);
            x -= 60;
            y -= 6;
          }
          graphics.drawImage(boss2Images[boss2AttackFrames[bossVariant][boss2[5]]], x, y, 33);
        }
        boss2[5]++;
        // At the end of a pattern this deals damage under the same animState guard as other hits,
        // then resets and switches the pattern.
        if (boss2[5] > boss2AttackFrames[bossVariant].length - 1)
        {
            if (animState < 2 && animState >= 0 && phase == 0)
            {
              energy -= 10 / gameMode;
              animState = 4;
            }
          boss2[2] = 0;
          boss2[5] = 0;
          // Alternate between the two attack patterns
          bossVariant++;
          if (bossVariant > 1)
            bossVariant = 0;
        }
        break;

      case 2:
        if (boss2[4] == 1)
          drawFlippedImage(boss2Images[10], x, y, 33);
        else
          graphics.drawImage(boss2Images[10], x, y, 33);
        boss2[5]++;
        if (boss2[5] > 5)
        {
          boss2[2] = 0;
          boss2[5] = 0;
        }
        break;

      case 3:
        byte mineFrame = boss2DeathFrames[boss2[5]];
        if (boss2[4] == 1)
        {
          // boss2DeathFrames values above 13 slide the sprite by (cursor - 9) * 5 pixels. For example, cursor
          // 12 gives 15 px, toward facing.
          if (mineFrame > 13)
            x = x + (boss2[5] - 9) * 5;
          drawFlippedImage(boss2Images[mineFrame], x, y, 33);
        }
        else
        {
          if (mineFrame > 13)
            x = x - (boss2[5] - 9) * 5;
          graphics.drawImage(boss2Images[mineFrame], x, y, 33);
        }
        boss2[5]++;
        if (boss2[5] > boss2DeathFrames.length - 1)
        {
          boss2[5] = 0;
          boss2[2]++;
          activeCount--;
          if (activeCount < 0)
            activeCount = 0;
          alertLevel = 0;
          // In mode 1 this flags the second boss and resets the state counters to 0.
          if (gameMode == 1)
          {
            endingMode = true;
            endingStep = 0;
            animState = 0;
          }
        }
        break;

      default:
        break;
    }
  }

  /**
   * Drawn only in mode 1. The bar is 100 px wide, centred, with a cap image at each end.
   */
  public void drawBossHealthBar()
  {
    if (gameMode == 1)
    {
      if (bossIconImages == null)
        loadBossIconImages();

      graphics.drawImage(bossIconImages[1], screenWidth/2 - 50, screenHeight, 40);
      graphics.drawImage(bossIconImages[2], screenWidth/2 + 50, screenHeight, 36);

      for (int i = 0; i < 100; i++)
      {
        graphics.drawImage(bossIconImages[3], screenWidth/2 - 50 + i, screenHeight - 7, 36);
      }

      int bossHealth;

      // Converts boss health to percent: boss1[6] out of 200 or boss2[6] out of
      // 300. For example, 150 out of 300 gives 50 px. The boss1 entity takes priority when
      // it is present.
      if (boss1 != null)
        bossHealth = boss1[6] * 100 / 200;
      else
        bossHealth = boss2[6] * 100 / 300;

      int i = 0;
      // Leaves i at the filled length minus one, at least 0, so the marker is drawn at the fill
      // end.
      for (i = 0; i < bossHealth - 1; i++)
      {
        graphics.drawImage(bossIconImages[4], screenWidth/2 - 50 + i, screenHeight - 9, 36);
      }

      // Animate the bar end while the shown value catches up with the boss health
      if (lastProgress != bossHealth)
      {
        for (int a = 0; a < 4; a++)
        {
          graphics.drawImage(bossIconImages[4], screenWidth/2 - 50 + i - progressFrame + a, screenHeight - 9 - gravityTable[progressFrame], 36);
        }
        progressFrame++;
        if (progressFrame > gravityTable.length - 1)
        {
          progressFrame = 0;
          // lastProgress holds the last settled percent, not a time. The animation runs
          // through gravityTable once per change.
          lastProgress = bossHealth;
        }
        graphics.drawImage(bossIconImages[5], screenWidth/2 - 50 + i, screenHeight - 9, 36);
      }
      else
      {
        graphics.drawImage(bossIconImages[4], screenWidth/2 - 50 + i, screenHeight - 9, 36);
      }

      graphics.drawImage(bossIconImages[0], screenWidth/2, screenHeight, 33);
    }
  }

  /**
   * Each frame clears the movement blocks, then draws and steps every enemy. An enemy standing
   * adjacent to the player blocks the player's movement toward it.
   */
  public void updateEnemies1()
  {
    canMoveRight = true;
    canMoveLeft = true;

    for (int i = 0; i < enemy1Count; i++)
    {
      if (enemies1[i][2] == 0)
      {
        // Tile position relative to the camera. [3] is a pixel offset, split into whole tiles here
        // and remainder pixels in gx. The shifts by 4 assume 16-px tiles, matching tileWidth.
        int mx = enemies1[i][0] - (camX >> 4) + enemies1[i][3]/tileWidth;
        int my = enemies1[i][1] - (camY >> 4);
        int gx = (mx << 4) - camX % tileWidth + enemies1[i][3] % tileWidth;
        int gy = (my << 4) - camY % tileHeight + (tileHeight >> 1);

        // Processes only enemies within about one screen plus 4 tiles. Enemies off screen stay
        // frozen.
        if (mx > -(screenWidth >> 4) && mx < (screenWidth >> 4) + 4 && my > -(screenHeight >> 4) && my < (screenHeight >> 4) + 4)
        {
          hudVisible = true;

          if (alertLevel == 0)
          {
            alertLevel = 2;
          }

          drawEnemy1(enemies1[i][2], gx, gy, i);

          if (!cameraAtTarget)
          {
            // Turn around at walls and gaps
            if(getCellAt(gx + camX, gy + camY, 1) == 25 || getCellAt(gx + camX, gy + camY, 1) == 0)
            {
              if (enemies1[i][4] == 1)
              {
                enemies1[i][4] = 0;
                enemies1[i][3] -= tileWidth;
              }
              else
              {
                enemies1[i][4] = 1;
                enemies1[i][3] += tileWidth;
              }
              enemies1[i][7] = 0;
            }

            // Chasing applies only when the enemy's row matches the player's exact pixel row.
            if (gy == spriteY + offsetY)
            {
              // Within 25 px, and with no knockback pending in [7], the enemy starts attacking
              // (state 1) unless energy is spent or animState is 10.
              if (gx > spriteX + offsetX - 25 && gx < spriteX + offsetX + 25 && enemies1[i][7] == 0)
              {
                alertLevel = 1;
                if (energy > 0 && enemies1[i][2] != 1 && animState != 10)
                {
                  enemies1[i][5] = 0;
                  enemies1[i][2] = 1;
                }
                if (enemies1[i][4] == 0)
                  canMoveRight = false;
                else
                  canMoveLeft = false;
              }
              else
              {
                // A positive [7] is a knockback counter, pushing the enemy 5 px per frame with its
                // facing.
                if (enemies1[i][7] > 0)
                {
                  enemies1[i][7]--;
                  if (enemies1[i][4] == 1)
                    enemies1[i][3] += 5;
                  else
                    enemies1[i][3] -= 5;
                }
                else
                {
                  // Walk towards the player
                  if (gx < spriteX + offsetX - 25)
                  {
                    enemies1[i][4] = 1;
                    enemies1[i][3] += 5;
                  }
                  else
                  {
                    enemies1[i][3] -= 5;
                    enemies1[i][4] = 0;
                  }
                }
                enemies1[i][5]++;
                if (enemies1[i][5] > enemy1WalkFrames.length - 1)
                  enemies1[i][5] = 0;
              }
            }
            else
            {
              if (enemies1[i][4] == 1)
                enemies1[i][3] += 5;
              else
                enemies1[i][3] -= 5;
              enemies1[i][5]++;
              if (enemies1[i][5] > enemy1WalkFrames.length - 1)
                enemies1[i][5] = 0;
            }

            if(attackHits(gx, gy))
            {
              // Remaining attack power carries over to the next enemy hit
              int oldHealth = enemies1[i][6];
              // Health absorbs attack power, and the surplus carries over. For example, power 30
              // on health 20 leaves health -10 and power 10.
              enemies1[i][6] = enemies1[i][6] - attackDamage;
              if (enemies1[i][6] > 0)
                attackDamage = 0;
              else
                attackDamage = attackDamage - oldHealth;

              effectFramesLeft = hitEffectFrames.length - 1;
              // Health at or below zero moves to state 3, the death sequence, otherwise to state
              // 2, the hurt sequence. Either way the frame resets.
              if (enemies1[i][6] <= 0)
              {
                enemies1[i][2] = 3;
                enemies1[i][5] = 0;
              }
              else
              {
                enemies1[i][2] = 2;
                enemies1[i][5] = 0;
              }
              effectX = gx;
              effectY = gy;

            }
          }
          else
          {
            // While cameraAtTarget, enemies are held on frame 0.
            enemies1[i][5] = 0;
          }
        }
      }
      else if (enemies1[i][2] <= 3)
      {
        int mx = enemies1[i][0] - (camX >> 4) + enemies1[i][3]/tileWidth;
        int my = enemies1[i][1] - (camY >> 4);
        int gx = (mx << 4) - camX % tileWidth + enemies1[i][3] % tileWidth;
        int gy = (my << 4) - camY % tileHeight + (tileHeight >> 1);
        drawEnemy1(enemies1[i][2], gx, gy, i);
      }
    }
  }

    /**
     * Entries use the same layout as the other enemy arrays: [0] tile x, [1] tile y, [2] state (0
     * active, 1 to 3 other states drawn without logic), [3] pixel offset from the tile x, [4]
     * direction (1 right, 0 left), [5] frame, [6] hit points, [7] cooldown.
     */
    public void updateEnemies2() {
        for (int i = 0; i < enemy2Count; i++) {
            // Camera position in whole 16-pixel tiles, used to turn the enemy's tile position into
            // screen tiles.
            int c = camX >> 4;
            int c2 = camY >> 4;
            int j = enemies2[i][0] - c;
            int k = enemies2[i][1] - c2;
            if (enemies2[i][2] == 0) {
                // The pixel offset in [3] is folded into the tile column. For example, an offset
                // of 37 adds 2 tiles, and the remaining 5 pixels are added at the ox step.
                j += enemies2[i][3] / GameWorld.tileWidth;
                // Only enemies within about one screen around the view, plus 4 tiles on the far
                // side, are drawn and updated. Enemies outside it are frozen.
                if (j > -(screenWidth >> 4) && j < (screenWidth >> 4) + 4
                        && k > -(screenHeight >> 4)
                        && k < (screenHeight >> 4) + 4) {
                    hudVisible = true;
                    if (alertLevel == 0) {
                        alertLevel = 2;
                    }
                    // Screen x is the tile column in pixels, minus the camera's sub-tile scroll,
                    // plus the sub-tile part of the offset. oy adds half a tile so enemies line up
                    // with the sprite row that spriteY + offsetY is compared against.
                    int ox = (j << 4) - camX % GameWorld.tileWidth
                             + enemies2[i][3] % GameWorld.tileWidth;
                    int oy = (k << 4) - camY % GameWorld.tileHeight
                             + (GameWorld.tileHeight >> 1);
                    drawEnemy2(enemies2[i][2], ox, oy, i);
                    if (!cameraAtTarget) {
                        // When the way ahead is blocked, the enemy turns around and is nudged 2
                        // pixels back in the new direction, so it does not test the same blocked
                        // cell again.
                        if (isBlockedAt(ox, oy, enemies2[i][4])) {
                            if (enemies2[i][4] == 1) {
                                enemies2[i][4] = 0;
                                enemies2[i][3] -= 2;
                            } else {
                                enemies2[i][4] = 1;
                                enemies2[i][3] += 2;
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
                                if (energy > 0 && enemies2[i][7] == 0 && animState != 10) {
                                    enemies2[i][5] = 0;
                                    enemies2[i][2] = 1;
                                    enemies2[i][7] = 15;
                                } else if (enemies2[i][7] != 0) {
                                    enemies2[i][7]--;
                                }
                                // A nearby enemy blocks player movement toward the side it faces.
                                if (enemies2[i][4] == 0) {
                                    canMoveRight = false;
                                } else {
                                    canMoveLeft = false;
                                }
                            } else {
                                // If the player is on the same row but out of range, the enemy
                                // turns toward the player before stepping.
                                if (ox < spriteX + offsetX - 35) {
                                    enemies2[i][4] = 1;
                                    enemies2[i][3] += 2;
                                } else if (ox > spriteX + offsetX + 35) {
                                    enemies2[i][3] -= 2;
                                    enemies2[i][4] = 0;
                                }
                                enemies2[i][5]++;
                                if (enemies2[i][5] > enemy2WalkFrames.length - 1) {
                                    enemies2[i][5] = 0;
                                }
                            }
                        } else {
                            if (enemies2[i][4] == 1) {
                                enemies2[i][3] += 2;
                            } else {
                                enemies2[i][3] -= 2;
                            }
                            enemies2[i][5]++;
                            if (enemies2[i][5] > enemy2WalkFrames.length - 1) {
                                enemies2[i][5] = 0;
                            }
                        }
                        // The damage in attackDamage is used up against this enemy's hit points. If
                        // the enemy survives, all of it is used. If not, only the hit points it
                        // had are taken. For example, 5 HP against 8 damage leaves 3 damage for
                        // the next enemy.
                        if (attackHits(ox, oy)) {
                            int oldHealth = enemies2[i][6];
                            enemies2[i][6] -= attackDamage;
                            if (enemies2[i][6] > 0) {
                                attackDamage = 0;
                            } else {
                                attackDamage -= oldHealth;
                            }
                            // This restarts the hit effect at its last frame, placed at this
                            // enemy's screen position.
                            effectFramesLeft = hitEffectFrames.length - 1;
                            if (enemies2[i][6] <= 0) {
                                enemies2[i][2] = 3;
                                enemies2[i][5] = 0;
                            } else {
                                enemies2[i][2] = 2;
                                enemies2[i][5] = 0;
                            }
                            effectX = ox;
                            effectY = oy;
                        }
                    } else {
                        enemies2[i][5] = 0;
                    }
                }
            } else if (enemies2[i][2] <= 3) {
                j += enemies2[i][3] / GameWorld.tileWidth;
                int ox = (j << 4) - camX % GameWorld.tileWidth
                         + enemies2[i][3] % GameWorld.tileWidth;
                int oy = (k << 4) - camY % GameWorld.tileHeight
                         + (GameWorld.tileHeight >> 1);
                drawEnemy2(enemies2[i][2], ox, oy, i);
            }
        }
    }

    public void updateEnemies3() {
        for (int i = 0; i < enemy3Count; i++) {
            int c = camX >> 4;
            int c2 = camY >> 4;
            int j = enemies3[i][0] - c;
            int k = enemies3[i][1] - c2;
            if (enemies3[i][2] == 0) {
                j += enemies3[i][3] / GameWorld.tileWidth;
                if (j > -(screenWidth >> 4) && j < (screenWidth >> 4) + 4
                        && k > -(screenHeight >> 4)
                        && k < (screenHeight >> 4) + 4) {
                    hudVisible = true;
                    if (alertLevel == 0) {
                        alertLevel = 2;
                    }
                    int ox = (j << 4) - camX % GameWorld.tileWidth
                            + enemies3[i][3] % GameWorld.tileWidth;
                    int oy = (k << 4) - camY % GameWorld.tileHeight
                            + (GameWorld.tileHeight >> 1);
                    drawEnemy3(enemies3[i][2], ox, oy, i);
                    // Unlike the other enemies, these only act while onGround is set, and they
                    // wait until [7] reaches 30 frames before doing anything.
                    if (onGround) {
                        if (enemies3[i][7] < 30) {
                            enemies3[i][7] += 1;
                        }
                        if (enemies3[i][7] == 30) {
                            if (oy == (spriteY + offsetY)
                                    && enemies3[i][4] != facing) {
                                if (ox > spriteX + offsetX
                                        - 5 * GameWorld.tileWidth
                                        && ox < spriteX + offsetX
                                        + 5 * GameWorld.tileWidth) {
                                    if (alertLevel != 1) {
                                        alertLevel = 2;
                                    }
                                    if (energy > 0) {
                                        if (enemies3[i][2] != 1
                                                && animState != 10) {
                                            enemies3[i][5] = 0;
                                            enemies3[i][2] = 1;
                                        }
                                    }
                                    if (enemies3[i][4] == 0) {
                                        canMoveRight = false;
                                    } else {
                                        canMoveLeft = false;
                                    }
                                } else {
                                    // If the player is out of range, the 30-frame wait restarts.
                                    enemies3[i][7] = 0;
                                }
                            } else {
                                // This samples the cell 3 tiles from the player. The sign comes
                                // from (1 - 2 * facing): +1 when facing is 0 and -1 when facing is
                                // 1.
                                byte cell = getCellAt(spriteX + offsetX + camX
                                                         - 3 * GameWorld.tileWidth
                                                         * (1 - 2 * facing),
                                        spriteY + offsetY + camY, 1);
                                // When that cell is not 0 or 25 (the values isBlockedAt treats as
                                // blocking), the enemy is moved there: its row becomes the
                                // player's row, its offset is shifted to the new x, and it turns
                                // opposite to the player. State -1 is not updated here; drawEnemy3
                                // plays its appearing frames and then sets it back to 0.
                                if (cell != 0 && cell != 25) {
                                    enemies3[i][7] = 0;
                                    enemies3[i][2] = -1;
                                    enemies3[i][1] = (spriteY + offsetY + camY) >> 4;
                                    enemies3[i][3] += spriteX + offsetX - ox
                                                               - 3
                                                               * GameWorld.tileWidth
                                                               * (1 - 2
                                               * facing);
                                    enemies3[i][4] = 1 - facing;
                                }
                            }
                        }
                        if (attackHits(ox, oy)) {
                            int oldHealth = enemies3[i][6];
                            enemies3[i][6] -= attackDamage;
                            if (enemies3[i][6] > 0) {
                                attackDamage = 0;
                            } else {
                                attackDamage -= oldHealth;
                            }
                            effectFramesLeft = hitEffectFrames.length - 1;
                            if (enemies3[i][6] <= 0) {
                                enemies3[i][2] = 3;
                                enemies3[i][5] = 0;
                            } else {
                                enemies3[i][2] = 2;
                                enemies3[i][5] = 0;
                            }
                            effectX = ox;
                            effectY = oy;
                        }
                    }
                }
            } else if (enemies3[i][2] <= 3) {
                j += enemies3[i][3] / GameWorld.tileWidth;
                int ox = (j << 4) - camX % GameWorld.tileWidth
                         + enemies3[i][3] % GameWorld.tileWidth;
                int oy = (k << 4) - camY % GameWorld.tileHeight
                         + (GameWorld.tileHeight >> 1);
                drawEnemy3(enemies3[i][2], ox, oy, i);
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
            byte cell = getCellAt(x + camX, y + camY, 1);
            if (cell == 25 || cell == 0) {
                blocked = true;
            }
        }
        return blocked;
    }

    public void updateEnemies4() {
        for (int i = 0; i < enemy4Count; i++) {
            int c = camX >> 4;
            int c2 = camY >> 4;
            int j = enemies4[i][0] - c;
            int k = enemies4[i][1] - c2;
            if (enemies4[i][2] == 0) {
                j += enemies4[i][3] / GameWorld.tileWidth;
                if (j > -(screenWidth >> 4) && j < (screenWidth >> 4) + 4
                        && k > -(screenHeight >> 4)
                        && k < (screenHeight >> 4) + 4) {
                    hudVisible = true;
                    if (alertLevel == 0) {
                        alertLevel = 2;
                    }
                    int ox = (j << 4) - camX % GameWorld.tileWidth
                             + enemies4[i][3] % GameWorld.tileWidth;
                    int oy = (k << 4) - camY % GameWorld.tileHeight
                             + (GameWorld.tileHeight >> 1);
                    drawEnemy4(enemies4[i][2], ox, oy, i);
                    if (!cameraAtTarget) {
                        if (isBlockedAt(ox, oy, enemies4[i][4])) {
                            if (enemies4[i][4] == 1) {
                                enemies4[i][4] = 0;
                                enemies4[i][3] -= 2;
                            } else {
                                enemies4[i][4] = 1;
                                enemies4[i][3] += 2;
                            }
                        }
                        if (oy == (spriteY + offsetY)) {
                            // This works like updateEnemies2 but uses a 45-pixel reach, a 20-frame
                            // cooldown and enemy4WalkFrames for the walk cycle.
                            if (ox > spriteX + offsetX - 45
                                    && ox < spriteX + offsetX + 45) {
                                alertLevel = 1;
                                if (energy > 0 && enemies4[i][7] == 0 && animState != 10) {
                                    enemies4[i][5] = 0;
                                    enemies4[i][2] = 1;
                                    enemies4[i][7] = 20;
                                } else if (enemies4[i][7] != 0) {
                                    enemies4[i][7]--;
                                }
                                if (enemies4[i][4] == 0) {
                                    canMoveRight = false;
                                } else {
                                    canMoveLeft = false;
                                }
                            } else {
                                if (ox < spriteX + offsetX - 45) {
                                    enemies4[i][4] = 1;
                                    enemies4[i][3] += 2;
                                } else if (ox > spriteX + offsetX + 45) {
                                    enemies4[i][3] -= 2;
                                    enemies4[i][4] = 0;
                                }
                                enemies4[i][5]++;
                                if (enemies4[i][5] > enemy4WalkFrames.length - 1) {
                                    enemies4[i][5] = 0;
                                }
                            }
                        } else {
                            if (enemies4[i][4] == 1) {
                                enemies4[i][3] += 2;
                            } else {
                                enemies4[i][3] -= 2;
                            }
                            enemies4[i][5]++;
                            if (enemies4[i][5] > enemy4WalkFrames.length - 1) {
                                enemies4[i][5] = 0;
                            }
                        }
                        if (attackHits(ox, oy)) {
                            int oldHealth = enemies4[i][6];
                            enemies4[i][6] -= attackDamage;
                            if (enemies4[i][6] > 0) {
                                attackDamage = 0;
                            } else {
                                attackDamage -= oldHealth;
                            }
                            effectFramesLeft = hitEffectFrames.length - 1;
                            if (enemies4[i][6] <= 0) {
                                enemies4[i][2] = 3;
                                enemies4[i][5] = 0;
                            } else {
                                enemies4[i][2] = 2;
                                enemies4[i][5] = 0;
                            }
                            effectX = ox;
                            effectY = oy;
                        }
                    } else {
                        enemies4[i][5] = 0;
                    }
                }
            } else if (enemies4[i][2] <= 3) {
                j += enemies4[i][3] / GameWorld.tileWidth;
                int ox = (j << 4) - camX % GameWorld.tileWidth
                                + enemies4[i][3] % GameWorld.tileWidth;
                int oy = (k << 4) - camY % GameWorld.tileHeight
                                + (GameWorld.tileHeight >> 1);
                drawEnemy4(enemies4[i][2], ox, oy, i);
            }
        }
    }

    public void updateBoss1() {
        int c = camX >> 4;
        int c2 = camY >> 4;
        if (boss1 != null) {
            // The tile column already includes the offset here, so the same j is used for both the
            // drawn and the active branches.
            int j = boss1[0] - c + boss1[3] / GameWorld.tileWidth;
            int k = boss1[1] - c2;
            // Any positive state only draws this enemy, whether or not it is on screen. It returns
            // to state 0 only when [7] passes 80 on the same row as the player.
            if (boss1[2] > 0) {
                if (boss1[2] <= 3) {
                    int ox = (j << 4) - camX % GameWorld.tileWidth
                            + boss1[3] % GameWorld.tileWidth;
                    int oy = (k << 4) - camY % GameWorld.tileHeight
                            + (GameWorld.tileHeight >> 1);
                    drawBoss1(boss1[2], ox, oy);
                }
            } else if (j > -(screenWidth >> 4) && j < (screenWidth >> 4) + 4
                    && k > -(screenHeight >> 4)
                    && k < (screenHeight >> 4) + 4) {
                // Images for this enemy are loaded the first time it comes into view, not during
                // the loading ticks.
                if (boss1Images == null) {
                    loadEnemyImages(5);
                }
                hudVisible = true;
                if (alertLevel == 0) {
                    alertLevel = 2;
                }
                int ox = (j << 4) - camX % GameWorld.tileWidth
                                 + boss1[3] % GameWorld.tileWidth;
                int oy = (k << 4) - camY % GameWorld.tileHeight
                                 + (GameWorld.tileHeight >> 1);
                drawBoss1(boss1[2], ox, oy);
                if (!cameraAtTarget) {
                    // This enemy turns back 20 pixels at a time instead of 2.
                    if (isBlockedAt(ox, oy, boss1[4])) {
                        if (boss1[4] == 1) {
                            boss1[4] = 0;
                            boss1[3] -= 20;
                        } else {
                            boss1[4] = 1;
                            boss1[3] += 20;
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
                            if (energy > 0 && boss1[7] > 40
                                    && boss1[7] % 20 == 0 && animState != 10) {
                                boss1[5] = 0;
                                boss1[2] = 1;
                                boss1[7]++;
                                if (boss1[4] == 1) {
                                    boss1[3] += 6
                                                               * GameWorld.tileWidth;
                                    boss1[4] = 0;
                                } else {
                                    boss1[3] -= 6
                                                               * GameWorld.tileWidth;
                                    boss1[4] = 1;
                                }
                                if (boss1[4] == 0) {
                                    canMoveRight = false;
                                } else {
                                    canMoveLeft = false;
                                }
                            } else if (boss1[7] <= 80) {
                                boss1[7]++;
                            } else {
                                boss1[7] = 0;
                                boss1[2] = 0;
                            }
                        } else {
                            if (ox < spriteX + offsetX - 60) {
                                boss1[4] = 1;
                                boss1[3] += 20;
                            } else if (ox > spriteX + offsetX + 60) {
                                boss1[4] = 0;
                                boss1[3] -= 20;
                            }
                        }
                    }
                    if (attackHits(ox, oy)) {
                        int oldHealth = boss1[6];
                        boss1[6] -= attackDamage;
                        if (boss1[6] > 0) {
                            attackDamage = 0;
                        } else {
                            attackDamage -= oldHealth;
                        }
                        effectFramesLeft = hitEffectFrames.length - 1;
                        if (boss1[6] <= 0) {
                            boss1[2] = 3;
                            boss1[5] = 0;
                        } else {
                            boss1[2] = 2;
                            boss1[5] = 0;
                        }
                        effectX = ox;
                        effectY = oy;
                    }
                } else {
                    boss1[5] = 0;
                }
            }
        }
    }

    public void updateBoss2() {
        int c = camX >> 4;
        int c2 = camY >> 4;
        if (boss2 != null) {
            int j = boss2[0] - c;
            int k = boss2[1] - c2;
            if (boss2[2] == 0) {
                j += boss2[3] / GameWorld.tileWidth;
                if (j > -(screenWidth >> 4) && j < (screenWidth >> 4) + 4
                        && k > -(screenHeight >> 4)
                        && k < (screenHeight >> 4) + 4) {
                    // This loads on first sight, checked through boss2Images rather than boss1Images.
                    if (boss2Images == null) {
                        loadEnemyImages(6);
                    }
                    hudVisible = true;
                    if (alertLevel == 0) {
                        alertLevel = 2;
                    }
                    int ox = (j << 4) - camX % GameWorld.tileWidth
                                     + boss2[3] % GameWorld.tileWidth;
                    int oy = (k << 4) - camY % GameWorld.tileHeight
                                     + (GameWorld.tileHeight >> 1);
                    drawBoss2(boss2[2], ox, oy);
                    if (!cameraAtTarget) {
                        if (isBlockedAt(ox, oy, boss2[4])) {
                            if (boss2[4] == 1) {
                                boss2[4] = 0;
                                boss2[3] -= 2;
                            } else {
                                boss2[4] = 1;
                                boss2[3] += 2;
                            }
                        }
                        if (oy == (spriteY + offsetY)) {
                            if (ox > spriteX + offsetX - 45
                                    && ox < spriteX + offsetX + 45) {
                                alertLevel = 2;
                                if (energy > 0 && boss2[7] == 0 && animState != 10) {
                                    boss2[5] = 0;
                                    boss2[2] = 1;
                                    boss2[7] = 30;
                                } else if (boss2[7] != 0) {
                                    boss2[7]--;
                                }
                                if (boss2[4] == 0) {
                                    canMoveRight = false;
                                } else {
                                    canMoveLeft = false;
                                }
                            } else {
                                // The chase starts outside 55 pixels, while an attack needs to be
                                // within 45. The gap between 45 and 55 means no movement on that
                                // row.
                                if (ox < spriteX + offsetX - 55) {
                                    boss2[4] = 1;
                                    boss2[3] += 2;
                                } else if (ox > spriteX + offsetX + 55) {
                                    boss2[3] -= 2;
                                    boss2[4] = 0;
                                }
                                boss2[5]++;
                                if (boss2[5] > boss2WalkFrames.length - 1) {
                                    boss2[5] = 0;
                                }
                            }
                        } else {
                            if (boss2[4] == 1) {
                                boss2[3] += 2;
                            } else {
                                boss2[3] -= 2;
                            }
                            boss2[5]++;
                            if (boss2[5] > boss2WalkFrames.length - 1) {
                                boss2[5] = 0;
                            }
                        }
                        if (attackHits(ox, oy)) {
                            int oldHealth = boss2[6];
                            boss2[6] -= attackDamage;
                            if (boss2[6] > 0) {
                                attackDamage = 0;
                            } else {
                                attackDamage -= oldHealth;
                            }
                            effectFramesLeft = hitEffectFrames.length - 1;
                            if (boss2[6] <= 0) {
                                boss2[2] = 3;
                                boss2[5] = 0;
                            } else {
                                boss2[2] = 2;
                                boss2[5] = 0;
                            }
                            effectX = ox;
                            effectY = oy;
                        }
                    } else {
                        boss2[5] = 0;
                    }
                }
            } else if (boss2[2] <= 3) {
                j += boss2[3] / GameWorld.tileWidth;
                int ox = (j << 4) - camX % GameWorld.tileWidth
                                 + boss2[3] % GameWorld.tileWidth;
                int oy = (k << 4) - camY % GameWorld.tileHeight
                                 + (GameWorld.tileHeight >> 1);
                drawBoss2(boss2[2], ox, oy);
            }
        }
    }

    public void drawHud() {
        // The bars and key icons are drawn only while an enemy is visible or the camera is at the
        // left edge. The energy-death check below also runs only under that condition.
        if (hudVisible || camX == 0) {
            graphics.drawImage(stateBarImages[0], 0, 0, 20);
            if (skillFlags[0] == 1) {
                graphics.drawImage(stateBarImages[2], 24, 21, 3);
                if (activeSkill == 0) {
                    // All three key slots share one blink timer. It resets to a different small
                    // value per slot, so the blink phase differs slightly between keys.
                    blinkTimer += 8;
                    if (blinkTimer % 40 < 20)
                        graphics.drawImage(stateBarImages[5], 24, 21, 3);
                    if (blinkTimer > 40) {
                        blinkTimer = 0;
                    }
                }
            }
            if (skillFlags[1] == 1) {
                graphics.drawImage(stateBarImages[3], 36, 21, 3);
                if (activeSkill == 1) {
                    blinkTimer += 8;
                    if (blinkTimer % 40 < 20) {
                        graphics.drawImage(stateBarImages[5], 36, 21, 3);
                    }
                    if (blinkTimer > 40) {
                        blinkTimer = 1;
                    }
                }
            }
            if (skillFlags[2] == 1) {
                graphics.drawImage(stateBarImages[4], 48, 21, 3);
                if (activeSkill == 2) {
                    blinkTimer += 8;
                    if (blinkTimer % 40 < 20) {
                        graphics.drawImage(stateBarImages[5], 48, 21, 3);
                    }
                    if (blinkTimer > 40) {
                        blinkTimer = 2;
                    }
                }
            }
            // Each 2.5 energy draws one pixel-wide bar column. For example, energy 100 gives 40
            // columns starting at x 27.
            for (int k = 0; k < energy * 2 / 5; k++)
                graphics.drawImage(stateBarImages[1], 27 + k, 10, 20);
            // Running out of energy starts state 5 once. States 5 and 10 are excluded so the reset
            // does not repeat each frame.
            if (energy <= 0 && animState != 5 && animState != 10) {
                animState = 5;
                energyDeath = true;
                frameIndex = 0;
                deathType = 0;
                deadImages = null;
            }
        }
        int n = 100;
        int x = screenWidth / 2 - 10;
        // At a secondsLeft of 10 or less the clock blinks, shown 200 of every 500 frames. It is always
        // three digits, hundreds first, 11 pixels apart. For example, secondsLeft 47 draws 0, 4, 7.
        // Values above 999 show only the last three digits.
        if (secondsLeft > 10 || clockTimer % 500 <  200) {
            for (int i = 3; i > 0; i--) {
                graphics.drawImage(digitImages[(secondsLeft / n) % 10], x, 3, 20);
                n /= 10;
                x += 11;
            }
        }
        int t = 10;
        int x2 = screenWidth - 27;
        graphics.drawImage(stateBarImages[7], x2, 0, 24);
        // activeCount is drawn as two digits, so values of 100 or more show only the last two.
        for (int i = 2; i > 0; i--) {
            graphics.drawImage(digitImages[(activeCount / t) % 10], x2 + 5, 3, 20);
            t /= 10;
            x2 += 11;
        }
    }

    // Runs one loading step per call until loadStep reaches 100.
    public void runLoadingStep() {
        // Each step fires on exactly one loadStep value, so the work is spread across about 100
        // calls; a step skipped by the counter never runs.
        if (loadStep == 1) {
            resetLevel();
        }
        if (loadStep == 3) {
            if (resumeSavedGame) {
                GameController.instance.loadSavedGame();
            } else {
                loadStageMap();
            }
        }
        if (loadStep == 10) {
            loadBackground();
        }
        if (loadStep == 30) {
            if (!skipHeroImages) {
                loadProImages();
            }
        }
        if (loadStep == 40) {
            if (!skipHeroImages) {
                loadHeroBaseImages();
            }
        }
        // skipHeroImages only skips the three hero and pro image loads, and it is cleared here, so it
        // affects a single load pass.
        if (loadStep == 45) {
            if (!skipHeroImages) {
                loadHeroJumpImages();
            }
            skipHeroImages = false;
        }
        if (loadStep == 50) {
            loadScene(level, 1);
        }
        if (loadStep == 55) {
            loadScene(level, 2);
        }
        if (loadStep == 60) {
            loadScene(level, 3);
        }
        if (loadStep == 65) {
            loadScene(level, 4);
        }
        if (loadStep == 68) {
            loadScene(level, 5);
        }
        if (loadStep == 75) {
            if (enemy1Count != 0) {
                loadEnemyImages(1);
            }
        }
        if (loadStep == 80) {
            if (enemy2Count != 0) {
                loadEnemyImages(2);
            }
        }
        if (loadStep == 85) {
            if (enemy3Count != 0) {
                loadEnemyImages(3);
            }
        }
        if (loadStep == 90) {
            if (enemy4Count != 0) {
                loadEnemyImages(4);
            }
        }
        // The back buffer is built once and reused, and the DirectGraphics is taken from its
        // Graphics, so both are tied to that one image.
        if (loadStep == 99) {
            if (backBuffer == null) {
                backBuffer = Image.createImage(bufferWidth, bufferHeight);
                backBufferGfx = backBuffer.getGraphics();
                directGfx = DirectUtils.getDirectGraphics(backBufferGfx);
            }
        }
        if (loadStep == 100) {
            frameCount = 2;
        }
        // The counter stops at 100, so the step-100 branch runs again on every later call and
        // frameCount keeps being set to 2.
        if (loadStep < 100) {
            loadStep++;
        }
    }

    public void resetLevel() {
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
        attackType = 0;
        facing = 0;
        onGround = true;
        needsRedraw = true;
        jumpTimer = 0;
        speedX = 0;
        speedY = 0;
        // Game mode 1 starts the clock at 180 and the others at 160.
        if (gameMode == 1) {
            secondsLeft = 180;
        } else {
            secondsLeft = 160;
            dialogOpen = false;
        }
        phase = 0;
        cameraAtTarget = false;
        jumpKind = 1;
        speedFactor = 1;
        screenState = 0;
        storyY = 0;
        storyTicks = 0;
        alertLevel = 0;
        hitActive = true;
        endingMode = false;
        endingStep = 0;
        energy = 100;
        attackDamage = 100;
        actionType = 0;
    }

    // Applies a key only when it matches the active hint, then clears that hint.
    public void tutorialKeyPressed(int key) {
        switch (key) {
            case Canvas.KEY_NUM2:
                if (hintIndex == 2) {
                    jumpKind = 1;
                    inputAction = 0;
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
                    jumpKind = 2;
                    facing = 1;
                    inputAction = 0;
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
                    jumpKind = 2;
                    facing = 0;
                    inputAction = 0;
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
                    inputAction = 2;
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
                    inputAction = 5;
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
                    inputAction = 3;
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
        // All keys are ignored while phase or actionType is non-zero.
        if (phase != 0) {
            return;
        }
        if (actionType != 0) {
            return;
        }
        // During the first frames only the soft key (-7) does anything, and it only closes the
        // loading hint.
        if (frameCount <= 3) {
            if (storyShowing && key == -7) {
                storyShowing = false;
                skipHeroImages = false;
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
            lineTimer += 1000;
        }
        // On stage 1 with a hint showing, only the key that hint asks for is accepted.
        if (stage == 1 && hintIndex != 0) {
            tutorialKeyPressed(key);
        } else {
            switch (key) {
                case Canvas.KEY_NUM1:
                    jumpKind = 2;
                    facing = 1;
                    inputAction = 0;
                    break;

                case Canvas.KEY_NUM3:
                    jumpKind = 2;
                    facing = 0;
                    inputAction = 0;
                    break;

                case Canvas.KEY_NUM2:
                    jumpKind = 1;
                    inputAction = 0;
                    break;

                case Canvas.KEY_NUM4:
                case Canvas.KEY_NUM7:
                    inputAction = 2;
                    break;
                case Canvas.KEY_NUM6:
                case Canvas.KEY_NUM9:
                    inputAction = 3;
                    break;
                case Canvas.KEY_NUM8:
                    inputAction = 1;
                    break;
                case Canvas.KEY_STAR:
                    if (leverPressed || !onGround) {
                        break;
                    }
                    if (animState != 0) {
                        break;
                    }
                    leverPressed = true;
                    break;
                case Canvas.KEY_NUM0:
                    // Both of these actions are refused on the bottom row of the screen, and the
                    // pound key is also refused when activeSkill is negative.
                    if (animState == 9 || spriteY + offsetY >= screenHeight - tileHeight) {
                        break;
                    }
                    animState = 9;
                    frameIndex = 0;
                    break;
                case Canvas.KEY_POUND:
                    if (spriteY + offsetY >= screenHeight - tileHeight || activeSkill < 0) {
                        break;
                    }
                    animState = 7;
                    frameIndex = 0;
                    break;
                case -5:
                case Canvas.KEY_NUM5:
                    inputAction = 5;
                    break;
                case -7:
                    // Opens the pause menu
                    if (!pauseMenuOpen) {
                        if (musicOn) {
                            MusicPlayer.getInstance(-1).stop(1);
                        }
                        pauseMenuOpen = true;
                        pauseMenuIndex = 0;
                    }
                    break;
                default:
                    switch (GameController.canvas.getGameAction(key)) {
                        case Canvas.FIRE:
                            inputAction = 5;
                            break;
                        case Canvas.UP:
                            inputAction = 0;
                            break;
                        case Canvas.DOWN:
                            inputAction = 1;
                            break;
                        case Canvas.LEFT:
                            inputAction = 2;
                            break;
                        case Canvas.RIGHT:
                            inputAction = 3;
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
        if (speedX > 0) {
            speedX -= 4;
        } else if (speedX < 0) {
            speedX += 4;
        }
        if (speedX == 0 && animState == 1) {
            animState = 0;
        }
    }

    public void movePlayer() {

        if (jumpTimer == 0 && animState != 3 && animState != 8 && animState != 9) {
            // Tile coordinates come from pixel positions shifted right by 4, so this only matches
            // the map while tiles are 16 pixels wide and high. The sample point sits half a tile
            // above the sprite's feet.
            probeTileX = (camX + spriteX + offsetX) >> 4;
            probeTileY = (camY + spriteY + offsetY - (tileHeight / 2)) >> 4;

            // getTileAt(1) also sets tileTwoBelow to the tile two rows below and, while speedY is
            // non-zero, tileTwoAside to the tile two columns ahead, so those values must be read after
            // this call.
            probeTile = getTileAt(1);
            probeFrontTile = getTileAt(2);

            // speedY grows by 4 per call up to 16 while nothing under the sprite holds it up.
            // Tiles 36 to 39 under the sprite, tileTwoBelow of 23 or 24 two rows below, and feet tiles 73
            // to 75 all count as support. From level 2 on, tiles 118 to 121 and 52 to 55 also
            // count.
            if ((speedY < 16 && (probeTile == 0 || (tileTwoBelow != 23 && tileTwoBelow != 24 && (probeTile <= 35 || probeTile >= 40))) && (probeFrontTile <= 72 || probeFrontTile >= 76)) && (level <= 1 || (probeTile <= 117 || probeTile >= 122) && (probeTile <= 51 || probeTile >= 56))) {
                speedY += 4;
                if (animState != -2 && spriteY + offsetY < screenHeight - tileHeight) {
                    frameIndex = 0;
                    animState = -2;
                }
            }
            if (speedY < 16) {
                // If the camera bottom is not on a tile boundary, the fall keeps going so the
                // sprite always settles aligned to the tile grid.
                if (((camY + screenHeight) % tileHeight) != 0) {
                    speedY += 4;
                }
            }
            // Tile 43 only triggers an entry whose stored coordinates, shifted by (5, 4), equal
            // the current tile and whose third value is above 2.
            if (probeFrontTile == 43 && facing == 0 && animState < 2) {
                for (int i = 0; i < slideCount; i++) {

                    if (slides[i][0] - 5 == probeTileX && slides[i][1] - 4 == probeTileY) {
                        if (slides[i][2] > 2) {
                            speedY = 0;
                            animState = 8;
                            airTime = 45;
                            direction = 0;
                            onGround = true;
                            jumpStep = 0;
                        }
                    }
                }
            }
            // Tiles 52 to 55 stop all movement and start animState 5. deathType depends on the
            // level: level 2 gives 1 for tile 55 and 3 otherwise, level 3 gives 0, and higher
            // levels give 4 below tile 54 and 2 otherwise.
            if (level > 1 && probeTile > 51 && probeTile < 56) {
                speedX = 0;
                onGround = true;
                speedY = 0;
                jumpStep = 0;
                if (animState != 5 && animState != 10) {
                    frameIndex = 0;
                    if (level == 2) {
                        animState = 5;
                        if (probeTile != 55) {
                            deathType = 3;
                        } else {
                            deathType = 1;
                        }
                        deadImages = null;
                    } else if (level == 3) {
                        animState = 5;
                        deathType = 0;
                        deadImages = null;
                    } else {
                        animState = 5;
                        if (probeTile < 54) {
                            deathType = 4;
                        } else {
                            deathType = 2;
                        }
                        deadImages = null;
                    }
                    energyDeath = false;
                }
            }

            // A landing after onGround was cleared plays the landing animation (-1) once and
            // sets onGround again, so it cannot fire twice.
            if (speedY == 0 && !onGround) {
                frameIndex = 0;
                animState = -1;
                onGround = true;
            }
        }

        // Vertical and horizontal motion run in 4-pixel steps inside one loop, so collisions are
        // tested at every step. With speedY 16 the vertical budget drops by 8 per pass, which
        // gives two 4-pixel steps. With speedX 8 the horizontal budget drops by 4 per pass, which
        // also gives two steps.
        int absSpeedY = Math.abs(speedY);
        int absSpeedX = Math.abs(speedX);
        while ((absSpeedX > 0) || (absSpeedY > 0)) {
            if (absSpeedY > 0) {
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

                probeTileX = (camX + spriteX + offsetX) >> 4;
                probeTileY = (camY + spriteY + offsetY - (tileHeight / 2)) >> 4;
                probeTile = getTileAt(1);
                probeFrontTile = getTileAt(2);
                // Reaching support in the middle of a fall cancels both vertical and horizontal
                // speed and starts the landing animation.
                if (!(probeTile > 35 && probeTile < 40) && (tileTwoBelow == 23 || tileTwoBelow == 24)
                        || (probeFrontTile > 72 && probeFrontTile < 76) || (probeTile > 35 && probeTile < 40)) {
                    absSpeedY = 0;
                    speedY = speedX = 0;
                    onGround = true;
                    jumpStep = 0;
                    frameIndex = 0;
                    animState = -1;
                }
                absSpeedY -= 8;
            }
            if (absSpeedX > 0) {
                // The probe looks one tile ahead in the facing direction: +16 pixels when facing
                // is 0 and -16 when it is 1.
                probeTileX = ((camX + spriteX + offsetX + tileWidth * (1 - 2 * facing)) >> 4);
                probeTileY = (camY + spriteY + offsetY - (tileHeight / 2)) >> 4;
                probeTile = getTileAt(1);
                probeFrontTile = getTileAt(2);
                if (animState != 8) {
                    // Tiles 21 to 25, feet tiles 76 and 77, and any solid tile met while falling
                    // with nothing two tiles ahead (tileTwoAside 0) stop horizontal motion.
                    if (((probeTile > 20 && probeTile < 26) || (probeFrontTile > 75 && probeFrontTile < 78) || (speedY != 0 && probeTile != 0 && tileTwoAside == 0))) {
                        speedX = absSpeedX = 0;
                        if (animState > 0) {
                            animState = 0;
                        }
                        if (jumpTimer != 0) {
                            jumpTimer = 0;
                        }
                    }
                    // Moving left along the bottom row stops at slideEndX.
                    if ((facing == 1) && (spriteY + offsetY > screenHeight - tileHeight && spriteX + offsetX <= slideEndX))
                    {
                        speedX = absSpeedX = 0;
                        if (animState > 0) {
                            animState = 0;
                        }
                        if (jumpTimer != 0) {
                            jumpTimer = 0;
                        }
                    }
                }
                if (speedX > 0) {
                    // While the map still has room to the right, the sprite offset settles at
                    // tileWidth * scrollMargin (64 pixels by default) and the camera scrolls from
                    // then on. Near the right end only the sprite moves, and it stops two tiles
                    // from the screen edge.
                    if (camX / tileWidth < mapWidth - (screenWidth >> 4) - 1) {
                        if (offsetX > tileWidth * scrollMargin) {
                            offsetX -= 8;
                            camX += 8;
                        } else if (offsetX < tileWidth * scrollMargin) {
                            offsetX += (4 * speedFactor);
                        } else {
                            camX += (4 * speedFactor);
                        }
                    } else {
                        if (offsetX < screenWidth - tileWidth * 2) {
                            offsetX += 4;
                        }
                    }
                }
                if (speedX < 0) {
                    if (camX > 0) {
                        // Moving left mirrors the right-hand case, with the sprite held at
                        // screenWidth - tileWidth * (scrollMargin + 1). The camera only steps 8
                        // pixels when at least 8 remain, so camX never goes below zero through
                        // that branch.
                        if (offsetX < screenWidth - tileWidth * (scrollMargin + 1) && camX >= 8) {
                            camX -= 8;
                            offsetX += 8;
                        } else if (offsetX > screenWidth - tileWidth * (scrollMargin + 1)) {
                            offsetX -= (4 * speedFactor);
                        } else {
                            camX -= (4 * speedFactor);
                        }
                    } else {
                        if (offsetX > 0) {
                            offsetX -= 4;
                        }
                    }
                }
                absSpeedX -= 4;
            }
        }
    }

    public void drawPauseMenu() {

        if (popMenuImages == null) {
            loadPopMenuImages();
        }
        // The menu cursor moves down 21 pixels for each entry in pauseMenuIndex.
        graphics.drawImage(popMenuImages[0], screenWidth, screenHeight, 40);
        if (musicOn) {
            graphics.drawImage(popMenuImages[1], screenWidth - 10, screenHeight - 32, 40);
        } else {
            graphics.drawImage(popMenuImages[2], screenWidth - 10, screenHeight - 32, 40);
        }
        graphics.drawImage(popMenuImages[3], screenWidth - 50 - wobble, screenHeight - 62 + pauseMenuIndex * 21 - wobble, 40);
        graphics.drawImage(popMenuImages[4], screenWidth - 5 + wobble, screenHeight - 62 + pauseMenuIndex * 21 - wobble, 40);
        graphics.drawImage(popMenuImages[5], screenWidth - 50 - wobble, screenHeight - 49 + pauseMenuIndex * 21 + wobble, 40);
        graphics.drawImage(popMenuImages[6], screenWidth - 5 + wobble, screenHeight - 49 + pauseMenuIndex * 21 + wobble, 40);
        animTick++;
        // The wobble toggles once every seven calls. This method also advances the game state
        // through handleInput on every frame.
        if (animTick > 6) {
            animTick = 0;
            if (wobble == 0) {
                wobble = 1;
            } else {
                wobble = 0;
            }
        }
        handleInput();

    }

    public byte getTileAt(int layer) {
        byte tile = 0;
        // Outside the map the result is 0, and in that case tileTwoBelow and tileTwoAside keep their old values.
        if ((probeTileX >= 0) && (probeTileX < mapWidth) && (probeTileY >= 0) && (probeTileY < mapHeight)) {
            if (probeTileY < 0) {
                tile = -1;
            } else if (layer == 1) {
                tile = mapTiles[probeTileX][probeTileY];
                if ((probeTileY + 2) < mapHeight) {
                    tileTwoBelow = mapTiles[probeTileX][probeTileY + 2];
                }
                if (speedY != 0) {
                    if (facing == 0) {
                        if ((probeTileX - 2) > 0) {
                            tileTwoAside = mapTiles[(probeTileX - 2)][probeTileY];
                        } else {
                            tileTwoAside = 0;
                        }
                    } else {
                        if ((probeTileX + 2) < mapWidth) {
                            tileTwoAside = mapTiles[probeTileX + 2][probeTileY];
                        } else {
                            tileTwoAside = 0;
                        }
                    }
                }
            } else if (layer == 2) {
                tile = frontLayer[probeTileX][probeTileY];
            } else {
                tile = backLayer[probeTileX][probeTileY];
            }
        }
        return tile;
    }

    /**
     * Takes pixel coordinates rather than tile indices. Anything off the map gives tile 0.
     */
    public byte getCellAt(int pixelX, int pixelY, int layer) {
        byte tile = 0;
        int col = pixelX >> 4;
        int row = pixelY >> 4;
        if ((col >= 0) && (col < mapWidth) && (row >= 0) && (row < mapHeight)) {
            if (row < 0) {
                tile = -1;
            } else if (layer == 1) {
                tile = mapTiles[col][row];
            } else if (layer == 2) {
                tile = frontLayer[col][row];
            } else {
                tile = backLayer[col][row];
            }
        }
        return tile;
    }

    public void tickMotion() {
        byte riseSteps = 0;

        if (jumpTimer > 0) {
            jumpTimer--;
        }

        // jumpTimer counts down once per frame and indexes jumpRiseSteps for the number of 4-pixel
        // upward steps in that frame. Setting it to jumpRiseSteps.length makes the first index used
        // length - 1.
        if ((jumpTimer > 0) && (jumpTimer < GameConstants.jumpRiseSteps.length)) {
            riseSteps = GameConstants.jumpRiseSteps[jumpTimer];
        }
        for (int i = 0; i < riseSteps; i++) {
            speedX = 0;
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
        // Frames of jumpFrames with a value above 7 add a 4-pixel push per frame in the facing
        // direction during a sideways jump, limited to 8 pixels either way.
        if (frameIndex < GameConstants.jumpFrames.length) {
            if (jumpKind > 1 && GameConstants.jumpFrames[frameIndex] > 7) {
                if (facing == 1) {
                    if (speedX > -8) {
                        speedX -= 4;
                    }
                } else if (speedX < 8) {
                    speedX += 4;
                }
            }
        }
    }

    // Returns 1, 2 or 3 for a ladder tile left, at or right of the sprite, 0 for none.
    public int findLadder(int height) {
        int result = 0;
        // Tiles 65 and 66 in frontLayer mark a ladder. The left column is checked first, so if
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

    public void handleInput() {

        switch (inputAction) {
            case 0:
                // Up, down and fire are one-shot actions, so inputAction goes straight back to 4
                // (idle). Left and right stay set until the key is released.
                inputAction = 4;
                if (pauseMenuOpen) {
                    // While the pause menu is open, up and down move the cursor through entries 0
                    // to 2 and wrap around at both ends.
                    pauseMenuIndex--;
                    if (pauseMenuIndex < 0) {
                        pauseMenuIndex = 2;
                    }
                    break;
                }
                if (animState < 4 && spriteY + offsetY <= screenHeight - tileHeight) {
                    int contact = findLadder(tileHeight);
                    if (contact != 0 && animState == 0) {
                        frameIndex = 0;
                        animState = 3;
                        direction = 0;
                        // This moves the sprite onto the ladder column: contact 1 shifts it -16
                        // pixels, 2 leaves it in place and 3 shifts it +16.
                        spriteX += (contact - 2) * tileWidth;
                        // Snaps to the centre of the sprite's tile in screen space. For example, a
                        // world x of 37 with camX 0 gives 32 + 8 = 40.
                        climbX = (spriteX + offsetX + camX) / tileWidth * tileWidth - camX + (tileWidth / 2);
                    } else {
                        // Pressing up starts a jump (animState 2) while onGround is set. A
                        // second press with jumpStep 1 starts one more jump in the air. After
                        // that, up does nothing until landing resets jumpStep.
                        if (onGround) {
                            jumpTimer = GameConstants.jumpRiseSteps.length;
                            speedY = 0;
                            onGround = false;
                            animState = 2;
                            frameIndex = 0;
                            jumpStep = 1;
                        } else if (jumpStep == 1) {
                            jumpTimer = GameConstants.jumpRiseSteps.length;
                            speedY = 0;
                            onGround = false;
                            animState = 2;
                            frameIndex = 0;
                            jumpStep = 2;
                        }
                    }
                } else {

                    jumpKind = 1;
                }
                break;
            case 1:
                inputAction = 4;
                if (pauseMenuOpen) {
                    pauseMenuIndex++;
                    if (pauseMenuIndex > 2) {
                        pauseMenuIndex = 0;
                    }
                    break;
                }
                int contact = findLadder(0);

                if (animState == 0 && contact != 0) {
                    frameIndex = 0;
                    animState = 3;
                    direction = 1;
                    spriteX += (contact - 2) * tileWidth;
                    climbX = (spriteX + offsetX + camX) / tileWidth * tileWidth - camX + (tileWidth / 2);
                }
                break;
            case 2:
                if (!(animState == 8 || animState == 9) && spriteY + offsetY > screenHeight - tileHeight && spriteX
                            + offsetX <= slideEndX) {
                    animState = 8;
                    airTime = 45;
                    direction = 1;
                    facing = 1;
                    inputAction = 4;
                    speedY = 0;
                    jumpStep = 0;
                    onGround = true;
                } else {
                    if (canMoveLeft && speedX > -8 && animState < 3 && animState >= 0) {
                        facing = 1;
                        if (animState != 2) {
                            animState = 1;
                            frameIndex = 0;
                        }
                        speedX -= 4;
                    } else if (!canMoveLeft) {
                        inputAction = 4;
                        speedX = 0;
                    }
                }
                break;
            case 3:
                if (canMoveRight && speedX < 8 && animState < 3 && animState >= 0) {
                    facing = 0;
                    if (animState != 2) {
                        animState = 1;
                        frameIndex = 0;
                    }
                    speedX += 4;
                } else if (!canMoveRight) {
                    inputAction = 4;
                    speedX = 0;
                }
                break;
            case 4:
                if (animState <= 1) {
                    decaySpeed();
                }
                break;
            case 5:
                inputAction = 4;
                if (!pauseMenuOpen) {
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
                            attackType = 0;
                            if (musicOn) {
                                if (level == 1 || level == 4) {
                                    if (MusicPlayer.getInstance(-1) != null) {
                                        int stopMode;
                                        // The argument to stop is 0 when the requested stopMode is
                                        // already the one playing and 1 otherwise. The new stopMode
                                        // then starts at volume argument 50.
                                        if (MusicPlayer.getInstance(-1).getPlayingTrack() == MusicPlayer.TRACK_TWO1) {
                                            stopMode = 0;
                                        } else {
                                            stopMode = 1;
                                        }
                                        MusicPlayer.getInstance(-1).stop(stopMode);
                                    }
                                    musicPlayer = MusicPlayer.getInstance(MusicPlayer.TRACK_TWO1);
                                } else {
                                    if (MusicPlayer.getInstance(-1) != null) {
                                        int stopMode;
                                        if (MusicPlayer.getInstance(-1).getPlayingTrack() == MusicPlayer.TRACK_TWO2) {
                                            stopMode = 0;
                                        } else {
                                            stopMode = 1;
                                        }
                                        MusicPlayer.getInstance(-1).stop(stopMode);
                                    }
                                    musicPlayer = MusicPlayer.getInstance(MusicPlayer.TRACK_TWO2);
                                }
                                musicPlayer.play(50);
                            }
                            return;
                        }
                        if (musicOn) {
                            if (MusicPlayer.getInstance(-1) != null) {
                                int stopMode;
                                if (MusicPlayer.getInstance(-1).getPlayingTrack() == MusicPlayer.TRACK_FOUR) {
                                    stopMode = 0;
                                } else {
                                    stopMode = 1;
                                }
                                MusicPlayer.getInstance(-1).stop(stopMode);
                            }
                            musicPlayer = MusicPlayer.getInstance(MusicPlayer.TRACK_FOUR);
                            musicPlayer.play(50);
                        }
                        if (strength == 1) {
                            attackType = GameConstants.nearAttackTypes[cycleIndex];
                            cycleIndex++;
                            if (cycleIndex > GameConstants.nearAttackTypes.length - 1) {
                                cycleIndex = 0;
                                alertLevel = 0;
                            }
                        } else {
                            attackType = GameConstants.farAttackTypes[cycleIndex];
                            cycleIndex++;
                            if (cycleIndex > GameConstants.farAttackTypes.length - 1) {
                                cycleIndex = 0;
                                alertLevel = 0;
                            }
                        }
                    }
                    break;
                }
                // Pause menu: 0 resumes and stores the sound setting, 1 toggles sound, 2 quits
                if (pauseMenuIndex == 0) {
                    pauseMenuOpen = false;
                    // Clearing the menu images makes drawPauseMenu load them again the next time the
                    // menu opens.
                    popMenuImages = null;
                    int soundOption = 1;
                    if (musicOn) {
                        soundOption = 0;
                    }
                    // The sound setting is stored as the text "[s][1]" in record 1, where s is soundOption: 0
                    // when music is on and 1 when it is off.
                    byte[] bytes = ("[" + soundOption + "][1]").getBytes();
                    recordStore.write(1, bytes, 0, bytes.length);
                    break;
                }
                if (pauseMenuIndex == 1) {
                    musicOn = !musicOn;
                    break;
                }
                if (pauseMenuIndex == 2) {
                    // The score is saved before resources are released and the state changes,
                    // because leaving the game ends this screen.
                    saveScore();
                    GameController.instance.saveGame();
                    GameController.instance.setState(GameController.STATE_MENU);
                    releaseResources(0);
                    pauseMenuOpen = false;
                }
                break;
            default:
                break;
        }
    }

    public void keyReleased(int key) {
        // Releasing any key returns the input to idle, which ends walking.
        inputAction = 4;
    }

    public void keyRepeated(int key) {}

    public void showNotify() {
        resumeSavedGame = true;
        storyShowing = false;
        skipHeroImages = false;
        hintText = null;
        nextLabel = null;
    }

    public void loadBackground() {
        InputStream resourceAsStream = null;
        DataInputStream dataInputStream = null;
        try {
            resourceAsStream = this.getClass().getResourceAsStream(
                    "/back" + level + ".bin");
            dataInputStream = new DataInputStream(resourceAsStream);
            // The first byte of the file is skipped. The next two bytes give the width and the
            // height, and each is at most 255. The cells follow row by row, so a 3 by 2 backdrop
            // needs 6 more bytes.
            dataInputStream.read();
            int width = dataInputStream.read();
            int height = dataInputStream.read();
            backdrop = new byte[width][height];

            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    backdrop[x][y] = (byte) dataInputStream.read();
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

    public void loadStageMap() {
	if (GameWorld.gameMode==1) {
	    loadLevel();
	} else { // mode 2
	    loadMode2Level();
	}
	maxScrollY = (GameWorld.mapHeight-4)*GameWorld.tileHeight-GameWorld.screenHeight; // max scroll y
	if (maxScrollY<0) maxScrollY = 0;
	GameWorld.camY = maxScrollY; // y starts at bottom
	
	GameWorld.spriteX = GameWorld.tileWidth;
	GameWorld.spriteY = GameWorld.screenHeight-GameWorld.tileHeight*6-GameWorld.tileHeight/2; // on bottom

    }


     // read a mode-2 level
     public void loadMode2Level() {
	InputStream in=null;
	DataInputStream dis = null;
	
	try {
	    in = getClass().getResourceAsStream("/dlevel"+stage+".map");
	    dis = new DataInputStream(in);
	    
	    level = dis.read();
	    mapWidth = dis.read();
	    mapHeight = dis.read();

	    mapTiles = new byte[mapWidth][mapHeight];
	    frontLayer = new byte[mapWidth][mapHeight];
	    
	    
	    for (int y=0; y<mapHeight; y++) {
		for (int x=0; x<mapWidth; x++) {
		    mapTiles[x][y] = (byte)dis.read();
		}
	    }	    
	    for (int y=0; y<mapHeight; y++) {
		for (int x=0; x<mapWidth; x++) {
		    frontLayer[x][y] = (byte)dis.read();
		}
	    }	
	    
            enemy1Count = dis.read(); // bonuses 1
	    if (enemy1Count!=0) { 
		enemies1 = new int[enemy1Count][8]; 
		for (int i=0; i<enemy1Count; i++) {
		    enemies1[i][2] = -2;
		    enemies1[i][1] = GameWorld.mapHeight-11;
		    enemies1[i][6] = 15;
		}
	    }		    
            enemy2Count = dis.read(); // bonuses 2
	    if (enemy2Count!=0) { 
		enemies2 = new int[enemy2Count][8]; 
		for (int i=0; i<enemy2Count; i++) {
		    enemies2[i][2] = -2;
		    enemies2[i][1] = GameWorld.mapHeight-11;
		    enemies2[i][6] = 20;
		}
	    }
            enemy3Count = dis.read(); // bonuses 3
	    if (enemy3Count!=0) { enemies3 = new int[enemy3Count][8]; 
		for (int i=0; i<enemy3Count; i++) {
		    enemies3[i][2] = -2;
		    enemies3[i][1] = GameWorld.mapHeight-11;
		    enemies3[i][6] = 25;
		}
	    }
            enemy4Count = dis.read(); // bonuses 4
	    if (enemy4Count!=0) {
		enemies4 = new int[enemy4Count][8]; 
		for (int i=0; i<enemy4Count; i++) {
		    enemies4[i][2] = -2;
		    enemies4[i][1] = GameWorld.mapHeight-11;
		    enemies4[i][6] = 40;
		}
	    }
            boss1Count = dis.read(); // bonuses 5
	    if (boss1Count!=0) {  
		boss1 = new int[8]; 
		boss1[2] = -2;
		boss1[1] = GameWorld.mapHeight-11;
		boss1[6] = 100;
	    }
            boss2Count = dis.read(); // bonuses 6
	    if (boss2Count != 0) {
		boss2 = new int[8]; 
			boss2[2] = -2;
			boss2[1] = GameWorld.mapHeight-11;
			boss2[6] = 150;
	    }

	    activeCount = enemy1Count+enemy2Count+enemy3Count+enemy4Count+boss1Count+boss2Count;
	    initialEnemies = activeCount;
	    spawnIndex = 0;
	    spawnTimer = 0;
	    switch (stage) {
	    case 1:
		spawnSchedule = new int[]{100,101,102,103,104,105,106,107,108,109,110,111,112,113,114,115,116,117,118,119};
		break;
	    case 2:
		spawnSchedule = new int[]{100,200,101,201,102,103,104,202,203,105,204,106,107,205,108,206,109,110,207,111,112,208,113,209,114};
		break;
	    case 3:
		spawnSchedule = new int[]{100,200,101,201,102,202,103,203,204,104,205,105,106,206,107,207,108,208,209,109,210,110,211,111,400};
		break;
	    case 4:
		spawnSchedule = new int[]{300,400,301,302,303,304,401,305,306,307,308,402,309,310,403,311,312,404,313,314};
		break;
	    case 5:
		spawnSchedule = new int[]{100,300,101,102,301,302,103,104,303,105,304,106,107,305,108,306,307,109,308,309,500};
		break;
	    case 6:
		spawnSchedule = new int[]{100,101,400,102,103,200,104,105,106,401,107,108,109,402,403,110,201,111,112,113,404,114};
		break;
	    case 7:
		spawnSchedule = new int[]{100,200,101,201,102,202,103,203,204,104,205,105,400,106,206,107,207,108,208,209,109,401};
		break;
	    case 8:
		spawnSchedule = new int[]{100,200,201,202,203,204,205,101,206,207,208,209,102,210,211,212,213,214,215,600};
		break;
	    case 9:
		spawnSchedule = new int[]{100,200,101,300,201,102,202,103,203,204,301,104,205,105,106,206,302,107,207,108,303,208,209,109};
		break;
	    case 10:
		spawnSchedule = new int[]{100,200,101,201,102,202,103,203,204,104,205,105,106,206,107,207,108,208,209,109,500};
		break;
	    case 11:
		spawnSchedule = new int[]{300,400,200,301,302,401,303,201,304,305,402,202,306,307,308,309,403,310,311,404,203,312,313,405,314};
		break;
	    case 12:
		spawnSchedule = new int[]{200,400,201,401,202,203,402,403,204,404,205,405,406,206,207,407,208,408,209,409,210,410,211,411,212,412,213,413,214,414,600};
		break;
	    }
	    dis.close();

	} catch(Exception e) {
	    e.printStackTrace();
	    try {
		dis.close();
		dis = null;
	    } catch(Exception ee) {
	    }
	}

    }

    public void updateSpawns() {
	// spawn enemies
	if (spawnIndex+activeCount<initialEnemies+5 && spawnIndex<spawnSchedule.length) {
	    spawnTimer++;
	    if (spawnTimer>20) {
		spawnTimer = 0;
		switch (spawnSchedule[spawnIndex]/100) {
		case 1:
		    if (GameWorld.facing == 0) {
			enemies1[spawnSchedule[spawnIndex]-100][0] = ((GameWorld.camX+GameWorld.screenWidth)/GameWorld.tileWidth)-1;
		    } else {
			enemies1[spawnSchedule[spawnIndex]-100][0] = (GameWorld.camX/GameWorld.tileWidth)+1;
		    }
		    enemies1[spawnSchedule[spawnIndex]-100][2] = 0;
		    break;
		case 2:
		    if (GameWorld.facing == 0) {
			enemies2[spawnSchedule[spawnIndex]-200][0] = ((GameWorld.camX+GameWorld.screenWidth)/GameWorld.tileWidth)-1;
		    } else {
			enemies2[spawnSchedule[spawnIndex]-200][0] = (GameWorld.camX/GameWorld.tileWidth)+1;
		    }
		    enemies2[spawnSchedule[spawnIndex]-200][2] = 0;
		    break;
		case 3:
		    if (GameWorld.facing == 0) {
			enemies3[spawnSchedule[spawnIndex]-300][0] = ((GameWorld.camX+GameWorld.screenWidth)/GameWorld.tileWidth)-1;
		    } else {
			enemies3[spawnSchedule[spawnIndex]-300][0] = (GameWorld.camX/GameWorld.tileWidth)+1;
		    }
		    enemies3[spawnSchedule[spawnIndex]-300][2] = 0;
		    break;
		case 4:
		    if (GameWorld.facing == 0) {
				enemies4[spawnSchedule[spawnIndex]-400][0] = ((GameWorld.camX+GameWorld.screenWidth)/GameWorld.tileWidth)-1;
		    } else {
			enemies4[spawnSchedule[spawnIndex]-400][0] = (GameWorld.camX/GameWorld.tileWidth)+1;
		    }
		    enemies4[spawnSchedule[spawnIndex]-400][2] = 0;
		    break;		    
		case 5:
		    if (GameWorld.facing == 0) {
			boss1[0] = ((GameWorld.camX+GameWorld.screenWidth)/GameWorld.tileWidth)-1;
		    } else {
			boss1[0] = (GameWorld.camX/GameWorld.tileWidth)+1;
		    }
		    boss1[2] = 0;
		    break;		    
		case 6:
		    if (GameWorld.facing == 0) {
			boss2[0] = ((GameWorld.camX+GameWorld.screenWidth)/GameWorld.tileWidth)-1;
		    } else {
			boss2[0] = (GameWorld.camX/GameWorld.tileWidth)+1;
		    }
		    boss2[2] = 0;
		    break;		    
		}
		spawnIndex++;
	    }
	}

	if (activeCount<=0) {
	    activeCount = 0;
	    spawnTimer++;
	    if (spawnTimer>100) {
		spawnTimer = 0;
		GameWorld.finished = true;
		saveScore();
		return;
	    }
	}
    }

    public void loadLevel() {
	InputStream in=null;
	DataInputStream dis = null;
	int pos = 0;
	try {
	    in = getClass().getResourceAsStream("/level"+stage+".map");
	    dis = new DataInputStream(in);
	    
	    dis.skip(342);
	    
	    GameWorld.level = dis.read();
	    GameWorld.mapWidth = dis.read();
	    GameWorld.mapHeight = dis.read();

	    mapTiles = new byte[GameWorld.mapWidth][GameWorld.mapHeight];
	    frontLayer = new byte[GameWorld.mapWidth][GameWorld.mapHeight];
	    backLayer = new byte[GameWorld.mapWidth][GameWorld.mapHeight];

	    spawnCount = dis.read();
	    // each color: high byte split into two nibbles, then low byte
	    int bgc = dis.read();
	    bgColor1 = (bgc/16*16*256) + bgc%16*256 + dis.read();
	    bgc = dis.read();
	    bgColor2 = (bgc/16*16*256) + bgc%16*256 + dis.read();
	    bgc = dis.read();
	    bgColor3 = (bgc/16*16*256) + bgc%16*256 + dis.read();
	    bgc = dis.read();
	    bgColor4 = (bgc/16*16*256) + bgc%16*256 + dis.read();
	    musicId2 = dis.read();
	    if (GameWorld.level>1) { // room for up to 5 positions of tile 119
		bridges = new int[5][3];
		bridgeCount = 0;
	    }
	    for (int y=0; y<GameWorld.mapHeight; y++) {
		for (int x=0; x<GameWorld.mapWidth; x++) {
		    int r = dis.read();
		    mapTiles[x][y] = (byte)r;
		    if (r==119 && bridgeCount<5) {
			bridges[bridgeCount][0] = x;
			bridges[bridgeCount][1] = y;
			bridges[bridgeCount][2] = 0;
			bridgeCount++;
		    }
		}
	    }

	    exitCount = 0;
	    timeItemCount = 0;
	    speedItemCount = 0;
	    energyItemCount = 0;
	    skill1ItemCount = 0;
	    skill2ItemCount = 0;
	    skill3ItemCount = 0;
	    enemy1Count = 0;
	    enemy2Count = 0;
	    enemy3Count = 0;
	    enemy4Count = 0;
	    boss1Count = 0;
	    boss2Count = 0;
	    activeCount = 0;

	    slideCount = 0;

	    spikeStripCount = 0;
	    leverCount = 0;
	    exits = null;
	    timeItems = null;
	    speedItems = null;
	    energyItems = null;
	    skill1Items = null;
	    skill2Items = null;
	    skill3Items = null;
	    enemies1 = null;
	    enemies2 = null;
	    enemies3 = null;
	    enemies4 = null;
	    boss1 = null;
	    boss2 = null;
	    slides = null;
	    spikeStrips = null;
	    levers = null;
	    
            int r = 0;
	    int pos2;
	    objectCount = dis.read(); // objects
	    // object records (x, y, type) up to the 242 end marker
	    while ((r = dis.read())!=242) {
		pos = dis.read();
		pos2 = dis.read();
		frontLayer[r][pos] = (byte)(pos2);
		if (pos2 ==1) {
		    exitCount++;
		} else if (pos2 ==2) {
		    timeItemCount++;
		} else if (pos2 ==3) {
		    speedItemCount++;
		} else if (pos2 ==4) {
		    energyItemCount++;
		} else if (pos2 ==5) {
		    skill1ItemCount++;
		} else if (pos2 ==6) {
		    skill2ItemCount++;
		} else if (pos2 ==7) {
		    skill3ItemCount++;
		} else if (pos2 ==8) {
		    enemy1Count++;
		} else if (pos2 ==9) {
		    enemy2Count++;
		} else if (pos2 ==10) {
		    enemy3Count++;
		} else if (pos2 ==11) {
		    enemy4Count++;
		} else if (pos2 ==45) {
		    slideCount++;
		} else if (pos2 ==56) {
		    spikeStripCount++;
		} else if (pos2 ==64) {
		    leverCount++;
		} else if (GameWorld.stage==1 && GameWorld.loadStep!=100
					 && pos2>13 && pos2<20) {
		    hintCount++;
		}
	    }
	    objectEndMarker = r;
	    // back layer records (x, y, value) up to the 243 end marker
	    while ((r = dis.read())!=243) {
		pos = dis.read();
		backLayer[r][pos] = (byte)dis.read();
	    }
	    dis.close();
	    dis = null;

	    activeCount = enemy1Count+enemy2Count+enemy3Count+enemy4Count;
	    if (GameWorld.stage==6)
		activeCount++;
	    if (GameWorld.stage==10)
		activeCount++;

	    if (exitCount>0) { exits = new int[exitCount][3]; exitCount = 0; }
	    if (timeItemCount>0) { timeItems = new int[timeItemCount][3]; timeItemCount = 0; }
	    if (speedItemCount>0) { speedItems = new int[speedItemCount][3]; speedItemCount = 0; }
	    if (energyItemCount>0) { energyItems = new int[energyItemCount][3]; energyItemCount = 0; }
	    if (skill1ItemCount>0) { skill1Items = new int[skill1ItemCount][3]; skill1ItemCount = 0; }
	    if (skill2ItemCount>0) { skill2Items = new int[skill2ItemCount][3]; skill2ItemCount = 0; }
	    if (skill3ItemCount>0) { skill3Items = new int[skill3ItemCount][3]; skill3ItemCount = 0; }
	    if (slideCount>0) { slides = new int[slideCount][3]; slideCount = 0; }

	    if (enemy1Count>0) { enemies1 = new int[enemy1Count][8]; enemy1Count = 0; }
	    if (enemy2Count>0) { enemies2 = new int[enemy2Count][8]; enemy2Count = 0; }
	    if (enemy3Count>0) { enemies3 = new int[enemy3Count][8]; enemy3Count = 0; }
	    if (enemy4Count>0) { enemies4 = new int[enemy4Count][8]; enemy4Count = 0; }
		
	    if (spikeStripCount>0) { spikeStrips = new int[spikeStripCount][3]; spikeStripCount = 0; }
	    if (leverCount>0) { levers = new int[leverCount][3]; leverCount = 0; }
	    if (hintCount>0 && GameWorld.loadStep!=100) { hints = new int[hintCount][3]; hintCount=0; }

	    for (int y=0; y<GameWorld.mapHeight; y++) {
		for (int x=0; x<GameWorld.mapWidth; x++) {
		    byte el =  frontLayer[x][y];
		    if (el ==1) {
			frontLayer[x][y] = 0;
			exits[exitCount][0] = x;
			exits[exitCount][1] = y;
			exits[exitCount][2] = 2;
			exitCount++;

		    } else if (el ==2) {
			frontLayer[x][y] = 0;
			timeItems[timeItemCount][0] = x;
			timeItems[timeItemCount][1] = y;
			timeItems[timeItemCount][2] = 0;
			timeItemCount++;
		    } else if (el ==3) {
			frontLayer[x][y] = 0;
			speedItems[speedItemCount][0] = x;
			speedItems[speedItemCount][1] = y;
			speedItems[speedItemCount][2] = 0;
			speedItemCount++;
		    } else if (el ==4) {
			frontLayer[x][y] = 0;
			energyItems[energyItemCount][0] = x;
			energyItems[energyItemCount][1] = y;
			energyItems[energyItemCount][2] = 0;
			energyItemCount++;
		    } else if (el ==5) {
			frontLayer[x][y] = 0;
			skill1Items[skill1ItemCount][0] = x;
			skill1Items[skill1ItemCount][1] = y;
			skill1Items[skill1ItemCount][2] = 0;
			skill1ItemCount++;
		    } else if (el ==6) {
			frontLayer[x][y] = 0;
			skill2Items[skill2ItemCount][0] = x;
			skill2Items[skill2ItemCount][1] = y;
			skill2Items[skill2ItemCount][2] = 0;
			skill2ItemCount++;
		    } else if (el ==7) {
			frontLayer[x][y] = 0;
			skill3Items[skill3ItemCount][0] = x;
			skill3Items[skill3ItemCount][1] = y;
			skill3Items[skill3ItemCount][2] = 0;
			skill3ItemCount++;
					
		    } else if (el ==8) {
			frontLayer[x][y] = 0;
			enemies1[enemy1Count][0] = x;
			enemies1[enemy1Count][1] = y;
			enemies1[enemy1Count][2] = 0; 
			enemies1[enemy1Count][4] = 0; enemies1[enemy1Count][6] = 30;
			enemy1Count++;
		    } else if (el ==9) {
			frontLayer[x][y] = 0;
			enemies2[enemy2Count][0] = x;
			enemies2[enemy2Count][1] = y;
			enemies2[enemy2Count][2] = 0; 
			enemies2[enemy2Count][4] = 0; enemies2[enemy2Count][6] = 40;
			enemy2Count++;
		    } else if (el ==10) {
			frontLayer[x][y] = 0;
			enemies3[enemy3Count][0] = x;
			enemies3[enemy3Count][1] = y;
			enemies3[enemy3Count][2] = 0; 
			enemies3[enemy3Count][4] = 0; enemies3[enemy3Count][6] = 50;
			enemy3Count++;
		    } else if (el ==11) {
			frontLayer[x][y] = 0;
			enemies4[enemy4Count][0] = x;
			enemies4[enemy4Count][1] = y;
			enemies4[enemy4Count][2] = 0; 
			enemies4[enemy4Count][4] = 0; enemies4[enemy4Count][6] = 80;
			enemy4Count++;
		    } else if (el ==12) {
			frontLayer[x][y] = 0;
			boss1 = new int[8];
			boss1[0] = x;
			boss1[1] = y;
			boss1[2] = 0; 
			boss1[4] = 0; boss1[6] = 200;
		    } else if (el ==13) {
			frontLayer[x][y] = 0;
			boss2 = new int[8];
			boss2[0] = x;
			boss2[1] = y;
			boss2[2] = 0; 
			boss2[4] = 0; boss2[6] = 300;
		    } else if (el ==45) {
			frontLayer[x][y] = 0;
			slides[slideCount][0] = x;
			slides[slideCount][1] = y;
			slides[slideCount][2] = 2;
			slideCount++;
		    } else if (el ==56) { // moving block, 10 tiles wide from its left end
			if (frontLayer[x-1][y]!=56) {
			    for (int fill=0; fill<9; fill++) frontLayer[x+fill+1][y] = 56;
			    spikeStrips[spikeStripCount][0] = x;
			    spikeStrips[spikeStripCount][1] = y;
			    spikeStrips[spikeStripCount][2] = 0;
			    spikeStripCount++;
			}
		    } else if (el ==64) {
			levers[leverCount][0] = x;
			levers[leverCount][1] = y;
			levers[leverCount][2] = 0;
			leverCount++;
		    } else {
			if (GameWorld.stage==1 && el >13 && el <20) {
			    frontLayer[x][y] = 0;
			    hintIndex = 0;
			    if (GameWorld.loadStep!=100) {
				hints[hintCount][0] = x;
				hints[hintCount][1] = y;
				hints[hintCount][2] = el -13; // hint number
				hintCount++;
			    }
			} 
		    }
		}
	    }
	    if (enemies1!=null) enemy1Count = enemies1.length;
	    if (enemies2!=null) enemy2Count = enemies2.length;
	    if (enemies3!=null) enemy3Count = enemies3.length;
	    if (enemies4!=null) enemy4Count = enemies4.length;

	} catch (Exception e) {
	    e.printStackTrace();
	    try {
		dis.close();
		dis = null;
	    } catch(Exception ee) {
	    }
	}
   }


    /** Draws the hint bar while the hero stands on a hint tile. */
    public void drawHint() {
	// locate hint
	int x = ((camX+spriteX+offsetX)>>4)+2;
			
	int y = ((camY+spriteY+offsetY-tileHeight/2)>>4)-3;
	if (!dialogOpen && !pauseMenuOpen
	    &&frameCount>3
	    && (y <12 || onGround)) 
	    for (int i=0; i<hintCount; i++) {
		if (hints[i][0]==x && hints[i][1]==y && hints[i][2] !=0) {
		    if (hintIndex == 0) {
			hintIndex = hints[i][2]%10;
			if (onGround && animState!=3)
			    animState = 0;
			hintDelay = 0;
			jumpKind = 1;
			inputAction = 4;
			hintString = levelData.get("MyGame.quide0")+"    ";
			if (y <12)
			    hintString+=levelData.get("MyGame.quide13");
			else
			    hintString+=levelData.get("MyGame.quide"+(hintIndex+6));
			hints[i][2] = hintIndex+10; // keep the hint number, flag it as seen
		    } 
		    // draw hint bar
		    graphics.setColor(57,38,16);
		    graphics.fillRect(0,0,screenWidth,smallFont.getHeight()+10);
		    graphics.setColor(195, 154, 105);
		    graphics.setFont(smallFont);
		    graphics.drawString(hintString, GameWorld.screenWidth/2, 5, Graphics.HCENTER|Graphics.TOP);
		    animTick ++;
		    if (animTick%10<5)
		    graphics.drawImage(digitImages[hintIndex], 
				   (GameWorld.screenWidth-(hintString.length()-2)*smallFont.stringWidth("中")) /2
				   +7*smallFont.stringWidth("中"),
				   3,Graphics.HCENTER|Graphics.TOP);
		    if (animTick>100) animTick = 0;
		    return;
		}
	    }
		
    }
    
    // Fills the empty tiles right of a bridge with tile 38; -1 handles every entry flagged with 1.
    public void extendBridge(final int entryIndex) {
        // -1 visits every entry whose third field is 1. Any other value is used directly as an
        // index into bridges, so it must be below bridgeCount.
        if (entryIndex == -1) {
            for (int i = 0; i < GameWorld.bridgeCount; ++i) {
                if (GameWorld.bridges[i][2] == 1) {
                    // Starts one tile past the entry's first coordinate and stops at the first
                    // nonzero tile. That tile must exist before the end of the row; otherwise the
                    // index runs past the array and throws, and nothing here catches it.
                    for (int xOffset = 1; GameWorld.mapTiles[GameWorld.bridges[i][0] + xOffset][GameWorld.bridges[i][1]] == 0; ++xOffset) {
                        GameWorld.mapTiles[GameWorld.bridges[i][0] + xOffset][GameWorld.bridges[i][1]] = 38;
                    }
                }
            }
        }
        else {
            // Same walk for one entry. Filled tiles become 38, which is nonzero, so calling again
            // on the same entry stops at once and changes nothing.
            for (int xOffset = 1; GameWorld.mapTiles[GameWorld.bridges[entryIndex][0] + xOffset][GameWorld.bridges[entryIndex][1]] == 0; ++xOffset) {
                GameWorld.mapTiles[GameWorld.bridges[entryIndex][0] + xOffset][GameWorld.bridges[entryIndex][1]] = 38;
            }
            // Only the single-entry path sets the redraw flag. The -1 path changes the map without
            // setting it, so that caller has to redraw on its own.
            GameWorld.needsRedraw = true;
        }
    }
    
    public void loadEnemyImages(final int kind) {
        try {
            switch (kind) {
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
                    }
                    break;
                }
                case 2: {
                    if (GameWorld.enemy2Images == null) {
                        GameWorld.enemy2Images = new Image[9];
                        for (int i = 8; i > 0; --i) {
                            GameWorld.enemy2Images[i] = GraphicsUtil.loadImage("/enemy2.bin", false);
                        }
                        GameWorld.enemy2Images[0] = GraphicsUtil.loadImage("/enemy2.bin", true);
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
                    }
                    break;
                }
                case 5: {
                    if (GameWorld.boss1Images == null) {
                        GameWorld.boss1Images = new Image[8];
                        for (int i = 7; i > 0; --i) {
                            GameWorld.boss1Images[i] = GraphicsUtil.loadImage("/enemy5.bin", false);
                        }
                        GameWorld.boss1Images[0] = GraphicsUtil.loadImage("/enemy5.bin", true);
                    }
                    break;
                }
                case 6: {
                    if (GameWorld.boss2Images == null) {
                        GameWorld.boss2Images = new Image[20];
                        // Order is slots 8..2, then 19, then 1, then 18..9, then 0, so all 20
                        // slots are set.
                        for (int i = 8; i > 1; --i) {
                            GameWorld.boss2Images[i] = GraphicsUtil.loadImage("/enemy6.bin", false);
                        }
                        GameWorld.boss2Images[19] = GraphicsUtil.loadImage("/enemy6.bin", false);
                        GameWorld.boss2Images[1] = GraphicsUtil.loadImage("/enemy6.bin", false);
                        for (int i = 18; i > 8; --i) {
                            GameWorld.boss2Images[i] = GraphicsUtil.loadImage("/enemy6.bin", false);
                        }
                        GameWorld.boss2Images[0] = GraphicsUtil.loadImage("/enemy6.bin", true);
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
            System.out.println("loadEnemy " + kind + " Err!");
        }
    }
    
    public void loadProImages() {
        try {
            // Only boxFrames is tested, but all nine arrays are allocated and filled
            // together. Once it is non-null, none of them are loaded again.
            if (GameWorld.boxFrames == null) {
                GameWorld.boxFrames = new Image[5];
                GameWorld.itemFrames = new Image[11];
                GameWorld.effectFrames = new Image[2];
                GameWorld.bubbleFrames = new Image[2];
                GameWorld.dialogFrames = new Image[11];
                GameWorld.trailImages = new Image[5];
                GameWorld.dialogArrowImages = new Image[2];
                GameWorld.hintFrames = new Image[3];
                GameWorld.debrisFrames = new Image[6];
                // All reads come from one file, and the order of these assignments decides the
                // contents of every array. Reordering any line shifts the images between arrays.
                GameWorld.boxFrames[4] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.boxFrames[3] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.boxFrames[2] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.boxFrames[1] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.boxFrames[0] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.dialogArrowImages[1] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.dialogArrowImages[0] = GraphicsUtil.loadImage("/pro.bin", false);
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
                GameWorld.itemFrames[4] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.itemFrames[10] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.itemFrames[3] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.itemFrames[9] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.itemFrames[2] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.itemFrames[8] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.itemFrames[1] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.itemFrames[7] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.itemFrames[6] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.itemFrames[5] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.itemFrames[0] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.bubbleFrames[0] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.hintFrames[2] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.hintFrames[1] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.hintFrames[0] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.trailImages[4] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.trailImages[3] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.trailImages[2] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.trailImages[1] = GraphicsUtil.loadImage("/pro.bin", false);
                GameWorld.trailImages[0] = GraphicsUtil.loadImage("/pro.bin", false);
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
     * slotCount is the total frame count. Slots 0 and 1 always come from /skill.bin, so slotCount must be at
     * least 3 when skill < 3, and at least 5 otherwise, or an index is out of range.
     */
    public void loadSkillImages(final int skill, final int slotCount) {
        try {
            if (skill < 3) {
                // A new array is allocated on every call, replacing any earlier skill frames.
                GameWorld.skillImages = new Image[slotCount];
                for (int i = slotCount - 1; i > 2; --i) {
                    // Builds the name from skill, for example skill = 1 gives "/skill1.bin".
                    GameWorld.skillImages[i] = GraphicsUtil.loadImage("/skill" + skill + ".bin", false);
                }
                GameWorld.skillImages[2] = GraphicsUtil.loadImage("/skill" + skill + ".bin", true);
            }
            else {
                // For skill >= 3, slots slotCount-1 down to 4 come from /skill2.bin and slots 3 and 2 from
                // /skill1.bin. For example, slotCount = 7 reads slots 6, 5 and 4 from skill2.
                GameWorld.skillImages = new Image[slotCount];
                for (int i = slotCount - 1; i > 4; --i) {
                    GameWorld.skillImages[i] = GraphicsUtil.loadImage("/skill2.bin", false);
                }
                GameWorld.skillImages[4] = GraphicsUtil.loadImage("/skill2.bin", true);
                GameWorld.skillImages[3] = GraphicsUtil.loadImage("/skill1.bin", false);
                GameWorld.skillImages[2] = GraphicsUtil.loadImage("/skill1.bin", true);
            }
            // Slots 1 and 0 are read after the per-skill frames in both branches.
            GameWorld.skillImages[1] = GraphicsUtil.loadImage("/skill.bin", false);
            GameWorld.skillImages[0] = GraphicsUtil.loadImage("/skill.bin", true);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("loadSkillImage Err!");
        }
    }
    
    public void loadArmsImages() {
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
    
    public void loadDeadImages(final int variant) {
        try {
            // Values other than 0, 1 and 2 leave the previous deadImages in place. Case 0 gives 4
            // frames, while cases 1 and 2 give 2.
            if (variant == 0) {
                GameWorld.deadImages = new Image[4];
                for (int i = 3; i > 0; --i) {
                    GameWorld.deadImages[i] = GraphicsUtil.loadImage("/dead.bin", false);
                }
                GameWorld.deadImages[0] = GraphicsUtil.loadImage("/dead.bin", true);
            }
            else if (variant == 1) {
                // Replaces the array, so the size depends on the most recent variant.
                GameWorld.deadImages = new Image[2];
                GameWorld.deadImages[1] = GraphicsUtil.loadImage("/dead2.bin", false);
                GameWorld.deadImages[0] = GraphicsUtil.loadImage("/dead2.bin", true);
            }
            else if (variant == 2) {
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
            GameWorld.popMenuImages = new Image[7];
            for (int i = 6; i > 0; --i) {
                GameWorld.popMenuImages[i] = GraphicsUtil.loadImage("/popMenu.bin", false);
            }
            GameWorld.popMenuImages[0] = GraphicsUtil.loadImage("/popMenu.bin", true);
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
            GameWorld.climbImages = new Image[4];
            for (int i = 3; i > 0; --i) {
                GameWorld.climbImages[i] = GraphicsUtil.loadImage("/climb.bin", false);
            }
            GameWorld.climbImages[0] = GraphicsUtil.loadImage("/climb.bin", true);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("loadKakeClimbImage Err!");
        }
    }
    
    public void loadStateBarImages() {
        try {
            // Eight frames: slots 7..1, then slot 0 with the final flag.
            GameWorld.stateBarImages = new Image[8];
            for (int i = 7; i > 0; --i) {
                GameWorld.stateBarImages[i] = GraphicsUtil.loadImage("/stateBar.bin", false);
            }
            GameWorld.stateBarImages[0] = GraphicsUtil.loadImage("/stateBar.bin", true);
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
    
    public void loadLoadingImages(final int part) {
        try {
            if (part == 0) {
                GameWorld.loadingImages = new Image[9];
                // Fills slots 8 down to 5, then slot 4 with the final flag. Slots 0 to 3 stay null
                // until a later call with a nonzero part.
                for (int i = 4; i > 0; --i) {
                    GameWorld.loadingImages[i + 4] = GraphicsUtil.loadImage("/load-start.bin", false);
                }
                GameWorld.loadingImages[4] = GraphicsUtil.loadImage("/load-start.bin", true);
            }
            else {
                if (GameWorld.gameMode == 1) {
                    // The result is dropped, but the call still happens, so the number of reads
                    // from this file depends on gameMode. Keep these calls where they are, between
                    // the stored slots.
                    GraphicsUtil.loadImage("/load-end.bin", false);
                }
                // Requires loadingImages to have been allocated by an earlier call with part == 0.
                // If it is still null, the NullPointerException goes to the catch below and only a
                // message is printed.
                GameWorld.loadingImages[3] = GraphicsUtil.loadImage("/load-end.bin", false);
                if (GameWorld.gameMode == 2) {
                    GraphicsUtil.loadImage("/load-end.bin", false);
                }
                GameWorld.loadingImages[2] = GraphicsUtil.loadImage("/load-end.bin", false);
                GameWorld.loadingImages[1] = GraphicsUtil.loadImage("/load-end.bin", false);
                GameWorld.loadingImages[0] = GraphicsUtil.loadImage("/load-end.bin", true);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("loadLoadMenuImage Err!");
        }
    }

    /**
     * Loading for a scene is split into steps 1 to 5, and scene must be 1 to 4; any other
     * value loads nothing. Step 1 allocates tileImages and later steps fill more of its slots, so
     * step 1 has to run first for the same scene. Any exception is printed and swallowed, so a
     * failed step leaves its arrays partly filled.
     */
    public void loadScene(int scene, int step) {
        try {
            switch (scene) {
                case 1:
                    if (step == 1) {
                        if (stage == 1) {
                            // Stage 1 gets four extra slots, 108 to 111, because step 5 of scene 1
                            // fills them with the quide.bin images when stage is 1. stage must not
                            // change between steps 1 and 5.
                            tileImages = new Image[112];
                        } else {
                            tileImages = new Image[108];
                        }

                        // Each call within a group passes the same file name and flag, so scene
                        // image lands in scene slot depends only on call order. Reordering these
                        // loops, or the downward count inside them, shuffles the slots.
                        for (int i = 95; i > 86; i--) {
                            tileImages[i] = GraphicsUtil.loadImage("/res1.bin", false);
                        }

                        for (int i = 107; i > 95; i--) {
                            tileImages[i] = GraphicsUtil.loadImage("/res1.bin", false);
                        }

                        for (int i = 63; i > 58; i--) {
                            tileImages[i] = GraphicsUtil.loadImage("/res1.bin", false);
                        }

                        for (int i = 54; i > 50; i--) {
                            tileImages[i] = GraphicsUtil.loadImage("/res1.bin", false);
                        }

                        for (int i = 41; i > 31; i--) {
                            tileImages[i] = GraphicsUtil.loadImage("/res1.bin", false);
                        }

                        for (int i = 86; i > 79; i--) {
                            tileImages[i] = GraphicsUtil.loadImage("/res1.bin", false);
                        }
                    }

                    if (step == 2) {
                        for (int i = 26; i > 21; i--) {
                            tileImages[i] = GraphicsUtil.loadImage("/res1.bin", false);
                        }

                        for (int i = 58; i > 54; i--) {
                            tileImages[i] = GraphicsUtil.loadImage("/res1.bin", false);
                        }

                        cloudImage = GraphicsUtil.loadImage("/res1.bin", false);

                        for (int i = 31; i > 26; i--) {
                            tileImages[i] = GraphicsUtil.loadImage("/res1.bin", false);
                        }
                    }

                    if (step == 3) {
                        for (int i = 21; i >= 0; i--) {
                            tileImages[i] = GraphicsUtil.loadImage("/res1.bin", false);
                        }
                    }

                    if (step == 4) {
                        groundFrames = new Image[4];

                        for (int i = 79; i > 63; i--) {
                            tileImages[i] = GraphicsUtil.loadImage("/res1.bin", false);
                        }

                        groundFrames[3] = GraphicsUtil.loadImage("/res1.bin", false);
                        groundFrames[2] = GraphicsUtil.loadImage("/res1.bin", false);
                        groundFrames[1] = GraphicsUtil.loadImage("/res1.bin", false);
                        // true is passed only on the last load from a file in a step, so it must
                        // stay on the final call if loads are added or moved.
                        groundFrames[0] = GraphicsUtil.loadImage("/res1.bin", true);
                        // Slot 42 holds the same image as groundFrames[0], so either name reaches
                        // it.
                        tileImages[42] = groundFrames[0];
                        backgroundColor = 0x105060;
                        // Lever and organ images come from organs.bin in every scene. Only
                        // res*.bin, bimg*.bin, the slot counts and backgroundColor differ between
                        // scenes.
                        leverImage = GraphicsUtil.loadImage("/organs.bin", false);

                        for (int i = 50; i > 43; i--) {
                            tileImages[i] = GraphicsUtil.loadImage("/organs.bin", false);
                        }

                        tileImages[43] = GraphicsUtil.loadImage("/organs.bin", true);
                    }

                    if (step == 5) {
                        backgroundImages = new Image[30];

                        // Slots 29 to 1 are read in descending order before slot 0, scene takes
                        // the final load with true.
                        for (int i = 29; i > 0; i--) {
                            backgroundImages[i] = GraphicsUtil.loadImage("/bimg1.bin", false);
                        }

                        backgroundImages[0] = GraphicsUtil.loadImage("/bimg1.bin", true);

                        if (stage == 1) {
                            tileImages[111] = GraphicsUtil.loadImage("/quide.bin", false);
                            tileImages[110] = GraphicsUtil.loadImage("/quide.bin", false);
                            tileImages[109] = GraphicsUtil.loadImage("/quide.bin", false);
                            tileImages[108] = GraphicsUtil.loadImage("/quide.bin", true);
                        }
                    }
                    break;
                case 2:
                    if (step == 1) {
                        tileImages = new Image[108];

                        for (int i = 95; i > 86; i--) {
                            tileImages[i] = GraphicsUtil.loadImage("/res2.bin", false);
                        }

                        for (int i = 107; i > 95; i--) {
                            tileImages[i] = GraphicsUtil.loadImage("/res2.bin", false);
                        }

                        for (int i = 63; i > 58; i--) {
                            tileImages[i] = GraphicsUtil.loadImage("/res2.bin", false);
                        }

                        for (int i = 54; i > 50; i--) {
                            tileImages[i] = GraphicsUtil.loadImage("/res2.bin", false);
                        }

                        for (int i = 41; i > 31; i--) {
                            tileImages[i] = GraphicsUtil.loadImage("/res2.bin", false);
                        }

                        for (int i = 86; i > 79; i--) {
                            tileImages[i] = GraphicsUtil.loadImage("/res2.bin", false);
                        }
                    }

                    if (step == 2) {
                        for (int i = 26; i > 21; i--) {
                            tileImages[i] = GraphicsUtil.loadImage("/res2.bin", false);
                        }

                        for (int i = 58; i > 54; i--) {
                            tileImages[i] = GraphicsUtil.loadImage("/res2.bin", false);
                        }

                        cloudImage = GraphicsUtil.loadImage("/res2.bin", false);

                        for (int i = 31; i > 26; i--) {
                            tileImages[i] = GraphicsUtil.loadImage("/res2.bin", false);
                        }
                    }

                    if (step == 3) {
                        for (int i = 21; i >= 0; i--) {
                            tileImages[i] = GraphicsUtil.loadImage("/res2.bin", false);
                        }
                    }

                    if (step == 4) {
                        groundFrames = new Image[4];

                        for (int i = 79; i > 63; i--) {
                            tileImages[i] = GraphicsUtil.loadImage("/res2.bin", false);
                        }

                        groundFrames[3] = GraphicsUtil.loadImage("/res2.bin", false);
                        groundFrames[2] = GraphicsUtil.loadImage("/res2.bin", false);
                        groundFrames[1] = GraphicsUtil.loadImage("/res2.bin", false);
                        groundFrames[0] = GraphicsUtil.loadImage("/res2.bin", true);
                        tileImages[42] = groundFrames[0];
                        backgroundColor = 0xdddaf9;
                        leverImage = GraphicsUtil.loadImage("/organs.bin", false);

                        for (int i = 50; i > 43; i--) {
                            tileImages[i] = GraphicsUtil.loadImage("/organs.bin", false);
                        }

                        tileImages[43] = GraphicsUtil.loadImage("/organs.bin", true);
                    }

                    if (step == 5) {
                        backgroundImages = new Image[39];

                        for (int i = 38; i > 0; i--) {
                            backgroundImages[i] = GraphicsUtil.loadImage("/bimg2.bin", false);
                        }

                        backgroundImages[0] = GraphicsUtil.loadImage("/bimg2.bin", true);
                    }
                    break;
                case 3:
                    if (step == 1) {
                        tileImages = new Image[108];

                        for (int i = 95; i > 86; i--) {
                            tileImages[i] = GraphicsUtil.loadImage("/res3.bin", false);
                        }

                        for (int i = 107; i > 95; i--) {
                            tileImages[i] = GraphicsUtil.loadImage("/res3.bin", false);
                        }

                        for (int i = 63; i > 58; i--) {
                            tileImages[i] = GraphicsUtil.loadImage("/res3.bin", false);
                        }

                        for (int i = 54; i > 50; i--) {
                            tileImages[i] = GraphicsUtil.loadImage("/res3.bin", false);
                        }

                        for (int i = 41; i > 31; i--) {
                            tileImages[i] = GraphicsUtil.loadImage("/res3.bin", false);
                        }

                        for (int i = 86; i > 79; i--) {
                            tileImages[i] = GraphicsUtil.loadImage("/res3.bin", false);
                        }
                    }

                    if (step == 2) {
                        for (int i = 26; i > 21; i--) {
                            tileImages[i] = GraphicsUtil.loadImage("/res3.bin", false);
                        }

                        for (int i = 58; i > 54; i--) {
                            tileImages[i] = GraphicsUtil.loadImage("/res3.bin", false);
                        }

                        cloudImage = GraphicsUtil.loadImage("/res3.bin", false);

                        for (int i = 31; i > 26; i--) {
                            tileImages[i] = GraphicsUtil.loadImage("/res3.bin", false);
                        }
                    }

                    if (step == 3) {
                        for (int i = 21; i >= 0; i--) {
                            tileImages[i] = GraphicsUtil.loadImage("/res3.bin", false);
                        }
                    }

                    if (step == 4) {
                        groundFrames = new Image[4];

                        for (int i = 79; i > 63; i--) {
                            tileImages[i] = GraphicsUtil.loadImage("/res3.bin", false);
                        }

                        groundFrames[3] = GraphicsUtil.loadImage("/res3.bin", false);
                        groundFrames[2] = GraphicsUtil.loadImage("/res3.bin", false);
                        groundFrames[1] = GraphicsUtil.loadImage("/res3.bin", false);
                        groundFrames[0] = GraphicsUtil.loadImage("/res3.bin", true);
                        tileImages[42] = groundFrames[0];
                        backgroundColor = 0xf3fdff;
                        leverImage = GraphicsUtil.loadImage("/organs.bin", false);

                        for (int i = 50; i > 43; i--) {
                            tileImages[i] = GraphicsUtil.loadImage("/organs.bin", false);
                        }

                        tileImages[43] = GraphicsUtil.loadImage("/organs.bin", true);
                    }

                    if (step == 5) {
                        backgroundImages = new Image[47];

                        for (int i = 46; i > 0; i--) {
                            backgroundImages[i] = GraphicsUtil.loadImage("/bimg3.bin", false);
                        }

                        backgroundImages[0] = GraphicsUtil.loadImage("/bimg3.bin", true);
                    }
                    break;
                case 4:
                    if (step == 1) {
                        // Scene 4 allocates 113 slots, and its second loop fills 96 to 112 in
                        // place of the 96 to 107 used by the other scenes.
                        tileImages = new Image[113];

                        for (int i = 95; i > 86; i--) {
                            tileImages[i] = GraphicsUtil.loadImage("/res4.bin", false);
                        }

                        for (int i = 112; i > 95; i--) {
                            tileImages[i] = GraphicsUtil.loadImage("/res4.bin", false);
                        }

                        for (int i = 63; i > 58; i--) {
                            tileImages[i] = GraphicsUtil.loadImage("/res4.bin", false);
                        }

                        for (int i = 54; i > 50; i--) {
                            tileImages[i] = GraphicsUtil.loadImage("/res4.bin", false);
                        }

                        for (int i = 41; i > 31; i--) {
                            tileImages[i] = GraphicsUtil.loadImage("/res4.bin", false);
                        }

                        for (int i = 86; i > 79; i--) {
                            tileImages[i] = GraphicsUtil.loadImage("/res4.bin", false);
                        }
                    }

                    if (step == 2) {
                        for (int i = 26; i > 21; i--) {
                            tileImages[i] = GraphicsUtil.loadImage("/res4.bin", false);
                        }

                        for (int i = 58; i > 54; i--) {
                            tileImages[i] = GraphicsUtil.loadImage("/res4.bin", false);
                        }

                        cloudImage = GraphicsUtil.loadImage("/res4.bin", false);

                        for (int i = 31; i > 26; i--) {
                            tileImages[i] = GraphicsUtil.loadImage("/res4.bin", false);
                        }
                    }

                    if (step == 3) {
                        for (int i = 21; i >= 0; i--) {
                            tileImages[i] = GraphicsUtil.loadImage("/res4.bin", false);
                        }
                    }

                    if (step == 4) {
                        groundFrames = new Image[4];

                        for (int i = 79; i > 63; i--) {
                            tileImages[i] = GraphicsUtil.loadImage("/res4.bin", false);
                        }

                        groundFrames[3] = GraphicsUtil.loadImage("/res4.bin", false);
                        groundFrames[2] = GraphicsUtil.loadImage("/res4.bin", false);
                        groundFrames[1] = GraphicsUtil.loadImage("/res4.bin", false);
                        groundFrames[0] = GraphicsUtil.loadImage("/res4.bin", true);
                        tileImages[42] = groundFrames[0];
                        backgroundColor = 0x381a00;
                        leverImage = GraphicsUtil.loadImage("/organs.bin", false);

                        for (int i = 50; i > 43; i--) {
                            tileImages[i] = GraphicsUtil.loadImage("/organs.bin", false);
                        }

                        tileImages[43] = GraphicsUtil.loadImage("/organs.bin", true);
                    }

                    if (step == 5) {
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
        // The backdrop is rebuilt only while loadingImages is null; drawLoadingScreen clears it,
        // together with both backdrops, when the closing phase ends, so the topGraphics transition builds
        // them again.
        if (loadingImages == null) {
            loadLoadingImages(0);
            // Each half is four pixels taller than half the screen so the two halves overlap where
            // they meet; for a 208-pixel screen each image is 108 high.
            topBackdrop = Image.createImage(screenWidth, screenHeight / 2 + 4);
            bottomBackdrop = Image.createImage(screenWidth, screenHeight / 2 + 4);
            Graphics topGraphics = topBackdrop.getGraphics();
            Graphics bottomGraphics = bottomBackdrop.getGraphics();
            topGraphics.setColor(57, 38, 16);
            bottomGraphics.setColor(57, 38, 16);
            topGraphics.fillRect(0, 0, screenWidth, screenHeight / 2 + 4);
            bottomGraphics.fillRect(0, 0, screenWidth, screenHeight / 2 + 4);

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
                        topGraphics.drawImage(loadingImages[6], x * 45, -r * 35 + screenHeight / 2 + 4 - 35, 20);
                        bottomGraphics.drawImage(loadingImages[6], x * 45, r * 35, 20);
                    } else {
                        topGraphics.drawImage(loadingImages[7], x * 45, -r * 35 + screenHeight / 2 + 4 - 35, 20);
                        bottomGraphics.drawImage(loadingImages[7], x * 45, r * 35, 20);
                    }
                }
            }

            // The edge strip is stamped every 2 pixels along the seam: anchor 36 (BOTTOM|LEFT)
            // hangs it from the top half's bottom edge, and anchor 20 (TOP|LEFT) sets it on the
            // bottom half's top edge.
            for (x = 0; x < screenWidth / 2; ++x) {
                topGraphics.drawImage(loadingImages[4], x * 2, screenHeight / 2 + 4, 36);
                bottomGraphics.drawImage(loadingImages[5], x * 2, 0, 20);
            }
        }
    }

    public void drawLoadingScreen() {
        buildBackdrop();
        int temp;

        // frameCount selects the transition phase: 0 closes the halves and loads the menu images,
        // 1 holds the loading screen, 2 closes again, 3 opens. Any other value draws nothing here.
        switch (frameCount) {
            case 0:
                // curtainOffsets is laid out for a 208-pixel screen, and the (screenHeight - 208) / 2
                // term centres it on taller screens; at 208 the term is zero.
                graphics.drawImage(topBackdrop, 0, -screenHeight / 2 + curtainOffsets[introFrame] + (screenHeight - 208) / 2 - 4, 20);
                graphics.drawImage(bottomBackdrop, 0, screenHeight - curtainOffsets[introFrame] - (screenHeight - 208) / 2, 20);
                graphics.drawImage(loadingImages[8], screenWidth / 2, curtainOffsets[introFrame] + (screenHeight - 208) / 2 - 4, 3);
                // Indices below 20 jump by 11 per frame, not by 1, so the early part of
                // curtainOffsets is passed through quickly.
                ++introFrame;
                if (introFrame < 20) {
                    introFrame += 10;
                }

                // introFrame is clamped back to the last index so the following phase can read
                // curtainOffsets[introFrame] without going past the end.
                if (introFrame > curtainOffsets.length - 1) {
                    loadLoadingImages(1);
                    // Banner and digit images are loaded only once; the null checks skip reloading
                    // them on later transitions.
                    if (stateBarImages == null) {
                        this.loadStateBarImages();
                    }

                    if (digitImages == null) {
                        this.loadNumImages();
                    }

                    frameCount = 1;
                    introFrame = curtainOffsets.length - 1;
                }
                break;
            case 1:
                graphics.setColor(57, 38, 16);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.drawImage(loadingImages[3], screenWidth / 2, screenHeight / 2, 3);
                graphics.drawImage(topBackdrop, 0, curtainOffsets[introFrame] - screenHeight / 2 + (screenHeight - 208) / 2 - 4, 20);
                graphics.drawImage(bottomBackdrop, 0, screenHeight - curtainOffsets[introFrame] - (screenHeight - 208) / 2, 20);
                // introFrame moves back through curtainOffsets until the height falls more than 62
                // below 104; the increment that follows undoes the last step, so introFrame stays
                // at the final height that passed and the halves stop there.
                --introFrame;
                if (curtainOffsets[introFrame] - 104 < -62) {
                    ++introFrame;
                    // runLoadingStep() runs only once the halves have stopped moving, so the loading work
                    // doesn't begin while the animation is still playing.
                    runLoadingStep();
                    // loading progress bar
                    graphics.drawImage(loadingImages[0], screenWidth / 2, screenHeight - 25, 3);
                    graphics.setColor(57, 38, 16);
                    graphics.drawRect(20, screenHeight - 15, screenWidth - 40, 2);
                    graphics.setColor(188, 158, 116);
                    // The bar fill grows with loadStep out of 100 across screenWidth - 40
                    // pixels, less 4. For example, with width 176 and loadStep 50: 50 * 136 /
                    // 100 - 4 = 64 pixels, and the 2-pixel highlight starts at x = 85.
                    graphics.fillRect(21, screenHeight - 15 + 1, loadStep * (screenWidth - 40) / 100 - 2 - 2, 1);
                    graphics.setColor(229, 201, 163);
                    graphics.fillRect(loadStep * (screenWidth - 40) / 100 - 2 - 2 + 21, screenHeight - 15 + 1, 2, 1);
                    break;
                }

                graphics.drawImage(loadingImages[8], screenWidth / 2, curtainOffsets[introFrame] + (screenHeight - 208) / 2 - 4, 3);
                break;
            case 2:
                graphics.drawImage(loadingImages[3], screenWidth / 2, screenHeight / 2, 3);
                graphics.drawImage(topBackdrop, 0, curtainOffsets[introFrame] - screenHeight / 2 + (screenHeight - 208) / 2 - 4, 20);
                graphics.drawImage(bottomBackdrop, 0, screenHeight - curtainOffsets[introFrame] - (screenHeight - 208) / 2, 20);
                graphics.drawImage(loadingImages[8], screenWidth / 2, curtainOffsets[introFrame] + (screenHeight - 208) / 2 - 4, 3);
                ++introFrame;
                if (introFrame < 20) {
                    introFrame += 10;
                }

                if (introFrame > curtainOffsets.length - 1) {
                    frameCount = 3;
                    introFrame = curtainOffsets.length - 1;
                    // loadArmsImages runs once, on the frame where the halves reach the end of
                    // curtainOffsets, after frameCount has been set to 3.
                    loadArmsImages();
                }
                break;
            case 3:
                graphics.drawImage(topBackdrop, 0, curtainOffsets[introFrame] - screenHeight / 2 + (screenHeight - 208) / 2 - 4, 20);
                graphics.drawImage(bottomBackdrop, 0, screenHeight - curtainOffsets[introFrame] - (screenHeight - 208) / 2, 20);
                graphics.drawImage(loadingImages[8], screenWidth / 2, curtainOffsets[introFrame] + (screenHeight - 208) / 2 - 4, 3);
                --introFrame;
                // When the halves are fully open, the phase moves past 3, so later frames draw
                // nothing here, and the transition images are released.
                if (introFrame <= 0) {
                    introFrame = 0;
                    ++frameCount;
                    loadingImages = null;
                    topBackdrop = null;
                    bottomBackdrop = null;
                    if (gameMode == 1) {
                        dialogOpen = true;
                    }

                    // resumeSavedGame overrides the dialog flag set just above and is cleared, so it
                    // affects only one transition.
                    if (resumeSavedGame) {
                        dialogOpen = false;
                        resumeSavedGame = false;
                    }
                }
        }

        // The stage map is drawn only during phase 1, the only phase where loadingImages is sure
        // to be loaded. It needs stage >= 1 because stageMarkerPositions is indexed by stage - 1.
        if (gameMode == 1 && loadStep > 3 && frameCount == 1) {
            // One marker is drawn for each earlier stage, so stage 1 draws none.
            for (temp = 1; temp < stage; ++temp) {
                graphics.drawImage(loadingImages[1], stageMarkerPositions[temp - 1][0] + (screenWidth - 176) / 2 - 10, stageMarkerPositions[temp - 1][1] + (screenHeight - 124) / 2 - 15, 20);
            }

            // The current stage's marker shows for 6 of every 12 values of loadStep, so it
            // blinks.
            if (loadStep % 12 < 6) {
                graphics.drawImage(loadingImages[2], stageMarkerPositions[stage - 1][0] + (screenWidth - 176) / 2 - 10, stageMarkerPositions[stage - 1][1] + (screenHeight - 124) / 2 - 20, 20);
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

    /**
     * Frees images and level data so the garbage collector can reclaim them. Mode 0 clears
     * everything, including map layers, entity tables and their counts; any other mode keeps the
     * shared frames, back buffer and level so play can resume. The hint text and digit images are
     * cleared in every mode.
     */
    public void releaseResources(int mode) {
        tileImages = null;
        enemy2Images = null;
        enemy3Images = null;
        enemy4Images = null;
        boss1Images = null;
        boss2Images = null;
        titleImage = null;
        buttonImage = null;
        armImages = null;
        enemy1Images = null;
        cloudImage = null;
        if (mode == 0) {
            boxFrames = null;
            effectFrames = null;
            itemFrames = null;
            popMenuImages = null;
            heroImages = null;
            bubbleFrames = null;
            cloudImage = null;
            flashImage = null;
            dialogFrames = null;
            leverImage = null;
            trailImages = null;
            stateBarImages = null;
            loadingImages = null;
            climbImages = null;
            dialogArrowImages = null;
            hintFrames = null;
            groundFrames = null;
            debrisFrames = null;
            backBuffer = null;
            backgroundImages = null;
            backBufferGfx = null;
            backdrop = null;
            mapTiles = null;
            frontLayer = null;
            backLayer = null;
            exits = null;
            timeItems = null;
            speedItems = null;
            energyItems = null;
            skill1Items = null;
            skill2Items = null;
            skill3Items = null;
            enemies1 = null;
            enemies2 = null;
            enemies3 = null;
            enemies4 = null;
            boss1 = null;
            boss2 = null;
            slides = null;
            spikeStrips = null;
            levers = null;
            exitCount = 0;
            timeItemCount = 0;
            speedItemCount = 0;
            energyItemCount = 0;
            skill1ItemCount = 0;
            skill2ItemCount = 0;
            skill3ItemCount = 0;
            slideCount = 0;
            enemy1Count = 0;
            enemy2Count = 0;
            enemy3Count = 0;
            enemy4Count = 0;
            boss1Count = 0;
            boss2Count = 0;
            activeCount = 0;
            bridgeCount = 0;
            spikeStripCount = 0;
            leverCount = 0;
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
     * viewX 40 and a 176-pixel screen, columns 2 through 14 are covered: one extra column for a
     * partly shown tile.
     */
    public void drawTiledBackground(int viewX, int viewY) {
        int startTileX = viewX / tileWidth;
        int endTileX = startTileX + screenWidth / tileWidth + 1;
        int startTileY = viewY / tileHeight;
        int endTileY = startTileY + screenHeight / tileHeight + 1;
        // A full redraw clears the buffer and paints the whole visible range, then records it as
        // the baseline for the incremental steps below.
        if (needsRedraw) {
            needsRedraw = false;
            backBufferGfx.setColor(backgroundColor);
            backBufferGfx.fillRect(0, 0, bufferWidth, bufferHeight);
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
        int clipX1 = viewX % bufferWidth;
        // Adding bufferHeight * 2 keeps the left operand of % non-negative as long as viewY -
        // maxScrollY stays above -2 * bufferHeight, because a negative operand would give a
        // negative remainder in Java.
        int clipY1 = bufferSlackY + (viewY - maxScrollY + bufferHeight * 2) % bufferHeight;
        int clipX2 = (viewX + screenWidth) % bufferWidth;
        int clipY2 = bufferSlackY + (viewY - maxScrollY + screenHeight + bufferHeight * 2) % bufferHeight;
        // If an end coordinate wrapped past the buffer edge it is smaller than the start, so the
        // view is split into two pieces along that axis, or four pieces when both axes wrap.
        if (clipX2 > clipX1) {
            if (clipY2 > clipY1) {
                drawBufferRegion(clipX1, clipY1, screenWidth, screenHeight, 0, 0);
            } else {
                drawBufferRegion(clipX1, clipY1, screenWidth, screenHeight - clipY2, 0, 0);
                drawBufferRegion(clipX1, 0, screenWidth, clipY2, 0, screenHeight - clipY2);
            }
        } else if (clipY2 > clipY1) {
            drawBufferRegion(clipX1, clipY1, screenWidth - clipX2, screenHeight, 0, 0);
            drawBufferRegion(0, clipY1, clipX2, screenHeight, screenWidth - clipX2, 0);
        } else {
            drawBufferRegion(clipX1, clipY1, screenWidth - clipX2, screenHeight - clipY2, 0, 0);
            drawBufferRegion(clipX1, 0, screenWidth - clipX2, clipY2, 0, screenHeight - clipY2);
            drawBufferRegion(0, clipY1, clipX2, screenHeight - clipY2, screenWidth - clipX2, 0);
            drawBufferRegion(0, 0, clipX2, clipY2, screenWidth - clipX2, screenHeight - clipY2);
        }
    }

    /**
     * Clips to the target rectangle and shifts the whole buffer so that point (srcX, srcY) lands
     * on (destX, destY). Anchor 20 is TOP | LEFT.
     */
    public void drawBufferRegion(int srcX, int srcY, int width, int height, int destX, int destY) {
        graphics.setClip(destX, destY, width, height);
        graphics.clipRect(destX, destY, width, height);
        graphics.drawImage(backBuffer, destX - srcX, destY - srcY, 20);
    }

    public void drawFlippedImage(Image img, int x, int y, int anchor) {
        directGfx = DirectUtils.getDirectGraphics(graphics);
        directGfx.drawImage(img, x, y, anchor, DirectGraphics.FLIP_HORIZONTAL);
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
                dos.writeInt(stage);
                dos.writeInt(savedScore);
            } else {
                dos.writeInt(stage);
                dos.writeInt(level);
                dos.writeInt(mapWidth);
                dos.writeInt(mapHeight);
                dos.writeInt(camX);
                dos.writeInt(camY);
                dos.writeInt(offsetX);
                dos.writeInt(offsetY);
                dos.writeInt(energy);
                dos.writeInt(lives);
                dos.writeInt(speedY);
                dos.writeInt(secondsLeft);
                dos.writeInt(timeLeft);
                dos.writeInt(jumpTimer);
                dos.writeInt(animState);
                dos.writeInt(savedScore);
                dos.writeInt(activeCount);
                // These loop bounds are the current counts. A reader can only parse the data if
                // its own counts are the same.
                for (int i = 0; i < exitCount; i++) {
                    dos.writeInt(exits[i][2]);
                }
                for (int i = 0; i < timeItemCount; i++) {
                    dos.writeInt(timeItems[i][2]);
                }

                for (int i = 0; i < speedItemCount; i++) {
                    dos.writeInt(speedItems[i][2]);
                }
                for (int i = 0; i < energyItemCount; i++) {
                    dos.writeInt(energyItems[i][2]);
                }
                for (int i = 0; i < skill1ItemCount; i++) {
                    dos.writeInt(skill1Items[i][2]);
                }
                for (int i = 0; i < skill2ItemCount; i++) {
                    dos.writeInt(skill2Items[i][2]);
                }
                for (int i = 0; i < skill3ItemCount; i++) {
                    dos.writeInt(skill3Items[i][2]);
                }

                // The four bonus counts are written before their rows so the reader can size its
                // loops from the stream. Each row writes three ints.
                dos.writeInt(enemy1Count);
                dos.writeInt(enemy2Count);
                dos.writeInt(enemy3Count);
                dos.writeInt(enemy4Count);
                for (int i = 0; i < enemy1Count; i++) {
                    for (int j = 0; j < 3; j++) {
                        dos.writeInt(enemies1[i][j]);
                    }

                }

                for (int i = 0; i < enemy2Count; i++) {
                    for (int j = 0; j < 3; j++) {
                        dos.writeInt(enemies2[i][j]);
                    }

                }

                for (int i = 0; i < enemy3Count; i++) {
                    for (int j = 0; j < 3; j++) {
                        dos.writeInt(enemies3[i][j]);
                    }

                }

                for (int i = 0; i < enemy4Count; i++) {
                    for (int j = 0; j < 3; j++) {
                        dos.writeInt(enemies4[i][j]);
                    }

                }

                // World types 6 and 10 add one more int. The reader must test stage the same
                // way.
                if (stage == 6) {
                    dos.writeInt(boss1[2]);
                }
                if (stage == 10) {
                    dos.writeInt(boss2[2]);
                }
                for (int i = 0; i < slideCount; i++) {
                    dos.writeInt(slides[i][2]);
                }

                for (int i = 0; i < spikeStripCount; i++) {
                    dos.writeInt(spikeStrips[i][2]);
                }
                for (int i = 0; i < leverCount; i++) {
                    dos.writeInt(levers[i][2]);
                }

                for (int i = 0; i < bridgeCount; i++) {
                    dos.writeInt(bridges[i][2]);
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
                stage = dis.readInt();
                savedScore = dis.readInt();
                // loadStageMap runs only after stage, and in the full branch after level, have
                // been read, so it sees the stored values.
                loadStageMap();
            } else {
                stage = dis.readInt();
                level = dis.readInt();
                loadStageMap();
                mapWidth = dis.readInt();
                mapHeight = dis.readInt();
                camX = dis.readInt();
                camY = dis.readInt();
                offsetX = dis.readInt();
                offsetY = dis.readInt();
                energy = dis.readInt();
                lives = dis.readInt();
                speedY = dis.readInt();
                secondsLeft = dis.readInt();
                timeLeft = dis.readInt();
                jumpTimer = dis.readInt();
                animState = dis.readInt();
                savedScore = dis.readInt();
                activeCount = dis.readInt();
                // The entity counts come from the current state, not from the stream. The tables
                // must already be sized for the saved level, or the reads fall out of step or go
                // past the array bounds.
                for (int i = 0; i < exitCount; i++) {
                    exits[i][2] = dis.readInt();
                }
                for (int i = 0; i < timeItemCount; i++) {
                    timeItems[i][2] = dis.readInt();
                }
                for (int i = 0; i < speedItemCount; i++) {
                    speedItems[i][2] = dis.readInt();
                }
                for (int i = 0; i < energyItemCount; i++) {
                    energyItems[i][2] = dis.readInt();
                }
                for (int i = 0; i < skill1ItemCount; i++) {
                    skill1Items[i][2] = dis.readInt();
                }
                for (int i = 0; i < skill2ItemCount; i++) {
                    skill2Items[i][2] = dis.readInt();
                }
                for (int i = 0; i < skill3ItemCount; i++) {
                    skill3Items[i][2] = dis.readInt();
                }

                enemy1Count = dis.readInt();
                enemy2Count = dis.readInt();
                enemy3Count = dis.readInt();
                enemy4Count = dis.readInt();
                // Rows are written into the existing arrays, so a stored count larger than an
                // array's length throws an exception and the rest of the restore is dropped.
                for (int i = 0; i < enemy1Count; i++) {
                    for (int j = 0; j < 3; j++) {
                        enemies1[i][j] = dis.readInt();
                    }

                }

                for (int i = 0; i < enemy2Count; i++) {
                    for (int j = 0; j < 3; j++) {
                        enemies2[i][j] = dis.readInt();
                    }

                }

                for (int i = 0; i < enemy3Count; i++) {
                    for (int j = 0; j < 3; j++) {
                        enemies3[i][j] = dis.readInt();
                    }

                }

                for (int i = 0; i < enemy4Count; i++) {
                    for (int j = 0; j < 3; j++) {
                        enemies4[i][j] = dis.readInt();
                    }

                }

                if (stage == 6) {
                    boss1[2] = dis.readInt();
                }
                if (stage == 10) {
                    boss2[2] = dis.readInt();
                }
                for (int i = 0; i < slideCount; i++) {
                    slides[i][2] = dis.readInt();
                }

                for (int i = 0; i < spikeStripCount; i++) {
                    spikeStrips[i][2] = dis.readInt();
                }
                for (int i = 0; i < leverCount; i++) {
                    levers[i][2] = dis.readInt();
                }

                for (int i = 0; i < bridgeCount; i++) {
                    bridges[i][2] = dis.readInt();
                }
                extendBridge(-1);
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
     * Steps through shakeOffsets once. The sprite moves half as far as the camera. After the last
     * entry, the index and phase reset to 0.
     */
    public void shakeCamera() {
        camY = camY + shakeOffsets[animIndex];
        spriteY = spriteY + shakeOffsets[animIndex] / 2;
        animIndex++;
        if (animIndex > shakeOffsets.length - 1) {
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
    public void drawStageResults() {
        switch (screenState) {
            case 0:
                buildBackdrop();
                // (screenHeight - 208) / 2 centres a 208-pixel-tall layout. For example, on a
                // 240-pixel screen it adds 16.
                graphics.drawImage(topBackdrop, 0, -screenHeight / 2 + curtainOffsets[introFrame] + (screenHeight - 208) / 2 - 4, 20);
                graphics.drawImage(bottomBackdrop, 0, screenHeight - curtainOffsets[introFrame] - (screenHeight - 208) / 2, 20);
                graphics.drawImage(loadingImages[8], screenWidth / 2, (curtainOffsets[introFrame] + (screenHeight - 208) / 2) - 4, 3);
                introFrame++;
                // Early frames advance by 6 instead of 1, which speeds up the start of the slide.
                if (introFrame < 15) {
                    introFrame += 5;
                }
                if (introFrame > curtainOffsets.length - 1) {
                    // Mode 1 keeps the shared frames, so the summary can still use dialogFrames
                    // after the menu images are freed.
                    if (loadingImages != null && gameCompleteImages == null) {
                        releaseResources(1);
                        loadGameCompleteImages();
                        loadNumImages();
                    }
                    // The summary image is built only once. It is reset to null only outside this
                    // method.
                    if (summaryImage == null) {
                        // For example, 2 lives and 1 bomb give a goal of 2 * 100 + 200 = 400.
                        // World types 6 and 10 add 500 more; in mode 1, stage 10's closing scene
                        // has already moved the stage on to 11.
                        scoreGoal = enemy1Count * 100 + enemy2Count * 200 + enemy3Count * 300 + enemy4Count * 400;
                        if (stage == 6 || stage == 10 || stage > 10 && gameMode == 1) {
                            scoreGoal += 500;
                        }
                        summaryImage = Image.createImage(screenWidth, screenHeight);
                        Graphics g = summaryImage.getGraphics();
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
                        tallyTotal = 0;
                        // This is set to 0 just before the increment below, so the next state is
                        // always 1.
                        screenState = 0;
                        if (musicOn) {
                            if (MusicPlayer.getInstance(-1) != null) {
                                MusicPlayer.getInstance(-1).stop(1);
                            }
                            musicPlayer = MusicPlayer.getInstance(MusicPlayer.TRACK_GAME_COMPLETE);
                            musicPlayer.play(50);
                        }
                    }
                    screenState++;
                    // The frame index is clamped to the last entry so that state 1 starts from the
                    // fully closed position.
                    introFrame = curtainOffsets.length - 1;
                }
                break;

            case 1:
                graphics.drawImage(summaryImage, 0, 0, 20);
                graphics.drawImage(topBackdrop, 0, (curtainOffsets[introFrame] - screenHeight / 2) + (screenHeight - 208) / 2 - 4, 20);
                graphics.drawImage(bottomBackdrop, 0, screenHeight - curtainOffsets[introFrame] - (screenHeight - 208) / 2, 20);
                introFrame--;
                // The frame is undone once the halves have moved far enough, so the index stays
                // valid. From then on, only the rank rows are drawn.
                if (curtainOffsets[introFrame] - 104 < -62) {
                    introFrame++;
                    drawTallyRows();
                    break;
                }
                graphics.drawImage(loadingImages[8], screenWidth / 2, (curtainOffsets[introFrame] + (screenHeight - 208) / 2) - 4, 3);
                break;
        }
    }

    /*
     * Draws the stage bonus tally; rows and numbers appear as stateTimer grows.
     */
    public void drawTallyRows() {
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
            if (enemy1Count != 0) {
                graphics.drawImage(gameCompleteImages[1], 14 + left, 81 + rankRow * 13 + top, 20);
                if (stateTimer > 1500) {
                    graphics.drawImage(digitImages[10], 70 + left, 83 + rankRow * 13 + top, 20);
                }
                if (stateTimer > 2000) {
                    drawNumber(88 + left, 83 + rankRow * 13 + top, enemy1Count, 2);
                }
                if (stateTimer > 2500) {
                    // Row values are count times a fixed rate: 3 of enemy 1 give 300, 3 of enemy 2 600,
                    // 3 of enemy 3 900 and 3 of enemy 4 1200.
                    drawNumber(115 + left, 83 + rankRow * 13 + top, enemy1Count * 100, 5);
                }
                rankRow++;
            }
            if (enemy2Count != 0) {
                graphics.drawImage(gameCompleteImages[2], 14 + left, 81 + rankRow * 13 + top, 20);
                if (stateTimer > 1500) {
                    graphics.drawImage(digitImages[10], 70 + left, 83 + rankRow * 13 + top, 20);
                }
                if (stateTimer > 2000) {
                    drawNumber(88 + left, 83 + rankRow * 13 + top, enemy2Count, 2);
                }
                if (stateTimer > 2500) {
                    drawNumber(115 + left, 83 + rankRow * 13 + top, enemy2Count * 200, 5);
                }
                rankRow++;
            }
            if (enemy3Count != 0) {
                graphics.drawImage(gameCompleteImages[3], 14 + left, 81 + rankRow * 13 + top, 20);
                if (stateTimer > 1500) {
                    graphics.drawImage(digitImages[10], 70 + left, 83 + rankRow * 13 + top, 20);
                }
                if (stateTimer > 2000) {
                    drawNumber(88 + left, 83 + rankRow * 13 + top, enemy3Count, 2);
                }
                if (stateTimer > 2500) {
                    drawNumber(115 + left, 83 + rankRow * 13 + top, enemy3Count * 300, 5);
                }
                rankRow++;
            }
            if (enemy4Count != 0) {
                graphics.drawImage(gameCompleteImages[4], 14 + left, 81 + rankRow * 13 + top, 20);
                if (stateTimer > 1500) {
                    graphics.drawImage(digitImages[10], 70 + left, 83 + rankRow * 13 + top, 20);
                }
                if (stateTimer > 2000) {
                    drawNumber(88 + left, 83 + rankRow * 13 + top, enemy4Count, 2);
                }
                if (stateTimer > 2500) {
                    drawNumber(115 + left, 83 + rankRow * 13 + top, enemy4Count * 400, 5);
                }
                rankRow++;
            }
            // These last two rows depend only on the arrays being non-null and always show a count
            // of 1 worth 500.
            if (boss1 != null) {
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
            if (boss2 != null) {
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
                if (tallyTotal < scoreGoal) {
                    tallyTotal += 66;
                    // The goal is added to savedScore once, on the frame the count reaches it.
                    if (tallyTotal >= scoreGoal) {
                        savedScore += scoreGoal;
                    }
                } else {
                    tallyTotal = scoreGoal;
                    graphics.setColor(195, 154, 105);
                    // Blinks the "next" label, which is shown for the first 200 of every 500
                    // ticks.
                    if (stateTimer % 500 < 200) {
                        graphics.setFont(smallFont);
                        if (nextLabel == null) {
                            nextLabel = levelData.get("MyGame.Next");
                        }
                        graphics.drawString(nextLabel, screenWidth / 2, screenHeight - 10, Graphics.BOTTOM | Graphics.HCENTER);
                    }
                }
                drawNumber(115 + left, 149 + top, tallyTotal, 6);
            }
        }
    }

    /**
     * Draws value as exactly digitCount digits, 9 pixels apart, with leading zeros; higher digits
     * are dropped, so 1234 with 2 digits shows "34". digitImages[0..9] must hold the glyphs.
     */
    public void drawNumber(int baseX, int topY, int value, int digitCount) {
        int base = 1;
        // base becomes 10^(digitCount-1); with 6 digits it is 100000.
        for (int i = 0; i < digitCount - 1; i++) base *= 10;
        int x = baseX;
        for (int j = digitCount; j > 0; j--) {
            graphics.drawImage(digitImages[(value / base) % 10], x, topY, 20);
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
        int charW = smallFont.stringWidth("\u4e2d");
        if (overlayImage == null) {
            try {
                overlayImage = Image.createImage("/win.png");
            } catch (Exception exception) {
            }
        }
        if (stage > 10 && gameMode == 1) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            if (hintText == null) {
                hintText = levelData.get("MyGame.win");
            }
            graphics.setColor(0xFFFFFF);
            graphics.setFont(smallFont);

            // winTextX is the x position of the scrolling win text and moves 2 pixels left each
            // frame.
            graphics.drawString(hintText, winTextX, screenHeight - 15, Graphics.BOTTOM | Graphics.LEFT);
            winTextX -= 2;
            // Once the text has scrolled fully off the left edge, stateTimer is raised to at least
            // 45000 and the image is swapped.
            if (-winTextX > hintText.length() * charW) {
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
                    musicPlayer = MusicPlayer.getInstance(MusicPlayer.TRACK_GAME_OVER);
                    musicPlayer.play(50);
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

    public void advanceStage() {
        stage++;
        try {
            // Past roundLimit the stage is rolled back and gameEnded is set, so stage never ends
            // above roundLimit here.
            if (stage <= roundLimit) {
                frameCount = 0;
                loadStep = 0;
                releaseResources(1);
                pauseMenuOpen = true;
            } else {
                stage--;
                gameEnded = true;
            }
        } catch (Exception ex) {
        }
    }

    public String roundText() {
        // Concatenating with "" turns the int into its decimal string.
        return "" + stage;
    }

    public void setRound(int round) {
        stage = round;
        // Setting the first round in mode 1 turns on skipHeroImages, which drawStory clears later,
        // and shows the story through drawStory.
        if (stage == 1 && gameMode == 1) {
            skipHeroImages = true;
            storyShowing = true;
        }
    }

    public void drawStory(Graphics g, String text) {
        g.setColor(57, 38, 16);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(195, 154, 105);
        g.setFont(smallFont);
        storyTicks++;
        // The text scrolls up one pixel per call, starting near the bottom of the screen.
        storyY = (20 - storyTicks) + screenHeight - 20;
        int lineBegin = 0;
        // lines are separated by '~'
        for (; ; ) {
            int endIndex = text.indexOf('~', lineBegin);
            if (endIndex == -1) {
                endIndex = text.length();
            }
            String line = text.substring(lineBegin, endIndex);
            // Lines more than 30 pixels above the top are skipped but still take up their 20-pixel
            // slot.
            if (storyY > -30) {
                g.drawString(line, screenWidth / 2, storyY, Graphics.TOP | Graphics.HCENTER);
            }
            storyY += 20;
            lineBegin = endIndex + 1;
            if (lineBegin > text.length()) {
                // When the last line has passed the top edge, the story ends as the right soft
                // key ends it: the story state is cleared and the stage loads.
                if (storyY < 0) {
                    storyShowing = false;
                    skipHeroImages = false;
                    hintText = null;
                    nextLabel = null;
                }
                break;
            }
            // Lines below the screen bottom are not visited, which keeps each frame's work
            // bounded.
            if (storyY > screenHeight) {
                break;
            }
        }
        if (nextLabel != null) {
            g.drawString(nextLabel, screenWidth - 2, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    public void drawDialog() {
        graphics.setColor(57, 38, 16);
        // This value is overwritten in both branches below, so it is never used.
        int centerX = (screenWidth / 2) + (2 * (dialogPhase % 2) - 1) * iconGap;
        dialogHeight = smallFont.getHeight() + 6;
        int textX, textY, iconX;
        int centerY;
        // Even gutIndex puts the box at the bottom with the arrow at the right; odd puts it at the
        // top with the arrow at the left.
        if (gutIndex % 2 == 0) {
            centerX = screenWidth / 2 - iconGap / 2;
            centerY = screenHeight - dialogHeight - borderWidth;
            textX = 4;
            textY = (screenHeight - dialogHeight * 2) + 3 - borderWidth;
            iconX = screenWidth;
            if (!endingMode) {
                graphics.drawImage(dialogArrowImages[1], iconX, centerY, 10);
            }
        } else {
            centerX = (screenWidth / 2) + iconGap / 2;
            centerY = dialogHeight + borderWidth;
            textX = iconGap + 4;
            textY = 3 + borderWidth;
            iconX = 0;
            if (!endingMode) {
                graphics.drawImage(dialogArrowImages[0], iconX, centerY, Graphics.VCENTER | Graphics.LEFT);
            }
        }
        // dialogHalfWidth and dialogHalfHeight are the half-width and half-height of the box as it opens; the
        // fill covers them plus the 6-pixel frame.
        graphics.fillRect(centerX - 6 - dialogHalfWidth, centerY - 6 - dialogHalfHeight, (dialogHalfWidth + 6) * 2, (dialogHalfHeight + 6) * 2);

        graphics.drawImage(dialogFrames[0], centerX - 6 - dialogHalfWidth, centerY - dialogHalfHeight, 0x24);
        graphics.drawImage(dialogFrames[1], centerX + dialogHalfWidth, centerY - dialogHalfHeight, 0x24);
        graphics.drawImage(dialogFrames[2], centerX - 6 - dialogHalfWidth, centerY + dialogHalfHeight, 20);
        graphics.drawImage(dialogFrames[3], centerX + dialogHalfWidth, centerY + dialogHalfHeight, 20);

        for (int dx = 0; dx < dialogHalfWidth * 2; dx++) {
            graphics.drawImage(dialogFrames[4], (centerX - dialogHalfWidth) + dx, (centerY - dialogHalfHeight) - 6 + 1, 20);
            graphics.drawImage(dialogFrames[5], (centerX - dialogHalfWidth) + dx, (centerY + dialogHalfHeight) + 6 - 1, 0x24);
        }

        for (int dy = 0; dy < dialogHalfHeight * 2; dy++) {
            graphics.drawImage(dialogFrames[6], (centerX - dialogHalfWidth) - 6 + 1, (centerY - dialogHalfHeight) + 1 + dy, 0x24);
            graphics.drawImage(dialogFrames[7], (centerX + dialogHalfWidth) + 6 - 1, (centerY - dialogHalfHeight) + 1 + dy, 40);
        }

        // Phase 0 widens the box 8 pixels per frame and then grows its height 4 per frame; phase 1
        // shows text; phase 2 shrinks the box in reverse. Only outside code moves the dialog from
        // phase 1 to 2.
        switch (dialogPhase) {
            case 0:
                if (dialogHalfWidth < screenWidth / 2 - 6 - iconGap / 2) {
                    dialogHalfWidth += 8;
                } else {
                    // Clamping means an overshoot from the last +8 step never grows the box past
                    // its target.
                    dialogHalfWidth = screenWidth / 2 - 6 - iconGap / 2;
                    if (dialogHalfHeight < dialogHeight - 6) {
                        dialogHalfHeight += 4;
                    } else {
                        dialogHalfHeight = dialogHeight - 6;
                        dialogPhase = 1;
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
                        gutLines[gutIndex] = levelData.get("MyGame.Gut" + stage + (gutIndex + 1));
                    }
                    // The wrapped lines are built on the first frame of phase 1; text appears from
                    // the next frame on. Lines are never reset here, so later parts reuse the
                    // first wrap unless outside code clears lines.
                    lines = wrapText(gutLines[gutIndex], smallFont, screenWidth - 12 - iconGap, "");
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
                if (dialogHalfHeight > 0) {
                    dialogHalfHeight -= 4;
                } else {
                    dialogHalfHeight = 0;
                    if (dialogHalfWidth > 0) {
                        dialogHalfWidth -= 8;
                    } else {
                        dialogHalfWidth = 0;
                        // gutLines holds two parts, so each stage's dialog shows two boxes in turn
                        // before it closes.
                        if (gutIndex < gutLines.length - 1) {
                            gutIndex++;
                            lineTimer = 0;
                            dialogPhase = 0;
                        } else {
                            dialogPhase = 0;
                            gutIndex = 0;
                            dialogOpen = false;
                            gutLines = null;
                            // Closing a dialog after stage 10 moves the ending sequence in
                            // updateScene to its next case.
                            if (stage > 10) {
                                endingStep++;
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
        // dialogIconFrames is expected from GameConstants; its entries are offsets into dialogFrames
        // after the first 8 frame pieces.
        graphics.drawImage(dialogFrames[dialogIconFrames[iconFrame] + 8], spriteX + offsetX + 60, spriteY + offsetY, Graphics.BOTTOM | Graphics.HCENTER);
        iconFrame++;
        if (iconFrame > dialogIconFrames.length - 1) {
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
                // A newline is used only when the text before it fits.
                if (breakPos > 0 && font.stringWidth(remaining.substring(0, breakPos)) >= maxWidth) {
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
                        int stepDir = font.stringWidth(remaining.substring(0, breakPos)) > maxWidth ? -1 : 1;
                        if (breakPos < remaining.length()) {
                            do {
                                if (font.stringWidth(remaining.substring(0, breakPos)) <= maxWidth &&
                                        font.stringWidth(remaining.substring(0, breakPos + 1)) > maxWidth) break;
                                breakPos += stepDir;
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
                    numScores[4] = savedScore;
                    names[4] = todayDate();
                    int index = 4;
                    // One insertion pass moves the new entry up while it beats the entry above, so
                    // the order stays descending.
                    while (index > 0 && numScores[index] > numScores[index - 1]) {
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
        Calendar cal = Calendar.getInstance();
        // MONTH is 0-based, hence the +1; the result is "yyyy/MM/dd".
        String date = cal.get(Calendar.YEAR) + "/";
        if (cal.get(Calendar.MONTH) + 1 < 10) {
            date = date + "0" + (cal.get(Calendar.MONTH) + 1) + "/";
        } else {
            date = date + (cal.get(Calendar.MONTH) + 1) + "/";
        }
        if (cal.get(Calendar.DAY_OF_MONTH) < 10) {
            date = date + "0" + cal.get(Calendar.DAY_OF_MONTH);
        } else {
            date = date + cal.get(Calendar.DAY_OF_MONTH);
        }
        return date;
    }

    public String padScore(String secondsLeft) {
        String padded = "";
        // Left-pads with zeros to six characters; a longer string is returned unchanged.
        for (int i = 0; i < 6 - secondsLeft.length(); i++) {
            padded = padded + "0";
        }
        padded = padded + secondsLeft;
        return padded;
    }

    public void updateScene() {
        if (endingMode) {
            switch (endingStep) {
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
                        // offsetX eases toward tileWidth*scrollMargin, 64 by default. Only once it
                        // is exactly there does the camera move instead.
                        if (offsetX > tileWidth * scrollMargin) {
                            offsetX -= 8;
                            camX += 8;
                        } else if (offsetX < tileWidth * scrollMargin) {
                            offsetX += 4 * speedFactor;
                        } else {
                            camX += 4 * speedFactor;
                        }
                        if (speedX < 8) {
                            facing = 0;
                            if (animState != 1) {
                                animState = 1;
                                animFrame = 0;
                            }
                            speedX += 4;
                        }
                    } else {
                        speedX = 0;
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
                    winTextX = screenWidth;
                    break;
                case 2:
                    // The final bonus case ends the game and saves the score once, because
                    // endingMode is cleared straight away.
                    finished = true;
                    saveScore();
                    endingMode = false;
                    break;
                default:
                    break;
            }
        }
    }

    public void hideNotify() {
        // On hide the screen marks itself for reload and restarts its frame count.
        storyShowing = true;
        pauseMenuIndex = 0;
    }
}
