/*
 * MIDlet entry point that owns the shared ScreenManager canvas. startApp shows it, and startApp
 * and pauseApp pass show and hide notices to it only while ScreenManager.canvasActive is set.
 * destroyApp idles the current state, saves it in mode 0, then saves progress before exiting.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class ATOMIX extends MIDlet {

    public static ScreenManager iCanvas;
    public Display iDisplay;

    public ATOMIX() {
        iDisplay = Display.getDisplay(this);
        iCanvas = new ScreenManager(this);
    }

    public void startApp() {
        iDisplay.setCurrent(iCanvas);

        if (iCanvas != null && ScreenManager.canvasActive) {
            iCanvas.showNotify();
        }
    }

    public void pauseApp() {
        if (iCanvas != null && ScreenManager.canvasActive) {
            iCanvas.hideNotify();
        }
    }

    public void destroyApp(boolean unconditional) {
        if (ScreenManager.currentState != null) {
            ScreenManager.currentState.onIdle();
            if (ScreenManager.stateMode == 0) {
                ((GameState) ScreenManager.currentState).saveState();
            }
        }
        BaseScreen.saveProgress();
        System.gc();
        notifyDestroyed();
    }
}
