package Eltebex;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import app.GameCanvas;
import app.GameController;
import app.Screen;

/**
 * The test's phone: MicroEmulator's headless emulator in this JVM, with a 240x320 screen and an
 * in-memory record store. Keys go in through the emulator's display, as the device delivers them
 * (on its event thread, between paints). The game runs its own loop; tests wait for its states.
 */
final class Phone {

    // Key codes of MicroEmulator's default device.
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6,
            SOFT_RIGHT = -7, KEY_5 = 53, KEY_8 = 56, KEY_STAR = 42;

    private Phone() {
    }

    /** Starts the emulator with the given MIDlet, or with only its launcher when midlet is null. */
    static void boot(String midlet) {
        // "system" loads the MIDlet with the JVM's class loader. The tests then read and set the
        // same static GameWorld fields the game uses.
        String[] args = midlet == null
                ? new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320"}
                : new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320",
                        midlet};
        Headless.main(args);
    }

    /** Presses and releases a key, held about as long as a thumb holds it (a few frames). */
    static void press(int key) {
        // Holding 250 ms spans a few frames so the game sees the key. The 100 ms gap lets the next
        // press register as a new one.
        hold(key);
        sleep(250);
        release(key);
        sleep(100);
    }

    static void hold(int key) {
        display().keyPressed(key);
    }

    static void release(int key) {
        display().keyReleased(key);
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Polls until the condition holds; fails naming what was awaited after timeoutMs. */
    static void await(String what, long timeoutMs, Condition c) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            try {
                if (c.holds()) {
                    return;
                }
            } catch (Exception e) {
                // not there yet (e.g. a screen still being built)
            }
            // The condition is tried before the deadline check, so a timeout of 0 still tests it
            // once. pressUntil relies on this to fail with a message.
            if (System.currentTimeMillis() > end) {
                fail("timed out after " + timeoutMs + " ms waiting for: " + what + " (controller state "
                        + state() + ", screen " + name(screen()) + snapshot() + ")");
            }
            sleep(20);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** GameController's current state (STATE_ constants). */
    static int state() {
        return ((Integer) get(GameController.class, "state", GameController.instance)).intValue();
    }

    /** The screen the canvas forwards to. */
    static Screen screen() {
        return (Screen) get(GameCanvas.class, "ui", GameController.canvas);
    }

    static Object get(Class<?> c, String field, Object target) {
        try {
            Field f = c.getDeclaredField(field);
            f.setAccessible(true);
            return f.get(target);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** What the game world shows, for failure messages. */
    static String snapshot() {
        if (!(screen() instanceof GameWorld)) {
            return "";
        }
        return "; stage " + GameWorld.stage + ", loading step " + GameWorld.loadStep + ", curtain "
                + GameWorld.frameCount + ", hero x " + heroX() + ", clock " + GameWorld.secondsLeft
                + ", animState " + GameWorld.animState + ", hint " + GameWorld.hintIndex
                + ", story " + GameWorld.dialogOpen + ", paused " + GameWorld.pauseMenuOpen
                + ", finished " + GameWorld.finished + ", timeUp " + GameWorld.timeUp
                + ", over " + GameWorld.gameEnded + ", phase " + GameWorld.phase + ", energy "
                + GameWorld.energy + ", canMoveRight " + GameWorld.canMoveRight;
    }

    private static String name(Object o) {
        return o == null ? "none" : o.getClass().getSimpleName();
    }

    /** Waits for the main menu to be up with its images loaded and nothing chosen. */
    static void awaitMenu() {
        // A null overlays field means the menu's images are still loading. stage 0 means no item's
        // sub-options are open. 12 s allows for the intro and stage unloads.
        await("the main menu", 12000, () -> state() == GameController.STATE_MENU
                && screen() instanceof app.MenuScreen
                && get(app.MenuScreen.class, "overlays", screen()) != null
                && ((Integer) get(app.MenuScreen.class, "stage", screen())).intValue() == 0);
    }

    /** Moves the menu from its current item to the given one (0..6) with DOWN presses. */
    static void menuTo(int item) {
        Screen menu = screen();
        // Seven items: seven DOWN presses cover a full wrap. The await below allows for the index
        // updating after the last press.
        for (int i = 0; i < 7 && menuItem(menu) != item; i++) {
            press(DOWN);
        }
        await("menu item " + item, 1000, () -> menuItem(menu) == item);
    }

    private static int menuItem(Screen menu) {
        return ((Integer) get(app.MenuScreen.class, "selectedIndex", menu)).intValue();
    }

    /**
     * Chooses menu item 0 (mode 1) or 1 (mode 2), then New (0) or Continue (1) among its
     * sub-options, as a player does: fire, down to the sub-option, fire.
     */
    static void startGame(int mode, int subOption) {
        awaitMenu();
        menuTo(mode - 1);
        press(FIRE);
        Screen menu = screen();
        await("the sub-options", 3000,
                () -> ((Integer) get(app.MenuScreen.class, "stage", menu)).intValue() == 2);
        // DOWN from New skips Continue when no game is saved, so subOption 1 reaches Continue only
        // with a save.
        for (int i = 0; i < subOption; i++) {
            press(DOWN);
        }
        press(FIRE);
        await("the game screen", 3000, () -> screen() instanceof GameWorld);
    }

    /** Waits until the stage is loaded and the curtain open. */
    static void awaitPlay() {
        // loadStep 100 marks the stage loaded, and frameCount of at least 4 marks the curtain
        // open.
        await("the stage loaded", 30000,
                () -> GameWorld.loadStep == 100 && GameWorld.frameCount >= 4);
    }

    /** A new stage or round opens with the pause menu up; 5 on its first entry resumes. */
    static void resumeIfPaused() {
        if (GameWorld.pauseMenuOpen) {
            press(KEY_5);
            await("play resumed", 2000, () -> !GameWorld.pauseMenuOpen);
        }
    }

    /** Quit, the pause menu's third entry, back to the main menu. */
    static void quitFromPauseMenu() {
        press(SOFT_RIGHT);
        await("the pause menu", 2000, () -> GameWorld.pauseMenuOpen);
        press(DOWN);
        press(DOWN);
        press(KEY_5);
        awaitMenu();
    }

    /** The story box of mode 1 stops play; each key press hurries it by a second. */
    static void skipStory() {
        // Up to 200 presses, each about 350 ms, before the await reports the story still open.
        for (int i = 0; i < 200 && GameWorld.dialogOpen; i++) {
            press(KEY_8);
        }
        await("the story box closed", 1000, () -> !GameWorld.dialogOpen);
    }

    /** The game screen being played. */
    static GameWorld world() {
        return (GameWorld) screen();
    }

    /** Walks the hero with key until he is px further on; a blow stops a walk, so it re-presses. */
    static void walk(int key, int px) {
        int target = heroX() + px;
        // Up to 10 holds of up to 500 ms (25 polls of 20 ms) each, re-pressing after a blow ends a
        // walk.
        for (int i = 0; i < 10 && heroX() < target; i++) {
            hold(key);
            for (int t = 0; t < 25 && heroX() < target; t++) {
                sleep(20);
            }
            release(key);
        }
        await("the hero " + px + " px further on", 1000, () -> heroX() >= target);
        // The walk ends only when the hero has stopped, so the next step starts from a standing
        // hero.
        await("the hero standing", 2000, () -> GameWorld.speedX == 0);
    }

    /** The hero's x in the world. */
    static int heroX() {
        return GameWorld.camX + GameWorld.spriteX + GameWorld.offsetX;
    }

    /** The hero's y (his feet) in the world. */
    static int heroY() {
        return GameWorld.camY + GameWorld.spriteY + GameWorld.offsetY;
    }

    /** Presses key while the hero stands, again up to five times (a blow swallows it), until done. */
    static void pressUntil(String what, int key, Condition done) throws Exception {
        for (int i = 0; i < 5 && !done.holds(); i++) {
            // A key pressed while the hero is mid-animation can be lost, so each try waits for him
            // to stand.
            await("the hero standing", 3000, () -> GameWorld.animState == 0);
            hold(key);
            for (int t = 0; t < 25 && !done.holds(); t++) {
                sleep(20);
            }
            release(key);
        }
        await(what, 0, done);
    }

    /** Record id of the game's store as text. */
    static String record(int id) throws Exception {
        RecordStore rs = RecordStore.openRecordStore("eltebex", false);
        try {
            // Decoded with the platform charset; the records compared are digits, brackets and
            // slashes.
            return new String(rs.getRecord(id));
        } finally {
            rs.closeRecordStore();
        }
    }
}
