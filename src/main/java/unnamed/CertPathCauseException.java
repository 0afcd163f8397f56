/*
 * Certification path validation exception that keeps its cause in its own public field and returns
 * it from getCause, so the cause is reported even when the message-only constructor is used.
 */
package unnamed;

import java.security.cert.CertPath;
import java.security.cert.CertPathValidatorException;

public class CertPathCauseException extends CertPathValidatorException {
    public Throwable cause;

    public CertPathCauseException(String message, Throwable cause) {
        super(message);
        this.cause = cause;
    }

    public CertPathCauseException(String message, Throwable cause, CertPath certPath, int index) {
        super(message, cause, certPath, index);
        this.cause = cause;
    }

    @Override
    public Throwable getCause() {
        return this.cause;
    }
}
