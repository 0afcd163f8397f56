/*
 * Key generation parameters whose strength comes from the domain's prime P: one less than its bit
 * length, so a 2048-bit P gives 2047. The domain parameters are kept and returned unchanged by
 * getDomainParams.
 */
package unnamed;

import org.bouncycastle.crypto.KeyGenerationParameters;

import java.security.SecureRandom;
import org.bouncycastle.asn1.x9.DomainParameters;

public class DomainKeyGenerator extends KeyGenerationParameters {
   public DomainParameters domainParams;

   public DomainKeyGenerator(SecureRandom random, DomainParameters domainParams) {
      super(random, domainParams.getP().bitLength() - 1);
      this.domainParams = domainParams;
   }

   public DomainParameters getDomainParams() {
      return this.domainParams;
   }
}
