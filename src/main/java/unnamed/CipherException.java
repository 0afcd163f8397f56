/*
 * Checked crypto error type that offers the three common constructor forms of the library's
 * CryptoException.
 */
package unnamed;

import org.bouncycastle.crypto.CryptoException;

public class CipherException extends CryptoException {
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
