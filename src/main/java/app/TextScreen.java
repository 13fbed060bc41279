/*
 * Shows a title and a block of text split into lines at each '~', scrolled in 20 px steps over a
 * fill colour or background image. paint draws the visible lines and leaves lineEnd where the last
 * drawn line ended. keyPressed uses lineEnd to allow scrolling down only while text remains, and
 * returns to the menu on FIRE or key codes 7 and -7.
 */
package app;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextScreen implements Screen {

    private Image background;
    private Font font;
    private String text, title;
    private int textY;
    private int margin;
    private int scrollOffset, lineEnd;

    public TextScreen(String title, String t, Image imgBackground) {
        this.title = title;
        this.text = t;
        this.background = imgBackground;
        // Space in px kept clear above and below the text area.
        this.margin = 42;
        this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                Font.SIZE_SMALL);


    }

    public final void paint(Graphics g) {
        // The fill is used only when there is no background image. An image is drawn centered at
        // its own size.
        g.setColor(57, 38, 16);
        if (this.background == null) {
            g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
        } else {
            g.drawImage(this.background, ScreenSize.centerX, ScreenSize.centerY, Graphics.HCENTER | Graphics.VCENTER);
        }

        this.drawText(g, this.text);
    }

    // Draws the title and the scrolled text; lines are separated by '~'.
    private void drawText(Graphics g, String textPara) {
        g.setColor(195, 154, 105);
        g.setFont(this.font);
        // Line height is fixed at 20 px rather than taken from the font.
        int fontHeight = 20;
        g.drawString(this.title, ScreenSize.centerX, 5, Graphics.HCENTER | Graphics.TOP);
        // Text is clipped between margin plus one line and margin plus one line from the bottom:
        // on a 320 px screen, y 62 to 278. The title is drawn before the clip is set.
        g.setClip(0, margin + fontHeight, ScreenSize.width, ScreenSize.height - 2 * margin - fontHeight);
        // Scrolling shifts the first line up by scrollOffset. Lines above the clip are still drawn
        // but hidden.
        this.textY = margin + fontHeight - scrollOffset;
        int startchar = 0;
        while (true) {
            // Trace of "a~b": "a" ends at 1 and startchar becomes 2. With no further '~', "b" runs
            // to 3, startchar becomes 4, which exceeds the length, and drawing stops.
            this.lineEnd = this.text.indexOf('~', startchar);
            if (this.lineEnd == -1) {
                this.lineEnd = this.text.length();
            }
            g.drawString(this.text.substring(startchar, this.lineEnd), ScreenSize.centerX, this.textY, Graphics.HCENTER | Graphics.TOP);
            this.textY += 20;
            startchar = this.lineEnd + 1;
            // Drawing stops at the end of the text, or once the next line would start below height
            // minus 62 (258 on a 320 px screen). lineEnd is left at the last drawn line.
            if (startchar > this.text.length() || this.textY > ScreenSize.height - margin - fontHeight) {
                return;
            }
        }
    }

    public void update(long a) {
    }

    public void keyPressed(int keyCode) {
        switch (keyCode) {
            // Key codes 7 and -7 return to the menu before any game-action mapping.
            case -7:
            case 7:
                GameController.instance.setState(GameController.STATE_MENU);
                break;
            default:
                switch (GameController.canvas.getGameAction(keyCode)) {
                    case Canvas.UP:
                    case Canvas.LEFT:
                        // Up never scrolls above offset 0. Down scrolls only while the last
                        // painted line ended before the end of the text, so it depends on a paint
                        // having run.
                        if (this.scrollOffset > 0) {
                            this.scrollOffset -= 20;
                        }
                        return;
                    case Canvas.RIGHT:
                    case Canvas.DOWN:
                        if (this.lineEnd < this.text.length()) {
                            this.scrollOffset += 20;
                        }
                        return;
                    case Canvas.FIRE:
                        GameController.instance.setState(GameController.STATE_MENU);
                        this.background = null;
                        return;
                    default:
                        return;
                }
        }
    }

    public void keyReleased(int keyCode) {
    }

    public void keyRepeated(int keyCode) {
    }

    public void showNotify() {
    }

    public void hideNotify() {
    }

    public void onFocus() {
    }
}
