/*
 * Verifies RSA JWS signatures with a fixed public key: the header first passes the
 * critical-parameter check, then a JCA Signature chosen from the header's algorithm and the
 * configured provider checks the signed bytes against the decoded signature. Rejections come back
 * as false, while an unusable key is raised as JOSEException.
 */
package unnamed;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSVerifier;
import com.nimbusds.jose.crypto.impl.CriticalHeaderParamsDeferral;
import com.nimbusds.jose.crypto.impl.RSASSA;
import com.nimbusds.jose.crypto.impl.RSASSAProvider;
import com.nimbusds.jose.util.Base64URL;

import java.security.InvalidKeyException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPublicKey;
import java.util.Set;

public class RsaSignatureVerifier extends RSASSAProvider implements JWSVerifier {
  public final CriticalHeaderParamsDeferral algorithmChecker = new CriticalHeaderParamsDeferral();
  public final RSAPublicKey publicKey;

  public RsaSignatureVerifier(RSAPublicKey publicKey) {
    // Passing null means no critical header parameters are deferred.
    this(publicKey, null);
  }

  public RsaSignatureVerifier(RSAPublicKey publicKey, Set<String> defCrits) {
    if (publicKey == null) {
      throw new IllegalArgumentException("The public RSA key must not be null");
    } else {
      this.publicKey = publicKey;
      this.algorithmChecker.setDeferredCriticalHeaderParams(defCrits);
    }
  }

  @Override
  public boolean verify(JWSHeader header, byte[] signedContent, Base64URL signature) throws JOSEException {
    // A header naming critical parameters outside the deferred set is rejected here, before any
    // cryptographic work.
    if (!this.algorithmChecker.headerPasses(header)) {
      return false;
    } else {
      Signature sig = RSASSA.getSignerAndVerifier(header.getAlgorithm(), this.getJCAContext().getProvider());

      try {
        sig.initVerify(this.publicKey);
      } catch (InvalidKeyException e) {
        // A key the Signature refuses is an error, thrown as JOSEException, not a failed check.
        throw new JOSEException("Invalid public RSA key: " + e.getMessage(), e);
      }

      try {
        sig.update(signedContent);
        return sig.verify(signature.decode());
      } catch (SignatureException e) {
        return false;
      }
    }
  }
}
