package com.rennolix.efw.manager;

/**
 * Flags the game loop and the loading tasks share.
 */
public final class GameState {
    /**
     * While loading is set, keys are dropped and only the overlay is drawn.
     */
    public boolean loading;
    /**
     * busy stops game updates but not drawing.
     */
    public boolean busy;
    public int stage;
}
