/*
 * Plays sounds one at a time through Player objects held, keyed by path, in the inherited players
 * and controls tables. play either starts a loaded player at once or sets startPending and asks
 * preload for it; when the loader calls the listener's onComplete, loaded starts lastPath if that
 * request still stands. Player events arrive at playerUpdate, which keeps current and playing in
 * step with the device. setEnabled, setVolume and releaseAll act on every known player at once.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Sound players, loaded on an AudioLoader thread the first time a sound is played; one sound
 * plays at a time.
 */
public final class SoundManager extends MediaManager {
    private static final SoundManager instance = new SoundManager();

    // Starts the requested sound once its loader is done.
    private final LoadListener listener = new LoadListener() {
        public void onComplete() {
            loaded();
        }
    };
    private volatile Player current;
    private volatile boolean playing;
    private boolean enabled = true;
    /**
     * True while a play request waits for its player to load; it is cleared when the sound starts,
     * when sound is switched off, and by releaseAll.
     */
    private boolean startPending;
    /**
     * The most recent path given to play, kept even while muted so that setEnabled(true) and
     * loaded can start it.
     */
    private String lastPath;
    /**
     * The path whose preload is under way; it stops a repeated play of the same path from queuing
     * a second load, and loaded and releaseAll clear it.
     */
    private String loadingPath;
    /**
     * Applied to a sound's VolumeControl each time it starts, so players loaded after setVolume
     * also get this level.
     */
    private int volume = 100;

    private SoundManager() {
    }

    public static SoundManager getInstance() {
        return instance;
    }

    /** Plays the sound from the beginning, loading it first when needed. */
    public synchronized void play(String path) {
        if(path == null) {
            return;
        }
        // Recorded before the enabled check, so a request made while muted plays once sound is
        // switched back on.
        lastPath = path;
        if(!enabled) {
            return;
        }
        Player player = (Player) players.get(path);
        if(player != null && player.getState() == Player.CLOSED) {
            // A player may close itself at the end of its media; it is loaded again.
            players.remove(path);
            controls.remove(path);
            player = null;
        }
        if(player == null) {
            // Example: play("a") with nothing loaded sets startPending and preloads a; a second
            // play("a") before loading ends only sets the flag again and starts no new load.
            startPending = true;
            if(!path.equals(loadingPath)) {
                loadingPath = path;
                preload(new String[] {path});
            }
            return;
        }
        startPending = false;
        start(path, player);
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Off stops every sound; on plays the last requested sound again. */
    public void setEnabled(boolean on) {
        String path;
        synchronized(this) {
            enabled = on;
            path = lastPath;
            if(!on) {
                startPending = false;
                playing = false;
                Enumeration e = players.elements();
                while(e.hasMoreElements()) {
                    stop((Player) e.nextElement());
                }
                return;
            }
        }
        // This runs outside the synchronized block, and play takes the lock itself; nothing is
        // replayed while a sound is already marked playing.
        if(!playing && path != null) {
            play(path);
        }
    }

    public synchronized void setVolume(int level) {
        volume = level;
        Enumeration e = controls.elements();
        while(e.hasMoreElements()) {
            ((VolumeControl) e.nextElement()).setLevel(level);
        }
    }

    /** Closes and forgets every player. */
    public void releaseAll() {
        // Takes the lock from getLock before this object's own monitor, then closes every player
        // and resets all playback state, so the next play loads its sound again.
        synchronized(getLock()) {
            synchronized(this) {
                Enumeration e = players.elements();
                while(e.hasMoreElements()) {
                    ((Player) e.nextElement()).close();
                }
                players.clear();
                controls.clear();
                current = null;
                playing = false;
                startPending = false;
                loadingPath = null;
            }
        }
    }

    public void playerUpdate(Player player, String event, Object data) {
        // STARTED from any player makes that player current. The stop-type events clear playing
        // only when they come from the current player, so an old player stopping does not mark the
        // new one as stopped.
        if(PlayerListener.STARTED.equals(event)) {
            current = player;
            playing = true;
        } else if(player == current && (PlayerListener.END_OF_MEDIA.equals(event)
                || PlayerListener.STOPPED.equals(event) || PlayerListener.CLOSED.equals(event)
                || PlayerListener.ERROR.equals(event))) {
            playing = false;
        }
    }

    Runnable createLoader(String[] paths) {
        return new AudioLoader(this, paths);
    }

    private synchronized void loaded() {
        loadingPath = null;
        // Nothing starts if no request is waiting, if sound is off, or if no path was ever asked
        // for.
        if(!startPending || !enabled || lastPath == null) {
            return;
        }
        // Uses lastPath rather than the path that just loaded, so if play was called for another
        // sound in the meantime, that sound starts if its player is already in the table.
        Player player = (Player) players.get(lastPath);
        if(player != null) {
            startPending = false;
            start(lastPath, player);
        }
    }

    private void start(String path, Player player) {
        Player old = current;
        // Stops the previous player so that only one sound plays; restarting the same player only
        // rewinds it.
        if(old != null && old != player) {
            stop(old);
        }
        try {
            player.setMediaTime(0);
        } catch(MediaException ex) {
            // Not seekable: it plays on from where it is.
        }
        VolumeControl control = (VolumeControl) controls.get(path);
        if(control != null) {
            control.setLevel(volume);
        }
        // current and playing are set before start, so they already hold when the STARTED event
        // arrives; a failed start clears playing again.
        current = player;
        playing = true;
        try {
            player.start();
        } catch(MediaException ex) {
            playing = false;
            ex.printStackTrace();
        } catch(IllegalStateException ex) {
            playing = false;
            ex.printStackTrace();
        }
    }

    private static void stop(Player player) {
        // Only a player in the STARTED state is stopped; players in any other state are left as
        // they are.
        if(player.getState() == Player.STARTED) {
            try {
                player.stop();
            } catch(MediaException ex) {
                ex.printStackTrace();
            }
        }
    }

    static PlayerListener getSharedInstance() {
        return instance;
    }

    /**
     * Hands package code the VolumeControl table of the given manager.
     */
    static Hashtable getVolumeControls(SoundManager sm) {
        return sm.controls;
    }

    static LoadListener getListener(SoundManager sm) {
        return sm.listener;
    }
}
