/*
 * Runs the game loop on its own thread and forwards update, paint and key events to the current
 * Screen, when one is set. Each unpaused pass of run calls update with a measured delta, queues a
 * repaint, and sleeps out the rest of frameDelay. paused is set by hideNotify and setScreen and
 * cleared by setScreen, showNotify and resume. run returns only once dead is true.
 */
package app;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas implements Runnable {

    private long frameDelay = 0;
    private long updateTime = 0;
    private long delta = 0;
    private long sleepTime = 0;
    private Screen ui;
    private boolean hasScreen;
    protected volatile boolean paused;
    protected boolean dead = false;
    protected boolean repaintScreen;

    public GameCanvas() {
        super();
        paused = true;
        hasScreen = false;
    }

    public void setFrameRate(int fps) {
        // Integer ms per frame: 18 fps gives 1000 / 18 = 55. An fps of 0 throws
        // ArithmeticException.
        frameDelay = 1000 / fps;
    }

    public void setScreen(Screen ui) {
        // Pausing first makes passes that start during the switch skip update. The swap runs under
        // the canvas lock, and the loop always resumes afterwards, even when null clears the
        // screen.
        paused = true;
        synchronized (this) {
            if (ui != null) {
                this.ui = ui;
                hasScreen = true;
            } else {
                hasScreen = false;
            }
        }
        paused = false;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    protected void update(long elapsed) {
        if (hasScreen) {
            ui.update(elapsed);
        }
    }

    protected void paint(Graphics g) {
        if (hasScreen) {
            ui.paint(g);
        }
    }

    protected void keyPressed(int keyCode) {
        if (hasScreen) {
            ui.keyPressed(keyCode);
        }
    }

    protected void keyRepeated(int keyCode) {
        if (hasScreen) {
            ui.keyRepeated(keyCode);
        }
    }

    protected void keyReleased(int keyCode) {
        if (hasScreen) {
            ui.keyReleased(keyCode);
        }
    }

    protected void whilePaused() {
    }

    protected void showNotify() {
        resume();
    }

    protected void hideNotify() {
        paused = true;
        if (hasScreen) {
            ui.hideNotify();
        }
    }

    public void run() {
        long lastTime = System.currentTimeMillis();
        updateTime = 0;
        delta = 0;
        sleepTime = 0;
        while (!dead) {
            try {
                // While paused, a pass only calls the whilePaused hook, which does nothing here,
                // and loops back at once.
                if (paused) {
                    whilePaused();
                } else {
                    long start = System.currentTimeMillis();
                    update(delta);
                    // repaint
                    if (!dead && isShown()) {
                        repaint();
                    }

                    // sync to framerate
                    updateTime = System.currentTimeMillis() - start;
                    // With frameDelay 55 and a 20 ms update the loop sleeps 35 ms. A 60 ms update
                    // gives -5, which is raised to 3. While frameDelay is still 0, every sleep is
                    // 3.
                    sleepTime = frameDelay - updateTime;
                    if (sleepTime < 3) {
                        // be nice, give up some CPU
                        sleepTime = 3;
                    }
                    Thread.sleep(sleepTime);

                    // measure
                    long afterTime = start;
                    // delta spans the previous pass's start to this pass's start, sleep included,
                    // and is used by the next update. The first two updates get about 0, and after
                    // a pause the span includes the paused time.
                    delta = afterTime - lastTime;
                    lastTime = afterTime;
                }
            } catch (Exception ex) {
                // Any exception, including one from update or an interrupted sleep, is printed and
                // the loop carries on.
                System.out.println(this.getClass().getName());
                ex.printStackTrace();
            }
        }
    }
}
