package puzzle;

/**
 * A helper class which defines an area of rows and columns.
 */
public class Area {
    // row and column ranges
    public final Range rows, cols;

    /**
     * Initializes a new instance of the <code>Area</code> class, using the specified rows and columns.
     * @param rows the rows
     * @param cols the cols
     */
    public Area(Range rows, Range cols) {
        this.rows = rows;
        this.cols = cols;
    }

    /**
     * Tests whether the area contains the specified point.
     * @param row the row
     * @param col the col
     * @return <code>true</code> if the specified point is inside of the area; otherwise, <code>false</code>
     */
    public final boolean contains(int row, int col) {
        // Both ranges are inclusive, so a point on an edge row or column counts as inside.
        return rows.contains(row) && cols.contains(col);
    }

    /**
     * Tests whether the specified area overlaps this one
     * @param a the area
     * @return <code>true</code> if the area overlaps; otherwise, <code>false</code>
     */
    public final boolean overlaps(Area a) {
        // Both the row and column ranges must overlap; a row meets a box only when the row passes
        // through that box's rows.
        return rows.overlaps(a.rows) && cols.overlaps(a.cols);
    }

    /**
     * Returns an area representing the area shared by this area with the specified area.
     * @param a the area
     * @return the new area
     */
    public final Area intersect(Area a) {
        // For areas that do not overlap, one range comes out with low above high. No point is
        // inside it, and loops over it run zero times.
        return new Area(rows.intersect(a.rows), cols.intersect(a.cols));
    }

    /** Returns a string representation of this object. */
    public final String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("(").append(rows).append(", ").append(cols).append(")");
        return sb.toString();
    }

}
