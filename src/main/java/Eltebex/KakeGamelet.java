/*
 * Opens the record store on construction, seeds fifteen default records on first run, and then
 * serves screens on request. Help, about, scores and options share one lazily drawn backdrop
 * image. The two game-mode screens discard that image along with its tile images, so it is rebuilt
 * on the next visit. The mode screens build a GameWorld for mode 1 or 2 and remember the mode in
 * gameMode, which saveGame and loadSavedGame use to pick that mode's records. The sound flag in
 * record 1 is read by the menu and both mode screens and written by OptionScreen.
 */
package Eltebex;

import app.Screen;
import app.ScreenSize;
import app.GameController;
import app.MusicPlayer;
import app.RecordSlots;
import app.MenuScreen;
import app.SlideShow;
import app.TextScreen;
import app.util.GraphicsUtil;
import app.util.LevelData;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Builds each screen for the controller and keeps scores, settings and saved games in the record
 * store "eltebex".
 */
public class KakeGamelet extends GameController
{

    /**
     * Set by the two mode screens and cleared by createMenuScreen; saveGame writes nothing while
     * it is null, and createOptionsScreen passes it on as it is.
     */
    GameWorld gameScreen=null;
    RecordSlots recordSlots=null;
    MenuScreen menuScreen=null;
    MusicPlayer soundPlayer=null;
    LevelData strings = new LevelData("/game.properties");
    /**
     * 1 or 2, set by the mode screens; mode 1 saves to records 12 and 14, mode 2 to records 13 and
     * 15.
     */
    int gameMode;
    public static int mode;
	public static int subMode;
    Image backgroundImage;
    Graphics imageGraphics;
	
	Image[] backgroundImages;
    public KakeGamelet(MIDlet midlet){
    	super(midlet);
        mode=1;
        // On first run the store is created, opened and then filled by initSaveData, so the
        // records exist before the menu reads records 1, 12 and 13.
        if(recordExists("eltebex")){
			recordSlots=new RecordSlots("eltebex");
		}else{
			RecordSlots.createRecordStore("eltebex");
			recordSlots=new RecordSlots("eltebex");
			initSaveData();
		}
		frameRate=16;
    }
	
	public Screen createIntroScreen(){
		String images[]={"/logo1.png","/logo2.png","/title.png","/start.png"};
		return new SlideShow(images,false);
	}

	public Screen createOutroScreen(){
		String images[]={"/title.png"};
		return new SlideShow(images,true);
	}
	
	/**
	 * Record 1 field "0" means sound on, so music restarts. A record of "000000" in 12 or 13 marks
	 * that mode as having no saved game, and that mode's Continue is disabled or enabled from it.
	 */
	public MenuScreen createMenuScreen(){
		// Dropping the game here makes a later saveGame do nothing, and makes the options screen
		// keep the world it had before.
		gameScreen=null;
		menuScreen=new MenuScreen(null);
		byte[] bt=recordSlots.read(1);
		String soundStr=new String(bt,0,bt.length);
		String t=GraphicsUtil.getField(soundStr,1);
		if(t.equals("0")){
			// Any player still running is stopped before the menu track is fetched and started.
			if(MusicPlayer.getInstance(-1)!=null)
				MusicPlayer.getInstance(-1).stop(1);
			soundPlayer=MusicPlayer.getInstance(MusicPlayer.TRACK_MENU);
			soundPlayer.play(50);
		}
		bt=recordSlots.read(12);
		String slotStr=new String(bt,0,bt.length);
		if(slotStr.equals("000000"))
			menuScreen.disableContinue(0);
		else
			menuScreen.enableContinue(0);
		bt=recordSlots.read(13);
		slotStr=new String(bt,0,bt.length);
			if(slotStr.equals("000000"))
			menuScreen.disableContinue(1);
			else
		menuScreen.enableContinue(1);
		return menuScreen;
	}
	
