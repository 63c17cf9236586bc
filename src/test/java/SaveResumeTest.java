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

        // level 2: the game is kept while the carried atom slides over the direction cell
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitState(0, 1);
        Phone.choose(2);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitState(0, 4);
        LevelSelectTest.slide(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.waitState(0, 0);
        Phone.press(Phone.FIRE);
        short[] atom = ((short[][]) Phone.get(game, "bondPositions"))[2];
        ATOMIX.iCanvas.keyPressed(Phone.LEFT);
        Phone.waitFor("the atom over the direction cell", () -> {
            synchronized (ATOMIX.iCanvas) {
                boolean over = atom[0] / 20 == 5 && atom[1] == 180;
                if (over) {
                    ScreenManager.currentState.handleTouch(60, 310);
                }
                return over;
            }
        });
        ATOMIX.iCanvas.keyReleased(Phone.LEFT);
        Phone.waitState(0, 1);
        Phone.choose(4);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitState(1, 0);
        Phone.choose(0);
        Phone.waitState(0, 0);

        // destroying the MIDlet in play stores the game with the profile
        synchronized (ATOMIX.iCanvas) {
            // the restored direction cell still turns the atom up
            assertEquals(8, ((byte[]) Phone.get(game, "cellFlags"))[5 + 9 * 11] & 0x1e);
            ScreenManager.midlet.destroyApp(true);
            cursorX = PlayTest.get(game, "cursorX");
        }
        assertNotNull(BaseScreen.extraData);
        BaseScreen.extraData = null;
        Phone.call(game, "loadProgress");
        assertEquals(cursorX, CanvasUtil.readShort(BaseScreen.extraData[1], 4));
    }
}
