/*
 * Abstract node ordered by the f() value of the dw1 returned from getNode(); toString joins vt1.a
 * and vt1.b with '@'.
 */
package unnamed;

public abstract class HeapNode {
    public abstract Object apply(Object key);

    public abstract dw1<?> getNode();

    /**
     * True only when both nodes are non-null and this f() is strictly smaller; a null on either
     * side gives false, so equal values or missing nodes never order first.
     */
    public final boolean isBefore(HeapNode other) {
        dw1<?> node = this.getNode();
        boolean result;
        if (node != null) {
            dw1 otherNode = other.getNode();
            if (otherNode != null) {
                result = node.f() < otherNode.f();
                return result;
            }
        }

        result = false;
        return result;
    }

    @Override
    public String toString() {
        return vt1.a(this) + '@' + vt1.b(this);
    }
}
