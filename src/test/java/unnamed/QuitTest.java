package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The main menu's Quit entry saves the options, ends the game loop, destroys the MIDlet. */
public class QuitTest {
    static void assertQuit(PuzzleCanvas canvas) {
        Phone.waitUntil(() -> !canvas.running, 3000, "game loop to end");
        Phone.waitUntil(() -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet), 3000, "MIDlet destroyed");
        assertFalse(canvas.gameThread.isAlive());
        assertNotNull(GameMIDlet.loadRecord("GemdokuOPT", 1));
    }

    @Test
    public void quitEntryDestroysTheMidlet() {
        Phone.start();
        Phone.press(Phone.UP, Phone.FIRE);
        assertQuit(Phone.canvas());
    }
}
