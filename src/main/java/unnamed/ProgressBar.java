/*
 * Stores a percentage clamped by setProgress, and render draws a white outline around a green fill
 * that scales with it, each frame using the widget's current size and offsets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An outlined bar filled to a percentage.
 */
public final class ProgressBar extends Widget {
    private int percent;

    public ProgressBar(String name) {
        super(name);
    }

    /** Sets the filled part, clamped to 0..100. */
    public void setProgress(int percent) {
        if (percent < 0) {
            percent = 0;
        } else if (percent > 100) {
            percent = 100;
        }
        this.percent = percent;
    }

    public void render(Graphics graphics) {
        if (!visible) {
            return;
        }
        preRender(graphics);
        graphics.translate(translateX, translateY);
        graphics.setColor(0xFFFFFF);
        graphics.drawRect(0, 0, width - 1, height - 1);
        graphics.setColor(0x00C000);
        // The fill sits 2 pixels inside the outline and scales with the inner width using integer
        // division. For example, width 104 at 50 percent gives 100 * 50 / 100 = 50 pixels.
        graphics.fillRect(2, 2, (width - 4) * percent / 100, height - 4);
        graphics.translate(-translateX, -translateY);
        postRender(graphics);
    }
}
