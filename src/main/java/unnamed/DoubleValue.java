/*
 * Mutable, serializable holder of one double whose string form is that value's.
 */
package unnamed;

import java.io.Serializable;

public final class DoubleValue implements Serializable {
    public double element;

    @Override
    public String toString() {
        return String.valueOf(this.element);
    }
}
