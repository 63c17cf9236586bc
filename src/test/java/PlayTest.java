import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {

    @Test
    public void cursorCarriesAnAtomHomeAndTheLevelEndsInItsResults() throws Exception {
        Phone.toMainMenu("AB", false);
        Phone.toLevel();
        GameState game = Phone.game();
        assertEquals(100, get(game, "cursorX"));
        assertEquals(120, get(game, "cursorY"));
        // the bare cursor moves cell by cell while the key is held
        Phone.press(Phone.RIGHT);
        Phone.waitFor("the cursor to stop", () -> (get(game, "cursorMode") & 0xf) == 0);
        assertTrue(get(game, "cursorX") > 100);
        assertEquals(0, get(game, "cursorX") % 20);
        // restarting puts it back on the start cell
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitState(0, 1);
        Phone.choose(1);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitState(0, 0);
        assertEquals(100, get(game, "cursorX"));
        // fire picks the atom up and drops it again
        Phone.press(Phone.FIRE);
        assertEquals(0x20, get(game, "cursorMode") & 0x30);
        Phone.press(Phone.FIRE);
        assertEquals(0, get(game, "cursorMode") & 0x30);
        assertEquals(0, get(game, "moveCount"));
        // carried up, it slides until the cube stops it, next to the other atom: the molecule
        Phone.press(Phone.FIRE);
        Phone.press(Phone.UP);
        Phone.waitState(0, 3);
        assertEquals(1, get(game, "moveCount"));
        short[] atom = ((short[][]) Phone.get(game, "bondPositions"))[1];
        assertEquals(100, atom[0]);
        assertEquals(40, atom[1]);
        Phone.waitFor("the results", () -> (get(game, "stateFlags") & 0xc) != 0);
        int earned = get(game, "levelScore");
        assertTrue(earned > 0);
        assertEquals(earned, BaseScreen.saveHelper.score);
        assertEquals(2, BaseScreen.scores[0][3]);
        assertEquals(1, BaseScreen.scores[0][1]);
        assertEquals(earned, BaseScreen.scores[0][2]);
        assertEquals("the next locked level opens", 1, BaseScreen.scores[3][3]);
        Phone.press(Phone.FIRE);
        Phone.waitState(0, 4);
    }

    static int get(Object object, String name) throws Exception {
        return ((Integer) Phone.get(object, name)).intValue();
    }
}
