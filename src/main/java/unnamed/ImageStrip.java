package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A sprite cut into frames from a cached image.
 */
public final class ImageStrip extends Sprite implements FrameSource {
    private final String name;
    private final Image image;
    private int[] frames;

    public ImageStrip(String name, int frameWidth, int frameHeight) {
        super(ImageCache.getInstance().getImage(name), frameWidth, frameHeight);
        this.name = name;
        // The same cached image the Sprite was built from, kept for reading pixels.
        this.image = ImageCache.getInstance().getImage(name);
    }

    public String getName() {
        return name;
    }

    public void setFrames(int[] frames) {
        setFrameSequence(frames);
        // Kept to map getFrame, a sequence index, to the raw frame when reading pixels.
        this.frames = frames;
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

    /**
     * The pixel-level test compares the opaque pixels of the two shown frames where they overlap.
     * The phone runtime's own pixel-level test reads past the frame when the overlap does not start
     * at its corner, so it is done here.
     */
    public boolean collides(ImageStrip other, boolean pixelLevel) {
        // Without pixelLevel, or when even the frame rectangles miss, the rectangle test is the
        // answer.
        if(!pixelLevel || !collidesWith(other, false)) {
            return collidesWith(other, false);
        }
        int left = Math.max(getX(), other.getX());
        int top = Math.max(getY(), other.getY());
        // Overlap in screen coordinates: 16-wide frames at x 0 and 10 give left 10 and width 6.
        int width = Math.min(getX() + getWidth(), other.getX() + other.getWidth()) - left;
        int height = Math.min(getY() + getHeight(), other.getY() + other.getHeight()) - top;
        int[] mine = pixels(left, top, width, height);
        int[] theirs = other.pixels(left, top, width, height);
        for(int i = 0; i < mine.length; i++) {
            // The top 8 bits are alpha; any nonzero alpha counts as opaque.
            if((mine[i] >>> 24) != 0 && (theirs[i] >>> 24) != 0) {
                return true;
            }
        }
        return false;
    }

    // the pixels of the shown frame inside the given area of the screen
    private int[] pixels(int left, int top, int width, int height) {
        // Without a set sequence getFrame is already the raw frame.
        int frame = frames == null ? getFrame() : frames[getFrame()];
        int columns = image.getWidth() / getWidth();
        int[] rgb = new int[width * height];
        // Frames run row by row: with 4 columns of 16x16, frame 5 starts at 16, 16, then moves by
        // where the overlap lies inside this sprite.
        image.getRGB(rgb, 0, width, frame % columns * getWidth() + left - getX(),
                frame / columns * getHeight() + top - getY(), width, height);
        return rgb;
    }
}
