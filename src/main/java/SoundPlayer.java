import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * One MMAPI Player per sound of the loaded group, made from the jar's resources. A sound that
 * cannot be made or started stays silent, so the game goes on without a sound device.
 */
public final class SoundPlayer {

    /**
     * Players of the loaded group, by position in the group; null entries are silent.
     */
    private Player[] players;
    /**
     * How many players may sound at once; with 1, starting one stops the others.
     */
    private int channels;

    public SoundPlayer(int aChannels) {
        channels = aChannels;
    }

    /**
     * Makes, realizes and prefetches a player for each file: type 0 is MIDI, any other WAV.
     */
    public final void load(String[] fileNames, byte[] types, byte[] volumes) {
        players = new Player[fileNames.length];
        for (int i = 0; i < fileNames.length; i++) {
            try {
                InputStream stream = getClass().getResourceAsStream(fileNames[i]);
                Player player = Manager.createPlayer(stream, types[i] == 0 ? "audio/midi" : "audio/x-wav");
                player.realize();
                player.prefetch();
                players[i] = player;
                setVolume(i, volumes[i]);
            } catch (Throwable aExp) {
                players[i] = null;
            }
        }
    }

    /**
     * Starts entry i from its beginning; loopCount -1 loops for ever.
     */
    public final void play(int i, int loopCount) {
        if (players == null || i >= players.length || players[i] == null) {
            return;
        }
        if (channels == 1) {
            stop();
        }
        try {
            Player player = players[i];
            if (player.getState() == Player.STARTED) {
                player.stop();
            }
            player.setMediaTime(0);
            player.setLoopCount(loopCount);
            player.start();
        } catch (Throwable aExp) {
        }
    }

    /**
     * Sets entry i's volume, 0 to 100.
     */
    public final void setVolume(int i, int level) {
        if (players == null || i >= players.length || players[i] == null) {
            return;
        }
        VolumeControl control = (VolumeControl) players[i].getControl("VolumeControl");
        if (control != null) {
            control.setLevel(level);
        }
    }

    public final void stop() {
        for (int i = players != null ? players.length : 0; i-- != 0;) {
            try {
                if (players[i] != null && players[i].getState() == Player.STARTED) {
                    players[i].stop();
                }
            } catch (Throwable aExp) {
            }
        }
    }

    /**
     * Closes every player and drops the group.
     */
    public final void release() {
        for (int i = players != null ? players.length : 0; i-- != 0;) {
            if (players[i] != null) {
                players[i].close();
            }
        }
        players = null;
    }
}
