package com.rennolix.efw.manager;

import unnamed.SettingEntry;
import unnamed.SettingsStore;

/**
 * Settings read from and written to the game's record store.
 */
public class Settings {

    /** The saved value of the key, or null when it is not saved. */
    public String get(String key) {
        SettingsStore store = SettingsStore.getInstance();
        // The store is shared, so open, read or write, and commit all happen under its lock.
        synchronized (store) {
            store.open(EMidlet.getInstance().getGameRecName());
            SettingEntry entry = store.find(key);
            store.commit();
            // A missing key gives null, never an empty string.
            return entry == null ? null : entry.getValue();
        }
    }

    public void put(SettingEntry entry) {
        SettingsStore store = SettingsStore.getInstance();
        synchronized (store) {
            store.open(EMidlet.getInstance().getGameRecName());
            store.put(entry);
            store.commit();
        }
    }
}
