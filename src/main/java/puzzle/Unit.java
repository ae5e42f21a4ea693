package puzzle;

/**
 * The abstract base class for a unit of the puzzle. A <code>Unit</code> object represents a row, a column, or a box.
 */
public abstract class Unit extends AbstractPuzzle {
    /**
     * The cands argument from the subclasses; reads and updates of candidates go through it.
     */
    private final Solver solver;
    private final String label;
    private final int unitIndex;
    private final boolean verbose;
    /**
     * Initializes a new instance of the <code>Unit</code> class using the specified parameters.
     * @param solver the <code>Solver</code> object used by the <code>Unit</code>
     * @param label the name of the <code>Unit</code> used in debugging
     * @param unitIndex the index of the <code>Unit</code>
     * @param verbose <code>true</code> to provide more output in debugging; otherwise <code>false</code>
     */
    protected Unit(Solver solver, String label, int unitIndex, boolean verbose) {
        this.solver = solver;
        this.label = label;
        this.unitIndex = unitIndex;
        this.verbose = verbose;
    }
/** Gets the size of the <code>Unit</code>. */
public final int size() {
    // Rows, columns and boxes all hold size cells.
    return solver.getSize();
}

/**
 * Gets the <code>Solver</code> index for the specified index.
 * @param unitIndex the index of the <code>Unit</code>
 * @param index the index within the <code>Unit</code>
 * @return the cell index
 */
protected abstract int cellAt(int unitIndex, int index);

/**
 * index is a position from 0 to size - 1 in this unit; value is 0-based.
 */
public final boolean allows(int index, int value) {
    return solver.hasCandidate(cellAt(unitIndex, index), value);
}

/**
 * Adds or removes the specified value as a candidate at the specified <code>index</code>, then derives
 * the cell's value if only one candidate remains.<br/>
 * @param index the index within the <code>Unit</code>
 * @param value the value
 * @param support <code>true</code> to add the candidate; <code>false</code> to remove it
 * @return <code>true</code> if an inconsistency is found; otherwise <code>false</code>
 */
public final boolean restrict(int index, int value, boolean support) {
    int cell = cellAt(unitIndex, index);
    // The log shows the value 1-based.
    if (verbose) Solver.log.println(label + ": value = " + (value + 1) + " cell = " + solver.cellName(cell));
		
    // Update the candidate mask for this cell
    solver.updateCandidate(cell, value, support);

    // Fill in a cell if you can
    return solver.fillIfSingle(cell, label);
}

public final int forwardMask(int index) {
    // Same bits as AbstractPuzzle's loop, since allows tests this mask, but read in one step.
    return solver.getCandidates(cellAt(unitIndex, index));
}

}
