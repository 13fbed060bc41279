package Eltebex;

import app.Screen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Per-frame hero animation and camera stepping. Every field is static, so "this." reads and writes
 * one shared copy across all instances. frameIndex is shared by every animation here, so each
 * method must reset it to 0 on wrap before another method reads it as an index.
 */
public class GameWorld implements Screen, GameConstants {
    static boolean animDone;
    static boolean fadeOut;
    static int tileW = 16;
    static int tileH = 16;
    static int physVelX;
    static int ghostShieldVisible;
    static int bckIndex;
    static int mapVisibleSize = 1;
    static int screenH;
    static int mapHeight;
    static int viewportX;
    static int viewportY;
    static int mapOffsetY;
    static int spriteWorldX;
    static int spriteWorldY;
    static int spriteOffX;
    static int spriteOffY;
    static int sliderCount;
    static int flashStartY;
    static int[][] cellGrid;
    static Image[] heroImgs;
    static Image[] dead;
    static int animSubState;
    static Image[] rope;
    /**
     * Anchor values 33, 36, 40, 3, 6 and 10 passed to drawImage are the MIDP Graphics anchor
     * flags. 33 is HCENTER|BOTTOM, 36 is LEFT|BOTTOM, 40 is RIGHT|BOTTOM, 3 is HCENTER|VCENTER, 6
     * is LEFT|VCENTER and 10 is RIGHT|VCENTER.
     */
    static int jumpStartX;
    static Image hit;
    static Image[] arm;
    static int animState;
    static boolean isAirborne;
    static byte mapPlanes;
    /**
     * Orientation is 0 or 1. When it is 1, frames go through drawDirectImage rather than
     * g.drawImage. The factor (1 - 2 * spriteOrient) turns it into a horizontal sign: +1 for 0 and
     * -1 for 1. Offsets built from it therefore mirror with facing.
     */
    static int spriteOrient;
    static int gamePhysicsStep;
    static int state;
    static int physVelY;
    static int animStepCounter;
    static int gameScreen;
    static int physLastDir;
    static int effectX;
    static int effectY;
    static Graphics g;
    static int frameIndex;
    static boolean animLocked;
    static int animTimer;
    static int animTimerY;

    /**
     * Draws the fixed frame heroImgs[20] and pushes physVelX toward the facing side in steps of 4.
     * Starting from 0, orientation 1 gives -4, then -8, then holds at -8. Orientation 0 goes +4,
     * +8 and holds.
     */
    public void drawShadow() {
        if (this.spriteOrient == 1) {
            drawDirectImage(this.heroImgs[20], this.spriteWorldX + this.spriteOffX, this.spriteWorldY + this.spriteOffY, 33);
        } else {
            g.drawImage(this.heroImgs[20], this.spriteWorldX + this.spriteOffX, this.spriteWorldY + this.spriteOffY, 33);
        }
        if (this.spriteOrient == 1) {
            // The check runs before the step, so the cap only works when the velocity starts at a
            // multiple of 4. From -6 it would reach -10.
            if (this.physVelX > -8) {
                this.physVelX -= 4;
            }
        } else if (this.physVelX < 8) {
            this.physVelX += 4;
        }
    }

    /**
     * Advances before drawing, so frame 0 of track is shown only once the index wraps. On wrap the
     * animation falls back to state 0 and ghostShieldVisible is set to 1.
     */
    public void playCycle() {
        this.frameIndex++;
        if (this.frameIndex > (this.track.length - 1)) {
            this.frameIndex = 0;
            this.animState = 0;
            this.ghostShieldVisible = 1;
        }
        if (this.spriteOrient == 1) {
            drawDirectImage(this.heroImgs[this.track[this.frameIndex]], this.spriteWorldX + this.spriteOffX, this.spriteWorldY + this.spriteOffY, 33);
        } else {
            g.drawImage(this.heroImgs[this.track[this.frameIndex]], this.spriteWorldX + this.spriteOffX, this.spriteWorldY + this.spriteOffY, 33);
        }
    }

