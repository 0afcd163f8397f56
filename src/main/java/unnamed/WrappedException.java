/*
 * A RuntimeException that keeps its cause in its own field and returns it from getCause, instead
 * of passing it to the superclass.
 */
package unnamed;

public class WrappedException extends RuntimeException {
    public Throwable _e;

    public WrappedException(String message, Throwable cause) {
        super(message);
        this._e = cause;
    }

    @Override // java.lang.Throwable
    public Throwable getCause() {
        return this._e;
    }
}
