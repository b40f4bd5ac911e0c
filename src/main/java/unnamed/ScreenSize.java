/*
 * Holds one shared canvas width and height, starting at 240 by 320; setSize replaces both without
 * any check, and the getters return the latest pair.
 */
package unnamed;

/**
 * The size of the game canvas.
 */
public final class ScreenSize {
    private static final ScreenSize instance = new ScreenSize();

    private int width = 240;
    private int height = 320;

    private ScreenSize() {
    }

    public static ScreenSize getInstance() {
        return instance;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setSize(int w, int h) {
        width = w;
        height = h;
    }
}
