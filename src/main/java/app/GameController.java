/*
 * Owns the MIDlet, the shared GameCanvas with its loop thread, and the mapping from state codes to
 * screens. Subclasses supply each screen and the save logic through the abstract methods. On the
 * first call, startApp starts the loop, shows the canvas and enters the intro. Screens then call
 * setState on GameController.instance to move on. setState builds or reuses the matching screen,
 * hands it to the canvas and nulls the fields of screens it no longer needs. pauseApp and later
 * startApp calls pause and resume the loop through the canvas.
 */
package app;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Base game controller: owns the canvas and switches between the game's
 * screens.
 */
public abstract class GameController {

    private MIDlet midlet;
    /**
     * Singleton instance.
     */
    public static GameController instance = null;
    /**
     * These are the codes passed to setState. The numbers are not in declaration order, and a code
     * setState has no case for is only stored.
     */
    public static final byte STATE_NONE = 0;
    public static final byte STATE_INTRO = 1;
    public static final byte STATE_MENU = 2;
    public static final byte STATE_PAUSE = 12;
    public static final byte STATE_CONTINUE_1 = 3;
    public static final byte STATE_CONTINUE_2 = 4;
    public static final byte STATE_HELP = 5;
    public static final byte STATE_OPTIONS = 6;
    public static final byte STATE_SCORES = 7;
    public static final byte STATE_SETTINGS = 11;
    public static final byte STATE_ABOUT = 8;
    public static final byte STATE_EXIT = 9;
    public static final byte STATE_OUTRO = 10;
    public static final byte STATE_NEW_GAME_1 = 13;
    public static final byte STATE_NEW_GAME_2 = 14;


    private MenuScreen menuScreen;
    private Screen introScreen;
    private Screen aboutScreen;
    private Screen helpScreen;
    private Screen optionsScreen;
    private Screen scoresScreen;
    /**
     * Stays null until the first startApp. startApp uses null to tell a first start from a resume,
     * and setDisplayable needs it set.
     */
    public Display display = null;
    private int state;
    /**
     * Static so screens can reach the canvas, for example for getGameAction in their key handling.
     */
    public static GameCanvas canvas;
    private Thread t;
    /**
     * Handed to setFrameRate on the first start: 18 gives a 55 ms frame. A subclass can change it
     * before startApp.
     */
    protected int frameRate = 18;
    public static ScreenSize screenSize;

    public GameController(MIDlet midlet) {

        this.midlet = midlet;
        // The canvas is built before ScreenSize because ScreenSize reads the canvas width and
        // height.
        canvas = new GameCanvas();

        // Initialises the screen
        GameController.screenSize = new ScreenSize(canvas);

        // The newest controller becomes instance, through which screens call setState.
        GameController.instance = this;
        this.state = STATE_NONE;
    }

    /**
     * Ends the application.
     */
    public final void exitApp() {
        midlet.notifyDestroyed();

    }

    public void startApp() {
        if (display == null) {
            // The frame rate is set before the thread starts, so the first pass already uses it.
            canvas.setFrameRate(frameRate);

            // The loop starts paused, because the canvas constructor sets paused. It does no
            // updates until a screen is set or the canvas is shown.
            t = new Thread(canvas);
            t.start();
            display = Display.getDisplay(midlet);
            display.setCurrent(canvas);
        } else {

            // start app after pause. The canvas is set again only if it is no longer current: a
            // host that hides the current canvas when it is set again would pause the loop.
            canvas.showNotify();
            if (display.getCurrent() != canvas)
                display.setCurrent(canvas);
        }

        // Only the first start enters the intro. A resume keeps the current state and screen.
        if (state == STATE_NONE) {
            setState(STATE_INTRO);
        }
    }

    public void pauseApp() {
        if (canvas != null) {
            canvas.hideNotify(); // calls hideNotify() of screen.
        }
    }

    /**
     * Clears out all the screens.
     */
    public void clearScreens(boolean systemShutdown) {
        menuScreen = null;
        gameScreen = null;
        scoresScreen = null;
        optionsScreen = null;
        helpScreen = null;
        aboutScreen = null;
        introScreen = null;
        // With display cleared, the next startApp takes its first-start branch again.
        display = null;

    }

    private Screen gameScreen;

    public void setDisplayable(Displayable d) {
        // Only valid after startApp, since display is null before it.
        this.display.setCurrent(d);
    }

