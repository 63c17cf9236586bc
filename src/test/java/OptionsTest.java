/*
 * Changes the sound level (settings[0]) and vibration (settings[1]) in the options and checks that
 * each profile keeps its own values. A new profile starts from the defaults, and switching back
 * restores the first profile's choices.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OptionsTest {

    @Test
    public void soundLevelAndVibrationChangeAndStayWithTheProfile() throws Exception {
        Phone.toMainMenu("AB", false);
        Phone.choose(1);
        Phone.waitState(1, 2);
        // A new profile's sound level is 2.
        assertEquals(2, BaseScreen.settings[0]);
        // four steps, 0 to 3, and no further
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        // The first RIGHT reaches 3, and the second stays at the top step.
        assertEquals(3, BaseScreen.settings[0]);
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.LEFT);
        }
        // Four LEFT go 2, 1, 0 and then stay at 0, so the level never goes below the bottom step.
        assertEquals(0, BaseScreen.settings[0]);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        assertEquals(1, BaseScreen.settings[1]);
        // The menu's cell at index 3 (col + row * cols in ListView) now shows texts[27] for the
        // changed vibration.
        assertEquals(BaseScreen.texts[27], ((Object[]) Phone.get(BaseScreen.menu, "cells"))[3]);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitState(1, 0);

        // another profile starts from the defaults; coming back brings the choice again
        Phone.choose(4);
        Phone.waitState(1, 9);
        Phone.press(Phone.DOWN);
        // DOWN then FIRE on the profile list starts a new profile, which is named by tapping its
        // letters.
        Phone.press(Phone.FIRE);
        Phone.waitState(1, 10);
        Phone.type("CD");
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitState(1, 0);
        assertEquals(2, BaseScreen.settings[0]);
        assertEquals(0, BaseScreen.settings[1]);
        Phone.choose(4);
        Phone.waitState(1, 9);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitState(1, 0);
        // The first profile comes back with sound level 1, set by the RIGHT after the four LEFT,
        // and vibration 1.
        assertEquals(1, BaseScreen.settings[0]);
        assertEquals(1, BaseScreen.settings[1]);
    }
}
