/*
 * Starts a random game with a deterministic Random in place of the game's own, solves it with
 * digit keys, and expects a return to the main menu with no score and randomGame cleared.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.util.Random;

import org.junit.Test;

/** A random game picks any board, is played without a score and ends on the main menu. */
public class RandomGameTest {
    @Test
    public void randomBoardIsPlayedAndSolvingReturnsToTheMainMenu() {
        Phone.start();
        PuzzleCanvas canvas = Phone.canvas();
        // nextInt() returns 7, 14, 21 and so on, so the board picked repeats from run to run.
        PuzzleCanvas.random = new Random() {
            int next;

            public int nextInt() {
                return next += 7;
            }
        };
        // Play, then UP wraps to the random entry.
        Phone.press(Phone.FIRE, Phone.UP, Phone.FIRE);
        Phone.waitState(7, 30000);
        assertNotEquals(23, canvas.saveSlot);
        Phone.solveWithDigitKeys(0);
        // Solving a random board skips the score screen and returns to the main menu.
        Phone.waitState(PuzzleCanvas.MAIN_MENU, 3000);
        assertEquals(-1, canvas.menuState);
        assertFalse(canvas.randomGame);
        assertEquals(0, canvas.shownScore);
    }
}