    /**
     * Does nothing when arm is not loaded, and frameIndex is then left untouched. The overlay is
     * drawn only when mapVisibleSize > 1. It sits 13 px toward the back of the body: -13 with
     * RIGHT anchor when mirrored, +13 with LEFT anchor otherwise. Size 4 lifts it a further 6 px.
     */
    public void drawWithWeapon() {
        if (this.arm != null) {
            this.animLocked = false;
            this.frameIndex++;
            // lvl4SkirtOffY is indexed with the same frameIndex as backLayerX. It must be at least
            // as long as backLayerX.
            if (this.frameIndex > (this.backLayerX.length - 1)) {
                this.frameIndex = 0;
            }
            if (this.spriteOrient == 1) {
                drawDirectImage(this.heroImgs[this.backLayerX[this.frameIndex]], this.spriteWorldX + this.spriteOffX, this.spriteWorldY + this.spriteOffY, 33);
                if (this.mapVisibleSize > 1) {
                    if (this.mapVisibleSize == 4) {
                        drawDirectImage(this.arm[0], (this.spriteWorldX + this.spriteOffX) - 13, ((this.spriteWorldY + this.spriteOffY) - this.lvl4SkirtOffY[this.frameIndex]) - 6, 40);
                    } else {
                        drawDirectImage(this.arm[0], (this.spriteWorldX + this.spriteOffX) - 13, (this.spriteWorldY + this.spriteOffY) - this.lvl4SkirtOffY[this.frameIndex], 40);
                    }
                }
            } else {
                g.drawImage(this.heroImgs[this.backLayerX[this.frameIndex]], this.spriteWorldX + this.spriteOffX, this.spriteWorldY + this.spriteOffY, 33);
                if (this.mapVisibleSize > 1) {
                    if (this.mapVisibleSize == 4) {
                        g.drawImage(this.arm[0], (this.spriteWorldX + this.spriteOffX) + 13, ((this.spriteWorldY + this.spriteOffY) - this.lvl4SkirtOffY[this.frameIndex]) - 6, 36);
                    } else {
                        g.drawImage(this.arm[0], (this.spriteWorldX + this.spriteOffX) + 13, (this.spriteWorldY + this.spriteOffY) - this.lvl4SkirtOffY[this.frameIndex], 36);
                    }
                }
            }
        }
    }

    /**
     * Draws before advancing, unlike playCycle. The table entry is offset by 1 into heroImgs.
     */
    public void drawStepFrame() {
        if (this.spriteOrient == 1) {
            drawDirectImage(this.heroImgs[this.bckInterlude[this.frameIndex] + 1], this.spriteWorldX + this.spriteOffX, this.spriteWorldY + this.spriteOffY, 33);
        } else {
            g.drawImage(this.heroImgs[this.bckInterlude[this.frameIndex] + 1], this.spriteWorldX + this.spriteOffX, this.spriteWorldY + this.spriteOffY, 33);
        }
        this.frameIndex++;
        if (this.frameIndex > (this.bckInterlude.length - 1)) {
            this.frameIndex = 0;
        }
    }

    /**
     * Horizontal velocity is zeroed for the whole sequence. Dead frames load lazily, with variant
     * animSubState % 3, and are released on the last frame. The next run reloads them, possibly as
     * another variant.
     */
    public void drawMultiPart() {
        this.physVelX = 0;
        if (this.dead == null) {
            loadDeadImages(this.animSubState % 3);
        }
        if (this.animSubState == 0) {
            // Frame value 2 adds an overlay from bckHitOffset at frameIndex - 6. The table must
            // map 2 only at indices of 6 or more, or the index goes negative.
            if (this.ghostJump[this.frameIndex] == 2) {
                if (this.spriteOrient == 1) {
                    drawDirectImage(this.dead[3], this.spriteWorldX + this.spriteOffX, (this.spriteWorldY + this.spriteOffY) - this.bckHitOffset[this.frameIndex - 6], 33);
                } else {
                    g.drawImage(this.dead[3], this.spriteWorldX + this.spriteOffX, (this.spriteWorldY + this.spriteOffY) - this.bckHitOffset[this.frameIndex - 6], 33);
                }
            }
            if (this.spriteOrient == 1) {
                drawDirectImage(this.dead[this.ghostJump[this.frameIndex]], this.spriteWorldX + this.spriteOffX, this.spriteWorldY + this.spriteOffY, 33);
            } else {
                g.drawImage(this.dead[this.ghostJump[this.frameIndex]], this.spriteWorldX + this.spriteOffX, this.spriteWorldY + this.spriteOffY, 33);
            }
        } else {
            // Only frame values 0 and 1 are drawn in this branch. The image comes from a double
            // lookup, ghostJump[me]. Sub-states 3 and up shift the sprite by one tile width, e.g.
            // +16 px with the default tileW.
            int me = this.ghostJump[this.frameIndex];
            if (me < 2) {
                int halfMe = 0;
                if (this.animSubState >= 3) {
                    halfMe = this.tileW;
                    if (this.spriteOrient == 1) {
                        drawDirectImage(this.dead[this.ghostJump[me]], (this.spriteWorldX + this.spriteOffX) + halfMe, this.spriteWorldY + this.spriteOffY, 33);
                    } else {
                        g.drawImage(this.dead[this.ghostJump[me]], (this.spriteWorldX + this.spriteOffX) + halfMe, this.spriteWorldY + this.spriteOffY, 33);
                    }
                } else if (this.spriteOrient == 1) {
                    drawDirectImage(this.dead[this.ghostJump[me]], (this.spriteWorldX + this.spriteOffX) + halfMe, this.spriteWorldY + this.spriteOffY, 33);
                } else {
                    g.drawImage(this.dead[this.ghostJump[me]], (this.spriteWorldX + this.spriteOffX) + halfMe, this.spriteWorldY + this.spriteOffY, 33);
                }
            }
        }
        this.frameIndex++;
        // On wrap, gameScreen 1 either moves to state 10 when fadeOut is set or restarts the
        // level. Any other screen just flags animDone for the caller.
        if (this.frameIndex > (this.ghostJump.length - 1)) {
            this.frameIndex = 0;
            if (this.gameScreen == 1) {
                if (this.fadeOut) {
                    this.animState = 10;
                } else {
                    resetLevel();
                }
            } else {
                this.animDone = true;
            }
            this.dead = null;
        }
    }

