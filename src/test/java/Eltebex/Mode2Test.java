package Eltebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import app.GameController;

/**
 * Mode-2 games: a round won, quit, continued, lost on time and quit from the end screen; then a
 * new game, paused and resumed by the host, and lost on time.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Mode2Test {

    static int savedScore;

    @BeforeClass
    public static void phone() {
        Phone.boot("Eltebex.Kake2Midlet");
    }

    @Test
    public void a_newGameStartsRoundOne() {
        Phone.startGame(2, 0);
        Phone.awaitPlay();
        assertEquals(GameController.STATE_NEW_GAME_2, Phone.state()); // the "new mode 2" state
        assertEquals(2, GameWorld.gameMode);
        assertEquals(1, GameWorld.stage);
        // Mode 2's clock starts at 160 seconds. The delta allows for ticks.
        assertEquals(160, GameWorld.secondsLeft, 2);
        assertFalse("the arena has no story", GameWorld.dialogOpen);
        assertTrue("the round has its enemies", GameWorld.activeCount > 0);
    }

    /**
     * A round ends once its waves have all come and been beaten; here they are taken as beaten.
     * The tally follows, a key ends it, and round 2 loads.
     */
    @Test
    public void b_aRoundBeatenEndsAndTheNextLoads() {
        Phone.press(Phone.SOFT_RIGHT);
        Phone.await("the pause menu", 2000, () -> GameWorld.pauseMenuOpen);
        // The index is set to the schedule's length, as if every wave had come. The byte cast
        // wraps if the schedule has more than 127 entries.
        GameWorld.spawnIndex = (byte) GameWorld.spawnSchedule.length;
        // Both are set while paused, before play resumes and the round checks them.
        GameWorld.activeCount = 0;
        Phone.press(Phone.KEY_5);
        Phone.await("the round finished", 15000, () -> GameWorld.finished);
        Phone.await("the tally", 10000, () -> GameWorld.stateTimer > 6000);
        Phone.press(Phone.KEY_5);
        Phone.await("round 2", 3000, () -> GameWorld.stage == 2);
        Phone.awaitPlay();
        assertTrue("the tally scored", GameWorld.savedScore > 0);
        // Round 2 opens with the pause menu up.
        Phone.resumeIfPaused();
    }

    @Test
    public void c_quitFromThePauseMenuSavesTheRound() throws Exception {
        Phone.press(Phone.SOFT_RIGHT);
        Phone.await("the pause menu", 2000, () -> GameWorld.pauseMenuOpen);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        savedScore = GameWorld.savedScore;
        Phone.press(Phone.KEY_5);
        Phone.awaitMenu();
        // Record 13 is the mode-2 save and record 15 its stage. Record 12 stays at its default,
        // and record 7 tops the mode-2 table.
        assertNotEquals("000000", Phone.record(13));
        assertEquals("2", Phone.record(15));
        assertEquals("mode 1 has no save", "000000", Phone.record(12));
        assertTrue(Phone.record(7), Phone.record(7).startsWith("[" + savedScore + "]["));
    }

    @Test
    public void d_continueRestoresTheRound() {
        Phone.startGame(2, 1);
        Phone.awaitPlay();
        assertEquals(GameController.STATE_CONTINUE_2, Phone.state()); // the "continue mode 2" state
        assertEquals(2, GameWorld.stage);
        assertEquals(savedScore, GameWorld.savedScore);
        Phone.walk(Phone.RIGHT, 16); // the quit left the pause menu's cursor on its last entry
    }

    /** Time up in mode 2 ends the game with the end screen; the pause menu still quits from it. */
    @Test
    public void e_theTimerRunningOutEndsTheGame() {
        // The continued round runs out within the await, which ends the game.
        GameWorld.secondsLeft = 1;
        Phone.await("time up", 4000, () -> GameWorld.gameEnded);
        Phone.quitFromPauseMenu();
    }

    /** A new game after those quits starts from no score and plays at once, with no end screen. */
    @Test
    public void f_aNewGameAfterAQuitStartsAfresh() {
        Phone.startGame(2, 0);
        Phone.awaitPlay();
        // The quits left no score behind, so the new game starts at zero.
        assertEquals(0, GameWorld.savedScore);
        assertFalse(GameWorld.gameEnded);
        Phone.walk(Phone.RIGHT, 16);
    }

    /** The host pausing and resuming the MIDlet (a window minimised and restored) leaves it running. */
    @Test
    public void g_aGamePausedAndResumedByTheHostRunsOn() throws Exception {
        // Called straight on the MIDlet, as the host does when its window is minimised and
        // restored.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        Phone.sleep(500);
        // The clock is read after the resume, so only a tick after it passes the await.
        int clock = GameWorld.secondsLeft;
        Phone.await("the clock running", 3000, () -> GameWorld.secondsLeft < clock);
    }

    /** The end screen goes back to the menu by itself. */
    @Test
    public void h_theEndScreenReturnsToTheMenu() {
        GameWorld.secondsLeft = 1;
        Phone.await("time up", 4000, () -> GameWorld.gameEnded);
        // Nothing is pressed, so the end screen must return to the menu by itself within
        // awaitMenu's 12 s.
        Phone.awaitMenu();
        assertFalse(GameWorld.gameEnded);
    }
}
