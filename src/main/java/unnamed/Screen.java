package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A menu page: widgets stacked top to bottom, focus moving among the ActionItems. The page
 * scrolls when the focused item would leave the screen.
 */
public final class Screen {
    /**
     * MARGIN pads the screen edges and is also the distance the focused item keeps from the top
     * and bottom.
     */
    private static final int MARGIN = 10;
    private static final int GAP = 4;

    private final String name;
    private final Vector widgets = new Vector();
    /**
     * -1 until the first ActionItem is added; after that it always points at an ActionItem, since
     * widgets are never removed.
     */
    private int focus = -1;
    private int scroll;
    private boolean visible;

    public Screen(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Adds the widget below the others; the first ActionItem added gets the focus. */
    public void add(Widget widget) {
        widgets.addElement(widget);
        // Laid out on every add so positions are set before the first render.
        layout();
        if (focus < 0 && widget instanceof ActionItem) {
            // The flag is set without firing on_selected.
            focus = widgets.size() - 1;
            ((ActionItem) widget).focused = true;
        }
    }

    public Widget getWidget(String name) {
        for (int i = 0; i < widgets.size(); i++) {
            Widget widget = (Widget) widgets.elementAt(i);
            if (name.equals(widget.getName())) {
                return widget;
            }
        }
        return null;
    }

    /** The widget at the index, null outside the list. */
    public Widget getWidget(int index) {
        if (index < 0 || index >= widgets.size()) {
            return null;
        }
        return (Widget) widgets.elementAt(index);
    }

    public int getWidgetCount() {
        return widgets.size();
    }

    /** Moves the focus to the ActionItem at the index; any other index leaves it where it is. */
    public void setFocus(int index) {
        // getWidget gives null out of range, so the instanceof test also rejects bad indices.
        if (!(getWidget(index) instanceof ActionItem)) {
            return;
        }
        if (focus >= 0) {
            ((ActionItem) widgets.elementAt(focus)).focused = false;
        }
        focus = index;
        ((ActionItem) widgets.elementAt(focus)).focused = true;
    }

    /** Puts the focus back on the first ActionItem. */
    public void resetGroup() {
        setFocus(firstActionItem());
        // No events fire here, unlike moving the focus with keys.
        scroll = 0;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    /** Draws a black background and the widgets, the focused item highlighted. */
    public void render(Graphics graphics) {
        int screenWidth = ScreenSize.getInstance().getWidth();
        int screenHeight = ScreenSize.getInstance().getHeight();
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, screenWidth, screenHeight);

        // Layout resets translateY every frame, so the scroll subtracted below never adds up
        // across frames.
        layout();
        if (focus >= 0) {
            // keeps the focused item and the plain widgets below it (up to the next item) in view
            if (focus == firstActionItem()) {
                // Snaps to the top on the first item, so plain widgets above it show too.
                scroll = 0;
            }
            int last = focus;
            while (last + 1 < widgets.size() && !(widgets.elementAt(last + 1) instanceof ActionItem)) {
                last++;
            }
            Widget end = (Widget) widgets.elementAt(last);
            // Scrolls down so the group ends within the bottom margin: on a 160-high screen an end
            // at 150 with height 20 gives scroll 20.
            if (end.translateY + end.height - scroll > screenHeight - MARGIN) {
                scroll = end.translateY + end.height - (screenHeight - MARGIN);
            }
            Widget focused = (Widget) widgets.elementAt(focus);
            // Checked last, so when the group is taller than the screen the focused item's top
            // wins.
            if (focused.translateY - scroll < MARGIN) {
                scroll = focused.translateY - MARGIN;
            }
        } else {
            scroll = 0;
        }

        for (int i = 0; i < widgets.size(); i++) {
            Widget widget = (Widget) widgets.elementAt(i);
            widget.translateY -= scroll;
            // The clip is reset for each widget, so a clip left by one widget does not cut the
            // next.
            graphics.setClip(0, 0, screenWidth, screenHeight);
            widget.render(graphics);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Handles a framework key code: up and down move the focus, left and right change a focused
     * ChoiceItem, fire selects the focused item.
     */
    public void onKeyInput(int code) {
        switch (code) {
            // Two codes map to each action and are handled alike.
            case 202:
            case 221:
                moveFocus(-1);
                break;
            case 208:
            case 222:
                moveFocus(1);
                break;
            case 204:
            case 223:
                if (focus >= 0 && widgets.elementAt(focus) instanceof ChoiceItem) {
                    ((ChoiceItem) widgets.elementAt(focus)).change(-1);
                }
                break;
            case 206:
            case 224:
                if (focus >= 0 && widgets.elementAt(focus) instanceof ChoiceItem) {
                    ((ChoiceItem) widgets.elementAt(focus)).change(1);
                }
                break;
            case 205:
            case 225:
                // Any focus >= 0 is an ActionItem, so the cast holds.
                if (focus >= 0) {
                    ((ActionItem) widgets.elementAt(focus)).select();
                }
                break;
            default:
                break;
        }
    }

    /** Fires on_shown on every ActionItem. */
    public void show() {
        fireAll(5);
    }

    /** Fires on_close on every ActionItem. */
    public void close() {
        fireAll(6);
    }

    // Moves the focus to the next ActionItem in the direction, wrapping around; fires
    // on_deselected on the old item and on_selected on the new one.
    private void moveFocus(int direction) {
        if (focus < 0) {
            // With no focus yet the first press only focuses the first ActionItem; with none at
            // all nothing happens.
            resetGroup();
            return;
        }
        int count = widgets.size();
        int next = focus;
        for (int i = 1; i < count; i++) {
            // Same wrap as ChoiceItem.change: going up from index 0 among 5 widgets checks 4, 3,
            // 2, 1.
            int index = ((focus + direction * i) % count + count) % count;
            if (widgets.elementAt(index) instanceof ActionItem) {
                next = index;
                break;
            }
        }
        // The only ActionItem: no move and no events.
        if (next == focus) {
            return;
        }
        ActionItem old = (ActionItem) widgets.elementAt(focus);
        ActionItem item = (ActionItem) widgets.elementAt(next);
        old.focused = false;
        item.focused = true;
        focus = next;
        // Fired after the focus has moved, the old item's event first.
        old.getListeners().fire(3);
        item.getListeners().fire(2);
    }

    private int firstActionItem() {
        for (int i = 0; i < widgets.size(); i++) {
            if (widgets.elementAt(i) instanceof ActionItem) {
                return i;
            }
        }
        return -1;
    }

    private void fireAll(int code) {
        // A snapshot, so a handler that adds widgets does not change this pass.
        Widget[] current = new Widget[widgets.size()];
        widgets.copyInto(current);
        for (int i = 0; i < current.length; i++) {
            if (current[i] instanceof ActionItem) {
                ((ActionItem) current[i]).getListeners().fire(code);
            }
        }
    }

    // Stacks the widgets from the top margin with gaps, unscrolled. ImageWidgets keep their own
    // size, Labels their own height once drawn; the others get the screen width minus the
    // margins and one medium text line of height.
    private void layout() {
        int itemHeight = itemHeight();
        int fullWidth = ScreenSize.getInstance().getWidth() - 2 * MARGIN;
        int y = MARGIN;
        for (int i = 0; i < widgets.size(); i++) {
            Widget widget = (Widget) widgets.elementAt(i);
            if (widget instanceof ImageWidget) {
                // keeps the size it was made with
            } else if (widget instanceof Label) {
                widget.width = fullWidth;
                // Label's render sets its real height; until then it gets one line.
                if (widget.height <= 0) {
                    widget.height = itemHeight;
                }
            } else if (widget instanceof ActionItem || widget instanceof ProgressBar) {
                widget.width = fullWidth;
                widget.height = itemHeight;
            } else {
                if (widget.width <= 0) {
                    widget.width = fullWidth;
                }
                if (widget.height <= 0) {
                    widget.height = itemHeight;
                }
            }
            widget.translateX = MARGIN;
            widget.translateY = y;
            y += widget.height + GAP;
        }
    }

    private static int itemHeight() {
        TextRenderer.getInstance().setFont(1);
        // setFont changes the shared renderer's font as a side effect; Label draws with the same
        // font 1.
        return TextRenderer.getInstance().getFont().getHeight() + 4;
    }
}
