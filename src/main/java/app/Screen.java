/*
 * Contract the canvas uses to forward update ticks, painting, key events and visibility changes to
 * the active screen.
 */
package app;

import javax.microedition.lcdui.Graphics;

public interface Screen {

    public void update(long i);

    public void paint(Graphics g);

    public void keyPressed(int k);

    public void keyReleased(int k);

    public void keyRepeated(int k);

    public void hideNotify();

    public void showNotify();
}
