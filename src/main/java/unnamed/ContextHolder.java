package unnamed;

import kotlinx.coroutines.EventLoop;
import kotlinx.coroutines.EventLoopKt;

public final class ContextHolder {

    public static final ContextHolder instance = new ContextHolder();
    /**
     * Each thread has its own context; getContext creates one with EventLoopKt.createEventLoop() on first use or after
     * clear().
     */
    private static final ThreadLocal<EventLoop> contextHolder = new ThreadLocal<>();

    public final EventLoop getContext() {
        EventLoop context = contextHolder.get();
        if (context == null) {
            context = EventLoopKt.createEventLoop();
            contextHolder.set(context);
        }

        return context;
    }

    public final void clear() {
        // The next getContext on this thread builds a fresh context.
        contextHolder.set(null);
    }

    public final void setContext(EventLoop context) {
        contextHolder.set(context);
    }
}
