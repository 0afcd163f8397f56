/*
 * A ClassCastException subtype that may carry a message.
 */
package unnamed;

public class CastMismatchException extends ClassCastException {
    public CastMismatchException(String message) {
        super(message);
    }
    public CastMismatchException() {}
}