    /**
     * Probes the cell half a tile above the sprite's feet, in map coordinates, on layer 2. While
     * it is non-zero the hero drifts to -8 velocity. Once it is clear, a blinking counter runs.
     */
    public void updateHold() {
        if (getCellAt((this.spriteWorldX + this.spriteOffX) + this.viewportX, (this.spriteWorldY + this.spriteOffY) + this.viewportY + (-(this.tileH / 2)), 2) != 0) {
            if (this.physVelX > -8) {
                this.physVelX -= 4;
            }
        } else {
            this.physVelX = 0;
            // Adds 4 per tick. value % 20 < 10 gives on/off phases of 3 and 2 ticks, e.g. 4, 8
            // draw, then 12, 16 skip, then 20 draws again. After 25 ticks it reaches 100, clamps
            // there and leaves the state.
            this.animStepCounter += 4;
            if (this.animStepCounter % 20 < 10) {
                drawWithWeapon();
            }
            if (this.animStepCounter >= 100) {
                this.animState = 0;
                this.animStepCounter = 100;
            }
        }
    }

    /**
     * Climbing. physVelY 0 moves up and anything else moves down, 8 px per tick. The camera
     * scrolls until it reaches a map edge. After that, the sprite offset moves instead.
     */
    public void scrollVertical() {
        if (this.rope == null) {
            loadClimbImages();
        }
        // The rope frame index is |3*physVelY - climbFrameLen[i]|, so the table is read reversed
        // for one direction. For example, with physVelY 1 and entry 1 the index is 2. The result
        // must stay within the rope array.
        g.drawImage(this.rope[Math.abs((3 * this.physVelY) - this.climbFrameLen[this.frameIndex])], this.jumpStartX, this.spriteWorldY + this.spriteOffY, 33);
        this.frameIndex++;
        if (this.frameIndex > (this.climbFrameLen.length - 1)) {
            this.frameIndex = 0;
        }
        if (this.physVelY == 0) {
            // The top scroll limit is mapOffsetY % tileH. Above it, the sprite offset is pulled
            // back toward 0 before the viewport moves. At the limit the viewport is snapped to it,
            // which also fixes overshoot from the 8 px steps.
            if (this.viewportY > (this.mapOffsetY % this.tileH)) {
                if (this.spriteOffY > 0) {
                    this.spriteOffY -= 8;
                } else {
                    this.viewportY -= 8;
                }
            } else {
                // spriteOffY never goes past -spriteWorldY, so the sprite stops at screen row 0.
                if (this.spriteOffY > (-this.spriteWorldY)) {
                    this.spriteOffY -= 8;
                }
                this.viewportY = this.mapOffsetY % this.tileH;
            }
            // Climbing ends when the cell one tile beyond the hero in the travel direction reads
            // below 65. spriteWorldX is then cleared.
            if (getCellAt((this.spriteWorldX + this.spriteOffX) + this.viewportX, ((this.spriteWorldY + this.spriteOffY) + this.viewportY) - this.tileH, 2) < 65) {
                this.animState = 0;
                this.spriteWorldX = 0;
            }
        } else {
            // The bottom limit is mapHeight*tileH - screenH. For example, 20 rows * 16 - 208 =
            // 112. Past it, the sprite moves down until it is half a tile above the screen bottom.
            if (this.viewportY < (this.mapHeight * this.tileH) - this.screenH) {
                if (this.spriteOffY < 0) {
                    this.spriteOffY += 8;
                } else {
                    this.viewportY += 8;
                }
            } else if (this.spriteWorldY + this.spriteOffY < this.screenH - (this.tileH / 2)) {
                this.spriteOffY += 8;
            }
            if (getCellAt((this.spriteWorldX + this.spriteOffX) + this.viewportX, ((this.spriteWorldY + this.spriteOffY) + this.viewportY) + this.tileH, 2) < 65) {
                this.animState = 0;
                this.spriteWorldX = 0;
            }
        }
    }

