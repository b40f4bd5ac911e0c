package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Scrolling layers drawn at a screen position.
 */
public final class Camera extends ScrollingLayerManager {

    public Camera(int viewW, int viewH, int worldW, int worldH) {
        super(viewW, viewH, worldW, worldH);
    }

    /**
     * x and y are the screen coordinates of the drawing, passed unchanged to paint.
     */
    public void draw(Graphics g, int x, int y) {
        paint(g, x, y);
    }
}
