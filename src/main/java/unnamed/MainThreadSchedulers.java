package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

public final class MainThreadSchedulers {
    public MainThreadSchedulers() {
        super();
        // Throwing keeps the class static-only, even against reflective construction.
        throw new AssertionError("No instances.");
    }

    /**
     * The JVM initializes this holder, and so creates the main-looper Handler, only on first
     * reference.
     */
    public static final class MainThreadHolder {
        public static final ch1 scheduler =
                new hh1(new Handler(Looper.getMainLooper()),
                        false);
    }

    public static final ch1 mainThreadScheduler =
            fh1.d(new Callable<ch1>() {
                @Override
                public ch1 call() throws Exception {
                    return MainThreadSchedulers.MainThreadHolder.scheduler;
                }
            });

    public static ch1 getMainThreadScheduler() {
        return fh1.e(mainThreadScheduler);
    }
}
