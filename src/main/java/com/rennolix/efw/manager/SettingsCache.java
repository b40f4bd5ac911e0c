package com.rennolix.efw.manager;

import java.util.Hashtable;

import unnamed.SettingEntry;

/**
 * Settings held in memory once loaded (key -> String value); writes also go to the record store
 * so they survive a restart.
 */
public final class SettingsCache extends Settings {
    public Hashtable entries = new Hashtable();
    public boolean loaded;

    public String get(String key) {
        // Until loaded is set, every read goes to the record store.
        if (loaded) {
            return (String) entries.get(key);
        }
        return super.get(key);
    }

    public void put(SettingEntry entry) {
        // Hashtable takes no null key or value, so a null throws here before anything is saved.
        entries.put(entry.getKey(), entry.getValue());
        super.put(entry);
    }
}
