package Eltebex;

import app.Screen;
import app.text.LevelData;
import java.io.DataInputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Level setup (loading tile and object maps from resources), spawn scheduling
// and the hint overlay drawing.
public class GameWorld implements GameConstants, Screen {
    static int stage;
    byte hintMode = 4;
    static String hintString;
    static boolean finished;
    static boolean inputLocked;
    static int creditStep;
    static int tileWidth = 16;
    static int tileHeight = 16;
    static int hintDelay;
    static int hintVisible;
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
    static int spriteX, spriteY;
    static int offsetX;
    static int offsetY;
    static boolean koopaActive;
    static int spawnCount;
    static int bgColor1;
    static int bgColor2;
    static int bgColor3;
    static int bgColor4;
    static int musicId2;
    static int objectCount;
    static int objectEndMarker;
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
    static int bonusBombs;
		static int[][] effectStates;
    static int bonusCoins;
		static int[][] enemies10;
    static int bonusKeys;
    static int enemy12Flag;
    static int enemy13Flag;
		static int[][] enemies11;
		static int[] bonusHistory;
		static int[] bossState;
    static int activeCount;
		static int[][] blocks;
    static int blockCount;
    static int[][] entriesJ;
    static int entryCountJ;
		static int[][] crates;
    static int crateCount;
    static Image[] digitImages;
    static int animState;
    static int facing;
    static int frameCount;
    static int gameMode;
    static Graphics graphics;
    static boolean dialogOpen;
    static int lastState;
    LevelData levelData;
    static int initialEnemies;
    static int[] spawnSchedule;
    static byte spawnIndex;
    static int spawnTimer;
    static int[][] hints; /* [i][0]=col, [i][1]=row, [i][2]=hint index */
    static int hintCount;
    static int animTick;
    static int hintIndex;

    public void initCamera() {
	if (GameWorld.gameMode==1) {
	    loadLevel();
	} else { // demo mode
	    loadDemoLevel();
	}
	maxScrollY = (GameWorld.mapHeight-4)*GameWorld.tileHeight-GameWorld.screenHeight; // max scroll y
	if (maxScrollY<0) maxScrollY = 0;
	GameWorld.camY = maxScrollY; // y starts at bottom
	
	GameWorld.spriteX = GameWorld.tileWidth;
	GameWorld.spriteY = GameWorld.screenHeight-GameWorld.tileHeight*6-GameWorld.tileHeight/2; // on bottom

    }


