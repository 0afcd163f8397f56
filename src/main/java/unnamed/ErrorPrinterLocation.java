/*
 * Shared Rx error consumer that prints a throwable's stack trace, used by GoogleMapFragment's
 * center-polling interval.
 */
package unnamed;

import io.reactivex.functions.Consumer;

public final class ErrorPrinterLocation<T> implements Consumer<Throwable> {
   public static final ErrorPrinterLocation INSTANCE = new ErrorPrinterLocation();

   @Override
   public final void accept(Throwable err) {
      err.printStackTrace();
   }

   public ErrorPrinterLocation() {
   }
}