	public Screen createHelpScreen(){
		// The backdrop is drawn once and kept until a mode screen clears it; renderBackground
		// needs imageGraphics set first and returns the same image.
		if(backgroundImage==null){
			backgroundImage=Image.createImage(ScreenSize.width,ScreenSize.height);
			imageGraphics=backgroundImage.getGraphics();
			backgroundImage=renderBackground();
		}
		Screen helpScreen=null;
		helpScreen=new TextScreen( "\u5e2e\u52a9",
		"\u6570\u5b572/\u5bfc\u822a\u952e\u4e0a\uff0d\u8df3\u8dc3~\u6570\u5b571\uff0d\u5411\u5de6\u4e0a\u8df3~\u6570\u5b573\uff0d\u5411\u53f3\u4e0a\u8df3~\u6570\u5b57\u952e4/\u5bfc\u822a\u952e\u5de6-\u5de6\u8d70~\u6570\u5b57\u952e6/\u5bfc\u822a\u952e\u53f3\uff0d\u53f3\u8d70~\u6570\u5b57\u952e5/\u786e\u5b9a\u952e-\u653b\u51fb~\u6570\u5b57\u952e0\uff0d\u7d27\u6025\u56de\u907f~*\u952e\uff0d\u62c9\u52a8\u673a\u5173~#\u952e\uff0d\u6280\u80fd\u4f7f\u7528~\u53f3\u8f6f\u952e\uff0d\u6682\u505c",
		backgroundImage);
		return helpScreen;
	}
	
public Screen createAboutScreen(){
		if(backgroundImage==null){
			backgroundImage=Image.createImage(ScreenSize.width,ScreenSize.height);
			imageGraphics=backgroundImage.getGraphics();
			backgroundImage=renderBackground();
		}
		Screen aboutScreen=null;
		aboutScreen=new TextScreen( "\u5173\u4e8e",
		"\u5f81\u9014\u4e4b\u738b\u8005\u5f52\u6765~\u53d1\u884c\u5546:\u661f\u6cb3\u4e92\u52a8~010-55501234~service@publisher.example~www.publisher.example~\u5f00\u53d1\u5546:\u84dd\u5c71\u5de5\u4f5c\u5ba4",
		backgroundImage);
		return aboutScreen;
	}


	public Screen createScoresScreen(){
		if(backgroundImage==null){
			backgroundImage=Image.createImage(ScreenSize.width,ScreenSize.height);
			imageGraphics=backgroundImage.getGraphics();
			backgroundImage=renderBackground();
		}
		String content=strings.get("MyGamelet.scoreName1");
		String bufferStr;
		String[] recordItems=new String[10];
		// Records 2 to 11 become recordItems 0 to 9.
		for(int i=0;i<10;i++){
			 byte[] bt=recordSlots.read(i+2);
			 bufferStr=new String(bt,0,bt.length);
			recordItems[i]=bufferStr;
		}	
		// Ranks restart after the fifth entry, and the second heading is inserted there. For
		// example, i = 7 gives index 7 + 1 - 5 = 3. Each line shows fields 1 and 2 of its record.
		for(int i=0;i<10;i++){
			int index=i+1;
			if(i>4)
				 index=i+1-5;
			content=content+index+"   "+(GraphicsUtil.getField(recordItems[i],1)+"   "+GraphicsUtil.getField(recordItems[i],2)+"~");
			if(i==4)
				content=content+strings.get("MyGamelet.scoreName2");
		}
		Screen scoresScreen=new TextScreen( strings.get("MyGamelet.score"),content,backgroundImage);
		return scoresScreen;
	}

	
	

	public Image renderBackground(){
		imageGraphics.setColor(57,38,16);
		imageGraphics.fillRect(0,0,ScreenSize.width,ScreenSize.height);
		// Tile images load on first use and are loaded again after a mode screen clears them.
		if(backgroundImages==null)
			loadMenuImages();
		// width / 45 + 1 tiles run along both edges, alternating images 2 and 3. For width 176
		// that is 3 + 1 = 4 tiles, at x 0, 45, 90 and 135.
		for(int i=0;i<(ScreenSize.width/45+1);i++){
		 if(i%2==0){
			imageGraphics.drawImage(backgroundImages[2],i*45,0,Graphics.TOP|Graphics.LEFT);
			imageGraphics.drawImage(backgroundImages[2],i*45,ScreenSize.height,Graphics.BOTTOM | Graphics.LEFT);
		 }
		 else{
			imageGraphics.drawImage(backgroundImages[3],i*45,0,Graphics.TOP|Graphics.LEFT);
			imageGraphics.drawImage(backgroundImages[3],i*45,ScreenSize.height,Graphics.BOTTOM | Graphics.LEFT);
		 }
		 
		}
		// Draws image 0 below the top edge and image 1 above the bottom edge, each 35 pixels in,
		// once every 2 pixels; width 176 gives 88 copies from x 0 to 174.
		for(int i=0;i<(ScreenSize.width/2);i++){
			imageGraphics.drawImage(backgroundImages[0],i*2,35,Graphics.TOP|Graphics.LEFT);
			imageGraphics.drawImage(backgroundImages[1],i*2,ScreenSize.height-35,Graphics.BOTTOM | Graphics.LEFT);
		}
		return backgroundImage;
	}


