package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An item with a checked state, drawn as "[x] caption" or "[ ] caption". Selecting it toggles
 * the state before action_performed fires.
 */
public final class CheckBox extends ActionItem {
    private boolean checked;

    public CheckBox(String name) {
        super(name);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void select() {
        // Toggled before super.select so action_performed handlers already read the new state.
        checked = !checked;
        super.select();
    }

    public void render(Graphics graphics) {
        drawItem(graphics, (checked ? "[x] " : "[ ] ") + caption);
    }
}
