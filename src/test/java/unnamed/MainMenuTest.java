package unnamed;

import static org.junit.Assert.assertEquals;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The main menu moves with wrap, opens its pages, and the right soft key goes back. */
public class MainMenuTest {
    @BeforeClass
    public static void start() {
        Phone.start();
    }

    @Test
    public void movesWithWrapAndOpensEveryPage() {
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

    /** When the host hides the MIDlet on the main menu, its pause menu resumes to the menu. */
    @Test
    public void pauseFromTheMainMenuResumesToIt() {
        PuzzleCanvas canvas = Phone.canvas();
        Phone.waitUntil(() -> PuzzleCanvas.backgroundImg != null, 3000, "menu background");
        Object menu = PuzzleCanvas.backgroundImg;
        MIDletBridge.getMIDletAccess().pauseApp();
        assertEquals(24, PuzzleCanvas.state);
        Phone.press(Phone.FIRE);
        Phone.sleep(300);
        assertEquals(PuzzleCanvas.MAIN_MENU, PuzzleCanvas.state);
        assertTrue(canvas.gameThread.isAlive());
        assertSame(menu, PuzzleCanvas.backgroundImg);
    }
}
