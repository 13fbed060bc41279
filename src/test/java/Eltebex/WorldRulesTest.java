package Eltebex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeSet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

import app.GameCanvas;
import app.GameController;
import app.MusicPlayer;
import app.RecordSlots;
import app.ScreenSize;
import app.util.LevelData;

/**
 * The rules under saving and restoring a game, the score table and the sound option, on the
 * emulator's device (its record store) with no game started.
 */
public class WorldRulesTest {

    /**
     * Loaded once and shared by every test.
     */
    static LevelData strings;

    @BeforeClass
    public static void phone() {
        Phone.boot(null);
        GameController.canvas = new GameCanvas();
        new ScreenSize(GameController.canvas);
        strings = new LevelData("/game.properties");
    }

    /** A store laid out as KakeGamelet lays it out: 1 settings, 2-11 scores, 12-15 saves. */
    private static RecordSlots store(String name, String settings, String[] modeOneScores) {
        RecordSlots.createRecordStore(name);
        RecordSlots slots = new RecordSlots(name);
        add(slots, settings);
        for (int i = 0; i < 10; i++) {
            // Ids 2 to 6 hold mode 1's table and ids 7 to 11 hold mode 2's; only mode 1's can be
            // seeded here.
            add(slots, i < 5 && modeOneScores != null ? modeOneScores[i] : "[000000][2008/03/01]");
        }
        add(slots, "000000");
        add(slots, "000000");
        add(slots, "1");
        add(slots, "1");
        return slots;
    }

    private static void add(RecordSlots slots, String s) {
        // All strings here are ASCII, so their length is their byte count.
        slots.write(s.getBytes(), 0, s.length());
    }

    private static String read(RecordSlots slots, int id) {
        return new String(slots.read(id));
    }

    /**
     * Mode 1 saves the stage, the camera, the hero and the state of every object of the map; a
     * restore loads the saved stage's map and puts it all back. Stages 6 and 10 carry their boss.
     */
    @Test
    public void modeOneStateSurvivesSaveAndRestore() {
        // No store is given; saving and restoring state works on the bytes alone.
        GameWorld world = new GameWorld(1, null, strings);
        // Stage 6 covers boss1 and stage 10 covers boss2.
        for (int stage : new int[] {2, 6, 10}) {
            GameWorld.stage = stage;
            world.loadStageMap();
            GameWorld.camX = 96;
            GameWorld.camY = 16;
            GameWorld.offsetX = 20;
            GameWorld.energy = 55;
            GameWorld.secondsLeft = 99;
            GameWorld.savedScore = 1234;
            GameWorld.activeCount = 1;
            // A map may lack exits or enemies, so each array is changed only when present.
            if (GameWorld.exits != null) {
                GameWorld.exits[0][2] = 3;
            }
            if (GameWorld.enemies1 != null) {
                GameWorld.enemies1[0][0] += 2;
            }
            if (stage == 6) {
                GameWorld.boss1[2] = 4;
            }
            if (stage == 10) {
                GameWorld.boss2[2] = 5;
            }
            byte[] saved = world.serializeState();
            assertNotNull("stage " + stage + " could not be saved", saved);

            // Stage 1 and different values are set first, so the asserts pass only if the restore
            // brings the saved ones back.
            GameWorld.stage = 1;
            world.loadStageMap();
            GameWorld.camX = 0;
            GameWorld.energy = 100;
            GameWorld.savedScore = 0;
            world.deserializeState(saved);

            assertEquals(stage, GameWorld.stage);
            assertEquals(96, GameWorld.camX);
            assertEquals(55, GameWorld.energy);
            assertEquals(1234, GameWorld.savedScore);
            if (stage == 6) {
                assertEquals("the stage-6 boss", 4, GameWorld.boss1[2]);
            }
            if (stage == 10) {
                assertEquals("the stage-10 boss", 5, GameWorld.boss2[2]);
            }
            // Saving again gives the same bytes only if every saved field was put back.
            assertArrayEquals("stage " + stage, saved, world.serializeState());
        }
    }

