package Eltebex;

import javax.microedition.lcdui.Font;

/**
 * Fields of an interface are implicitly public static final. The arrays are final references only,
 * so a write to any element changes it for every class that uses the table.
 */
public interface GameConstants {
    int spriteCount=3;
    int jumpHeight=20,bodyHalfWidth=36,fallSpeed=33,
    wallWidth=17,maxLives=6,bonusValue=10,hitDelay=24,
    attackRange=40,stepDistance=20;
    /**
     * The font is fetched once, when the interface is first initialized.
     */
    Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Every byte table entry must lie in -128 to 127. A constant outside that range does not
     * compile without a cast.
     */
    byte animFrameA[]={0,0,21,21,0,0,22,22},animFrameB[]={2,2,1,1,2,2,3,3},
    walkFrames[]={0,0,1,1,2,2,3,3,4,4,5,5},enemyKindsA[]={0,0,0,1,1,1,2,2,2,2,2,2,2};
    byte flagIdleFrames[]={0,0,0,0,0},jumpTableA[]={0,7,7,8,8,9,9,10,10,11,11,12,12},
    jumpTableB[]={2,2,2,2,2,1,2,1,2,1,0,0,0},deathFrames[]={13,13,13},hurtFrames[]={0,0,1,1,2,2,3,3},
    scoreThresholds[]={10,15,25,40,60,80,105},progressTable[]={0,5,10,15,20,25,30,35,42,45,50,55,60,65,70,75,80,85,90,95,104,108,106,104,106,
    104},leftRunFrames[]={0,0,1,1,2,2,3,3},shotFrames[]={0,0,1,1,2,2,1,1,2,2},attackFrames[]={6,0,1,2,7,8,7,8,7,8,7,8,7,8,9,10,11,12,9}
    ,climbFrames[]={0,1,2,3,0,1,2,3,0,1},hitFrames[]={0,0,0,0,0,0,0,0,0,0,1,1,2,2,3,3,3,3,4,4,4,4};
    byte swimFrames[]={1,1,1,1,1,3,3,4,4},idleFrames[]={5,5,6,6,7,7,7,5,5,5,5,5,6,6,7,7,7},fireFrames[]={13,13,0,0,8,8,8,8,8,
    9,9,10,10,10},dashFrames[]={11,11,14,15,14,15,14,15,15,14,15,14,15,14},stompFrames[]={11,11,16,16,17,17,17,17,16,16,17,17,17,
    17,16,16,17,17,17,17,16,16,17,17,17,17,16,16,17,17,17,17,16,16,17,17,17,17};
    byte wingFrames[]={1,1,2,2,3,3,4,4,5,5,6,6},spikeFrames[]={10,10,11,11,12,12,12,10,10,10,10,10,11,11,12,12,12},
    bounceFrames[]={4,4,5,5,6,6,15,15,16,16,15,15,16,16,15,15,16,16,15,15,16,16},
    doorFrames[]={22,22,0,0,7,7,7,7,7,8,8,9,9,9},
    fallFrames[]={13,13,17,17,18,18,18,18,17,17,18,18,18,18,17,17,18,18,18,18,17,17,18,18,18,18,17,17,18,18,18,18,17,17,18,18,
    18,18},coinFrames[]={1,1,2,2,3,3,4,4,5,5},bombFrames[]={1,1,13,13,14,14,13,13,14,14,13,13,14,14};
    byte ropeFrames[]={6,6,0,0,7,7,7,7,7,8,8,9,9,9},ladderFrames[]={1,1,13,13,15,15,16,16,15,15,16,16,15,15,16,16,15,15,16,16}
    ,explodeFrames[]={1,1,11,11,12,12,12,12,11,11,12,12,12,12,11,11,12,12,12,12,11,11,12,12,12,12,11,11,12,12,12,12,11,11,12,12,
    12,12},pulseFrames[]={0,0,1,1,2,2,3,3,4,4,5,5,5,5,5,5,6,6,7,7,6,6,7,7,6,6,7,7,6,6,7,7,6,6,
    7,7,6,6,7,7,6,6,7,7,6,6,7,7,6,6,7,7},
    edgeOffsets[][]={{-10,-10},{-30,-50},{-60,-60},{-55,-20},{-55,10}};
    byte cloudFrames[]={0,0,1,1,2,2,3,3},flashFrames[]={0,0,1,1,2,2,0,0,1,1,2,2},stepFrames[]={0,1,1,2,2},sparkFrames[]={3,3,4,4,5,5},
    chestFrames[]={6,6,7,7},lightFrames[]={0,0,0,0,0,1,1,1,1,1,2,2,2,2,2},trapFrames[]={3,3,4,4,6,7,6,7,6,7},
    keyFrames[]={0,0,1,1,0,0,2,2},gemFrames[]={3,3,4,4,5,5},
    shieldFrames[]={6,6,7,7,8,8},torchFrames[]={0,0,0,0,0,1,1,1,1,1,2,2,2,2,2},rockFrames[]={3,3,4,4,5,5,6,6},boatFrames[]={0,1,1,2,2,3,3};
    byte patternTable[][]={{4,4,5,5,6,6,7,7},{8,8,9,9,16,16,17,17,18,18,19,19}};
    byte mineFrames[]={11,11,11,12,12,12,13,13,13,14,14,15,15,14,14,15,15,14,14,15,15,14,14,15,15,14,14,15,15},poisonFrames[]={0,0,0,
    1,1,1,2,2,2,3,3,3,4,4,4,5,5,5},slimeFrames[]={0,0,0,1,1,1,2,2,2,3,3,3,3,3},iceFrames[]={0,0,0,0,1,1,1,1,2,2,2,2,1,1,1,1,0,0,0,0,1,1,1,1,2,2,2,2},
    lavaFrames[]={0,0,1,1,2,2,1,1},spawnFrames[]={1,1,1,0,0,0},pitFrames[]={0,0,0,0,0,0,0,0,0,0,0,3,3,3,3,3,3,3,3,3,3,3,2,2,1,1};
    /**
     * positionTable has ten pairs and velocityTable nine entries. Their lengths bound any index
     * taken from them.
     */
    byte vineFrames[]={12,12,11,11,10,10,9,9,13,13},positionTable[][]={{42,25},{114,32},{127,68},{112,75},{86,104},{47,88},{28,62},{57,63},{85,50},{64,43}},
    velocityTable[]={2,6,-7,-4,3,5,-3,-5,3},faceFrames[]={2,0,1,0},bodyFrames[]={3,4,3,4};
    byte offsetTable[]={0,0,1,1,0,0,-1,-1},tailFrames[]={0,0,1,1,2,2,3,3,4,4};
    byte wheelFrames[]={0,0,0,0,7,7,7,7};
    int colorFill=0x105060,colorA=0xdddaf9,colorB=0xf3fdff,colorC=0x381a00,limitA=100;
    /**
     * comboTable has four rows of three entries, and each row increases.
     */
    byte[][] comboTable={{6,10,15},{10,15,21},{15,21,28},{15,28,35}};
    /**
     * There are three difficulty values, so an index into this array ranges from 0 to 2.
     */
    int[] difficultyValues={50,80,100};
    int spawnCooldown=30,rowCount=5,colCount=5,cellSize=40,gridSize=8,margin=2,gapSize=50,padding=5,lineSpacing=16,
    labelWidth=80,marginX=10,maxRetries=2,timeLimit=200,scoreStep=15,maxEnemies=20,
    bonusTime=300,minWidth=10,minLevel=2;
    byte[] gravityTable={8,3,0,-3,-8,-15,-20};
    int screenRange=180,screenOffset=160,pauseDelay=50,resumeDelay=50;
}
