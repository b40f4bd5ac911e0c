package com.rennolix.efw.manager;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

import unnamed.ImageCache;
import unnamed.ProgressBar;
import unnamed.Screen;
import unnamed.ScreenManager;
import unnamed.ScreenSize;
import unnamed.SoundManager;
import unnamed.SpriteManager;
import unnamed.TimerRegistry;

/**
 * The MIDlet a game extends. It owns the display: one full-screen canvas and a loop that feeds
 * the keys to the current screen, starts the queued loading tasks and draws about 20 frames a
 * second, with the loading overlay over the rest while loading.
 */
public abstract class EMidlet extends MIDlet implements Runnable {
    /**
     * This is set in startApp and stays null until then.
     */
    private static EMidlet instance;

    public String gameId;
    public String platformId;
    public String versionGroup;
    public SettingsCache settings;
    public final GameState state = new GameState();
    public Screen overlay;

    private GameProperties properties;
    private View canvas;
    private final Vector keys = new Vector();
    private boolean running;
    private boolean paused;

    public static EMidlet getInstance() {
        return instance;
    }

    /**
     * Builds the game's screens; the loop starts once it returns.
     */
    protected abstract void init();

    protected void startApp() {
        // startApp runs again when the app comes back from a pause. An existing canvas means setup
        // is done, so it happens once.
        if (canvas != null) {
            return;
        }
        // The instance is set first, because everything below, init included, reaches the midlet
        // through getInstance.
        instance = this;
        gameId = getAppProperty("Game-Id");
        platformId = getAppProperty("Platform-Id");
        versionGroup = getAppProperty("Version-Group");
        properties = new GameProperties(this);
        settings = new SettingsCache();
        canvas = new View();
        canvas.setFullScreenMode(true);
        showCanvas();
        // The loop starts only after init returns, so it never sees screens that are half built.
        init();
        running = true;
        new Thread(this).start();
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        // The loop stops after its current frame. Timers and sounds are released at once.
        running = false;
        TimerRegistry.getInstance().cancelAll();
        SoundManager.getInstance().releaseAll();
    }

    public Settings getSettings() {
        return settings;
    }

    public GameProperties getProperties() {
        return properties;
    }

    public String getGameRecName() {
        return "game" + gameId;
    }

    /**
     * Stops updating the game screen; the screen that is shown is left as it is.
     */
    public void pauseGame() {
        paused = true;
    }

    /**
     * Shows the game screen again and lets play go on where it stopped.
     */
    public void resume() {
        paused = false;
        // keys pressed on the menus must not move the car
        canvas.getKeyStates();
        ScreenManager.getInstance().changeScreen("gamescreen");
    }

    public int getKeyStates() {
        return canvas.getKeyStates();
    }

    public void showCanvas() {
        Display.getDisplay(this).setCurrent(canvas);
    }

    void endLoading() {
        ((ProgressBar) overlay.getWidget("loading_bar")).setProgress(100);
        state.loading = false;
        overlay.setVisible(false);
    }

    public void run() {
        // One Graphics serves every frame, and flushGraphics puts it on the screen.
        Graphics g = canvas.graphics();
        while (running) {
            long frameStart = System.currentTimeMillis();
            try {
                // The size is read every frame, so a change in the canvas size applies from the
                // next frame.
                ScreenSize.getInstance().setSize(canvas.getWidth(), canvas.getHeight());
                // Every queued key is handled before the update. Keys that arrive while loading
                // are dropped, not kept for later.
                while (!keys.isEmpty()) {
                    int key = ((Integer) keys.elementAt(0)).intValue();
                    keys.removeElementAt(0);
                    if (!state.loading) {
                        onKey(key);
                    }
                }
                // Queued loading tasks run here on the loop thread, between the keys and the
                // drawing.
                ImageCache.getInstance().runTasks();
                Object current = ScreenManager.getInstance().getCurrent();
                if (current instanceof GameScreen && !state.loading) {
                    // busy stops updates but not drawing, so the last state stays on screen.
                    if (!paused && !state.busy) {
                        ((GameScreen) current).updateGame();
                    }
                    // an update may have started loading the next level
                    if (!state.loading) {
                        ((GameScreen) current).render(g);
                    }
                } else if (current instanceof Screen && !state.loading) {
                    ((Screen) current).render(g);
                    SpriteManager.getInstance().update();
                    SpriteManager.getInstance().draw(g);
                }
                // The overlay is drawn last so it covers whatever was drawn beneath it.
                if (state.loading || overlay.isVisible()) {
                    overlay.render(g);
                }
                canvas.flushGraphics();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            // Each frame aims at 50 ms. A 30 ms frame sleeps 20 ms, and any frame of 49 ms or more
            // still sleeps 1 ms.
            long wait = 50 - (System.currentTimeMillis() - frameStart);
            try {
                Thread.sleep(wait > 1 ? wait : 1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    // Menus get the framework codes; during play a soft key opens the pause menu.
    private void onKey(int keyCode) {
        int code = keyCode;
        // Digit keys map to 200 to 209, so KEY_NUM5 gives 205.
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            code = 200 + keyCode - Canvas.KEY_NUM0;
        } else {
            // Keys with no game action keep their raw code. On the game screen a negative code
            // opens the pause menu.
            int action = 0;
            try {
                action = canvas.getGameAction(keyCode);
            } catch (IllegalArgumentException e) {
                // not a key of this phone
            }
            if (action == Canvas.UP) {
                code = 221;
            } else if (action == Canvas.DOWN) {
                code = 222;
            } else if (action == Canvas.LEFT) {
                code = 223;
            } else if (action == Canvas.RIGHT) {
                code = 224;
            } else if (action == Canvas.FIRE) {
                code = 225;
            }
        }
        Object current = ScreenManager.getInstance().getCurrent();
        if (current instanceof Screen) {
            ((Screen) current).onKeyInput(code);
        } else if (current instanceof GameScreen) {
            if (code < 0) {
                pauseGame();
                ScreenManager.getInstance().changeScreen("pausescreen");
            } else {
                ((GameScreen) current).onKeyInput(code);
            }
        }
    }

    private final class View extends GameCanvas {
        View() {
            // false keeps key events coming, so keyPressed can fill the queue.
            super(false);
        }

        Graphics graphics() {
            return getGraphics();
        }

        protected void keyPressed(int keyCode) {
            // This runs on the event thread. The loop takes keys off this Vector, whose methods
            // synchronize.
            keys.addElement(new Integer(keyCode));
        }
    }
}
