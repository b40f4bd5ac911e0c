package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Text that cannot be selected. Long text is wrapped at spaces to the widget's width and the
 * height grows to fit the lines.
 */
public final class Label extends Widget {
    private String text;
    private String shown = "";

    public Label(String name) {
        super(name);
    }

    /**
     * Keeps the text as given; the shown text is its translation when translate is set and the
     * language file has it, else the text itself.
     */
    public void setText(String text, boolean translate) {
        this.text = text;
        // Without translate, "???" makes the raw text show below.
        String translated = translate ? Localization.lookup(text) : "???";
        if (text == null) {
            shown = "";
        } else {
            // A missing key comes back as "???", so the text itself is shown.
            shown = translated.equals("???") ? text : translated;
        }
    }

    public String getText() {
        return text;
    }

    public void render(Graphics graphics) {
        if (!visible) {
            return;
        }
        preRender(graphics);
        graphics.translate(translateX, translateY);
        TextRenderer renderer = TextRenderer.getInstance();
        renderer.setFont(1);
        int lineHeight = renderer.getFont().getHeight();
        // 2 pixels of padding on each side, hence width - 4.
        Vector lines = wrap(renderer, shown, width - 4);
        // The height is set while drawing, so a layout run before this used the previous height.
        height = lines.size() * lineHeight + 4;
        graphics.setColor(0xFFFFFF);
        for (int i = 0; i < lines.size(); i++) {
            renderer.drawText(graphics, (String) lines.elementAt(i), 2, 2 + i * lineHeight);
        }
        graphics.translate(-translateX, -translateY);
        postRender(graphics);
    }

    // Splits at line breaks, then at the last space that keeps a line within maxWidth; a word
    // wider than maxWidth stays whole on its own line.
    private static Vector wrap(TextRenderer renderer, String text, int maxWidth) {
        Vector lines = new Vector();
        int start = 0;
        while (true) {
            int end = text.indexOf('\n', start);
            String paragraph = end < 0 ? text.substring(start) : text.substring(start, end);
            // Drops the \r of \r\n line ends.
            if (paragraph.endsWith("\r")) {
                paragraph = paragraph.substring(0, paragraph.length() - 1);
            }
            while (paragraph.length() > 0 && renderer.getTextWidth(paragraph) > maxWidth) {
                int cut = paragraph.lastIndexOf(' ');
                // Walks back from space to space until the head fits.
                while (cut > 0 && renderer.getTextWidth(paragraph.substring(0, cut)) > maxWidth) {
                    cut = paragraph.lastIndexOf(' ', cut - 1);
                }
                // No space fits: cut at the first space so the long word gets a line of its own;
                // with no space at all the paragraph stays whole.
                if (cut <= 0) {
                    cut = paragraph.indexOf(' ');
                    if (cut < 0) {
                        break;
                    }
                }
                lines.addElement(paragraph.substring(0, cut));
                paragraph = paragraph.substring(cut + 1);
            }
            // The rest is added even when empty, so blank lines are kept.
            lines.addElement(paragraph);
            if (end < 0) {
                return lines;
            }
            start = end + 1;
        }
    }
}
