/*
 * Shows a one-item sound toggle over the shared backdrop and stores the choice in record 1.
 * keyPressed only raises flags, and update consumes them once per tick. update moves the
 * selection, turns a select into pendingAction, applies it by swapping the label and starting or
 * stopping music, and then clears the flags. The label shown is itself the state, and saveOption
 * turns it back into the "0" or "1" flag when the screen is left.
 */
package Eltebex;

import app.Screen;
import app.ScreenSize;
import app.GameController;
import app.MusicPlayer;
import app.RecordSlots;
import app.util.GraphicsUtil;
import app.util.LevelData;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class OptionScreen implements Screen{
    GameController navigator;
    RecordSlots recorder;
	GameWorld world;
	LevelData strings;
	Font font;
	private Image background;
	private final int normalColor=0xfdc501;
    private final int shadowColor=0x55c501;
    private final int selectedColor=0xff0000;
    private String[] itemLabels;
    /**
     * -1 means nothing is pending; otherwise it holds the index chosen by the last select until
     * the same update applies it.
     */
    private int pendingAction;
    private int selectedIndex;
	/**
	 * Index 0 is the sound-on label and index 1 the sound-off label, matching the stored flag
	 * values 0 and 1 that loadOption uses as an index.
	 */
	private final String[] optionLabels = new String[2];
    /**
     * Set by keyPressed and reset at every update, so several presses between two updates count as
     * one.
     */
    boolean upPressed,downPressed;
    boolean selectPressed;
    
    public OptionScreen(Image bg){
		background=bg;
    font=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL);
    }
    
	public void init(RecordSlots r,LevelData s,GameWorld gs){
		recorder=r;
		strings=s;
		// A null world keeps whatever world was set earlier.
		if(gs!=null)
			world=gs;
		optionLabels[0]=strings.get("MyOption.soundOn");
        optionLabels[1]=strings.get("MyOption.soundOff");
        selectedIndex=0;
        pendingAction=-1;
        itemLabels=new String[1];
        selectPressed=downPressed=upPressed=false;
        navigator=GameController.instance;
        itemLabels[0]=optionLabels[0];
        // Must follow the optionLabels assignments, since it picks one of them by the stored flag.
        loadOption();
	}
	
	public void update(long l){
		if(pendingAction<0){
			// The selection wraps at both ends; with the single item here, up or down leaves it at
			// 0.
			if(upPressed)
                selectedIndex=selectedIndex<=0?(itemLabels.length-1):(selectedIndex-1);
            if(downPressed)
                selectedIndex=selectedIndex>=(itemLabels.length-1)?0:(selectedIndex+1);
            if(selectPressed)
                pendingAction=selectedIndex;
        }
        selectPressed=downPressed=upPressed=false;
        switch(pendingAction){
		case 0:
			pendingAction=-1;
			// Comparing references works because itemLabels[0] is only ever assigned an element of
			// optionLabels.
			if(itemLabels[0]==optionLabels[0]){
				itemLabels[0]=optionLabels[1];
				// Turning sound off stops whatever player exists. Turning it on starts the menu
				// track and marks the current world, if any, as having music.
				if(MusicPlayer.getInstance(-1)!=null)
					MusicPlayer.getInstance(-1).stop(0);
			}else{
				itemLabels[0]=optionLabels[0];
				MusicPlayer p=MusicPlayer.getInstance(MusicPlayer.TRACK_MENU);
				p.play(50);
				if(world!=null)
				world.musicOn=true;
			}
			break;
		}
	}

	public void paint(Graphics g){
		g.setColor(57,38,16);
	    if(background==null)
	       g.fillRect(0,0,ScreenSize.width,ScreenSize.height);
	    else
	       g.drawImage(background,ScreenSize.centerX,ScreenSize.centerY,Graphics.VCENTER|Graphics.HCENTER);
	    int offset=0;
	    g.setColor(0xc39a69);
	    g.setFont(font);
	    g.drawString(strings.get("MyOption.optionTitle"), GameController.screenSize.centerX, 5, Graphics.TOP|Graphics.HCENTER);
		g.drawString(strings.get("MyOption.back"),ScreenSize.width-5,ScreenSize.height-5,Graphics.RIGHT|Graphics.BOTTOM);
        g.drawString(strings.get("MyOption.set"), 8,ScreenSize.height-5,Graphics.LEFT|Graphics.BOTTOM);
       // Rows start a quarter of the way down and are three quarters of the height divided by five
       // apart: height 208 gives row 0 at y 52 and a step of 208 * 3 / 4 / 5 = 31.
       offset= ScreenSize.height*3/4/5;
        for(int i=0;i<itemLabels.length;i++)
        {
		    String showStr=itemLabels[i];
            int y=ScreenSize.height/4+i*offset;
            int color=(i == selectedIndex) ? selectedColor : normalColor;
            GraphicsUtil.drawOutlinedText(g,showStr,GameController.screenSize.centerX,y,Graphics.HCENTER | Graphics.TOP,color,shadowColor);
        }        
	}

	public void showNotify(){
	}

	public void hideNotify(){
	}

    public void keyPressed(int keycode)
    {
     switch(keycode)
 		{
 		    // save the setting and leave the screen
 		    case -22:
 		    case -7:
             case 22:
         	    saveOption();
         	    navigator.setState(GameController.STATE_MENU);
         	    break;
 	        // select the current item
 	        case -21:
 	        case -6:
 	        case 21:
 		    selectPressed =true;
 		    break;
 		default:
 	 	    // Other keys go through the canvas game-action mapping, where left acts like up and
 	 	    // right like down; with one row, either one only wraps the selection.
 	 	    switch(GameController.canvas.getGameAction(keycode))
 	 	    {
 	 		   case Canvas.UP:
 	 		   case Canvas.LEFT:
 	 			   upPressed=true;
 	 			   break;
 	 		   case Canvas.DOWN:
 	 		   case Canvas.RIGHT:
  			   downPressed=true;
 	 			   break;
 	 		   case Canvas.FIRE:
 	 			   selectPressed=true;
 	 	    }
 		}
    }

	public void keyReleased(int keycode){
	}

	public void keyRepeated(int keycode){}   
    public void saveOption(){
        String soundOption=null;
        String setupName=null;
        // Either equals or == would match here, since the label is always one of the two
        // optionLabels.
        if (itemLabels[0].equals(optionLabels[0]))
        	soundOption="0";
        else
        	soundOption="1";
        // The second field is always "1", so the first field alone carries the choice; this is the
        // record the menu and the mode screens read.
        setupName="["+soundOption+"]"+"[1]";
        byte bt[]= setupName.getBytes();
        recorder.write(1,bt,0,bt.length);
    }
    
    public void loadOption(){
        byte bt[]=recorder.read(1);
        String strSet=new String(bt,0,bt.length);
        String fieldSet=GraphicsUtil.getField(strSet,1);
        // The field must parse to 0 or 1; anything else makes parseInt or the array index throw.
        itemLabels[0]=optionLabels[Integer.parseInt(fieldSet)];
    }

    public void showNotify2(){
			
	}
}
