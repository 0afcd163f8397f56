package unnamed;

import java.math.BigInteger;
import java.security.SecureRandom;

public class DsaSigner implements ve2 {
   public static final BigInteger ONE;
   public SecureRandom random;
   public jo2 key;

   /**
    * The result has at most n.bitLength() - 1 bits, so it is always below n. For a 256-bit n it is
    * below 2^255.
    */
   public static BigInteger truncateToBitLength(BigInteger n, bv2 fieldElement) {
      return truncateBits(fieldElement.t(), n.bitLength() - 1);
   }

   public static BigInteger randomScalar(BigInteger n, SecureRandom secureRandom) {
      return l53.d(n.bitLength() - 1, secureRandom);
   }

   public static bv2 messageToScalar(av2 curve, byte[] data) {
      byte[] bytes = k53.I(data);
      BigInteger value = new BigInteger(1, bytes);
      return curve.n(truncateBits(value, curve.u()));
   }

   /**
    * Keeps only the low bitLength bits. For example, 11 (0b1011) with bitLength 3 gives 11 mod 8 =
    * 3. Shorter values are returned unchanged.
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
   public BigInteger[] a(byte[] message) {
      go2 parameters = this.key.b();
      av2 curve = parameters.a();
      bv2 e = messageToScalar(curve, message);
      if(e.i()) {
         e = curve.n(ONE);
      }

      BigInteger n = parameters.e();
      BigInteger d = ((lo2)this.key).c();
      dv2 multiplier = this.newPointCalculator();

      // Retries with a fresh random k until both signature parts are non-zero.
      while(true) {
         BigInteger k = randomScalar(n, this.random);
         bv2 x = multiplier.a(parameters.b(), k).A().f();
         if(!x.i()) {
            BigInteger r = truncateToBitLength(n, e.j(x));
            if(r.signum() != 0) {
               // s = r * d + k mod n. A zero value for r or s is rejected by the loop.
               BigInteger s = r.multiply(d).add(k).mod(n);
               if(s.signum() != 0) {
                  return new BigInteger[]{r, s};
               }
            }
         }
      }
   }

   /**
    * r and s must both lie in 1..n-1. Anything else fails before any point arithmetic.
    */
   @Override
   public boolean b(byte[] message, BigInteger r, BigInteger s) {
      boolean valid;
      if(r.signum() > 0 && s.signum() > 0) {
         go2 parameters = this.key.b();
         BigInteger n = parameters.e();
         if(r.compareTo(n) < 0 && s.compareTo(n) < 0) {
            av2 curve = parameters.a();
            bv2 e = messageToScalar(curve, message);
            if(e.i()) {
               e = curve.n(ONE);
            }

            ev2 point = yu2.q(parameters.b(), s, ((mo2)this.key).c(), r).A();
            if(point.u()) {
               return false;
            }

            BigInteger y = truncateToBitLength(n, e.j(point.f()));
            valid = y.compareTo(r) == 0;
         } else {
            valid = false;
         }
      } else {
         valid = false;
      }

      return valid;
   }

   public dv2 newPointCalculator() {
      return new gv2();
   }

   @Override
   public BigInteger getOrder() {
      return this.key.b().e();
   }

   /**
    * A signing key may come wrapped with its own SecureRandom. Otherwise a default source is used.
    * A key of the wrong type for the chosen mode throws ClassCastException.
    */
   @Override
   public void init(boolean forSigning, qe2 param) {
      jo2 keyParameters;
      if(forSigning) {
         if(param instanceof np2) {
            np2 withRandom = (np2)param;
            this.random = withRandom.b();
            param = withRandom.a();
         } else {
            this.random = te2.b();
         }

         keyParameters = (lo2)param;
      } else {
         keyParameters = (mo2)param;
      }

      this.key = keyParameters;
   }

   static {
      ONE = BigInteger.valueOf(1L);
   }
}
