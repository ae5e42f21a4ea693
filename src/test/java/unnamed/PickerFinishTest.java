/*
 * Fills every open cell but one with digit keys, then places the last answer through the picker.
 * The round must then pass through state 12 to the score screen (state 10) and count its bonus
 * into shownScore, as a board finished by digit keys does.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Finishing the board with the digit picker ends the round as the digit keys do. */
public class PickerFinishTest {
    @Test
    public void lastDigitFromThePickerShowsFireworksAndTheScoreScreen() {
        Phone.start();
        PuzzleCanvas canvas = Phone.canvas();
        Phone.startDifficulty(0);
        Phone.solveWithDigitKeys(1);
        int last = 0;
        while (canvas.solver.getValueAt(last) != -1)
            last++;
        int digit = Phone.solution()[last];
        Phone.moveTo(last / 9, last % 9);
        Phone.press(Phone.FIRE);
        assertEquals(27, PuzzleCanvas.state);
        // One DOWN from the picker's opening must select the last cell's answer.
        Phone.press(Phone.DOWN);
        assertEquals(digit, canvas.selectedDigit);
        Phone.press(Phone.FIRE);
        Phone.waitState(12, 3000);
        Phone.waitState(10, 15000);
        // The bonus drains to 0 while shownScore reaches at least 5.
        Phone.waitUntil(() -> canvas.bonusPoints == 0 && canvas.shownScore >= 5, 5000, "bonus counted");
    }
}