	public Screen createMode1Screen(){
		gameMode=1;
		gameScreen=new GameWorld(1,recordSlots,strings);
		byte bt[]=recordSlots.read(1);
		String setupName=new String(bt,0,bt.length);
		String sound=GraphicsUtil.getField(setupName,1);
		// musicOn is only set to true here, when field 1 of record 1 is "0".
		if(sound.equals("0"))
		gameScreen.musicOn=true;
		gameScreen.setRound(1);
		// Clearing the cache frees the backdrop during play; the next help, about, scores or
		// options screen builds it again.
		backgroundImage=null;
		backgroundImages=null;
		return gameScreen;
	}
	
	public Screen createMode2Screen(){
		gameMode=2;
		gameScreen=new GameWorld(2,recordSlots,strings);
		byte soundByte[]=recordSlots.read(1);
		String sound=GraphicsUtil.getField(new String(soundByte,0,soundByte.length),1);
		if(sound.equals("0"))
		gameScreen.musicOn=true;
		gameScreen.setRound(1);
		backgroundImage=null;
		backgroundImages=null;
		return gameScreen;
	}
	
	public Screen createOptionsScreen(){
		if(backgroundImage==null){
			backgroundImage=Image.createImage(ScreenSize.width,ScreenSize.height);
			imageGraphics=backgroundImage.getGraphics();
			backgroundImage=renderBackground();
		}
		OptionScreen opScreen=new OptionScreen(backgroundImage);
		// gameScreen may be null here after a return to the menu.
		opScreen.init(recordSlots,strings,gameScreen);
		return opScreen;
	}


	public void saveGame()
	{
     byte[] bt;
		
		// Only a live game is saved: nothing happens if there is no game, or if the game is
		// finished or ended.
		if(gameScreen!=null&&!gameScreen.finished&&!gameScreen.gameEnded){
			bt=gameScreen.roundText().getBytes();
			// 14 + gameMode - 1 gives record 14 for mode 1 and record 15 for mode 2; the state
			// then goes to record 12 or 13.
			recordSlots.write(14+gameMode-1,bt,0,bt.length);
			bt=gameScreen.serializeState();
			if(gameMode==1){
				recordSlots.write(12,bt,0,bt.length);
			}else{
				recordSlots.write(13,bt,0,bt.length);
			}
		}
	}

	public void loadSavedGame()
	 {
				 byte[] bt=null;
		if(gameMode==1){
			bt=recordSlots.read(12);
		}else{
			bt=recordSlots.read(13);
		}
		// "000000" is the no-save marker written by initSaveData, so a slot that was never saved
		// is left alone. gameScreen must already exist, so a mode screen has to be created before
		// this runs.
		if(!new String(bt).equals("000000")){
			gameScreen.deserializeState(bt);
		}
	}
	

	public boolean recordExists(String recordName){
		boolean result=true;
		RecordStore rs=null;
		try{
			// Opening without permission to create tells whether the store exists: a missing store
			// gives false, and any other failure leaves the answer true.
			rs=RecordStore.openRecordStore(recordName,false);
		}catch(RecordStoreNotFoundException e){
			result=false;
		}catch(Exception e){
		}finally{
			try{
				// When the open failed, rs is still null, so this close throws and the empty catch
				// absorbs it.
				rs.closeRecordStore();
			}catch(Exception e){
			}
		}
		return result;
	}
	
	// records: 1 settings, 2-11 high scores, 12-13 saved game state, 14-15 saved round
	public void initSaveData(){
		byte[] bt;
		String body=null;
		// Writes fifteen records in the order of the layout above: settings with sound flag "1",
		// so music starts off; ten score rows; two "000000" no-save markers; and two round values
		// of "1".
		body="[1]"+"[1]";
		bt= body.getBytes();
		recordSlots.write(bt,0,bt.length);
		for(int i=0;i<10;i++){
			body="[000000]"+"[2008/03/01]";
			bt=body.getBytes();
			recordSlots.write(bt,0,bt.length);	
		}
		body="000000";
		bt=body.getBytes();
		recordSlots.write(bt,0,bt.length);
		body="000000";
		bt=body.getBytes();
		recordSlots.write(bt,0,bt.length);
		body="1";
		bt=body.getBytes();
		recordSlots.write(bt,0,bt.length);
		body="1";
		bt=body.getBytes();
		recordSlots.write(bt,0,bt.length);
	}
	
	public void loadMenuImages(){
		 try
		  {
			backgroundImages=new Image[5];
			// Indices 4 down to 1 load with the flag false and index 0 with true, all from the
			// same file; renderBackground uses only indices 0 to 3.
			for(int i=4;i>0;i--){
				 backgroundImages[i]=GraphicsUtil.loadImage("/load-start.bin",false);
			}
			backgroundImages[0]=GraphicsUtil.loadImage("/load-start.bin",true);
			backgroundImages[4]=null;
		  }
		  catch(Exception e)
		  {
		   e.printStackTrace();
		   System.out.println("loadLoadMenuImage Err!");
		  }
	}


    
}
