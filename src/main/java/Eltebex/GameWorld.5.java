package Eltebex;

import app.Screen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameWorld implements Screen, GameConstants
{
  public static boolean canMoveRight = true;
  public static boolean canMoveLeft = true;
  static boolean firstBossDefeated;
  static boolean enemyVisible;
  static boolean secondBossDefeated;

  static int tileWidth = 16;
  static int tileHeight = 16;
  static int screenWidth;
  static int screenHeight;
  static int cameraX;
  static int cameraY;
  static int playerX;
  static int playerY;
  static int playerOffsetX;
  static int playerOffsetY;
  static int enemyCount;
  // Entity rows: [0] tile x, [1] tile y, [2] state, [3] x offset, [4] facing, [5] animation frame, [6] health
  static int[][] enemies;
  static Image[] effectImages;
  static int[][] effects;
  static Image[] trapImages;
  static int[][] traps;
  static Image[] shooterImages;
  static int[][] shooters;
  static Image[] bossImages;
  static int[] bossVariants;
  static Image[] bossAnimationImages;
  static int patternIndex;
  static int[] bossAnimations;
  static int activeCount;
  static Image[] poisonImages;
  static int animState;
  static int stateCounter;
  static int alertLevel;
  static int energy;
  static int gameMode;
  static int hitEffectFrame;
  static int hitX;
  static int hitY;
  static Graphics graphics;
  static int attackPower;
  static int phase;
  static boolean acting;
  static Image[] bossIconImages;
  static int lastProgressTime;
  static int barAnimFrame;

  /**
   * Draws one effect entity at screen position x,y and advances its frame. Column [5] is the frame
   * cursor and [2] the state. A finished sequence resets [2] to 0, except case 3, which increments
   * it.
   */
  public void drawEffect(int effectType, int x, int y, int index)
  {
    switch (effectType)
    {
      case 0:
        if (effects[index][4] == 1)
          drawDirectImage(effectImages[stepFrames[effects[index][5]]], x, y - 47, 17);
        else
          graphics.drawImage(effectImages[stepFrames[effects[index][5]]], x, y - 47, 17);
        break;

      case 1:
        int frame = sparkFrames[effects[index][5]];
        if (effects[index][4] == 1)
          drawDirectImage(effectImages[frame], x, y, 33);
        else
          graphics.drawImage(effectImages[frame], x, y, 33);
        effects[index][5]++;
        if (effects[index][5] > sparkFrames.length - 1)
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
          effects[index][2] = 0;
          effects[index][5] = 0;
        }
        break;

      case 2:
        if (effects[index][4] == 1)
        {
          drawDirectImage(effectImages[8], x, y - effects[index][5] * 2, 33);
          // Probes the tile one tile width ahead in the facing direction, in world coordinates, to
          // stop the projectile at walls or gaps.
          int tx = x + cameraX - tileWidth;
          int ty = y + cameraY;
          byte tile = getCellAt(tx, ty, 1);
          // Tile 25 and tile 0 both end the flight, as does reaching the bottom tile row. Setting
          // [5] to 10 makes the next increment exceed 10 and retire it this frame.
          if (y >= screenHeight - tileHeight || tile == 25 || tile == 0)
            effects[index][5] = 10;
          else
            effects[index][3] -= 10;
        }
        else
        {
          graphics.drawImage(effectImages[8], x, y - effects[index][5] * 2, 33);
          int tx = x + cameraX + tileWidth;
          int ty = y + cameraY;
          byte tile = getCellAt(tx, ty, 1);
          if (y >= screenHeight - tileHeight || tile == 25 || tile == 0)
            effects[index][5] = 10;
          else
            effects[index][3] += 10;
        }

        effects[index][5]++;
        if (effects[index][5] > 10)
        {
          effects[index][2] = 0;
          effects[index][5] = 0;
        }
        break;

      case 3:
        // Frames 0 to 3 play the chest sequence. From 4 on, the same cursor indexes poisonFrames
        // after subtracting 4.
        if (effects[index][5] < 4)
        {
            if (effects[index][4] == 1)
              drawDirectImage(effectImages[chestFrames[effects[index][5]]], x, y, 33);
            else
              graphics.drawImage(effectImages[chestFrames[effects[index][5]]], x, y, 33);
        }
        else
        {
          graphics.drawImage(poisonImages[poisonFrames[effects[index][5] - 4]], x, y, 33);
        }
        effects[index][5]++;
        // Finishes once the poison part has played fully, that is when the cursor reaches 4 +
        // poisonFrames.length.
        if (effects[index][5] - 4 > poisonFrames.length - 1)
        {
          effects[index][5] = 0;
          effects[index][2]++;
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
   * Trap counterpart of drawEffect, using the same column layout. Column [7] is cleared when the
   * type 1 sequence ends.
   */
  public void drawTrap(int trapType, int x, int y, int index)
  {
    switch (trapType)
    {
      case -1:
      case 0:
        if (traps[index][4] == 1)
          drawDirectImage(trapImages[lightFrames[traps[index][5]]], x, y, 33);
        else
          graphics.drawImage(trapImages[lightFrames[traps[index][5]]], x, y, 33);
        // Types -1 and 0 draw alike, but only -1 advances and ends. Type 0 loops on a fixed frame.
        if (trapType == -1)
        {
          traps[index][5]++;
          if (traps[index][5] > lightFrames.length - 1)
          {
            traps[index][5] = 0;
            traps[index][2] = 0;
          }
        }
        break;

      case 1:
        int frame = trapFrames[traps[index][5]];
        // trapFrames values above 4 are clamped to 0. On those frames a second sprite is drawn
        // offset by (cursor - 4) * 10, mirrored by facing.
        if (frame > 4)
          frame = 0;
        if (traps[index][4] == 1)
        {
          drawDirectImage(trapImages[trapFrames[frame]], x, y, 33);
          if (frame == 0)
            drawDirectImage(trapImages[trapFrames[traps[index][5]]], x + (traps[index][5] - 4) * 10, y - 10, 33);
        }
        else
        {
          graphics.drawImage(trapImages[trapFrames[frame]], x, y, 33);
          if (frame == 0)
            graphics.drawImage(trapImages[trapFrames[traps[index][5]]], x - (traps[index][5] - 4) * 10, y - 10, 33);
        }
        traps[index][5]++;
        if (traps[index][5] > trapFrames.length - 1)
        {
            if (phase == 0)
            {
              // With mode 1 this costs 5 energy, with mode 2 it costs 2. There is no animState
              // guard here, unlike effect and shooter hits.
              energy -= 5 / gameMode;
              animState = 4;
            }
          traps[index][2] = 0;
          traps[index][5] = 0;
          traps[index][7] = 0;
        }
        break;

      case 2:
        if (traps[index][4] == 1)
        {
          drawDirectImage(trapImages[5], x, y, 33);
          int tx = x + cameraX - tileWidth;
          int ty = y + cameraY;
          byte tile = getCellAt(tx, ty, 1);
          if (y >= screenHeight - tileHeight || tile == 25 || tile == 0)
          {
            traps[index][5] = 10;
          }
          else
            traps[index][3] -= 5;
        }
        else
        {
          graphics.drawImage(trapImages[5], x, y, 33);
          int tx = x + cameraX + tileWidth;
          int ty = y + cameraY;
          byte tile = getCellAt(tx, ty, 1);
          if (y >= screenHeight - tileHeight || tile == 25 || tile == 0)
          {
            traps[index][5] = 10;
          }
          else
            traps[index][3] += 5;
        }
        traps[index][5]++;
        // Type 2 lives at most 5 frames. Hitting a wall sets the cursor to 10 so it ends at once.
        if (traps[index][5] > 5)
        {
          traps[index][2] = 0;
          traps[index][5] = 0;
        }
        break;

      case 3:
        graphics.drawImage(poisonImages[poisonFrames[traps[index][5]]], x, y, 33);
        traps[index][5]++;
        if (traps[index][5] > poisonFrames.length - 1)
        {
          traps[index][5] = 0;
          traps[index][2]++;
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
   * Shooter counterpart of drawEffect. Type 1 damage is 10 / gameMode, and type 3 switches to
   * poison frames after 6 shield frames.
   */
  public void drawShooter(int shooterType, int x, int y, int index)
  {
    switch (shooterType)
    {
      case 0:
        if (shooters[index][4] == 1)
          drawDirectImage(shooterImages[keyFrames[shooters[index][5]]], x, y, 33);
        else
          graphics.drawImage(shooterImages[keyFrames[shooters[index][5]]], x, y, 33);
        break;

      case 1:
        int frame = gemFrames[shooters[index][5]];
        if (shooters[index][4] == 1)
          drawDirectImage(shooterImages[frame], x, y, 33);
        else
          graphics.drawImage(shooterImages[frame], x, y, 33);
        shooters[index][5]++;
        if (shooters[index][5] > gemFrames.length - 1)
        {
          if (animState < 2 && animState >= 0 && phase == 0)
          {
            energy -= 10 / gameMode;
            animState = 4;
          }
          shooters[index][2] = 0;
          shooters[index][5] = 0;
        }
        break;

      case 2:
        if (shooters[index][4] == 1)
        {
          drawDirectImage(shooterImages[9], x, y, 33);
          int tx = x + cameraX - tileWidth;
          int ty = y + cameraY;
          byte tile = getCellAt(tx, ty, 1);
          if (y >= screenHeight - tileHeight || tile == 25 || tile == 0)
          {
            shooters[index][5] = 10;
          }
          else
            shooters[index][3] -= 2;
        }
        else
        {
          graphics.drawImage(shooterImages[9], x, y, 33);
          int tx = x + cameraX + tileWidth;
          int ty = y + cameraY;
          byte tile = getCellAt(tx, ty, 1);
          if (y >= screenHeight - tileHeight || tile == 25 || tile == 0)
          {
            shooters[index][5] = 10;
          }
          else
            shooters[index][3] += 2;
        }
        shooters[index][5]++;
        if (shooters[index][5] > 5)
        {
          shooters[index][2] = 0;
          shooters[index][5] = 0;
        }
        break;

      case 3:
        if (shooters[index][5] < 6)
        {
          if (shooters[index][4] == 1)
            drawDirectImage(shooterImages[shieldFrames[shooters[index][5]]], x, y, 33);
          else
            graphics.drawImage(shooterImages[shieldFrames[shooters[index][5]]], x, y, 33);
        }
        else
        {
          graphics.drawImage(poisonImages[poisonFrames[shooters[index][5] - 6]], x, y, 33);
        }
        shooters[index][5]++;
        // Ends once the cursor reaches 6 + poisonFrames.length.
        if (shooters[index][5] - 6 > poisonFrames.length - 1)
        {
          shooters[index][5] = 0;
          shooters[index][2]++;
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
   * Draws the bossVariants entity, despite the name, after the progress bar. Types -1 and 0 loop
   * the torch animation forever.
   */
  public void drawPlayer(int animType, int x, int y)
  {
    drawProgressBar();
    switch (animType)
    {
      case -1:
      case 0:
        if (bossVariants[4] == 1)
        {
          drawDirectImage(bossImages[torchFrames[bossVariants[5]]], x, y, 33);
          // Type 0 draws a second copy six tiles away, to the right when facing 1 and to the left
          // otherwise. Type -1 draws one copy only.
          if (animType >= 0)
            graphics.drawImage(bossImages[torchFrames[bossVariants[5]]], x + 6 * tileWidth, y, 33);
        }
        else
        {
          if (animType >= 0)
            drawDirectImage(bossImages[torchFrames[bossVariants[5]]], x - 6 * tileWidth, y, 33);
          graphics.drawImage(bossImages[torchFrames[bossVariants[5]]], x, y, 33);
        }
        bossVariants[5]++;
        if (bossVariants[5] > torchFrames.length - 1)
          bossVariants[5] = 0;
        break;

      case 1:
        if (bossVariants[4] == 1)
          drawDirectImage(bossImages[rockFrames[bossVariants[5]]], x, y, 33);
        else
          graphics.drawImage(bossImages[rockFrames[bossVariants[5]]], x, y, 33);
        bossVariants[5]++;
        if (bossVariants[5] > rockFrames.length - 1)
        {
            if (phase == 0)
            {
              energy -= 15 / gameMode;
              animState = 4;
              // Setting state -1 after the hit moves the entity to the case -1 branch, a single
              // looping torch.
              bossVariants[2] = -1;
            }
          bossVariants[5] = 0;
        }
        break;

      case 2:
        if (bossVariants[4] == 1)
          drawDirectImage(bossImages[7], x, y, 33);
        else
          graphics.drawImage(bossImages[7], x, y, 33);
        bossVariants[5]++;
        if (bossVariants[5] > 5)
        {
          bossVariants[2] = 0;
          bossVariants[5] = 0;
        }
        break;

      case 3:
        graphics.drawImage(poisonImages[poisonFrames[bossVariants[5]]], x, y, 33);
        bossVariants[5]++;
        if (bossVariants[5] > poisonFrames.length - 1)
        {
          bossVariants[5] = 0;
          bossVariants[2]++;
          activeCount--;
          if (activeCount < 0)
            activeCount = 0;
          alertLevel = 0;
          // In mode 1, finishing the death sequence marks the first boss defeated and saves the
          // score.
          if (gameMode == 1)
          {
            firstBossDefeated = true;
            saveScore();
          }
        }
        break;

      default:
        break;
    }
  }

  /**
   * Draws the bossAnimations entity after the progress bar. The x shifts per frame align sprites
   * of different widths, mirrored by facing.
   */
  public void drawBoss(int bossType, int x, int y)
  {
    drawProgressBar();
    switch (bossType)
    {
      case 0:
        byte boatFrame = boatFrames[bossAnimations[5]];
        if (bossAnimations[4] == 1)
        {
          if (boatFrame == 1 || boatFrame == 2)
            x -= 4;
          if (boatFrame == 3)
            x -= 5;
          drawDirectImage(bossAnimationImages[boatFrames[bossAnimations[5]]], x, y, 33);
        }
        else
        {
          if (boatFrame == 1 || boatFrame == 2)
            x += 4;
          if (boatFrame == 3)
            x += 5;
          graphics.drawImage(bossAnimationImages[boatFrames[bossAnimations[5]]], x, y, 33);
        }
        break;

      case 1:
        byte animFrame = patternTable[patternIndex][bossAnimations[5]];
        if (bossAnimations[4] == 1)
        {
          // Both inner checks need animFrame of at most 7, so they never hold inside a branch that
          // requires animFrame > 9. Only the extra sprite and the +/-60, -6 shift take effect.
          if (patternIndex == 1 && animFrame > 9)
          {
            if (animFrame == 5 || animFrame == 6)
              x -= 2;
            if (animFrame == 7)
              x += 5;
            drawDirectImage(bossAnimationImages[9], x, y, 33);
            x += 60;
            y -= 6;
          }
          drawDirectImage(bossAnimationImages[patternTable[patternIndex][bossAnimations[5]]], x, y, 33);
        }
        else
        {
          if (patternIndex == 1 && animFrame > 9)
          {
            if (animFrame == 5 || animFrame == 6)
              x += 2;
            if (animFrame == 7)
              x -= 5;
            graphics.drawImage(bossAnimationImages[9], x, y, 33);
            x -= 60;
            y -= 6;
          }
          graphics.drawImage(bossAnimationImages[patternTable[patternIndex][bossAnimations[5]]], x, y, 33);
        }
        bossAnimations[5]++;
        // At the end of a pattern this deals damage under the same animState guard as other hits,
        // then resets and switches the pattern.
        if (bossAnimations[5] > patternTable[patternIndex].length - 1)
        {
            if (animState < 2 && animState >= 0 && phase == 0)
            {
              energy -= 10 / gameMode;
              animState = 4;
            }
          bossAnimations[2] = 0;
          bossAnimations[5] = 0;
          // Alternate between the two attack patterns
          patternIndex++;
          if (patternIndex > 1)
            patternIndex = 0;
        }
        break;

      case 2:
        if (bossAnimations[4] == 1)
          drawDirectImage(bossAnimationImages[10], x, y, 33);
        else
          graphics.drawImage(bossAnimationImages[10], x, y, 33);
        bossAnimations[5]++;
        if (bossAnimations[5] > 5)
        {
          bossAnimations[2] = 0;
          bossAnimations[5] = 0;
        }
        break;

      case 3:
        byte mineFrame = mineFrames[bossAnimations[5]];
        if (bossAnimations[4] == 1)
        {
          // Mine frames above 13 slide the sprite by (cursor - 9) * 5 pixels. For example, cursor
          // 12 gives 15 px, toward facing.
          if (mineFrame > 13)
            x = x + (bossAnimations[5] - 9) * 5;
          drawDirectImage(bossAnimationImages[mineFrame], x, y, 33);
        }
        else
        {
          if (mineFrame > 13)
            x = x - (bossAnimations[5] - 9) * 5;
          graphics.drawImage(bossAnimationImages[mineFrame], x, y, 33);
        }
        bossAnimations[5]++;
        if (bossAnimations[5] > mineFrames.length - 1)
        {
          bossAnimations[5] = 0;
          bossAnimations[2]++;
          activeCount--;
          if (activeCount < 0)
            activeCount = 0;
          alertLevel = 0;
          // In mode 1 this flags the second boss and resets the state counters to 0.
          if (gameMode == 1)
          {
            secondBossDefeated = true;
            stateCounter = 0;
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
  public void drawProgressBar()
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

      int playerProgress;

      // Converts boss health to percent: bossVariants[6] out of 200 or bossAnimations[6] out of
      // 300. For example, 150 out of 300 gives 50 px. The bossVariants entity takes priority when
      // it is present.
      if (bossVariants != null)
        playerProgress = bossVariants[6] * 100 / 200;
      else
        playerProgress = bossAnimations[6] * 100 / 300;

      int i = 0;
      // Leaves i at the filled length minus one, at least 0, so the marker is drawn at the fill
      // end.
      for (i = 0; i < playerProgress - 1; i++)
      {
        graphics.drawImage(bossIconImages[4], screenWidth/2 - 50 + i, screenHeight - 9, 36);
      }

      // Animate the bar end while the shown value catches up with the boss health
      if (lastProgressTime != playerProgress)
      {
        for (int a = 0; a < 4; a++)
        {
          graphics.drawImage(bossIconImages[4], screenWidth/2 - 50 + i - barAnimFrame + a, screenHeight - 9 - gravityTable[barAnimFrame], 36);
        }
        barAnimFrame++;
        if (barAnimFrame > gravityTable.length - 1)
        {
          barAnimFrame = 0;
          // lastProgressTime holds the last settled percent, not a time. The animation runs
          // through gravityTable once per change.
          lastProgressTime = playerProgress;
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
  public void update()
  {
    canMoveRight = true;
    canMoveLeft = true;

    for (int i = 0; i < enemyCount; i++)
    {
      if (enemies[i][2] == 0)
      {
        // Tile position relative to the camera. [3] is a pixel offset, split into whole tiles here
        // and remainder pixels in gx. The shifts by 4 assume 16-px tiles, matching tileWidth.
        int mx = enemies[i][0] - (cameraX >> 4) + enemies[i][3]/tileWidth;
        int my = enemies[i][1] - (cameraY >> 4);
        int gx = (mx << 4) - cameraX % tileWidth + enemies[i][3] % tileWidth;
        int gy = (my << 4) - cameraY % tileHeight + (tileHeight >> 1);

        // Processes only enemies within about one screen plus 4 tiles. Enemies off screen stay
        // frozen.
        if (mx > -(screenWidth >> 4) && mx < (screenWidth >> 4) + 4 && my > -(screenHeight >> 4) && my < (screenHeight >> 4) + 4)
        {
          enemyVisible = true;

          if (alertLevel == 0)
          {
            alertLevel = 2;
          }

          drawEntity(enemies[i][2], gx, gy, i);

          if (!acting)
          {
            // Turn around at walls and gaps
            if(getCellAt(gx + cameraX, gy + cameraY, 1) == 25 || getCellAt(gx + cameraX, gy + cameraY, 1) == 0)
            {
              if (enemies[i][4] == 1)
              {
                enemies[i][4] = 0;
                enemies[i][3] -= tileWidth;
              }
              else
              {
                enemies[i][4] = 1;
                enemies[i][3] += tileWidth;
              }
              enemies[i][7] = 0;
            }

            // Chasing applies only when the enemy's row matches the player's exact pixel row.
            if (gy == playerY + playerOffsetY)
            {
              // Within 25 px, and with no knockback pending in [7], the enemy starts attacking
              // (state 1) unless energy is spent or animState is 10.
              if (gx > playerX + playerOffsetX - 25 && gx < playerX + playerOffsetX + 25 && enemies[i][7] == 0)
              {
                alertLevel = 1;
                if (energy > 0 && enemies[i][2] != 1 && animState != 10)
                {
                  enemies[i][5] = 0;
                  enemies[i][2] = 1;
                }
                if (enemies[i][4] == 0)
                  canMoveRight = false;
                else
                  canMoveLeft = false;
              }
              else
              {
                // A positive [7] is a knockback counter, pushing the enemy 5 px per frame with its
                // facing.
                if (enemies[i][7] > 0)
                {
                  enemies[i][7]--;
                  if (enemies[i][4] == 1)
                    enemies[i][3] += 5;
                  else
                    enemies[i][3] -= 5;
                }
                else
                {
                  // Walk towards the player
                  if (gx < playerX + playerOffsetX - 25)
                  {
                    enemies[i][4] = 1;
                    enemies[i][3] += 5;
                  }
                  else
                  {
                    enemies[i][3] -= 5;
                    enemies[i][4] = 0;
                  }
                }
                enemies[i][5]++;
                if (enemies[i][5] > cloudFrames.length - 1)
                  enemies[i][5] = 0;
              }
            }
            else
            {
              if (enemies[i][4] == 1)
                enemies[i][3] += 5;
              else
                enemies[i][3] -= 5;
              enemies[i][5]++;
              if (enemies[i][5] > cloudFrames.length - 1)
                enemies[i][5] = 0;
            }

            if(isTouching(gx, gy))
            {
              // Remaining attack power carries over to the next enemy hit
              int ctemp = enemies[i][6];
              // Health absorbs attack power, and the surplus carries over. For example, power 30
              // on health 20 leaves health -10 and power 10.
              enemies[i][6] = enemies[i][6] - attackPower;
              if (enemies[i][6] > 0)
                attackPower = 0;
              else
                attackPower = attackPower - ctemp;

              hitEffectFrame = spawnFrames.length - 1;
              // Health at or below zero moves to state 3, the death sequence, otherwise to state
              // 2, the hurt sequence. Either way the frame resets.
              if (enemies[i][6] <= 0)
              {
                enemies[i][2] = 3;
                enemies[i][5] = 0;
              }
              else
              {
                enemies[i][2] = 2;
                enemies[i][5] = 0;
              }
              hitX = gx;
              hitY = gy;

              if (animState != 7)
              {
              }
            }
          }
          else
          {
            // While acting, enemies are held on frame 0.
            enemies[i][5] = 0;
          }
        }
      }
      else if (enemies[i][2] <= 3)
      {
        int mx = enemies[i][0] - (cameraX >> 4) + enemies[i][3]/tileWidth;
        int my = enemies[i][1] - (cameraY >> 4);
        int gx = (mx << 4) - cameraX % tileWidth + enemies[i][3] % tileWidth;
        int gy = (my << 4) - cameraY % tileHeight + (tileHeight >> 1);
        drawEntity(enemies[i][2], gx, gy, i);
      }
    }
  }

}
