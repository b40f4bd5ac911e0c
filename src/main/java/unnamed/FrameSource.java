package unnamed;

/**
 * Something that shows frames of a named image.
 */
public interface FrameSource {
    String getName();

    /**
     * frames is the sequence of frame indices to show.
     */
    void setFrames(int[] frames);
}
