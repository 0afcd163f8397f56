package unnamed;

public class ThrowableSuppressor extends SuppressorBase {
   @Override
   public void suppress(Throwable cause, Throwable exception) {
      // Both arguments are checked before addSuppressed. Java's addSuppressed rejects a throwable
      // suppressing itself.
      Checks.checkParameterNotNull(cause, "cause");
      Checks.checkParameterNotNull(exception, "exception");
      cause.addSuppressed(exception);
   }
}
