/*
 * Loads a list of sound resources into media players for a SoundManager, one path at a time, on
 * whatever thread runs it. Each player is realized and registered with the shared listener. It is
 * then stored, with its VolumeControl, in the manager's maps keyed by path. A failed path instead
 * lowers the manager's pending count and frees what it opened. After the last path, the manager's
 * listener, if any, gets onComplete.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Asynchronous audio preloader
 * 
 * Not to be used directly
 */
final class AudioLoader implements Runnable {
    private final SoundManager soundManager;
    private final String[] paths;

    AudioLoader(SoundManager soundManager, String[] paths) {
        this.soundManager = soundManager;
        this.paths = paths;
    }

    public final void run() {
        // Walks the paths from last to first, taking the shared lock separately for each path
        // rather than around the whole loop.
        for(int i = paths.length - 1; i >= 0; i--) {
            synchronized(SoundManager.getLock()) {
                InputStream is = null;
                Player player = null;
                try {
                    is = getClass().getResourceAsStream(paths[i]);
                    if(is == null) {
                        throw new IOException("No resource " + paths[i]);
                    }
                    player = Manager.createPlayer(is, SoundManager.getMimeType(soundManager, SoundManager.getExtension(soundManager, paths[i])));
                    player.realize();
                    player.addPlayerListener(SoundManager.getSharedInstance());
                    SoundManager.getPlayers(soundManager).put(paths[i], player);
                    VolumeControl volumeControl = (VolumeControl) player.getControl("VolumeControl");
                    SoundManager.getVolumeControls(soundManager).put(paths[i], volumeControl);
                } catch(IOException ex) {
                    SoundManager.decrementPending(soundManager);
                    MediaManager.release(is, player);
                    ex.printStackTrace();
                } catch(MediaException ex) {
                    SoundManager.decrementPending(soundManager);
                    MediaManager.release(is, player);
                    ex.printStackTrace();
                }
            }
            try {
                // Sleeping outside the lock between paths lets waiting threads take it before the
                // next load.
                Thread.sleep(1);
            } catch(InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        if(SoundManager.getListener(soundManager) != null) {
            SoundManager.getListener(soundManager).onComplete();
        }
    }
}