    /** Mode 2 saves only the round and the score; a restore loads that round's arena. */
    @Test
    public void modeTwoRoundSurvivesSaveAndRestore() {
        GameWorld world = new GameWorld(2, null, strings);
        GameWorld.stage = 3;
        world.loadStageMap();
        int width = GameWorld.mapWidth;
        int enemies = GameWorld.activeCount;
        GameWorld.savedScore = 321;
        byte[] saved = world.serializeState();

        // Round 1 changes the width and enemy count, so the asserts below pass only if the restore
        // reloads round 3's arena.
        GameWorld.stage = 1;
        world.loadStageMap();
        GameWorld.savedScore = 0;
        world.deserializeState(saved);

        assertEquals(3, GameWorld.stage);
        assertEquals(321, GameWorld.savedScore);
        // Width and count come from reloading the arena, not from the saved bytes.
        assertEquals(width, GameWorld.mapWidth);
        assertEquals(enemies, GameWorld.activeCount);
    }

    /**
     * A boss stage's tally adds 500 for its boss. Stage 10's tally comes after its closing scene,
     * which has moved the stage on to 11.
     */
    @Test
    public void theLastTallyCountsStageTensBoss() {
        GameWorld world = new GameWorld(1, null, strings);
        GameWorld.stage = 10;
        world.loadStageMap();
        world.loadProImages();
        // Set as the closing scene leaves it, while stage 10's map and images stay loaded.
        GameWorld.stage = 11;
        GameWorld.finished = true;
        GameWorld.loadStep = 100;
        GameWorld.frameCount = 4;
        Graphics g = Image.createImage(240, 320).getGraphics();
        // At most 100 frames, so a tally that never draws fails the assert below instead of
        // looping forever.
        for (int i = 0; i < 100 && GameWorld.summaryImage == null; i++) {
            GameWorld.frameReady = true;
            world.paint(g);
        }
        // The state is shared through statics, so later tests must not start finished.
        GameWorld.finished = false;
        // For example, counts 3, 2, 1 and 0 give 300 + 400 + 300 + 0 + 500 = 1500.
        assertEquals(GameWorld.enemy1Count * 100 + GameWorld.enemy2Count * 200
                + GameWorld.enemy3Count * 300 + GameWorld.enemy4Count * 400 + 500, GameWorld.scoreGoal);
    }

    /**
     * Each mode-2 round's waves bring every enemy of its arena once: kind k's n enemies are the
     * entries k00 .. k00+n-1 of the round's schedule (5 and 6 are the two bosses).
     */
    @Test
    public void eachRoundsWavesBringEveryEnemyOfItsArenaOnce() {
        GameWorld world = new GameWorld(2, null, strings);
        for (int stage = 1; stage <= 12; stage++) {
            GameWorld.stage = stage;
            world.loadStageMap();
            int[] counts = {GameWorld.enemy1Count, GameWorld.enemy2Count, GameWorld.enemy3Count,
                GameWorld.enemy4Count, GameWorld.boss1Count, GameWorld.boss2Count};
            TreeSet<Integer> expected = new TreeSet<>();
            for (int kind = 0; kind < 6; kind++) {
                for (int n = 0; n < counts[kind]; n++) {
                    // Kind 0 gives entries 100 and up; with one stage-6 boss the schedule must
                    // hold 500.
                    expected.add((kind + 1) * 100 + n);
                }
            }
            TreeSet<Integer> schedule = new TreeSet<>();
            for (int entry : GameWorld.spawnSchedule) {
                schedule.add(entry);
            }
            assertEquals("round " + stage, expected, schedule);
            // The sets hide duplicates, so the length check catches an enemy brought twice.
            assertEquals("round " + stage, expected.size(), GameWorld.spawnSchedule.length);
        }
    }

