// Stands in for the Nokia UI API class com.nokia.mid.ui.DirectUtils, over MIDP 2.0.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {

    /**
     * Returns a DirectGraphics that draws through g.
     */
    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
