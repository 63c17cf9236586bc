import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The MIDlet's full-screen canvas: builds the two screens once, runs the game loop at 25 updates a
 * second and hands input and visibility changes to the current screen. Screen 0 is the GameState,
 * screen 1 the MainMenuScreen.
 */
public final class ScreenManager extends GameCanvas implements Runnable {

    public static ATOMIX midlet;
    /**
     * Index of the current screen: 0 GameState, 1 MainMenuScreen.
     */
    public static int stateMode;
    public static BaseScreen currentState;
    /**
     * True after showNotify, false after hideNotify.
     */
    public static boolean canvasActive;

    private BaseScreen[] screens = new BaseScreen[2];

    public ScreenManager(ATOMIX aMidlet) {
        super(false);
        setFullScreenMode(true);
        midlet = aMidlet;
        try {
            // The first screen built loads the shared assets and starts the worker thread.
            screens[1] = new MainMenuScreen(this);
            screens[0] = new GameState(this);
        } catch (IOException aExp) {
            throw new RuntimeException(aExp.toString());
        }
    }

    /**
     * Makes screen the current one and starts its task on the worker.
     */
    public void switchScreen(int screen, int task, int flag) {
        stateMode = screen;
        currentState = screens[screen];
        currentState.onShow();
        currentState.startTask(task, flag);
    }

    /**
     * Game loop: while the worker runs a task only the busy banner is drawn; otherwise the current
     * screen is updated and rendered. A false update ends the MIDlet.
     */
    public void run() {
        Graphics g = getGraphics();
        try {
            while (true) {
                long start = System.currentTimeMillis();
                synchronized (this) {
                    if (CanvasUtil.threadBusy != 0) {
                        BaseScreen.drawBanner(g);
                    } else {
                        if (!currentState.update()) {
                            break;
                        }
                        // A task started by this update prepares the screen before it is drawn.
                        if (CanvasUtil.threadBusy == 0) {
                            currentState.render(g);
                        }
                        CanvasUtil.commitKeys();
                    }
                }
                flushGraphics();
                long wait = 40 - (System.currentTimeMillis() - start);
                Thread.sleep(wait > 0 ? wait : 1);
            }
        } catch (Exception aExp) {
            aExp.printStackTrace();
        }
        midlet.destroyApp(true);
    }

    protected synchronized void keyPressed(int keyCode) {
        // The soft keys act as a tap on the footer's left or right hint.
        if (keyCode == -6 || keyCode == -7) {
            currentState.handleTouch(keyCode == -6 ? 60 : 180, 310);
            return;
        }
        CanvasUtil.pressKey(keyCode);
    }

    protected synchronized void keyReleased(int keyCode) {
        if (keyCode == -6 || keyCode == -7) {
            CanvasUtil.clearActionBits();
            return;
        }
        CanvasUtil.releaseKey(keyCode);
    }

    protected synchronized void pointerPressed(int x, int y) {
        currentState.handleTouch(x, y);
    }

    protected synchronized void pointerReleased(int x, int y) {
        CanvasUtil.clearActionBits();
    }

    public synchronized void hideNotify() {
        canvasActive = false;
        currentState.onIdle();
    }

    public synchronized void showNotify() {
        canvasActive = true;
        if (currentState == null) {
            // The first show starts the game with the main menu's task 1, the logo: the MIDlet is
            // running by now, so the worker finds its resources.
            switchScreen(1, 1, 0);
            new Thread(this).start();
            return;
        }
        currentState.onResume();
    }
}
