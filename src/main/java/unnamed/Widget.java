package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of everything a Screen shows. translateX and translateY are the widget's position on the
 * screen; each widget draws itself there.
 */
public abstract class Widget {
    protected int width;
    protected int height;
    protected int translateX;
    protected int translateY;
    protected int clipX;
    protected int clipY;
    protected int clipWidth;
    protected int clipHeight;
    protected int borderColor;
    protected int borderWidth;
    /**
     * A widget starts visible. Clipping starts off with a zero clip rectangle, and border colour
     * and width start at 0.
     */
    protected boolean visible = true;
    protected boolean clipEnabled;
    protected Widget background;
    protected Widget foreground;

    private final String name;

    public Widget(String name) {
        this.name = name;
    }

    protected void preRender(Graphics graphics) {
    }

    protected void postRender(Graphics graphics) {
    }

    public abstract void render(Graphics graphics);

    public String getName() {
        return name;
    }
}
