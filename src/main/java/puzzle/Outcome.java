package puzzle;

/**
 * Represents the result of running an iteration when searching for a solution.
 */
public class Outcome {
    /**
     * Represents no known progress and no known contradiction.
     */
    public static final Outcome NONE = new Outcome(false, false);
    /**
     * Represents progress.
     */
    public static final Outcome PROGRESS = new Outcome(true, false);
    /**
     * Represents a known contradiction.
     */
    public static final Outcome CONTRADICTION = new Outcome(false, true);
    
    /**
     * Indicates whether progress was made.
     */
    public final boolean progress;
    /**
     * Indicates whether a contradiction was found.
     */
    public final boolean contradiction;

    /**
     * Initializes a new instance of the <code>Outcome</code> class using the specified parameters.
     * @param progress <code>true</code> to indicate that there has been progress; otherwise, <code>false</code>
     * @param contradiction <code>true</code> to indicate that a contradiction has been found; otherwise, <code>false</code>
     */
    public Outcome(boolean progress, boolean contradiction) {
        // Solver.runStage compares outcomes with NONE by identity. A separate instance with both
        // flags false would not count as NONE there.
        this.progress = progress;
        this.contradiction = contradiction;
    }

}
