package unnamed;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * Application-wide bindings: the context, the event bus, Gson, the socket and the view model
 * factory.
 */
@Module
public abstract class AppModule {

    @Binds
    abstract Context bindContext(Application application);

    @Binds
    abstract DriverSocket bindDriverSocket(QUpSocketImpl socket);

    @Binds
    abstract ViewModelProvider.Factory bindViewModelFactory(MapViewModelFactory factory);

    /**
     * One bus for the process. Events are posted from socket, push and service threads as well as
     * the main thread, so any thread may post; subscribers touch views, so an event posted off the
     * main thread is handed to it, as the socket path does.
     */
    @Provides
    @Singleton
    static Bus provideBus() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Bus(ThreadEnforcer.ANY) {
            @Override
            public void post(Object event) {
                if (Looper.myLooper() == Looper.getMainLooper()) super.post(event);
                else mainHandler.post(() -> super.post(event));
            }
        };
    }

    /** The Gson built with the adapters NetworkModule registers. */
    @Provides
    @Singleton
    static Gson provideGson(GsonBuilder builder) {
        return builder.create();
    }
}
