package unnamed;

import android.app.Application;

import com.ralvalix.driver.BaseApplication;

import dagger.BindsInstance;
import dagger.Component;
import dagger.android.AndroidInjector;
import dagger.android.support.AndroidSupportInjectionModule;

import javax.inject.Singleton;

/**
 * Root of the graph. BaseApplication builds it with itself as the Application and injects its
 * tracker; activities, fragments, services and receivers get their injectors from the bindings in
 * ActivityBindingModule and ServiceBindingModule.
 */
@Singleton
@Component(modules = {
        AndroidSupportInjectionModule.class,
        AppModule.class,
        NetworkModule.class,
        ViewModelModule.class,
        ActivityBindingModule.class,
        ServiceBindingModule.class})
public interface AppComponent extends AndroidInjector<BaseApplication> {

    void inject(BaseApplication application);

    @Component.Builder
    interface Builder {
        @BindsInstance
        Builder application(Application application);

        AppComponent build();
    }
}
