import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.Test;

public class LevelsTest {

    @Test
    public void everyLevelLoadsWithAsManyAtomsAsItsTemplate() throws Exception {
        Phone.toMainMenu("AB", false);
        Phone.toLevel();
        GameState game = Phone.game();
        byte[][] templates = (byte[][]) Phone.get(GameState.class, "moleculeTemplates");
        byte[] icons = (byte[]) Phone.get(GameState.class, "levelIconIndex");
        Method load = GameState.class.getDeclaredMethod("loadLevel");
        load.setAccessible(true);
        synchronized (ATOMIX.iCanvas) {
            for (int level = 0; level < 30; level++) {
                Phone.set(game, "levelIndex", level);
                load.invoke(game);
                assertEquals("level " + (level + 1), (templates[icons[level]].length - 2) / 3, ((short[][]) Phone.get(game, "bondPositions")).length);
            }
        }
    }
}
