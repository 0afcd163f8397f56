/*
 * Holds a Delegate in a public field, which stays null until assigned, and returns it from
 * getDelegate.
 */
package unnamed;

public class DelegatingHolder implements Parameters {
    public Delegate delegate;

    public Delegate getDelegate() {
        return this.delegate;
    }
}
