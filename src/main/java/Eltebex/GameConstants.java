/*
 * Collects the game's shared tuning numbers, font, colors and byte tables as interface fields,
 * which Java makes public, static and final, so any class can read them by name or by implementing
 * the interface. Each scalar is a compile-time constant. The arrays are built once when the
 * interface is first initialized, and only their references are final, so their elements stay
 * writable. Several tables come in pairs of equal length.
 */
package Eltebex;

import javax.microedition.lcdui.Font;

public interface GameConstants {
    int spriteCount=3;
    int jumpHeight=20,bodyHalfWidth=36,fallSpeed=33,
    wallWidth=17,maxLives=6,bonusValue=10,hitDelay=24,
    attackRange=40,stepDistance=20;
    /**
     * Fetched from the platform once, when the interface is initialized, so every reader shares
     * this one Font object.
     */
    Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * standFrames and armBobOffsets both have eight entries, so one index from 0 to 7 is valid for
     * both; walkFrames has twelve and dyingFrames thirteen.
     */
    byte standFrames[]={0,0,21,21,0,0,22,22},armBobOffsets[]={2,2,1,1,2,2,3,3},
    walkFrames[]={0,0,1,1,2,2,3,3,4,4,5,5},dyingFrames[]={0,0,0,1,1,1,2,2,2,2,2,2,2};
    /**
     * jumpFrames and jumpRiseSteps both hold thirteen entries, and the rise steps add up to 17.
     * curtainOffsets has 26 entries that climb to 108 and then settle between 104 and 106. Every
     * value in these byte tables stays within -128 to 127, and any new entry must as well.
     */
    byte hurtPoseFrames[]={0,0,0,0,0},jumpFrames[]={0,7,7,8,8,9,9,10,10,11,11,12,12},
    jumpRiseSteps[]={2,2,2,2,2,1,2,1,2,1,0,0,0},landingFrames[]={13,13,13},ladderClimbFrames[]={0,0,1,1,2,2,3,3},
    dyingRiseOffsets[]={10,15,25,40,60,80,105},curtainOffsets[]={0,5,10,15,20,25,30,35,42,45,50,55,60,65,70,75,80,85,90,95,104,108,106,104,106,
    104},level1Attack0Frames[]={0,0,1,1,2,2,3,3},level1Attack1Frames[]={0,0,1,1,2,2,1,1,2,2},attackFrames[]={6,0,1,2,7,8,7,8,7,8,7,8,7,8,9,10,11,12,9}
    ,level1Attack4PieceFrames[]={0,1,2,3,0,1,2,3,0,1},level1Attack2Frames[]={0,0,0,0,0,0,0,0,0,0,1,1,2,2,3,3,3,3,4,4,4,4};
    byte level2Attack0Frames[]={1,1,1,1,1,3,3,4,4},level2Attack1Frames[]={5,5,6,6,7,7,7,5,5,5,5,5,6,6,7,7,7},level2Attack3Frames[]={13,13,0,0,8,8,8,8,8,
    9,9,10,10,10},level2Attack4Frames[]={11,11,14,15,14,15,14,15,15,14,15,14,15,14},level2Attack2Frames[]={11,11,16,16,17,17,17,17,16,16,17,17,17,
    17,16,16,17,17,17,17,16,16,17,17,17,17,16,16,17,17,17,17,16,16,17,17,17,17};
    byte level3Attack0Frames[]={1,1,2,2,3,3,4,4,5,5,6,6},level3Attack1Frames[]={10,10,11,11,12,12,12,10,10,10,10,10,11,11,12,12,12},
    level3Attack4Frames[]={4,4,5,5,6,6,15,15,16,16,15,15,16,16,15,15,16,16,15,15,16,16},
    level3Attack3Frames[]={22,22,0,0,7,7,7,7,7,8,8,9,9,9},
    level3Attack2Frames[]={13,13,17,17,18,18,18,18,17,17,18,18,18,18,17,17,18,18,18,18,17,17,18,18,18,18,17,17,18,18,18,18,17,17,18,18,
    18,18},level4Attack0Frames[]={1,1,2,2,3,3,4,4,5,5},level4Attack1Frames[]={1,1,13,13,14,14,13,13,14,14,13,13,14,14};
    byte level4Attack3Frames[]={6,6,0,0,7,7,7,7,7,8,8,9,9,9},level4Attack4Frames[]={1,1,13,13,15,15,16,16,15,15,16,16,15,15,16,16,15,15,16,16}
    ,level4Attack2Frames[]={1,1,11,11,12,12,12,12,11,11,12,12,12,12,11,11,12,12,12,12,11,11,12,12,12,12,11,11,12,12,12,12,11,11,12,12,
    12,12},skillFrames[]={0,0,1,1,2,2,3,3,4,4,5,5,5,5,5,5,6,6,7,7,6,6,7,7,6,6,7,7,6,6,7,7,6,6,
    7,7,6,6,7,7,6,6,7,7,6,6,7,7,6,6,7,7},
    edgeOffsets[][]={{-10,-10},{-30,-50},{-60,-60},{-55,-20},{-55,10}};
    byte enemy1WalkFrames[]={0,0,1,1,2,2,3,3},enemy1AttackFrames[]={0,0,1,1,2,2,0,0,1,1,2,2},enemy2WalkFrames[]={0,1,1,2,2},enemy2AttackFrames[]={3,3,4,4,5,5},
    enemy2DeathFrames[]={6,6,7,7},enemy3AppearFrames[]={0,0,0,0,0,1,1,1,1,1,2,2,2,2,2},enemy3AttackFrames[]={3,3,4,4,6,7,6,7,6,7},
    enemy4WalkFrames[]={0,0,1,1,0,0,2,2},enemy4AttackFrames[]={3,3,4,4,5,5},
    enemy4DeathFrames[]={6,6,7,7,8,8},boss1IdleFrames[]={0,0,0,0,0,1,1,1,1,1,2,2,2,2,2},boss1AttackFrames[]={3,3,4,4,5,5,6,6},boss2WalkFrames[]={0,1,1,2,2,3,3};
    /**
     * The two rows differ in length, eight and twelve entries, so a loop over one row must take
     * its bound from that row.
     */
    byte boss2AttackFrames[][]={{4,4,5,5,6,6,7,7},{8,8,9,9,16,16,17,17,18,18,19,19}};
    byte boss2DeathFrames[]={11,11,11,12,12,12,13,13,13,14,14,15,15,14,14,15,15,14,14,15,15,14,14,15,15,14,14,15,15},deathDebrisFrames[]={0,0,0,
    1,1,1,2,2,2,3,3,3,4,4,4,5,5,5},boxOpenFrames[]={0,0,0,1,1,1,2,2,2,3,3,3,3,3},tipFrames[]={0,0,0,0,1,1,1,1,2,2,2,2,1,1,1,1,0,0,0,0,1,1,1,1,2,2,2,2},
    dialogIconFrames[]={0,0,1,1,2,2,1,1},hitEffectFrames[]={1,1,1,0,0,0},spikeStripFrames[]={0,0,0,0,0,0,0,0,0,0,0,3,3,3,3,3,3,3,3,3,3,3,2,2,1,1};
    /**
     * stageMarkerPositions has ten pairs and shakeOffsets nine entries. Their lengths bound any index
     * taken from them.
     */
    byte dodgeFrames[]={12,12,11,11,10,10,9,9,13,13},stageMarkerPositions[][]={{42,25},{114,32},{127,68},{112,75},{86,104},{47,88},{28,62},{57,63},{85,50},{64,43}},
    shakeOffsets[]={2,6,-7,-4,3,5,-3,-5,3},nearAttackTypes[]={2,0,1,0},farAttackTypes[]={3,4,3,4};
    byte bubbleBobOffsets[]={0,0,1,1,0,0,-1,-1},tailFrames[]={0,0,1,1,2,2,3,3,4,4};
    byte itemBlinkOffsets[]={0,0,0,0,7,7,7,7};
    /**
     * The colors are 0xRRGGBB values in the form Graphics.setColor(int) takes.
     */
    int colorFill=0x105060,colorA=0xdddaf9,colorB=0xf3fdff,colorC=0x381a00,limitA=100;
    /**
     * attackDamages has four rows of three entries, and each row increases.
     */
    byte[][] attackDamages={{6,10,15},{10,15,21},{15,21,28},{15,28,35}};
    /**
     * Three entries, the same count as each attackDamages row; as an int array it can hold values
     * above the byte limit of 127.
     */
    int[] skillDamages={50,80,100};
    int spawnCooldown=30,rowCount=5,colCount=5,cellSize=40,gridSize=8,margin=2,gapSize=50,padding=5,lineSpacing=16,
    labelWidth=80,marginX=10,maxRetries=2,timeLimit=200,scoreStep=15,maxEnemies=20,
    bonusTime=300,minWidth=10,minLevel=2;
    /**
     * Seven entries falling from 8 through 0 to -20.
     */
    byte[] gravityTable={8,3,0,-3,-8,-15,-20};
    int screenRange=180,screenOffset=160,pauseDelay=50,resumeDelay=50;
}