    /**
     * From level 2 on, tiles 52 to 55 hold the hero where he stands and start his animation 5;
     * standing on, the animation runs on. Tile 52 is the first of them; stage 3 is of level 2.
     */
    @Test
    public void theHeroHeldByTileFiftyTwoStaysInHisAnimation() {
        GameWorld world = new GameWorld(1, null, strings);
        GameWorld.stage = 3;
        world.loadStageMap();
        // Pixels to 16-pixel tiles; for example, heroX 100 is tile column 6.
        int x = Phone.heroX() >> 4, y = (Phone.heroY() - 8) >> 4;
        GameWorld.mapTiles[x][y] = 52;
        GameWorld.mapTiles[x][y + 2] = 0;
        GameWorld.animState = 0;
        GameWorld.onGround = true;
        world.movePlayer();
        assertEquals(5, GameWorld.animState);
        // A second step must not reset a running animation, so frame 2 must survive it.
        GameWorld.frameIndex = 2;
        world.movePlayer();
        assertEquals(5 + "," + 2, GameWorld.animState + "," + GameWorld.frameIndex);
    }

    /** A new track releases the player of the one before, which no longer plays. */
    @Test
    public void aNewTrackReleasesThePlayerBefore() {
        MusicPlayer.getInstance(MusicPlayer.TRACK_TWO1).play(50);
        // Taken before the second track replaces it.
        Player before = (Player) Phone.get(MusicPlayer.class, "player", MusicPlayer.instance);
        MusicPlayer.getInstance(MusicPlayer.TRACK_TWO2).play(50);
        assertEquals(MusicPlayer.TRACK_TWO2, MusicPlayer.playingTrack);
        assertEquals(Player.CLOSED, before.getState());
    }

    @Test
    public void aScoreGoesIntoItsPlaceAndTheLowestDropsOut() {
        RecordSlots slots = store("scores1", "[1][1]",
                new String[] {"[500][a]", "[400][b]", "[300][c]", "[200][d]", "[100][e]"});
        GameWorld world = new GameWorld(1, slots, strings);
        String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());

        // 250 lies between 300 and 200, so it goes fourth and 100 drops out.
        GameWorld.savedScore = 250;
        world.saveScore();
        String[] table = {"[500][a]", "[400][b]", "[300][c]", "[250][" + today + "]", "[200][d]"};
        for (int i = 0; i < 5; i++) {
            assertEquals(table[i], read(slots, 2 + i));
        }
        // not above the lowest, or no score at all: the table stays
        for (int score : new int[] {200, 0}) {
            GameWorld.savedScore = score;
            world.saveScore();
            for (int i = 0; i < 5; i++) {
                assertEquals(table[i], read(slots, 2 + i));
            }
        }
        GameWorld.savedScore = 900;
        world.saveScore();
        assertEquals("[900][" + today + "]", read(slots, 2));
        // 250 has moved down to fifth place, and 200 has dropped out.
        assertEquals("[250][" + today + "]", read(slots, 6));
    }

    @Test
    public void modeTwoScoresGoIntoTheirOwnTable() {
        RecordSlots slots = store("scores2", "[1][1]",
                new String[] {"[500][a]", "[400][b]", "[300][c]", "[200][d]", "[100][e]"});
        GameWorld world = new GameWorld(2, slots, strings);
        GameWorld.savedScore = 70;
        world.saveScore();
        // Mode 1's table is left alone.
        assertEquals("[500][a]", read(slots, 2));
        assertEquals("[100][e]", read(slots, 6));
        // 70 beats the default 0, so it takes id 7 and the default moves to id 8.
        assertTrue(read(slots, 7), read(slots, 7).startsWith("[70]["));
        assertEquals("[0][2008/03/01]", read(slots, 8));
    }

    /**
     * Fire and the left soft key both select; each select flips the option, and turning sound on
     * starts the music and tells the game world.
     */
    @Test
    public void eachSelectFlipsTheSoundOption() {
        RecordSlots slots = store("options", "[1][1]", null);
        GameWorld world = new GameWorld(1, slots, strings);
        OptionScreen options = new OptionScreen(null);
        options.init(slots, strings, world);
        options.keyPressed(Phone.FIRE);
        // The key press takes effect only on update.
        options.update(0);
        assertTrue(world.musicOn);
        assertEquals(MusicPlayer.TRACK_MENU, MusicPlayer.playingTrack);
        options.saveOption();
        // The first field goes from 1 to 0 when sound is turned on; the second stays.
        assertEquals("[0][1]", read(slots, 1));
        options.keyPressed(Phone.SOFT_LEFT);
        options.update(0);
        options.saveOption();
        assertEquals("[1][1]", read(slots, 1));
    }
}
