/*
 * Runs the game as a MIDlet by handing each lifecycle call to a KakeGamelet built in the
 * constructor; exitGame uses the stored instance to tear the controller down and then tell the
 * platform the MIDlet is finished.
 */
package Eltebex;

import app.GameController;

import javax.microedition.midlet.MIDlet;

public class Kake2Midlet extends MIDlet
{
    static Kake2Midlet instance;
    GameController game = null;
    public Kake2Midlet()
    {
        instance = this;
        game = new KakeGamelet(this);
    }
    
    protected void startApp()
    {
        game.startApp();
    }
    
    protected void pauseApp()
    {
        game.pauseApp();
    }
    
    protected void destroyApp(boolean unconditional)
    {
        game.clearScreens(unconditional);
        game = null;
    }
    
    public static void exitGame()
    {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
