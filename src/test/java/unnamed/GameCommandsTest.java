/*
 * Plays keys against one easy game (difficulty 0) started once for the class, so both tests share
 * its board, cursor and settings. The first test walks cursor wrap, the digit picker, digit keys,
 * deletion, undo, the '*' hint and the '#' candidates. The second searches the board for digits
 * that break only the row or only the block and checks which hint level accepts them, both passed
 * directly and taken from settings[4] when the level is -1.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The keys of a game, and the hint levels that decide which digits are allowed. */
public class GameCommandsTest {
    static PuzzleCanvas canvas;

    @BeforeClass
    public static void startGame() {
        Phone.start();
        canvas = Phone.canvas();
        Phone.startDifficulty(0);
    }

    /** The first open cell from the top left. */
    static int firstOpen() {
        // Row-major scan: cell i is row i / 9, column i % 9.
        int i = 0;
        while (canvas.solver.getValueAt(i) != -1)
            i++;
        return i;
    }

    @Test
    public void keysMoveChoosePlaceDeleteUndoHintAndShowCandidates() {
        // From the top left, LEFT and UP wrap to column 8 and row 8, and RIGHT and DOWN wrap back
        // to 0.
        Phone.moveTo(0, 0);
        Phone.press(Phone.LEFT, Phone.UP);
        assertEquals(8, canvas.cursorRow);
        assertEquals(8, canvas.cursorCol);
        Phone.press(Phone.RIGHT, Phone.DOWN);
        assertEquals(0, canvas.cursorRow);
        assertEquals(0, canvas.cursorCol);

        int cell = firstOpen();
        int row = cell / 9, col = cell % 9;
        // Worked out from the given cells alone, not from what the player has placed.
        int answer = Phone.solution()[cell];
        Phone.moveTo(row, col);
        Phone.press(Phone.FIRE);
        // FIRE on an open cell opens the picker, state 27, where DOWN steps selectedDigit.
        assertEquals(27, PuzzleCanvas.state);
        // Ten steps run through more than nine digits, so every digit the picker offers must pass
        // isValidMove at the hint level taken from settings.
        for (int i = 0; i < 10; i++) {
            assertTrue(canvas.isValidMove(canvas.selectedDigit, row, col, -1));
            Phone.press(Phone.DOWN);
        }
        // LEFT_SOFT closes the picker back to play (state 23) and places nothing.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(23, PuzzleCanvas.state);
        assertEquals(-1, canvas.solver.getValue(row, col));

        // A wrong digit the block allows: 0 deletes it; placed again, undo backs it out
        int wrong = 0;
        // Smallest digit that is not the answer yet is allowed at the current level.
        while (wrong == answer || !canvas.isValidMove(wrong, row, col, -1))
            wrong++;
        // Key '1' + wrong types digit wrong + 1, which is stored as wrong.
        Phone.press('1' + wrong);
        assertEquals(wrong, canvas.solver.getValue(row, col));
        Phone.press('0');
        assertEquals(-1, canvas.solver.getValue(row, col));
        // In play LEFT_SOFT undoes the last placement; the tile value follows the solver back to
        // -1.
        Phone.press('1' + wrong, Phone.LEFT_SOFT);
        assertEquals(-1, canvas.solver.getValue(row, col));
        assertEquals(-1, canvas.cells[row][col].value);
        Phone.press(Phone.FIRE);
        // DOWN cycles the picker until it shows the answer; FIRE then places it.
        while (canvas.selectedDigit != answer)
            Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(answer, canvas.solver.getValue(row, col));
        // Unlike the wrong digit, the correct digit is expected to stay after LEFT_SOFT.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(answer, canvas.solver.getValue(row, col));

        // '*' flashes the next cell the solver finds, on the sheet's last row, and places nothing
        byte[] before = canvas.solver.getValues();
        Phone.press('*');
        int flashed = 0;
        // The flashed cell is the first tile whose value is the sheet's last row, tileRows - 1.
        while (canvas.cells[flashed / 9][flashed % 9].value != PuzzleCanvas.tileRows - 1)
            flashed++;
        assertEquals(-1, canvas.solver.getValueAt(flashed));
        assertArrayEquals(before, canvas.solver.getValues());
        // On a list board the hint only flashes; gameRevealed stays off.
        assertFalse(canvas.gameRevealed);

        Phone.press('#');
        assertTrue(PuzzleCanvas.showCandidates);
        // A move key turns the candidates view off again.
        Phone.press(Phone.RIGHT);
        assertFalse(PuzzleCanvas.showCandidates);
    }

    @Test
    public void hintLevelsCheckRowColumnAndBlockOrLess() {
        // An open cell, a digit of its row that its block lacks, and a digit of its block
        int row = 0, col = 0, inRow = -1, inBlock = 0;
        boolean[] block = new boolean[9];
        // Stops at the first open cell whose row holds a digit its block lacks; because the check
        // runs before the next assignment, row and col still name that cell.
        for (int cell = 0; cell < 81 && inRow == -1; cell++) {
            row = cell / 9;
            col = cell % 9;
            if (canvas.solver.getValueAt(cell) != -1)
                continue;
            block = new boolean[9];
            for (int i = 0; i < 9; i++) {
                // Block cell i sits at row row / 3 * 3 + i / 3 and column col / 3 * 3 + i % 3,
                // e.g. cell (4,7) with i = 5 is (4,8).
                int value = canvas.solver.getValue(row / 3 * 3 + i / 3, col / 3 * 3 + i % 3);
                if (value != -1)
                    block[value] = true;
            }
            for (int c = 0; c < 9; c++) {
                int value = canvas.solver.getValue(row, c);
                if (value != -1 && !block[value])
                    inRow = value;
            }
        }
        while (!block[inBlock])
            inBlock++;
        // Level 0 rejects a digit already in the row; level 1 accepts it but rejects a digit
        // already in the block; level 2 accepts that one too.
        assertFalse(canvas.isValidMove(inRow, row, col, 0));
        assertTrue(canvas.isValidMove(inRow, row, col, 1));
        assertFalse(canvas.isValidMove(inBlock, row, col, 1));
        assertTrue(canvas.isValidMove(inBlock, row, col, 2));
        // Hints option: 2 - settings[4] is the level
        BaseCanvas.settings[4] = 1;
        assertFalse(canvas.isValidMove(inBlock, row, col, -1));
        BaseCanvas.settings[4] = 0;
        assertTrue(canvas.isValidMove(inBlock, row, col, -1));
        // Put back to 1 so a level of -1 resolves to 1 for later key presses on this shared game.
        BaseCanvas.settings[4] = 1;

        int given = 0;
        while (!canvas.cells[given / 9][given % 9].given)
            given++;
        // A given cell refuses even its own digit at level 2, so givens cannot be typed over.
        assertFalse(canvas.isValidMove(canvas.solver.getValueAt(given), given / 9, given % 9, 2));
    }
}
