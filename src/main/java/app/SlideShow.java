/*
 * Shows a fixed sequence of images, each for 2000 ms of update time, on a white background. When
 * the time runs out it calls finish, which sets the controller to STATE_EXIT or STATE_MENU. Timing
 * depends only on the delta passed to update, and paint just draws the current image centered.
 */
package app;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SlideShow implements Screen {

    private Image currentImage;
    private Image[] images;
    private int frameCount, frameIndex;
    private int x, y, width, height;
    private final long slideDuration = 2000;
    private long remainingTime;
    private long totalTime = 0;
    private long frameLastTime;
    private boolean exitWhenFinished;

    public SlideShow(String imgPaths[], boolean exitAtEnd) {
        frameIndex = 0;
        exitWhenFinished = exitAtEnd;
        try {
            if (imgPaths != null) {
                frameCount = imgPaths.length;
                // Three paths give 6000 ms in total.
                totalTime = slideDuration * frameCount;
                remainingTime = totalTime;
                frameLastTime = 0;
                images = new Image[frameCount];
                for (int i = 0; i < frameCount; i++) {
                    images[i] = Image.createImage(imgPaths[i]);

                }
            } else {
                // Without paths the show finishes at once, switching state from inside the
                // constructor.
                finish();
            }
        } catch (IOException ex) {
            System.out.println(this.getClass().getName());
            ex.printStackTrace();
        }
        if (images != null) {
            currentImage = images[frameIndex];
        }

    }

    public void update(long delta) {
        remainingTime -= delta;
        frameLastTime += delta;
        // advance to the next slide once the current one has been shown long enough
        if (frameLastTime >= slideDuration)
        {
            // Past the last slide the index stays on it until remainingTime runs out.
            frameIndex++;
            if (frameIndex >= frameCount) {
                frameIndex = frameCount - 1;
            }

            if (images != null) {
                currentImage = images[frameIndex];
            }

            // The timer is reset to 0 rather than reduced by 2000, so time past the mark is
            // dropped. At 55 ms per update a slide changes after 37 updates, at 2035 ms, losing 35
            // ms.
            frameLastTime = 0;
        }

        // remainingTime is counted on its own, so the show ends at the total time even if the last
        // slide has had less than 2000 ms.
        if (remainingTime <= 0) {
            finish();
        }
    }

    public void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
        g.drawImage(currentImage, ScreenSize.centerX, ScreenSize.centerY, Graphics.HCENTER | Graphics.VCENTER);
    }

    public void keyPressed(int keyCode) {
    }

    public void keyReleased(int keyCode) {
    }

    public void keyRepeated(int keyCode) {
    }

    public void finish() {
        images = null;
        currentImage = null;
        if (exitWhenFinished) {
            GameController.instance.setState(GameController.STATE_EXIT);
        } else {
            GameController.instance.setState(GameController.STATE_MENU);
        }

    }

    public void showNotify() {
    }

    public void hideNotify() {
    }
}
