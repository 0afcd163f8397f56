package unnamed;

import io.reactivex.functions.Consumer;

/**
 * Stateless, so one shared instance serves every retry timer.
 */
public final class ErrorIgnorer<T> implements Consumer<Throwable> {
   public static final ErrorIgnorer instance = new ErrorIgnorer();

   @Override
   public final void accept(Throwable error) {
      // errors of the retry timer are deliberately ignored
   }
}
