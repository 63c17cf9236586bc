/*
 * Plays the main menu: the ListView scrolls to follow the selection, help opens a scrollable text
 * and returns to the same row, and exit asks before ending the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MainMenuTest {

    @Test
    public void menuScrollsOpensItsTextsAndExitEndsTheMidletAfterAsking() throws Exception {
        Phone.toMainMenu("AB", false);
        ListView menu = BaseScreen.menu;
        assertFalse(menu.hasMoreAbove());
        // hasMoreBelow holds when firstRow plus the visible rows is below the row count, here 0 +
        // 4 < 8.
        assertTrue("eight rows, four shown", menu.hasMoreBelow());
        // the selection moves down and the list scrolls to keep it in view
        for (int i = 0; i < 5; i++) {
            Phone.press(Phone.DOWN);
        }
        assertEquals(5, menu.getSelectedRow());
        // scrollToSelection with four visible rows: selectedRow 5 >= 0 + 4, so firstRow becomes 5
        // - 4 + 1 = 2.
        assertEquals(2, menu.getFirstRow());
        assertTrue(menu.hasMoreAbove());

        // help: a scrollable text
        Phone.press(Phone.FIRE);
        Phone.waitState(1, 1);
        assertEquals(BaseScreen.texts[56], Phone.get(BaseScreen.messageBox, "text"));
        assertFalse(BaseScreen.messageBox.canScrollUp());
        Phone.press(Phone.DOWN);
        // One DOWN scrolls the message box, so it can now scroll back up.
        assertTrue(BaseScreen.messageBox.canScrollUp());
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitState(1, 0);
        assertEquals(5, menu.getSelectedRow());

        // exit asks first; no keeps the game running
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitState(1, 4);
        // texts[16] is the question the exit row shows.
        assertEquals(BaseScreen.texts[16], Phone.get(BaseScreen.messageBox, "text"));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(1, 0);
        // Two DOWN from row 5 reach row 7, the last one, and answering no leaves the selection
        // there.
        assertEquals(7, menu.getSelectedRow());
        Phone.press(Phone.FIRE);
        Phone.waitState(1, 4);
        Phone.press(Phone.SOFT_LEFT);
        // Yes ends the MIDlet, so the test polls until MicroEmulator no longer reports it as the
        // current MIDlet.
        Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != ScreenManager.midlet);
        assertNotSame(ScreenManager.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
