/*
 * Base for elliptic-curve point multiplication: multiply handles the scalar's sign and passes its
 * absolute value to the subclass's c.
 */
package unnamed;

import org.bouncycastle.math.ec.ECAlgorithms;
import org.bouncycastle.math.ec.ECMultiplier;

import java.math.BigInteger;
import org.bouncycastle.math.ec.ECPoint;

public abstract class xu2 implements ECMultiplier {
   public ECPoint b(ECPoint point) {
      ECAlgorithms.validatePoint(point);
      return point;
   }

   @Override
   public ECPoint multiply(ECPoint point, BigInteger k) {
      int signum = k.signum();
      // A zero scalar or the point at infinity gives the curve's infinity. For k = -3, c receives
      // 3, its result is negated, then validated by b.
      if (signum != 0 && !point.isInfinity()) {
         ECPoint result = this.c(point, k.abs());
         if (signum <= 0) {
            result = result.negate();
         }

         this.b(result);
         return result;
      }

      return point.getCurve().getInfinity();
   }

   public abstract ECPoint c(ECPoint point, BigInteger k);
}
