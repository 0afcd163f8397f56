/*
 * Abstract JWE provider base limited to the three RSA key-management algorithms, paired with every
 * content encryption method that ContentCryptoProvider supports.
 */
package unnamed;

import com.nimbusds.jose.EncryptionMethod;
import com.nimbusds.jose.JWEAlgorithm;
import com.nimbusds.jose.crypto.impl.BaseJWEProvider;
import com.nimbusds.jose.crypto.impl.ContentCryptoProvider;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class RsaKeyAlgorithms extends BaseJWEProvider {
    public static final Set<JWEAlgorithm> allowedAlgorithms;

    public RsaKeyAlgorithms() {
        super(allowedAlgorithms, ContentCryptoProvider.SUPPORTED_ENCRYPTION_METHODS);
    }

    static {
        Set<EncryptionMethod> baseSet = ContentCryptoProvider.SUPPORTED_ENCRYPTION_METHODS;
        // LinkedHashSet keeps insertion order, so the read-only set lists RSA1_5, RSA-OAEP and
        // RSA-OAEP-256 in that order.
        Set set = new LinkedHashSet();
        set.add(JWEAlgorithm.RSA1_5);
        set.add(JWEAlgorithm.RSA_OAEP);
        set.add(JWEAlgorithm.RSA_OAEP_256);
        allowedAlgorithms = Collections.unmodifiableSet(set);
    }
}
