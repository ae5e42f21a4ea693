/*
 * MIDlet entry point. The first start creates the shared Display and the single PuzzleCanvas, and
 * every start shows that canvas. Before building the canvas it reads the language list and
 * encoding from the "lang" resource, keeping the defaults if that fails. Pausing stops sound and
 * vibration through BaseCanvas.post before pausing the game, and destroying saves options and
 * releases the sound players. Static helpers read records directly, write them on a RecordSaver
 * thread, load PNG images and read resource lines.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameMIDlet extends MIDlet {

    static PuzzleCanvas gameScreen;
    static Display display;
    String supportedLanguages = "en,de,fr,it,es,pt";
    String languageList;
    String language;
    String encoding;

    static Hashtable images;

    public GameMIDlet() {
        languageList = supportedLanguages;
        language = "en";
        encoding = "iso-8859-1";
    }

    protected final void startApp() {
        if (display == null)
            display = Display.getDisplay(this);
        if (gameScreen == null) {
            try {
                // Failures here, such as a missing resource (readLine rethrows the null-stream
                // exception) or a first line under two characters, are swallowed, leaving English
                // and ISO-8859-1 in effect.
                loadLanguage();
            } catch (Exception e) {
            }
            gameScreen = new PuzzleCanvas(this);
        }
        display.setCurrent(gameScreen);
    }

    protected final void loadLanguage() {
        InputStream stream = getClass().getResourceAsStream("lang");
        // A line longer than 32 characters overflows this buffer, and readLine throws.
        char[] buffer = new char[0x20];
        try {
            languageList = readLine(stream, buffer);
            // A first line beginning "DE,en" selects "de".
            language = languageList.substring(0, 2).toLowerCase();
            encoding = readLine(stream, buffer);
            stream.close();
        } catch (IOException e) {
        }
    }

    protected final void pauseApp() {
        if (gameScreen != null) {
            BaseCanvas.post(9, null, -1, -1);
            gameScreen.pauseGame();
        }
    }

    protected final void destroyApp(boolean unconditional) {
        if (gameScreen != null)
            PuzzleCanvas.saveOptions();
        BaseCanvas.soundPlayer.releaseAll();
        notifyDestroyed();
    }

    public static final byte[] loadRecord(String recordName, int recordId) {
        byte[] record = null;
        RecordStore recordStore = null;
        try {
            // Because create is false, a missing store leaves recordStore null and the method
            // returns null without creating a store.
            recordStore = RecordStore.openRecordStore(recordName, false);
        } catch (RecordStoreException e) {
            System.out.println(e.getMessage());
        }
        if (recordStore != null) {
            try {
                // RMS record ids start at 1. A missing id prints its message and returns null, and
                // the store is closed in either case.
                record = recordStore.getRecord(recordId);
            } catch (Exception e2) {
                System.out.println(e2.getMessage());
            }
            try {
                recordStore.closeRecordStore();
            } catch (Exception e3) {
                System.out.println(e3.getMessage());
            }
        }
        return record;
    }

    /**
     * Returns before the write finishes. writingRecord stays true until RecordSaver succeeds.
     */
    public static final void saveRecord(String recordName, byte[] data, int recordId) {
        PuzzleCanvas.writingRecord = true;
        Thread saver = new Thread(new RecordSaver(recordName, recordId, data));
        saver.start();
    }

    public static final Image loadImage(String path) {
        if (images == null)
            images = new Hashtable();
        try {
            Image image = (Image) images.get(path);
            if (image == null) {
                // A name such as "lfont" becomes the resource path "/lfont.png"; any failure
                // returns null.
                path = new StringBuffer().append("/").append(path).append(".png").toString();

                image = Image.createImage(path);
                System.out.println(new StringBuffer().append("Name is ").append(path).append(" Image is ").append(image).toString());
            }
            return image;
        } catch (Exception ex) {
            return null;
        }
    }

    public static final String readLine(InputStream stream, char[] buffer) {
        try {
            // Reads one byte per character without decoding, stopping at '\n' or end of stream,
            // and drops '\r'. Bytes 'a', '\\', 'n', 'b' give "a", newline, "b"; a backslash before
            // any other character stays in the result.
            byte reading = 1;
            int bufferLength = 0;
            boolean afterBackslash = false;
            while (reading != 0) {
                int ch = stream.read();
                if ((ch != 0xa) && (ch != -1)) {
                    if (ch == 0x5c) {
                        // a backslash may start an escaped "\n"
                        afterBackslash = true;
                        // The backslash is kept now and removed only if the next stored byte is
                        // 'n'.
                        buffer[bufferLength++] = (char) ch;
                        continue;
                    } else if (ch == 0xd) {
                        continue;
                    }
                    if (afterBackslash) {
                        afterBackslash = false;
                        if (ch == 0x6e) {
                            bufferLength--;
                            ch = 0xa;


                            System.out.println("Processing  \\ n");
                        }
                    }
                    buffer[bufferLength++] = (char) ch;

                } else {
                    reading = 0;
                }
            }
            // An empty line and end of stream both return null.
            if (bufferLength == 0)
                return null;
            return new String(buffer, 0, bufferLength);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased, so the original throwable is thrown unchanged. The
        // return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
