package unnamed;

/**
 * Where a day cell stands in a selected range of dates (MonthCellDescriptor); times-square keeps
 * its own package-private.
 */
public enum RangeState {
    NONE, FIRST, MIDDLE, LAST
}
