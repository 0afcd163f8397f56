/*
 * Contract for objects that report an integer count through getCount.
 */
package unnamed;

public interface Sized {
    int getCount();
}
