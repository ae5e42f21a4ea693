package puzzle;

/**
 * A <code>Puzzle</code> object that represents a box in the solver.
 * @see Puzzle
 * @see Unit
 */
class BoxUnit extends Unit {
    private final Solver solver;

    BoxUnit(Solver solver, Solver cands, String label, int unitIndex, boolean verbose) {
        super(cands, label, unitIndex, verbose);
        this.solver = solver;
    }

    protected final int cellAt(int unitIndex, int index) {
        // Box numbering and the position order inside a box come from Solver.boxIndex.
        return solver.boxIndexOf(solver, unitIndex, index);
    }
}
