/*
 * Loads a set of images into an ImageCache in two passes. The first pass raises the cache's
 * pending count once for each name not yet cached. The second creates and stores each missing
 * image, locking per name and sleeping briefly between names. The cache's callback, if set, gets
 * onComplete at the end.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Image preloader task.
 * 
 * Not to be used directly.
 */
final class ImagePreloader implements Runnable {
    private final ImageCache imageCache;
    private final String[] names;

    ImagePreloader(ImageCache imageCache, String[] names) {
        this.imageCache = imageCache;
        this.names = names;
    }

    public final void run() {
        synchronized(ImageCache.getLock()) {
            // Counts a pending load for every name not yet cached, before any loading starts.
            for(int i = names.length - 1; i >= 0; i--) {
                if(!ImageCache.getImages(imageCache).containsKey(names[i])) {
                    ImageCache.addPendingLoad(imageCache);
                }
            }
        }
        for(int i = names.length - 1; i >= 0; i--) {
            synchronized(ImageCache.getLock()) {
                try {
                    // The check is repeated under the lock, since another thread may have cached
                    // the name after the counting pass.
                    if(!ImageCache.getImages(imageCache).containsKey(names[i])) {
                        ImageCache.getImages(imageCache).put(names[i], Image.createImage(names[i]));
                    }
                } catch(IOException ex) {
                    System.out.println("File not found: " + names[i]);
                }
            }
            try {
                Thread.sleep(1);
            } catch(InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        if(ImageCache.getCallback(imageCache) != null) {
            ImageCache.getCallback(imageCache).onComplete();
        }
    }
}
