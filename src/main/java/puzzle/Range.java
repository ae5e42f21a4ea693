package puzzle;

/**
 * A helper class which defines a range of values.
 */
public class Range {
    // the lower and higher values in the range
    public final int low, high;

    /**
     * Initializes a new instance of the <code>Range</code> class using the specified lower and higher values.
     * @param low the lower value
     * @param high the higher value
     */
    public Range(int low, int high) {
        this.low = low;
        this.high = high;
    }

    /**
     * Tests whether the range contains the specified value.
     * @param value the value
     * @return <code>true</code> if the specified value is inside of the range; otherwise, <code>false</code>
     */
    public final boolean contains(int value) {
        // Inclusive at both ends, so Range(3, 3) holds exactly one value.
        return low <= value && value <= high;
    }

    /**
     * Tests whether the specified range overlaps this one
     * @param r the range
     * @return <code>true</code> if the range overlaps; otherwise, <code>false</code>
     */
    public final boolean overlaps(Range r) {
        // Two inclusive ranges overlap exactly when one holds the other's low end. For example,
        // [0, 2] and [2, 5] overlap at 2.
        return contains(r.low) || r.contains(low);
    }

    /**
     * Returns a range representing the range shared by this range with the specified range.
     * @param r the range
     * @return the new range
     */
    public final Range intersect(Range r) {
        int v1 = Math.max(low, r.low);
        int v2 = Math.min(high, r.high);
        // For disjoint ranges v1 exceeds v2, giving an empty range that contains no value.
        // Example: [0, 2] with [5, 8] gives low 5, high 2.
        return new Range(v1, v2);
    }

    /** Returns a string representation of this object. */
    public final String toString() {
        StringBuffer sb = new StringBuffer();
        // Shown 1-based, so Range(0, 8) prints "[1, 9]".
        sb.append("[").append(low + 1).append(", ").append(high + 1).append("]");
        return sb.toString();
    }

}
