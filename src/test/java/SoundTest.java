/*
 * Checks sound handling at two levels: the menu music that the main menu loads and that the sound
 * setting unloads, and a standalone SoundPlayer that builds, plays, stops and releases its
 * players. Both tests allow for a missing audio device by checking a player only when it is not
 * null.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest {

    @Test
    public void menuMusicLoadsAtTheChosenLevelAndLevelZeroUnloadsIt() throws Exception {
        Phone.toMainMenu("AB", true);
        assertEquals(0, Phone.get(BaseScreen.class, "currentSoundGroup"));
        Player music = ((Player[]) Phone.get(BaseScreen.soundPlayer, "players"))[0];
        if (music != null) {
            assertEquals("audio/midi", music.getContentType());
        }
        // The test expects two LEFT presses on this screen to set the group to -1 and drop the
        // whole players array, not just stop it.
        Phone.choose(1);
        Phone.waitState(1, 2);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        assertEquals(-1, Phone.get(BaseScreen.class, "currentSoundGroup"));
        assertNull(Phone.get(BaseScreen.soundPlayer, "players"));
    }

    @Test
    public void playersAreMadeForAGroupPlayedAndStoppedAsFarAsTheMachineAllows() throws Exception {
        Phone.start();
        SoundPlayer sound = new SoundPlayer(1);
        sound.load(new String[] {"/sfx_A/0.wav", "/sfx_A/10.mid"}, new byte[] {1, 0}, new byte[] {33, 33});
        Player[] players = (Player[]) Phone.get(sound, "players");
        assertEquals(2, players.length);
        for (int i = 0; i < 2; i++) {
            // without a sound device a player cannot be made, and the entry stays silent
            sound.play(i, -1);
            sound.setVolume(i, 66);
            if (players[i] != null) {
                assertEquals(i == 0 ? "audio/x-wav" : "audio/midi", players[i].getContentType());
                sound.stop();
                assertNotEquals(Player.STARTED, players[i].getState());
            }
        }
        // release drops the array itself, so the player must be loaded again before any further
        // use.
        sound.release();
        assertNull(Phone.get(sound, "players"));
    }
}
