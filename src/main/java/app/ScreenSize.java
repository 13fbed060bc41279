/*
 * Caches the canvas size and its center in static fields, halving with a shift: 240 wide gives
 * centerX 120.
 */
package app;

public class ScreenSize {

    public static int width;
    public static int height;
    public static int centerX;
    public static int centerY;

    public ScreenSize(GameCanvas gameCanvas) {
        width = gameCanvas.getWidth();
        centerX = width >> 1;
        height = gameCanvas.getHeight();
        centerY = height >> 1;
    }
}
