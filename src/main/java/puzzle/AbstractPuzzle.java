package puzzle;

/**
 * The abstract base class for a <code>Puzzle</code> object.   
 * A <code>Puzzle</code> implementation should derive from this class.
 * @see Puzzle
 */
public abstract class AbstractPuzzle implements Puzzle {

    /**
     * Bit i is set when this cell allows value i. Unit overrides this by reading the candidate
     * mask directly.
     */
    public int forwardMask(int index) {
        int mask = 0;
        for (int i = 0; i < size(); i++)
            if (allows(index, i))
                mask = Bits.union(mask, Bits.bit(i));
        return mask;
    }

    /**
     * Bit i is set when position i allows the value, so every position must be below 32 to fit the
     * mask.
     */
    public final int backwardMask(int value) {
        int mask = 0;
        for (int i = 0; i < size(); i++)
            if (allows(i, value))
                mask = Bits.union(mask, Bits.bit(i));
        return mask;
    }

    public abstract boolean allows(int index, int value);

    public abstract boolean restrict(int index, int value, boolean support);

    public abstract int size();
}
