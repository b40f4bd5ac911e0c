package com.rennolix.efw.manager;

import unnamed.ImageCache;

/**
 * Loads the level list's images, then shows the game screen with the list.
 */
final class StartGameTask implements Runnable {
    private static final String[] IMAGES = {"/img/1.png", "/img/2.png", "/img/3.png"};

    private final ActionHandler handler;

    StartGameTask(ActionHandler handler) {
        this.handler = handler;
    }

    public void run() {
        // The images load on this thread, without a listener, so they are all in before the
        // loading ends.
        ImageCache.getInstance().preload(IMAGES, null).run();
        EMidlet.getInstance().endLoading();
        EMidlet.getInstance().resume();
    }
}
