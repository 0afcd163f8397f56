package unnamed;

import java.math.BigInteger;
import org.bouncycastle.math.ec.ECPoint;

public abstract class xu2 implements dv2 {
   public ECPoint b(ECPoint point) {
      yu2.b(point);
      return point;
   }

   @Override
   public ECPoint a(ECPoint point, BigInteger k) {
      int signum = k.signum();
      if (signum != 0 && !point.u()) {
         ECPoint result = this.c(point, k.abs());
         if (signum <= 0) {
            result = result.z();
         }

         this.b(result);
         return result;
      }

      return point.i().v();
   }

   public abstract ECPoint c(ECPoint point, BigInteger k);
}
