package unnamed;

import java.util.Timer;
import java.util.Vector;

/**
 * Keeps the running timers so they can all be stopped when the game pauses or ends.
 */
public final class TimerRegistry {
    private static TimerRegistry instance;

    private final Vector timers = new Vector();

    private TimerRegistry() {
    }

    public static synchronized TimerRegistry getInstance() {
        if (instance == null) {
            instance = new TimerRegistry();
        }
        return instance;
    }

    public final synchronized void register(Timer timer) {
        // Null and already registered timers are ignored, so each timer is cancelled once.
        if (timer != null && !timers.contains(timer)) {
            timers.addElement(timer);
        }
    }

    /** Cancels every registered timer and forgets them. */
    public final synchronized void cancelAll() {
        for (int i = 0; i < timers.size(); i++) {
            ((Timer) timers.elementAt(i)).cancel();
        }
        // A cancelled Timer cannot schedule again, so the timers are dropped. New timers must be
        // registered afresh.
        timers.removeAllElements();
    }
}
