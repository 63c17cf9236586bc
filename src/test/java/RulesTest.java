import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RulesTest {

    @Test
    public void directionCellTurnsTimeRunsOutAndEdgeGapWraps() throws Exception {
        Phone.toMainMenu("AB", false);
        Phone.choose(0);
        Phone.waitState(0, 4);
        LevelSelectTest.slide(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.waitState(0, 0);
        GameState game = Phone.game();

        // the clock runs out: time up shows, play goes on
        Phone.set(game, "secondsElapsed", 44);
        Phone.waitFor("time up", () -> (PlayTest.get(game, "stateFlags") & 1) != 0);
        // the atom slides left into a direction cell, which turns it up to its place
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT);
        Phone.waitState(0, 3);
        short[] atom = ((short[][]) Phone.get(game, "bondPositions"))[2];
        assertEquals(100, atom[0]);
        assertEquals(100, atom[1]);
        assertTrue(PlayTest.get(game, "secondsElapsed") >= 45);
        // too late: no results, the level stays open but not done in time
        Phone.waitState(0, 4);
        assertEquals(1, BaseScreen.scores[1][3]);

        // through the gap in the left edge the atom comes back in from the right
        LevelSelectTest.slide(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.waitState(0, 0);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT);
        Phone.waitState(0, 3);
        atom = ((short[][]) Phone.get(game, "bondPositions"))[2];
        assertEquals(120, atom[0]);
        assertEquals(100, atom[1]);
        assertEquals(2, BaseScreen.scores[2][3]);
    }
}
