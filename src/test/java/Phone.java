import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;

import org.microemu.app.Headless;

/**
 * Starts the game once in this JVM, in MicroEmulator without a window, with the score-server
 * stand-in beside it, and plays it as a player does: keys held for a few frames, taps, waits.
 */
final class Phone {

    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, CLEAR = -8;

    static Process server;
    static int port;

    private Phone() {
    }

    /** The game, started once; the stand-in runs until the JVM ends. */
    static synchronized void start() throws Exception {
        if (ATOMIX.iCanvas != null) {
            return;
        }
        startServer();
        File jad = new File("target/test-atomix.jad");
        FileWriter out = new FileWriter(jad);
        out.write("MIDlet-1: ATOMIX, , ATOMIX\nMIDlet-Name: ATOMIX\nMIDlet-Vendor: ATOMIX\nMIDlet-Version: 1.0.0\n"
                + "ATOMIX-Score-URL: http://127.0.0.1:" + port + "/\n");
        out.close();
        Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system", "--propertiesjad", jad.getPath(), "ATOMIX"});
        waitFor("the game started", () -> ScreenManager.currentState != null);
    }

    static void startServer() throws Exception {
        ServerSocket free = new ServerSocket(0);
        port = free.getLocalPort();
        free.close();
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java", "" + port).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> server.destroy()));
        waitFor("the score server", () -> {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Holds a key for a few frames, as a finger does. */
    static void press(int keyCode) throws Exception {
        idle();
        ATOMIX.iCanvas.keyPressed(keyCode);
        Thread.sleep(150);
        ATOMIX.iCanvas.keyReleased(keyCode);
        Thread.sleep(60);
        idle();
    }

    static void tap(int x, int y) throws Exception {
        idle();
        ATOMIX.iCanvas.pointerPressed(x, y);
        Thread.sleep(150);
        ATOMIX.iCanvas.pointerReleased(x, y);
        Thread.sleep(60);
        idle();
    }

    /** Waits until the worker has no task. */
    static void idle() throws Exception {
        waitFor("the worker", () -> CanvasUtil.threadBusy == 0);
    }

    static GameState game() {
        return (GameState) ScreenManager.currentState;
    }

    /** The state field of the current screen. */
    static int state() throws Exception {
        return ((Integer) get(ScreenManager.currentState, "state")).intValue();
    }

    static void waitState(int mode, int state) throws Exception {
        waitFor("screen " + mode + " state " + state, () -> CanvasUtil.threadBusy == 0 && ScreenManager.stateMode == mode && state() == state);
    }

    static Object get(Object object, String name) throws Exception {
        for (Class<?> type = object instanceof Class ? (Class<?>) object : object.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    static void set(Object object, String name, int value) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.setInt(object, value);
    }

    /** Calls the method without arguments that object's class or a superclass declares. */
    static Object call(Object object, String name) throws Exception {
        for (Class<?> type = object.getClass(); ; type = type.getSuperclass()) {
            try {
                Method method = type.getDeclaredMethod(name);
                method.setAccessible(true);
                return method.invoke(object);
            } catch (NoSuchMethodException e) {
                if (type.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    /** Taps the letters of text on the on-screen keyboard. */
    static void type(String text) throws Exception {
        TextEditor editor = BaseScreen.upperKeys;
        int[] bounds = (int[]) get(editor, "bounds");
        for (char c : text.toCharArray()) {
            for (int row = 0; row < BaseScreen.keyRows.length; row++) {
                int col = new String(BaseScreen.keyRows[row]).indexOf(c);
                if (col >= 0) {
                    int span = BaseScreen.keyRows[row].length * 21 + 3;
                    tap(bounds[0] + (bounds[2] - bounds[0] - span) / 2 + col * 21 + 9, bounds[1] + row * 23 + 9);
                }
            }
        }
    }

    /** From the start: the sound question answered, a new profile named, the main menu. */
    static void toMainMenu(String name, boolean sound) throws Exception {
        start();
        waitState(1, 8);
        press(sound ? SOFT_LEFT : SOFT_RIGHT);
        waitState(1, 9);
        press(FIRE);
        waitState(1, 10);
        type(name);
        press(SOFT_LEFT);
        waitState(1, 0);
    }

    /** Moves the menu's selection to row and fires. */
    static void choose(int row) throws Exception {
        while (BaseScreen.menu.getSelectedRow() != row) {
            press(BaseScreen.menu.getSelectedRow() < row ? DOWN : UP);
        }
        press(FIRE);
    }

    /** From the main menu with no saved game: new game, level select, the first open level. */
    static void toLevel() throws Exception {
        press(FIRE);
        waitState(0, 4);
        press(FIRE);
        waitState(0, 0);
    }
}
