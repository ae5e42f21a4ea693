package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Calendar;

import org.junit.Test;

/**
 * An own puzzle is saved to a slot under the date and played at once with its clues
 * locked; the saved puzzles list plays it again from the slot.
 */
public class OwnPuzzleTest {
    @Test
    public void ownPuzzleIsSavedDatedAndPlayedWithItsCluesLocked() throws IOException {
        Phone.start();
        PuzzleCanvas canvas = Phone.canvas();
        Phone.press(Phone.FIRE, Phone.DOWN, Phone.FIRE);
        Phone.waitState(29, 30000);
        Phone.press('1', Phone.RIGHT, '2', Phone.DOWN, '3');
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(30, PuzzleCanvas.state);
        Phone.press('2');
        Calendar now = Calendar.getInstance();
        String date = now.get(Calendar.DAY_OF_MONTH) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.YEAR);
        assertEquals("2. " + date, PuzzleCanvas.slotStrings[1]);
        // The slot record: a time and 81 board bytes for each of the 5 slots
        Phone.waitUntil(() -> !PuzzleCanvas.writingRecord, 3000, "record written");
        DataInputStream record = new DataInputStream(new ByteArrayInputStream(GameMIDlet.loadRecord("GemdokuUSR", 1)));
        byte[] board = new byte[81];
        assertEquals(-1L, record.readLong());
        record.readFully(board);
        assertTrue(Math.abs(record.readLong() - now.getTime().getTime()) < 5000);
        record.readFully(board);
        assertArrayEquals(canvas.solver.getValues(), board);

        Phone.press(Phone.FIRE);
        assertEquals(23, PuzzleCanvas.state);
        assertTrue(canvas.cells[0][1].given && canvas.cells[1][1].given);
        assertFalse(canvas.cells[0][2].given);
        Phone.press('4');
        assertEquals(2, canvas.solver.getValue(1, 1));
        Phone.moveTo(1, 0);
        Phone.press('4');
        assertEquals(3, canvas.solver.getValue(1, 0));

        // Saved puzzles > slot 2 plays the same clues again
        Phone.press(Phone.RIGHT_SOFT, Phone.DOWN, Phone.FIRE);
        Phone.waitState(PuzzleCanvas.MAIN_MENU, 3000);
        Phone.press(Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        Phone.waitState(20, 30000);
        assertTrue(canvas.slotGame);
        assertEquals(0, canvas.solver.getValue(0, 0));
        assertEquals(1, canvas.solver.getValue(0, 1));
        assertEquals(2, canvas.solver.getValue(1, 1));
        assertTrue(canvas.cells[1][1].given);
        assertEquals(-1, canvas.solver.getValue(1, 0));
    }
}
