package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 2: the main menu moves with wrap, opens its pages, and the right soft key goes back. */
public class MainMenuTest {
    @Test
    public void movesWithWrapAndOpensEveryPage() {
        Phone.start();
        PuzzleCanvas canvas = Phone.canvas();
        Phone.press(Phone.UP);
        assertEquals(5, canvas.menuIndex);
        Phone.press(Phone.DOWN);
        assertEquals(0, canvas.menuIndex);
        // Play, High scores, Options, Help and Credits
        for (int page = 0; page <= 4; page++) {
            Phone.press(Phone.FIRE);
            assertEquals(page, canvas.menuState);
            Phone.press(Phone.RIGHT_SOFT);
            assertEquals(-1, canvas.menuState);
            Phone.press(Phone.DOWN);
        }
        assertEquals(PuzzleCanvas.MAIN_MENU, PuzzleCanvas.state);
        assertEquals("QUIT", PuzzleCanvas.menuStrings[canvas.menuIndex]);
    }
}
