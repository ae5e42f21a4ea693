package unnamed;

import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: runs GameMIDlet in MicroEmulator's Headless host at 240x320 and presses keys the
 * way a user does, through the emulator's display.
 */
public class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** Starts the MIDlet in the emulator, as its launcher does. */
    static void launch() {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system", "unnamed.GameMIDlet"});
    }

    /** Starts the MIDlet and waits for the main menu. */
    static void start() {
        launch();
        waitState(PuzzleCanvas.MAIN_MENU, 15000);
    }

    /** Presses each key in turn and waits until the canvas and its game loop have taken it. */
    static void press(int... keys) {
        for (int key : keys) {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
            sleep(100);
            waitUntil(() -> PuzzleCanvas.keyCode == -1000, 3000, "game loop to take key " + key);
            sleep(50);
        }
    }

    /** Moves the board cursor with the arrow keys. */
    static void moveTo(int row, int col) {
        while (canvas().cursorRow != row)
            press(DOWN);
        while (canvas().cursorCol != col)
            press(RIGHT);
    }

    /** The solution of the board in play, worked out from its given cells by a fresh solver. */
    static int[] solution() {
        byte[] givens = new byte[81];
        for (int i = 0; i < 81; i++)
            givens[i] = canvas().cells[i / 9][i % 9].given ? (byte) canvas().solver.getValueAt(i) : -1;
        puzzle.Solver solver = new puzzle.Solver();
        solver.setValues(givens);
        if (solver.trySolve() < 0)
            throw new AssertionError("board cannot be solved");
        int[] values = new int[81];
        for (int i = 0; i < 81; i++)
            values[i] = solver.getValueAt(i);
        return values;
    }

    /** Types the digit of every open cell but the last leave ones with the digit keys, row by row. */
    static void solveWithDigitKeys(int leave) {
        int[] solution = solution();
        int open = 0;
        for (int i = 0; i < 81; i++)
            if (canvas().solver.getValueAt(i) == -1)
                open++;
        for (int i = 0; i < 81 && open > leave; i++) {
            if (canvas().solver.getValueAt(i) == -1) {
                moveTo(i / 9, i % 9);
                press('1' + solution[i]);
                open--;
            }
        }
    }

    /** Main menu > Play > puzzle list > the given difficulty, up to play (state 23). */
    static void startDifficulty(int difficulty) {
        press(FIRE, FIRE);
        for (int i = 0; i < difficulty; i++)
            press(DOWN);
        press(FIRE);
        waitState(20, 30000);
        press(FIRE);
        waitState(23, 3000);
    }

    static void waitState(int state, long millis) {
        waitUntil(() -> PuzzleCanvas.state == state, millis, "state " + state);
    }

    static void waitUntil(BooleanSupplier condition, long millis, String what) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what + ", state is " + PuzzleCanvas.state);
            sleep(50);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static PuzzleCanvas canvas() {
        return GameMIDlet.gameScreen;
    }
}
