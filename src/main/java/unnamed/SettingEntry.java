package unnamed;

/**
 * One saved setting: a key and its text value.
 */
public final class SettingEntry {
    /**
     * A null key or value makes writeUTF in SettingsStore.encode throw NullPointerException.
     */
    private final String key;
    private final String value;

    public SettingEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public final String getKey() {
        return key;
    }

    public final String getValue() {
        return value;
    }
}
