package puzzle;

/**
 * A <code>Puzzle</code> object that represents a row in the solver.
 * @see Puzzle
 * @see Unit
 */
class RowUnit extends Unit {
    private final Solver solver;

    RowUnit(Solver solver, Solver cands, String label, int index, boolean verbose) {
        super(cands, label, index, verbose);
        this.solver = solver;
    }

    protected final int cellAt(int unitIndex, int index) {
        // Position index in row unitIndex maps to cell size * unitIndex + index.
        return solver.index(unitIndex, index);
    }

}
