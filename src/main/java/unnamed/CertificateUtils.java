/*
 * Turns PEM text or raw DER bytes into an X509Certificate, returning null instead of failing on
 * bad input. parsePem takes the text between the first BEGIN marker and the next END marker,
 * strips whitespace, Base64-decodes it, and hands the bytes to parseCertificateOrNull. That method
 * wraps parseCertificate and turns any CertificateException into null.
 */
package unnamed;

import org.bouncycastle.util.encoders.Base64;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class CertificateUtils {
    public static X509Certificate parsePem(String pem) {
        if (pem == null || pem.isEmpty())
            return null;

        int codeOffset = pem.indexOf("-----BEGIN CERTIFICATE-----");

        if (codeOffset < 0)
            return null;

        // The BEGIN marker is 27 characters long, so the body starts right after it, and the END
        // search only looks past the BEGIN marker.
        String code = pem.substring(codeOffset+27);
        int codeEndOffset = code.indexOf("-----END CERTIFICATE-----");

        if (codeEndOffset <0)
            return null;

        code = code.substring(0, codeEndOffset);

        // discard white space
        code = code.replaceAll("\\s", "");
        byte[] checkDer = Base64.decode(code);

        return parseCertificateOrNull(checkDer);

    }

    public static X509Certificate parseCertificateOrNull(byte[] der) {
        try {
            return parseCertificate(der);

        } catch (CertificateException e) {
            return null;
        }
    }

    public static X509Certificate parseCertificate(byte[] der)
            throws CertificateException {
        // Null or empty DER also yields null rather than an exception, so parsePem returns null
        // when the markers enclose no data.
        if (der == null || der.length == 0)
            return null;

        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        Certificate certificate = factory.generateCertificate(new ByteArrayInputStream(der));

        // Guards the cast below; a non-X.509 result is reported as a CertificateException, which
        // parseCertificateOrNull turns into null.
        if (!(certificate instanceof X509Certificate))
            throw new CertificateException("Not a X.509 certificate: " + certificate.getType());

        return (X509Certificate) certificate;
    }
}
