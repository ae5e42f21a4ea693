package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 9: the pause menu reaches only its drawn rows, and the right soft key resumes. */
public class PauseMenuTest {
    @BeforeClass
    public static void startGame() {
        Phone.start();
        Phone.startDifficulty(0);
    }

    @Test
    public void rowsWrapBetweenTheFirstAndSaveAndQuit() {
        PuzzleCanvas canvas = Phone.canvas();
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(24, PuzzleCanvas.state);
        assertEquals(6, canvas.pauseOptionsIndex);
        Phone.press(Phone.DOWN);
        assertEquals(8, BaseCanvas.pauseOptionIds[canvas.pauseOptionsIndex]);
        Phone.press(Phone.DOWN);
        assertEquals(0, canvas.pauseOptionsIndex);
        Phone.press(Phone.UP);
        assertEquals(7, canvas.pauseOptionsIndex);
        Phone.press(Phone.UP, Phone.FIRE);
        assertEquals(23, PuzzleCanvas.state);
    }

    @Test
    public void rightSoftKeyResumesWithoutAKey() {
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(24, PuzzleCanvas.state);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.sleep(300);
        assertEquals(23, PuzzleCanvas.state);
        assertFalse(PuzzleCanvas.showCandidates);
    }
}
