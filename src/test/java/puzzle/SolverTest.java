/*
 * Turns dot strings into solver boards and checks one board's full solution, the cell propagate
 * reports next, and a 4x4 board after resize(2). One solver is reused throughout, so resize must
 * come before the 16-cell setValues.
 */
package puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The solver solves, grades, gives the next deduced cell and works at other sizes. */
public class SolverTest {
    public static final String BOARD =
            "53..7...." + "6..195..." + ".98....6." + "8...6...3" + "4..8.3..1" + "7...2...6" + ".6....28." + "...419..5" + "....8..79";
    static final String SOLUTION =
            "534678912" + "672195348" + "198342567" + "859761423" + "426853791" + "713924856" + "961537284" + "287419635" + "345286179";

    /**
     * '.' becomes -1 for an open cell and '1'..'9' become 0..8, so "53." gives {4, 2, -1}; the
     * length follows the text, which lets the 16-character 4x4 board use it too.
     */
    static byte[] board(String text) {
        byte[] values = new byte[text.length()];
        for (int i = 0; i < values.length; i++)
            values[i] = (byte) (text.charAt(i) == '.' ? -1 : text.charAt(i) - '1');
        return values;
    }

    @Test
    public void solvesGradesHintsAndResizes() {
        Solver solver = new Solver();
        solver.setValues(board(BOARD));
        assertTrue(solver.trySolve() >= 0);
        for (int i = 0; i < 81; i++)
            assertEquals(SOLUTION.charAt(i) - '1', solver.getValueAt(i));

        // After trySolve the values hold the answer; propagate is expected to return an index that
        // is not set yet but whose value already matches the solution.
        solver.refreshCells();
        int next = solver.propagate();
        assertTrue(next >= 0 && !solver.isSetAt(next));
        assertEquals(SOLUTION.charAt(next) - '1', solver.getValueAt(next));

        // Size 2 means 2x2 blocks, 4x4 cells, 16 entries.
        solver.resize(2);
        solver.setValues(board("1..." + "..3." + ".4.." + "...2"));
        assertTrue(solver.trySolve() >= 0);
        for (int i = 0; i < 16; i++)
            assertEquals("1324423124133142".charAt(i) - '1', solver.getValueAt(i));
    }
}
