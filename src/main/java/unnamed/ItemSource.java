/*
 * Read access to list items by position, with their count.
 */
package unnamed;

public interface ItemSource {
    ListItemModel getItem(int position);
    int getSize();
}
