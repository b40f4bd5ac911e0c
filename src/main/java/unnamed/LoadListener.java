package unnamed;

/**
 * Told when a batch of loads has finished.
 */
public interface LoadListener {
    /**
     * ImageCache.preload holds one listener; a later preload replaces it.
     */
    void onComplete();
}
