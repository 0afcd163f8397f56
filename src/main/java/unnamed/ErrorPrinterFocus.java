package unnamed;

/**
 * Error handler for the delayed center notification. It only prints the stack trace.
 */
public final class ErrorPrinterFocus<T> implements ErrorConsumer<Throwable> {
   public static final ErrorPrinterFocus INSTANCE = new ErrorPrinterFocus();

   @Override
   public final void accept(Throwable error) {
      error.printStackTrace();
   }

   public ErrorPrinterFocus() {
   }
}
