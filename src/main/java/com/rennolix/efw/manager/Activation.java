package com.rennolix.efw.manager;

import unnamed.SettingEntry;

/**
 * Whether the full game is bought (state 1) or not (0), saved in the settings under
 * "activation". Only a purchase activates it.
 */
public final class Activation {
    private static final String KEY = "activation";

    private static Activation instance;

    private int state;

    private Activation() {
        // Only the exact string "1" counts, so a missing or other value leaves the state at 0. The
        // midlet's settings must already exist.
        if ("1".equals(EMidlet.getInstance().getSettings().get(KEY))) {
            state = 1;
        }
    }

    /**
     * The instance is created on first use and reads the saved state only once.
     */
    public static synchronized Activation getInstance() {
        if (instance == null) {
            instance = new Activation();
        }
        return instance;
    }

    public final synchronized int getState() {
        return state;
    }

    /**
     * The state changes under the lock, and the setting is written after it.
     */
    public final void activate() {
        synchronized (this) {
            state = 1;
        }
        EMidlet.getInstance().getSettings().put(new SettingEntry(KEY, "1"));
    }
}
