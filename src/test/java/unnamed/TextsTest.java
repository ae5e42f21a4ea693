/*
 * Checks the text helpers on fixed inputs, then loads every language in languageCodes through a
 * started canvas and asserts each string list's length, that the four long texts end with a caret,
 * and that the short labels are non-empty and uppercase.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/** The text formats: lines of the language files, comma lists, and every key in each language. */
public class TextsTest {
    @Test
    public void readLineDropsCarriageReturnsAndTurnsBackslashNIntoANewline() {
        // One stream and buffer are shared across calls, so each readLine resumes where the last
        // stopped. "\r" is dropped and a literal backslash-n becomes a newline. The blank line
        // yields null, yet "last" still follows, so null marks an empty line as well as the end.
        ByteArrayInputStream stream = new ByteArrayInputStream("a b\r\nx\\ny\n\nlast".getBytes());
        char[] buffer = new char[32];
        assertEquals("a b", GameMIDlet.readLine(stream, buffer));
        assertEquals("x\ny", GameMIDlet.readLine(stream, buffer));
        assertNull(GameMIDlet.readLine(stream, buffer));
        assertEquals("last", GameMIDlet.readLine(stream, buffer));
        assertNull(GameMIDlet.readLine(stream, buffer));
        // Empty fields are kept: "A,,B" gives three parts, the middle one "".
        assertEquals(3, PuzzleCanvas.splitCsv("A,,B").length);
        assertEquals("", PuzzleCanvas.splitCsv("A,,B")[1]);
    }

    @Test
    public void aTextShorterThanOneLineBreaksAtItsCaret() {
        // Four characters fit on one line, so the only break falls at index 4, where the caret
        // sits.
        int[] breaks = PuzzleCanvas.wrapText("SLOT^", 19, 60, 201, 212, BaseCanvas.fontChars, BaseCanvas.mediumOffsets);
        assertArrayEquals(new int[] {4}, breaks);
    }

    @Test
    public void everyShippedLanguageHoldsEveryKeyWithItsListLengths() {
        Phone.start();
        PuzzleCanvas canvas = Phone.canvas();
        // Every language overwrites the same static fields, so each check reads what the latest
        // loadLanguage left.
        for (String code : PuzzleCanvas.languageCodes) {
            canvas.loadLanguage(code);
            assertEquals(6, PuzzleCanvas.menuStrings.length);
            assertEquals(5, PuzzleCanvas.playStrings.length);
            assertEquals(5, PuzzleCanvas.difficultyStrings.length);
            assertEquals(4, PuzzleCanvas.scoringLabels.length);
            assertEquals(2, PuzzleCanvas.onOffStrings.length);
            assertEquals(5, PuzzleCanvas.slotStrings.length);
            assertEquals(6, PuzzleCanvas.optionsStrings.length);
            assertEquals(9, PuzzleCanvas.pauseOptions.length);
            assertEquals(PuzzleCanvas.languages.length, PuzzleCanvas.languageNames.length);
            assertEquals(3, PuzzleCanvas.hintsStrings.length);
            assertEquals(4, PuzzleCanvas.backgroundStrings.length);
            assertEquals(4, PuzzleCanvas.volumeStrings.length);
            String[] texts = {PuzzleCanvas.helpText, PuzzleCanvas.creditsText, PuzzleCanvas.chooseSlotText, PuzzleCanvas.congratulationsText};
            for (String text : texts)
                assertTrue(text.endsWith("^"));
            String[] words = {PuzzleCanvas.deleteText, PuzzleCanvas.timeLabel, PuzzleCanvas.keyLabel, PuzzleCanvas.pausedText,
                    PuzzleCanvas.pressAnyText, PuzzleCanvas.savingText, PuzzleCanvas.gameoverText, PuzzleCanvas.playNowText,
                    PuzzleCanvas.emptySlotText, PuzzleCanvas.hiscoresTitle, PuzzleCanvas.levelLabels[0], PuzzleCanvas.solveStrings[0],
                    PuzzleCanvas.music[0], PuzzleCanvas.keyboardRows[0]};
            for (String word : words)
                assertTrue(word.length() > 0 && word.equals(word.toUpperCase()));
        }
    }
}
