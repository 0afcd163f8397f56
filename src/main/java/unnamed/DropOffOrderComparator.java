/*
 * Sorts books by drop-off order, smallest first. A null order counts as Integer.MAX_VALUE, so
 * books without an order sort after the numbered ones.
 */
package unnamed;

import java.util.Comparator;

public final class DropOffOrderComparator<T> implements Comparator<T> {

    @Override
    public final int compare(T t, T t2) {
        Integer dropOffOrder = ((Book) t).getDropOffOrder();
        if (dropOffOrder == null) {
            dropOffOrder = Integer.MAX_VALUE;
        }
        Integer dropOffOrder2 = ((Book) t2).getDropOffOrder();
        if (dropOffOrder2 == null) {
            dropOffOrder2 = Integer.MAX_VALUE;
        }
        return dropOffOrder.compareTo(dropOffOrder2);
    }
}
