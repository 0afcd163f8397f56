package unnamed;

/**
 * Errors are printed and otherwise ignored. Stateless, so shared.
 */
public final class TimerErrorHandler<T> implements vh1<Throwable> {
    public static final TimerErrorHandler INSTANCE = new TimerErrorHandler();

    @Override
    public final void a(Throwable throwable) {
        throwable.printStackTrace();
    }
}
