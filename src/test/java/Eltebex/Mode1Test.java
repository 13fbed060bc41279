package Eltebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.GameController;
import app.TextScreen;

/**
 * One mode-1 game played through, job after job, in the order a player meets them: each test
 * starts where the one before stopped.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Mode1Test {

    /**
     * JUnit makes a new instance for each test method, so values passed between tests must be
     * static.
     */
    static int savedCamX;
    static int savedScore;

    @BeforeClass
    public static void phone() {
        Phone.boot("Eltebex.Kake2Midlet");
    }

    /** A new game tells its story first; the right soft key skips it and stage 1 loads. */
    @Test
    public void a_newGameStartsStageOneWithItsStory() {
        Phone.startGame(1, 0);
        assertEquals(GameController.STATE_NEW_GAME_1, Phone.state()); // the "new mode 1" state
        Phone.sleep(500);
        assertTrue("the story runs", GameWorld.storyShowing && GameWorld.storyTicks > 0);
        assertEquals("nothing loads under the story", 0, GameWorld.loadStep);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.awaitPlay();
        assertEquals(1, GameWorld.stage);
        // The delta of 2 allows for clock ticks between the end of loading and this check.
        assertEquals(180, GameWorld.secondsLeft, 2); // the stage clock, counting down
        assertTrue("the story box opens on a new stage", GameWorld.dialogOpen);
        Phone.skipStory();
    }

    /** Stage 1 teaches the keys and takes only the one it asks for: first 6, walk right. */
    @Test
    public void b_aKeyMovesTheHero() {
        Phone.walk(54, 16);
    }

    /**
     * While the game is paused the hero is put three tiles before the exit; he walks into it. The
     * tally follows, a key ends it, and stage 2 loads.
     */
    @Test
    public void c_reachingTheExitEndsTheStageAndTheNextLoads() {
        Phone.await("no lesson pending", 2000, () -> GameWorld.hintIndex == 0);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.await("the pause menu", 2000, () -> GameWorld.pauseMenuOpen);
        // The exit column in pixels. The camera goes to the map's right end, and the offset puts
        // heroX = camX + spriteX + offsetX at exitX - 48, three tiles before the exit. With the
        // exit at column 30, that is 480 - 48 = 432.
        int exitX = GameWorld.exits[0][0] * 16;
        GameWorld.camX = GameWorld.mapWidth * 16 - GameWorld.screenWidth;
        GameWorld.offsetX = exitX - 48 - GameWorld.camX - GameWorld.spriteX;
        // The hero was moved outside the game loop, so the frame is redrawn.
        GameWorld.needsRedraw = true;
        Phone.press(Phone.KEY_5);
        Phone.await("play resumed", 2000, () -> !GameWorld.pauseMenuOpen);

        Phone.hold(Phone.RIGHT);
        Phone.await("the stage finished at its exit", 5000, () -> GameWorld.finished);
        Phone.release(Phone.RIGHT);
        Phone.await("the tally", 10000, () -> GameWorld.stateTimer > 6000);
        // Stage 1 started from no score, so after one tally the saved score equals the stage's
        // goal.
        assertEquals("the tally adds its goal once", GameWorld.scoreGoal, GameWorld.savedScore);
        Phone.press(Phone.KEY_5);
        Phone.await("stage 2", 3000, () -> GameWorld.stage == 2);
        Phone.awaitPlay();
        assertFalse(GameWorld.finished);
        assertEquals("the hero starts stage 2 at its start", 20, Phone.heroX());
    }

    /** The pause menu stops the clock; 5 on its first entry, resume, starts it again. */
    @Test
    public void d_thePauseMenuResumes() {
        // A stage after the first starts with the pause menu up.
        Phone.resumeIfPaused(); // a new stage opens with the pause menu up
        Phone.skipStory();
        Phone.press(Phone.SOFT_RIGHT);
        Phone.await("the pause menu", 2000, () -> GameWorld.pauseMenuOpen);
        int clock = GameWorld.secondsLeft;
        Phone.sleep(1500);
        // No tick in 1.5 s shows the clock is stopped.
        assertEquals("the clock stops while paused", clock, GameWorld.secondsLeft);
        Phone.press(Phone.KEY_5);
        Phone.await("play resumed", 2000, () -> !GameWorld.pauseMenuOpen);
        Phone.await("the clock running", 3000, () -> GameWorld.secondsLeft < clock);
    }

    /** The pause menu's second entry turns the sound on; resuming stores it in record 1. */
    @Test
    public void e_soundTurnedOnInThePauseMenuIsSaved() throws Exception {
        assertEquals("[1][1]", Phone.record(1));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.await("the pause menu", 2000, () -> GameWorld.pauseMenuOpen);
        // DOWN then 5 toggles the sound on the second entry. UP returns to the first entry, whose
        // 5 resumes, and the resume writes record 1.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.KEY_5);
        Phone.await("sound on", 2000, () -> Phone.world().musicOn);
        Phone.press(Phone.UP);
        Phone.press(Phone.KEY_5);
        Phone.await("play resumed", 2000, () -> !GameWorld.pauseMenuOpen);
        assertEquals("[0][1]", Phone.record(1));
    }

    /** The stage clock (GameWorld.score) is put at its last second; time up restarts the stage. */
    @Test
    public void f_theTimerRunningOutRestartsTheStage() {
        // Walking first moves the hero off x 20, so the restart's return to 20 below is an actual
        // change.
        Phone.walk(Phone.RIGHT, 16);
        // With one second left, the clock runs out within the await.
        GameWorld.secondsLeft = 1;
        Phone.await("time up", 4000, () -> GameWorld.timeUp);
        Phone.await("the stage restarted", 4000, () -> !GameWorld.timeUp);
        assertEquals(180, GameWorld.secondsLeft, 1);
        assertEquals(20, Phone.heroX());
        assertEquals(2, GameWorld.stage);
    }

    /** Up beside stage 2's ladder (column 5) climbs it to the ledge on row 15; 8 there comes down. */
    @Test
    public void fa_upClimbsTheLadderAndEightComesDown() throws Exception {
        // From x 20, after the restart, this reaches at least 68, column 4, beside the ladder at
        // column 5.
        Phone.walk(Phone.RIGHT, 48);
        // Feet sit at row * 16 + 8: row 19 is y 312, and the ledge, row 15, is y 248.
        assertEquals("on the floor", 19 * 16 + 8, Phone.heroY());
        // animState is 3 while climbing and 0 while standing.
        Phone.pressUntil("the climb up", Phone.UP, () -> GameWorld.animState == 3);
        Phone.await("the hero on the ledge", 3000,
                () -> GameWorld.animState == 0 && Phone.heroY() == 15 * 16 + 8);
        Phone.pressUntil("the climb down", Phone.KEY_8, () -> GameWorld.animState == 3);
        Phone.await("the hero on the floor", 3000,
                () -> GameWorld.animState == 0 && Phone.heroY() == 19 * 16 + 8);
    }

    /**
     * The hero is put under stage 2's crate while paused: * opens it, the camera pans to the spike
     * block six tiles on, the block is disarmed, and the camera comes back to where it was.
     */
    @Test
    public void fb_starPullsTheLeverAndThePanShowsTheBlock() throws Exception {
        Phone.press(Phone.SOFT_RIGHT);
        Phone.await("the pause menu", 2000, () -> GameWorld.pauseMenuOpen);
        int[] crate = GameWorld.levers[0];
        GameWorld.offsetX = crate[0] * 16 + 8 - GameWorld.camX - GameWorld.spriteX;
        GameWorld.needsRedraw = true;
        Phone.press(Phone.KEY_5);
        Phone.await("play resumed", 2000, () -> !GameWorld.pauseMenuOpen);
        Phone.await("the hero under the crate", 2000, () -> Phone.heroX() >> 4 == crate[0]);
        int camX = GameWorld.camX, camY = GameWorld.camY;

        Phone.pressUntil("the crate open", Phone.KEY_STAR, () -> crate[2] > 0);
        int[] block = GameWorld.spikeStrips[0];
        // Phase 2 is the pan. The camera stops with its left edge on the block's column.
        Phone.await("the camera at the block", 6000, () -> GameWorld.phase == 2
                && GameWorld.camX == block[0] * 16);
        Phone.await("the block disarmed", 3000, () -> block[2] == 1);
        Phone.await("play again", 6000, () -> GameWorld.phase == 0);
        // Both coordinates are compared as one string so a failure shows both.
        assertEquals("the camera back", camX + "," + camY, GameWorld.camX + "," + GameWorld.camY);
    }

    /** Quit is the pause menu's third entry: it saves the game and the score, then shows the menu. */
    @Test
    public void g_quitFromThePauseMenuSavesTheGame() throws Exception {
        Phone.walk(Phone.RIGHT, 16);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.await("the pause menu", 2000, () -> GameWorld.pauseMenuOpen);
        // The cursor is on the first entry after the resumes above, so two DOWNs reach Quit.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        // Read before quitting, since the quit leaves the game screen.
        savedCamX = GameWorld.camX;
        savedScore = GameWorld.savedScore;
        Phone.press(Phone.KEY_5);
        Phone.awaitMenu();
        // Record 12 is the mode-1 save and record 14 its stage.
        assertNotEquals("000000", Phone.record(12));
        assertEquals("2", Phone.record(14));
    }

    /** Stage 1's tally scored; quitting entered the score at the top of the mode-1 table. */
    @Test
    public void h_theScoreIsEnteredInTheHighScoreTable() throws Exception {
        assertTrue("stage 1 scored", savedScore > 0);
        String row = "[" + savedScore + "][" + new SimpleDateFormat("yyyy/MM/dd").format(new Date())
                + "]";
        // Record 2, the top row of the mode-1 table, holds the score and today's date.
        assertEquals(row, Phone.record(2));
        Phone.menuTo(2);
        Phone.press(Phone.FIRE);
        Phone.await("the high-score screen", 3000, () -> Phone.screen() instanceof TextScreen);
        String text = (String) Phone.get(TextScreen.class, "text", Phone.screen());
        assertTrue(text, text.contains("1   " + savedScore + "   "));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.awaitMenu();
    }

    /** Continue is offered now that a game is saved, and brings back its stage and place. */
    @Test
    public void i_continueRestoresTheSavedGame() {
        // Continue is sub-option 1. It is reachable now because the quit saved a game.
        Phone.startGame(1, 1);
        Phone.awaitPlay();
        assertEquals(GameController.STATE_CONTINUE_1, Phone.state()); // the "continue mode 1" state
        assertEquals(2, GameWorld.stage);
        assertEquals(savedCamX, GameWorld.camX);
        assertFalse("a continued game skips the story", GameWorld.dialogOpen);
    }

    /** After a quit, a new game's story, left alone, scrolls to its end and stage 1 loads. */
    @Test
    public void j_theStoryLeftAloneEndsAndStageOneLoads() {
        // Quitting first brings back the main menu that startGame starts from.
        Phone.quitFromPauseMenu();
        Phone.startGame(1, 0);
        Phone.await("the story", 3000, () -> GameWorld.storyTicks > 0);
        GameWorld.storyTicks = GameWorld.screenHeight; // the story scrolls a pixel a frame: skip ahead
        Phone.awaitPlay();
        assertEquals(1, GameWorld.stage);
    }
}