    /**
     * Travel on the same vertical-scroll scheme at 4 px per tick. Velocities outside ±4 are
     * dropped to 0 first, so momentum from a faster state is discarded. bckIndex is capped at 1.
     */
    public void updateMoveHorizontal() {
        if (this.bckIndex > 1) {
            this.bckIndex = 1;
        }
        this.ghostShieldVisible = 1;
        if (this.physVelX > 4) {
            this.physVelX = 0;
        }
        if (this.physVelX < -4) {
            this.physVelX = 0;
        }
        if (this.spriteOrient == 1) {
            // Offset 5*(1-2*spriteOrient) is +5 facing 0 and -5 facing 1. The trailing "- 0" has
            // no effect.
            drawDirectImage(this.heroImgs[this.bckInterlude[this.frameIndex] + 1], ((this.spriteWorldX + this.spriteOffX) + (5 * (1 - (2 * this.spriteOrient)))) - 0, this.spriteWorldY + this.spriteOffY, 33);
        } else {
            g.drawImage(this.heroImgs[this.bckInterlude[this.frameIndex] + 1], ((this.spriteWorldX + this.spriteOffX) + (5 * (1 - (2 * this.spriteOrient)))) - 0, this.spriteWorldY + this.spriteOffY, 33);
        }
        this.frameIndex++;
        // bckInterlude is read here but the wrap uses climbFrameLen's length. bckInterlude must be
        // at least that long.
        if (this.frameIndex > (this.climbFrameLen.length - 1)) {
            this.frameIndex = 0;
        }
        // Only physVelY == 1 goes up. Every other value goes down. drawBackLayer gets the scroll
        // direction: -1 or 1 when the viewport moved, 0 when only the sprite moved.
        if (this.physVelY == 1) {
            if (this.viewportY > (this.mapOffsetY % this.tileH)) {
                if (this.spriteOffY > 0) {
                    this.spriteOffY -= 4;
                    drawBackLayer(0);
                } else {
                    this.viewportY -= 4;
                    drawBackLayer(-1);
                }
            } else {
                if (this.spriteOffY > (-this.spriteWorldY)) {
                    this.spriteOffY -= 4;
                }
                this.viewportY = this.mapOffsetY % this.tileH;
                drawBackLayer(0);
            }
            if (this.physVelX > -4) {
                this.physVelX -= 2;
            }
            // Reaching cell value 43 on layer 2 shifts the viewport back two tiles, 32 px at the
            // default tileW, and clears physLastDir.
            if (getCellAt((this.spriteWorldX + this.spriteOffX) + this.viewportX, (this.spriteWorldY + this.spriteOffY) + this.viewportY, 2) == 43) {
                this.physLastDir = 0;
                this.viewportX -= this.tileW * 2;
            }
        } else {
            if (this.viewportY < (this.mapHeight * this.tileH) - this.screenH) {
                if (this.spriteOffY < 0) {
                    this.spriteOffY += 4;
                    drawBackLayer(0);
                } else {
                    this.viewportY += 4;
                    drawBackLayer(1);
                }
            } else if (this.spriteWorldY + this.spriteOffY < this.screenH - (this.tileH / 2)) {
                this.spriteOffY += 4;
                drawBackLayer(0);
            }
            if (this.physVelX < 4) {
                this.physVelX += 2;
            }
        }
    }

    /**
     * An attack with a trailing effect. The arm overlay appears only on frame 0. sliderCount
     * values 2 through 7 each draw one step of heroImgs[14..19], anchored at a map-space Y
     * captured on the first step, so the effect stays put while the view scrolls.
     */
    public void drawFlashingAttack() {
        if (this.spriteOrient == 1) {
            drawDirectImage(this.heroImgs[this.backFlash[this.frameIndex]], this.spriteWorldX + this.spriteOffX, this.spriteWorldY + this.spriteOffY, 33);
            if (this.mapVisibleSize > 1 && this.frameIndex == 0) {
                if (this.mapVisibleSize == 4) {
                    drawDirectImage(this.arm[0], (this.spriteWorldX + this.spriteOffX) - 13, ((this.spriteWorldY + this.spriteOffY) - this.lvl4SkirtOffY[this.frameIndex]) - 6, 40);
                } else {
                    drawDirectImage(this.arm[0], (this.spriteWorldX + this.spriteOffX) - 13, (this.spriteWorldY + this.spriteOffY) - this.lvl4SkirtOffY[this.frameIndex], 40);
                }
            }
        } else {
            g.drawImage(this.heroImgs[this.backFlash[this.frameIndex]], this.spriteWorldX + this.spriteOffX, this.spriteWorldY + this.spriteOffY, 33);
            if (this.mapVisibleSize > 1 && this.frameIndex == 0) {
                if (this.mapVisibleSize == 4) {
                    g.drawImage(this.arm[0], (this.spriteWorldX + this.spriteOffX) + 13, ((this.spriteWorldY + this.spriteOffY) - this.lvl4SkirtOffY[this.frameIndex]) - 6, 36);
                } else {
                    g.drawImage(this.arm[0], (this.spriteWorldX + this.spriteOffX) + 13, (this.spriteWorldY + this.spriteOffY) - this.lvl4SkirtOffY[this.frameIndex], 36);
                }
            }
        }
        if (this.sliderCount >= 2 && this.sliderCount <= 7) {
            // 0 marks "not captured". If the real anchor Y is 0 it is recaptured on every step,
            // which is harmless because the value is unchanged.
            if (flashStartY == 0) {
                flashStartY = (this.spriteWorldY + this.spriteOffY) + this.viewportY;
            }
            g.drawImage(this.heroImgs[(14 + this.sliderCount) - 2], this.spriteWorldX + this.spriteOffX, flashStartY - this.viewportY, 33);
            this.sliderCount++;
        } else {
            flashStartY = 0;
        }
        this.frameIndex++;
        if (this.frameIndex > (this.backFlash.length - 1)) {
            this.frameIndex = 0;
            // Ending goes to state -2, not 0 like the other sequences.
            this.animState = -2;
        }
    }

