package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import com.rennolix.efw.manager.ActionHandler;

/**
 * The handlers bound to a widget's events. Codes: 1 action_performed, 2 on_selected,
 * 3 on_deselected, 4 on_value_change, 5 on_shown, 6 on_close.
 */
public final class EventListeners {
    private final Hashtable handlers = new Hashtable();

    /**
     * Handlers are kept per code in registration order; registering the same handler twice runs it
     * twice.
     */
    public void register(int code, ActionHandler handler) {
        Integer key = new Integer(code);
        Vector list = (Vector) handlers.get(key);
        if (list == null) {
            list = new Vector();
            handlers.put(key, list);
        }
        list.addElement(handler);
    }

    /**
     * Executes every handler of the code in the order they were registered. Handlers registered
     * while firing run from the next time on.
     */
    public void fire(int code) {
        Vector list = (Vector) handlers.get(new Integer(code));
        if (list == null) {
            return;
        }
        // A snapshot is taken, so a handler that registers another does not change this pass.
        ActionHandler[] current = new ActionHandler[list.size()];
        list.copyInto(current);
        for (int i = 0; i < current.length; i++) {
            current[i].execute();
        }
    }
}
