/*
 * Boots the emulator once, then runs in name order, each test starting where the one before left
 * the MIDlet: the intro into the menu, the default records of a first start, menu movement, each
 * menu item's screen, and finally Exit. Private fields of the game's screens and controller are
 * read by reflection through Phone.get, and each step waits by polling with Phone.await, since the
 * game runs its own loop.
 */
package Eltebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import app.GameCanvas;
import app.GameController;
import app.MenuScreen;
import app.Screen;
import app.SlideShow;
import app.TextScreen;
import app.util.LevelData;

/** A first start: the intro, the menu and each of its screens, then exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    @BeforeClass
    public static void phone() {
        // One MIDlet and one record store serve every test, so the fixed method order is what
        // makes each test's starting state hold.
        Phone.boot("Eltebex.Kake2Midlet");
    }

    @Test
    public void a_theIntroRunsIntoTheMenu() {
        Phone.await("the intro", 3000, () -> Phone.screen() instanceof SlideShow);
        assertEquals(GameController.STATE_INTRO, Phone.state());
        Phone.awaitMenu();
        // a show of any length ends once its slides have had their time
        String[] five = {"/logo1.png", "/logo2.png", "/title.png", "/start.png", "/title.png"};
        // A separate five-slide show is driven by hand, so its end does not depend on the real
        // intro's timing.
        SlideShow show = new SlideShow(five, false);
        for (int i = 0; i < 5; i++) {
            show.update(2000);
        }
        // Five updates of 2000 ms give it 10000 ms, and the cleared images field is taken as the
        // show having ended.
        assertNull("the show finished", Phone.get(SlideShow.class, "images", show));
    }

    /** Record ids are fixed by the order of the first writes; everything else reads them by id. */
    @Test
    public void b_aFirstStartWritesTheDefaultRecords() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("eltebex", false);
        // Record 1 holds the sound setting, ids 2 to 11 the ten high-score rows, and ids 12 to 15
        // the save and stage data of the two modes.
        assertEquals(15, rs.getNumRecords());
        rs.closeRecordStore();
        assertEquals("sound off", "[1][1]", Phone.record(1));
        for (int id = 2; id <= 11; id++) {
            assertEquals("[000000][2008/03/01]", Phone.record(id));
        }
        assertEquals("no saved game, mode 1", "000000", Phone.record(12));
        assertEquals("000000", Phone.record(13));
        assertEquals("1", Phone.record(14));
        assertEquals("1", Phone.record(15));
    }

    @Test
    public void c_upAndDownMoveThroughTheItemsAndWrap() {
        Phone.menuTo(0);
        // With seven items (0 to 6), UP from item 0 wraps to 6, and DOWN from 6 wraps back to 0.
        Phone.press(Phone.UP);
        Phone.await("the last item", 1000, () -> item() == 6);
        Phone.press(Phone.DOWN);
        Phone.await("the first item", 1000, () -> item() == 0);
        Phone.press(Phone.DOWN);
        Phone.await("the second item", 1000, () -> item() == 1);
    }

    /**
     * With no saved game, down from New passes over Continue to Back, which returns. The left soft
     * key selects as fire does.
     */
    @Test
    public void d_withoutASavedGameContinueIsPassedOver() {
        Phone.menuTo(0);
        Phone.press(Phone.SOFT_LEFT);
        // The menu is captured once, so each poll reads the same screen object rather than
        // whatever screen is current.
        Screen menu = Phone.screen();
        Phone.await("the sub-options", 3000, () -> field(menu, "stage") == 2);
        Phone.press(Phone.DOWN);
        // One DOWN landing on subIndex 2 shows that index 1, Continue, was skipped.
        Phone.await("Back chosen", 1000, () -> field(menu, "subIndex") == 2);
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitMenu();
        assertEquals(GameController.STATE_MENU, Phone.state());
    }

    @Test
    public void e_highScoresShowBothTables() {
        open(2, GameController.STATE_SCORES);
        TextScreen scores = (TextScreen) Phone.screen();
        LevelData strings = new LevelData("/game.properties");
        assertEquals(strings.get("MyGamelet.score"), Phone.get(TextScreen.class, "title", scores));
        String text = (String) Phone.get(TextScreen.class, "text", scores);
        // Each row is rank, three spaces, the six-digit score, three spaces and the date, ended by
        // "~" as a line break.
        String row = "   000000   2008/03/01~";
        assertTrue(text, text.startsWith(strings.get("MyGamelet.scoreName1") + "1" + row));
        // Rank 5 of the first table runs straight into the second table's heading and its rank 1.
        assertTrue(text, text.contains("5" + row + strings.get("MyGamelet.scoreName2") + "1" + row));
        back(Phone.SOFT_RIGHT);
    }

    /**
     * The options screen holds the sound option, chosen with the left soft key; leaving with the
     * right one stores what it shows, and the screen opens on the stored setting.
     */
    @Test
    public void f_optionsToggleTheSoundAndSaveIt() throws Exception {
        open(3, GameController.STATE_OPTIONS);
        assertTrue(Phone.screen() instanceof OptionScreen);
        Phone.press(Phone.SOFT_LEFT);
        back(Phone.SOFT_RIGHT);
        // The first toggle turns the stored "off" into "on"; the second turns it back, leaving
        // record 1 as the first start wrote it.
        assertEquals("sound on", "[0][1]", Phone.record(1));
        open(3, GameController.STATE_OPTIONS);
        Phone.press(Phone.SOFT_LEFT);
        back(Phone.SOFT_RIGHT);
        assertEquals("sound off", "[1][1]", Phone.record(1));
    }

    @Test
    public void g_helpShowsItsText() {
        open(4, GameController.STATE_HELP);
        assertTrue(lines() > 5);
        back(Phone.SOFT_RIGHT);
    }

    @Test
    public void h_aboutShowsItsTextAndFireReturns() {
        open(5, GameController.STATE_ABOUT);
        assertTrue(lines() > 3);
        back(Phone.FIRE);
    }

    /** Lines of the text screen shown. */
    private static int lines() {
        String text = (String) Phone.get(TextScreen.class, "text", (TextScreen) Phone.screen());
        // "~" separates lines in a text screen's text, so the split counts its lines.
        return text.split("~").length;
    }

    @Test
    public void i_exitEndsTheMidlet() {
        Phone.menuTo(0);
        // UP from item 0 wraps to item 6, Exit.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.await("the MIDlet destroyed", 3000,
                () -> !(MIDletBridge.getCurrentMIDlet() instanceof Kake2Midlet));
        assertEquals(GameController.STATE_EXIT, Phone.state());
        assertFalse("the canvas shows nothing more",
                (Boolean) Phone.get(GameCanvas.class, "hasScreen", GameController.canvas));
    }

    private static int item() {
        return field(Phone.screen(), "selectedIndex");
    }

    private static int field(Screen menu, String name) {
        return ((Integer) Phone.get(MenuScreen.class, name, menu)).intValue();
    }

    /** Chooses a menu item and waits for its state. */
    private static void open(int item, int state) {
        Phone.awaitMenu();
        Phone.menuTo(item);
        Phone.press(Phone.FIRE);
        // The state alone is not enough; the menu screen must also have been replaced by the
        // item's screen.
        Phone.await("state " + state, 3000,
                () -> Phone.state() == state && !(Phone.screen() instanceof MenuScreen));
    }

    private static void back(int key) {
        Phone.press(key);
        // awaitMenu also requires the overlays loaded and stage 0, so the next test's menuTo
        // starts from a settled menu.
        Phone.awaitMenu();
    }
}
