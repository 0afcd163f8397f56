package unnamed;

/**
 * Errors are printed and otherwise ignored. Stateless, so shared.
 */
public final class CameraErrorHandler<T> implements vh1<Throwable> {
    public static final CameraErrorHandler INSTANCE = new CameraErrorHandler();

    @Override
    public final void a(Throwable throwable) {
        throwable.printStackTrace();
    }
}
