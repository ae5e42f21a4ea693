/*
 * Opens Help from the main menu and checks that its two pages clamp at both ends rather than
 * wrapping, then goes back and opens Credits, which has one page.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Help pages down and up within its page count; credits fit one page. */
public class HelpTest {
    @Test
    public void helpPagesWithinItsPageCount() {
        Phone.start();
        PuzzleCanvas canvas = Phone.canvas();
        // Three UPs from entry 0 wrap through 5 and 4 to 3, Help.
        Phone.press(Phone.UP, Phone.UP, Phone.UP, Phone.FIRE);
        assertEquals(3, canvas.menuState);
        assertEquals(2, PuzzleCanvas.pageCount);
        Phone.press(Phone.DOWN);
        assertEquals(1, canvas.pageNumber);
        Phone.press(Phone.DOWN);
        // DOWN on the last page leaves pageNumber at 1.
        assertEquals(1, canvas.pageNumber);
        Phone.press(Phone.UP, Phone.UP);
        assertEquals(0, canvas.pageNumber);

        // Back, one DOWN to Credits, and a DOWN that stays on page 0.
        Phone.press(Phone.RIGHT_SOFT, Phone.DOWN, Phone.FIRE, Phone.DOWN);
        assertEquals(4, canvas.menuState);
        assertEquals(1, PuzzleCanvas.pageCount);
        assertEquals(0, canvas.pageNumber);
    }
}
