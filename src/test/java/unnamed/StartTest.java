/*
 * Launches the emulated MIDlet and times, by wall clock, how long each splash state stays before
 * the next appears, then checks that the canvas is displayed with menuState -1 and PLAY as the
 * first menu string.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The emulator starts the MIDlet, shows two splash screens, then the main menu. */
public class StartTest {
    @Test
    public void showsBothSplashScreensThenTheMainMenu() {
        Phone.launch();
        Phone.waitState(0, 10000);
        long first = System.currentTimeMillis();
        Phone.waitState(1, 5000);
        long second = System.currentTimeMillis();
        Phone.waitState(PuzzleCanvas.MAIN_MENU, 5000);
        long menu = System.currentTimeMillis();
        // Each gap runs from one state's appearance to the next, so it bounds how long each splash
        // stayed shown.
        assertTrue(second - first >= 1500);
        assertTrue(menu - second >= 1500);
        assertSame(Phone.canvas(), GameMIDlet.display.getCurrent());
        assertEquals(-1, Phone.canvas().menuState);
        assertEquals("PLAY", PuzzleCanvas.menuStrings[0]);
    }
}
