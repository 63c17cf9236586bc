/*
 * Drives the profile screens with key presses alone: a first profile is named during start-up,
 * then the main menu's profile list is reopened to add, load and delete profiles. After each step
 * the test checks the screen state reached, the stored names and the active slot.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ProfilesTest {

    @Test
    public void profilesAreNamedRefusedSwitchedAndDeleted() throws Exception {
        Phone.start();
        Phone.waitState(1, 8);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(1, 9);
        Phone.press(Phone.FIRE);
        Phone.waitState(1, 10);
        // an empty name is refused; the clear key removes a letter
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(10, Phone.state());
        Phone.type("ABX");
        Phone.press(Phone.CLEAR);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitState(1, 0);
        assertEquals("AB", BaseScreen.saveNames[0]);

        // "profiles" in the main menu: a name another slot holds is refused
        openProfiles();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitState(1, 10);
        Phone.type("AB");
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitState(1, 12);
        assertEquals(BaseScreen.texts[21], Phone.get(BaseScreen.messageBox, "text"));
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitState(1, 10);
        // Two clears empty the refused "AB" before "CD" is typed; otherwise the name would read
        // "ABCD".
        Phone.press(Phone.CLEAR);
        Phone.press(Phone.CLEAR);
        Phone.type("CD");
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitState(1, 0);
        assertEquals("CD", BaseScreen.saveNames[1]);
        assertEquals(1, BaseScreen.saveSlot);

        // an existing profile is loaded
        openProfiles();
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitState(1, 0);
        assertEquals(0, BaseScreen.saveSlot);

        // a profile is deleted after its confirmation
        openProfiles();
        // SOFT_RIGHT on a slot opens the delete confirmation at state 11, and accepting it returns
        // to the list with only that slot emptied.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(1, 11);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitState(1, 9);
        assertNull(BaseScreen.saveNames[1]);
        assertEquals("AB", BaseScreen.saveNames[0]);
    }

    private static void openProfiles() throws Exception {
        Phone.choose(4);
        Phone.waitState(1, 9);
    }
}
