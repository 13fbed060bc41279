package Eltebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import app.GameCanvas;
import app.GameController;
import app.ScreenSize;
import app.TextScreen;
import app.util.GraphicsUtil;
import app.util.LevelData;

/**
 * The rules the screens rest on: record fields, image packs, text lookups, text scrolling. Runs on
 * the emulator's device with no game started.
 */
public class UtilRulesTest {

    @BeforeClass
    public static void phone() {
        Phone.boot(null);
        // The canvas is set before ScreenSize is built from it; the ScreenSize object is dropped,
        // and the tests read only its static width and height.
        GameController.canvas = new GameCanvas();
        new ScreenSize(GameController.canvas);
    }

    @Test
    public void getFieldTakesTheTextOfTheNthBracketPair() {
        assertEquals("000000", GraphicsUtil.getField("[000000][2008/03/01]", 1));
        assertEquals("2008/03/01", GraphicsUtil.getField("[000000][2008/03/01]", 2));
        // Each must throw IllegalArgumentException: "[1][1]" has no third field, and the second
        // bracket of "[1][1" never closes.
        for (String[] bad : new String[][] {{"[1][1]", "3"}, {"[1][1", "2"}}) {
            try {
                GraphicsUtil.getField(bad[0], Integer.parseInt(bad[1]));
                fail("field " + bad[1] + " of " + bad[0]);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    /** The test packs hold images 1, 2 and 3 pixels wide (abc.bin) and one 5 wide (x.bin). */
    @Test
    public void packRunsReturnTheImagesInOrderUntilTheLastOne() throws IOException {
        // The second argument says whether this read ends the run; false keeps the pack's place
        // for the next call.
        assertEquals(1, width("/packs/abc.bin", false));
        assertEquals(2, width("/packs/abc.bin", true));
        // the run ended: the pack starts anew
        assertEquals(1, width("/packs/abc.bin", false));
        assertEquals(2, width("/packs/abc.bin", false));
        // a run may stop halfway for another pack; the first one then starts from its start
        assertEquals(5, width("/packs/x.bin", true));
        assertEquals(1, width("/packs/abc.bin", false));
    }

    @Test
    public void aFailedPackReadEndsTheRun() throws IOException {
        width("/packs/abc.bin", false);
        try {
            // The failed read also drops abc's place, so abc starts again from image 1 below.
            width("/packs/none.bin", false);
            fail("a missing pack must throw");
        } catch (IOException expected) {
        }
        assertEquals(1, width("/packs/abc.bin", false));
        assertEquals(2, width("/packs/abc.bin", false));
        assertEquals(3, width("/packs/abc.bin", false));
        try {
            // A fourth read of a three-image pack throws EOFException, and that ends the run as
            // well, so the next read gives image 1.
            width("/packs/abc.bin", false);
            fail("reading past the last image must throw");
        } catch (EOFException expected) {
        }
        assertEquals(1, width("/packs/abc.bin", true));
    }

    private static int width(String pack, boolean last) throws IOException {
        return GraphicsUtil.loadImage(pack, last).getWidth();
    }

    @Test
    public void levelDataReadsKeyValueLines() {
        LevelData d = new LevelData("/props/sample.properties");
        assertEquals("1", d.get("first"));
        // The value keeps its outer spaces and everything after the first equals sign.
        assertEquals(" a value = with an equals sign ", d.get("spaced.key"));
        // Non-ASCII letters and the ~ come through unchanged; TextScreen breaks lines on the ~.
        assertEquals("Gr\u00fc\u00dfe~zwei", d.get("plain"));
        assertEquals("", d.get("empty"));
        // A line with no equals sign gives no key at all.
        assertNull(d.get("a line without an equals sign"));
        assertNull(d.get("missing"));
        try {
            // The constructor throws for a missing resource, so get is never reached.
            new LevelData("/props/none.properties");
            fail("a missing resource must throw");
        } catch (RuntimeException expected) {
        }
    }

    /** Every text the game draws is looked up by key; a missing one crashes drawString. */
    @Test
    public void gamePropertiesHasEveryKeyTheGameLooksUp() {
        LevelData d = new LevelData("/game.properties");
        String keys = "MyGamelet.score MyGamelet.scoreName1 MyGamelet.scoreName2 MyOption.soundOn "
                + "MyOption.soundOff MyOption.optionTitle MyOption.back MyOption.set MyGame.Gut "
                + "MyGame.GutSelect MyGame.Next MyGame.win MyGame.game";
        // Guide keys 0 to 13 inclusive, fourteen in all.
        for (int i = 0; i <= 13; i++) {
            keys += " MyGame.quide" + i;
        }
        for (int stage = 1; stage <= 11; stage++) {
            // For example, stage 1 needs MyGame.Gut11 and MyGame.Gut12, and stage 11 needs
            // MyGame.Gut111 and MyGame.Gut112.
            keys += " MyGame.Gut" + stage + "1 MyGame.Gut" + stage + "2";
        }
        for (String key : keys.split(" ")) {
            // The key is the message, so a failure names the missing key.
            assertNotNull(key, d.get(key));
        }
    }

    /**
     * On a 320-pixel screen the text band shows lines while they start at y 258 or above; lines
     * are 20 apart from y 62. Twenty lines fit once scrolled by 200: the last one then starts at
     * 62 - 200 + 19 * 20 = 242, and 180 would leave it below the band.
     */
    @Test
    public void textScreenScrollsOnlyUntilTheLastLineShows() {
        // The offsets in the comment above hold only for a 320-pixel screen.
        assertEquals(320, ScreenSize.height);
        StringBuffer text = new StringBuffer("line 1");
        for (int i = 2; i <= 20; i++) {
            text.append("~line ").append(i);
        }
        TextScreen screen = new TextScreen("title", text.toString(), null);
        Graphics g = Image.createImage(ScreenSize.width, ScreenSize.height).getGraphics();
        screen.paint(g);
        // UP at the top keeps the offset at 0, never below.
        screen.keyPressed(Phone.UP);
        assertEquals(0, scroll(screen));
        // Fifteen presses go past the limit, so 200 shows the cap, not the number of presses.
        for (int i = 0; i < 15; i++) {
            screen.keyPressed(Phone.DOWN);
            screen.paint(g);
        }
        assertEquals(200, scroll(screen));
        for (int i = 0; i < 15; i++) {
            screen.keyPressed(Phone.UP);
            screen.paint(g);
        }
        assertEquals(0, scroll(screen));
    }

    private static int scroll(TextScreen screen) {
        // scrollOffset is read by name from the screen.
        return ((Integer) Phone.get(TextScreen.class, "scrollOffset", screen)).intValue();
    }
}
