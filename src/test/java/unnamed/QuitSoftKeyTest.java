package unnamed;

import org.junit.Test;

/** The right soft key on the main menu quits as the Quit entry does. */
public class QuitSoftKeyTest {
    @Test
    public void rightSoftKeyOnTheMainMenuQuits() {
        Phone.start();
        Phone.press(Phone.RIGHT_SOFT);
        QuitTest.assertQuit(Phone.canvas());
    }
}
