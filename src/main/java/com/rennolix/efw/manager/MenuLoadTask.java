package com.rennolix.efw.manager;

import unnamed.ProgressBar;
import unnamed.ScreenManager;

/**
 * Shows the menu screen named by the action; the menu images that follow end the loading.
 */
final class MenuLoadTask implements Runnable {
    private final ActionHandler handler;

    MenuLoadTask(ActionHandler handler) {
        this.handler = handler;
    }

    /**
     * This fills half the bar, and the menu images end the loading later. actionArg is a screen
     * name such as mainmenuscreen.
     */
    public void run() {
        ((ProgressBar) EMidlet.getInstance().overlay.getWidget("loading_bar")).setProgress(50);
        ScreenManager.getInstance().changeScreen(handler.actionArg);
    }
}
