// Stands in for the Nokia UI API class com.nokia.mid.ui.FullCanvas, over MIDP 2.0.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * A Canvas that covers the whole screen.
 */
public abstract class FullCanvas extends Canvas {

    /**
     * Unlike Nokia's FullCanvas, which refuses commands, addCommand is inherited unchanged.
     */
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
