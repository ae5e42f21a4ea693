package puzzle;

/**
 * Provides methods to discover whether a given cell allows a given value, and to discover which
 * values a given cell allows, and which cells allow a given value.
 * @see Puzzle
 */
public interface Candidates {
    /** Gets the size of the <code>Candidates</code> implementation. */
    int size();
    
    /**
     * Tests whether the specified cell <code>index</code> allows a potential <code>value</code>.
     * @param index the cell index
     * @param value the value
     * @return <code>true</code> if the cell <code>index</code> allows the specified value; otherwise <code>false</code>
     */
    boolean allows(int index, int value);

    /**
     * Returns an integer value where each bit represents a value that the specified cell <code>index</code> could currently accomodate.
     * @param index the cell index
     * @return the mask
     */
    int forwardMask(int index);

    /**
     * Returns an integer value where each bit represents a cell that the specified <code>value</code> could currently accomodate.
     * @param value the value
     * @return the mask
     */
    int backwardMask(int value);
}
