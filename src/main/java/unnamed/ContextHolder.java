package unnamed;

public final class ContextHolder {

    public static final ContextHolder instance = new ContextHolder();
    /**
     * Each thread has its own context; getContext creates one with nu1.a() on first use or after
     * clear().
     */
    private static final ThreadLocal<ku1> contextHolder = new ThreadLocal<>();

    public final ku1 getContext() {
        ku1 context = contextHolder.get();
        if (context == null) {
            context = nu1.a();
            contextHolder.set(context);
        }

        return context;
    }

    public final void clear() {
        // The next getContext on this thread builds a fresh context.
        contextHolder.set(null);
    }

    public final void setContext(ku1 context) {
        contextHolder.set(context);
    }
}
