package unnamed;

import javax.microedition.lcdui.game.LayerManager;

/**
 * A layer manager whose view window follows a focus point and stays inside the world.
 */
public class ScrollingLayerManager extends LayerManager {
    private final int viewW;
    private final int viewH;
    private final int worldW;
    private final int worldH;
    private int viewX;
    private int viewY;

    public ScrollingLayerManager(int viewW, int viewH, int worldW, int worldH) {
        this.viewW = viewW;
        this.viewH = viewH;
        this.worldW = worldW;
        this.worldH = worldH;
        setViewWindow(0, 0, viewW, viewH);
    }

    /** Centres the view window on x, y, clamped inside the world. */
    public void setFocus(int x, int y) {
        // Example: a view 240 wide in a world 1000 wide. Focus x 100 gives -20, clamped to 0.
        // Focus 950 gives 830, clamped to 760.
        viewX = clamp(x - viewW / 2, worldW - viewW);
        viewY = clamp(y - viewH / 2, worldH - viewH);
        setViewWindow(viewX, viewY, viewW, viewH);
    }

    public int getViewX() {
        return viewX;
    }

    public int getViewY() {
        return viewY;
    }

    private static int clamp(int value, int max) {
        if(value > max) {
            value = max;
        }
        // This is checked after max, so a world smaller than the view pins the window at 0.
        if(value < 0) {
            value = 0;
        }
        return value;
    }
}
