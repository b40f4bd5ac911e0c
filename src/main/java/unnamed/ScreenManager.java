package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds the screens by name (menu Screens and the game screen) and which one is current.
 */
public final class ScreenManager {
    private static final ScreenManager instance = new ScreenManager();

    private final Hashtable screens = new Hashtable();
    private final Vector order = new Vector();
    private Object current;

    private ScreenManager() {
    }

    public static ScreenManager getInstance() {
        return instance;
    }

    /** Adds the screen under the name, replacing one of the same name. */
    public void add(String name, Object screen) {
        // Drops the replaced screen from the order list, so getScreens never yields a screen that
        // is no longer under any name.
        Object old = screens.get(name);
        if (old != null) {
            order.removeElement(old);
        }
        screens.put(name, screen);
        order.addElement(screen);
    }

    public Object getScreen(String name) {
        return screens.get(name);
    }

    /** All screens in the order they were added. */
    public Enumeration getScreens() {
        return order.elements();
    }

    /**
     * Closes the current Screen, makes the named one current and shows it. An unknown name
     * leaves the current screen as it is.
     */
    public void changeScreen(String name) {
        Object next = screens.get(name);
        if (next == null) {
            System.out.println("Screen not found: " + name);
            return;
        }
        // The first change has no current screen. A value that is not a Screen becomes current
        // without close or show.
        if (current instanceof Screen) {
            ((Screen) current).close();
        }
        // Changing to the name already current closes that screen and then shows it again.
        current = next;
        if (next instanceof Screen) {
            ((Screen) next).show();
        }
    }

    public Object getCurrent() {
        return current;
    }
}
