// Stands in for the Nokia UI API type com.nokia.mid.ui.DirectGraphics, over MIDP 2.0. Only the
// horizontal flip, the one manipulation the game uses, is supported.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {

    public static final int FLIP_HORIZONTAL = 8192;

    private Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    /**
     * Draws img at (x, y) with the given anchor; manipulation 0 draws it as it is,
     * FLIP_HORIZONTAL mirrors it left to right. Any other manipulation is refused.
     */
    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        int transform;
        if (manipulation == 0) {
            transform = Sprite.TRANS_NONE;
        } else if (manipulation == FLIP_HORIZONTAL) {
            transform = Sprite.TRANS_MIRROR;
        } else {
            throw new IllegalArgumentException("unsupported manipulation " + manipulation);
        }
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }
}
