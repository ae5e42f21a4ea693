package puzzle;

import java.io.PrintStream;

/**
 * Provides a solver for Sudoku puzzles.
 * Each cell has a candidate mask in which bit <code>v</code> is set while the value <code>v + 1</code>
 * is still possible for that cell; cells are indexed as <code>row * size + col</code>.
 */

public class Solver {
    /** Determines whether to emit debug output. */
    public static boolean debug = false;

    /** Specifies the location for debug output. */    
    public static PrintStream log = System.out;

    /** The current level of search. */
    private int level;

    /** The strategy stage currently being run. */
    private int stage;

    /** Indicates the maximum stage reached. */    
    public int maxStage;

    /** 
     * An integer value with all of the possible candidate values set.
     */
    public int allMask;

    /** The height of each box (in cells). */    
    private int blockSize;

    /** The number of cells in a row, column or box. */    
    private int size;

    /** The total number of cells in the puzzle. */
    private int cellCount;

    /**
     * The first cell marked since the dirty flags were last cleared, or -1.
     */
    private int pendingCell;

    /**
     * Cells set by the caller through assign; refreshCells keeps these and clears the rest.
     */
    private boolean[] isSet;
    private boolean[] dirty;
    /**
     * Holds a 0-based value per cell, or -1 for an empty cell.
     */
    private byte[] values;

    /**
     * The list of candidates.
     */

    private int[] candidates;

    private Area[] rows;
    private Area[] cols;
    private Area[] boxes;

    /**
     * Initializes a new instance of the <code>Solver</code> class with the specified block size.
     * An example <code>blockSize</code>  = 3. <br/>
     * @param blockSize the block size
     */
    public Solver(int blockSize) {
        // Level 1 limits runStage to stages 0 and 1, single-value and single-location elimination.
        level = 1;
        this.blockSize = blockSize;
        allocate();
        resetAll();
    }

    /** Initializes a new instance of the <code>Solver</code> class with default settings. */
    public Solver() {
        this(3);
    }

    /**
     * Resizes the puzzle to a new size.
     * @param blockSize the new block size
     */
    public final void resize(int blockSize) {
        this.blockSize = blockSize;

        // Arrays must be reallocated before resetAll, which loops over the new cellCount; all
        // earlier values are lost.
        allocate();
        resetAll();
    }

    private void allocate() {
        // With blockSize 3: size 9, cellCount 81, allMask 0x1FF (bits 0 to 8). Candidate and
        // position masks are ints, so size must stay below 32, which means blockSize at most 5.
        size = blockSize * blockSize;
        cellCount = size * size;

        allMask = (1 << size) - 1;

        isSet = new boolean[cellCount];
        dirty = new boolean[cellCount];

        values = new byte[cellCount];

        candidates = new int[cellCount];

        rows = new Area[size];
        cols = new Area[size];
        boxes = new Area[size];

        // all spans every row or column; row i is the single row i across all columns.
        Range all = new Range(0, size - 1);
        for (int i = 0; i < size; i++) {
            Range line = new Range(i, i);
            
            rows[i] = new Area(line, all);
            cols[i] = new Area(all, line);
        }

        // Boxes are numbered row-major, the same order boxIndex uses. With blockSize 3, box 5
        // covers rows 3 to 5 and columns 6 to 8.
        int box = 0;
        for (int i = 0; i < size; i += blockSize) {
            Range boxRows = new Range(i, i + blockSize - 1);
            for (int j = 0; j < size; j += blockSize) {
                Range boxCols = new Range(j, j + blockSize - 1);
                boxes[box++] = new Area(boxRows, boxCols);
            }
        }
    }

    /**
     * Sets the values of the cells based on the values passed.
     * @param values the array
     */
    public final void setValues(byte[] values) {
        // Each entry is a 0-based value or -1 for empty; any other entry marks its cell as set. A
        // shorter array leaves the remaining cells untouched, and a longer one throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < values.length; i++)
            assign(i, values[i]);
    }

    /**
     * Gets a copy of the array of values of the cells.
     * @return the array
     */
    public final byte[] getValues() {
        byte[] newArray = new byte[values.length];
        System.arraycopy(values, 0, newArray, 0, values.length);
        return newArray;
    }

    /**
     * Tests whether the specified cell index is set.
     * @param index the cell index
     * @return <code>true</code> if the cell is set; otherwise <code>false</code>
     */
    public final boolean isSetAt(int index) {
        return isSet[index];
    }

