/*
 * Holds a sprite's drawing state: name, frame, position, depth, visibility, a numeric type code
 * and an int data array. Depending on the constructor, the sprite is attached to a frame source, a
 * Graphics or an owning widget. Only the frame-source constructor acts on the type.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Sprite2 {
    String name;
    int frame;
    int x;
    int y;
    int depth;
    boolean visible;
    Graphics graphics;
    Widget owner;
    FrameSource source;
    int type;
    int[] data, originalData;
    String originalKey;

    public Sprite2(String name, FrameSource source, int type, int[] data) {
        this.name = name;
        this.source = source;
        this.type = type;
        this.data = data;
        visible = true;
        // The key is "original" plus the source name, so sprites sharing a source share one backup
        // entry.
        originalKey = "original" + source.getName();
        
        switch (type){
            // Type 0 hands the data to the source as its frames and returns, skipping the image
            // backup.
            case 0:
                originalData = data;
                source.setFrames(originalData);
                return;
            case 3:
            case 4:
            case 7:
                //back up the unaltered source image
                ImageCache.getInstance().store(originalKey, ImageCache.getInstance().getImage(source.getName()));
                break;
            default:
                break;
        }
    }

    public Sprite2(String name, Graphics graphics, int type, int[] data) {
        this.name = name;
        this.graphics = graphics;
        this.type = type;
        this.data = data;
        visible = true;
    }

    public Sprite2(String name, Widget owner, int type, int[] data) {
        this.name = name;
        this.owner = owner;
        this.type = type;
        this.data = data;
        visible = true;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final void setDepth(int depth) {
        this.depth = depth;
    }

    public final void setFrame(int frameNum) {
        this.frame = frameNum;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void update() {
    }

    private Sprite2() {}

    public static ImageStrip splitFrames(String name, int frameCount) {
        // A 120-pixel-wide image split into 4 frames gives 30-pixel frames; any remainder is
        // dropped by integer division.
        return new ImageStrip(name, ImageCache.getInstance().getImage(name).getWidth() / frameCount, ImageCache.getInstance().getImage(name).getHeight());
    }

}