     // read demo level
     public void loadDemoLevel() {
	InputStream in=null;
	DataInputStream dis = null;
	
	try {
	    in = getClass().getResourceAsStream("/dlevel"+stage+".map");
	    dis = new DataInputStream(in);
	    
	    level = dis.read();
	    mapWidth = dis.read();
	    mapHeight = dis.read();

	    mapTiles = new byte[mapWidth][mapHeight];
	    mapData = new byte[mapWidth][mapHeight];
	    
	    
	    for (int y=0; y<mapHeight; y++) {
		for (int x=0; x<mapWidth; x++) {
		    mapTiles[x][y] = (byte)dis.read();
		}
	    }	    
	    for (int y=0; y<mapHeight; y++) {
		for (int x=0; x<mapWidth; x++) {
		    mapData[x][y] = (byte)dis.read();
		}
	    }	
	    
            bonusLives = dis.read(); // bonuses 1
	    if (bonusLives!=0) { 
		enemies8 = new int[bonusLives][8]; 
		for (int i=0; i<bonusLives; i++) {
		    enemies8[i][2] = -2;
		    enemies8[i][1] = GameWorld.mapHeight-11;
		    enemies8[i][6] = 15;
		}
	    }		    
            bonusBombs = dis.read(); // bonuses 2
	    if (bonusBombs!=0) { 
		effectStates = new int[bonusBombs][8]; 
		for (int i=0; i<bonusBombs; i++) {
		    effectStates[i][2] = -2;
		    effectStates[i][1] = GameWorld.mapHeight-11;
		    effectStates[i][6] = 20;
		}
	    }
            bonusCoins = dis.read(); // bonuses 3
	    if (bonusCoins!=0) { enemies10 = new int[bonusCoins][8]; 
		for (int i=0; i<bonusCoins; i++) {
		    enemies10[i][2] = -2;
		    enemies10[i][1] = GameWorld.mapHeight-11;
		    enemies10[i][6] = 25;
		}
	    }
            bonusKeys = dis.read(); // bonuses 4
	    if (bonusKeys!=0) {
		enemies11 = new int[bonusKeys][8]; 
		for (int i=0; i<bonusKeys; i++) {
		    enemies11[i][2] = -2;
		    enemies11[i][1] = GameWorld.mapHeight-11;
		    enemies11[i][6] = 40;
		}
	    }
            enemy12Flag = dis.read(); // bonuses 5
	    if (enemy12Flag!=0) {  
		bonusHistory = new int[8]; 
		bonusHistory[2] = -2;
		bonusHistory[1] = GameWorld.mapHeight-11;
		bonusHistory[6] = 100;
	    }
            enemy13Flag = dis.read(); // bonuses 6
	    if (enemy13Flag != 0) {
		bossState = new int[8]; 
			bossState[2] = -2;
			bossState[1] = GameWorld.mapHeight-11;
			bossState[6] = 150;
	    }

	    activeCount = bonusLives+bonusBombs+bonusCoins+bonusKeys+enemy12Flag+enemy13Flag;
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
		// falls through: stage 7 ends up with stage 8's schedule
	    case 8:
		spawnSchedule = new int[]{100,200,201,202,203,204,205,101,206,207,208,209,102,210,211,212,213,214,215,600};
		break;
	    case 9:
		spawnSchedule = new int[]{100,200,101,300,201,102,202,103,203,204,301,104,205,105,106,206,302,107,207,108,303,208,209,109};
		break;
	    case 10:
		spawnSchedule = new int[]{100,200,101,201,102,202,103,203,204,104,205,105,106,206,107,207,108,208,209,109,500};
		// falls through
	    case 11:
		spawnSchedule = new int[]{300,400,200,301,302,401,303,201,304,305,402,202,306,307,308,309,403,310,311,404,203,312,313,405,314};
		// falls through
	    case 12:
		spawnSchedule = new int[]{200,400,201,401,202,203,402,403,204,404,205,405,406,206,207,407,208,408,209,409,210,410,211,411,212,412,213,413,214,414,600};
		break;
	    }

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
			enemies8[spawnSchedule[spawnIndex]-100][0] = ((GameWorld.camX+GameWorld.screenWidth)/GameWorld.tileWidth)-1;
		    } else {
			enemies8[spawnSchedule[spawnIndex]-100][0] = (GameWorld.camX/GameWorld.tileWidth)+1;
		    }
		    enemies8[spawnSchedule[spawnIndex]-100][2] = 0;
		    break;
		case 2:
		    if (GameWorld.facing == 0) {
			effectStates[spawnSchedule[spawnIndex]-200][0] = ((GameWorld.camX+GameWorld.screenWidth)/GameWorld.tileWidth)-1;
		    } else {
			effectStates[spawnSchedule[spawnIndex]-200][0] = (GameWorld.camX/GameWorld.tileWidth)+1;
		    }
		    effectStates[spawnSchedule[spawnIndex]-200][2] = 0;
		    break;
		case 3:
		    if (GameWorld.facing == 0) {
			enemies10[spawnSchedule[spawnIndex]-300][0] = ((GameWorld.camX+GameWorld.screenWidth)/GameWorld.tileWidth)-1;
		    } else {
			enemies10[spawnSchedule[spawnIndex]-300][0] = (GameWorld.camX/GameWorld.tileWidth)+1;
		    }
		    enemies10[spawnSchedule[spawnIndex]-300][2] = 0;
		    break;
		case 4:
		    if (GameWorld.facing == 0) {
				enemies11[spawnSchedule[spawnIndex]-400][0] = ((GameWorld.camX+GameWorld.screenWidth)/GameWorld.tileWidth)-1;
		    } else {
			enemies11[spawnSchedule[spawnIndex]-400][0] = (GameWorld.camX/GameWorld.tileWidth)+1;
		    }
		    enemies11[spawnSchedule[spawnIndex]-400][2] = 0;
		    break;		    
		case 5:
		    if (GameWorld.facing == 0) {
			bonusHistory[0] = ((GameWorld.camX+GameWorld.screenWidth)/GameWorld.tileWidth)-1;
		    } else {
			bonusHistory[0] = (GameWorld.camX/GameWorld.tileWidth)+1;
		    }
		    bonusHistory[2] = 0;
		    break;		    
		case 6:
		    if (GameWorld.facing == 0) {
			bossState[0] = ((GameWorld.camX+GameWorld.screenWidth)/GameWorld.tileWidth)-1;
		    } else {
			bossState[0] = (GameWorld.camX/GameWorld.tileWidth)+1;
		    }
		    bossState[2] = 0;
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
	    mapData = new byte[GameWorld.mapWidth][GameWorld.mapHeight];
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
		entriesJ = new int[5][3];
		entryCountJ = 0;
	    }
	    for (int y=0; y<GameWorld.mapHeight; y++) {
		for (int x=0; x<GameWorld.mapWidth; x++) {
		    int r = dis.read();
		    mapTiles[x][y] = (byte)r;
		    if (r==119 && entryCountJ<5) {
			entriesJ[entryCountJ][0] = x;
			entriesJ[entryCountJ][1] = y;
			entriesJ[entryCountJ][2] = 0;
			entryCountJ++;
		    }
		}
	    }

	    entryCountA = 0;
	    entryCountB = 0;
	    bombCount = 0;
	    doorCount2 = 0;
	    entryCountE = 0;
	    entryCountF = 0;
	    entryCountG = 0;
	    bonusLives = 0;
	    bonusBombs = 0;
	    bonusCoins = 0;
	    bonusKeys = 0;
	    enemy12Flag = 0;
	    enemy13Flag = 0;
	    activeCount = 0;

	    entryCountH = 0;

	    blockCount = 0;
	    crateCount = 0;
	    entriesA = null;
	    entriesB = null;
	    bombs = null;
	    doors = null;
	    entriesE = null;
	    entriesF = null;
	    entriesG = null;
	    enemies8 = null;
	    effectStates = null;
	    enemies10 = null;
	    enemies11 = null;
	    bonusHistory = null;
	    bossState = null;
	    entriesH = null;
	    blocks = null;
	    crates = null;
	    
            int r = 0;
	    int pos2;
	    objectCount = dis.read(); // objects
	    // object records (x, y, type) up to the 242 end marker
	    while ((r = dis.read())!=242) {
		pos = dis.read();
		pos2 = dis.read();
		mapData[r][pos] = (byte)(pos2);
		if (pos2 ==1) {
		    entryCountA++;
		} else if (pos2 ==2) {
		    entryCountB++;
		} else if (pos2 ==3) {
		    bombCount++;
		} else if (pos2 ==4) {
		    doorCount2++;
		} else if (pos2 ==5) {
		    entryCountE++;
		} else if (pos2 ==6) {
		    entryCountF++;
		} else if (pos2 ==7) {
		    entryCountG++;
		} else if (pos2 ==8) {
		    bonusLives++;
		} else if (pos2 ==9) {
		    bonusBombs++;
		} else if (pos2 ==10) {
		    bonusCoins++;
		} else if (pos2 ==11) {
		    bonusKeys++;
		} else if (pos2 ==45) {
		    entryCountH++;
		} else if (pos2 ==56) {
		    blockCount++;
		} else if (pos2 ==64) {
		    crateCount++;
		} else if (GameWorld.stage==1 && GameWorld.creditStep!=100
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

	    activeCount = bonusLives+bonusBombs+bonusCoins+bonusKeys;
	    if (GameWorld.stage==6)
		activeCount++;
	    if (GameWorld.stage==10)
		activeCount++;

	    if (entryCountA>0) { entriesA = new int[entryCountA][3]; entryCountA = 0; }
	    if (entryCountB>0) { entriesB = new int[entryCountB][3]; entryCountB = 0; }
	    if (bombCount>0) { bombs = new int[bombCount][3]; bombCount = 0; }
	    if (doorCount2>0) { doors = new int[doorCount2][3]; doorCount2 = 0; }
	    if (entryCountE>0) { entriesE = new int[entryCountE][3]; entryCountE = 0; }
	    if (entryCountF>0) { entriesF = new int[entryCountF][3]; entryCountF = 0; }
	    if (entryCountG>0) { entriesG = new int[entryCountG][3]; entryCountG = 0; }
	    if (entryCountH>0) { entriesH = new int[entryCountH][3]; entryCountH = 0; }

	    if (bonusLives>0) { enemies8 = new int[bonusLives][8]; bonusLives = 0; }
	    if (bonusBombs>0) { effectStates = new int[bonusBombs][8]; bonusBombs = 0; }
	    if (bonusCoins>0) { enemies10 = new int[bonusCoins][8]; bonusCoins = 0; }
	    if (bonusKeys>0) { enemies11 = new int[bonusKeys][8]; bonusKeys = 0; }
		
	    if (blockCount>0) { blocks = new int[blockCount][3]; blockCount = 0; }
	    if (crateCount>0) { crates = new int[crateCount][3]; crateCount = 0; }
	    if (hintCount>0 && GameWorld.creditStep!=100) { hints = new int[hintCount][3]; hintCount=0; }

	    for (int y=0; y<GameWorld.mapHeight; y++) {
		for (int x=0; x<GameWorld.mapWidth; x++) {
		    byte el =  mapData[x][y];
		    if (el ==1) {
			mapData[x][y] = 0;
			entriesA[entryCountA][0] = x;
			entriesA[entryCountA][1] = y;
			entriesA[entryCountA][2] = 2;
			entryCountA++;

		    } else if (el ==2) {
			mapData[x][y] = 0;
			entriesB[entryCountB][0] = x;
			entriesB[entryCountB][1] = y;
			entriesB[entryCountB][2] = 0;
			entryCountB++;
		    } else if (el ==3) {
			mapData[x][y] = 0;
			bombs[bombCount][0] = x;
			bombs[bombCount][1] = y;
			bombs[bombCount][2] = 0;
			bombCount++;
		    } else if (el ==4) {
			mapData[x][y] = 0;
			doors[doorCount2][0] = x;
			doors[doorCount2][1] = y;
			doors[doorCount2][2] = 0;
			doorCount2++;
		    } else if (el ==5) {
			mapData[x][y] = 0;
			entriesE[entryCountE][0] = x;
			entriesE[entryCountE][1] = y;
			entriesE[entryCountE][2] = 0;
			entryCountE++;
		    } else if (el ==6) {
			mapData[x][y] = 0;
			entriesF[entryCountF][0] = x;
			entriesF[entryCountF][1] = y;
			entriesF[entryCountF][2] = 0;
			entryCountF++;
		    } else if (el ==7) {
			mapData[x][y] = 0;
			entriesG[entryCountG][0] = x;
			entriesG[entryCountG][1] = y;
			entriesG[entryCountG][2] = 0;
			entryCountG++;
					
		    } else if (el ==8) {
			mapData[x][y] = 0;
			enemies8[bonusLives][0] = x;
			enemies8[bonusLives][1] = y;
			enemies8[bonusLives][2] = 0; 
			enemies8[bonusLives][4] = 0; enemies8[bonusLives][6] = 30;
			bonusLives++;
		    } else if (el ==9) {
			mapData[x][y] = 0;
			effectStates[bonusBombs][0] = x;
			effectStates[bonusBombs][1] = y;
			effectStates[bonusBombs][2] = 0; 
			effectStates[bonusBombs][4] = 0; effectStates[bonusBombs][6] = 40;
			bonusBombs++;
		    } else if (el ==10) {
			mapData[x][y] = 0;
			enemies10[bonusCoins][0] = x;
			enemies10[bonusCoins][1] = y;
			enemies10[bonusCoins][2] = 0; 
			enemies10[bonusCoins][4] = 0; enemies10[bonusCoins][6] = 50;
			bonusCoins++;
		    } else if (el ==11) {
			mapData[x][y] = 0;
			enemies11[bonusKeys][0] = x;
			enemies11[bonusKeys][1] = y;
			enemies11[bonusKeys][2] = 0; 
			enemies11[bonusKeys][4] = 0; enemies11[bonusKeys][6] = 80;
			bonusKeys++;
		    } else if (el ==12) {
			mapData[x][y] = 0;
			bonusHistory = new int[8];
			bonusHistory[0] = x;
			bonusHistory[1] = y;
			bonusHistory[2] = 0; 
			bonusHistory[4] = 0; bonusHistory[6] = 200;
		    } else if (el ==13) {
			mapData[x][y] = 0;
			bossState = new int[8];
			bossState[0] = x;
			bossState[1] = y;
			bossState[2] = 0; 
			bossState[4] = 0; bossState[6] = 300;
		    } else if (el ==45) {
			mapData[x][y] = 0;
			entriesH[entryCountH][0] = x;
			entriesH[entryCountH][1] = y;
			entriesH[entryCountH][2] = 2;
			entryCountH++;
		    } else if (el ==56) { // moving block, 10 tiles wide from its left end
			int nexty = y;
			if (mapData[x-1][y]!=56) {
			    for (int fill=0; fill<9; fill++) mapData[x+fill+1][nexty] =(byte) 56;
			    blocks[blockCount][0] = x;
			    blocks[blockCount][1] = y;
			    blocks[blockCount][2] = 0;
			    blockCount++;
			}
		    } else if (el ==64) {
			crates[crateCount][0] = x;
			crates[crateCount][1] = y;
			crates[crateCount][2] = 0;
			crateCount++;
		    } else {
			if (GameWorld.stage==1 && el >13 && el <20) {
			    mapData[x][y] = 0;
			    hintIndex = 0;
			    if (GameWorld.creditStep!=100) {
				hints[hintCount][0] = x;
				hints[hintCount][1] = y;
				hints[hintCount][2] = el -13; // hint number
				hintCount++;
			    }
			} 
		    }
		}
	    }
	    if (enemies8!=null) bonusLives = enemies8.length;
	    if (effectStates!=null) bonusBombs = effectStates.length;
	    if (enemies10!=null) bonusCoins = enemies10.length;
	    if (enemies11!=null) bonusKeys = enemies11.length;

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
	if (!dialogOpen && !inputLocked
	    &&frameCount>3
	    && (y <12 || koopaActive)) 
	    for (int i=0; i<hintCount; i++) {
		if (hints[i][0]==x && hints[i][1]==y && hints[i][2] !=0) {
		    if (hintIndex == 0) {
			hintIndex = hints[i][2]%10;
			if (koopaActive && animState!=3)
			    animState = 0;
			hintDelay = 0;
			hintVisible = 1;
			hintMode = 4;
			hintVisible = 1;
			hintString = levelData.getText("MyGame.quide0")+"    ";
			if (y <12)
			    hintString+=levelData.getText("MyGame.quide13");
			else
			    hintString+=levelData.getText("MyGame.quide"+(hintIndex+6));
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
}
