// Stands in for the Nokia UI API type com.nokia.mid.ui.DirectGraphics, over MIDP 2.0. Only the
// horizontal flip, the one manipulation the game uses, is done.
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
     * Draws img at (x, y) with the given anchor, mirrored left to right when manipulation is
     * FLIP_HORIZONTAL.
     */
    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        // Any other manipulation, such as FLIP_VERTICAL or a flip combined with a rotation, draws
        // the image unchanged here, unlike Nokia's class, which applies each bit.
        int transform = manipulation == FLIP_HORIZONTAL ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }
}
