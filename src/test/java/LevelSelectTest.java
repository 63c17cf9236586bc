/*
 * Checks level select, screen 0 state 4: sliding wraps at both ends, FIRE starts an open level but
 * not a locked one, and back asks before leaving. The level() and slide() helpers read GameState's
 * private fields by reflection.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelSelectTest {

    @Test
    public void levelsSlideOpenOnesStartLockedOnesDoNotBackAsks() throws Exception {
        Phone.toMainMenu("AB", false);
        Phone.choose(0);
        Phone.waitState(0, 4);
        assertEquals(0, level());
        slide(Phone.LEFT);
        // LEFT from level 0 wraps to 29, the last of the 30 levels.
        assertEquals("wraps from the first to the last", 29, level());
        slide(Phone.RIGHT);
        slide(Phone.RIGHT);
        slide(Phone.RIGHT);
        slide(Phone.RIGHT);
        assertEquals(3, level());
        // For a new profile, level 3's entry in scores is 0, and FIRE on that level leaves the
        // screen in state 4.
        assertEquals(0, BaseScreen.scores[3][3]);
        Phone.press(Phone.FIRE);
        // There is no state change to wait for, so a fixed pause of several 40 ms frames gives the
        // game time to react.
        Thread.sleep(300);
        assertEquals("a locked level does not start", 4, Phone.state());
        slide(Phone.LEFT);
        Phone.press(Phone.FIRE);
        Phone.waitState(0, 0);
        assertEquals(2, level());

        // back from level select asks first
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitState(0, 1);
        Phone.choose(2);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitState(0, 4);
        Phone.press(Phone.SOFT_RIGHT);
        // Bit 0x20 of stateFlags is set while the question shows.
        Phone.waitFor("the question", () -> ((Integer) Phone.get(Phone.game(), "stateFlags") & 0x20) != 0);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitState(1, 0);
    }

    static int level() throws Exception {
        return ((Integer) Phone.get(Phone.game(), "levelIndex")).intValue();
    }

    static void slide(int key) throws Exception {
        Phone.press(key);
        // The low two bits of stateFlags stay set while a slide runs, so waiting for them to clear
        // lets the next key act on the settled level.
        Phone.waitFor("the slide", () -> ((Integer) Phone.get(Phone.game(), "stateFlags") & 3) == 0);
    }
}
