package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Strips drawn together, in the order they were added.
 */
public final class SpriteGroup {
    private final Vector strips = new Vector();

    public void add(ImageStrip strip) {
        strips.addElement(strip);
    }

    /** Paints the visible strips offset by x, y. */
    public void draw(Graphics g, int x, int y) {
        // Strips paint at their own positions shifted by x, y. The shift is undone afterwards so
        // the caller's origin is kept.
        g.translate(x, y);
        for(int i = 0; i < strips.size(); i++) {
            ImageStrip strip = (ImageStrip) strips.elementAt(i);
            if(strip.isVisible()) {
                strip.paint(g);
            }
        }
        g.translate(-x, -y);
    }
}