    /**
     * Sets the status of a cell.
     * @param index the cell index
     * @param set <code>true</code> to set the cell; otherwise <code>false</code>
     */
    public final void setIsSet(int index, boolean set) {
        isSet[index] = set;
    }

    /**
     * Marks whether the specified cell index has been derived since the flags were last cleared.
     * @param index the cell index
     * @param dirty the new flag
     */
    public final void setDirty(int index, boolean dirty) {
        // Any call records the first index touched since the last clear, including calls with
        // false such as those from clearCell.
        if (pendingCell == -1) 
            pendingCell = index; 
        this.dirty[index] = dirty;
    }

    /** Clears all of the dirty bits. */
    public final void clearDirty() {
        // Skips the scan when no cell was touched since the last clear.
        if (pendingCell != -1) {
            for (int i = 0; i < dirty.length; i++)
                if (dirty[i]) 
                    dirty[i] = false;
            pendingCell = -1;
        }
    }

    /**
     * Propagates constraints until a cell is marked.
     * @return the index of the first marked cell, or -1 if there is none
     */
    public final int propagate() {
        int index = -1;

        // clearDirty must follow refreshCells, because clearCell sets pendingCell through
        // setDirty.
        refreshCells();
        clearDirty();
        while (index == -1) {
            Outcome outcome = runStage();
            // A contradiction and a stall both return -1, so callers cannot tell them apart from
            // the result.
            if (outcome.contradiction)
                return -1;

            if (!outcome.progress)
                return -1;

            // pendingCell is set when fillIfSingle derives a value during the stage; otherwise
            // stages repeat.
            index = pendingCell;
        }
        return index;
    }

    /**
     * Gets the value of the cell at the specified cell index.
     * @param index the cell index
     * @return the value; otherwise -1
     */
    public final int getValueAt(int index) {
        return values[index];
    }

    /**
     * Tests whether the specified cell index has a defined value.
     * @param index the cell index
     * @return <code>true</code> if the cell has a defined value; otherwise <code>false</code>
     */
    public final boolean hasValue(int index) {
        return getValueAt(index) != -1;
    }

    /**
     * Sets the value of the cell at the specified cell index.
     * @param index the cell index
     * @param value the value
     */
    public final void storeValue(int index, int value) {
        // Narrowed to byte; values fit because size stays below 32.
        values[index] = (byte)value;
    }

    /**
     * Sets the value of the cell at the specified cell index.
     * @param index the cell index
     * @param value the value
     */
    public final void assign(int index, int value) {
        storeValue(index, value);
        // -1 reopens every candidate; any other value leaves that single candidate.
        setCandidateMask(index, value == -1 ? allMask : Bits.bit(value));
        setIsSet(index, value != -1);
        setDirty(index, false);
    }

    /**
     * Gets the value of the cell at the specified row and column.
     * @param row the row
     * @param col the column
     * @return the value
     */
    public final int getValue(int row, int col) {
        return values[index(row, col)];
    }

    /**
     * Sets the value of the cell at the specified row and column.
     * @param row the row
     * @param col the column 
     * @param value the value
     */
    public final void assignAt(int row, int col, int value) {
        assign(index(row, col), value);
    }

    /**
     * Tests whether the specified cell index allows the specified value as a candidate.
     * @param index the cell index
     * @param value the value
     * @return <code>true</code> if the cell allows the specified value as a candidate; otherwise <code>false</code>
     */
    public final boolean hasCandidate(int index, int value) {
        return Bits.has(candidates[index], value);
    }

    /**
     * Removes the specified value as a candidate from the specified cell index.
     * @param index the cell index
     * @param value the value
     */
    public final void removeCandidate(int index, int value) {
        candidates[index] = Bits.without(candidates[index], Bits.bit(value));
    }

    /**
     * Adds the specified value as a candidate to the specified cell index.
     * @param index the cell index
     * @param value the value
     */
    public final void addCandidate(int index, int value) {
        candidates[index] = Bits.union(candidates[index], Bits.bit(value));
    }

    /**
     * Adds the specified value as a candidate to the specified cell index if <code>support</code> is <code>true</code>;
     * otherwise it removes the candidate.
     * @param index the cell index
     * @param value the value
     * @param support whether to add the candidate
     */
    public final void updateCandidate(int index, int value, boolean support) {
        if (!support) removeCandidate(index, value);
        else addCandidate(index, value);
    }

