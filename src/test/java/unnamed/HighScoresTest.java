package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.junit.Test;

/** A scored win updates that difficulty's best time and total score, kept in a record. */
public class HighScoresTest {
    @Test
    public void scoredWinIsRecordedAndShown() throws IOException {
        Phone.start();
        PuzzleCanvas canvas = Phone.canvas();
        Phone.startDifficulty(1);
        Phone.solveWithDigitKeys(0);
        Phone.waitState(10, 15000);
        int secs = (int) (canvas.elapsedMillis / 1000);
        int[] expected = {1, canvas.shownScore + canvas.bonusPoints, secs, secs};
        assertArrayEquals(expected, PuzzleCanvas.hiscoreTable[1]);

        Phone.waitUntil(() -> !PuzzleCanvas.writingRecord, 3000, "record written");
        DataInputStream record = new DataInputStream(new ByteArrayInputStream(GameMIDlet.loadRecord("GemdokuHI", 1)));
        assertEquals(5, record.readInt());
        for (int i = 0; i < 4; i++)
            assertEquals(0, record.readInt());
        for (int i = 0; i < 4; i++)
            assertEquals(expected[i], record.readInt());

        // The score screen's left soft key goes to the main menu; High scores moves without wrap
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitState(PuzzleCanvas.MAIN_MENU, 3000);
        Phone.press(Phone.DOWN, Phone.FIRE, Phone.UP);
        assertEquals(1, canvas.menuState);
        assertEquals(0, PuzzleCanvas.hiscoreIndex);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
        assertEquals(4, PuzzleCanvas.hiscoreIndex);
    }
}
