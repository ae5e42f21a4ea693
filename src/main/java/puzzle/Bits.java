package puzzle;

/**
 * Provides utility methods for operations on bits.
 */
public class Bits {

    /** Returns an integer with the specified bit set, and all other bits are clear. */
    public static final int bit(int bit) {
        // Java keeps only the low five bits of a shift count, so bit(32) equals bit(0); callers
        // stay within 0 to 31.
        return 1 << bit;
    }

    /** Indicates whether the specified <code>bit</code> in the given <code>value</code> is set. */
    public static final boolean has(int value, int bit) {
        return (value & bit(bit)) != 0;
    }

    /** Computes the intersection of the two values. */
    public static final int intersect(int value1, int value2) {
        return value1 & value2;
    }

    /** Computes the union of the two values. */
    public static final int union(int value1, int value2) {
        return value1 | value2;
    }

    /** Removes specified bits on an integer value. */
    public static final int without(int value, int bits) {
        return value & ~bits;
    }

    /** Returns the number of bits set in the integer value. */
    public static final int bitCount(int i) {
        // Counts in place: pairs, then nibbles, then bytes, then sums the bytes. The final mask
        // keeps counts up to 32. Example: 0x1FF gives 9.
        i = i - ((i >>> 1) & 0x55555555);
        i = (i & 0x33333333) + ((i >>> 2) & 0x33333333);
        i = (i + (i >>> 4)) & 0x0f0f0f0f;
        i = i + (i >>> 8);
        i = i + (i >>> 16);
        return i & 0x0000003f;
    }

    /** Extracts indices of bits set in this value. */
    public static final int[] toIndices(int value) {
        int[] indices = new int[bitCount(value)];
        int index = 0;
        int bit   = 0;

        // Indices come out in ascending order, so 0b1010 gives [1, 3].
        while (value != 0) {
            if ((value & 1) != 0) {
                indices[index++] = bit;
            }
            value >>= 1;
            bit++;
        }
        return indices;
    }

    /** Returns index of the lowest bit set in this integer, or -1 if no bits are set. */
    public static final int lowestBit(int value) {
        // Zero has no set bit, and the shift loop below would never end on it.
        if (value == 0) {
            return -1;
        }

        int index = 0; // 0th bit is the LSB

        // Example: 0b1000 returns 3.
        while ((value & 1) == 0) {
            value >>= 1;
            index++;
        }
        return index;
    }

    /** Returns a string representation of this integer value. */
    public static final String toSetString(int value) {
        StringBuffer sb = new StringBuffer();
        int[] indices = toIndices(value);
        sb.append("{");
        for (int i = 0; i < indices.length; ++i) {
            // Printed 1-based to match cell values, so 0b101 shows "{1, 3}".
            sb.append(Integer.toString(indices[i] + 1));
            if (i != indices.length - 1) {
                sb.append(", ");
            }
        }
        sb.append("}");
        return sb.toString();
    }

}
