/*
 * Runs a Sudoku-style puzzle game on a 240×320 canvas. A background thread in run() steps a
 * numbered screen state in `state`, at most ten times a second. keyPressed, the key callback,
 * either changes that state directly or leaves one pending input in keyCode for run() to consume,
 * and drawScreen paints whatever the current state needs. The board is a 9×9 grid of Cell objects
 * whose digits are mirrored in a Solver, which answers the legality, hint, undo and solved
 * questions. Settings, puzzle counters, high scores, five save slots and one resumable game are
 * kept in separate records through GameMIDlet. The constructor must load settings before it picks
 * a language, and loadLanguage ends by calling loadSlots, because the slot labels are written into
 * the list it has just created.
 */
package unnamed;

import puzzle.Solver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The main game canvas for Gemdoku - handles game logic, rendering and input handling.
 */
public class PuzzleCanvas extends BaseCanvas implements Runnable {

    //=========================================================================
    // CONSTANTS
    //=========================================================================

    /** Number of rows in the tile graphics image (different from board size) */
    public static int tileRows = 10;

    /**
     * Message number that run() posts after three seconds without a key press, but only when
     * settings[2] is 1. It has the same value as MAIN_MENU, but one is used as a post message and
     * the other as a screen state, so they never meet.
     */
    protected final static int MSG_REFRESH = 2;

    /**
     * Screen state number of the main menu. It is also the starting value of resumeState, so a
     * pause taken before any game returns here.
     */
    protected final static int MAIN_MENU = 2;

    private static final String[][] defaultHiscores = {{"ACE", "6900", "GENIUS"}, {"BEE", "4550", "MASTER"},
            {"CAT", "3550", "MASTER"}, {"DOT", "1400", "BRAINY"}, {"ELF", "698", "THINKER"},
            {"FOX", "350", "BEGINNER"}};

    //=========================================================================
    // LOCALIZED TEXT
    //=========================================================================

    static String[] playStrings;
    /**
     * Indexed by selectedItem on the stats, congratulations and high score screens. drawScores
     * walks every row of hiscoreTable, so the language file needs a name for each of those five
     * rows.
     */
    static String[] difficultyStrings;
    /**
     * Main menu rows. FIRE on row n opens menuState n, and row 5 quits the application.
     */
    static String[] menuStrings;
    /**
     * Option row texts, reached through optionIds. The options menu hides its last row, so the
     * last id never shows here.
     */
    static String[] optionsStrings;
    /**
     * Entry 0 is the label put in front of the total score on the high score screen.
     */
    static String[] levelLabels;
    /**
     * Labels of the stats screen, used in drawStats' order: score, bonus, time, then the heading
     * above the difficulty name.
     */
    static String[] scoringLabels;
    static String timeLabel;
    static String keyLabel;
    static String pausedText;
    static String pressAnyText;
    static String congratulationsText;
    static String[] music;
    static String deleteText;
    static String savingText;
    static String gameoverText;
    static String chooseSlotText;
    static String playNowText;
    /**
     * getList fills it from the language file. loadSlots then overwrites entries 0 to 4 with "n.
     * day-month-year" or "n. " plus emptySlotText, and state 30 rewrites one entry after each
     * save.
     */
    static String[] slotStrings;
    static String emptySlotText;
    /**
     * May contain '^' characters, which wrapText turns into forced line breaks on the help pages.
     */
    static String helpText;
    static String creditsText;
    /**
     * Entry 0 is shown for a setting of 0 and entry 1 for anything else. The solving switch also
     * cycles through this list's length.
     */
    static String[] onOffStrings;
    /**
     * Row texts of the pause menu. drawMenuItems picks them through pauseOptionIds, not by row
     * number.
     */
    static String[] pauseOptions;
    /**
     * Its length is the number of hint levels that settings[4] cycles through. isValidMove turns
     * that setting into a check level as 2 minus the setting.
     */
    static String[] hintsStrings;
    static String[] backgroundStrings;
    /**
     * Entry 0 replaces the on/off value of the solving option whenever the board was not loaded
     * from a save slot.
     */
    static String[] solveStrings;
    /**
     * Indexed through languageFiles, so by the position of the language file, not by the position
     * of the language code.
     */
    static String[] languageNames;

    /** Language file names available */
    static String[] languages;
    /**
     * Its length is the number of volume steps that settings[0] cycles through in the options and
     * pause menus.
     */
    static String[] volumeStrings;
    static String hiscoresTitle;

    /** Rows of characters for the high score keyboard */
    static String[] keyboardRows;

    //=========================================================================
    // GAME STATE VARIABLES
    //=========================================================================

    static long lastInputTime = 0L;
    /**
     * Set from solver.trySolve() when a puzzle starts. State 11 uses it as the row of timeLimits
     * when it computes the bonus, so it has to stay within that table's ten rows.
     */
    static int difficulty = 9;

    /** Should we show potential candidates for empty cells? */
    static boolean showCandidates = false;

    /**
     * Supplies the language lists in the constructor and receives destroyApp when the game quits.
     */
    GameMIDlet midlet;

    /**
     * Several draw methods increment it on every paint, and even values show blinking texts. The
     * countdown and the keyboard cursor phase also read it.
     */
    static int blinkCounter = 0;
    /**
     * Frame number passed to Cell.update for animations. run() sets it back to 0 once it passes
     * 1000001.
     */
    static int frame = 0;

    /** What screen to show after a puzzle has been set up */
    int afterPlayState = 7;
    /**
     * Step of the save slot screen: 0 waits for a slot key and 2 asks whether to play the saved
     * board now. drawScreen also draws the saving text for step 1.
     */
    int saveStep = 0;

    /** Current puzzle index for each difficulty */
    static byte[] puzzleCount = {0, 0, 0, 0, 0};

    /** Time limits in seconds used to compute the bonus, per puzzle difficulty */
    static int[][] timeLimits = {{600, 1200}, {480, 960}, {360, 720}, {480, 960}, {600, 1200}, {3600, 7200},
            {4800, 9600}, {6400, 12800}, {2678400, 5000000}, {4000000, 8000000}};

    // Scoring system
    int totalScore = 0;
    /**
     * Score shown on the stats screen. State 10 counts bonusPoints into it one point per frame, so
     * it trails totalScore while the bonus is being counted.
     */
    int shownScore;
    /**
     * Running total of the bonuses added in state 16. It is saved and restored with a game.
     */
    int delta = 0;
    /**
     * Bonus still to be counted into shownScore. updateLevelEnd only moves to the next puzzle once
     * this reaches 0.
     */
    int bonusPoints = 0;
    /**
     * Play time in milliseconds. run() adds each whole frame's time to it only while state is 23,
     * and the countdown sets it back to zero.
     */
    long elapsedMillis;

    /**
     * Difficulty index of the current puzzle. It picks the board resource, the puzzleCount entry,
     * the hiscoreTable row and the name in difficultyStrings.
     */
    int selectedItem = -1;
    /**
     * Copy of selectedItem taken in state 16. When the game is paused during the celebration,
     * saveGame puts this value back into selectedItem.
     */
    int lastItem = -1;
    /**
     * Index of the board within its resource file, or of the save slot for a slot game. drawTimer
     * shows it on the LED display as the puzzle number.
     */
    int saveSlot = -1;
    /**
     * -1 means there is nothing to reload. Any other value makes run() reload the theme images at
     * the end of the next frame, but only if the pause was taken during a game.
     */
    int pendingReload = -1;

    /** Stack holding undo operations for the move history */
    Stack undoStack = new Stack();

    /** Was the board loaded from a save slot? */
    boolean slotGame;

    /**
     * 0 for normal play, 1 when '#' may show the solution, and 2 while the solution is shown. The
     * pause menu copies settings[6] into it, and only for slot games.
     */
    int solvingMode = 0;
    /**
     * Set once the shown solution or a placed hint has been used. A solved board then gives no
     * bonus and goes straight to the stats.
     */
    boolean gameRevealed = false;

    /** Time stamps for 5 save slots */
    long[] slotTimes = {-1L, -1L, -1L, -1L, -1L};

    /** Board states for 5 save slots (each 81 bytes = 9x9 board) */
    byte[][] slotBoards = new byte[5][81];

    //=========================================================================
    // PLAYING BOARD STATE
    //=========================================================================

    Cell[][] cells;

    /** Current cursor position on the board */
    int cursorCol = 0;
    /**
     * Cursor row. cells is indexed as [cursorRow][cursorCol], and the two move together through
     * moveCursor.
     */
    int cursorRow = 0;

    /** Animation phase counter for cursor blinking */
    int blinkPhase = 0;

    /**
     * Board size. startNewGame sets it to 9 and loadGame reads it back. moveCursor wraps with
     * these values and handleCommand loops over them.
     */
    int rows;
    int cols;

    /**
     * Becomes true when the board is solved. updateLevelEnd requires it, state 11 branches on it,
     * and startNewGame clears it.
     */
    boolean roundActive = false;

    /** Position and speed of the sliding texts ("READY", "GO!", "GAMEOVER!") */
    int textX = 0;
    /**
     * Vertical position and speed of the sliding text. The countdown keeps the vertical speed at 0
     * and only moves the text sideways.
     */
    int textY = 0;
    int textSpeed = 0;
    int textSpeedY = 0;

    /** Prefilled cells of the current puzzle */
    Vector activeCells = new Vector();

    /** Currently selected digit or -1 if none */
    int selectedDigit = -1;
    int extraState = -1;

    //=========================================================================
    // GRAPHICS RESOURCES
    //=========================================================================

    Image ledImage = null;
    /**
     * Cell drawn on the LED image to flash a newly chosen digit. The constructor sizes it with a
     * fifth of the image width and a ninth of its height, the same ninth that drawGame uses for
     * each digit row.
     */
    Cell ledCell = null;

    /** Cells currently animating */
    Stack pendingEffects = new Stack();

    /**
     * Startup picture loaded in state 0. drawScreen drops this reference the first time state 1 is
     * painted.
     */
    static Image title;
    /**
     * Full-screen background of the current screen. Many transitions set it to null so that the
     * next screen loads its own image.
     */
    static Image backgroundImg;
    static Image logo;
    static Image iconsImg;
    /**
     * Tile sheet of the current theme, split into 8 columns and tileRows rows of tiles for the
     * cells.
     */
    static Image boardImage;
    /**
     * Cursor highlight sheet. drawGame draws it through a clip so that blinkPhase picks one frame.
     */
    static Image highlightImage;
    /**
     * Phase of the sliding texts: 0 sets up the motion, and 1 and 2 are the first and second
     * texts.
     */
    static int countdownStep = 0;
    /**
     * Message box image that drawSlideBackground tiles. Its height also sets how far boxHeight
     * grows in state 28.
     */
    static Image messagebox;
    static int messageboxHeight = 0;
    static Image tempImg;

    /** Scrolling state for scrollable text (help, credits) */
    int pageNumber = 0;
    int lastLevel = 0;

    /**
     * Scroll bar arrow sprite, loaded in state 0 and used by drawScrollbar.
     */
    static Image arrows = null;
    /**
     * Shared by the particle positions, the random board choice and Cell.randomize.
     */
    static Random random = new Random();

    //=========================================================================
    // THREAD AND MENU STATE
    //=========================================================================

    Thread gameThread;
    /**
     * True while run() loops. State 255 clears it, and quit() waits until it is false.
     */
    boolean running = false;

    /** Current screen state for the game loop */
    static int state = 0;

    /** Current menu page within the main menu screen */
    int menuState = -1;

    /**
     * Selection remembered for the main menu. The next fields do the same for the play, options,
     * difficulty, slot and pause menus, so each menu reopens on its last row.
     */
    int menuIndex = 0;
    int playIndex = 0;
    int optionsIndex = 0;
    int difficultyIndex = 0;
    int slotIndex = 0;
    int pauseOptionsIndex = 0;

    /** Is there a saved game that can be resumed? */
    static boolean gameSaved = false;

    /** Set while a record is being written; digit keys are ignored meanwhile */
    static boolean writingRecord = false;

    /**
     * Set by the random entry of the play menu. A random game skips the countdown, fireworks and
     * bonus, and returns to the menu once it is solved.
     */
    boolean randomGame = false;
    int tickCount = 0;
    int lastMenuState = -1;

    /** All puzzle boards of the current difficulty */
    byte[][] puzzleBoards;

    /** Particle emitters for celebration effects */
    Particle[] emitter = new Particle[3];

    /** Painting is suspended while this is false */
    boolean paintEnabled = true;

    /** Pending input for the game loop, -1000 if none */
    static int keyCode = -1000;

    /** Height of sliding message box animation */
    static int boxHeight = 0;

    /**
     * Holds the digit of every cell and answers the rule checks. startNewGame creates a new one
     * for each puzzle.
     */
    Solver solver = new Solver();

    static byte tmpDifficulty = 0;

    /** Available language codes */
    static String[] languageCodes;

    /** Mapping from language code index to language file index */
    static byte[] languageFiles;

    /**
     * Which of the two firework bursts is running. The bonus is computed and recorded only at
     * burst 0.
     */
    int burstIndex = 0;

    /** Name saved and loaded with a game */
    String savedName;

    /** Shows the saving message instead of the screen */
    static boolean showSaving = false;

    /** Color palette for particles and candidate marks */
    int[] rgb = {255, 16711935, 16776960, 16748544, 65280, 16711680, 16777215, 0, 65535};

    /** Name entered on the high score keyboard */
    static String userName = "";

    /** Cursor position on the high score keyboard */
    static int keyboardCol = 0;
    /**
     * Row of the key under the name keyboard cursor. drawLabels compares it with each row index
     * while it lays out the keys.
     */
    static int keyboardRow = 0;

    static int cursorPos = 0;

    /** High score table - [plays, score, best time, average time] per difficulty */
    static int[][] hiscoreTable = new int[5][4];

    /**
     * Cursor sprite of the name keyboard, read as seven frames 14 px wide that blinkCounter steps
     * through. drawLabels draws nothing while it is null.
     */
    static Image keyboardCursor = null;
    /**
     * Page count of the last text drawn by drawWrappedText. keyPressed uses it to stop scrolling
     * at the last page, so it is only right after that text has been painted.
     */
    static int pageCount = 0;
    /**
     * Highlighted difficulty on the high score screen. Up and down move it within the table
     * without wrapping.
     */
    static int hiscoreIndex = 0;
    /**
     * Highlight colours for menu and score rows, picked by the row index modulo the array length.
     */
    static int[] hiscoreColors = {8323072, 32512, 127, 8323199, 32639, 8355584};
    static int[] spareColors = {16724017, 16747825, 16768512, 4914993, 4315886, 3225855, 16724124};

    /** State to return to when leaving the pause menu */
    static int resumeState = MAIN_MENU;

    //=========================================================================
    // CANVAS INITIALIZATION
    //=========================================================================

