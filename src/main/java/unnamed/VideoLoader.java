/*
 * Loads a list of video resources into media players for a VideoManager, one path at a time, on
 * whatever thread runs it. Each player is prefetched and registered with the shared listener. It
 * is then stored, with its VideoControl, in the manager's maps keyed by path. A failed path
 * instead lowers the manager's pending count and frees what it opened. No completion callback is
 * made once the loop ends.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * Asynchronous video preloader.
 * 
 * Not to be used directly.
 */
final class VideoLoader implements Runnable {
    private final VideoManager videoManager;
    private final String[] paths;

    VideoLoader(VideoManager videoManager, String[] paths) {
        this.videoManager = videoManager;
        this.paths = paths;
    }

    public final void run() {
        // Paths run from last to first, with the lock taken per path and released before each
        // short sleep.
        for(int i = paths.length - 1; i >= 0; i--) {
            synchronized(VideoManager.getLock()) {
                InputStream is = null;
                Player player = null;
                try {
                    is = getClass().getResourceAsStream(paths[i]);
                    if(is == null) {
                        throw new IOException("No resource " + paths[i]);
                    }
                    player = Manager.createPlayer(is, VideoManager.getMimeType(videoManager, VideoManager.getExtension(videoManager, paths[i])));
                    // Prefetching goes past realizing to acquire resources and fill buffers, so
                    // playback can start with less delay.
                    player.prefetch();
                    player.addPlayerListener(VideoManager.getSharedInstance());
                    VideoManager.getPlayers(videoManager).put(paths[i], player);
                    VideoControl videoControl = (VideoControl) player.getControl("VideoControl");
                    VideoManager.getVideoControls(videoManager).put(paths[i], videoControl);
                } catch(IOException ex) {
                    VideoManager.decrementPending(videoManager);
                    MediaManager.release(is, player);
                    ex.printStackTrace();
                } catch(MediaException ex) {
                    VideoManager.decrementPending(videoManager);
                    MediaManager.release(is, player);
                    ex.printStackTrace();
                }
            }
            try {
                Thread.sleep(1);
            } catch(InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }
}
