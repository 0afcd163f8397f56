package unnamed;

import java.security.InvalidKeyException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPublicKey;
import java.util.Set;

public class RsaSignatureVerifier extends p50 implements z30 {
  public final c50 algorithmChecker = new c50();
  public final RSAPublicKey publicKey;

  public RsaSignatureVerifier(RSAPublicKey publicKey) {
    this(publicKey, null);
  }

  public RsaSignatureVerifier(RSAPublicKey publicKey, Set<String> defCrits) {
    // A null key is rejected here rather than failing later at verification.
    if (publicKey == null) {
      throw new IllegalArgumentException("The public RSA key must not be null");
    } else {
      this.publicKey = publicKey;
      this.algorithmChecker.c(defCrits);
    }
  }

  @Override
  public boolean d(v30 header, byte[] signedContent, o60 signature) throws k30 {
    if (!this.algorithmChecker.b(header)) {
      return false;
    } else {
      Signature sig = o50.a(header.getAlgorithm(), this.getJCAContext().a());

      try {
        sig.initVerify(this.publicKey);
      } catch (InvalidKeyException e) {
        // A key the Signature refuses is an error, thrown as k30, not a failed check.
        throw new k30("Invalid public RSA key: " + e.getMessage(), e);
      }

      try {
        sig.update(signedContent);
        return sig.verify(signature.decode());
      } catch (SignatureException e) {
        // A malformed signature counts as a failed check and returns false.
        return false;
      }
    }
  }
}
