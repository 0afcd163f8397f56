/*
 * Algorithm parameter spec for key agreement that holds a private key, a public key, the peer's
 * public key and a ukm byte array.
 */
package unnamed;

import org.bouncycastle.util.Arrays;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;

public class KeyAgreementParams implements AlgorithmParameterSpec {
    public PublicKey peerPublicKey;
    public PrivateKey privateKey;
    public PublicKey publicKey;
    public byte[] ukm;

    public PrivateKey getPrivateKey() {
        return this.privateKey;
    }

    public PublicKey getPublicKey() {
        return this.publicKey;
    }

    public PublicKey getPeerPublicKey() {
        return this.peerPublicKey;
    }

    /**
     * Returns a copy made by Arrays.clone, so callers can change the returned bytes without
     * touching the stored array.
     */
    public byte[] getUkm() {
        return Arrays.clone(this.ukm);
    }
}
