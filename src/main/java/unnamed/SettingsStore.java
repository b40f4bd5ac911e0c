package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Settings kept in one MIDP record store, one entry per record (writeUTF key, writeUTF value).
 * Calls between open() and commit() work on that store; without an open store they do nothing.
 * Opens nest: the store closes at the commit that matches the first open.
 */
public final class SettingsStore {
    private static SettingsStore instance;

    private RecordStore store;
    /**
     * Counts the open() calls not yet matched by a commit(). The store closes only when this drops
     * to 0.
     */
    private int opened;

    private SettingsStore() {
    }

    public static synchronized SettingsStore getInstance() {
        if (instance == null) {
            instance = new SettingsStore();
        }
        return instance;
    }

    /** Opens the named record store, creating it when missing. */
    public final synchronized void open(String name) {
        // The store is already open, so the name is ignored and only the nesting count grows.
        if (store != null) {
            opened++;
            return;
        }
        try {
            store = RecordStore.openRecordStore(name, true);
            opened = 1;
        } catch (RecordStoreException e) {
            // On failure, store stays null and opened is unchanged. Later calls do nothing, and
            // the matching commit returns at once.
            e.printStackTrace();
        }
    }

    /** Replaces the record holding the entry's key, or adds a new one. */
    public final synchronized void put(SettingEntry entry) {
        if (store == null || entry == null) {
            return;
        }
        try {
            byte[] data = encode(entry);
            // Looks the key up before writing so each key keeps a single record. setRecord keeps
            // the record's id.
            int id = findId(entry.getKey());
            if (id >= 0) {
                store.setRecord(id, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Returns the entry of the key, or null when it is not saved. */
    public final synchronized SettingEntry find(String key) {
        if (store == null || key == null) {
            return null;
        }
        try {
            // With a null comparator the record order is not defined, so if a key is duplicated,
            // any one of its records may be returned.
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            try {
                while (records.hasNextElement()) {
                    SettingEntry entry = decode(records.nextRecord());
                    if (entry != null && key.equals(entry.getKey())) {
                        return entry;
                    }
                }
            } finally {
                // Frees the enumeration even when the loop returns early.
                records.destroy();
            }
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Returns every saved entry; an empty array when there are none. */
    public final synchronized SettingEntry[] getAll() {
        Vector found = new Vector();
        if (store != null) {
            try {
                RecordEnumeration records = store.enumerateRecords(null, null, false);
                try {
                    while (records.hasNextElement()) {
                        SettingEntry entry = decode(records.nextRecord());
                        // Records that do not decode are skipped, so the array can be shorter than
                        // the record count.
                        if (entry != null) {
                            found.addElement(entry);
                        }
                    }
                } finally {
                    records.destroy();
                }
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }
        SettingEntry[] all = new SettingEntry[found.size()];
        found.copyInto(all);
        return all;
    }

    /** Deletes the record of the key, if any. */
    public final synchronized void remove(String key) {
        if (store == null || key == null) {
            return;
        }
        try {
            int id;
            // Each round scans the store anew after a delete. The loop ends only when no record
            // holds the key, so duplicates are all deleted.
            while ((id = findId(key)) >= 0) {
                store.deleteRecord(id);
            }
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /** Closes the store; the records written so far stay saved. */
    public final synchronized void commit() {
        // Only the commit matching the first open closes the store. A commit with no open store
        // returns.
        if (store == null || --opened > 0) {
            return;
        }
        try {
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        // Cleared even when closing fails, so the next open() opens the store again.
        store = null;
    }

    private int findId(String key) throws RecordStoreException {
        RecordEnumeration records = store.enumerateRecords(null, null, false);
        try {
            while (records.hasNextElement()) {
                int id = records.nextRecordId();
                // A RecordStoreException from getRecord ends the whole lookup and reaches the
                // caller.
                SettingEntry entry = decode(store.getRecord(id));
                if (entry != null && key.equals(entry.getKey())) {
                    return id;
                }
            }
        } finally {
            records.destroy();
        }
        return -1;
    }

    private static byte[] encode(SettingEntry entry) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(entry.getKey());
        out.writeUTF(entry.getValue());
        out.close();
        return bytes.toByteArray();
    }

    // null for a record that does not hold an entry
    private static SettingEntry decode(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            // A record that is too short or not in writeUTF form raises an IOException and yields
            // null.
            String key = in.readUTF();
            String value = in.readUTF();
            in.close();
            return new SettingEntry(key, value);
        } catch (IOException e) {
            return null;
        }
    }
}
