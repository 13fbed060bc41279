package app;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Base game controller: owns the canvas and switches between the game's
 * screens.
 */
public abstract class GameController {

    /**
     * Abstract controller: subclasses supply the screens, and setState decides which one the
     * canvas shows.
     */
    private MIDlet midlet;
    /**
     * Singleton instance.
     */
    public static GameController instance = null;
    public static final byte STATE_NONE = 0;
    public static final byte STATE_INTRO = 1;
    public static final byte STATE_MENU = 2;
    public static final byte STATE_PAUSE = 12;
    public static final byte STATE_GAME_1 = 3;
    public static final byte STATE_GAME_2 = 4;
    public static final byte STATE_OPTIONS = 5;
    public static final byte STATE_HELP = 6;
    public static final byte STATE_RESULT = 7;
    public static final byte STATE_SETTINGS = 11;
    public static final byte STATE_SCORE = 8;
    public static final byte STATE_EXIT = 9;
    public static final byte STATE_CREDITS = 10;
    public static final byte STATE_GAME_OVER = 13;
    public static final byte STATE_WIN = 14;


    private MenuScreen menuScreen;
    private Screen introScreen;
    private Screen scoreScreen;
    private Screen optionsScreen;
    private Screen resultScreen;
    private Screen pauseScreen;
    public Display display = null;
    private int state;
    public static GameCanvas canvas;
    private Thread t;
    protected int frameRate = 18;
    public static ScreenSize screenSize;

    public GameController(MIDlet midlet) {

        this.midlet = midlet;
        canvas = new GameCanvas();

        // Initialises the screen
        GameController.screenSize = new ScreenSize(canvas);

        // Set here so screens created later can reach the controller through instance.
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
        // First start creates the loop thread; a later start only resumes and shows the canvas
        // again.
        if (display == null) {
            canvas.setFrameRate(frameRate);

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

        // Only the first start enters the intro, so a resume after pause keeps the current state.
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
        gameOverScreen = null;
        pauseScreen = null;
        resultScreen = null;
        optionsScreen = null;
        scoreScreen = null;
        introScreen = null;
        display = null;

    }

    private Screen gameOverScreen;

    public void setDisplayable(Displayable d) {
        this.display.setCurrent(d);
    }

    /**
     * Each state drops screens it no longer needs so their images can be collected on low memory.
     */
    public void setState(int state) {
        this.state = state;

        switch (state) {
            case STATE_INTRO:
                introScreen = createIntroScreen();
                canvas.setScreen(introScreen);
                break;
            // Pause unlocks the first option, then falls through to show the menu.
            case STATE_PAUSE:

                if (menuScreen != null) {
                    menuScreen.releaseArrow(0);
                }
                // fall through to show the menu
            case STATE_MENU:
                // The menu is reused if it still exists; otherwise a new one is built.
                if (menuScreen == null) {
                    menuScreen = createMenuScreen();
                    canvas.setScreen(menuScreen);
                } else {
                    menuScreen.reset();
                    canvas.setScreen(menuScreen);
                }

                pauseScreen = null;
                resultScreen = null;
                optionsScreen = null;
                scoreScreen = null;
                introScreen = null;
                gameOverScreen = null;
                break;

            case STATE_GAME_1:
                pauseScreen = null;
                resultScreen = null;
                optionsScreen = null;
                scoreScreen = null;
                introScreen = null;
                menuScreen = null;
                // The other screens are dropped before gc so their memory is freed before the next
                // screen is created.
                System.gc();

                // An existing gameOverScreen is reused, so GAME_2 may show the screen built for
                // GAME_1.
                if (gameOverScreen == null) {
                    gameOverScreen = createGameOverScreen();
                }

                gameOverScreen.showNotify();
                canvas.setScreen(gameOverScreen);
                break;
            case STATE_GAME_2:
                pauseScreen = null;
                resultScreen = null;
                optionsScreen = null;
                scoreScreen = null;
                introScreen = null;
                menuScreen = null;
                System.gc();

                if (gameOverScreen == null) {
                    gameOverScreen = createWinScreen();
                }

                gameOverScreen.showNotify();
                canvas.setScreen(gameOverScreen);
                break;
            case STATE_OPTIONS:
                optionsScreen = createGameScreen();
                canvas.setScreen(optionsScreen);

                pauseScreen = null;
                resultScreen = null;
                scoreScreen = null;
                introScreen = null;
                break;
            case STATE_HELP:
                resultScreen = createResultScreen();
                canvas.setScreen(resultScreen);
                pauseScreen = null;
                optionsScreen = null;
                scoreScreen = null;
                introScreen = null;
                break;
            case STATE_RESULT:
                pauseScreen = createPauseScreen();
                canvas.setScreen(pauseScreen);
                break;
            case STATE_CREDITS:
                introScreen = createSettingsScreen();
                canvas.setScreen(introScreen);
                break;
            case STATE_SETTINGS:
                pauseScreen = createPauseScreen();
                canvas.setScreen(pauseScreen);
                break;
            case STATE_SCORE:
                scoreScreen = createScoreScreen();
                canvas.setScreen(scoreScreen);

                pauseScreen = null;
                resultScreen = null;
                optionsScreen = null;
                introScreen = null;
                break;
            // Resources are released and the screen detached before the MIDlet is destroyed.
            case STATE_EXIT:
                releaseResources();
                canvas.setScreen(null);
                t = null;
                exitApp();
                break;

            case STATE_WIN:
                pauseScreen = null;
                resultScreen = null;
                optionsScreen = null;
                scoreScreen = null;
                introScreen = null;
                menuScreen = null;
                // Unlike GAME_2, always builds a fresh screen.
                gameOverScreen = createWinScreen();
                canvas.setScreen(gameOverScreen);
                break;
            case STATE_GAME_OVER:
                pauseScreen = null;
                resultScreen = null;
                optionsScreen = null;
                scoreScreen = null;
                introScreen = null;
                menuScreen = null;
                gameOverScreen = createGameOverScreen();
                canvas.setScreen(gameOverScreen);
                break;
        } // end switch state for screen disposition

    } // end setState

    public abstract MenuScreen createMenuScreen();

    public abstract Screen createIntroScreen();

    public abstract Screen createSettingsScreen();

    public abstract Screen createGameScreen();

    public abstract Screen createScoreScreen();

    public abstract Screen createResultScreen();

    public abstract Screen createPauseScreen();

    public abstract Screen createHelpScreen();

    public abstract Screen createGameOverScreen();

    public abstract Screen createWinScreen();

    public abstract void releaseResources();

    public abstract void unloadResources();
}
