/*
 * Loads each of the 30 levels directly through GameState.loadLevel and checks the number of bond
 * positions against the level's template.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelsTest {

    @Test
    public void everyLevelLoadsWithAsManyAtomsAsItsTemplate() throws Exception {
        Phone.toMainMenu("AB", false);
        Phone.toLevel();
        GameState game = Phone.game();
        byte[][] templates = (byte[][]) Phone.get(GameState.class, "moleculeTemplates");
        byte[] icons = (byte[]) Phone.get(GameState.class, "levelIconIndex");
        // Holding the canvas's lock keeps the game loop from updating or rendering while
        // levelIndex and the loaded level change.
        synchronized (ATOMIX.iCanvas) {
            for (int level = 0; level < 30; level++) {
                Phone.set(game, "levelIndex", level);
                Phone.call(game, "loadLevel");
                // The expected count is (template length - 2) / 3, for example 4 for a 14-byte
                // template.
                assertEquals("level " + (level + 1), (templates[icons[level]].length - 2) / 3, ((short[][]) Phone.get(game, "bondPositions")).length);
            }
        }
    }
}