    /**
     * The hit image loads lazily. The duration is backJumpI.length ticks, though its contents are
     * never read.
     */
    public void drawSingle() {
        if (this.hit == null) {
            loadHitImage();
        }
        if (this.spriteOrient == 1) {
            drawDirectImage(this.hit, this.spriteWorldX + this.spriteOffX, this.spriteWorldY + this.spriteOffY, 33);
        } else {
            g.drawImage(this.hit, this.spriteWorldX + this.spriteOffX, this.spriteWorldY + this.spriteOffY, 33);
        }
        this.frameIndex++;
        if (this.frameIndex > (this.backJumpI.length - 1)) {
            this.frameIndex = 0;
            this.animState = 0;
        }
    }

    /**
     * Attack sequences picked by mapPlanes. Each draws one frame per call, places the projectile
     * relative to the sprite by facing sign, and returns to state 0 on wrap. state is cleared on
     * every call.
     */
    public void drawByType() {
        this.state = 0;
        switch (this.mapPlanes) {
            case 0:
                this.effectX = this.spriteWorldX + this.spriteOffX;
                this.effectY = this.spriteWorldY + this.spriteOffY;
                if (this.spriteOrient == 1) {
                    drawDirectImage(this.arm[this.bckVillain1[this.frameIndex] + this.gamePhysicsStep], this.effectX, this.effectY, 33);
                    this.effectX -= this.tileW;
                } else {
                    g.drawImage(this.arm[this.bckVillain1[this.frameIndex] + this.gamePhysicsStep], this.effectX, this.effectY, 33);
                    this.effectX += this.tileW;
                }
                this.frameIndex++;
                if (this.frameIndex > (this.bckVillain1.length - 1)) {
                    this.frameIndex = 0;
                    // Each completed cycle toggles the frame bank between arm offsets 0 and 4.
                    // Consecutive attacks of type 0 therefore alternate sprites.
                    if (this.gamePhysicsStep == 0) {
                        this.gamePhysicsStep = 4;
                    } else {
                        this.gamePhysicsStep = 0;
                    }
                    this.animState = 0;
                }
                return;
            case 1:
                this.effectX = this.spriteWorldX + this.spriteOffX;
                this.effectY = this.spriteWorldY + this.spriteOffY;
                if (this.spriteOrient == 1) {
                    drawDirectImage(this.arm[this.bckVillain2[this.frameIndex] + 8], this.effectX, this.effectY, 33);
                } else {
                    g.drawImage(this.arm[this.bckVillain2[this.frameIndex] + 8], this.effectX, this.effectY, 33);
                }
                // Frames 2 through 7 add an effect 40 px ahead, using images 30..32 (two ticks
                // each, (i-2)/2). The anchor side follows the facing.
                if (this.frameIndex > 1 && this.frameIndex < 8) {
                    this.effectX = (this.spriteWorldX + this.spriteOffX) + ((1 - (this.spriteOrient * 2)) * 40);
                    this.effectY = this.spriteWorldY + this.spriteOffY;
                    if (this.spriteOrient == 0) {
                        g.drawImage(this.arm[((this.frameIndex - 2) / 2) + 30], this.effectX - 20, this.effectY - 22, 6);
                    } else {
                        drawDirectImage(this.arm[((this.frameIndex - 2) / 2) + 30], this.effectX + 20, this.effectY - 22, 10);
                    }
                }
                this.frameIndex++;
                if (this.frameIndex > (this.bckVillain2.length - 1)) {
                    this.frameIndex = 0;
                    this.animState = 0;
                    this.physVelX = 0;
                    return;
                }
                return;
            case 2:
                this.effectX = this.spriteWorldX + this.spriteOffX;
                this.effectY = this.spriteWorldY + this.spriteOffY;
                if (this.bckVillain6[this.frameIndex] <= 3) {
                    if (this.spriteOrient == 1) {
                        drawDirectImage(this.arm[this.bckVillain6[this.frameIndex] + 14], this.effectX, this.effectY, 33);
                    } else {
                        g.drawImage(this.arm[this.bckVillain6[this.frameIndex] + 14], this.effectX, this.effectY, 33);
                    }
                } else if (this.spriteOrient == 1) {
                    drawDirectImage(this.heroImgs[0], this.effectX, this.effectY, 33);
                } else {
                    g.drawImage(this.heroImgs[0], this.effectX, this.effectY, 33);
                }
                // Projectile range grows 8 px per frame, so frame 10 puts it 80 px ahead. It is
                // drawn from frame 3 until 5 frames before the end. After frame 12, a second image
                // trails 60 px behind.
                this.effectX = (this.spriteWorldX + this.spriteOffX) + ((1 - (this.spriteOrient * 2)) * (this.frameIndex * 8));
                this.effectY = this.spriteWorldY + this.spriteOffY;
                if (this.frameIndex > 2 && this.frameIndex < this.bckVillain6.length - 5) {
                    if (this.spriteOrient == 1) {
                        drawDirectImage(this.arm[18], this.effectX, this.effectY, 33);
                    } else {
                        g.drawImage(this.arm[18], this.effectX, this.effectY, 33);
                    }
                }
                if (this.frameIndex > 12) {
                    if (this.spriteOrient == 1) {
                        drawDirectImage(this.arm[19], this.effectX - (60 * (1 - (2 * this.spriteOrient))), this.effectY, 33);
                    } else {
                        g.drawImage(this.arm[19], this.effectX - (60 * (1 - (2 * this.spriteOrient))), this.effectY, 33);
                    }
                }
                this.frameIndex++;
                if (this.frameIndex > (this.bckVillain6.length - 1)) {
                    this.frameIndex = 0;
                    this.animState = 0;
                    return;
                }
                return;
            case 3:
            case 4:
                this.effectX = this.spriteWorldX + this.spriteOffX;
                this.effectY = this.spriteWorldY + this.spriteOffY;
                // isAirborne is set true on both branches. Values 7 and 8 add a thrown piece whose
                // reach is (i-3)*15+10. For example, frame 5 gives 40 px.
                if (this.bckVillain4[this.frameIndex] < 7) {
                    this.isAirborne = true;
                    if (this.spriteOrient == 1) {
                        drawDirectImage(this.arm[this.bckVillain4[this.frameIndex] + 11], this.effectX, this.effectY, 33);
                    } else {
                        g.drawImage(this.arm[this.bckVillain4[this.frameIndex] + 11], this.effectX, this.effectY, 33);
                    }
                } else {
                    this.isAirborne = true;
                    if (this.spriteOrient == 1) {
                        drawDirectImage(this.arm[13], this.effectX, this.effectY, 33);
                    } else {
                        g.drawImage(this.arm[13], this.effectX, this.effectY, 33);
                    }
                }
                if (this.bckVillain4[this.frameIndex] > 6 && this.bckVillain4[this.frameIndex] < 9) {
                    this.effectX = (this.spriteWorldX + this.spriteOffX) + ((1 - (this.spriteOrient * 2)) * (((this.frameIndex - 3) * 15) + 10));
                    this.effectY = this.spriteWorldY + this.spriteOffY;
                    if (this.mapPlanes == 3) {
                        if (this.spriteOrient == 1) {
                            drawDirectImage(this.arm[(this.bckVillain4[this.frameIndex] - 7) + 24], this.effectX, this.effectY - 25, 3);
                        } else {
                            g.drawImage(this.arm[(this.bckVillain4[this.frameIndex] - 7) + 24], this.effectX, this.effectY - 25, 3);
                        }
                    } else {
                        // Type 4 indexes bckSpear at frameIndex-4. This branch must never run
                        // before frame 4. The facing flips the table value through |3*orient - v|.
                        g.drawImage(this.arm[Math.abs((3 * this.spriteOrient) - this.bckSpear[this.frameIndex - 4]) + 26], this.effectX, this.effectY - 25, 3);
                    }
                }
                if (this.bckVillain4[this.frameIndex] > 8) {
                    this.isAirborne = false;
                    // Values above 8 draw a returning piece that starts 160 px out and closes 30
                    // px per frame from frame 13. Frame 15 is then 100 px ahead, 35 px up.
                    g.drawImage(this.arm[(this.bckVillain4[this.frameIndex] - 9) + 20], (this.spriteWorldX + this.spriteOffX) + ((1 - (this.spriteOrient * 2)) * ((150 - ((this.frameIndex - 13) * 30)) + 10)), (this.spriteWorldY + this.spriteOffY) - 35, 33);
                }
                this.frameIndex++;
                if (this.frameIndex > (this.bckVillain4.length - 1)) {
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
     * Alternate attack set, selected by mapPlanes like drawByType. All sequences reset frameIndex
     * and animState to 0 on wrap.
     */
    public void drawByTypeAlternate() {
        switch (this.mapPlanes) {
            case 0:
                this.effectX = this.spriteWorldX + this.spriteOffX;
                this.effectY = this.spriteWorldY + this.spriteOffY;
                if (this.bindA[this.frameIndex] < 2) {
                    this.effectX -= 20 * (1 - (2 * this.spriteOrient));
                } else {
                    this.effectX += 35 * (1 - (2 * this.spriteOrient));
                }
                int tempBindA = this.bindA[this.frameIndex];
                if (this.spriteOrient == 1) {
                    // The condition compares a frame value against bindA's length, not an index.
                    // The extra arm[2] piece depends on table contents matching that bound.
                    if (tempBindA > 1 && tempBindA < this.bindA.length - 3) {
                        drawDirectImage(this.arm[2], (this.spriteWorldX + this.spriteOffX) + 25, this.effectY, 33);
                    }
                    drawDirectImage(this.arm[tempBindA], this.effectX, this.effectY, 33);
                } else {
                    if (tempBindA > 1 && tempBindA < this.bindA.length - 3) {
                        g.drawImage(this.arm[2], (this.spriteWorldX + this.spriteOffX) - 25, this.effectY, 33);
                    }
                    g.drawImage(this.arm[tempBindA], this.effectX, this.effectY, 33);
                }
                if (this.spriteOrient == 1) {
                    if (this.physVelX > -4) {
                        this.physVelX -= 4;
                    }
                } else if (this.physVelX < 4) {
                    this.physVelX += 4;
                }
                this.frameIndex++;
                if (this.frameIndex > (this.bindA.length - 1)) {
                    this.frameIndex = 0;
                    this.animState = 0;
                    return;
                }
                return;
            case 1:
                this.effectX = this.spriteWorldX + this.spriteOffX;
                this.effectY = this.spriteWorldY + this.spriteOffY;
                int tempBindB = this.bindB[this.frameIndex];
                this.isAirborne = false;
                if (tempBindB == 5) {
                    this.effectX -= 22 * (1 - (2 * this.spriteOrient));
                    this.animLocked = false;
                } else {
                    this.isAirborne = true;
                    this.effectX += 32 * (1 - (2 * this.spriteOrient));
                    this.effectY += 18;
                    // animLocked makes the timer start (18, 0) only once per sequence. In type 1
                    // it is cleared again by frame value 5.
                    if (!this.animLocked) {
                        this.animLocked = true;
                        this.animTimer = 18;
                        this.animTimerY = 0;
                    }
                }
                if (this.spriteOrient == 1) {
                    drawDirectImage(this.arm[tempBindB], this.effectX, this.effectY, 33);
                } else {
                    g.drawImage(this.arm[tempBindB], this.effectX, this.effectY, 33);
                }
                this.frameIndex++;
                if (this.frameIndex > (this.bindB.length - 1)) {
                    this.frameIndex = 0;
                    this.animState = 0;
                    return;
                }
                return;
            case 2:
                this.effectX = this.spriteWorldX + this.spriteOffX;
                this.effectY = this.spriteWorldY + this.spriteOffY;
                int shift = 0;
                // Each step of the path lasts three ticks. Steps 1-6 and 7-12 trace the same
                // circle twice. Steps marked shift draw the orbiting piece behind the body, and
                // the others in front. Nothing is drawn before frame 2.
                switch (this.frameIndex / 3) {
                    case 0:
                        if (this.spriteOrient == 1) {
                            drawDirectImage(this.arm[11], (this.spriteWorldX + this.spriteOffX) - (4 * (1 - (2 * this.spriteOrient))), this.spriteWorldY + this.spriteOffY, 33);
                            break;
                        } else {
                            g.drawImage(this.arm[11], (this.spriteWorldX + this.spriteOffX) - (4 * (1 - (2 * this.spriteOrient))), this.spriteWorldY + this.spriteOffY, 33);
                            break;
                        }
                    case 1:
                    case 7:
                        this.effectY -= 15;
                        shift = 1;
                        break;
                    case 2:
                    case 8:
                        this.effectY -= 5;
                        this.effectX += 30 * (1 - (2 * this.spriteOrient));
                        shift = 1;
                        break;
                    case 3:
                    case 9:
                        this.effectY += 20;
                        this.effectX += 30 * (1 - (2 * this.spriteOrient));
                        break;
                    case 4:
                    case 10:
                        this.effectY += 30;
                        break;
                    case 5:
                    case 11:
                        this.effectY += 20;
                        this.effectX -= 30 * (1 - (2 * this.spriteOrient));
                        break;
                    case 6:
                    case 12:
                        this.effectY -= 5;
                        this.effectX -= 30 * (1 - (2 * this.spriteOrient));
                        shift = 1;
                        break;
                }
                if (this.frameIndex > 1) {
                    if (shift == 0) {
                        if (this.spriteOrient == 1) {
                            drawDirectImage(this.arm[12], this.spriteWorldX + this.spriteOffX, this.spriteWorldY + this.spriteOffY, 33);
                            drawDirectImage(this.arm[this.bckVillain3[this.frameIndex]], this.effectX, this.effectY, 33);
                        } else {
                            g.drawImage(this.arm[12], this.spriteWorldX + this.spriteOffX, this.spriteWorldY + this.spriteOffY, 33);
                            g.drawImage(this.arm[this.bckVillain3[this.frameIndex]], this.effectX, this.effectY, 33);
                        }
                    } else if (this.spriteOrient == 1) {
                        drawDirectImage(this.arm[this.bckVillain3[this.frameIndex]], this.effectX, this.effectY, 33);
                        drawDirectImage(this.arm[12], this.spriteWorldX + this.spriteOffX, this.spriteWorldY + this.spriteOffY, 33);
                    } else {
                        g.drawImage(this.arm[this.bckVillain3[this.frameIndex]], this.effectX, this.effectY, 33);
                        g.drawImage(this.arm[12], this.spriteWorldX + this.spriteOffX, this.spriteWorldY + this.spriteOffY, 33);
                    }
                }
                this.frameIndex++;
                if (this.frameIndex > (this.bckVillain3.length - 1)) {
                    this.frameIndex = 0;
                    this.animState = 0;
                    return;
                }
                return;
            case 3:
                this.effectX = this.spriteWorldX + this.spriteOffX;
                this.effectY = this.spriteWorldY + this.spriteOffY;
                int tempBindD = this.bindD[this.frameIndex];
                this.isAirborne = false;
                if (tempBindD < 4) {
                    this.effectY -= tempBindD * 15;
                    if (this.spriteOrient == 1) {
                        drawDirectImage(this.arm[8], this.effectX, this.effectY, 33);
                        if (this.physVelX > -4) {
                            this.physVelX -= 4;
                        }
                    } else {
                        g.drawImage(this.arm[8], this.effectX, this.effectY, 33);
                        if (this.physVelX < 4) {
                            this.physVelX += 4;
                        }
                    }
                } else {
                    if (tempBindD < 13 && tempBindD > 8) {
                        this.isAirborne = true;
                    }
                    this.physVelX = 0;
                    if (tempBindD == 8) {
                        this.effectX -= 20 * (1 - (2 * this.spriteOrient));
                        // The rise grows with frameIndex: 48 px plus the current frame number.
                        this.effectY -= 48 + this.frameIndex;
                    } else if (tempBindD == 13) {
                        this.effectX += 15 * (1 - (2 * this.spriteOrient));
                    } else {
                        // Values 4-7, 9-12 and above 13 land here. They lock the timer once, like
                        // type 1.
                        this.effectX += 30 * (1 - (2 * this.spriteOrient));
                        this.effectY = (this.spriteWorldY + this.spriteOffY) + 23;
                        if (!this.animLocked) {
                            this.animLocked = true;
                            this.animTimer = 18;
                            this.animTimerY = 0;
                        }
                    }
                    if (this.spriteOrient == 1) {
                        drawDirectImage(this.arm[tempBindD], this.effectX, this.effectY, 33);
                    } else {
                        g.drawImage(this.arm[tempBindD], this.effectX, this.effectY, 33);
                    }
                }
                this.frameIndex++;
                if (this.frameIndex > (this.bindD.length - 1)) {
                    this.frameIndex = 0;
                    this.animState = 0;
                    return;
                }
                return;
            case 4:
                this.effectX = this.spriteWorldX + this.spriteOffX;
                this.effectY = this.spriteWorldY + this.spriteOffY;
                int tempBindC = this.bindC[this.frameIndex];
                if (tempBindC > 13) {
                    if (this.spriteOrient == 1) {
                        drawDirectImage(this.arm[12], this.effectX, this.effectY, 33);
                    } else {
                        g.drawImage(this.arm[12], this.effectX, this.effectY, 33);
                    }
                    // Frames 1-7 send the piece out 20 px per frame, 40..140. From frame 8 it
                    // returns from 160 in 20 px steps, and isAirborne drops back to false.
                    if (this.frameIndex < 8) {
                        this.isAirborne = true;
                        this.effectX = (this.spriteWorldX + this.spriteOffX) + ((1 - (this.spriteOrient * 2)) * (((this.frameIndex - 1) * 20) + 20));
                    } else {
                        this.isAirborne = false;
                        this.effectX = (this.spriteWorldX + this.spriteOffX) + ((1 - (this.spriteOrient * 2)) * ((140 - ((this.frameIndex - 8) * 20)) + 20));
                    }
                    this.effectY = this.spriteWorldY + this.spriteOffY;
                    if (this.spriteOrient == 1) {
                        drawDirectImage(this.arm[tempBindC], this.effectX, this.effectY - 25, 3);
                    } else {
                        g.drawImage(this.arm[tempBindC], this.effectX, this.effectY - 25, 3);
                    }
                } else if (this.spriteOrient == 1) {
                    drawDirectImage(this.arm[tempBindC], this.effectX, this.effectY, 33);
                } else {
                    g.drawImage(this.arm[tempBindC], this.effectX, this.effectY, 33);
                }
                this.frameIndex++;
                if (this.frameIndex > (this.bindC.length - 1)) {
                    this.frameIndex = 0;
                    this.animState = 0;
                    return;
                }
                return;
            default:
                return;
        }
    }
}
