/*
 * Shared base for the game's full-screen canvases. It holds static configuration (fonts, theme and
 * board image names, option lists, the settings array), sends every sound and vibration request
 * through post, and turns raw key codes into game actions. paint is final and only forwards to
 * drawScreen, so subclasses draw there. All instances share one SoundManager, and each constructor
 * registers the same two sounds in it.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class BaseCanvas extends Canvas {
    static String errorMessage;
    /**
     * The large and medium fonts share this character set. Each offset table holds one more entry
     * than its character array, and its values never decrease.
     */
    static final char[] fontChars = {0, ' ', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F', '#', '\t', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', '*', '\t', 'W', 'X', 'Y', 'Z', '\n', '{', '/', '@', '.', ',', '!', '¡', '?', '¿', '-', '+', '(', ')'};
    static final short[] largeOffsets = {0, 0, 2, 8, 0xd, 0x13, 0x19, 0x1f, 0x25, 0x2b, 0x31, 0x37, 0x3d, 0x43, 0x49, 0x4f, 0x55, 0x5b, 0x61, 0x6b, 0x6c, 0x72, 0x78, 0x7d, 0x83, 0x89, 0x8f, 0x97, 158, 0xa4, 0xaa, 0xb0, 0xb6, 0xbc, 0xc3, 0xc9, 0xcf, 0xd8, 0xd8, 0xe0, 230, 0xec, 0xf2, 250, 0x106, 269, 0x114, 0x117, 0x11b, 0x11e, 0x121, 0x127, 0x12d, 0x132, 0x139, 0x13e, 0x143};
    static final short[] mediumOffsets = {0, 0, 2, 13, 21, 31, 41, 51, 61, 72, 82, 92, 102, 113, 124, 135, 146, 156, 166, 180, 180, 191, 201, 209, 220, 230, 238, 250, 260, 271, 281, 292, 302, 312, 324, 334, 344, 356, 360, 372, 384, 396, 407, 419, 432, 441, 453, 457, 462, 466, 470, 480, 490, 497, 507, 513, 519};
    static final char[] digitChars = {0, '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '-', '.'};
    static final short[] digitOffsets = {0, 0, 7, 14, 0x15, 0x1c, 0x23, 0x2a, 0x31, 0x38, 0x3f, 0x46, 0x4d, 0x54};
    /**
     * Each font descriptor is an Object array holding a resource name, the image from loadImage
     * (null if the PNG fails to load), a character table, an offset table and a number. The images
     * load during class initialisation.
     */
    static Object[] largeFont = {"lfont", GameMIDlet.loadImage("lfont"), fontChars, largeOffsets, 11};
    static Object[] mediumFont = {"mfont", GameMIDlet.loadImage("mfont"), fontChars, mediumOffsets, 16};
    static Object[] digits = {"digits", GameMIDlet.loadImage("digits"), digitChars, digitOffsets, 11};
    static final String[] themeNames = {"1", "1", "1c", "1c"};
    static final String[] boardImageNames = {"1t0", "1t1", "1t2", "1t2"};
    static final int[] cellSpacing = {3, 3};
    static final int[][] layout = {new int[0], new int[0], new int[0], {23, 21, 13, 70}};
    /**
     * post reads these bytes: index 0 enables sound when above zero, and index 1 enables vibration
     * when it equals 1.
     */
    static byte[] settings = {1, 1, 1, -1, 1, 0, 0};
    static byte[] optionIds = {0, 1, 3, 4, 5, 6};
    static byte[] pauseOptionIds = {0, 1, 3, 4, 5, 6, 7, 8};
    static int resumeRow = 6;
    static SoundManager soundPlayer = new SoundManager();
    /**
     * Remembers the last tag that command 0 played, so command 16 can start it again, even after
     * command 9 has stopped playback.
     */
    static String pendingSound = null;
    boolean keyMapped = false;

    public BaseCanvas() {
        setFullScreenMode(true);
        // A MIDP Player repeats indefinitely with loop count -1, so "t1" keeps playing while "wi"
        // plays once.
        soundPlayer.registerSound("t1", "/t1", "audio/midi", true, -1);
        soundPlayer.registerSound("wi", "/wi", "audio/midi", true, 1);
    }

    protected final void paint(Graphics graphics) {
        drawScreen(graphics);
    }

    protected abstract void drawScreen(Graphics graphics);

    /**
     * Command codes: 1 vibrates for value2 ms, 0 plays tag, 9 stops vibration and sound, 16
     * restarts the last tag, and 32 sets the volume index to value. Any exception, such as a null
     * tag with command 0, is swallowed and recorded as "ex " plus the code in
     * SoundManager.lastMessage.
     */
    static final void post(int command, String tag, int value, int value2) {
        try {
            if (command == 1) {
                if (settings[1] == 1)
                    try {
                        GameMIDlet.display.vibrate(value2);
                    } catch (Exception ignored) {
                    }
            } else if (command == 0) {
                if (settings[0] > 0) {
                    pendingSound = tag.toString();
                    soundPlayer.play(tag);
                }
            } else if (command == 2) {
                if (settings[2] == 1) {}
            } else if (command == 9) {
                // A vibration duration of zero stops any vibration in progress.
                GameMIDlet.display.vibrate(0);

                soundPlayer.stop();
            } else if (command == 16) {
                if (pendingSound != null)
                    if (settings[0] > 0)
                        soundPlayer.play(pendingSound);
            } else if (command == 32) {
                // The value is cast to a byte and becomes SoundManager's volume index, so 0 stops
                // playback.
                soundPlayer.setVolume((byte) value);
            }
        } catch (Exception e) {
            SoundManager.lastMessage = new StringBuffer().append("ex ").append(command).toString();
        }
    }

    /**
     * Maps digit keys and negative key codes to game actions: 5/-5 to FIRE, 2/-1 to UP, 8/-2 to
     * DOWN, 4/-3 to LEFT, 6/-4 to RIGHT. Unmatched keys are returned unchanged.
     */
    public final int mapKey(int vkey, int screenState) {
        int mappedkey = vkey;

        boolean useNumerickeys = true;
        // Until keyMapped is set, a screen state of 7, 23 or 29 lets digit keys pass through
        // unmapped.
        if (!keyMapped) {
            if ((screenState == 7) || (screenState == 23) || (screenState == 29))
                useNumerickeys = false;
        }
        // Negative codes map no matter what useNumerickeys is. For example, key '5' on screen
        // state 23 before keyMapped is set returns '5', while -5 still returns FIRE.
        if ((useNumerickeys) && (vkey == '5'))
            mappedkey = FIRE;
        else if (vkey == -5)
            mappedkey = FIRE;
        else if ((useNumerickeys) && (vkey == '2'))
            mappedkey = UP;
        else if (vkey == -1)
            mappedkey = UP;
        else if ((useNumerickeys) && (vkey == '8'))
            mappedkey = DOWN;
        else if (vkey == -2)
            mappedkey = DOWN;
        else if ((useNumerickeys) && (vkey == '4'))
            mappedkey = LEFT;
        else if (vkey == -3)
            mappedkey = LEFT;
        else if ((useNumerickeys) && (vkey == '6'))
            mappedkey = RIGHT;
        else if (vkey == -4) {
            mappedkey = RIGHT;
        }
        return mappedkey;
    }
}
