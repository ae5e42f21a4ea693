/*
 * Plays the first easy list puzzle to the score screen, then FIRE starts the next one in the list.
 * puzzleCount[0] counts the boards started at difficulty 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A puzzle from the difficulty list is played to the score screen, then the next one. */
public class PuzzleListTest {
    @Test
    public void solvedPuzzleShowsFireworksScoresAndStartsTheNext() {
        Phone.start();
        PuzzleCanvas canvas = Phone.canvas();
        Phone.startDifficulty(0);
        assertEquals(1, PuzzleCanvas.puzzleCount[0]);
        int givens = 0;
        for (int i = 0; i < 81; i++)
            if (canvas.cells[i / 9][i % 9].given)
                givens++;
        // A board with one solution has at least 17 givens, and fewer than 81 leaves a cell to
        // play.
        assertTrue(givens >= 17 && givens < 81);
        Phone.solveWithDigitKeys(0);
        Phone.waitState(12, 3000);
        Phone.waitState(10, 15000);
        // The score is read only after bonusPoints has drained into shownScore.
        Phone.waitUntil(() -> canvas.bonusPoints == 0, 5000, "bonus counted");
        assertTrue(canvas.shownScore >= 5);
        Phone.press(Phone.FIRE);
        // The next board's start shows as state 28; it is the second list board, kept in save slot
        // 2.
        Phone.waitState(28, 15000);
        assertEquals(2, PuzzleCanvas.puzzleCount[0]);
        assertEquals(2, canvas.saveSlot);
    }
}