    /**
     * Constructor - initializes the game canvas, loads settings, and starts the game loop.
     *
     * @param midlet Reference to the GameMIDlet parent application
     */
    public PuzzleCanvas(GameMIDlet midlet) {
        // Stored first, because the language lists below are read from it.
        this.midlet = midlet;
        // Has to run before the language is chosen, because settings[3] holds the chosen language
        // index, or -1 for automatic.
        loadSettings();

        // Initialize language system
        languageCodes = splitCsv(midlet.languageList);
        // languageFiles maps each language code to the index of the entry in languages with the
        // same text. A code with no matching file keeps index 0.
        languageFiles = new byte[languageCodes.length];
        // Language file names in the same comma-separated form. splitCsv gives one entry per comma
        // plus one.
        languages = splitCsv(midlet.supportedLanguages);

        // Determine current language
        String lang = "";
        // -1 asks for the device locale. Any other value is an index into languageCodes.
        byte langCombo = settings[3];
        if (langCombo == -1) {  // Auto-detect from device locale
            String property = System.getProperty("microedition.locale");
            if (property != null && !property.equals("")) {
                // A locale such as "de-DE" gives "de". The code is kept only if it occurs anywhere
                // in midlet.languageList, since indexOf only tests for a substring. Otherwise the
                // MIDlet's default language is used.
                lang = property.substring(0, 2).toLowerCase();
                if (midlet.languageList.indexOf(lang) == -1) {
                    lang = midlet.language;
                }
            } else {
                lang = midlet.language;
            }
        }

        // Build language mapping table
        byte langIndex = -1;
        // Each code gets the index of the file name with exactly the same text. The same loop
        // finds the position of the detected code, and with no match langIndex stays -1.
        for (int i = 0; i < languageCodes.length; i++) {
            for (int j = 0; j < languages.length; j++) {
                if (languageCodes[i].equals(languages[j])) {
                    languageFiles[i] = (byte) j;
                    break;
                }
            }
            if (languageCodes[i].equals(lang)) {
                langIndex = (byte) i;
            }
        }

        // Apply selected language
        if (langCombo != -1) {
            // A stored choice is turned into a file name through languageFiles. Any detected code
            // is ignored in that case.
            lang = languages[languageFiles[langCombo]];
        } else {
            // Keeps the detected index in settings so the options menu can show it. It reaches the
            // record only the next time saveOptions runs.
            settings[3] = langIndex;
        }

        // loadLanguage creates slotStrings and then fills it through loadSlots.
        loadLanguage(lang);
        // Fills the rows of hiscoreTable from the record. Rows that are not read keep their
        // initial zeros.
        loadHiscores();

        ledImage = GameMIDlet.loadImage("leds");
        // ledImage is loaded here and stays loaded, because drawGame reads it every time the board
        // is painted.
        ledCell = new Cell(-1, -1, ledImage, ledImage.getWidth() / 5, ledImage.getHeight() / 9);

        // Loaded up front because state 28 and drawSlideBackground read its size without checking
        // for null.
        messagebox = GameMIDlet.loadImage("msgbox");

        // The thread starts last, so run() sees every field set above.
        gameThread = new Thread(this);
        gameThread.start();
    }

    //=========================================================================
    // MAIN GAME LOOP
    //=========================================================================

