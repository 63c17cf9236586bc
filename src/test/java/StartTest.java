/*
 * Follows start-up from the logo (state 6) through the splash (state 7) to the sound question
 * (state 8), and checks on its own that SplashAnimator finishes at 100 and paints its pixels back
 * unchanged.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {

    @Test
    public void logoFallsSplashBuildsUpThenSoundIsAsked() throws Exception {
        Phone.start();
        Phone.waitFor("the logo", () -> Phone.state() == 6);
        Phone.waitFor("the splash effect", () -> Phone.state() == 7);
        Phone.waitState(1, 8);
        assertEquals(BaseScreen.texts[15], Phone.get(BaseScreen.messageBox, "text"));
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitState(1, 9);
        assertTrue("yes turns the sound on", BaseScreen.soundsLoaded);
    }

    @Test
    public void splashEffectReachesHundredAndPaintsTheImage() throws Exception {
        Phone.start();
        int[] rgb = {0xFF102030, 0xFFFFFFFF, 0xFF000000, 0xFF808080};
        SplashAnimator effect = new SplashAnimator();
        effect.init(rgb, 2, 2, 0, 5);
        // Starts at 1 so the count includes the final call that returns 100: twenty calls in all.
        int steps = 1;
        while (effect.advance() != 100) {
            steps++;
        }
        assertEquals(20, steps);
        Image image = Image.createImage(2, 2);
        effect.paint(image.getGraphics(), 0, 0);
        int[] painted = new int[4];
        // Reading the 2x2 image back must give exactly the input colours once the effect is
        // complete.
        image.getRGB(painted, 0, 2, 0, 0, 2, 2);
        assertArrayEquals(rgb, painted);
    }
}
