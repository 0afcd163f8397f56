package unnamed;

/**
 * Constructors only forward their arguments to BaseException.
 */
public class CipherException extends BaseException {
    public CipherException() {
    }

    public CipherException(String s) {
        super(s);
    }

    public CipherException(
            String message,
            Throwable cause) {
        super(message, cause);
    }
}
