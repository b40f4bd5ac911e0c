package com.rennolix.efw.manager;

import unnamed.SettingEntry;
import unnamed.SettingsStore;

/**
 * Whether the full game is bought (state 1) or not (0), saved in the record store under
 * "activation". Only a purchase activates it.
 */
public final class Activation {
    private static final String KEY = "activation";

    private static Activation instance;

    private int state;

    private Activation() {
        SettingsStore store = SettingsStore.getInstance();
        synchronized (store) {
            store.open(EMidlet.getInstance().getGameRecName());
            SettingEntry entry = store.find(KEY);
            store.commit();
            if (entry != null && "1".equals(entry.getValue())) {
                state = 1;
            }
        }
    }

    public static synchronized Activation getInstance() {
        if (instance == null) {
            instance = new Activation();
        }
        return instance;
    }

    public final synchronized int getState() {
        return state;
    }

    public final void activate() {
        synchronized (this) {
            state = 1;
        }
        SettingsStore store = SettingsStore.getInstance();
        synchronized (store) {
            store.open(EMidlet.getInstance().getGameRecName());
            store.put(new SettingEntry(KEY, "1"));
            store.commit();
        }
    }
}
