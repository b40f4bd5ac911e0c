/*
 * Keeps named Sprite2 objects in a table for lookup and in a Vector for draw order. update
 * advances every sprite's frame counter on a timer, and draw paints each visible sprite whose
 * source is an ImageStrip at its position, using the frame wrapped to the strip's sequence length.
 * Every method synchronizes on the single instance.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Holds, animates and draws named sprites.
 */
public final class SpriteManager {
    private static final SpriteManager instance = new SpriteManager();

    private final Hashtable sprites = new Hashtable();
    // Same sprites in the order they were added, so drawing order is stable.
    private final Vector order = new Vector();
    /**
     * Milliseconds between frame steps; 200 ms gives five steps per second.
     */
    private int animationTime = 200;
    private long lastAdvance;

    private SpriteManager() {
    }

    public static SpriteManager getInstance() {
        return instance;
    }

    public synchronized void add(Sprite2 sprite) {
        // A sprite added under an existing name replaces the old one in both the table and the
        // draw order, and moves to the end of that order.
        Object old = sprites.put(sprite.name, sprite);
        if(old != null) {
            order.removeElement(old);
        }
        order.addElement(sprite);
    }

    public synchronized Sprite2 getSprite(String name) {
        return (Sprite2) sprites.get(name);
    }

    public synchronized void setAnimationTime(int ms) {
        animationTime = ms;
    }

    /** Puts every sprite back on frame 0. */
    public synchronized void clearAll() {
        for(int i = 0; i < order.size(); i++) {
            ((Sprite2) order.elementAt(i)).frame = 0;
        }
    }

    /** Applies each sprite's frame list to its source again. */
    public synchronized void reloadAll() {
        for(int i = 0; i < order.size(); i++) {
            Sprite2 sprite = (Sprite2) order.elementAt(i);
            if(sprite.source != null) {
                sprite.source.setFrames(sprite.data);
            }
        }
    }

    /** Called every loop frame; advances all sprites once animationTime ms have passed. */
    public synchronized void update() {
        long now = System.currentTimeMillis();
        // The first call only starts the clock; no sprite advances until animationTime ms later.
        if(lastAdvance == 0) {
            lastAdvance = now;
        }
        if(now - lastAdvance < animationTime) {
            return;
        }
        // Example: with 200 ms and the first call at 0, calls at 150 and 230 ms advance once, at
        // 230, and the next step waits until 430 ms.
        lastAdvance = now;
        for(int i = 0; i < order.size(); i++) {
            ((Sprite2) order.elementAt(i)).frame++;
        }
    }

    public synchronized void draw(Graphics g) {
        for(int i = 0; i < order.size(); i++) {
            Sprite2 sprite = (Sprite2) order.elementAt(i);
            if(!sprite.visible || !(sprite.source instanceof ImageStrip)) {
                continue;
            }
            ImageStrip strip = (ImageStrip) sprite.source;
            int count = strip.getFrameSequenceLength();
            // The counter only grows, so it is wrapped into the strip's sequence; for example,
            // frame 7 with 3 entries shows index 1. The negative branch covers a counter that has
            // wrapped past the int range or was set below zero.
            int frame = sprite.frame % count;
            if(frame < 0) {
                frame += count;
            }
            strip.setFrame(frame);
            strip.setPosition(sprite.x, sprite.y);
            strip.paint(g);
        }
    }
}
