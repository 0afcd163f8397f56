package unnamed;

public final class xt1 {
   /**
    * Set once from wt1.h at class load, so a() returns the same instance on every call.
    */
   public static final zt1 a = wt1.h;

   public static final zt1 a() {
      return a;
   }
}
