package app.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Image packs, bracketed record fields and outlined text.
 */
public class GraphicsUtil {

    /**
     * The pack being read and its path. A run of loadImage calls on one pack keeps it open,
     * across frames if need be, until the call with last == true.
     */
    private static DataInputStream pack;
    private static String packPath;

    /**
     * Returns the next image of the pack resource packPath. A pack is a sequence of entries, each
     * a 4-byte big-endian length followed by that many bytes of PNG data. The first call opens the
     * pack; a call naming another pack closes the open one and opens the new one from its start.
     * last == true closes the pack after its image is read, and so does any failure, so the next
     * call starts the pack anew.
     */
    public static Image loadImage(String path, boolean last) throws IOException {
        // ok becomes true only after the image is built. Any throw therefore leaves it false, and
        // finally closes the pack: a missing resource, a length past the end, a truncated entry, a
        // negative length or bad PNG data.
        boolean ok = false;
        try {
            // A pack is reopened only when none is open or a different path is named; calls on the
            // same path continue from the entry after the last one read.
            if (pack == null || !path.equals(packPath)) {
                closePack();
                InputStream in = GraphicsUtil.class.getResourceAsStream(path);
                if (in == null) {
                    throw new IOException("no resource " + path);
                }
                pack = new DataInputStream(in);
                packPath = path;
            }
            int len = pack.readInt();
            byte[] png = new byte[len];
            pack.readFully(png);
            Image image = Image.createImage(png, 0, len);
            ok = true;
            return image;
        } finally {
            if (last || !ok) {
                closePack();
            }
        }
    }

    private static void closePack() {
        if (pack != null) {
            try {
                pack.close();
            } catch (IOException e) {
                // Nothing more is read from it either way.
            }
        }
        // Both fields are cleared even when close fails, so the next loadImage always reopens the
        // pack from its start.
        pack = null;
        packPath = null;
    }

    /**
     * Returns the text between the n-th '[' of s (n counts from 1) and the ']' after it, e.g.
     * field 2 of "[000000][2008/03/01]" is "2008/03/01".
     */
    public static String getField(String s, int n) {
        // Starting at -1 makes the first search begin at index 0. With n of 0 or less the loop
        // does not run, and the result is the text from the start of s to the first ']'.
        int open = -1;
        for (int i = 0; i < n; i++) {
            open = s.indexOf('[', open + 1);
            if (open < 0) {
                throw new IllegalArgumentException("no field " + n + " in \"" + s + "\"");
            }
        }
        // The ']' is searched only after the chosen '[', so a '[' inside the field stays in it:
        // field 1 of "[a[b]" is "a[b".
        int close = s.indexOf(']', open + 1);
        if (close < 0) {
            throw new IllegalArgumentException("field " + n + " not closed in \"" + s + "\"");
        }
        return s.substring(open + 1, close);
    }

    /**
     * Draws text in outlineColor at the eight positions one pixel around (x, y), then in color at
     * (x, y), with the current font and the given anchor.
     */
    public static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor,
            int color, int outlineColor) {
        g.setColor(outlineColor);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                if (dx != 0 || dy != 0) {
                    g.drawString(text, x + dx, y + dy, anchor);
                }
            }
        }
        // The outline is drawn first so the text in color covers its middle; swapping the order
        // hides the text under the outline.
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }
}
