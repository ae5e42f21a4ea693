package puzzle;

/**
 * Provides a method to enable searching for a solution by adding candidate restrictions.
 * @see Puzzle
 */
public interface Restrictor {

    /**
     * Adds or removes a potential <code>value</code> at the specified cell <code>index</code>.
     * @param index the cell index
     * @param value the value
     * @param support <code>true</code> to add the candidate; <code>false</code> to remove it
     * @return <code>true</code> if a contradiction was found; otherwise <code>false</code>
     */
    boolean restrict(int index, int value, boolean support);
}
