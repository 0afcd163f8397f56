/*
 * Contract for objects that report readiness and can be reset.
 */
package unnamed;

public interface Resettable {
    boolean isReady();

    void reset();
}
