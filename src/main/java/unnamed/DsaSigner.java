/*
 * Elliptic-curve signer and verifier behind Bouncy Castle's DSAExt interface. The message bytes,
 * read little-endian, become a field element e. r is e times the x coordinate of k·G, cut to the
 * bit length of n minus one, and s is r·d + k mod n. init must run first: it stores a private key
 * and a SecureRandom for signing, or a public key for verifying, and the other methods read that
 * stored key. Verification checks that e times the x coordinate of s·G + r·Q, cut the same way,
 * equals r.
 */
package unnamed;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.CryptoServicesRegistrar;
import org.bouncycastle.crypto.DSAExt;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.math.ec.ECAlgorithms;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.math.ec.ECMultiplier;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.math.ec.FixedPointCombMultiplier;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.BigIntegers;

import java.math.BigInteger;
import java.security.SecureRandom;

public class DsaSigner implements DSAExt {
   public static final BigInteger ONE;
   public SecureRandom random;
   public ECKeyParameters key;

   /**
    * Keeps the low bitLength(n)-1 bits of the field element's integer. For an n of 257 bits the
    * result has at most 256 bits, so it is always below n.
    */
   public static BigInteger truncateToBitLength(BigInteger n, ECFieldElement fieldElement) {
      return truncateBits(fieldElement.toBigInteger(), n.bitLength() - 1);
   }

   /**
    * Draws a uniform value of bitLength(n)-1 bits, so the scalar is always below n.
    */
   public static BigInteger randomScalar(BigInteger n, SecureRandom secureRandom) {
      return BigIntegers.createRandomBigInteger(n.bitLength() - 1, secureRandom);
   }

   /**
    * Reversing the bytes reads the array as a little-endian unsigned number; for example {0x01,
    * 0x02} gives 0x0201 = 513. Its low field-size bits are then kept so it fits the curve's field.
    */
   public static ECFieldElement messageToScalar(ECCurve curve, byte[] data) {
      byte[] bytes = Arrays.reverse(data);
      BigInteger value = new BigInteger(1, bytes);
      return curve.fromBigInteger(truncateBits(value, curve.getFieldSize()));
   }

   /**
    * Returns n unchanged when it already fits in bitLength bits, and otherwise returns its low
    * bits as n mod 2^bitLength; for example truncateBits(13, 3) is 13 mod 8 = 5.
    */
   public static BigInteger truncateBits(BigInteger n, int bitLength) {
      BigInteger result;
      if(n.bitLength() > bitLength) {
         result = n.mod(ONE.shiftLeft(bitLength));
      } else {
         result = n;
      }

      return result;
   }

   @Override
   public BigInteger[] generateSignature(byte[] message) {
      ECDomainParameters parameters = this.key.getParameters();
      ECCurve curve = parameters.getCurve();
      ECFieldElement e = messageToScalar(curve, message);
      // A zero e would make r zero for every k, so it is replaced by one. verifySignature applies
      // the same substitution, so both sides agree.
      if(e.isZero()) {
         e = curve.fromBigInteger(ONE);
      }

      BigInteger n = parameters.getN();
      BigInteger d = ((ECPrivateKeyParameters)this.key).getD();
      ECMultiplier multiplier = this.newPointCalculator();

      // Retries with a fresh random k until both signature parts are non-zero.
      while(true) {
         BigInteger k = randomScalar(n, this.random);
         // A zero x coordinate would force r to zero, so that k is discarded and the loop draws
         // another.
         ECFieldElement x = multiplier.multiply(parameters.getG(), k).normalize().getAffineXCoord();
         if(!x.isZero()) {
            BigInteger r = truncateToBitLength(n, e.multiply(x));
            if(r.signum() != 0) {
               BigInteger s = r.multiply(d).add(k).mod(n);
               if(s.signum() != 0) {
                  return new BigInteger[]{r, s};
               }
            }
         }
      }
   }

   @Override
   public boolean verifySignature(byte[] message, BigInteger r, BigInteger s) {
      boolean valid;
      // Rejects r or s outside 1..n-1 before doing any point arithmetic.
      if(r.signum() > 0 && s.signum() > 0) {
         ECDomainParameters parameters = this.key.getParameters();
         BigInteger n = parameters.getN();
         if(r.compareTo(n) < 0 && s.compareTo(n) < 0) {
            ECCurve curve = parameters.getCurve();
            ECFieldElement e = messageToScalar(curve, message);
            if(e.isZero()) {
               e = curve.fromBigInteger(ONE);
            }

            // Computes s·G + r·Q in one combined multiplication. An infinite result has no x
            // coordinate, so the signature is rejected.
            ECPoint point = ECAlgorithms.sumOfTwoMultiplies(parameters.getG(), s, ((ECPublicKeyParameters)this.key).getQ(), r).normalize();
            if(point.isInfinity()) {
               return false;
            }

            BigInteger y = truncateToBitLength(n, e.multiply(point.getAffineXCoord()));
            valid = y.compareTo(r) == 0;
         } else {
            valid = false;
         }
      } else {
         valid = false;
      }

      return valid;
   }

   /**
    * A new fixed-point comb multiplier is created per signature and used for k·G.
    */
   public ECMultiplier newPointCalculator() {
      return new FixedPointCombMultiplier();
   }

   @Override
   public BigInteger getOrder() {
      return this.key.getParameters().getN();
   }

   @Override
   public void init(boolean forSigning, CipherParameters param) {
      ECKeyParameters keyParameters;
      if(forSigning) {
         if(param instanceof ParametersWithRandom) {
            ParametersWithRandom withRandom = (ParametersWithRandom)param;
            this.random = withRandom.getRandom();
            param = withRandom.getParameters();
         } else {
            this.random = CryptoServicesRegistrar.getSecureRandom();
         }

         keyParameters = (ECPrivateKeyParameters)param;
      } else {
         keyParameters = (ECPublicKeyParameters)param;
      }

      this.key = keyParameters;
   }

   static {
      ONE = BigInteger.valueOf(1L);
   }
}
