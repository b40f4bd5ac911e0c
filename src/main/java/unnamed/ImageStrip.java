package unnamed;

import javax.microedition.lcdui.game.Sprite;

/**
 * A sprite cut into frames from a cached image.
 */
public final class ImageStrip extends Sprite implements FrameSource {
    private final String name;

    public ImageStrip(String name, int frameWidth, int frameHeight) {
        super(ImageCache.getInstance().getImage(name), frameWidth, frameHeight);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setFrames(int[] frames) {
        setFrameSequence(frames);
    }

    public void placeAt(int x, int y) {
        setPosition(x, y);
    }

    public void setShown(boolean shown) {
        setVisible(shown);
    }

    /** Shows entry index of the frame sequence; an index outside it is ignored. */
    public void showFrame(int index) {
        if(index >= 0 && index < getFrameSequenceLength()) {
            setFrame(index);
        }
    }

    public void advanceFrame() {
        nextFrame();
    }

    public int getLeft() {
        return getX();
    }

    public int getTop() {
        return getY();
    }

    public int getFrameWidth() {
        return getWidth();
    }

    public int getFrameHeight() {
        return getHeight();
    }

    public void moveBy(int dx, int dy) {
        move(dx, dy);
    }

    public boolean collides(ImageStrip other, boolean pixelLevel) {
        return collidesWith(other, pixelLevel);
    }
}
