/*
 * Keeps one shared Font built from a face and a size code, rebuilding it whenever either one
 * changes, and uses it to measure strings and to draw them anchored top-left.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text in the current font size and face.
 */
public final class TextRenderer {
    private static final TextRenderer instance = new TextRenderer();

    private int size = Font.SIZE_MEDIUM;
    private int face = Font.FACE_SYSTEM;
    private Font font = Font.getFont(face, Font.STYLE_PLAIN, size);

    private TextRenderer() {
    }

    public static TextRenderer getInstance() {
        return instance;
    }

    /** 0 small, 1 medium, 2 large. */
    public void setFont(int fontSize) {
        switch(fontSize) {
            case 0:
                size = Font.SIZE_SMALL;
                break;
            case 2:
                size = Font.SIZE_LARGE;
                break;
            // Any value other than 0 or 2, negatives included, falls back to medium.
            default:
                size = Font.SIZE_MEDIUM;
                break;
        }
        // The font is rebuilt with the face last set by setFontType, so size and face can be set
        // in either order.
        font = Font.getFont(face, Font.STYLE_PLAIN, size);
    }

    /** 0 system, 1 proportional, 2 monospace. */
    public void setFontType(int type) {
        switch(type) {
            case 1:
                face = Font.FACE_PROPORTIONAL;
                break;
            case 2:
                face = Font.FACE_MONOSPACE;
                break;
            default:
                face = Font.FACE_SYSTEM;
                break;
        }
        font = Font.getFont(face, Font.STYLE_PLAIN, size);
    }

    public Font getFont() {
        return font;
    }

    public int getTextWidth(String text) {
        return font.stringWidth(text);
    }

    /** Draws text with its top-left corner at x, y in the current colour. */
    public void drawText(Graphics g, String text, int x, int y) {
        // The font is set on every call, so the text uses this renderer's font whatever the
        // Graphics held before.
        g.setFont(font);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
