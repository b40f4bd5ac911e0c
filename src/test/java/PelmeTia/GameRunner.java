package PelmeTia;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.rennolix.efw.manager.EMidlet;

import unnamed.ActionItem;
import unnamed.Screen;
import unnamed.ScreenManager;

/**
 * Starts the game in MicroEmulator's headless mode in this JVM and plays it with the phone's keys.
 * The test JAD is the game's, with the first score server address pointed at a closed port and the
 * others at SCORE_PORT.
 */
public final class GameRunner {
    /**
     * The first score server is pointed here, on the loopback, so its connection is expected to
     * fail.
     */
    public static final int DEAD_PORT = 1;
    public static final int SCORE_PORT = 18090;
    private static final File SAVED = new File(System.getProperty("user.home"), ".microemulator");

    private GameRunner() {
    }

    /** Forgets every saved record store. */
    public static void clearSaved() throws IOException {
        if (SAVED.exists()) {
            // Sorted deepest path first so files are deleted before the directories that hold
            // them.
            Files.walk(SAVED.toPath()).sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        }
    }

    /** Starts the MIDlet and waits for the main menu. */
    public static PelmeTia start() throws Exception {
        // Kept so a new MIDlet can be told apart from one left by an earlier test.
        EMidlet old = EMidlet.getInstance();
        File jad = new File("target/test.jad");
        String text = new String(Files.readAllBytes(new File(System.getProperty("game.jad")).toPath()), "UTF-8");
        try (FileWriter out = new FileWriter(jad)) {
            // Every ":8090/" becomes SCORE_PORT, and then Score-Server-1 alone is pointed at
            // DEAD_PORT. The game.jad property and the target directory must exist.
            out.write(text.replace(":8090/", ":" + SCORE_PORT + "/")
                    .replaceFirst("Score-Server-1: .*", "Score-Server-1: http://127.0.0.1:" + DEAD_PORT + "/"));
        }
        // The 240 x 320 device matches ScreenSize's default size.
        Headless.main(new String[]{"--usesystemclassloader", "--resizableDevice", "240", "320", "--rms", "file",
                "--propertiesjad", jad.getAbsolutePath(), "PelmeTia.PelmeTia"});
        // Waits for a new instance, not just a non-null one, because an earlier run's instance may
        // still be set.
        waitFor(() -> EMidlet.getInstance() != old && EMidlet.getInstance() != null);
        waitForScreen("mainmenuscreen");
        return (PelmeTia) EMidlet.getInstance();
    }

    /** Ends the MIDlet as the EXIT action does. */
    public static void stop() throws InterruptedException {
        EMidlet midlet = EMidlet.getInstance();
        if (midlet != null) {
            midlet.destroyApp(true);
            MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().clean();
            // Gives the MIDlet's threads a moment to wind down before the next start.
            Thread.sleep(150);
        }
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 15 s, polling every 20 ms.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Waits until the named screen is shown and nothing is loading. */
    public static void waitForScreen(String name) throws Exception {
        waitFor(() -> ScreenManager.getInstance().getCurrent() == ScreenManager.getInstance().getScreen(name)
                && !EMidlet.getInstance().state.loading);
        // Waits a further 60 ms after the condition holds before returning.
        Thread.sleep(60);
    }

    public static Screen screen(String name) {
        return (Screen) ScreenManager.getInstance().getScreen(name);
    }

    public static LevelScreen game() {
        return (LevelScreen) ScreenManager.getInstance().getScreen("gamescreen");
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(EMidlet.getInstance()).getDisplayAccess();
    }

    /** The phone's key code of a game action (Canvas.UP, FIRE, ...). */
    public static int key(int gameAction) {
        // Works only while the current Displayable is a Canvas. With a TextBox shown, the cast
        // throws ClassCastException.
        return ((Canvas) Display.getDisplay(EMidlet.getInstance()).getCurrent()).getKeyCode(gameAction);
    }

    /** Presses and releases a key, then lets the loop take it. */
    public static void press(int keyCode) throws InterruptedException {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        // Down and up are sent together, and the sleep lets the game loop take the key before the
        // next press.
        Thread.sleep(120);
    }

    public static void pressAction(int gameAction) throws InterruptedException {
        press(key(gameAction));
    }

    /** Moves the focus of the current menu to the named item and selects it. */
    public static void choose(String item) throws Exception {
        Screen screen = (Screen) ScreenManager.getInstance().getCurrent();
        ActionItem target = (ActionItem) screen.getWidget(item);
        // Sends at most one DOWN per widget. If focus never reaches the item, FIRE selects
        // whatever has focus.
        for (int i = 0; i < screen.getWidgetCount() && !target.focused; i++) {
            pressAction(Canvas.DOWN);
        }
        pressAction(Canvas.FIRE);
    }

    public static void holdKey(int keyCode) {
        display().keyPressed(keyCode);
    }

    public static void releaseKey(int keyCode) {
        display().keyReleased(keyCode);
    }

    /** Reads a field the class (or one it extends) keeps to itself. */
    public static Object field(Object owner, String name) throws Exception {
        return declared(owner, name).get(owner);
    }

    public static void setField(Object owner, String name, Object value) throws Exception {
        declared(owner, name).set(owner, value);
    }

    private static Field declared(Object owner, String name) throws NoSuchFieldException {
        // Walks up from the runtime class so private fields of superclasses are found. The match
        // nearest the runtime class wins.
        for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // Once the top of the class chain is passed without a match, the last
                // NoSuchFieldException is thrown.
                if (type.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }
}
