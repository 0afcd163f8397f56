/*
 * Describes one day cell of a month calendar: its date, day number and display flags. The date,
 * value, current-month, selectable and today flags are fixed at construction. Selection and range
 * state can change through setters, and highlighting can change only through its public field.
 */
package unnamed;

import java.util.Date;

public class MonthCellDescriptor {
    public final Date date;
    public final boolean isCurrentMonth;
    public final boolean isSelectable;
    public boolean isHighlighted;
    public boolean isSelected;
    public final boolean isToday;
    public final int value;
    public RangeState rangeState;

    /**
     * The parameter order differs from the field order: isSelected comes before isToday, which
     * comes before isHighlighted and then value. Swapping the boolean arguments compiles without
     * error but sets the wrong flags.
     */
    public MonthCellDescriptor(Date date, boolean isCurrentMonth, boolean isSelectable,
                               boolean isSelected, boolean isToday, boolean isHighlighted,
                               int value, RangeState rangeState) {
        this.date = date;
        this.isCurrentMonth = isCurrentMonth;
        this.isSelectable = isSelectable;
        this.isHighlighted = isHighlighted;
        this.isSelected = isSelected;
        this.isToday = isToday;
        this.value = value;
        this.rangeState = rangeState;
    }

    public Date getDate() {
        return date;
    }

    public RangeState getRangeState() {
        return rangeState;
    }

    public int getValue() {
        return value;
    }

    public boolean isCurrentMonth() {
        return isCurrentMonth;
    }

    public boolean isHighlighted() {
        return isHighlighted;
    }

    public boolean isSelectable() {
        return isSelectable;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public boolean isToday() {
        return isToday;
    }

    public void setRangeState(RangeState rangeState) {
        this.rangeState = rangeState;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }


    /**
     * Lists every field, including the mutable selection, highlight and range state, as they are
     * at call time.
     */
    @Override
    public String toString() {
        return "MonthCellDescriptor{" +
                "date=" + date +
                ", value=" + value +
                ", isCurrentMonth=" + isCurrentMonth +
                ", isSelected=" + isSelected +
                ", isToday=" + isToday +
                ", isSelectable=" + isSelectable +
                ", isHighlighted=" + isHighlighted +
                ", rangeState=" + rangeState +
                '}';
    }
}
