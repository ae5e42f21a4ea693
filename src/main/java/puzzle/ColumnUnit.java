package puzzle;

/**
 * A <code>Puzzle</code> object that represents a column in the solver.
 * @see Puzzle
 * @see Unit
 */
class ColumnUnit extends Unit {
    private final Solver solver;

    ColumnUnit(Solver solver, Solver cands, String label, int index, boolean verbose) {
        super(cands, label, index, verbose);
        this.solver = solver;
    }

    protected final int cellAt(int unitIndex, int index) {
        // Arguments are swapped relative to RowUnit: the unit index is the column and index runs
        // down the rows.
        return solver.index(index, unitIndex);
    }
}
