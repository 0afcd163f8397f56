/*
 * Sorts books by pickup order, smallest first. A null order counts as Integer.MAX_VALUE, so books
 * without an order sort after the numbered ones.
 */
package unnamed;

import java.util.Comparator;

public final class PickupOrderComparator<T> implements Comparator<T> {

    @Override
    public final int compare(T t, T t2) {
        Integer pickUpOrder = ((Book) t).getPickUpOrder();
        if (pickUpOrder == null) {
            pickUpOrder = Integer.MAX_VALUE;
        }
        Integer pickUpOrder2 = ((Book) t2).getPickUpOrder();
        if (pickUpOrder2 == null) {
            pickUpOrder2 = Integer.MAX_VALUE;
        }
        return pickUpOrder.compareTo(pickUpOrder2);
    }
}
