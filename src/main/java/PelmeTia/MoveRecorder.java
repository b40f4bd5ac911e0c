package PelmeTia;

import java.util.Vector;

import unnamed.LookupTables;
import unnamed.TileMap;

/**
 * Keeps the rooms of the level being played. Each room starts as a copy of its table and is kept
 * as the player left it, so collected items stay gone on return.
 */
public final class MoveRecorder {
    // rooms 0 to 12 in declaration order; the tables are shared, so they are only ever copied
    private static final int[][][] ROOMS = {LookupTables.room0, LookupTables.room1,
            LookupTables.room2, LookupTables.room3, LookupTables.room4,
            LookupTables.room5, LookupTables.room6, LookupTables.room7,
            TileMap.room8, TileMap.room9, TileMap.room10, TileMap.room11, TileMap.room12};

    private final int[][] map;
    private int[][][] rooms;

    public MoveRecorder(int[][] map) {
        this.map = map;
    }

    /**
     * Every level is played in the same rooms, each fresh.
     */
    public void loadLevel(int level) {
        // Every call builds new copies of all rooms, so items collected in the last level come
        // back. The shared tables are never written.
        rooms = new int[ROOMS.length][][];
        for (int i = 0; i < ROOMS.length; i++) {
            // Rows start as null, and copy gives each one the length of its source row.
            rooms[i] = new int[ROOMS[i].length][];
            copy(ROOMS[i], rooms[i]);
        }
    }

    /**
     * Call this only after loadLevel, with a room from 0 to 12. Each map row must be at least as
     * long as that room's row.
     */
    public void loadRoom(int room) {
        copy(rooms[room], map);
    }

    /**
     * This keeps the room as the player left it. The next loadRoom of this room restores that
     * state, not the table.
     */
    public void saveRoom(int room) {
        copy(map, rooms[room]);
    }

    /**
     * The target needs at least from.length rows. A row that already exists keeps its own length
     * and is overwritten in place.
     */
    private static void copy(int[][] from, int[][] to) {
        for (int row = 0; row < from.length; row++) {
            if (to[row] == null) {
                to[row] = new int[from[row].length];
            }
            System.arraycopy(from[row], 0, to[row], 0, from[row].length);
        }
    }

    /**
     * Splits the text at every separator; empty fields are kept.
     */
    public static String[] split(String text, String separator) {
        Vector parts = new Vector();
        int start = 0;
        int end;
        // For example, "a,,b" split at "," gives {"a", "", "b"}, and text with no separator gives
        // a one-element array.
        while ((end = text.indexOf(separator, start)) >= 0) {
            parts.addElement(text.substring(start, end));
            start = end + separator.length();
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }
}
