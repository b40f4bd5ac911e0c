package com.rennolix.efw.manager;

import unnamed.GameContext;
import unnamed.ScreenManager;

/**
 * Builds the level that GameContext names on the game screen and shows it.
 */
class LevelLoadTask implements Runnable {
    private final ActionHandler handler;

    LevelLoadTask(ActionHandler handler) {
        this.handler = handler;
    }

    public void run() {
        GameScreen game = (GameScreen) ScreenManager.getInstance().getScreen("gamescreen");
        // The level is built before the loading ends, so the loop never updates or draws it half
        // built.
        game.loadLevel(GameContext.getInstance().getCurrent());
        EMidlet.getInstance().endLoading();
        // resume also clears keys pressed during loading and shows the game screen.
        EMidlet.getInstance().resume();
    }

    /**
     * Takes the loading overlay away so the activation screen is not hidden behind it.
     */
    static void dismissActivation() {
        EMidlet.getInstance().endLoading();
    }
}
