package PelmeTia;

import java.util.TimerTask;

/**
 * Counts the level clock down once a second while the game is not paused.
 */
final class ClockTask extends TimerTask {
    private final LevelScreen screen;

    ClockTask(LevelScreen screen) {
        this.screen = screen;
    }

    public void run() {
        // The clock only counts while LevelScreen.paused is false, so pausing the game also stops
        // the clock.
        if (!LevelScreen.paused) {
            LevelScreen.countDown(screen);
        }
    }
}