    public void setState(int state) {
        this.state = state;

        // Each case builds or reuses the screen for the new state, gives it to the canvas, and
        // nulls screen fields this class no longer needs to hold.
        switch (state) {
            case STATE_INTRO:
                introScreen = createIntroScreen();
                canvas.setScreen(introScreen);
                break;
            // Pause disables the first mode's Continue, then falls through to show the menu.
            case STATE_PAUSE:

                if (menuScreen != null) {
                    menuScreen.disableContinue(0);
                }
                // fall through to show the menu
            case STATE_MENU:
                // The menu is built once and kept while help, options, about or scores are shown.
                // Coming back calls reset instead of rebuilding.
                if (menuScreen == null) {
                    menuScreen = createMenuScreen();
                    canvas.setScreen(menuScreen);
                } else {
                    menuScreen.reset();
                    canvas.setScreen(menuScreen);
                }

                scoresScreen = null;
                optionsScreen = null;
                helpScreen = null;
                aboutScreen = null;
                introScreen = null;
                gameScreen = null;
                break;

            case STATE_CONTINUE_1:
                scoresScreen = null;
                optionsScreen = null;
                helpScreen = null;
                aboutScreen = null;
                introScreen = null;
                menuScreen = null;
                // System.gc only requests a collection. It is asked for here after the menu
                // screens are dropped and before a game screen may be built.
                System.gc();

                // An existing gameScreen is reused, so CONTINUE_2 may show the screen built for
                // CONTINUE_1.
                if (gameScreen == null) {
                    gameScreen = createMode1Screen();
                }

                gameScreen.showNotify();
                canvas.setScreen(gameScreen);
                break;
            case STATE_CONTINUE_2:
                scoresScreen = null;
                optionsScreen = null;
                helpScreen = null;
                aboutScreen = null;
                introScreen = null;
                menuScreen = null;
                System.gc();

                if (gameScreen == null) {
                    gameScreen = createMode2Screen();
                }

                gameScreen.showNotify();
                canvas.setScreen(gameScreen);
                break;
            case STATE_HELP:
                helpScreen = createHelpScreen();
                canvas.setScreen(helpScreen);

                scoresScreen = null;
                optionsScreen = null;
                aboutScreen = null;
                introScreen = null;
                break;
            case STATE_OPTIONS:
                optionsScreen = createOptionsScreen();
                canvas.setScreen(optionsScreen);
                scoresScreen = null;
                helpScreen = null;
                aboutScreen = null;
                introScreen = null;
                break;
            case STATE_SCORES:
                // Scores and settings both build the scores screen and leave the other screen
                // fields as they are.
                scoresScreen = createScoresScreen();
                canvas.setScreen(scoresScreen);
                break;
            case STATE_OUTRO:
                introScreen = createOutroScreen();
                canvas.setScreen(introScreen);
                break;
            case STATE_SETTINGS:
                scoresScreen = createScoresScreen();
                canvas.setScreen(scoresScreen);
                break;
            case STATE_ABOUT:
                aboutScreen = createAboutScreen();
                canvas.setScreen(aboutScreen);

                scoresScreen = null;
                optionsScreen = null;
                helpScreen = null;
                introScreen = null;
                break;
            case STATE_EXIT:
                // Exit saves first, then clears the canvas screen so the loop stops forwarding
                // events, and finally tells the MIDlet it is destroyed.
                saveGame();
                canvas.setScreen(null);
                t = null;
                exitApp();
                break;

            case STATE_NEW_GAME_2:
                scoresScreen = null;
                optionsScreen = null;
                helpScreen = null;
                aboutScreen = null;
                introScreen = null;
                menuScreen = null;
                // Unlike CONTINUE_2, always builds a fresh screen.
                gameScreen = createMode2Screen();
                canvas.setScreen(gameScreen);
                break;
            case STATE_NEW_GAME_1:
                scoresScreen = null;
                optionsScreen = null;
                helpScreen = null;
                aboutScreen = null;
                introScreen = null;
                menuScreen = null;
                // Like NEW_GAME_2, a fresh mode-1 screen replaces any kept game screen, so a later
                // CONTINUE_1 resumes this one.
                gameScreen = createMode1Screen();
                canvas.setScreen(gameScreen);
                break;
        } // end switch state for screen disposition

    } // end setState

    /**
     * setState calls these hooks each time their state is entered. The exceptions are the menu and
     * the continue states, whose kept screens it reuses.
     */
    public abstract MenuScreen createMenuScreen();

    public abstract Screen createIntroScreen();

    public abstract Screen createOutroScreen();

    public abstract Screen createHelpScreen();

    public abstract Screen createAboutScreen();

    public abstract Screen createOptionsScreen();

    public abstract Screen createScoresScreen();

    public abstract Screen createMode1Screen();

    public abstract Screen createMode2Screen();

    /**
     * saveGame runs on STATE_EXIT before the app ends. loadSavedGame is not called in this class.
     */
    public abstract void saveGame();

    public abstract void loadSavedGame();
}
