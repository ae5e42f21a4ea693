/*
 * Three tests share one game at difficulty 0, started once for the class. Each begins by pressing
 * RIGHT_SOFT in play and ends back in play (state 23), so they can run in any order. They cover
 * row wrap in the pause menu, resuming with the right soft key, and what each row changes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.Test;

/** The pause menu's rows each do what they say; the right soft key resumes. */
public class PauseMenuTest {
    @BeforeClass
    public static void startGame() {
        Phone.start();
        Phone.startDifficulty(0);
    }

    @Test
    public void rowsWrapBetweenTheFirstAndSaveAndQuit() {
        PuzzleCanvas canvas = Phone.canvas();
        // The pause menu (state 24) opens on row 6.
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(24, PuzzleCanvas.state);
        assertEquals(6, canvas.pauseOptionsIndex);
        Phone.press(Phone.DOWN);
        // Row 7 is the last row; pauseOptionIds maps it to id 8.
        assertEquals(8, BaseCanvas.pauseOptionIds[canvas.pauseOptionsIndex]);
        Phone.press(Phone.DOWN);
        // DOWN from row 7 wraps to 0, UP from 0 back to 7.
        assertEquals(0, canvas.pauseOptionsIndex);
        Phone.press(Phone.UP);
        assertEquals(7, canvas.pauseOptionsIndex);
        // UP to row 6 and FIRE resumes play.
        Phone.press(Phone.UP, Phone.FIRE);
        assertEquals(23, PuzzleCanvas.state);
    }

    @Test
    public void rightSoftKeyResumesWithoutAKey() {
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(24, PuzzleCanvas.state);
        Phone.press(Phone.RIGHT_SOFT);
        // The wait lets the resume finish before state is read.
        Phone.sleep(300);
        assertEquals(23, PuzzleCanvas.state);
        assertFalse(PuzzleCanvas.showCandidates);
    }

    @Test
    public void everyRowChangesItsSettingAndStyleReloadsOnResume() {
        PuzzleCanvas canvas = Phone.canvas();
        // Six UPs from the opening row 6 reach row 0.
        Phone.press(Phone.RIGHT_SOFT, Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.UP);
        assertEquals(0, canvas.pauseOptionsIndex);
        Phone.press(Phone.FIRE);
        // The first row sets settings[0] and SoundManager.volume together.
        assertEquals(2, BaseCanvas.settings[0]);
        assertEquals(2, SoundManager.volume);
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals(0, BaseCanvas.settings[1]);
        Phone.press(Phone.DOWN, Phone.FIRE);
        // The language row toggles: German on the first FIRE, English on the second.
        assertEquals("LAUTSTAERKE", PuzzleCanvas.pauseOptions[0]);
        Phone.press(Phone.FIRE);
        assertEquals("VOLUME", PuzzleCanvas.pauseOptions[0]);
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals(2, BaseCanvas.settings[4]);
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals(1, BaseCanvas.settings[5]);
        // Solving is for boards from a slot only
        Phone.press(Phone.DOWN, Phone.FIRE);
        // On a list board the solving row leaves settings[6] and solvingMode at 0.
        assertEquals(0, BaseCanvas.settings[6]);
        assertEquals(0, canvas.solvingMode);
        Object board = PuzzleCanvas.boardImage;
        Phone.press(Phone.DOWN, Phone.FIRE);
        // Row 6 resumes, and after the wait boardImage is a new object that cell (4,4) also uses.
        assertEquals(23, PuzzleCanvas.state);
        Phone.sleep(300);
        assertNotSame(board, PuzzleCanvas.boardImage);
        assertSame(PuzzleCanvas.boardImage, canvas.cells[4][4].image);
    }
}