    /**
     * Gets the number of candidates at the specified cell index.
     * @param index the cell index
     * @return the number of candidates
     */
    public final int candidateCount(int index) {
        return Bits.bitCount(getCandidates(index));
    }

    /**
     * Gets an integer value where each bit represents whether the specified value is a candidate for 
     * a cell, so bit 0 means that a cell can accomodate the value "1".
     * @param index the cell index
     * @return the mask
     */
    public final int getCandidates(int index) {
        return candidates[index];
    }

    /**
     * Sets an integer value where each bit represents whether the specified value is a candidate for 
     * a cell, so bit 0 means that a cell can accomodate the value "1".
     * @param index the cell index
     * @param value the mask
     */
    public final void setCandidateMask(int index, int value) {
        candidates[index] = value;
    }

    /**
     * Gets the current search level.
     * @return the level
     */
    public final int getLevel() {
        return level;
    }

    /**
     * Sets the current search level.
     * @param value the level
     */
    public final void setLevel(int value) {
        level = value;
    }

    /**
     * Tests whether the puzzle is solvable and returns the maximum stage reached.
     * @return the maximum stage reached, or else -1 if the puzzle cannot be solved
     */
    public final int trySolve() {
        maxStage = -1;
        int orgLevel = level;

        refreshCells();
        // Level 9 is the highest stage in runStage, so every stage runs, with subset depths up to
        // 4. The caller's level is restored afterwards.
        setLevel(9);
        solve();
        setLevel(orgLevel);

        // Derived values stay in values after the call. maxStage counts only when every cell ended
        // with a value.
        return isComplete() ? maxStage : -1;
    }

    /**
     * Resets a cell to empty with every value possible again.
     */
    private void clearCell(int index) {
        setDirty(index, false);
        setIsSet(index, false);
        storeValue(index, -1);
        setCandidateMask(index, allMask);
    }

    /** Clears all the cells, reset to unfixed state. */    
    public final void resetAll() {
        for (int i = 0; i < cellCount; i++)
            clearCell(i);
    }

    /**
     * Tests whether all cells have defined values.
     * @return <code>true</code> if the puzzle is complete; otherwise <code>false</code>
     */
    public final boolean isComplete() {
        for (int i = 0; i < cellCount; i++) {
            if (!hasValue(i))
                return false;
        }

        return true;
    }

    /**
     * Clears all cells except those which were set by the user.
     */
    public final void refreshCells() {
        // Drops every derived value and candidate removal; set cells keep their value and
        // single-bit mask.
        for (int i = 0; i < cellCount; i++) {
            if (!isSetAt(i))
                clearCell(i);
        }
    }

    /**
     * Solves all possible plays in the puzzle.
     */
    public final void solve() {
        if (debug) log.println("Solving...");

        refreshCells();
        search();
    }

    /**
     * Gets the dimension of the board.
     * @return the size.
     */
    public final int getSize() {
        return size;
    }

    /**
     * Gets the index for the specified row and column.
     * @param row the row
     * @param col the column
     * @return the index
     */
    public final int index(int row, int col) {
        return size * row + col;
    }

    /**
     * Gets the row for the specified index.
     * @param index the cell index
     * @return the row
     */
    public final int rowOf(int index) {
        return index / size;
    }

    /**
     * Gets the column for the specified index.
     * @param index the cell index
     * @return the column
     */
    public final int colOf(int index) {
        return index % size;
    }

    /**
     * Gets the cell index of the specified cell within the specified box.
     * @param box the box
     * @param cell the cell within the box
     * @return the cell index
     */
    private int boxIndex(int box, int cell) {
        // Box row band, then row inside the box, then column band, then column inside the box.
        // With blockSize 3, box 5 cell 4 gives 27 + 9 + 6 + 1 = 43, which is row 4, column 7.
        return blockSize * size * (box / blockSize) + size * (cell / blockSize) + blockSize * (box % blockSize) + cell % blockSize;
    }

    /**
     * Gets the name of the specified index.
     * @param index the cell index
     * @return the name
     */
    public final String cellName(int index) {
        StringBuffer sb = new StringBuffer();
        // Shown 1-based, so cell 0 prints "(1, 1)".
        sb.append("(").append(rowOf(index) + 1).append(", ").append(colOf(index) + 1).append(")");
        return sb.toString();
    }

