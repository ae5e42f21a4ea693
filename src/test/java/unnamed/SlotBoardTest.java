package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A board from a slot: the pause menu's solving switch turns on, then '*' places
 * the next digit and '#' shows and hides the solution; a later board from the list is not solved.
 */
public class SlotBoardTest {
    static final String BOARD = puzzle.SolverTest.BOARD;

    static int filled(PuzzleCanvas canvas) {
        int count = 0;
        for (int i = 0; i < 81; i++)
            if (canvas.cells[i / 9][i % 9].value != -1)
                count++;
        return count;
    }

    @Test
    public void solvingSwitchLetsHintsPlaceDigitsAndShowTheSolution() {
        Phone.start();
        PuzzleCanvas canvas = Phone.canvas();
        Phone.press(Phone.FIRE, Phone.DOWN, Phone.FIRE);
        Phone.waitState(29, 30000);
        for (int i = 0; i < 81; i++) {
            if (BOARD.charAt(i) != '.') {
                Phone.moveTo(i / 9, i % 9);
                Phone.press(BOARD.charAt(i));
            }
        }
        Phone.press(Phone.LEFT_SOFT, '1', Phone.FIRE);
        assertEquals(23, PuzzleCanvas.state);
        assertTrue(canvas.slotGame);

        Phone.press(Phone.RIGHT_SOFT, Phone.UP, Phone.FIRE);
        assertEquals(1, BaseCanvas.settings[6]);
        assertEquals(1, canvas.solvingMode);
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals(23, PuzzleCanvas.state);

        int clues = filled(canvas);
        Phone.press('*');
        assertEquals(clues + 1, filled(canvas));
        assertTrue(canvas.gameRevealed);
        Phone.press('#');
        assertEquals(81, filled(canvas));
        assertEquals(2, canvas.solvingMode);
        Phone.press('#');
        assertEquals(clues + 1, filled(canvas));
        assertEquals(23, PuzzleCanvas.state);

        // Save and quit, then a puzzle from the list: no solving there
        Phone.press(Phone.RIGHT_SOFT, Phone.DOWN, Phone.FIRE);
        Phone.press(Phone.FIRE, Phone.UP, Phone.FIRE, Phone.FIRE);
        Phone.waitState(20, 30000);
        Phone.press(Phone.FIRE);
        int givens = filled(canvas);
        Phone.press('#');
        assertEquals(givens, filled(canvas));
        assertTrue(PuzzleCanvas.showCandidates);
    }
}
