package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Image preloader task.
 * 
 * Not to be used directly.
 */
final class ImagePreloader implements Runnable {
    private final ImageCache imageManager;
    private final String[] names;

    ImagePreloader(ImageCache imageManager, String[] names) {
        this.imageManager = imageManager;
        this.names = names;
    }

    public final void run() {
        synchronized(ImageCache.getLock()) {
            // Calls pause once for every name not yet cached, before any loading starts.
            for(int i = names.length - 1; i >= 0; i--) {
                if(!ImageCache.getImages(imageManager).containsKey(names[i])) {
                    ImageCache.pause(imageManager);
                }
            }
        }
        // The lock is taken per image rather than for the whole loop, so other threads can use the
        // cache between loads.
        for(int i = names.length - 1; i >= 0; i--) {
            synchronized(ImageCache.getLock()) {
                try {
                    if(!ImageCache.getImages(imageManager).containsKey(names[i])) {
                        ImageCache.getImages(imageManager).put(names[i], Image.createImage(names[i]));
                    }
                } catch(IOException ex) {
                    System.out.println("File not found: " + names[i]);
                }
            }
            try {
                // The short sleep yields the CPU between loads.
                Thread.sleep(1);
            } catch(InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        if(ImageCache.getCallback(imageManager) != null) {
            ImageCache.getCallback(imageManager).onComplete();
        }
    }
}