    /**
     * Derives the value for the specified cell index if it is the only remaining candidate.
     * @param index the cell index
     * @param name the name of the step
     * @return <code>true</code> if contradictory, otherwise <code>false</code>
     */
    public final boolean fillIfSingle(int index, String name) {
        // Runs on every candidate change, so maxStage ends as the highest stage that removed a
        // candidate.
        maxStage = Math.max(maxStage, stage);

        // Holds the candidate count. Zero means no value fits; one fixes the value, which is
        // stored with isSet left false, so refreshCells discards it.
        int count = candidateCount(index);

        if (count == 0) return true;     // Contradiction
        if (count == 1) {
            int v = Bits.lowestBit(getCandidates(index));

            if (debug) log.println("Derived value " + (v + 1) + " for cell = " + cellName(index) + " by " + name);

            storeValue(index, v);
            // The first cell marked after clearDirty becomes pendingCell, which propagate returns.
            setDirty(index, true);
        }
        return false;
    }

    /**
     * Values still possible in a outside b are kept. Any other value in a can only lie in the
     * intersection with b, so it is removed from the cells of b outside a.
     */
    private Outcome crossCheck(Area a, Area b, int depth) {
        Outcome outcome;

        boolean progress = false;
        // Pairs that share no cell, such as a box and a row that misses it, return NONE.
        if (a.overlaps(b)) {
            // Mask of the candidates of the cells of a outside of b
            int excl = 0;
            for (int i = a.rows.low; i <= a.rows.high; i++) {
                for (int j = a.cols.low; j <= a.cols.high; j++) {
                    if (!b.contains(i, j))
                        excl = Bits.union(excl, getCandidates(index(i, j)));
                }
            }
            
            // Below blockSize, a value is removed only if at most depth cells of the intersection
            // allow it. With blockSize 3 and depth 2, a value open in all three shared cells
            // stays. At depth 3 or more this adds nothing.
            if (depth < blockSize) {
                Area c = a.intersect(b);
                int mask = 0;
                // Also keep values with more than depth candidate cells in the intersection
                for (int val = 0; val < size; val++) {
                    int ways = 0;
                    for (int i = c.rows.low; i <= c.rows.high; i++) {
                        for (int j = c.cols.low; j <= c.cols.high; j++) {
                            if (hasCandidate(index(i, j), val))
                                ways++;
                        }
                    }
                    if (ways > depth)
                        mask = Bits.union(mask, Bits.bit(val));
                }
                excl = Bits.union(excl, mask);
            }

            // Restrict the cells of b outside of a to the kept values
            int fix = 0;
            for (int i = b.rows.low; i <= b.rows.high; i++) {
                for (int j = b.cols.low; j <= b.cols.high; j++) {
                    if (!a.contains(i, j)) {
                        int index = index(i, j);
                        int oldMask = getCandidates(index);
                        int newMask = Bits.intersect(oldMask, excl);

                        if (newMask != oldMask) {
                            // fix gathers the removed values only for the debug line.
                            fix = Bits.union(fix, Bits.without(oldMask, newMask));
                            setCandidateMask(index, newMask);

                            // Fill in a cell if you can
                            if (fillIfSingle(index, "cross check on " + a + " " + b))
                                return Outcome.CONTRADICTION;

                            progress = true;
                        }
                    }
                }
            }

            if ( debug && progress) 
                log.println("cross check elimination, level " + depth + ", on " + a + " " + b + " eliminated: " + Bits.toSetString(fix));
        }

        outcome = progress ? Outcome.PROGRESS : Outcome.NONE;
        return outcome;
    }

    /**
     * Both directions run: values confined to the shared cells within the box leave the rest of
     * the line, and vice versa.
     */
    private Outcome crossCheckPair(Area a, Area b, int depth) {
        Outcome outcome;
        boolean progress = false;
        outcome = crossCheck(a, b, depth);
        if (outcome.contradiction)
            return outcome;
        if (outcome.progress) 
            progress = true;

        outcome = crossCheck(b, a, depth);
        if (outcome.contradiction)
            return outcome;
        if (outcome.progress) 
            progress = true;

        outcome = progress ? Outcome.PROGRESS : Outcome.NONE;
        return outcome;
    }

