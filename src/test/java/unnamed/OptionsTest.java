/*
 * Opens Options, presses FIRE on each reachable row, then checks the settings array, the
 * GemdokuOPT record, and that the private static loadSettings restores the saved values after the
 * array is overwritten. The language row is fired again at the end so the menus are back in
 * English for later tests.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.Test;

/** Each option changes, is saved in the options record and read back at the next start. */
public class OptionsTest {
    @Test
    public void everyOptionIsSavedAndReadBack() throws Exception {
        Phone.start();
        PuzzleCanvas canvas = Phone.canvas();
        // Two DOWNs from the first entry reach Options, menuState 2.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(2, canvas.menuState);
        // Three FIREs on the first row cycle settings[0] round to 0.
        Phone.press(Phone.FIRE, Phone.FIRE, Phone.FIRE);
        assertEquals(0, BaseCanvas.settings[0]);
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.press(Phone.DOWN, Phone.FIRE);
        // The third row switches the language, so menu and slot strings turn German.
        assertEquals("SPIELEN", PuzzleCanvas.menuStrings[0]);
        assertEquals("1. LEER", PuzzleCanvas.slotStrings[0]);
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.press(Phone.DOWN, Phone.FIRE);
        // The hidden last row cannot be reached
        Phone.press(Phone.DOWN);
        assertEquals(0, canvas.optionsIndex);

        byte[] saved = {0, 0, 1, 1, 2, 1, 0};
        assertArrayEquals(saved, BaseCanvas.settings);
        Phone.waitUntil(() -> !PuzzleCanvas.writingRecord, 3000, "record written");
        byte[] record = GameMIDlet.loadRecord("GemdokuOPT", 1);
        // 7 settings + 5 + 1 = 13 bytes, with the settings first and in order.
        assertEquals(saved.length + 5 + 1, record.length);
        for (int i = 0; i < saved.length; i++)
            assertEquals(saved[i], record[i]);

        // Different values so loadSettings has to take them from the record; invoke(null) works
        // because the method is static.
        BaseCanvas.settings = new byte[] {1, 1, 1, -1, 1, 0, 0};
        Method loadSettings = PuzzleCanvas.class.getDeclaredMethod("loadSettings");
        loadSettings.setAccessible(true);
        loadSettings.invoke(null);
        assertArrayEquals(saved, BaseCanvas.settings);

        // UP three times from 0 wraps through 4 and 3 to 2, the language row, and FIRE switches it
        // back.
        Phone.press(Phone.UP, Phone.UP, Phone.UP, Phone.FIRE);
        assertEquals("PLAY", PuzzleCanvas.menuStrings[0]);
        assertEquals("1. EMPTY", PuzzleCanvas.slotStrings[0]);
    }
}
