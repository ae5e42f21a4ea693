/*
 * Checks three solver rules on whole boards: a contradiction makes trySolve return -1, trySolve
 * climbs past the solver's level and then puts the level back, and the boards in resources /0 to
 * /4 all solve with stage ranges that never drop from one difficulty to the next. boards() reads
 * those resources, and the tests build a fresh Solver per board, so no solver state carries over
 * between boards.
 */
package puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;

import org.junit.Test;

/** The solver's rules the game rests on: contradictions, stage levels, and the shipped boards. */
public class SolverRulesTest {
    /**
     * Resource "/" + difficulty, so difficulty 4 reads "/4": a big-endian int count, then 81 bytes
     * per board, read with readFully so a short file throws EOFException.
     */
    static byte[][] boards(int difficulty) throws IOException {
        DataInputStream input = new DataInputStream(SolverRulesTest.class.getResourceAsStream("/" + difficulty));
        byte[][] boards = new byte[input.readInt()][81];
        for (int i = 0; i < boards.length; i++)
            input.readFully(boards[i]);
        return boards;
    }

    @Test
    public void contradictionsCannotBeFinished() {
        Solver solver = new Solver();
        // Two 1s in the first row
        byte[] board = SolverTest.board(SolverTest.BOARD);
        // Cells 2 and 3 are open in BOARD, and a stored 0 means digit 1, so the first row gets two
        // 1s beside its given 1... the row now holds the digit 1 twice.
        board[2] = 0;
        board[3] = 0;
        solver.setValues(board);
        // -1 is what trySolve gives for a board it cannot finish.
        assertEquals(-1, solver.trySolve());
    }

    @Test
    public void levelLimitsTheStagesAndTrySolveRestoresIt() throws IOException {
        byte[] hard = boards(4)[0];
        Solver solver = new Solver();
        solver.setValues(hard);
        // A fresh setValues leaves the level at 1.
        assertEquals(1, solver.getLevel());
        // solve() uses only the stages the level allows, so this hard board stays unfinished.
        solver.solve();
        assertFalse(solver.isComplete());
        // A stage of 2 or more shows trySolve went past level 1 to finish it, and the next asserts
        // show it left the level at 1.
        int stage = solver.trySolve();
        assertTrue(stage >= 2);
        assertTrue(solver.isComplete());
        assertEquals(1, solver.getLevel());
    }

    @Test
    public void shippedBoardsAreFinishedAndOrderedFromEasyToHard() throws IOException {
        // Hardest stage seen in the previous difficulty; every board of the next one must need at
        // least that, so ranges may touch but not go back, e.g. 0..1 then 1..3 passes, 0..2 then
        // 1..3 fails.
        int lastHardest = 0;
        for (int difficulty = 0; difficulty < 5; difficulty++) {
            byte[][] boards = boards(difficulty);
            assertTrue(boards.length >= 24);
            // 9 and 0 are start values that the first board's stage replaces through min and max.
            int easiest = 9, hardest = 0;
            for (byte[] board : boards) {
                Solver solver = new Solver();
                solver.setValues(board);
                int stage = solver.trySolve();
                // A negative stage would mean the shipped board cannot be finished.
                assertTrue(stage >= 0);
                easiest = Math.min(easiest, stage);
                hardest = Math.max(hardest, stage);
            }
            assertTrue(easiest >= lastHardest);
            lastHardest = hardest;
        }
    }
}
