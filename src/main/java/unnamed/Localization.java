package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;

/**
 * The texts of the current language, read from /lang/<language>.txt (UTF-8, one key=value a
 * line; empty lines and lines starting with # are skipped).
 */
public final class Localization {
    /**
     * A change takes effect at the next reload, not before.
     */
    public static String language = "en";

    private static Hashtable texts;

    private Localization() {
    }

    /** Reads the file of the current language in place of the texts held so far. */
    public static void reload() {
        Hashtable loaded = new Hashtable();
        String path = "/lang/" + language + ".txt";
        InputStream in = Localization.class.getResourceAsStream(path);
        if (in == null) {
            System.out.println("File not found: " + path);
            // An empty table, not null, so a missing file is not looked for again on each lookup;
            // every lookup gives "???".
            texts = loaded;
            return;
        }
        StringBuffer content = new StringBuffer();
        try {
            Reader reader = new InputStreamReader(in, "UTF-8");
            char[] buffer = new char[512];
            int count;
            while ((count = reader.read(buffer, 0, buffer.length)) > 0) {
                content.append(buffer, 0, count);
            }
            reader.close();
        } catch (IOException e) {
            // On a read error whatever was read so far is still parsed.
            e.printStackTrace();
        }
        int start = 0;
        int length = content.length();
        // a byte order mark at the start is not part of the first key
        if (length > 0 && content.charAt(0) == '\uFEFF') {
            start = 1;
        }
        String all = content.toString();
        while (start < length) {
            int end = all.indexOf('\n', start);
            if (end < 0) {
                end = length;
            }
            // trim also drops the \r of \r\n line ends.
            String line = all.substring(start, end).trim();
            start = end + 1;
            int separator = line.indexOf('=');
            // separator <= 0 skips lines without '=' and lines with an empty key; the value may be
            // empty and may itself contain '='.
            if (line.length() == 0 || line.charAt(0) == '#' || separator <= 0) {
                continue;
            }
            loaded.put(line.substring(0, separator).trim(), line.substring(separator + 1).trim());
        }
        // Swapped in with one assignment, so lookups never see a half-filled table.
        texts = loaded;
    }

    /** The text of the key in the current language, "???" when the key is null or missing. */
    public static String lookup(String key) {
        if (texts == null) {
            reload();
        }
        if (key == null) {
            return "???";
        }
        String value = (String) texts.get(key);
        return value == null ? "???" : value;
    }
}
