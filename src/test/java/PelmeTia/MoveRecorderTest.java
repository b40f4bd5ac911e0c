/*
 * Checks MoveRecorder: split keeps empty fields, and the room store copies a level's rooms into
 * the caller's map array, keeps a saved room's edits until loadLevel starts a new level, and
 * leaves LookupTables.room1 itself unchanged.
 */
package PelmeTia;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.LookupTables;
import unnamed.TileMap;

public class MoveRecorderTest {

    @Test
    public void splitKeepsEmptyFields() {
        // Unlike String.split, the trailing empty field after the last "|" is kept, giving four
        // fields.
        assertArrayEquals(new String[]{"a", "", "b", ""}, MoveRecorder.split("a||b|", "|"));
        assertArrayEquals(new String[]{"noname"}, MoveRecorder.split("noname", ":"));
    }

    @Test
    public void roomsAreCopiesKeptAsLeftUntilTheNextLevel() {
        int[][] map = new int[21][16];
        MoveRecorder rooms = new MoveRecorder(map);
        rooms.loadLevel(1);
        rooms.loadRoom(12);
        assertArrayEquals(TileMap.room12, map);
        rooms.loadRoom(1);
        assertArrayEquals(LookupTables.room1, map);

        map[10][3] = 31;
        rooms.saveRoom(1);
        rooms.loadRoom(0);
        rooms.loadRoom(1);
        assertEquals(31, map[10][3]);
        assertEquals(2, LookupTables.room1[10][3]);

        rooms.loadLevel(2);
        rooms.loadRoom(1);
        assertEquals(2, map[10][3]);
    }
}
