/*
 * Video counterpart of SoundManager: it gives preload VideoLoader threads and exposes its controls
 * table and its single instance as a PlayerListener. playerUpdate ignores every event, so no
 * playback state is tracked here.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Video players, loaded by preload(paths) on a VideoLoader thread.
 */
public final class VideoManager extends MediaManager {
    private static final VideoManager instance = new VideoManager();

    private VideoManager() {
    }

    public static VideoManager getInstance() {
        return instance;
    }

    Runnable createLoader(String[] paths) {
        return new VideoLoader(this, paths);
    }

    public void playerUpdate(Player player, String event, Object data) {
    }

    static PlayerListener getSharedInstance() {
        return instance;
    }

    static Hashtable getVideoControls(VideoManager vm) {
        return vm.controls;
    }
}