    public final void run() {
        running = true;
        // Time of the last splash change. Each of the two splash states lasts 1.8 s from it.
        long stateTime = System.currentTimeMillis();
        // Target length of a frame. After the update and paint, the loop sleeps whatever is left
        // of it.
        long frameDelay = 100L;
        // Start time of the current firework burst, which state 12 compares with the clock.
        long particleStart = 0L;
        // State to enter after the 4 s burst: 11 after the first burst, so a second one follows,
        // and 10 after the second.
        int nextState = 0;

        while (running) {
            long now = System.currentTimeMillis();

            // With settings[2] at 1, a refresh message is posted after three seconds without a
            // key. Setting lastInputTime to now repeats it every three seconds while no key is
            // pressed.
            if (now - lastInputTime > 3000L && settings[2] == 1) {
                post(MSG_REFRESH, null, 0, 100);
                lastInputTime = now;
            }

            // Only states that change by themselves, or that consume keyCode, have work here. The
            // others change only through keyPressed or stepIndex.
            switch (state) {
                case 0:
                    if (title == null) {
                        // These images load only once. Any failure is ignored, and drawScreen
                        // simply skips a null title.
                        try {
                            title = Image.createImage("/l.png");
                            arrows = GameMIDlet.loadImage("arrows");
                            backgroundImg = GameMIDlet.loadImage("splash");
                            logo = GameMIDlet.loadImage("logo");
                        } catch (Exception ex) {}
                    }
                    // After 1.8 s the startup screen gives way to the splash screen, and the timer
                    // restarts for the splash.
                    if (now - stateTime > 1800L) {
                        stateTime = now;
                        state = 1;
                    }
                    break;

                case 1:
                    if (backgroundImg == null) {
                        backgroundImg = GameMIDlet.loadImage("splash");
                    }
                    if (now - stateTime > 1800L) {
                        stateTime = now;
                        // The splash image is dropped so that the MAIN_MENU case loads the menu
                        // background on the next frame.
                        backgroundImg = null;
                        frameDelay = 100L;
                        state = MAIN_MENU;
                    }
                    break;

                case MAIN_MENU:
                    // Nothing is left to load once the menu background and both fonts are present.
                    if (backgroundImg != null && mediumFont != null && largeFont != null) {
                        break;
                    }
                    // Clearing the reference first lets the old image be collected before the menu
                    // image is allocated.
                    backgroundImg = null;
                    backgroundImg = GameMIDlet.loadImage("menu");
                    if (mediumFont == null) {
                        mediumFont[1] = GameMIDlet.loadImage("mfont");
                    }
                    if (largeFont == null) {
                        largeFont[1] = GameMIDlet.loadImage("lfont");
                    }
                    break;

                case 3:
                    frameDelay = 100L;
                    // hasUnfinishedCells also advances every cell's animation, so this state both
                    // drives and waits for the cells' first animation, then goes to state 5.
                    if (hasUnfinishedCells() == 0) {
                        state = 5;
                    }
                    break;

                case 5:
                    // Every cell's animation is reset, and the given cells start their intro
                    // animation, which state 8 then waits for.
                    for (int i = 0; i < cells.length; i++) {
                        for (int j = 0; j < cells[0].length; j++) {
                            cells[i][j].resetAnimation();
                            if (cells[i][j].given) {
                                cells[i][j].animate(6, 4, 0, false);
                            }
                        }
                    }
                    state = 8;
                    break;

                case 7:
                case 23:
                case 29:
                    // One pending command is handled per frame. keyCode holds only one value, so a
                    // second key pressed before the next frame replaces the first.
                    if (keyCode != -1000) {
                        handleCommand(keyCode);
                        keyCode = -1000;
                        // Checked after every command. While the solution is shown (solvingMode
                        // 2) the board is full, but that does not count as solved.
                        if (solvingMode != 2 && isSolved()) {
                            roundActive = true;
                            // A revealed game goes straight to the stats with no bonus. An honest
                            // solve goes to state 11, which shows fireworks and computes the
                            // bonus.
                            if (gameRevealed) {
                                bonusPoints = 0;
                                state = 10;
                            } else {
                                state = 11;
                            }
                        }
                    }
                    frameDelay = 100L;
                    // Cycles 0 to 6. drawGame multiplies it by the cell width plus one to choose
                    // the frame of the cursor highlight.
                    blinkPhase = (blinkPhase + 1) % 7;
                    break;

                case 8: {
                    frameDelay = 100L;
                    boolean finished = true;
                    // Advances the intro animation of every prefilled cell. The round starts only
                    // when all of them have finished.
                    for (int i = 0; i < activeCells.size(); i++) {
                        Cell cell = (Cell) activeCells.elementAt(i);
                        cell.update(frame);
                        if (!cell.finished) {
                            finished = false;
                        }
                    }
                    if (finished) {
                        // A random game starts playing at once, skipping the message box and the
                        // countdown, with the cursor at the top left.
                        if (randomGame) {
                            state = afterPlayState;
                            post(0, "t1", -1, -1);
                            blinkCounter = 0;
                            cursorCol = 0;
                            cursorRow = 0;
                            stateTime = now;
                            break;
                        }
                        boxHeight = 0;
                        // Normal games first open the message box (state 28). That leads to the
                        // countdown (state 20), which finally enters afterPlayState.
                        if (afterPlayState != 29) {
                            state = 28;
                            break;
                        }
                        // Board entry mode (afterPlayState 29) has no prefilled cells. It reaches
                        // here at once and clears given on every cell before entry begins.
                        for (int i = 0; i < cells.length; i++) {
                            for (int j = 0; j < cells[0].length; j++) {
                                cells[i][j].resetAnimation();
                                cells[i][j].given = false;
                            }
                        }
                        state = afterPlayState;
                    }
                    break;
                }

                // Takes one point per frame while more than one point is left, then adds the rest.
                // A bonus of 15 therefore takes 15 frames, about 1.5 s at 100 ms per frame.
                case 10:
                    // Count the bonus into the shown score
                    if (bonusPoints > 1) {
                        shownScore++;
                        bonusPoints--;
                    } else {
                        shownScore += bonusPoints;
                        bonusPoints = 0;
                    }
                    // A key only ends the stats screen through updateLevelEnd, which does nothing
                    // until the bonus has been fully counted.
                    if (keyCode != -1000) {
                        keyCode = -1000;
                        updateLevelEnd();
                    }
                    break;

                case 11:
                    // Only solved rounds celebrate. Random games return to the main menu without a
                    // bonus, and rounds that are not active go to state 16.
                    if (roundActive) {
                        if (!randomGame) {
                            // Each burst is shown for its own 4000 ms.
                            particleStart = System.currentTimeMillis();
                            if (burstIndex == 0) {
                                // The bonus starts at 5 and is multiplied by 3 under the
                                // difficulty's first time limit, or by 2 under the second. With
                                // the limits {360, 720}, 300 s gives 15, 500 s gives 10, and 800 s
                                // stays at 5.
                                long secs = elapsedMillis / 1000L;
                                int points = 5;
                                for (int i = 0; i < timeLimits[difficulty].length; i++) {
                                    if (secs < timeLimits[difficulty][i]) {
                                        points *= 3 - i;
                                        break;
                                    }
                                }
                                bonusPoints = points;
                                // The high score row of selectedItem gets one more play, these
                                // points and the time in whole seconds.
                                saveHiscores(selectedItem, points, (int) elapsedMillis / 1000);
                            }
                            int[] px = {-60, 60, -60, 60};
                            int[] py = {80, -80, -80, 80};
                            for (int i = 0; i < emitter.length; i++) {
                                // random.nextInt() % 240 / 4 lies in -59..59, so Math.abs adds 0
                                // to 59 px to the quadrant offset. The y value gets 0 to 79 px the
                                // same way, from 320.
                                int x = px[i] + Math.abs(random.nextInt() % 240 / 4);
                                int y = py[i] + Math.abs(random.nextInt() % 320 / 4);
                                if (emitter[i] == null) {
                                    emitter[i] = new Particle();
                                }
                                // Colours move on by three per burst: burst 0 uses rgb entries 0
                                // to 2, and burst 1 uses entries 3 to 5.
                                emitter[i].reset(x, y, rgb[(emitter.length * burstIndex + i) % rgb.length]);
                            }
                            state = 12;
                            // After the first burst, state 11 runs again for a second one, which
                            // skips the bonus because burstIndex is then 1. After the second,
                            // burstIndex goes back to 0 and the stats follow.
                            if (burstIndex < 1) {
                                nextState = 11;
                                burstIndex++;
                            } else {
                                burstIndex = 0;
                                nextState = 10;
                            }
                            post(0, "wi", -1, -1);
                            break;
                        }
                        // Random games end here. The background is dropped so the main menu loads
                        // its own, and the random flag is cleared for the next game.
                        backgroundImg = null;
                        post(9, null, -1, -1);
                        state = MAIN_MENU;
                        menuState = -1;
                        randomGame = false;
                        break;
                    }
                    state = 16;
                    break;

                case 12:
                    // Each burst stays on screen for 4 s after particleStart, then nextState takes
                    // over and is reset.
                    if (now - particleStart > 4000L) {
                        state = nextState;
                        nextState = 0;
                    }
                    break;

                case 16:
                    // The score shown is the one before this bonus, and the finished difficulty is
                    // kept in lastItem for saveGame.
                    shownScore = totalScore;
                    totalScore += bonusPoints;
                    delta += bonusPoints;
                    lastItem = selectedItem;
                    break;

                case 17:
                    // Same wait for the cell animations as state 3, but it leads to state 16.
                    if (hasUnfinishedCells() == 0) {
                        state = 16;
                    }
                    break;

                case 20: {
                    boolean done = false;
                    // On the first frame, READY starts at x 240 and moves 4 px to the left per
                    // frame.
                    if (countdownStep == 0) {
                        countdownStep = 1;
                        textX = 240;
                        textY = 160;
                        textSpeed = -4;
                        textSpeedY = 0;
                        blinkCounter = 0;
                    }
                    blinkCounter++;
                    textX += textSpeed;
                    // READY falls below x 10 after 58 frames. GO! then restarts from x 240 and
                    // finishes when it passes x 0, 61 frames later.
                    if (textX < 10 && countdownStep == 1) {
                        blinkCounter = 0;
                        countdownStep = 0;
                        textX = 240;
                        countdownStep = 2;
                    } else if (textX < 0 && countdownStep == 2) {
                        done = true;
                    }
                    if (done) {
                        // The play timer starts from zero, and the countdown phase is reset for
                        // the next use.
                        elapsedMillis = 0L;
                        state = afterPlayState;
                        countdownStep = 0;
                        System.gc();
                    }
                    break;
                }

                case 21:
                    if (countdownStep == 0) {
                        countdownStep = 1;
                        textX = 240;
                        textY = 0;
                        textSpeed = 4;
                        textSpeedY = 0;
                        blinkCounter = 0;
                    }
                    textX += textSpeed;
                    textY += textSpeedY;
                    if (textX < 0) {
                        textSpeed = 0;
                        textSpeedY = 0;
                        blinkCounter++;
                    }
                    if (blinkCounter == 20) {
                        countdownStep = 0;
                    }
                    if (blinkCounter > 20) {
                        // Clears the saved-game flag and writes it out, so the resume entry
                        // disappears. Failures are ignored.
                        try {
                            gameSaved = false;
                            saveOptions();
                        } catch (Exception ex) {}
                        countdownStep = 2;
                        keyCode = -1000;
                        state = 10;
                    }
                    break;

                case 22:
                    // Congratulations screen: a key ends the level through updateLevelEnd once the
                    // bonus is counted.
                    if (keyCode != -1000) {
                        keyCode = -1000;
                        updateLevelEnd();
                    }
                    break;

                case 25:
                    // startNewGame always ends by setting state 3, so this case runs only once per
                    // puzzle.
                    startNewGame();
                    break;

                case 26:
                    // Restores the saved fields, resumeState among them, then continues in the
                    // state that was active when the game was paused.
                    loadGame();
                    post(16, null, -1, -1);
                    state = resumeState;
                    break;

                case 27:
                    // Reloads the LED image if it has been released.
                    if (ledImage == null) {
                        ledImage = GameMIDlet.loadImage("leds");
                    }
                    if (keyCode != -1000) {
                        // Moves the picker or places the chosen digit. Placing a digit sets state
                        // back to afterPlayState, which the check below looks for.
                        runAction(keyCode);
                        keyCode = -1000;
                        // A placement that completes the board hands keyCode 0 back to the play
                        // state, whose solved check follows every command; handleCommand ignores 0.
                        if (state != 27 && solver.isComplete()) {
                            keyCode = 0;
                        }
                    }
                    break;

                // Wait until message box animation comes into view
                case 28:
                    // The box grows 1 px per frame up to two thirds of the image height. A 60 px
                    // image opens over 40 frames, and then the countdown starts.
                    if (boxHeight < messagebox.getHeight() * 2 / 3) {
                        boxHeight++;
                        break;
                    }
                    state = 20;
                    break;

                case 30:
                    if (saveStep == 0) {
                        if (keyCode != -1000) {
                            // The keys 1 to 5 pick slots 0..4. Any other key is dropped.
                            if (keyCode >= KEY_NUM1 && keyCode <= KEY_NUM5) {
                                Calendar calendar = Calendar.getInstance();
                                // Stored as milliseconds since the epoch, which loadSlots and
                                // drawScreen turn back into a calendar date.
                                slotTimes[keyCode - KEY_NUM1] = calendar.getTime().getTime();
                                int slot = keyCode - KEY_NUM1;
                                // Uses the same day-month-year label as loadSlots and drawScreen.
                                slotStrings[slot] = (slot + 1) + ". " + calendar.get(Calendar.DAY_OF_MONTH) + "-"
                                        + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.YEAR);
                                // Stores the current solver values as this slot's board and
                                // rewrites all five slots in the record.
                                saveSlots(slot);
                                saveStep = 2;
                            }
                            keyCode = -1000;
                        }
                        break;
                    }
                    if (saveStep == 2 && keyCode != -1000) {
                        // FIRE is the select action: the saved board is played now as a loaded
                        // game. Any other key returns to the main menu.
                        if (keyCode == FIRE) {
                            // Every filled cell becomes given, so the board that was just entered
                            // is played as a puzzle with these clues.
                            for (int i = 0; i < 9; i++) {
                                for (int j = 0; j < 9; j++) {
                                    if (solver.getValue(i, j) != -1) {
                                        cells[i][j].given = true;
                                    }
                                }
                            }
                            slotGame = true;
                            gameRevealed = false;
                            // Play continues in state 23, which is timed.
                            afterPlayState = 23;
                            state = 23;
                        } else {
                            // Any other key leaves entry mode and returns to the main menu, which
                            // loads its own background.
                            afterPlayState = MAIN_MENU;
                            backgroundImg = null;
                            menuState = -1;
                            state = MAIN_MENU;
                        }
                        // The 0 passes through the play state's solved check, and handleCommand
                        // ignores it. settings[6] is set back so solving starts switched off.
                        keyCode = 0;
                        saveStep = 0;
                        settings[6] = 0;
                    }
                    break;

                case 255:
                    // Ends the loop after this frame. quit() waits for running to turn false.
                    running = false;
                    break;

                default:
                    break;
            }

            if (!running) {
                break;
            }

            // Cells with a running effect advance one frame, and finished ones are removed from
            // the stack.
            Enumeration effects = pendingEffects.elements();
            while (effects.hasMoreElements()) {
                Cell cell = (Cell) effects.nextElement();
                if (cell.finished) {
                    pendingEffects.removeElement(cell);
                    continue;
                }
                cell.update(frame);
            }

            // Reload the theme images, for a game only: a pause from the menus keeps its own.
            if (pendingReload != -1 && resumeState > MAIN_MENU) {
                // The old images are released and collected before the new ones load, so both sets
                // are never in memory together.
                boardImage = null;
                backgroundImg = null;
                highlightImage = null;
                System.gc();
                boardImage = GameMIDlet.loadImage(boardImageNames[settings[5]]);
                // Theme 3 gives every cell frameCount 1, and every other theme gives 0, the same
                // rule startNewGame uses.
                int theme = 0;
                if (settings[5] == 3) {
                    theme = 1;
                }
                backgroundImg = GameMIDlet.loadImage(themeNames[settings[5]]);
                highlightImage = GameMIDlet.loadImage(themeNames[settings[5]] + "r");
                pendingReload = -1;
                // Tile size is worked out again because a new theme's sheet may have different
                // dimensions.
                int cellWidth = boardImage.getWidth() / 8;
                int cellHeight = boardImage.getHeight() / tileRows;
                for (int i = 0; i < 9; i++) {
                    for (int j = 0; j < 9; j++) {
                        cells[i][j].setImage(boardImage, cellWidth, cellHeight);
                        cells[i][j].frameCount = (byte) theme;
                    }
                }
            }

            // serviceRepaints waits for the paint to finish, so drawing is complete before the
            // frame time is measured.
            repaint();
            serviceRepaints();

            long elapsed = System.currentTimeMillis() - now;
            // Only the remaining time is slept. A frame that takes longer than frameDelay just
            // runs late, and later frames do not catch up.
            if (elapsed < frameDelay) {
                try {
                    Thread.sleep(frameDelay - elapsed);
                } catch (Exception ex) {}
            }
            long frameTime = System.currentTimeMillis() - now;
            // Play time counts whole frames, sleep included, and only in state 23. Games played in
            // states 7 and 29 therefore keep a timer of zero.
            if (state == 23) {
                elapsedMillis += frameTime;
            }
            frame++;
            // Wraps the counter long before an int could overflow.
            if (frame > 1000001) {
                frame = 0;
            }
        }
    }

    public final void updateLevelEnd() {
        // Needs both a fully counted bonus and a solved round. State 25 then loads the next puzzle
        // of the same difficulty.
        if (bonusPoints == 0 && roundActive) {
            state = 25;
        }
    }

    public final void quit() {
        // State 255 makes run() stop after its current frame.
        state = 255;
        post(9, null, -1, -1);
        // Polls every 100 ms until the loop has ended, so destroyApp is only called once no frame
        // is running.
        while (running) {
            try {
                Thread.sleep(100L);
            } catch (Exception ex) {}
        }
        try {
            // Any exception from destroyApp is ignored.
            midlet.destroyApp(false);
        } catch (Exception ex) {}
    }

    //-------------------------------------------------------------------------
    // PAINTING / RENDERING
    //-------------------------------------------------------------------------

    /**
     * Draws the soft key icons.
     *
     * @param g Graphics context
     * @param leftIndex  Index of left-side icon (-1 for none)
     * @param rightIndex Index of right-side icon (-1 for none)
     */
    protected static final void drawIcons(Graphics g, int leftIndex, int rightIndex) {
        // Loaded the first time an icon is needed and kept afterwards.
        if (iconsImg == null) {
            iconsImg = GameMIDlet.loadImage("icons");
        }

        final int ICON_W = 25;
        final int ICON_H = 16;

        // Icons sit side by side in the sheet, 25×16 px each. The sheet is shifted left 25 px per
        // index inside a clip at the left soft key. Index 2 draws it at x -47, so only the third
        // icon shows.
        if (leftIndex >= 0) {
            int xOff = ICON_W * leftIndex;
            g.setClip(3, 296, ICON_W, ICON_H);
            g.drawImage(iconsImg, 3 - xOff, 296, Graphics.LEFT | Graphics.TOP);
        }

        // The right icon uses the same sheet at x 212. A value of -1 leaves that side empty.
        if (rightIndex >= 0) {
            int xOff = ICON_W * rightIndex;
            g.setClip(212, 296, ICON_W, ICON_H);
            g.drawImage(iconsImg, 212 - xOff, 296, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Draws the message box opening from the middle of the screen.
     *
     * @param g Graphics context to draw on
     */
    public final void drawSlideBackground(Graphics g) {
        // Number of tiles needed to cover 240 px, rounded up. An 80 px image needs 3, and so does
        // a 100 px one.
        int tileCount = 240 / messagebox.getWidth();
        if (240 % messagebox.getWidth() != 0) {
            tileCount++;
        }

        int x = 0;
        // The box opens evenly about y 160, boxHeight px upward and boxHeight px downward.
        int topY = 160 - boxHeight;

        for (int i = 0; i < tileCount; i++) {
            // Upper half: the image is top-aligned, so its top edge shows in the band above y 160.
            g.setClip(x, topY, 240, boxHeight);
            g.drawImage(messagebox, x, topY, Graphics.LEFT | Graphics.TOP);
            // Lower half: the image is bottom-aligned at 160 + boxHeight, so its bottom edge shows
            // in the band below y 160.
            g.setClip(x, 160, 240, boxHeight);
            g.drawImage(messagebox, x, 160 + boxHeight, Graphics.LEFT | Graphics.BOTTOM);
            x += messagebox.getWidth();
        }
    }

    /**
     * Draws candidate marks inside an empty cell.
     *
     * @param g   Graphics to draw to
     * @param row Row index of the cell
     * @param col Column index of the cell
     */
    public final void drawCandidates(Graphics g, int row, int col) {
        // layout[3] holds the cell width and height and the board's x and y origin. cellSpacing
        // adds a gap after every block of three cells.
        final int CELL_W = layout[3][0];
        final int CELL_H = layout[3][1];

        // One gap is added per finished block of three, so column 7 adds two gaps.
        int baseX = 2 + col * CELL_W + layout[3][2] + col / 3 * cellSpacing[0];
        int baseY = 1 + row * CELL_H + layout[3][3] + row / 3 * cellSpacing[1];

        int subCellW = CELL_W / 3;
        int subCellH = CELL_H / 3;

        // Each digit has a fixed spot in a 3×3 grid inside the cell. Digit index 5 gives i 1 and j
        // 2, the middle of the right column.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                int digitIndex = j + i * 3;
                // Mode 0 checks the row, column and block, whatever the hint setting is.
                if (isValidMove(digitIndex, row, col, 0)) {
                    g.setColor(rgb[digitIndex]);
                    // A 2×2 px dot in the digit's own colour from rgb.
                    g.drawRect(baseX + j * subCellW, baseY + i * subCellH, 1, 1);
                }
            }
        }
    }

    protected final void drawScreen(Graphics g) {
        // startNewGame and loadGame clear this flag while their images are null.
        if (!paintEnabled) {
            return;
        }

        // The saving panel replaces the whole screen for as long as the flag is set.
        if (showSaving) {
            g.setClip(0, 0, 240, 320);
            g.setColor(8355711);
            g.fillRect(16, 58, 204, 212);
            g.setColor(0);
            g.drawRect(16, 58, 204, 212);
            drawText(g, mediumFont, savingText, 120, 160, Graphics.HCENTER);
            return;
        }

        try {
            switch (state) {
                case 0:
                    g.setColor(7441662);
                    g.fillRect(0, 0, 240, 320);
                    if (title != null) {
                        g.drawImage(title, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
                    }
                    break;

                case 1:
                    // The startup image is released as soon as the splash has been painted.
                    title = null;
                    drawSplash(g);
                    break;

                case MAIN_MENU:
                    drawCurrentMenu(g);
                    break;

                case 10:
                    drawStats(g);
                    drawIcons(g, 1, 2);
                    break;

                // Keyboard for high score entry
                case 14:
                    drawLabels(g);
                    break;

                case 22: {
                    g.drawImage(backgroundImg, 0, 0, Graphics.TOP | Graphics.LEFT);
                    String text = congratulationsText;
                    // "%S" in the text is replaced by the name of the difficulty. Without it, the
                    // text is shown unchanged.
                    int argPos = congratulationsText.indexOf("%S");
                    if (argPos != -1) {
                        String head = congratulationsText.substring(0, argPos) + difficultyStrings[selectedItem];
                        text = head + congratulationsText.substring(argPos + 2, congratulationsText.length());
                    }
                    drawWrappedText(g, mediumFont, text, 0, 1, false);
                    // Drawn on every second paint, so the prompt blinks.
                    if (blinkCounter % 2 == 0) {
                        drawText(g, largeFont, pressAnyText, 120, 182, Graphics.HCENTER);
                    }
                    blinkCounter++;
                    drawIcons(g, -1, 2);
                    break;
                }

                // Pause screen
                case 24: {
                    g.drawImage(backgroundImg, 0, 0, Graphics.TOP | Graphics.LEFT);
                    g.setColor(8355711);
                    int height = 212;
                    int startY = 58;
                    int shift = 0;
                    // The box holds 16 rows of 13 px. With 17 or more options it grows 13 px
                    // upward, and the items move up 13 px with it.
                    if (height <= 13 * pauseOptions.length) {
                        startY -= 13;
                        height += 13;
                        shift = 13;
                    }
                    g.fillRect(16, startY, 204, height);
                    g.setColor(0);
                    g.drawRect(16, startY, 204, height);
                    drawMenuItems(g, pauseOptions, pauseOptionIds, pauseOptionsIndex, pauseOptions.length, true, shift);
                    drawIcons(g, 0, 3);
                    break;
                }

                // Nothing is drawn while the puzzle loads.
                case 25:
                    break;

                // Save slot selection
                case 30:
                    g.drawImage(backgroundImg, 0, 0, Graphics.TOP | Graphics.LEFT);
                    g.setColor(8355711);
                    g.fillRect(16, 58, 204, 212);
                    g.setColor(0);
                    g.drawRect(16, 58, 204, 212);
                    // The list is built here from slotTimes, not from slotStrings, but in the same
                    // day-month-year form.
                    if (saveStep == 0) {
                        drawWrappedText(g, mediumFont, chooseSlotText, 0, 1, false);
                        int lineHeight = 18;
                        int y = 109;
                        // Five rows 18 px apart, starting at y 109.
                        for (int slot = 1; slot <= 5; slot++) {
                            String prefix = slot + ". ";
                            String line;
                            if (slotTimes[slot - 1] == -1L) {
                                line = prefix + emptySlotText;
                            } else {
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(new Date(slotTimes[slot - 1]));
                                String date = calendar.get(Calendar.DAY_OF_MONTH) + "-" + (calendar.get(Calendar.MONTH) + 1)
                                        + "-" + calendar.get(Calendar.YEAR);
                                line = slot + ". " + date;
                            }
                            drawText(g, mediumFont, line, 19, y + 2, Graphics.LEFT);
                            y += lineHeight;
                        }
                        drawIcons(g, 0, 3);
                        break;
                    }
                    if (saveStep == 1) {
                        drawText(g, mediumFont, savingText, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                        break;
                    }
                    if (saveStep == 2) {
                        drawText(g, mediumFont, playNowText, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                        drawIcons(g, 3, 1);
                    }
                    break;

                default:
                    if (backgroundImg != null) {
                        g.drawImage(backgroundImg, 0, 0, Graphics.TOP | Graphics.LEFT);

                        int leftIcon = -1;
                        // States 7, 19 and 23 show icon 6 on the left, and board entry mode shows
                        // icon 5.
                        if (state == 7 || state == 23 || state == 19) {
                            leftIcon = 6;
                        } else if (state == 29) {
                            leftIcon = 5;
                        }
                        drawIcons(g, leftIcon, 2);

                        // During these intro states only the prefilled cells are drawn.
                        if (state == 4 || state == 8 || state == 18) {
                            drawBoard(g, 0, 0);
                            break;
                        }

                        // The board is drawn under every overlay except the game-over state.
                        if (state != 21) {
                            drawGame(g, 0, 0);
                        }

                        // Digit picker on the LED display
                        if (state == 27) {
                            // The chosen digit's LED sits at x 120 + 13 × digit, so digit 4 is at
                            // x 172. While its flash runs, ledCell draws it. Afterwards the still
                            // frame from source x 39 and y digit × 22 is shown.
                            int itemX = 120 + 13 * selectedDigit;
                            if (!ledCell.finished) {
                                ledCell.draw(g, itemX, 6);
                            } else {
                                int sx = 39;
                                int sy = selectedDigit * 22;
                                g.setClip(itemX, 6, 13, 22);
                                g.drawImage(ledImage, itemX - sx, 6 - sy, Graphics.LEFT | Graphics.TOP);
                            }
                        }

                        if (state == 28) {
                            drawSlideBackground(g);
                        }

                        // The countdown draws the message box, the sliding text and a blinking
                        // prompt, and no other overlay.
                        if (state == 20) {
                            g.setClip(0, 0, 240, 320);
                            drawSlideBackground(g);
                            g.setColor(3252768);
                            if (countdownStep == 1) {
                                drawText(g, mediumFont, "READY", textX, textY, Graphics.HCENTER | Graphics.VCENTER);
                            } else if (countdownStep == 2) {
                                drawText(g, mediumFont, "GO!", textX, textY, Graphics.HCENTER | Graphics.VCENTER);
                            }
                            if (blinkCounter % 2 == 0) {
                                drawText(g, largeFont, pressAnyText, 120, 182, Graphics.HCENTER);
                            }
                            break;
                        }

                        // Sparks / fireworks
                        if (state == 12) {
                            // The fireworks cover the board for the 4 s of each burst.
                            for (int i = 0; i < emitter.length; i++) {
                                emitter[i].render(g, 240, 320);
                            }
                            break;
                        }

                        if (state == 21 && countdownStep == 1) {
                            g.setClip(0, 0, 240, 320);
                            drawSlideBackground(g);
                            drawText(g, mediumFont, "GAMEOVER!", textX, textY, Graphics.HCENTER | Graphics.VCENTER);
                        }
                    }
                    break;
            }
        } catch (Exception ex) {
            // An exception leaves a partly drawn frame. The clip is reset so the next paint starts
            // clean.
            g.setClip(0, 0, 240, 320);
            ex.printStackTrace();
        }
    }

    protected final void drawStats(Graphics g) {
        g.drawImage(backgroundImg, 0, 0, Graphics.TOP | Graphics.LEFT);
        // Fills the panel band, 212 px high from y 58.
        g.setColor(7441662);
        g.fillRect(0, 58, 240, 212);
        g.setColor(-16777216);
        g.drawRect(0, 58, 239, 212);

        if (mediumFont == null) {
            mediumFont[1] = GameMIDlet.loadImage("mfont");
        }
        final int center = 120;

        String score = Integer.toString(shownScore);
        drawText(g, mediumFont, scoringLabels[0], 19, 62, Graphics.LEFT);
        drawText(g, mediumFont, score, 220, 62, Graphics.RIGHT);

        String bonus = Integer.toString(bonusPoints);
        drawText(g, mediumFont, scoringLabels[1], 19, 80, Graphics.LEFT);
        drawText(g, mediumFont, bonus, 220, 80, Graphics.RIGHT);

        // Time is shown as minutes, a dot and two-digit seconds, so 125000 ms gives "2.05".
        long secs = elapsedMillis / 1000L % 60L;
        String zeros = "";
        if (secs < 10L) {
            zeros = "0";
        }
        long mins = elapsedMillis / 60000L;
        String time = mins + "." + zeros + secs;
        drawText(g, mediumFont, scoringLabels[2], 19, 99, Graphics.LEFT);
        drawText(g, mediumFont, time, 220, 99, Graphics.RIGHT);

        drawText(g, mediumFont, scoringLabels[3], center, 121, Graphics.HCENTER);
        drawText(g, mediumFont, difficultyStrings[selectedItem], center, 139, Graphics.HCENTER);
        // The prompt only blinks once the bonus has been counted, the same condition
        // updateLevelEnd waits for.
        if (blinkCounter % 2 == 0 && bonusPoints == 0) {
            drawText(g, largeFont, pressAnyText, center, 182, Graphics.HCENTER);
        }
        blinkCounter++;
    }

    //=========================================================================
    // PERSISTENCE / DATA MANAGEMENT
    //=========================================================================

    public static final void saveHiscores(int level, int points, int secs) {
        // Rows are [plays, total points, best time, average time], with times in seconds. A row
        // with 0 plays is replaced as a new one.
        int[] entry = hiscoreTable[level];
        if (entry != null && entry[0] != 0) {
            int plays = entry[0];
            entry[0]++;
            // Running average with integer division: two plays averaging 100 s plus a 160 s game
            // give (200 + 160) / 3 = 120.
            entry[3] = (entry[3] * plays + secs) / entry[0];
            // Lower times are better, so the best time can only fall.
            if (entry[2] > secs) {
                entry[2] = secs;
            }
            entry[1] += points;
        } else {
            hiscoreTable[level] = new int[] {1, points, secs, secs};
        }

        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(bytes);
            // Format: the row count, then four ints per row. loadHiscores reads them back in the
            // same order.
            output.writeInt(hiscoreTable.length);
            for (int i = 0; i < hiscoreTable.length; i++) {
                int[] d = hiscoreTable[i];
                if (d == null) {
                    output.writeInt(0);
                    output.writeInt(0);
                    output.writeInt(0);
                    output.writeInt(0);
                } else {
                    output.writeInt(d[0]);
                    output.writeInt(d[1]);
                    output.writeInt(d[2]);
                    output.writeInt(d[3]);
                }
                System.out.println(d[0] + " " + d[1] + " " + d[2]);
            }
            output.close();
            // Failures are only printed, so the table in memory can then differ from the stored
            // record.
            GameMIDlet.saveRecord("GemdokuHI", bytes.toByteArray(), 1);
        } catch (Exception ex) {
            System.out.println("Problems persisting hiscores " + ex);
        }
    }

    public static final void loadHiscores() {
        try {
            // Any failure, including a missing record or more rows than hiscoreTable holds, stops
            // reading. Rows not yet read stay as they were.
            byte[] data = GameMIDlet.loadRecord("GemdokuHI", 1);
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            DataInputStream input = new DataInputStream(bytes);
            // The stored count drives the loop, not the size of hiscoreTable.
            int count = input.readInt();
            for (int i = 0; i < count; i++) {
                int[] d = new int[4];
                d[0] = input.readInt();
                d[1] = input.readInt();
                d[2] = input.readInt();
                d[3] = input.readInt();
                hiscoreTable[i] = d;
            }
            input.close();
        } catch (Exception ex) {}
    }

    /**
     * Draws the keyboard for high score entry.
     * @param g Graphics context
     */
    public static final void drawLabels(Graphics g) {
        if (backgroundImg != null && keyboardCursor != null) {
            int lineSpacing = 24;
            Object[] font = mediumFont;
            // The font arrays hold the characters at [2], cumulative glyph offsets at [3] and the
            // glyph height at [4].
            int fontHeight = ((Integer) font[4]).intValue();
            char[] chars = (char[]) font[2];
            short[] offsets = (short[]) font[3];
            int y = 60;
            g.setColor(16776960);
            g.drawImage(backgroundImg, 0, 0, Graphics.TOP | Graphics.LEFT);

            String current = " ";
            // Cursor frame 0 to 6 taken from blinkCounter, 14 px apart in the sprite.
            int cursorOffset = blinkCounter % 7 * 14;
            int cursorHeight = keyboardCursor.getHeight();

            for (int i = 0; i < keyboardRows.length; i++) {
                String row = keyboardRows[i];
                // Keys are 15 px apart starting at x 19, and rows are 24 px apart starting at y
                // 60.
                int x = 19;
                for (int j = 0; j < row.length(); j++) {
                    String letter = row.substring(j, j + 1);
                    // keyboardCol is the column and keyboardRow the row of the key under the
                    // cursor. That letter is also drawn after the name as the one about to be
                    // added.
                    if (j == keyboardCol && i == keyboardRow) {
                        g.setClip(x - 2, y - 2, 14, cursorHeight);
                        g.drawImage(keyboardCursor, x - cursorOffset - 2, y - 2, Graphics.TOP | Graphics.LEFT);
                        current = letter;
                    }
                    drawText(g, font, letter, x, y, Graphics.TOP | Graphics.LEFT);
                    x += 15;
                }
                y += lineSpacing;
            }

            // The name typed so far, then the letter under the cursor as a preview right after it.
            drawText(g, font, userName, 19, 254, Graphics.TOP | Graphics.LEFT);
            int nameWidth = measureText(userName, chars, offsets);
            drawText(g, font, current, 19 + nameWidth, 254, Graphics.TOP | Graphics.LEFT);
            // The same cursor frame is drawn around the preview letter.
            g.setClip(19 + nameWidth - 2, 270 - fontHeight - 2, 14, cursorHeight);
            g.drawImage(keyboardCursor, 19 + nameWidth - cursorOffset - 2, 252, Graphics.TOP | Graphics.LEFT);

            blinkCounter++;
            drawIcons(g, 4, 0);
        }
    }

    /**
     * Draws the high scores screen: best time per difficulty and the total score of the selected one.
     *
     * @param g Graphics context
     */
    public static final void drawScores(Graphics g) {
        g.drawImage(backgroundImg, 0, 0, Graphics.TOP | Graphics.LEFT);

        int space = 11 + 2;
        int y = 60;
        final int left = 18;
        final int width = 203;

        // One row per difficulty. A missing row shows 0 points and a time of 0.00.
        for (int i = 0; i < hiscoreTable.length; i++) {
            int[] entry = hiscoreTable[i];
            int score = 0;
            int best = 0;
            if (entry != null) {
                score = entry[1];
                best = entry[2];
            }
            // Best time as minutes and two-digit seconds, so 75 s gives "1.15".
            String secs = Integer.toString(best % 60);
            if (secs.length() == 1) {
                secs = "0" + secs;
            }
            String time = best / 60 + "." + secs;

            // The selected row is highlighted, and its total score is shown below the list at y
            // 206.
            if (i == hiscoreIndex) {
                int hy = y - 2;
                g.setClip(0, 0, 240, 320);
                g.setColor(hiscoreColors[i % hiscoreColors.length]);
                g.fillRect(left, hy, width, space);
                g.setColor(-16777216);
                g.drawLine(left, hy + space, 220, hy + space);
                g.setColor(-1);
                g.drawLine(left, hy, 220, hy);
                drawText(g, largeFont, levelLabels[0] + " " + score, 120, 206, Graphics.HCENTER);
            }
            drawText(g, largeFont, difficultyStrings[i], 19, y, Graphics.LEFT);
            drawText(g, largeFont, time, 220, y, Graphics.RIGHT);
            y += 12;
        }
    }

    protected final void drawSplash(Graphics g) {
        // The screen is filled with a colour first, so a missing image leaves a plain screen.
        g.setClip(0, 0, 240, 320);
        g.setColor(7441662);
        g.fillRect(0, 0, 240, 320);
        if (backgroundImg != null) {
            g.drawImage(backgroundImg, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        if (logo != null) {
            g.drawImage(logo, 120, 3, Graphics.TOP | Graphics.HCENTER);
        }
    }

    protected static final byte getLetter(char letter, char[] chars) {
        // Characters missing from the set map to index 0, which measureGlyphs counts as zero
        // width.
        byte found = 0;
        for (byte i = 0; i < chars.length; i++) {
            if (chars[i] == letter) {
                found = i;
                break;
            }
        }
        return found;
    }

    /**
     * Computes the positions where the text is broken into lines.
     * A '^' forces a line break.
     */
    protected static final int[] wrapText(String str, int x, int y, int width, int height, char[] charset, short[] widths) {
        // The initial capacity guesses the line count as if every character were as wide as 'M',
        // plus one. For example, 100 characters with a 10 px M in 201 px give 5 slots. The array
        // doubles when full.
        byte m = getLetter('M', charset);
        int[] breaks = new int[str.length() * (widths[m + 1] - widths[m]) / width + 1];

        // lineWidth is the width used so far on the current line. widthAtSpace records it just
        // after the last space.
        int lineWidth = 0;
        int count = 0;
        boolean newLine = false;
        int lastSpace = -1;
        int breakPos = 0;
        // Line width up to and including the last space. Subtracting it after a wrap leaves the
        // width of the word carried onto the new line.
        int widthAtSpace = 0;

        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            // A space adds 2 px on top of its glyph width, which is added below like any other
            // character.
            if (ch == ' ') {
                lastSpace = i;
                lineWidth += 2;
                widthAtSpace = lineWidth;
            }

            // '^' ends the line at its own position and is never drawn. lineWidth restarts at
            // zero.
            if (ch == '^') {
                newLine = true;
                breakPos = i;
                lastSpace = i;
                lineWidth = 0;
            } else {
                byte glyph = getLetter(ch, charset);
                lineWidth += widths[glyph + 1] - widths[glyph];
                // Overflowing on a letter breaks at the last space and carries the partial word's
                // width over. No break is made when it would repeat the previous break or when no
                // earlier break exists.
                if (lineWidth > width) {
                    if (ch != ' ') {
                        if (lastSpace != -1 && count > 0 && breaks[count - 1] != lastSpace) {
                            breakPos = lastSpace;
                            lineWidth -= widthAtSpace;
                            newLine = true;
                        }
                    } else {
                        // Overflowing on a space breaks right there, and the next line starts
                        // empty.
                        breakPos = i;
                        lineWidth = 0;
                        newLine = true;
                    }
                }
            }

            if (newLine) {
                breaks[count] = breakPos;
                count++;
                // The array doubles when it is full, so the first size estimate only affects
                // speed.
                if (count >= breaks.length) {
                    int[] temp = new int[breaks.length * 2];
                    System.arraycopy(breaks, 0, temp, 0, breaks.length);
                    breaks = temp;
                }
                newLine = false;
            }
        }

        // Trims the array to the breaks found. With none, a single 255 is returned.
        if (count < breaks.length) {
            if (count > 0) {
                int[] temp = new int[count];
                System.arraycopy(breaks, 0, temp, 0, count);
                breaks = temp;
            } else {
                breaks = new int[1];
                breaks[0] = 255;
            }
        }

        return breaks;
    }

    // Draws scroll bar for multipage screens
    protected static final void drawScrollbar(Graphics g, int steps, int pageNo) {
        g.setClip(0, 0, 240, 320);
        g.setColor(-16777216);
        // Track line at x 228, from y 62 to y 268.
        g.drawLine(228, 62, 228, 268);

        g.setColor(-1);
        // The thumb is 210 px divided by the page count and moves down one thumb per page. Three
        // pages give 70 px, and page 1 starts at y 128.
        int barHeight = 210 / steps;
        int startY = 58 + barHeight * pageNo;
        g.drawLine(228, startY, 228, startY + barHeight);

        // Arrow up
        g.setClip(224, 58, 7, 9);
        // The up arrow is the 7 px of the sprite starting at its x 7.
        g.drawImage(arrows, 217, 58, Graphics.TOP | Graphics.LEFT);

        // Arrow down
        g.setClip(224, 261, 7, 9);
        // The down arrow is the sprite's left 7 px, bottom-aligned at y 270.
        g.drawImage(arrows, 224, 270, Graphics.BOTTOM | Graphics.LEFT);
    }

    /**
     * Draws scrollable text with pagination.
     * Used for help and credits screens.
     *
     * @param g             Graphics context
     * @param f             Font specification
     * @param txt           Text to display
     * @param pn            Page number
     * @param alignment     Alignment
     * @param drawScrollbar Show scroll bar
     */
    protected static final void drawWrappedText(Graphics g, Object[] f, String txt, int pn, int alignment, boolean drawScrollbar) {
        char[] characters = (char[]) f[2];
        short[] charWidths = (short[]) f[3];
        int fontHeight = ((Integer) f[4]).intValue();
        int x = 19;
        int top = 60;
        int width = 201;
        int height = 212;

        // An alignment of 1 is Graphics.HCENTER, so centred text uses the middle of the 201 px
        // column, x 119.
        if (alignment == 1) {
            x += width / 2;
        }

        String str = txt;
        int[] breaks = wrapText(str, x, top, width, height, characters, charWidths);
        // Lines per page are the box height over the line height. A 12 px font gives 212 / 13 = 16
        // lines.
        int linesPerPage = height * 100 / (fontHeight + 1) / 100;
        int lastBreak = 0;

        // Page count rounds up, so 20 lines at 16 per page make 2 pages.
        pageCount = breaks.length / linesPerPage;
        if (breaks.length % linesPerPage != 0) {
            pageCount++;
        }
        // Drawing starts right after the last break of the previous page.
        int first = linesPerPage * pn;
        if (first > 0) {
            lastBreak = breaks[first - 1];
        }
        int y = top;
        int end = first + linesPerPage;
        for (int i = first; i < end; i++) {
            if (i < breaks.length) {
                // Two breaks at the same position, as "^^" produces, give an empty line drawn as
                // half a line of space.
                if (lastBreak < breaks[i]) {
                    drawText(g, f, str.substring(lastBreak, breaks[i]), x, y, alignment);
                    y += fontHeight + 1;
                } else {
                    y += (fontHeight + 1) / 2;
                }
                lastBreak = breaks[i] + 1;
                // Stops once the next line would pass the bottom of the box.
                if (y + fontHeight > top + height) {
                    break;
                }
            }
        }

        if (drawScrollbar && pageCount > 1) {
            drawScrollbar(g, pageCount, pn);
        }
    }

    /**
     * Renders text using a spritesheet font.
     *
     * @param graphics Graphics context
     * @param f        Font specification (image name, image, chars, offsets, height)
     * @param txt      Text string to draw
     * @param x        X position
     * @param y        Y position
     * @param a        Alignment flags (RIGHT, HCENTER, VCENTER)
     * @return Right edge of the drawn text
     */
    protected static final int drawText(Graphics graphics, Object[] f, String txt, int x, int y, int a) {
        // The font image loads on first use and is cached in f[1] for later calls.
        if (f[1] == null) {
            f[1] = GameMIDlet.loadImage((String) f[0]);
        }
        Image fontImage = (Image) f[1];
        char[] charactersList = (char[]) f[2];
        short[] widthList = (short[]) f[3];
        int height = ((Integer) f[4]).intValue();

        // Save current clip to restore later
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();

        String v = txt;
        // Each character becomes its index in the font's character list.
        byte[] glyphs = new byte[v.length()];
        for (int i = 0; i < glyphs.length; i++) {
            glyphs[i] = getLetter(v.charAt(i), charactersList);
        }
        // The total width is known before drawing, so it can set the alignment and the returned
        // right edge.
        final int totalWidth = measureGlyphs(glyphs, widthList);

        // Horizontal alignment
        int xPos = x;
        if ((a & Graphics.RIGHT) == Graphics.RIGHT) {
            xPos = x - totalWidth;
        } else if ((a & Graphics.HCENTER) == Graphics.HCENTER) {
            xPos = x - totalWidth / 2;
        }

        // Vertical alignment
        int yPos = y;
        // VCENTER moves the text up by half the glyph height. Any other vertical flag is treated
        // as top.
        if ((a & Graphics.VCENTER) == Graphics.VCENTER) {
            yPos = y - height / 2;
        }

        int right = xPos + totalWidth;
        final int imgWidth = fontImage.getWidth();
        for (int k = 0; k < glyphs.length; k++) {
            byte b = glyphs[k];
            // Offsets run on across the rows of the font image. The source x is the offset modulo
            // the image width, and the row is the offset divided by it. With a 100 px sheet,
            // offset 230 is x 30 on row 2.
            final short offset = widthList[b];
            final int gw = widthList[b + 1] - offset;
            final int sx = offset % imgWidth;
            // Each glyph is clipped to its own width, so only that glyph of the sheet shows.
            graphics.setClip(xPos, yPos, gw, height);
            graphics.drawImage(fontImage, xPos - sx, yPos - height * (offset / imgWidth), Graphics.TOP | Graphics.LEFT);
            xPos += gw;
        }

        // The caller's clip is restored, so callers don't need to save it.
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        return right;
    }

    //=========================================================================
    // TEXT MEASUREMENT UTILITIES
    //=========================================================================

    /**
     * Measures total width of a string using the spritesheet font.
     */
    private static final int measureText(String s, char[] charactersList, short[] widthList) {
        int tw = 0;
        for (int i = 0; i < s.length(); i++) {
            // Characters are upper-cased first, which matches the upper-cased texts from
            // loadLanguage.
            byte b = getLetter(Character.toUpperCase(s.charAt(i)), charactersList);
            tw += widthList[b + 1] - widthList[b];
        }
        return tw;
    }

    private static final int measureGlyphs(byte[] buffer, short[] widthList) {
        int tw = 0;
        for (int i = 0; i < buffer.length; i++) {
            // Index 0, which includes any unknown character, adds no width.
            if (buffer[i] != 0) {
                tw += widthList[buffer[i] + 1] - widthList[buffer[i]];
            }
        }
        return tw;
    }

    //=========================================================================
    // MENU DRAWING FUNCTIONS
    //=========================================================================

    protected final void drawCurrentMenu(Graphics g) {
        // Left icon 0 for menus where a row can be picked, and -1 for the read-only score, help
        // and credits pages.
        int leftIcon = 0;
        if (backgroundImg != null) {
            g.drawImage(backgroundImg, 0, 0, Graphics.TOP | Graphics.LEFT);
            int rightIcon;
            switch (menuState) {
                // Play sub menu; the resume entry is skipped without a saved game
                case 0:
                    rightIcon = 1;
                    // Without a saved game the resume row is hidden and cannot be reached, so the
                    // selection moves off it.
                    if (!gameSaved && playIndex == 0) {
                        playIndex = 1;
                    }
                    drawMenuItems(g, playStrings, null, playIndex, playStrings.length, gameSaved, 0);
                    break;
                case 1:
                    leftIcon = -1;
                    rightIcon = 1;
                    drawScores(g);
                    break;
                case 2:
                    rightIcon = 1;
                    drawMenuItems(g, optionsStrings, optionIds, optionsIndex, optionsStrings.length, true, 0);
                    break;
                case 3:
                    leftIcon = -1;
                    rightIcon = 1;
                    drawWrappedText(g, largeFont, helpText, pageNumber, 1, true);
                    break;
                case 4:
                    leftIcon = -1;
                    rightIcon = 1;
                    drawWrappedText(g, largeFont, creditsText, pageNumber, 1, true);
                    break;
                case 8:
                    rightIcon = 1;
                    drawMenuItems(g, difficultyStrings, null, difficultyIndex, difficultyStrings.length, true, 0);
                    break;
                case 9:
                    rightIcon = 1;
                    drawMenuItems(g, slotStrings, null, slotIndex, slotStrings.length, true, 0);
                    break;
                // Any other menuState, including -1, shows the main menu.
                default:
                    rightIcon = 1;
                    drawMenuItems(g, menuStrings, null, menuIndex, menuStrings.length, true, 0);
                    break;
            }
            drawIcons(g, leftIcon, rightIcon);
        }
    }

    // Draws the items of a menu, with the current setting values for option menus
    protected final void drawMenuItems(Graphics g, String[] item, byte[] settingIds, int activeItem, int max, boolean showFirst, int yShift) {
        char[] fontChars = (char[]) largeFont[2];
        short[] fontRegions = (short[]) largeFont[3];

        if ((Image) largeFont[1] == null) {
            GameMIDlet.loadImage("lfont");
        }

        // Each row is 13 px high, starting at y 61 minus yShift.
        final int fontHeight = 11 + 2;
        int x = 30;
        int y = 61 - yShift;
        final int left = 18;
        final int width = 203;
        g.setClip(0, 0, 240, 320);

        // Without settingIds, row i shows item[i] and there are as many rows as items.
        int len = item.length;
        // settingIds maps each row to a setting id, and its length sets the number of rows.
        if (settingIds != null) {
            len = settingIds.length;
        }

        for (int i = 0; i < len; i++) {
            // Row 0 is hidden when showFirst is false. In the options menu (menuState 2) the last
            // row is hidden too.
            if ((i != 0 || showFirst) && (menuState != 2 || i != len - 1)) {
                measureText(item[i], fontChars, fontRegions);
                int t = i;
                // With settingIds, the row shows item[settingIds[i]] and the value of that
                // setting.
                if (settingIds != null) {
                    t = settingIds[i];
                }
                // The highlight colour depends on the row index.
                if (i == activeItem) {
                    g.setClip(0, 0, 240, 320);
                    g.setColor(hiscoreColors[i % hiscoreColors.length]);
                    g.fillRect(left, y, width, fontHeight);
                    g.setColor(-16777216);
                    g.drawLine(left, y + fontHeight, 220, y + fontHeight);
                    g.setColor(-1);
                    g.drawLine(left, y, 220, y);
                }
                drawText(g, largeFont, item[t], x, y + 2, Graphics.LEFT);

                // The options and pause menus draw the setting value right-aligned at x 220.
                if (menuState == 10 || menuState == 2) {
                    // Ids past the end of settings, such as resume and save, have no value to
                    // show.
                    if (t < settings.length) {
                        String ops;
                        if (t == 0) {
                            ops = volumeStrings[settings[t]];
                        } else if (t == 3) {
                            // The language row shows the name at the file's position, reached
                            // through languageFiles.
                            ops = languageNames[languageFiles[settings[t]]];
                        } else if (t == 4) {
                            ops = hintsStrings[settings[t]];
                        } else if (t == 5) {
                            ops = backgroundStrings[settings[t]];
                        } else if (t == 6) {
                            // The solving switch shows on or off only for slot games, and
                            // solveStrings[0] otherwise.
                            if (slotGame) {
                                ops = onOffStrings[settings[6]];
                            } else {
                                ops = solveStrings[0];
                            }
                        } else {
                            // Other settings show onOffStrings[0] for 0 and onOffStrings[1] for
                            // anything else.
                            ops = settings[t] == 0 ? onOffStrings[0] : onOffStrings[1];
                        }
                        drawText(g, largeFont, ops, 220, y + 2, Graphics.RIGHT);
                    }
                }

                y += fontHeight;
            }
        }
    }

    protected final void drawBoard(Graphics g, int x, int y) {
        System.out.println("Drawing new board " + selectedItem);

        if (cells != null) {
            final int width = layout[3][0];
            final int height = layout[3][1];
            final int tileHeight = boardImage.getHeight() / tileRows;
            // Tiles may be taller than cells, so drawing them adj px higher keeps their bottoms on
            // the cell. A 30 px tile on a 24 px cell is drawn 6 px higher.
            final int adj = tileHeight - height;

            // Only prefilled cells are drawn, placed by their x and y, which are their column and
            // row.
            for (int i = 0; i < activeCells.size(); i++) {
                Cell cell = (Cell) activeCells.elementAt(i);
                int gapX = cell.x / 3 * cellSpacing[0];
                int gapY = cell.y / 3 * cellSpacing[1];
                cell.draw(g, cell.x * width + layout[3][2] + gapX, cell.y * height + layout[3][3] + gapY - adj);
            }
        }
    }

    protected final int hasUnfinishedCells() {
        int unfinishedCells = 0;
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[0].length; j++) {
                Cell cell = cells[i][j];
                // Each call advances every cell's animation, so a state that polls this method
                // every frame also drives the animations.
                cell.update(frame);
                if (!cell.finished) {
                    unfinishedCells = 1;
                }
            }
        }
        // 1 while any animation is still running, otherwise 0.
        return unfinishedCells;
    }

    /**
     * Checks whether a digit may be placed in a cell, depending on the hint level.
     */
    protected final boolean isValidMove(int num, int row, int col, int mode) {
        boolean available = true;
        final boolean carry = true;
        // With mode -1 the hint setting decides: 0 gives level 2 with no checks, 1 gives level 1
        // with the block only, and 2 gives level 0 with the row, column and block.
        int level = 2 - settings[4];
        if (mode >= 0) {
            level = mode;
        }
        // Board entry mode always checks fully, so an entered board keeps to the rules.
        if (state == 29) {
            level = 0;
        }

        int index = solver.index(row, col);
        // A locked cell accepts no digit.
        if (cells[row][col].isLocked()) {
            available = false;
        } else if (solver.getValueAt(index) == num) {
            // The digit already in the cell always counts as allowed.
            available = true;
        } else {
            switch (level) {
                // Check row and column
                case 0:
                    // Any other cell in the same row or column that holds num rules the digit out.
                    for (int i = 0; i < 9; i++) {
                        Cell colCell = cells[i][col];
                        int colValue = solver.getValue(i, col);
                        Cell rowCell = cells[row][i];
                        int rowValue = solver.getValue(row, i);
                        if (i != row && (carry || colCell.given) && num == colValue) {
                            available = false;
                            break;
                        }
                        if (i != col && (carry || rowCell.given) && num == rowValue) {
                            available = false;
                            break;
                        }
                    }
                    break;
                case 1:
                    break;
                // Level 2 and above allow every digit.
                default:
                    return available;
            }

            // Check surrounding block
            int xBlock = col / 3 * 3;
            // Block origin: row 5 and column 7 give block rows 3 to 5 and columns 6 to 8.
            int yBlock = row / 3 * 3;
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    Cell blockCell = cells[i + yBlock][j + xBlock];
                    int value = solver.getValue(i + yBlock, j + xBlock);
                    if ((i != row || j != col) && (carry || blockCell.given) && value == num) {
                        return false;
                    }
                }
            }
        }
        return available;
    }

    //-------------------------------------------------------------------------
    // HELPER METHODS FOR PAINTING
    //-------------------------------------------------------------------------

    /**
     * Draws the game board: possible digits on the LED display, cells, cursor and timer.
     */
    protected final void drawGame(Graphics g, int unusedX, int unusedY) {
        if (cells != null) {
            // The LED digits are stacked rows of the LED image, a ninth of its height each.
            int itemHeight = ledImage.getHeight() / 9;
            int digitCount = 9;

            // Digits that can be placed in the selected cell
            for (int i = 0; i < digitCount; i++) {
                // Only digits allowed in the cursor cell light up, at x 120 + 13 × digit.
                if (isValidMove(i, cursorRow, cursorCol, -1)) {
                    int itemX = 120 + i * 13;
                    int sx = 0;
                    int sy = i * itemHeight;
                    g.setClip(itemX, 6, 13, itemHeight);
                    g.drawImage(ledImage, itemX - sx, 6 - sy, Graphics.LEFT | Graphics.TOP);
                }
            }

            final int width = layout[3][0];
            final int height = layout[3][1];
            final int tileHeight = boardImage.getHeight() / tileRows;
            // Tiles are raised by the difference between tile and cell height, plus one pixel.
            final int adj = 1 + tileHeight - height;

            // blinkPhase picks a highlight frame that is the cell width plus 1 px wide.
            final int highlightX = blinkPhase * (width + 1);
            final int highlightY = 0 * highlightImage.getHeight() / 2;

            g.setColor(16777215);

            final int boardWidth = width * cells[0].length + cellSpacing[0] * 2;
            final int boardHeight = height * cells.length + cellSpacing[1] * 2;
            g.setClip(0, 0, 240, 320);

            // Themes 0 and 1 outline the cursor's row and column across the whole board.
            if (settings[5] < 2) {
                g.drawRect(layout[3][2], cursorRow * height + cursorRow / 3 * cellSpacing[1] + layout[3][3] - 1, boardWidth, height - 1);
                g.drawRect(cursorCol * width + cursorCol / 3 * cellSpacing[0] + layout[3][2], layout[3][3] - 1, width, boardHeight - 1);
                g.drawRect(layout[3][2], cursorRow * height + cursorRow / 3 * cellSpacing[1] + layout[3][3] - 1, boardWidth, height - 1);
                g.drawRect(cursorCol * width + cursorCol / 3 * cellSpacing[0] + layout[3][2], layout[3][3] - 1, width, boardHeight - 1);
            }

            for (int r = 0; r < cells.length; r++) {
                for (int c = 0; c < cells[0].length; c++) {
                    int gapX = c / 3 * cellSpacing[0];
                    int gapY = r / 3 * cellSpacing[1];
                    int curX = c * width + layout[3][2] + gapX;
                    int curY = r * height + layout[3][3] + gapY;

                    Cell cell = cells[r][c];
                    // States 3 and 17 draw the cells without the cursor highlight.
                    if (state != 3 && state != 17) {
                        cell.draw(g, curX, curY - adj);
                        // For themes 0 and 1 the highlight sits 2 px above the cell, and for
                        // themes 2 and up 1 px above.
                        if (settings[5] < 2 && c == cursorCol && r == cursorRow) {
                            g.setClip(curX, curY - 2, width + 1, height + 1);
                            g.drawImage(highlightImage, curX - highlightX, curY - 2 - highlightY, Graphics.TOP | Graphics.LEFT);
                        }
                        if (settings[5] >= 2 && c == cursorCol && r == cursorRow) {
                            g.setClip(curX, curY - 1, width + 1, height + 1);
                            g.drawImage(highlightImage, curX - highlightX, curY - 1 - highlightY, Graphics.TOP | Graphics.LEFT);
                        }
                    } else {
                        cell.draw(g, curX, curY - adj);
                    }
                    // Empty cells show candidate dots after '#', until the next key clears
                    // showCandidates.
                    if (solver.getValue(r, c) == -1 && showCandidates) {
                        drawCandidates(g, r, c);
                    }
                }
            }

            if (settings[5] >= 2) {
                g.setColor(3225855);
                g.setClip(0, 0, 240, 320);
                int inset = 1;
                int inset2 = inset * 2;
                for (int n = 1; n <= 0; n++) {
                    int yOffset = cursorRow * height + cursorRow / 3 * cellSpacing[1] + layout[3][3] - inset * n;
                    g.drawRect(layout[3][2] + inset * n, yOffset, boardWidth - inset2 * n, height - inset2 * n);
                    g.drawRect(cursorCol * width + cursorCol / 3 * cellSpacing[0] + layout[3][2] + inset * n,
                            layout[3][3] - inset * n, width - inset2 * n, boardHeight - inset2 * n);
                }
            }

            // The timer and puzzle number are drawn last, over the board.
            drawTimer(g);
            g.setClip(0, 0, 240, 320);
        }
    }

    /**
     * Draws the elapsed time and the puzzle number on the LED display.
     */
    private final void drawTimer(Graphics g) {
        long minutes = elapsedMillis / 60000L;
        // 125000 ms gives minutes 2 and seconds 5, each drawn in its own two-digit field.
        long seconds = elapsedMillis % 60000L / 1000L;

        if (largeFont == null) {
            largeFont[1] = GameMIDlet.loadImage("lfont");
        }

        drawDigits(g, Long.toString(minutes), 118, 298, 2, Graphics.LEFT, digits);
        drawDigits(g, Long.toString(seconds), 144, 298, 2, Graphics.LEFT, digits);
        // The puzzle number shown is saveSlot.
        drawDigits(g, Integer.toString(saveSlot), 84, 298, 2, Graphics.LEFT, digits);
    }

    /**
     * Draws a number with the 7 pixel wide digit font.
     *
     * @param g    Graphics context
     * @param text Text to draw
     * @param x    X position
     * @param y    Y position
     * @param size Number of digits
     * @param a    Alignment flags
     * @param f    Digit font specification
     */
    private final void drawDigits(Graphics g, String text, int x, int y, int size, int a, Object[] f) {
        int xPos = x;
        if (a == Graphics.RIGHT) {
            // Graphics.RIGHT makes x the right end of the field instead of the left.
            xPos -= size * 7;
        }
        Image digitImage = (Image) f[1];
        int height = digitImage.getHeight();

        int tlen = text.length();
        if (tlen < size) {
            // Shorter numbers are right-aligned without a leading zero, so "5" in a two-digit
            // field starts 7 px in.
            xPos += (size - tlen) * 7;
        }
        for (int i = 0; i < tlen; i++) {
            int digit = text.charAt(i);
            digit -= 48;
            // Digit d is taken from x 7 × d of a strip of 7 px glyphs, so '3' comes from x 21.
            int sx = digit * 7;
            g.setClip(xPos, y, 7, height);
            g.drawImage(digitImage, xPos - sx - 0, y, Graphics.LEFT | Graphics.TOP);
            xPos += 7;
        }
    }

    /**
     * Moves the selection of a menu or executes the selected item.
     *
     * @return the new selection index
     */
    protected final int stepIndex(int action, int menu, int startPos, int minPos, int maxPos, boolean skipFirst) {
        // action is a game action: UP and LEFT move up, RIGHT and DOWN move down, and FIRE
        // selects. Moves wrap between firstPos and maxPos, and skipFirst makes position 0
        // unreachable.
        int firstPos = minPos;
        // With skipFirst, position 0 cannot be reached, and UP from 1 wraps to maxPos.
        if (skipFirst) {
            firstPos = 1;
        }

        switch (action) {
            case UP:
            case LEFT:
                // With positions 0 to 4, UP from 0 gives 4 and DOWN from 4 gives 0.
                if (--startPos < firstPos) {
                    startPos = maxPos;
                }
                break;
            case RIGHT:
            case DOWN:
                if (++startPos > maxPos) {
                    startPos = firstPos;
                }
                break;
            case FIRE:
                switch (menu) {
                    // Play sub menu
                    case 0:
                        // Starting from the play menu resets the score. selectedItem 1 is the
                        // default difficulty for the entries that don't choose one.
                        totalScore = 0;
                        selectedItem = 1;
                        afterPlayState = 7;
                        // Row 0 resumes the saved game, 1 opens the difficulty list, 2 starts
                        // board entry on an empty board, 3 opens the slot list and 4 starts a
                        // random game.
                        switch (startPos) {
                            case 0:
                                state = 26;
                                break;
                            case 1:
                                menuState = 8;
                                break;
                            case 2:
                                afterPlayState = 29;
                                state = 25;
                                break;
                            case 3:
                                menuState = 9;
                                break;
                            case 4:
                                randomGame = true;
                                state = 25;
                                break;
                            default:
                                break;
                        }
                        break;

                    // Options menu
                    case 2: {
                        // Rows map to setting ids through optionIds, so the setting changed is the
                        // id, not the row.
                        byte item = optionIds[startPos];
                        switch (item) {
                            case 0:
                                settings[item]++;
                                // Values cycle: with three volume texts, 2 wraps to 0. The new
                                // volume is posted at once.
                                settings[item] %= volumeStrings.length;
                                post(32, null, settings[item], -1);
                                break;
                            case 3:
                                settings[item]++;
                                settings[item] %= languageCodes.length;
                                // The new language takes effect at once, and the slot labels are
                                // rebuilt in it.
                                loadLanguage(languages[languageFiles[settings[item]]]);
                                break;
                            case 4:
                                settings[item]++;
                                settings[item] %= hintsStrings.length;
                                break;
                            case 5:
                                settings[item]++;
                                settings[item] %= backgroundStrings.length;
                                // The options menu asks for no reload. A game loads its theme when
                                // it starts.
                                pendingReload = -1;
                                break;
                            default:
                                // Any other setting is a switch between 0 and 1.
                                settings[item] = settings[item] == 0 ? (byte) 1 : (byte) 0;
                                break;
                        }
                        // Every change is written out at once, together with the puzzle counters.
                        saveOptions();
                        break;
                    }

                    // Difficulty selection
                    case 8:
                        totalScore = 0;
                        // The chosen row becomes the difficulty. Games started here are timed in
                        // state 23.
                        selectedItem = startPos;
                        afterPlayState = 23;
                        state = 25;
                        break;

                    // Save slot selection
                    case 9:
                        totalScore = 0;
                        saveSlot = startPos;
                        settings[6] = 0;
                        // afterPlayState 9 tells startNewGame to take slotBoards[saveSlot].
                        // settings[6] restarts with solving off.
                        afterPlayState = 9;
                        state = 25;
                        break;

                    // Pause menu
                    case 10: {
                        byte item = pauseOptionIds[startPos];
                        switch (item) {
                            case 0:
                                settings[item]++;
                                settings[item] %= volumeStrings.length;
                                post(32, null, settings[item], -1);
                                break;
                            case 3:
                                settings[item]++;
                                settings[item] %= languageCodes.length;
                                loadLanguage(languages[languageFiles[settings[item]]]);
                                break;
                            case 4:
                                settings[item]++;
                                settings[item] %= hintsStrings.length;
                                break;
                            case 5:
                                settings[item]++;
                                settings[item] %= backgroundStrings.length;
                                // From the pause menu, the theme reloads at the end of the next
                                // frame, but only if a game was paused.
                                pendingReload = 0;
                                break;
                            case 6:
                                // The solving switch only applies to boards loaded from a slot,
                                // and solvingMode mirrors the setting.
                                if (slotGame) {
                                    settings[item]++;
                                    settings[item] %= onOffStrings.length;
                                    solvingMode = settings[item];
                                }
                                break;
                            // Resume
                            case 7:
                                // Resuming any state other than 0, 1 and MAIN_MENU posts message
                                // 16.
                                if (resumeState != 1 && resumeState != 0 && resumeState != MAIN_MENU) {
                                    post(16, null, -1, -1);
                                }
                                menuState = -1;
                                // A non-negative pendingReload reloads the theme images when play
                                // resumes.
                                pendingReload = settings[5];
                                state = resumeState;
                                break;
                            // Save and quit to the main menu
                            case 8:
                                post(9, null, -1, -1);
                                menuState = -1;
                                // Writes the game record and sets gameSaved, which
                                // saveOptions below persists.
                                saveGame();
                                randomGame = false;
                                // The main menu reopens on its first row.
                                menuIndex = 0;
                                state = MAIN_MENU;
                                backgroundImg = null;
                                break;
                            default:
                                settings[item] = settings[item] == 0 ? (byte) 1 : (byte) 0;
                                break;
                        }
                        saveOptions();
                        break;
                    }

                    // Main menu: open the selected page
                    default:
                        // The row number becomes the menu page. Help and credits start on page 0.
                        menuState = startPos;
                        pageNumber = 0;
                        // Row 5 quits the application.
                        if (menuState == 5) {
                            try {
                                quit();
                            } catch (Exception ex) {}
                        }
                        break;
                }
                break;
            default:
                break;
        }
        return startPos;
    }

    //=========================================================================
    // INPUT HANDLING
    //=========================================================================

    /**
     * Handles all keyboard input.
     * Routes key presses to the appropriate menu or action based on current state.
     *
     * @param key The key code pressed
     */
    protected final void keyPressed(int key) {
        // Restarts the three-second idle timer that run() checks.
        lastInputTime = System.currentTimeMillis();

        // mapKey turns the key into a game action for this state. Raw -6 always counts as FIRE,
        // and -7 is checked as back or pause.
        int o = mapKey(key, state);
        if (key == -6) {
            o = FIRE;
        }

        switch (state) {
            case 0:
            case 1:
                break;

            case MAIN_MENU:
                // -7 returns from a submenu to the main menu page, or quits from the main page.
                if (key == -7) {
                    if (menuState == -1) {
                        try {
                            quit();
                        } catch (Exception ex) {}
                        break;
                    }
                    menuState = -1;
                    break;
                }
                switch (menuState) {
                    case 0:
                        playIndex = stepIndex(o, 0, playIndex, 0, playStrings.length - 1, !gameSaved);
                        break;
                    case 1:
                        // -6 leaves the score screen. Up and down move the highlight without
                        // wrapping.
                        if (key == -6) {
                            state = MAIN_MENU;
                            menuState = -1;
                        }
                        if (o == UP) {
                            if (hiscoreIndex > 0) {
                                hiscoreIndex--;
                            }
                            break;
                        }
                        if (o == DOWN && hiscoreIndex < hiscoreTable.length - 1) {
                            hiscoreIndex++;
                        }
                        break;
                    case 2:
                        // The last option id is excluded, which matches the hidden last row.
                        optionsIndex = stepIndex(o, 2, optionsIndex, 0, optionIds.length - 2, false);
                        break;
                    case 3:
                    case 4:
                        if (o == UP) {
                            if (pageNumber > 0) {
                                pageNumber--;
                            }
                            break;
                        }
                        // Scrolling stops at the last page found by the most recent paint.
                        if (o == DOWN && pageNumber < pageCount - 1) {
                            pageNumber++;
                        }
                        break;
                    case 5:
                        try {
                            quit();
                        } catch (Exception ex) {}
                        break;
                    case 8:
                        difficultyIndex = stepIndex(o, 8, difficultyIndex, 0, difficultyStrings.length - 1, false);
                        break;
                    case 9:
                        slotIndex = stepIndex(o, 9, slotIndex, 0, slotStrings.length - 1, false);
                        break;
                    default:
                        menuIndex = stepIndex(o, -1, menuIndex, 0, menuStrings.length - 1, false);
                        break;
                }
                break;

            case 14:
                // The name keyboard stores the action in keyCode.
                keyCode = o;
                break;

            // Pause screen
            case 24:
                // -7 resumes the paused state, just like the resume row.
                if (key == -7) {
                    if (resumeState != 1 && resumeState != 0 && resumeState != MAIN_MENU) {
                        post(16, null, -1, -1);
                    }
                    menuState = -1;
                    state = resumeState;
                    break;
                }
                pauseOptionsIndex = stepIndex(o, 10, pauseOptionsIndex, 0, pauseOptionIds.length - 1, false);
                break;

            case 30:
                switch (saveStep) {
                    case 0:
                        // Slot selection needs the raw key, because run() compares it with the
                        // number key codes. The play-now question needs the mapped action, so that
                        // it can recognise FIRE.
                        keyCode = key;
                        break;
                    case 2:
                        keyCode = o;
                        break;
                    default:
                        break;
                }
                break;

            default:
                // -7 pauses from any other state.
                if (key == -7) {
                    pauseGame();
                    break;
                }
                // Any key hides the candidate dots again.
                showCandidates = false;
                if (state != 7 && state != 23 && state != 29) {
                    if (state == 27) {
                        // -6 closes the picker without placing a digit.
                        if (key == -6) {
                            state = afterPlayState;
                            break;
                        }
                        keyCode = o;
                        break;
                    }
                    if (state == 20) {
                        // Any key skips the countdown and starts the timer from zero.
                        elapsedMillis = 0L;
                        state = afterPlayState;
                        countdownStep = 0;
                        break;
                    }
                    // Other states outside play ignore keys.
                    if (state != 22 && state != 10) {
                        break;
                    }
                    // -6 on the stats screen returns to the main menu.
                    if (state == 10 && key == -6) {
                        menuState = -1;
                        post(9, null, -1, -1);
                        backgroundImg = null;
                        state = MAIN_MENU;
                        break;
                    }
                    keyCode = o;
                    break;
                }
                // In board entry mode, -6 opens the save slot screen.
                if (state == 29 && key == -6) {
                    state = 30;
                    break;
                }
                // During play, -6 undoes moves.
                if (key == -6) {
                    undoMoves();
                    break;
                }
                // '*' and '#' pass as raw codes, because handleCommand acts on them directly.
                if (key != KEY_STAR && key != KEY_POUND) {
                    keyCode = o;
                    break;
                }
                keyCode = key;
                break;
        }
    }

    /**
     * Moves the digit selection to the next digit that may be placed in the selected cell.
     */
    public final void moveDigitCursor(int sign, int end, int start) {
        boolean found = false;
        // Tries at most nine digits. The start value is the one just past the range and wraps to
        // the end value: up from 0 gives -1, which becomes 8, and down from 8 gives 9, which
        // becomes 0.
        for (int i = 0; i < 9; i++) {
            selectedDigit += sign;
            if (selectedDigit == start) {
                selectedDigit = end;
            }
            if (isValidMove(selectedDigit, cursorRow, cursorCol, -1)) {
                found = true;
                break;
            }
        }
        // If no digit is allowed, nothing is selected.
        if (!found) {
            selectedDigit = -1;
        }
    }

    /**
     * Handles input while the digit picker is shown.
     */
    public final void runAction(int action) {
        switch (action) {
            case UP:
            case LEFT:
                // Previous allowed digit, wrapping from 0 to 8.
                moveDigitCursor(-1, 8, -1);
                break;
            case RIGHT:
            case DOWN:
                // Next allowed digit, wrapping from 8 to 0.
                moveDigitCursor(1, 0, 9);
                break;
            case FIRE:
                if (selectedDigit != -1) {
                    // FIRE with a digit places it. The cell shows it and animates, the solver
                    // receives it, and the cell index goes on the undo stack as a non-negative
                    // entry.
                    Cell cell = cells[cursorRow][cursorCol];
                    cell.value = (byte) selectedDigit;
                    cell.resetAnimation();
                    int cellAnimation = 3;
                    // Board entry mode uses animation 4 instead of 3.
                    if (afterPlayState == 29) {
                        cellAnimation = 4;
                    }
                    cell.animate(8, cellAnimation, 0, false);
                    pendingEffects.push(cell);
                    solver.assignAt(cursorRow, cursorCol, selectedDigit);
                    undoStack.push(new Integer(solver.index(cursorRow, cursorCol)));
                    // The LED display flashes the digit that was placed.
                    ledCell.resetAnimation();
                    ledCell.value = (byte) selectedDigit;
                    ledCell.animate(3, 3, 0, false);
                    pendingEffects.push(ledCell);
                    selectedDigit = -1;
                    // Closes the picker and returns to play.
                    state = afterPlayState;
                    break;
                }
                // FIRE without a digit picks the first allowed one and flashes it. If there is
                // none, the picker closes.
                moveDigitCursor(1, 0, 9);
                if (selectedDigit != -1) {
                    ledCell.resetAnimation();
                    ledCell.value = (byte) selectedDigit;
                    ledCell.animate(3, 3, 0, false);
                    pendingEffects.push(ledCell);
                    break;
                }
                state = afterPlayState;
                break;
            default:
                break;
        }
    }

    /**
     * Undoes moves from the move history.
     * Non-negative entries are placed cells; negative entries are
     * -(cell index | 0x100 | removed value << 16); the 0x100 keeps cell 0 holding 0 negative.
     */
    public final void undoMoves() {
        final int max = undoStack.size();
        for (int i = 0; i < max; i++) {
            // Before each step the solver is refreshed and solved. Undo stops as soon as
            // isComplete is true, or when the stack runs out.
            solver.refreshCells();
            solver.solve();
            if (solver.isComplete()) {
                break;
            }
            int move = ((Integer) undoStack.pop()).intValue();
            // A placed digit is undone by clearing the cell in both the solver and the grid.
            if (move >= 0) {
                solver.assign(move, -1);
                int row = solver.rowOf(move);
                int col = solver.colOf(move);
                cells[row][col].value = -1;
                cells[row][col].frame = -1;
            } else {
                // Decodes -(index | 0x100 | value << 16). Cell 40 holding 7 was pushed as -459048,
                // which gives back 40 and 7.
                int cellIndex = -move & 0xff;
                int value = (-move & 0xff0000) >> 16;
                solver.assign(cellIndex, value);
                int row = solver.rowOf(cellIndex);
                int col = solver.colOf(cellIndex);
                cells[row][col].value = (byte) value;
                // A removed digit comes back into the cell, with frame 2.
                cells[row][col].frame = 2;
            }
        }
        // Leaves the solver refreshed from the board after the last step.
        solver.refreshCells();
    }

    /**
     * Handles game input: cursor moves, digits, hints, solving and deleting.
     */
    public final void handleCommand(int commandVal) {
        // Game actions UP, LEFT, RIGHT and DOWN move the cursor, and FIRE opens the picker. The
        // other commands are the raw key codes of '#', '*' and the keys 0 to 9.
        switch (commandVal) {
            case UP:
                // dx -1 moves left and dy -1 moves up. moveCursor wraps both at the edges.
                moveCursor(0, -1);
                break;
            case LEFT:
                moveCursor(-1, 0);
                break;
            case RIGHT:
                moveCursor(1, 0);
                break;
            case DOWN:
                moveCursor(0, 1);
                break;
            case FIRE:
                openDigitPicker();
                break;

            // Toggle showing the solution, or show candidates
            case KEY_POUND:
                // In solvingMode 1, every cell is filled from the solver and the game is marked
                // revealed.
                if (solvingMode == 1) {
                    solver.solve();
                    // rows and cols are the board size. Every cell gets frame 3 and the solver's
                    // digit for it.
                    for (int x = 0; x < rows; x++) {
                        for (int y = 0; y < cols; y++) {
                            cells[x][y].frame = 3;
                            cells[x][y].value = (byte) solver.getValue(x, y);
                        }
                    }
                    solvingMode = 2;
                    gameRevealed = true;
                    break;
                }
                if (solvingMode == 2) {
                    // Back in mode 1, refreshCells rebuilds the solver from the board, and cells
                    // it reports as empty are cleared again.
                    solvingMode = 1;
                    solver.refreshCells();
                    for (int x = 0; x < rows; x++) {
                        for (int y = 0; y < cols; y++) {
                            if (solver.getValue(x, y) == -1) {
                                cells[x][y].frame = -1;
                                cells[x][y].value = -1;
                            }
                        }
                    }
                    break;
                }
                // With solving off, '#' only shows the candidate dots.
                showCandidates = true;
                break;

            // Hint
            case KEY_STAR:
                // A hint needs a solvable board: solve() runs first, then isComplete decides.
                solver.solve();
                if (solver.isComplete()) {
                    solver.refreshCells();
                    // Mode 0 only points at the cell propagate finds. The cell gets value tileRows
                    // - 1, one past the nine digit rows, and a highlight animation, but no digit
                    // is placed and the game is not marked revealed.
                    if (solvingMode == 0) {
                        int hintIndex = solver.propagate();
                        solver.refreshCells();
                        if (hintIndex != -1) {
                            int row = solver.rowOf(hintIndex);
                            int col = solver.colOf(hintIndex);
                            cells[row][col].value = (byte) (tileRows - 1);
                            cells[row][col].resetAnimation();
                            cells[row][col].animate(0, 7, -1, true);
                            pendingEffects.push(cells[row][col]);
                        }
                        break;
                    }
                    // In the other modes the hint digit is placed for real and the game counts as
                    // revealed.
                    int hintIndex = solver.propagate();
                    if (hintIndex != -1) {
                        solver.assign(hintIndex, solver.getValueAt(hintIndex));
                        solver.refreshCells();
                        int row = solver.rowOf(hintIndex);
                        int col = solver.colOf(hintIndex);
                        Cell cell = cells[row][col];
                        cell.value = (byte) solver.getValueAt(hintIndex);
                        cell.resetAnimation();
                        cell.animate(8, 2, 0, false);
                        pendingEffects.push(cell);
                    }
                    gameRevealed = true;
                }
                break;

            // Delete the digit in the selected cell
            case KEY_NUM0:
                // Only an unlocked, filled cell can be cleared.
                if (!cells[cursorRow][cursorCol].isLocked() && cells[cursorRow][cursorCol].value != -1) {
                    solver.assignAt(cursorRow, cursorCol, -1);
                    Cell cell = cells[cursorRow][cursorCol];
                    // The entry packs the index, the 0x100 flag and the old value. Cell 40 holding
                    // 7 gives -(40 | 256 | 458752) = -459048.
                    undoStack.push(new Integer(-(solver.index(cursorRow, cursorCol) | 0x100 | cell.value << 16)));
                    cell.resetAnimation();
                    cell.animate(2, 8, -1, false);
                    pendingEffects.push(cell);
                }
                break;

            case KEY_NUM1:
            case KEY_NUM2:
            case KEY_NUM3:
            case KEY_NUM4:
            case KEY_NUM5:
            case KEY_NUM6:
            case KEY_NUM7:
            case KEY_NUM8:
            case KEY_NUM9:
                if (!writingRecord && !cells[cursorRow][cursorCol].isLocked()) {
                    // Key 1 selects digit 0, since digits are stored as 0..8. Disallowed digits
                    // are ignored, and nothing happens while a record is being saved.
                    selectedDigit = commandVal - KEY_NUM1;
                    if (isValidMove(selectedDigit, cursorRow, cursorCol, -1)) {
                        // A legal digit is placed at once through the picker's FIRE path.
                        runAction(FIRE);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Checks that every row and column holds each digit once.
     */
    public final boolean isSolved() {
        boolean correct = true;
        // Every row has to hold each digit 0 to 8 exactly once. An empty cell (-1) or a repeated
        // digit fails it.
        for (int x = 0; x < cells.length; x++) {
            int[] temp = {0, 0, 0, 0, 0, 0, 0, 0, 0};
            int tempIndex = 0;
            for (int y = 0; y < cells[0].length; y++) {
                int val = solver.getValue(x, y);
                if (val < 0 || val >= 9 || temp[val] != 0) {
                    correct = false;
                    break;
                }
                temp[val] = 1;
                tempIndex++;
            }
            if (tempIndex != 9) {
                correct = false;
                break;
            }
        }

        if (correct) {
            // Then each column is checked the same way.
            for (int y = 0; y < cells[0].length; y++) {
                int[] temp = {0, 0, 0, 0, 0, 0, 0, 0, 0};
                int tempIndex = 0;
                for (int x = 0; x < cells.length; x++) {
                    int val = solver.getValue(x, y);
                    if (val < 0 || val >= 9 || temp[val] != 0) {
                        correct = false;
                        break;
                    }
                    temp[val] = 1;
                    tempIndex++;
                }
                if (tempIndex != 9) {
                    return false;
                }
            }
        }
        return correct;
    }

    /**
     * Moves the cursor, wrapping around at the borders.
     */
    public final void moveCursor(int dx, int dy) {
        try {
            boolean skipLocked = false;
            int newX = cursorCol;
            int newY = cursorRow;
            // Runs once, since skipLocked is false. Each step wraps at the edges.
            do {
                int tmpX = newX + dx;
                int tmpY = newY + dy;
                // Left from column 0 goes to cols - 1, and right from 8 gives 9 % 9 = 0.
                if (tmpX < 0) {
                    newX = cols - 1;
                } else {
                    newX = tmpX % cols;
                }
                if (tmpY < 0) {
                    newY = rows - 1;
                } else {
                    newY = tmpY % rows;
                }
            } while (skipLocked && cells[newY][newX].isLocked());

            cursorCol = newX;
            cursorRow = newY;
        } catch (Exception ex) {
            System.err.println(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Opens the digit picker for the selected cell.
     */
    public final void openDigitPicker() {
        // A locked cell opens no picker.
        if (!cells[cursorRow][cursorCol].isLocked()) {
            // runAction(FIRE) with no digit chosen shows the first allowed one, or leaves the
            // picker again.
            state = 27;
            runAction(FIRE);
        }
    }

    //-------------------------------------------------------------------------
    // GAME CONTROL
    //-------------------------------------------------------------------------

    /**
     * Starts a new game round: loads the puzzle and the board images.
     */
    public final void startNewGame() {
        // Painting stops while the images are null.
        paintEnabled = false;
        try {
            // Clears the round state, undo history and prefilled list left from the previous
            // puzzle.
            roundActive = false;
            bonusPoints = 0;
            tempImg = null;
            backgroundImg = null;
            boardImage = null;
            highlightImage = null;
            activeCells.removeAllElements();
            undoStack.removeAllElements();
            slotGame = false;
            gameRevealed = false;
            solvingMode = 0;

            if (cells != null) {
                for (int r = 0; r < rows; r++) {
                    for (int c = 0; c < cols; c++) {
                        // Each cell drops its tile image so it can be collected before the new
                        // sheet loads.
                        cells[r][c].image = null;
                    }
                }
            }

            System.gc();

            byte[] board;
            // afterPlayState 9 marks a slot game. The saved board is used, and play continues in
            // state 23.
            if (afterPlayState == 9) {
                board = slotBoards[saveSlot];
                afterPlayState = 23;
                slotGame = true;
            } else {
                // Reads every board of the selectedItem resource into puzzleBoards.
                readBoardFile(selectedItem);
                // From the difficulty list (menuState 8), each new game advances that difficulty's
                // counter, wrapping at the board count. With 50 boards, 49 becomes 0.
                if (menuState == 8) {
                    int max = puzzleBoards.length;
                    puzzleCount[selectedItem] = (byte) ((puzzleCount[selectedItem] + 1) % max);
                    saveSlot = puzzleCount[selectedItem];
                } else if (randomGame) {
                    // Random games pick any board of the file read above.
                    selectedItem = 0;
                    saveSlot = Math.abs(random.nextInt() % puzzleBoards.length);
                } else {
                    // Otherwise the counter is used as it is, without advancing.
                    saveSlot = puzzleCount[selectedItem];
                }
                board = puzzleBoards[saveSlot];
            }

            for (int i = 0; i < board.length; i++) {
                System.out.print(board[i] + ",");
                if (i % 9 == 0) {
                    System.out.println();
                }
            }

            // The board is always 9×9, with ten tile rows.
            tileRows = 10;
            cols = 9;
            rows = 9;

            // Each puzzle gets a new solver.
            solver = new Solver();
            solver.resize(3);
            solver.setLevel(9);

            boardImage = GameMIDlet.loadImage(boardImageNames[settings[5]]);
            // Theme 3 gives every cell frameCount 1, and the others give 0.
            int theme = settings[5] == 3 ? 1 : 0;

            // Cells are created once and then reused. Column comes before row in the constructor,
            // so cell.x is read as the column and cell.y as the row.
            if (cells == null) {
                cells = new Cell[cols][rows];
                for (int r = 0; r < rows; r++) {
                    for (int c = 0; c < cols; c++) {
                        cells[r][c] = new Cell(c, r, boardImage, boardImage.getWidth() / 8, boardImage.getHeight() / tileRows);
                        cells[r][c].frameCount = (byte) theme;
                    }
                }
            } else {
                for (int r = 0; r < rows; r++) {
                    for (int c = 0; c < cols; c++) {
                        // Reused cells are reset and given the new sheet.
                        cells[r][c].reset();
                        cells[r][c].image = boardImage;
                    }
                }
            }

            // Board entry mode starts empty: no solver values and no prefilled cells.
            if (afterPlayState != 29) {
                solver.setValues(board);
                // The solver's rating becomes difficulty, which is the timeLimits row used for the
                // bonus.
                difficulty = solver.trySolve();
                solver.refreshCells();
                // Only the chosen board is needed, so the other boards are released.
                puzzleBoards = null;
                System.gc();

                // Set prefilled cells
                for (int r = 0; r < rows; r++) {
                    // Every filled cell is marked given and added to activeCells for the intro
                    // animation.
                    for (int c = 0; c < cols; c++) {
                        int value = solver.getValue(r, c);
                        if (value != -1) {
                            Cell cell = cells[r][c];
                            cell.given = true;
                            cell.value = (byte) value;
                            activeCells.addElement(cell);
                        }
                    }
                }
            }

            for (int r = 0; r < cells.length; r++) {
                for (int c = 0; c < cells[0].length; c++) {
                    // Every cell, given or empty, gets randomize with the shared generator.
                    cells[r][c].randomize(random);
                }
            }

            cursorCol = 0;
            cursorRow = 0;

            backgroundImg = GameMIDlet.loadImage(themeNames[settings[5]]);
            highlightImage = GameMIDlet.loadImage(themeNames[settings[5]] + "r");
            post(9, null, -1, -1);
            post(0, "t1", -1, -1);
            System.gc();
        } catch (Throwable e) {
            // Catches any Throwable, out of memory included. The message is added to errorMessage
            // with '^' as a line break, and the game still moves to state 3.
            e.printStackTrace();
            errorMessage = errorMessage + e.getMessage() + "^.";
        }

        paintEnabled = true;
        // State 3 waits for the cells' animations to finish.
        state = 3;
    }

    /**
     * Loads the puzzle boards of a difficulty from a resource file.
     *
     * @param n Difficulty index
     */
    private final void readBoardFile(int n) {
        try {
            // The resource is named by the difficulty number alone, such as "/2".
            InputStream is = getClass().getResourceAsStream("/" + Integer.toString(n));
            DataInputStream input = new DataInputStream(is);
            // Format: a board count, then 81 bytes per board.
            int numberOfBoards = input.readInt();
            byte[][] boards = new byte[numberOfBoards][];
            int boardSize = 81;
            for (int i = 0; i < numberOfBoards; i++) {
                byte[] aBoard = new byte[boardSize];
                input.readFully(aBoard);
                boards[i] = aBoard;
            }
            // Set only after every board has been read. Any failure leaves puzzleBoards as it was.
            puzzleBoards = boards;
            input.close();
        } catch (Exception e) {}
    }

    private static final void loadSettings() {
        try {
            // Same layout that saveOptions writes: the settings bytes, the puzzleCount bytes, then
            // the saved-game flag as the last byte.
            byte[] data = GameMIDlet.loadRecord("GemdokuOPT", 1);
            if (data != null) {
                System.arraycopy(data, 0, settings, 0, settings.length);
                System.arraycopy(data, settings.length, puzzleCount, 0, puzzleCount.length);
                gameSaved = data[data.length - 1] == 1;
                // The stored volume is posted at once, the same way the options menu does it.
                post(32, null, settings[0], -1);
            }
        } catch (Exception ex) {
            System.out.println(ex);
        }

        if (hiscoreTable == null) {
            loadHiscores();
        }
    }

    /**
     * Saves the settings, the puzzle counters and the saved game flag.
     */
    static final void saveOptions() {
        try {
            // One byte per setting and per counter, plus the flag. The record is rewritten whole
            // every time.
            byte[] settingsData = new byte[settings.length + puzzleCount.length + 1];
            System.arraycopy(settings, 0, settingsData, 0, settings.length);
            System.arraycopy(puzzleCount, 0, settingsData, settings.length, puzzleCount.length);
            settingsData[settingsData.length - 1] = (byte) (gameSaved ? 1 : 0);
            for (int i = 0; i < settingsData.length; i++) {
                System.out.println("Opt " + i + " : " + settingsData[i]);
            }
            GameMIDlet.saveRecord("GemdokuOPT", settingsData, 1);
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            ex.printStackTrace();
        }
    }

    private final void loadSlots() {
        try {
            // Five entries, each an 8-byte time and 81 board bytes, 445 bytes in all, as saveSlots
            // writes them.
            byte[] data = GameMIDlet.loadRecord("GemdokuUSR", 1);
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            DataInputStream input = new DataInputStream(bytes);
            for (int i = 0; i < 5; i++) {
                byte[] boardData = new byte[81];
                slotTimes[i] = input.readLong();
                input.readFully(boardData);
                slotBoards[i] = boardData;
                // A time of 0 or less means an empty slot. -1 is the initial value.
                if (slotTimes[i] > 0L) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date(slotTimes[i]));
                    String dateStr = calendar.get(Calendar.DAY_OF_MONTH) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-"
                            + calendar.get(Calendar.YEAR);
                    slotStrings[i] = (i + 1) + ". " + dateStr;
                } else {
                    slotStrings[i] = (i + 1) + ". " + emptySlotText;
                }
            }
            input.close();
        } catch (Exception ex) {
            // Any read failure labels all five slots empty. Times and boards read before the
            // failure stay in place.
            for (int i = 0; i < 5; i++) {
                slotStrings[i] = (i + 1) + ". " + emptySlotText;
            }
        }
    }

    private final void saveSlots(int n) {
        try {
            // The current solver values become this slot's board. loadSlots reads 81 bytes per
            // slot back.
            byte[] curBoard = solver.getValues();
            slotBoards[n] = curBoard;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(bytes);
            // All five slots are rewritten each time. Failures are ignored.
            for (int i = 0; i < 5; i++) {
                output.writeLong(slotTimes[i]);
                output.write(slotBoards[i]);
            }
            output.close();
            GameMIDlet.saveRecord("GemdokuUSR", bytes.toByteArray(), 1);
        } catch (Exception ex) {}
    }

    /**
     * Pauses the game and shows the pause menu.
     */
    public final void pauseGame() {
        // Ignored while already paused, so resumeState keeps the game state instead of 24.
        if (state != 24) {
            resumeState = state;
            // The pause menu opens on resumeRow.
            pauseOptionsIndex = resumeRow;
            // menuState 10 makes stepIndex and drawMenuItems treat this menu as the pause menu.
            menuState = 10;
            state = 24;
            post(9, null, -1, -1);
        }
    }

    public final void showNotify() {}

    public final void hideNotify() {
        // The game pauses whenever the canvas is hidden.
        pauseGame();
    }

    //-------------------------------------------------------------------------
    // SAVE / LOAD GAME FUNCTIONS
    //-------------------------------------------------------------------------

    /**
     * Saves the current game state to storage.
     */
    private final void saveGame() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(bytes);

            // A pause during the celebration resumes on the stats screen, with the finished
            // difficulty restored.
            if (resumeState == 16 || resumeState == 11) {
                activeCells.removeAllElements();
                selectedItem = lastItem;
                resumeState = 10;
            }
            // A pause while a puzzle was loading or animating in resumes by loading it again in
            // state 25.
            if (resumeState == 3 || resumeState == 5 || resumeState == 4 || resumeState == 8 || resumeState == 20
                    || resumeState == 25) {
                resumeState = 25;
            }

            // loadGame reads these fields in exactly this order, so any change has to be made in
            // both methods.
            output.writeInt(blinkCounter);
            output.writeInt(resumeState);
            output.writeInt(afterPlayState);
            output.writeInt(totalScore);
            output.writeInt(shownScore);
            output.writeInt(delta);
            output.writeInt(bonusPoints);
            output.writeLong(elapsedMillis);
            output.writeInt(selectedItem);
            output.writeInt(lastItem);
            output.writeInt(saveSlot);
            output.writeBoolean(slotGame);
            output.writeInt(solvingMode);
            output.writeBoolean(gameRevealed);
            output.writeInt(pendingReload);

            // State 3 was mapped to 25 above, so the board section is always written. loadGame
            // keeps the same test.
            if (resumeState != 3) {
                output.writeInt(rows);
                output.writeInt(cols);
                // Cells are written with the first index outermost, the order loadGame reads them
                // in.
                for (int x = 0; x < cols; x++) {
                    for (int y = 0; y < rows; y++) {
                        cells[x][y].save(output);
                    }
                }
                output.writeInt(activeCells.size());
                for (int i = 0; i < activeCells.size(); i++) {
                    Cell cell = (Cell) activeCells.elementAt(i);
                    // Each prefilled cell is stored as its column, then its row.
                    output.writeShort(cell.x);
                    output.writeShort(cell.y);
                }
                output.writeInt(undoStack.size());
                // The undo stack is stored bottom first, so pushing the entries while reading
                // restores its order.
                for (int i = 0; i < undoStack.size(); i++) {
                    output.writeInt(((Integer) undoStack.elementAt(i)).intValue());
                }
                output.writeInt(cursorCol);
                output.writeInt(cursorRow);
                output.writeInt(blinkPhase);
                output.writeBoolean(roundActive);
                output.writeInt(countdownStep);
                output.writeInt(textX);
                output.writeInt(textY);
                output.writeInt(textSpeed);
                output.writeInt(textSpeedY);
                output.writeInt(selectedDigit);
                output.writeInt(extraState);
            }

            // writeUTF needs a string, so a missing name is saved as an empty one.
            if (savedName == null) {
                output.writeUTF("");
            } else {
                output.writeUTF(savedName);
            }

            output.close();
            GameMIDlet.saveRecord("GemdokuRES", bytes.toByteArray(), 1);
            // The flag is set only after the record has been written.
            gameSaved = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads a saved game from storage.
     * Restores all game state including board, timer, and undo stack.
     */
    private final void loadGame() {
        try {
            paintEnabled = false; // Stop painting while loading
            backgroundImg = null;
            boardImage = null;
            highlightImage = null;
            // Clears the history and list that the record fills again.
            undoStack.removeAllElements();
            activeCells.removeAllElements();
            // The cells drop their images before reading, to free memory for the reload.
            for (int x = 0; x < cols; x++) {
                for (int y = 0; y < rows; y++) {
                    cells[x][y].image = null;
                }
            }
            System.gc();

            byte[] data = GameMIDlet.loadRecord("GemdokuRES", 1);
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            DataInputStream input = new DataInputStream(bytes);

            blinkCounter = input.readInt();
            resumeState = input.readInt();
            afterPlayState = input.readInt();
            totalScore = input.readInt();
            shownScore = input.readInt();
            delta = input.readInt();
            bonusPoints = input.readInt();
            elapsedMillis = input.readLong();
            selectedItem = input.readInt();
            lastItem = input.readInt();
            saveSlot = input.readInt();
            slotGame = input.readBoolean();
            solvingMode = input.readInt();
            gameRevealed = input.readBoolean();
            pendingReload = input.readInt();

            // Same test as in saveGame.
            if (resumeState != 3) {
                rows = input.readInt();
                cols = input.readInt();
                // The grid is rebuilt from the record, and the solver gets each restored value.
                cells = new Cell[cols][rows];
                solver.resetAll();
                for (int x = 0; x < cols; x++) {
                    for (int y = 0; y < rows; y++) {
                        Cell cell = new Cell(input);
                        cells[x][y] = cell;
                        solver.assignAt(x, y, cell.value);
                    }
                }
                int count = input.readInt();
                for (int i = 0; i < count; i++) {
                    short first = input.readShort();
                    short second = input.readShort();
                    // Saved as the cell's x (column), then its y (row).
                    Cell cell = cells[second][first];
                    activeCells.addElement(cell);
                }
                int undoCount = input.readInt();
                for (int i = 0; i < undoCount; i++) {
                    int move = input.readInt();
                    // Pushed in stored order, which is bottom first.
                    undoStack.push(new Integer(move));
                }
                cursorCol = input.readInt();
                cursorRow = input.readInt();
                blinkPhase = input.readInt();
                roundActive = input.readBoolean();
                countdownStep = input.readInt();
                textX = input.readInt();
                textY = input.readInt();
                textSpeed = input.readInt();
                textSpeedY = input.readInt();
                selectedDigit = input.readInt();
                extraState = input.readInt();
            }

            savedName = input.readUTF();
            input.close();

            // resumeState 3 restarts the puzzle. Otherwise the theme images load, and every
            // restored cell gets the tile sheet.
            if (resumeState == 3) {
                afterPlayState = 23;
                state = 25;
            } else {
                boardImage = GameMIDlet.loadImage(boardImageNames[settings[5]]);
                backgroundImg = GameMIDlet.loadImage(themeNames[settings[5]]);
                highlightImage = GameMIDlet.loadImage(themeNames[settings[5]] + "r");
                for (int x = 0; x < cols; x++) {
                    for (int y = 0; y < rows; y++) {
                        cells[x][y].setImage(boardImage, boardImage.getWidth() / 8, boardImage.getHeight() / tileRows);
                    }
                }
            }
        } catch (Exception ex) {
            // A failure is printed and leaves whatever was read so far. Painting is switched back
            // on either way.
            ex.printStackTrace();
        }

        paintEnabled = true;
    }

    /**
     * Loads the texts of a language file; each line holds a key and its value.
     * @param languageFile Language file to load
     */
    public final void loadLanguage(String languageFile) {
        Hashtable texts = new Hashtable();
        // languageFile is used as a resource path exactly as given.
        InputStream stream = getClass().getResourceAsStream(languageFile);
        char[] buffer = new char[1024];

        try {
            String line;
            while ((line = GameMIDlet.readLine(stream, buffer)) != null) {
                int space = line.indexOf(" ", 0);
                // The key is everything before the first space and the value everything after it,
                // upper-cased. "pressany Press any key" maps pressany to "PRESS ANY KEY".
                texts.put(line.substring(0, space).trim(), line.substring(space + 1).toUpperCase());
            }
            stream.close();
        } catch (IOException ex) {}

        // Keys holding lists are split on commas by getList.
        menuStrings = getList(texts, "menu");
        playStrings = getList(texts, "play");
        difficultyStrings = getList(texts, "difficulty");
        levelLabels = getList(texts, "labels");
        music = getList(texts, "demo");
        helpText = (String) texts.get("helptext");
        creditsText = (String) texts.get("credits");
        scoringLabels = getList(texts, "scoring");
        deleteText = (String) texts.get("delete");
        timeLabel = (String) texts.get("time");
        keyLabel = (String) texts.get("key");
        congratulationsText = (String) texts.get("congratulations");
        pausedText = (String) texts.get("paused");
        pressAnyText = (String) texts.get("pressany");
        onOffStrings = getList(texts, "onoff");
        savingText = (String) texts.get("saving");
        gameoverText = (String) texts.get("gameover");
        chooseSlotText = (String) texts.get("chooseslot");
        playNowText = (String) texts.get("playnow");
        slotStrings = getList(texts, "slots");
        emptySlotText = (String) texts.get("empty");
        optionsStrings = getList(texts, "options");
        pauseOptions = getList(texts, "pauseoptions");
        languageNames = getList(texts, "language");
        hintsStrings = getList(texts, "hints");
        backgroundStrings = getList(texts, "styles");
        solveStrings = getList(texts, "solving");
        volumeStrings = getList(texts, "volume");
        hiscoresTitle = (String) texts.get("hiscores");
        keyboardRows = getList(texts, "hiscorechars");
        // The slot labels are built from the saved slots in the new language.
        loadSlots();
    }

    /**
     * Splits the comma separated value of a language key.
     *
     * @param texts Language Hashtable
     * @param key Key
     * @return Array of strings for that key
     */
    public static final String[] getList(Hashtable texts, String key) {
        // No trimming is done, so spaces after commas stay in the entries.
        return splitCsv((String) texts.get(key));
    }

    public static final String[] splitCsv(String s) {
        // One part per comma plus one, so "en,de,fr" gives three parts.
        int count = 1;
        for (int pos = 0; (pos = s.indexOf(',', pos)) != -1; pos++) {
            count++;
        }
        String[] parts = new String[count];
        int start = 0;
        for (int i = 0; i < count; i++) {
            int end = s.indexOf(',', start);
            // When no further comma is found, the part runs to the end of the string.
            if (end <= 0) {
                end = s.length();
            }
            parts[i] = s.substring(start, end);
            // Skips over the comma.
            start = end + 1;
        }
        return parts;
    }
}
