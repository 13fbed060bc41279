package Eltebex;

import app.Screen;
import app.MusicPlayer;
import app.data.LevelData;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameWorld implements Screen,GameData
{
    static int stage;
    public boolean musicOn = false;
    static String hintText;
    static boolean finished;
    static boolean enemyOnScreen;
    static boolean fadeIn;
    static int tileWidth = 16;
    static int tileHeight = 16;
    static int nextState;
    static int level = 1;
    static int screenWidth;
    static int screenHeight;
    static int camX;
    static int camY;
    static int spriteX;
    static int spriteY;
    static int offsetX;
    static int offsetY;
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
    static int[][] enemies8;
    static int activeCount;
    static int[][] blocks;
    static int blockCount;
    static int[][] entriesJ;
    static int entryCountJ;
    static int[][] crates;
    static int crateCount;
    static Image crateImage;
    static Image[] slimeImages;
    static Image[] bumperFrames;
    static Image[] groundFrames;
    static Image[] bubbleFrames;
    static Image[] dialogFrames;
    static Image[] hintFrames;
    static Image[] debrisFrames;
    static int[] keyFlags;
    static int activeKey;
    static int bubbleAnimIdx;
    static int animState;
    static boolean airborne;
    static byte animType;
    static int facing;
    static int debrisState;
    static int strength;
    static int energy;
    static int score;
    static int gameMode;
    static int drawX;
    static int drawY;
    static int flagAnimIdx;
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
    static int cooldown2;
    static int phase;
    static int anchorX;
    static int anchorY;
    static int targetX;
    static int targetY;
    static int cooldown;
    static int scrollSpeed;
    static int letterboxSize;
    static int grabType;
    static int actionIndex;
    static boolean flashing;
    static int flashX;
    static int flashY;
    static int dialogHeight = 20;
    static int frameIndex;
    LevelData levelData;
    static boolean fxActive;
    static int fxType;
    static int fxTimer;
    static boolean exitFlag;
    static int rowCount2;
    MusicPlayer dialog;

    public void updateWorld()
    {
	int i;
	int ex, ey;
        for(i=0;i<entryCountA;i++)
        {
            int energe=entriesA[i][2];
            // A value of 3 or more in column 2 means the object is spent. Each trigger adds one to
            // this counter, and the effect fires exactly when it reaches 3.
            if(energe>=3)
                continue;
            // Positions are stored in tiles. camX >> 4 turns the camera's pixel position into a
            // tile index, which assumes 16-pixel tiles and matches tileWidth. The vertical range
            // reaches 4 tiles past the bottom edge so that objects slightly below it still update.
            ex = entriesA[i][0] - (camX >> 4);
            ey = entriesA[i][1] - (camY >> 4);
            if(ex>-(screenWidth >> 4)&&ex<(screenWidth >> 4) && ey>-(screenHeight >> 4)&&ey<(screenHeight >> 4)+4)
                triggerObject(energe, ex, ey,0,i);
        }
        for(i=0;i<entryCountB;i++)
        {
            int energe=entriesB[i][2];
            if(energe>=3)
                continue;
            ex = entriesB[i][0] - (camX >> 4);
            ey = entriesB[i][1] - (camY >> 4);
            if(ex>-(screenWidth >> 4)&&ex<(screenWidth >> 4) && ey>-(screenHeight >> 4)&&ey<(screenHeight >> 4)+4)
                triggerObject(energe, ex, ey,1,i);
        }
        for(i=0;i<bombCount;i++)
        {
            int energe=bombs[i][2];
            if(energe>=3)
                continue;
            ex = bombs[i][0] - (camX >> 4);
            ey = bombs[i][1] - (camY >> 4);
            if(ex>-(screenWidth >> 4)&&ex<(screenWidth >> 4) && ey>-(screenHeight >> 4)&&ey<(screenHeight >> 4)+4)
                triggerObject(energe, ex, ey,2,i);
        }
        for(i=0;i<doorCount2;i++)
        {
            int energe=doors[i][2];
            if(energe>=3)
                continue;
            ex = doors[i][0] - (camX >> 4);
            ey = doors[i][1] - (camY >> 4);
            if(ex>-(screenWidth >> 4)&&ex<(screenWidth >> 4) && ey>-(screenHeight >> 4)&&ey<(screenHeight >> 4)+4)
                triggerObject(energe, ex, ey,3,i);
        }
        for(i=0;i<entryCountE;i++)
        {
            int energe=entriesE[i][2];
            if(energe>=3)
                continue;
            ex = entriesE[i][0] - (camX >> 4);
            ey = entriesE[i][1] - (camY >> 4);
            if(ex>-(screenWidth >> 4)&&ex<(screenWidth >> 4) && ey>-(screenHeight >> 4)&&ey<(screenHeight >> 4)+4)
                triggerObject(energe, ex, ey,4,i);
        }
        for(i=0;i<entryCountF;i++)
        {
            int energe=entriesF[i][2];
            if(energe>=3)
                continue;
            ex = entriesF[i][0] - (camX >> 4);
            ey = entriesF[i][1] - (camY >> 4);
            if(ex>-(screenWidth >> 4)&&ex<(screenWidth >> 4) && ey>-(screenHeight >> 4)&&ey<(screenHeight >> 4)+4)
                triggerObject(energe, ex, ey,5,i);
        }
        for(i=0;i<entryCountG;i++)
        {
            int energe=entriesG[i][2];
            if(energe>=3)
                continue;
            ex = entriesG[i][0] - (camX >> 4);
            ey = entriesG[i][1] - (camY >> 4);
            if(ex>-(screenWidth >> 4)&&ex<(screenWidth >> 4) && ey>-(screenHeight >> 4)&&ey<(screenHeight >> 4)+4)
                triggerObject(energe, ex, ey,6,i);
        }
        
        tileAnimIdx++;
        if(tileAnimIdx>GameData.wheelFrames.length-1)
            tileAnimIdx=0;
        drawGround();
        drawCrates();
    }
    
    
    
    public void drawCrates()
    {
        int i, k;
        int p,cx, cy;
        for(i=0;i<crateCount;i++)
        {
            cx= crates[i][0] - (camX >> 4);
            cy= crates[i][1] - (camY >> 4);

            if (cx > -(screenWidth >> 4)
                    && cx < (screenWidth >> 4) + 2
                    && cy > -(screenHeight >> 4)
                    && cy < (screenHeight >> 4) + 2) {

                
                // This converts a tile position relative to the camera into screen pixels. The
                // sub-tile part of the camera offset is subtracted. For example, camX 37 with cx 5
                // gives 80 - 5 = 75.
                p = (cx << 4) - camX % tileWidth;
                k = (cy << 4) - camY % tileHeight;
                
                // crates[i][2] works as a lift counter. At 0 the crate is closed. Once opened it
                // counts up by one each frame, raising the drawn image. Above 15 the crate is
                // drawn at its final height instead.
                if (crates[i][2] <= 15) {

                    graphics.drawImage(crateImage, p-5, k - 40+crates[i][2],20);
                    drawBubbleFrame(0,p,k-60, 3);
                    if (crates[i][2]>=1)
                    crates[i][2]++;
                    
                    if (fadeIn) {
                        // The crate opens only while it is still closed and the player's world x
                        // lies within three tiles on either side of it.
                        if (crates[i][2]==0&&crates[i][0] * tileWidth + tileWidth * 3 > camX + spriteX + offsetX && crates[i][0] * tileWidth - tileWidth * 3 < camX + spriteX + offsetX) {
                            int qq;
                            qq = getCellAt(camX + spriteX + offsetX, spriteY + offsetY + camY - tileHeight, 2);
                            // The crate opens only when the cell one tile above the player has a
                            // value from 59 to 64. No other value triggers it.
                            if (qq>58&&qq<65) {
                                fadeIn = false;
                                crates[i][2] = 1;
                                
                                // find the target the camera pans to: a block first, then the other entry lists
                                for (int j=0;j<blockCount;j++) {
                                    if (blocks[j][0] != crates[i][0] + 6) {
                                        continue;
                                    }

                                    grabType = 1;
                                    actionIndex = j;
                                    anchorX = camX;
                                    anchorY = camY;
                                    cooldown = 2000;
                                    letterboxSize = 0;
                                    targetX = blocks[j][0] * tileWidth;
                                    // This places the target row four tiles above the bottom edge
                                    // of the screen. It is clamped at 0 so the camera never goes
                                    // above the map.
                                    targetY = blocks[j][1] * tileHeight - screenHeight + 4 * tileHeight;
                                    if (targetY < 0) {
                                        targetY = 0;
                                    }

                                    // The pan covers the vertical distance in 23 steps using
                                    // integer division, so any remainder is dropped. For example,
                                    // anchorY 0 and targetY 100 give a scrollSpeed of 4.
                                    scrollSpeed = (targetY - anchorY) / 23;
                                    break;
                                }
                                
                                if (grabType == 0) {
                                    for (int j=0;j<entryCountJ;j++) {
                                        if (entriesJ[j][0] == crates[i][0] + 6) {
                                            grabType = 2;
                                            actionIndex = j;
                                            anchorX = camX;
                                            anchorY = camY;
                                            cooldown = 2000;
                                            letterboxSize = 0;
                                            targetX = entriesJ[j][0] * tileWidth;
                                            targetY = entriesJ[j][1] * tileHeight - screenHeight + 4 * tileHeight;
                                            if (targetY < 0) {
                                                targetY = 0;
                                            }

                                            scrollSpeed = (targetY - anchorY) / 23;
                                            break;
                                        }
                                    }
                                }
                                
                                if (grabType == 0) {
                                    for (int j=0;j<entryCountH;j++) {
                                        if (entriesH[j][0] == crates[i][0] + 11) {
                                            grabType = 3;
                                            actionIndex = j;
                                            anchorX = camX;
                                            anchorY = camY;
                                            cooldown = 2000;
                                            letterboxSize = 0;
                                            // entriesH targets are shifted 7 tiles left and 4
                                            // tiles up before the same bottom-edge placement is
                                            // applied.
                                            targetX = ( entriesH[j][0]-7) * tileWidth;
                                            targetY = (entriesH[j][1]-4) * tileHeight - screenHeight + 4 * tileHeight;
                                            if (targetY < 0) {
                                                targetY = 0;
                                            }

                                            scrollSpeed = (targetY - anchorY) / 23;
                                            break;
                                        }
                                    }
                                }
                                // Only one crate can be opened per call. fadeIn is cleared here
                                // and again after the loop, so the open check runs on at most one
                                // frame per time fadeIn is set.
                                break;
                            }
                        }
                    }
					   
                }
                else
                {
                    // The crate has finished rising. If a pan cooldown is still pending, phase 2
                    // is entered once and animState is reset.
                    if (cooldown != 0 && phase != 2) {
                        phase = 2;
                        animState = 0;
                    }
                    graphics.drawImage(crateImage, p-5, k - 25,20);
                }
            }
        }
        // fadeIn lasts one pass only. The crate-open check runs only on the frame where it was
        // set, and it is cleared here even if no crate was in range.
        fadeIn = false;
    }

    public void drawBubbleFrame(int frame, int x, int y, int anchor) {
        graphics.drawImage(bubbleFrames[frame], x, y + GameData.offsetTable[bubbleAnimIdx], anchor);
        bubbleAnimIdx++;
        if (bubbleAnimIdx > GameData.offsetTable.length - 1) {
            bubbleAnimIdx = 0;
        }

    }
    
    public void drawGround() {
        int j = 0;
        int i = 0;
        int k = 0;
        int l = 0;
        for (i = 0; i < blockCount; i++) {
            j = blocks[i][0] - (camX >> 4);
            k = blocks[i][1] - (camY >> 4);

            if (j > -(screenWidth >> 4)
                    && j < (screenWidth >> 4)
                    && k > -(screenHeight >> 4)
                    && k < (screenHeight >> 4)) {

                l = (j << 4) - camX % tileWidth;
                int i1 = (k << 4) - camY % tileHeight;
                if (blocks[i][2] == 0) {
                    // Each block is a strip 10 tiles wide, so the hit box below is 150 pixels wide
                    // starting 10 pixels in from the left.
                    for (int j1 = 0; j1 < 10; j1++) {

                        graphics.drawImage(groundFrames[0], l + (j1 << 4), i1, 20);
                        // A pitFrames entry of 0 means no overlay image is drawn for that
                        // animation frame.
                        if (GameData.pitFrames[spikeAnimIdx] != 0) {
                            graphics.drawImage(groundFrames[ GameData.pitFrames[spikeAnimIdx]], l + (j1 << 4), i1 + tileHeight - 1, 36);

                        }
                    }

                    if (animState < 2&&animState>=0) {
                        
                        int xxx = spriteX + offsetX;
                        int yyy = spriteY + offsetY;
                        if (xxx > l + 10
                                && xxx < l + 10 + 150
                                && yyy > i1
                                && yyy < i1 + tileHeight &&
                                phase == 0) {
                            // This damage is applied every frame while the player stays in the
                            // strip and phase is 0. There is no cooldown here.
                            energy -= 50;
                            enemyOnScreen = true;
                        }
                    }
                } else {
                    for (int j1 = 0; j1 < 10; j1++) {

                        graphics.drawImage(groundFrames[0], l + (j1 << 4), i1, 20);

                    }
                }
            }
        }
        // spikeAnimIdx advances once per drawGround call and is shared by all blocks, so every
        // strip animates in step.
        spikeAnimIdx++;
        if (spikeAnimIdx > GameData.pitFrames.length - 1) {
            spikeAnimIdx = 0;
        }
    }

    public boolean isTouching(int x, int y)
    {
	boolean flag=false;
	// A hit counts only while airborne and with frameIndex greater than 2. Earlier frames of the
	// attack never register.
	if(airborne&&frameIndex>2)
	{
            if(animState==6)
            {
                if(drawX>x-30&&drawX<x+30&&drawY>y-40&&drawY<y+40)
                {
                    flag=true;
                    // Seeing cooldown2 equal to 100 is taken to mean no cooldown is active yet.
                    // The cooldown is then set once from the level table, scaled by gameMode.
                    if(animState==6&&cooldown2==100)
                    {
                        cooldown2=GameData.levelTable[level-1][strength]*gameMode;
                    }
                }
            }else if(animState==7)
            {
                // In animState 7 there is no position test. The hit depends only on the current
                // pulse frame exceeding 5.
                if(GameData.pulseFrames[frameIndex]>5)
                {
                    flag=true;
                    phase=1;
                    cooldown2=GameData.difficultyValues[activeKey];
                }
            }
            if(flag&&animType!=0)
                {
                    phase=1;
                }
	}
	return flag;
    }

    public void updateFx()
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
                    // The score bonus pays out 2 per call until fxTimer reaches 0. With fxTimer 50
                    // that adds 50 in total.
                    score+=2;
                    fxTimer-=2;
                }else
                {
                    fxActive=false;
                }
            }
        }
        
    }
    
    public void triggerObject(int type,int x, int y, int art,int number)
    {


        if (type == 0) {
            int tx = (x << 4) - camX % tileWidth;
            int ty = (y << 4) - camY % tileHeight + (tileHeight >> 1);
            graphics.drawImage(slimeImages[0],tx, ty, 33);
            if(isTouching(tx, ty))
            {
                // The object type in column 2 selects the drawing and touch rule. The list index,
                // art, selects what the touch does in the two-argument overload.
                triggerObject(art,number);
                effectTimer2=GameData.spawnFrames.length-1;
                effectX=tx;
                effectY=ty;
            }
            
        } else if (type == 1) {
            graphics.drawImage(slimeImages[1 + GameData.slimeFrames[flagAnimIdx]], (x << 4) - camX % tileWidth, (y << 4) - camY % tileHeight + (tileHeight >> 1), 33);
            flagAnimIdx++;
            if (flagAnimIdx > GameData.slimeFrames.length - 1) {
                flagAnimIdx = 0;
                // Type 1 objects trigger by themselves once per full cycle of the slimeFrames
                // animation, with no contact needed. flagAnimIdx is shared across all such
                // objects.
                triggerObject(art, number);
                
            }
        }
        else if (type == 2) {
            int tx = (x << 4) - camX % tileWidth;
            int ty = (y << 4) - camY % tileHeight + (tileHeight >> 1);
            // For art values below 4 the frame comes from the shared wheel animation offset by
            // art. Art 4 and above use a fixed frame.
            if(art<4)
            {
                graphics.drawImage(bumperFrames[GameData.wheelFrames[tileAnimIdx] + art], tx, ty, 33);
            }
            else
            {
                graphics.drawImage(bumperFrames[art], tx, ty, 33);
            }
            int xxx = spriteX + offsetX;
            int yyy = spriteY + offsetY;
            // The contact box is 20 pixels wide and 80 pixels tall, centred on the object. The
            // trigger fires on every frame of overlap.
            if (xxx > tx - 10
                    && xxx < tx + 10
                    && yyy > ty - 40
                    && yyy < ty + 40) {
                triggerObject(art, number);
                if(art>1)
                {
                   showTip=true;
                }
                if (art > 0&&stage==1) {
                        hintId=art;
                        }
                if (art > 0&&musicOn) {

                        if((MusicPlayer.getInstance(-1)!=null))
                            MusicPlayer.getInstance(-1).stop(MusicPlayer.getInstance(-1).getPlayingTrack() == 7 ? 0 : 1);
                        dialog = MusicPlayer.getInstance(7);
                        dialog.play(50);
                        }
            }
        }
        
    }
    
    
    
    public void drawHint2()
    {
        if(showTip)
        {
		graphics.drawImage(hintFrames[GameData.iceFrames[tipAnimIdx]], spriteX + offsetX, spriteY + offsetY - 30 + GameData.iceFrames[tipAnimIdx]*15, 33);
                // On stage 1 the tip does not advance here. Its timing is driven by the hint block
                // below, which reuses tipAnimIdx.
                if(stage!=1)
                {
		tipAnimIdx ++;
                if (tipAnimIdx > GameData.iceFrames.length - 1) 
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
                hintText=levelData.getText("MyGame.quide"+hintId);
            }
            graphics.setColor(57,38,16);
            graphics.fillRect(0, 0,screenWidth, smallFont.getHeight() + 10);
            graphics.setColor(195,154,105);
            graphics.setFont(smallFont);
            graphics.drawString(hintText, screenWidth / 2, 5, 17);
            tipAnimIdx ++;
            if (tipAnimIdx > GameData.iceFrames.length - 1) 
            {
                tipAnimIdx = 0;
                showTip=false;
                hintText=null;
                hintId=0;
            }
        }
    
    }
  
    public void drawTransition()
    {
        
        if(exitFlag)
        {
            // The clip square grows by 5 pixels per side each frame, centred on the screen. The
            // effect ends once the half-size passes screenWidth.
            rowCount2+=5;
            graphics.setClip(screenWidth/2-rowCount2,screenHeight/2-rowCount2,rowCount2*2,rowCount2*2);
            if(rowCount2>screenWidth)
            {
                exitFlag=false;
                rowCount2=0;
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
            graphics.drawString( levelData.getText("MyGame.game"), screenWidth / 2, screenHeight / 2 + 5, 17);
        // The clip is restored so that later drawing is not limited to the growing square.
        graphics.setClip(0,0,screenWidth,screenHeight);
        }
    }
    
    
    public void triggerObject(int art, int number) {


        if (art == 0) {
            // An exit object ends the level only when activeCount is 0, or always on stage 1.
            // Otherwise it just shows the transition box.
            if(activeCount>0&&stage!=1)
            {
                exitFlag=true;
            }
            else
            {
                finished = true;
                saveScore();
            }
        } else if (art == 1) {
            entriesB[number][2]++;
            
            // The reward fires only when the counter reaches exactly 3. Later increments do
            // nothing more.
            if (entriesB[number][2] == 3) {
                fxActive=true;
                fxType=1;
                fxTimer=50;
                flashing=true;
                flashX=entriesB[number][0]*tileWidth;
                flashY=entriesB[number][1]*tileHeight-tileHeight*2;
            }

        } else if (art == 2) {
            bombs[number][2]++;

            if (bombs[number][2] == 3) {
                delayTimer=3000;
                nextState=2;
            }
        }else if(art==3) {
            doors[number][2]++;
            if(doors[number][2]==3)
            {
                fxActive=true;
                fxType=0;
                fxTimer=100;
           }
        }else if(art==4)
        {
            entriesE[number][2]++;
            if(entriesE[number][2]==3)
            {
                keyFlags[0]=1;
                // The first key collected becomes active. A negative activeKey is taken to mean
                // none is selected, and later keys do not replace it.
                if(activeKey<0)
                    activeKey=0;
            }
        }else if(art==5)
        {
            entriesF[number][2]++;
            if(entriesF[number][2]==3)
            {
                keyFlags[1]=1;
                if(activeKey<0)
                    activeKey=1;
            }
        }else if(art==6)
        {
            entriesG[number][2]++;
            if(entriesG[number][2]==3)
            {
                keyFlags[2]=1;
                if(activeKey<0)
                    activeKey=2;
            }
        }
    }

    public void drawEntity(int type, int x, int y, int n) {
        switch (type) {
            case 0:

                if (enemies8[n][4] == 1) {
                    drawDirectImage(enemy1Images[GameData.cloudFrames[enemies8[n][5]]], x, y, 33);
                }
                else
                {
                    graphics.drawImage(enemy1Images[GameData.cloudFrames[enemies8[n][5]]], x, y, 33);
                }
                break;

            case 1:
                if (enemies8[n][4] == 1) {
                    drawDirectImage(enemy1Images[GameData.waterFrames[enemies8[n][5]] + 9], x, y, 33);
                }
                else
                {
                    graphics.drawImage(enemy1Images[GameData.waterFrames[enemies8[n][5]] + 9], x, y, 33);
                }
                // Damage applies on the frame where waterFrames yields 2, and only while phase is
                // 0. It is divided by gameMode, so with gameMode above 5 integer division reduces
                // it to 0.
                if (GameData.waterFrames[ enemies8[n][5]] == 2&&phase==0) {

                    energy -= 5/gameMode;
                    animState = 4;
                    enemies8[n][7] = tileWidth*2;
                }
                enemies8[n][5]++;
                if (enemies8[n][5] > GameData.waterFrames.length - 1) {
                    enemies8[n][2] = 0;
                    enemies8[n][5] = 0;
                    // The facing flag flips at the end of each full cycle.
                    if(enemies8[n][4]==1)
                        enemies8[n][4] = 0;
                    else
                        enemies8[n][4] = 1;
                }

                break;


            case 2:

                if (animType == 0) {
                    if (enemies8[n][4] == 1) {
                        drawDirectImage(enemy1Images[8], x, y, 33);
                    } else {
                        graphics.drawImage(enemy1Images[8], x, y, 33);
                    }
                    enemies8[n][5]++;
                    // This case uses a fixed 6-frame hold before the entity goes idle.
                    if (enemies8[n][5] > 5) {
                        enemies8[n][2] = 0;
                        enemies8[n][5] = 0;

                    }

                } else {

                    // walk while the next tile is passable, else end the animation
                    if (facing == 1) {
                        drawDirectImage(enemy1Images[GameData.cloudFrames[enemies8[n][5]] + 4], x, y, 33);
                        // Movement continues only while above the bottom row and the next tile's
                        // value is neither 0 nor 25. Otherwise the frame counter jumps to the end
                        // so the animation finishes on the next step.
                        if (y < screenHeight - tileHeight&&getCellAt(x + camX - tileWidth, y + camY, 1) != 25&&getCellAt(x + camX - tileWidth, y + camY, 1) !=0) {
                            enemies8[n][3] -= 10;
                        } else {
                            enemies8[n][5] = GameData.cloudFrames.length;
                        }
                    } else {
                        graphics.drawImage(enemy1Images[GameData.cloudFrames[enemies8[n][5]] + 4], x, y, 33);
                        if (y < screenHeight - tileHeight&&getCellAt(x + camX + tileWidth, y + camY, 1) != 25&&getCellAt(x + camX + tileWidth, y + camY, 1) !=0) {
                            enemies8[n][3] += 10;

                        } else {
                            enemies8[n][5] = GameData.cloudFrames.length;
                        }
                    }
                    enemies8[n][5]++;
                    if (enemies8[n][5] > GameData.cloudFrames.length - 1) {
                        enemies8[n][5] = 0;
                        enemies8[n][2] = 0;
                    }

                }
                break;


            case 3:
                graphics.drawImage(debrisFrames[GameData.poisonFrames[enemies8[n][5]]], x, y, 33);
                enemies8[n][5]++;
                if (enemies8[n][5] > GameData.poisonFrames.length - 1) {
                    enemies8[n][5] = 0;
                    enemies8[n][2]++;
                    // Each finished debris animation lowers activeCount, clamped at 0. activeCount
                    // gates the level exit in triggerObject.
                    activeCount--;
                    if(activeCount<0)
                        activeCount=0;
                    debrisState=0;
                }
                break;
            default:
                break;
        }




    }
}
