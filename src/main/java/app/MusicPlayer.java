package app;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Plays the game's MIDI music tracks.
 */
public class MusicPlayer {

    /**
     * Shared player; getInstance records the requested track, play() loads and starts it.
     */
    public static MusicPlayer instance = null;
    private Player player = null;
    public static int playingTrack = -1;
    public static int requestedTrack;
    public static final int TRACK_MENU = 0;
    public static final int TRACK_TWO1 = 1;
    public static final int TRACK_TWO2 = 2;
    public static final int TRACK_FOUR = 3;
    public static final int TRACK_SKILL = 4;
    public static final int TRACK_GAME_OVER = 5;
    public static final int TRACK_GAME_COMPLETE = 6;
    public static final int TRACK_EAT = 7;
    public static final int TRACK_ROLL = 8;
    private String[] trackResources = new String[]{
        "/music/menu.mid", "/music/two1.mid", "/music/two2.mid", "/music/four.mid", "/music/skill.mid", "/music/gameover.mid", "/music/gamecomplete.mid", "/music/eat.mid", "/music/roll.mid"};

    /**
     * Creates and prefetches the player for the given track.
     */
    public void loadTrack(final int track) {

        // Only the upper bound is checked; a negative track throws ArrayIndexOutOfBoundsException.
        if (track < trackResources.length) {
            try {
                // The player of the track before is released, so a failed load leaves none.
                stop(1);
                InputStream inputStream = getClass().getResourceAsStream(trackResources[track]);
                // The track is marked as playing before the player is created, so a failed load
                // still counts as loaded.
                MusicPlayer.playingTrack = track;

                player = Manager.createPlayer(inputStream, trackTypes[track]);

                // Load errors are ignored and player may stay null; play then loads it again.
                player.prefetch();
            } catch (IOException e) {
            } catch (MediaException e) {
            }

        } else {
            System.out.print("Error in PlayMusic");
        }

    }

    /**
     *
     * @param track See TRACK_ constants
     * @return
     */
    public static MusicPlayer getInstance(final int track) {

        // Remember last requested track.
        if (track >= 0) {
            // A negative argument keeps the last requested track.
            MusicPlayer.requestedTrack = track;
        }
        if (instance == null) {
            instance = new MusicPlayer();
        }
        return instance;
    }

    public int getPlayingTrack() {
        return MusicPlayer.playingTrack;
    }

    public void play(int loopCount) {
        // Load requested track, if not already loaded.
        if (MusicPlayer.playingTrack != MusicPlayer.requestedTrack
                || player == null) {
            loadTrack(MusicPlayer.requestedTrack);

        }
        try {
            // the menu track loops forever
            if (requestedTrack == TRACK_MENU) {
                setLoopCount(-1);
            }
            if (player != null)
                player.start();

        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    public void stop(int release) {
        try {
            if (player != null) {
                // 1 releases the player, anything else only stops it
                if (release == 1) {
                    player.stop();
                    player.close();

                    player = null;
                    playingTrack = -1;
                } else {

                    player.stop();
                }

            }
        } catch (MediaException e) {
        }


    }

    public void setLoopCount(int value) {

        try {
            if (player != null) {

                if (value <= 0) {
                    // Zero or negative means endless looping, as -1 in the Player API.
                    player.setLoopCount(-1);
                } else {
                    player.setLoopCount(value);
                }
            }


        } catch (Exception me) {
        }

    }
    /**
     * One MIME type per track, index matching trackResources.
     */
    private String trackTypes[] = new String[]{"audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi"};
}
