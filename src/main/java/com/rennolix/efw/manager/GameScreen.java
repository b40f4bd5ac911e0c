package com.rennolix.efw.manager;

import javax.microedition.lcdui.Graphics;

/**
 * The screen the game itself draws; the loop updates and renders it while it is current.
 */
public abstract class GameScreen {

    /**
     * Called with GameContext's current level, before the loading ends and the screen is shown.
     */
    public abstract void loadLevel(int levelNum);

    public abstract void updateGame();

    public abstract void render(Graphics g);

    public abstract void onKeyInput(int key);

    /**
     * Reading the key states clears the latched presses, so only one reader sees each press.
     */
    protected int getPressedKeys() {
        return EMidlet.getInstance().getKeyStates();
    }
}
