/*
 * Supplies the RxJava scheduler that runs work on the Android main thread. It is built from the
 * main Looper with async messages off, and registered through RxAndroidPlugins so installed hooks
 * can replace it.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import io.reactivex.Scheduler;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.android.schedulers.AndroidSchedulers;

public final class MainThreadSchedulers {
    /**
     * Throws on purpose, so the class is only used through its static members.
     */
    public MainThreadSchedulers() {
        super();
        throw new AssertionError("No instances.");
    }

    public static final class MainThreadHolder {
        public static final Scheduler scheduler =
                AndroidSchedulers.from(Looper.getMainLooper(),
                        false);
    }

    /**
     * initMainThreadScheduler obtains the scheduler from the Callable, letting an init hook supply
     * a different one.
     */
    public static final Scheduler mainThreadScheduler =
            RxAndroidPlugins.initMainThreadScheduler(new Callable<Scheduler>() {
                @Override
                public Scheduler call() throws Exception {
                    return MainThreadSchedulers.MainThreadHolder.scheduler;
                }
            });

    public static Scheduler getMainThreadScheduler() {
        // The hook is applied on each call, so a handler set later still takes effect.
        return RxAndroidPlugins.onMainThreadScheduler(mainThreadScheduler);
    }
}
