/*
 * Checks that hiding the canvas or pausing the MIDlet during play opens the pause menu, state 1,
 * and releases every sound player, and that showing the canvas loads them again. It also checks
 * that the options reached from the pause menu work.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PauseTest {

    @Test
    public void phonePauseOpensThePauseMenuAndReleasesTheSound() throws Exception {
        Phone.toMainMenu("AB", true);
        Phone.toLevel();
        // With sound accepted at the start, play uses sound group 1.
        assertEquals(1, Phone.get(BaseScreen.class, "currentSoundGroup"));
        assertNotNull(Phone.get(BaseScreen.soundPlayer, "players"));

        ATOMIX.iCanvas.hideNotify();
        assertEquals(1, Phone.state());
        // A null players array means SoundPlayer.release has closed the group.
        assertNull(Phone.get(BaseScreen.soundPlayer, "players"));
        ATOMIX.iCanvas.showNotify();
        assertNotNull(Phone.get(BaseScreen.soundPlayer, "players"));

        // the options from the pause menu, then back to play
        Phone.choose(3);
        // RIGHT from the default 2 raises the sound level to 3.
        Phone.press(Phone.RIGHT);
        assertEquals(3, BaseScreen.settings[0]);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(3, BaseScreen.menu.getSelectedRow());
        Phone.choose(0);
        Phone.waitState(0, 0);

        // the MIDlet paused while its canvas shows does the same
        ScreenManager.midlet.pauseApp();
        assertEquals(1, Phone.state());
        assertNull(Phone.get(BaseScreen.soundPlayer, "players"));
    }
}
