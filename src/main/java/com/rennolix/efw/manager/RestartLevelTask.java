package com.rennolix.efw.manager;

/**
 * Builds the current level again from its start.
 */
final class RestartLevelTask extends LevelLoadTask {

    /**
     * This adds nothing: a restart builds GameContext's current level like any other load.
     */
    RestartLevelTask(ActionHandler handler) {
        super(handler);
    }
}
