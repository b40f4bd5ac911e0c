package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import com.rennolix.efw.manager.EMidlet;
import com.rennolix.efw.manager.Settings;
import com.rennolix.efw.manager.SettingsCache;

/**
 * The level being played (a slot: the level number, 0 when no level runs) and each slot's score.
 */
public final class GameContext {
    /**
     * Game totals are scanned for slots 0..10, level scores for 1..10.
     */
    private static final int LAST_SLOT = 10;

    private static GameContext instance;

    private final Hashtable entries = new Hashtable();
    private int current;

    private GameContext() {
    }

    public static synchronized GameContext getInstance() {
        if (instance == null) {
            instance = new GameContext();
        }
        return instance;
    }

    public final synchronized int getCurrent() {
        return current;
    }

    /** Makes the slot current; a new game also forgets the scores held in memory. */
    public final synchronized void startLevel(int slot, boolean newGame) {
        current = slot;
        if (newGame) {
            clearScores();
        }
    }

    public final synchronized void nextLevel() {
        current++;
    }

    /**
     * Same value as getCurrent.
     */
    public final synchronized int currentLevel() {
        return current;
    }

    /** The entry of the slot, created on first use. */
    public final Entry getEntry(int slot) {
        // Locks the table, not this, so entry lookups never wait on the synchronized level
        // methods.
        synchronized (entries) {
            Integer key = new Integer(slot);
            Entry entry = (Entry) entries.get(key);
            if (entry == null) {
                entry = new Entry(slot);
                entries.put(key, entry);
            }
            return entry;
        }
    }

    /** The best game total saved for any slot, 0 when none is saved. */
    public final int getScore() {
        Settings settings = getSettings();
        int best = 0;
        for (int slot = 0; slot <= LAST_SLOT; slot++) {
            int saved = parseScore(settings.get(totalKey(slot)));
            if (saved > best) {
                best = saved;
            }
        }
        return best;
    }

    public final int getCurrentScore() {
        // Creates an entry for the current slot when it has none yet.
        return getEntry(getCurrent()).getScore();
    }

    /** Forgets the saved level scores and game totals, so the level list shows 0 again. */
    public final void resetLevels() {
        // 21 keys: scorelevel1..10 at 0..9 and gamescore0..10 at 10..20.
        String[] keys = new String[LAST_SLOT * 2 + 1];
        for (int i = 1; i <= LAST_SLOT; i++) {
            keys[i - 1] = new StringBuffer("scorelevel").append(i).toString();
        }
        for (int slot = 0; slot <= LAST_SLOT; slot++) {
            keys[LAST_SLOT + slot] = totalKey(slot);
        }

        SettingsCache cache = EMidlet.getInstance().settings;
        // The keys go from the in-memory cache as well as the record store; the cache is only
        // touched once it has been loaded.
        if (cache.loaded) {
            for (int i = 0; i < keys.length; i++) {
                cache.entries.remove(keys[i]);
            }
        }
        SettingsStore store = SettingsStore.getInstance();
        store.open(EMidlet.getInstance().getGameRecName());
        for (int i = 0; i < keys.length; i++) {
            store.remove(keys[i]);
        }
        store.commit();

        // Entries stay in the table; only their scores go back to 0.
        clearScores();
    }

    private void clearScores() {
        synchronized (entries) {
            Enumeration all = entries.elements();
            while (all.hasMoreElements()) {
                ((Entry) all.nextElement()).setScore(0);
            }
        }
    }

    private static Settings getSettings() {
        return EMidlet.getInstance().getSettings();
    }

    private static String totalKey(int slot) {
        return new StringBuffer("gamescore").append(slot).toString();
    }

    // a missing or unparsable value counts as 0
    private static int parseScore(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The score of one slot.
     */
    public static final class Entry {
        private final int slot;
        private int score;

        private Entry(int slot) {
            this.slot = slot;
        }

        public final synchronized void setScore(int score) {
            this.score = score;
        }

        public final synchronized int getScore() {
            return score;
        }

        /** Saves the score as the slot's game total unless a higher one is saved already. */
        public final void save() {
            Settings settings = getSettings();
            String key = totalKey(slot);
            int total = getScore();
            // An equal or lower score leaves the saved total alone; an unreadable saved value
            // counts as 0 and is overwritten.
            if (total > parseScore(settings.get(key))) {
                settings.put(new SettingEntry(key, Integer.toString(total)));
            }
        }
    }
}