    private Outcome crossCheckAll(int depth) {
        Outcome outcome;

        boolean progress = false;
        // Each box meets blockSize rows and blockSize columns; every other pairing stops at the
        // overlap test.
        for (int i = 0; i < boxes.length; i++) {
            Area box = boxes[i];

            for (int j = 0; j < rows.length; j++) {
                outcome = crossCheckPair(box, rows[j], depth);
                if (outcome.contradiction)
                    return outcome;
                if (outcome.progress) 
                    progress = true;
            }
            for (int j = 0; j < cols.length; j++) {
                outcome = crossCheckPair(box, cols[j], depth);
                if (outcome.contradiction)
                    return outcome;
                if (outcome.progress) 
                    progress = true;
            }
        }

        outcome = progress ? Outcome.PROGRESS : Outcome.NONE;
        return outcome;
    }

    private Outcome scanRows(int depth, boolean transpose, String step) {
        Outcome outcome;

        boolean progress = false;
        for (int i = 0; i < size; i++) {
            // Per-cell logging is off at depth 1, where most removals happen.
            Puzzle p = new RowUnit(this, this, step + "elimination, level " + depth + ", row " + (i+1), i, depth != 1 && debug);

            outcome = runSubsets(p, depth, transpose);

            if (outcome.contradiction)
                return outcome;
            if (outcome.progress) 
                progress = true;
        }

        outcome = progress ? Outcome.PROGRESS : Outcome.NONE;
        return outcome;
    }

    private Outcome scanCols(int depth, boolean transpose, String step) {
        Outcome outcome;

        boolean progress = false;
        for (int col = 0; col < size; col++) {
            Puzzle p = new ColumnUnit(this, this, step + "elimination, level " + depth + ", col " + (col+1), col, depth != 1 && debug);

            outcome = runSubsets(p, depth, transpose);

            if (outcome.contradiction)
                return outcome;
            if (outcome.progress) 
                progress = true;
        }

        outcome = progress ? Outcome.PROGRESS : Outcome.NONE;
        return outcome;
    }

    private Outcome scanBoxes(int depth, boolean transpose, String step) {
        Outcome outcome;

        boolean progress = false;
        for (int box = 0; box < size; box++) {
            Puzzle p = new BoxUnit(this, this, step + "elimination, level " + depth + ", box " + (box+1), box, depth != 1 && debug);

            outcome = runSubsets(p, depth, transpose);

            if (outcome.contradiction)
                return outcome;
            if (outcome.progress) 
                progress = true;
        }

        outcome = progress ? Outcome.PROGRESS : Outcome.NONE;
        return outcome;
    }

    protected final Outcome scanUnits(int depth, boolean transpose) {
        Outcome outcome;

        boolean progress = false;
        // Without transpose, subsets are of cells whose values are confined; with it, subsets are
        // of values whose cells are confined.
        String step = transpose ? "loc'n " : "value ";

        // Subset elimination at the given depth over rows, columns and boxes
        outcome = scanRows(depth, transpose, step);
        if (outcome.contradiction)
            return outcome;
        if (outcome.progress) 
            progress = true;

        outcome = scanCols(depth, transpose, step);
        if (outcome.contradiction)
            return outcome;
        if (outcome.progress) 
            progress = true;

        outcome = scanBoxes(depth, transpose, step);
        if (outcome.contradiction)
            return outcome;
        if (outcome.progress) 
            progress = true;

        outcome = progress ? Outcome.PROGRESS : Outcome.NONE;
        return outcome;
    }

    /**
     * Runs the elimination stages up to the current level, stopping at the first one with an outcome.
     */
    protected final Outcome runStage() {
        int index = 0;

        // A complete board reports NONE so search and propagate stop.
        if (isComplete()) {
            return Outcome.NONE;
        }
        // The loop variable shadows the field. Stages run from 0 each time and return at the first
        // that changes or contradicts, so cheaper stages are retried first.
        for (int level = 0; level <= getLevel(); level++) {
            stage = level;

            switch (level) {
                case 2:
                    // Cross check boxes against rows and columns
                    Outcome outcome = crossCheckAll(2);
                    if (outcome != Outcome.NONE)
                        return outcome;
                    break;
                case 5:
                    // Cross check boxes against rows and columns at depth 3
                    outcome = crossCheckAll(3);
                    if (outcome != Outcome.NONE)
                        return outcome;
                    break;
                default:
                    // index counts only the default stages. Stages 0 and 1 give depth 1 without
                    // and with transpose, 3 and 4 give depth 2, 6 and 7 depth 3, and 8 and 9 depth
                    // 4.
                    outcome = scanUnits(index / 2 + 1, index % 2 != 0);
                    if (outcome != Outcome.NONE)
                        return outcome;
                    index++;
                    break;
            }
        }
        return Outcome.NONE;
    }

