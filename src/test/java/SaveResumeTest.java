import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SaveResumeTest {

    @Test
    public void leftGameContinuesAndIsStoredWhenTheMidletIsDestroyed() throws Exception {
        Phone.toMainMenu("AB", false);
        Phone.toLevel();
        GameState game = Phone.game();
        Phone.press(Phone.RIGHT);
        Phone.waitFor("the cursor to stop", () -> (PlayTest.get(game, "cursorMode") & 0xf) == 0);
        int cursorX = PlayTest.get(game, "cursorX");
        // pause menu, main menu, yes: the game is kept
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitState(0, 1);
        Phone.choose(4);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitState(1, 0);
        assertNotNull(BaseScreen.extraData);
        assertEquals(BaseScreen.texts[7], ((Object[]) Phone.get(BaseScreen.menu, "cells"))[0]);
        // a new game asks first, as it would drop the kept game
        Phone.choose(1);
        Phone.waitState(1, 5);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(1, 0);
        // continue restores it
        Phone.choose(0);
        Phone.waitState(0, 0);
        assertEquals(cursorX, PlayTest.get(game, "cursorX"));
        assertNull(BaseScreen.extraData);

        // destroying the MIDlet in play stores the game with the profile
        synchronized (ATOMIX.iCanvas) {
            ScreenManager.midlet.destroyApp(true);
        }
        assertNotNull(BaseScreen.extraData);
        BaseScreen.extraData = null;
        Phone.call(game, "loadProgress");
        assertEquals(cursorX, CanvasUtil.readShort(BaseScreen.extraData[1], 4));
    }
}
