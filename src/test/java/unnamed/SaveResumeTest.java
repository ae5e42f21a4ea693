/*
 * Starts a game, places one digit, saves and quits, wipes the in-memory game, then resumes from
 * the Play menu. Board, elapsed time, score, undo stack and cursor must all come back from the
 * GemdokuRES and GemdokuOPT records.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Stack;

import org.junit.Test;

/** Save and quit, then resume from the Play menu. */
public class SaveResumeTest {
    @Test
    public void resumeBringsBackBoardTimeScoreAndUndoHistory() {
        Phone.start();
        PuzzleCanvas canvas = Phone.canvas();
        // Without a saved game the resume entry is skipped
        Phone.press(Phone.FIRE, Phone.UP);
        assertEquals(4, canvas.playIndex);
        Phone.press(Phone.DOWN, Phone.RIGHT_SOFT);
        Phone.startDifficulty(0);
        int cell = 0;
        while (canvas.solver.getValueAt(cell) != -1)
            cell++;
        Phone.moveTo(cell / 9, cell % 9);
        // RIGHT moves the cursor one column after placing; the 1.5 s wait makes elapsedMillis at
        // least 1000.
        Phone.press('1' + Phone.solution()[cell], Phone.RIGHT);
        Phone.sleep(1500);

        // Pause opens on row 6; DOWN to row 7 and FIRE save and return to the main menu.
        Phone.press(Phone.RIGHT_SOFT, Phone.DOWN, Phone.FIRE);
        assertEquals(PuzzleCanvas.MAIN_MENU, PuzzleCanvas.state);
        Phone.waitUntil(() -> !PuzzleCanvas.writingRecord, 3000, "records written");
        assertNotNull(GameMIDlet.loadRecord("GemdokuRES", 1));
        byte[] options = GameMIDlet.loadRecord("GemdokuOPT", 1);
        // After a save, the options record's last byte is 1.
        assertEquals(1, options[options.length - 1]);
        byte[] board = canvas.solver.getValues();
        long time = canvas.elapsedMillis;
        int score = canvas.shownScore;
        // A clone, so the wipe below cannot change the copy compared later.
        Stack undo = (Stack) canvas.undoStack.clone();
        assertTrue(time >= 1000);

        // What a restart loses
        canvas.solver.resetAll();
        canvas.undoStack.removeAllElements();
        canvas.elapsedMillis = 0;
        canvas.shownScore = -1;
        canvas.cursorCol = 0;

        Phone.press(Phone.FIRE, Phone.UP);
        // With a saved game, UP now lands on the resume row, index 0.
        assertEquals(0, canvas.playIndex);
        Phone.press(Phone.FIRE);
        Phone.waitState(23, 5000);
        assertArrayEquals(board, canvas.solver.getValues());
        // Within 300 ms of the saved time.
        assertEquals(time, canvas.elapsedMillis, 300);
        assertEquals(score, canvas.shownScore);
        assertEquals(undo, canvas.undoStack);
        assertEquals(cell % 9 + 1, canvas.cursorCol);
        assertTrue(canvas.cells[cell / 9][cell % 9].value != -1);
    }
}
