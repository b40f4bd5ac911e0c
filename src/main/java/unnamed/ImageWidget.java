/*
 * Draws one cached image inside a widget, either centred at the widget's size or repeated as tiles
 * to fill a given area. Both constructors load the image through the shared ImageCache and read
 * its size. The tiled one also precomputes the top-left offset of every tile, so render only loops
 * over them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ImageWidget extends Widget {
    
    private int rowCount;
    private int columnCount;
    private int[][] tileOffsets;
    private boolean tiled = false;

    private String imageName;

    public ImageWidget(String name, String imageName){
        super(name);
        this.imageName = imageName;

        ImageCache.getInstance().load(imageName);
        width = ImageCache.getInstance().getImage(imageName).getWidth();
        height = ImageCache.getInstance().getImage(imageName).getHeight();

        translateX = 0;
        translateY = 0;
    }

    public ImageWidget(String name, String imageName, int width, int height){
        super(name);
        this.imageName = imageName;
        this.width = width;
        this.height = height;

        tiled = true;
        ImageCache.getInstance().load(imageName);
        int tileWidth = ImageCache.getInstance().getImage(this.imageName).getWidth();
        int tileHeight = ImageCache.getInstance().getImage(this.imageName).getHeight();
        
        // Column and row counts round up so a partial tile covers the remainder: width 100 with
        // 32-pixel tiles gives 3 plus 1, so 4 columns.
        columnCount = this.width / tileWidth;
        if (this.width % tileWidth != 0) columnCount++;
        
        rowCount = this.height / tileHeight;
        if (this.height % tileHeight != 0) rowCount++;
        
        this.tileOffsets = new int[columnCount * rowCount][2];
        
        int index = 0;
        for (int i = 0; i < columnCount; i++){
            for (int j = 0; j < rowCount; j++){
                this.tileOffsets[index][0] = i * tileWidth;
                this.tileOffsets[index][1] = j * tileHeight;
                index++;
            }
        }
    }
    
    public final void render(Graphics graphics){
        if(!visible) {return;}
        preRender(graphics);
        // The clip is set after translating, so it is in the widget's own coordinates; with
        // clipping off it is the widget's full bounds.
        graphics.translate(translateX, translateY);
        if(clipEnabled) {
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        } else {
            graphics.setClip(0, 0, width, height);
        }
        
        // Tiled mode draws only the tiles; background, foreground and border are skipped.
        if (tiled){
            for(int i = 0; i < tileOffsets.length; i++){
                graphics.drawImage(ImageCache.getInstance().getImage(imageName), tileOffsets[i][0], tileOffsets[i][1], 0);
            }
        } else {
            if(background != null) {background.render(graphics);}
            // Centres the image: a 100-wide widget with a 40-wide image draws it at x = 50 - 20 =
            // 30.
            graphics.drawImage(ImageCache.getInstance().getImage(imageName), width / 2 - ImageCache.getInstance().getImage(imageName).getWidth() / 2, height / 2 - ImageCache.getInstance().getImage(imageName).getHeight() / 2, 0);
            if(foreground != null) {foreground.render(graphics);}
            graphics.setColor(borderColor);
            // Each pass draws a rectangle one pixel further in, so borderWidth 2 gives a two-pixel
            // border.
            for(int i = 0; i < borderWidth; i++) {
                graphics.drawRect(i, i, width - (i * 2) - 1, height - (i * 2) - 1);
            }
        }       
        graphics.translate(-translateX, -translateY);
        postRender(graphics);
    }
    
}
