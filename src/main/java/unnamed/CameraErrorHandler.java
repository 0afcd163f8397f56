/*
 * Shared error consumer for MapFragment's 600 ms stop timer; it prints the stack trace and does
 * not rethrow.
 */
package unnamed;

import io.reactivex.functions.Consumer;

public final class CameraErrorHandler<T> implements Consumer<Throwable> {
    public static final CameraErrorHandler INSTANCE = new CameraErrorHandler();

    @Override
    public final void accept(Throwable throwable) {
        throwable.printStackTrace();
    }
}
