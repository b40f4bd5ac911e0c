package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * What SoundManager and VideoManager share: the loaded players and their controls, keyed by
 * resource path, and the start of a loader thread.
 */
abstract class MediaManager implements PlayerListener {
    private static final Object lock = new Object();

    final Hashtable players = new Hashtable();
    final Hashtable controls = new Hashtable();
    int pending;

    /** Loads the given resources on a new thread. */
    public void preload(String[] paths) {
        synchronized(this) {
            // Counted before the thread starts, so a check right after preload already includes
            // these loads.
            pending += paths.length;
        }
        new Thread(createLoader(paths)).start();
    }

    abstract Runnable createLoader(String[] paths);

    static Object getLock() {
        return lock;
    }

    /**
     * Matches lower-case extensions only, as getExtension returns them; anything else gives null.
     */
    static String getMimeType(MediaManager m, String ext) {
        if(ext.equals("mid") || ext.equals("midi")) {
            return "audio/midi";
        } else if(ext.equals("wav")) {
            return "audio/x-wav";
        } else if(ext.equals("mp3")) {
            return "audio/mpeg";
        } else if(ext.equals("amr")) {
            return "audio/amr";
        } else if(ext.equals("mpg") || ext.equals("mpeg")) {
            return "video/mpeg";
        } else if(ext.equals("3gp")) {
            return "video/3gpp";
        } else if(ext.equals("mp4")) {
            return "video/mp4";
        }
        return null;
    }

    /** The text after the last '.', lower case ("" when there is none). */
    static String getExtension(MediaManager m, String path) {
        // "music.MID" gives "mid".
        int dot = path.lastIndexOf('.');
        if(dot < 0) {
            return "";
        }
        return path.substring(dot + 1).toLowerCase();
    }

    static Hashtable getPlayers(MediaManager m) {
        return m.players;
    }

    /** Closes what a failed load leaves open; either may be null. */
    static void release(InputStream is, Player player) {
        if(player != null) {
            // The player is closed before the stream it reads from.
            player.close();
        }
        if(is != null) {
            try {
                // A close error is ignored, since the load has failed already.
                is.close();
            } catch(IOException ex) {
                // nothing more to release
            }
        }
    }

    static void decrementPending(MediaManager m) {
        // The same monitor as the increment in preload.
        synchronized(m) {
            m.pending--;
        }
    }
}
