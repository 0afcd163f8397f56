/*
 * Shared error consumer for MapFragment's polling interval; it prints the stack trace instead of
 * propagating the error.
 */
package unnamed;

import io.reactivex.functions.Consumer;

public final class TimerErrorHandler<T> implements Consumer<Throwable> {
    public static final TimerErrorHandler INSTANCE = new TimerErrorHandler();

    @Override
    public final void accept(Throwable throwable) {
        throwable.printStackTrace();
    }
}
