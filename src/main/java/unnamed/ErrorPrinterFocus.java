/*
 * Shared Rx error consumer that prints a throwable's stack trace, used by GoogleMapFragment's 600
 * ms focus timer.
 */
package unnamed;

import io.reactivex.functions.Consumer;

public final class ErrorPrinterFocus<T> implements Consumer<Throwable> {
   public static final ErrorPrinterFocus INSTANCE = new ErrorPrinterFocus();

   @Override
   public final void accept(Throwable error) {
      error.printStackTrace();
   }

   public ErrorPrinterFocus() {
   }
}
