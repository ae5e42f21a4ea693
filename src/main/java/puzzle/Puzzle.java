package puzzle;

/**
 * Provides methods to discover whether a given cell allows a given value, and to discover which
 * values a given cell allows, and which cells allow a given value.
 * @see Candidates
 * @see Restrictor
 */

public interface Puzzle extends Candidates, Restrictor {
}
