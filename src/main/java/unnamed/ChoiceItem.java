package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An item that picks one of several options with left and right, drawn as "caption: < label >".
 * The options are language keys; the labels are what is shown.
 */
public final class ChoiceItem extends ActionItem {
    private String[] options;
    private String[] labels;
    private int selectedIndex;

    public ChoiceItem(String name, String[] options) {
        super(name);
        refresh(options, true);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /** Selects without firing an event; an index outside the options is ignored. */
    public void setSelectedIndex(int index) {
        if (index >= 0 && index < options.length) {
            selectedIndex = index;
        }
    }

    public String[] getOptions() {
        return options;
    }

    public String[] getOptionLabels() {
        return labels;
    }

    /**
     * Replaces the options and rebuilds the labels; null counts as no options. The selection is
     * kept while still in range, else it goes back to 0.
     */
    public void refresh(String[] options, boolean translate) {
        if (options == null) {
            options = new String[0];
        }
        String[] shown = new String[options.length];
        for (int i = 0; i < options.length; i++) {
            // A key missing from the language file shows as "???" here, unlike Label, which falls
            // back to the text itself.
            shown[i] = translate ? Localization.lookup(options[i]) : options[i];
        }
        this.options = options;
        labels = shown;
        if (selectedIndex >= options.length) {
            selectedIndex = 0;
        }
    }

    /** Moves the selection by delta, wrapping around, and fires on_value_change. */
    public void change(int delta) {
        int count = options.length;
        if (count == 0) {
            return;
        }
        // Adding count after % keeps the index non-negative: with 3 options, index 0 and delta -1
        // give (-1 % 3 + 3) % 3 = 2.
        selectedIndex = ((selectedIndex + delta) % count + count) % count;
        // Fired only after the index is set, so handlers read the new choice.
        getListeners().fire(4);
    }

    public void render(Graphics graphics) {
        StringBuffer text = new StringBuffer();
        if (caption.length() > 0) {
            text.append(caption).append(": ");
        }
        text.append("< ");
        // With no options only "< >" is drawn, and selectedIndex is never read.
        if (labels.length > 0) {
            text.append(labels[selectedIndex]);
        }
        text.append(" >");
        drawItem(graphics, text.toString());
    }
}
