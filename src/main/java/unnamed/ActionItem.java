package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A selectable line of text. Its caption is a language key (or plain text) and it fires
 * action_performed when selected.
 */
public class ActionItem extends Widget {
    public boolean focused;

    String value;
    /**
     * The caption stays empty until refresh sets it, so a new item draws no text.
     */
    String caption = "";

    private final EventListeners listeners = new EventListeners();

    public ActionItem(String name) {
        super(name);
    }

    /** The caption key, null when none was set. */
    public String getValue() {
        return value;
    }

    /**
     * Sets the caption key; the shown text is its translation when translate is set, else the
     * value itself. A null value shows no caption.
     */
    public void refresh(String value, boolean translate) {
        this.value = value;
        if (value == null) {
            caption = "";
        } else {
            // The caption is looked up once, so a later change of language needs another refresh.
            caption = translate ? Localization.lookup(value) : value;
        }
    }

    public EventListeners getListeners() {
        return listeners;
    }

    public void select() {
        // Code 1 is action_performed in the game's event table.
        listeners.fire(1);
    }

    public void render(Graphics graphics) {
        drawItem(graphics, caption);
    }

    // Draws one line of text at the widget's position, red in a red frame while focused.
    final void drawItem(Graphics graphics, String text) {
        // A hidden item draws nothing and skips preRender and postRender.
        if (!visible) {
            return;
        }
        preRender(graphics);
        // The origin is moved to the widget and moved back afterwards, so later widgets draw from
        // the same origin.
        graphics.translate(translateX, translateY);
        TextRenderer.getInstance().setFont(1);
        if (focused) {
            graphics.setColor(0xFF0000);
            // drawRect covers width + 1 pixels, so subtracting 1 keeps the frame inside the
            // widget.
            graphics.drawRect(0, 0, width - 1, height - 1);
        } else {
            graphics.setColor(0xFFFFFF);
        }
        // The text starts 2 pixels in from the frame on both axes.
        TextRenderer.getInstance().drawText(graphics, text, 2, 2);
        graphics.translate(-translateX, -translateY);
        postRender(graphics);
    }
}