    /**
     * Runs the elimination stages until no more progress is made.
     * @return the contradiction if one was found; otherwise whether progress was made
     */
    public final Outcome search() {
        boolean progress = false;

        while (true) {
            // Each pass restarts at stage 0; the loop ends on a pass with no change.
            Outcome outcome = runStage();
            if (outcome.contradiction)
                return outcome;
            if (outcome.progress) 
                progress = true;
            else 
                break;
        }
        // Resets pendingCell so a later propagate starts unmarked.
        clearDirty();
        return progress ? Outcome.PROGRESS : Outcome.NONE;
    }

    /**
     * Finds a subset of the specified puzzle and level.
     * @param puzzle the puzzle
     * @param level the level
     * @param transpose whether to transpose the puzzle
     */
    protected final Outcome runSubsets(Puzzle puzzle, int level, boolean transpose) {
        return findSubsets(puzzle, level, transpose);
    }

    /**
     * Finds a subset of the specified puzzle and level.
     * @param puzzle the puzzle
     * @param level the level
     * @param transpose whether to transpose the puzzle
     */
    public static final Outcome findSubsets(Puzzle puzzle, int level, boolean transpose) {
        return findSubset(puzzle, 0, level, 0, 0, 0, transpose);
    }

    /**
     * locations holds the chosen positions (or values when transposed). accomodates is the union
     * of what they allow, and count is how many were chosen.
     */
    private static Outcome findSubset(Puzzle puzzle, int index, int level, int count, int locations, int accomodates, boolean transpose) {
        Outcome outcome;

        // Prune if locations with a value are already too many OR if values that can go into locations are too many
        int nValues = Bits.bitCount(accomodates);

        // Both count and the union only grow with deeper recursion, so once either exceeds level
        // no subset below can match.
        if (nValues > level || count > level) 
            return Outcome.NONE;

        // If we found a subset of exactly this size...
        if (count == nValues && count == level) {
            // Knock values in accomodates out of all non-locations
            // (or knock locations out of all non-values)
            int[] vals = Bits.toIndices(accomodates);
            boolean progress = false;
            
            for (int i = 0; i < puzzle.size(); i++) {
                if (Bits.has(locations, i)) 
                    continue;

                // Without transpose, the subset values are removed from every other position. With
                // transpose, each subset cell loses every value outside the subset.
                if (!transpose) {
                    // Value -> which cell to drop them from
                    for (int j = 0; j < vals.length; j++)
                        if (puzzle.allows(i, vals[j]))
                            // Remove all values from non-exclusive location
                            if (puzzle.restrict(i, vals[j], false))
                                return Outcome.CONTRADICTION;
                            else
                                progress = true;
                } else {
                    // Cell -> values possible for that cell
                    for (int j = 0; j < vals.length; j++)
                        if (puzzle.allows(vals[j], i))
                            // Remove all values from non-exclusive location
                            if (puzzle.restrict(vals[j], i, false))
                                return Outcome.CONTRADICTION;
                            else
                                progress = true;
                }
            }
            if (debug && level != 1 && progress) 
                log.println("(Subset" + (transpose ? " values" : " locations") + " were: " + Bits.toSetString(locations) + ")");

            outcome = progress ? Outcome.PROGRESS : Outcome.NONE;
            return outcome;
        }

        // Increase # of exclusive locations and values for those locations
        boolean progress = false;
        // Positions are added in increasing order, so each combination is visited once. With size
        // 9 and level 4 that is 126 sets.
        for (int i = index; i < puzzle.size(); i++) {
            // Recurse through all possible combinations, adding up
            // accomodates and locations as we go
            int addMask = !transpose ? puzzle.forwardMask(i) : puzzle.backwardMask(i);
            // Masks are read at call time, so later combinations see removals made by earlier
            // matches; the search continues after a match.
            outcome = findSubset(puzzle, i + 1, level, count + 1, Bits.union(locations, Bits.bit(i)), Bits.union(accomodates, addMask), transpose);

            if (outcome.contradiction)
                return outcome;
            if (outcome.progress) 
                progress = true;

        }
        outcome = progress ? Outcome.PROGRESS : Outcome.NONE;
        return outcome;
    }

    /**
     * Lets BoxUnit reach the private boxIndex of the given solver.
     */
    static final int boxIndexOf(Solver cands, int box, int cell) {
        return cands.boxIndex(box, cell);
    }
}
