/*
 * Dagger factory that builds a new AboutViewModel on every get(). It supplies the DataRepository
 * from the provider through a setter rather than through the constructor.
 */
package unnamed;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PresenterFactory implements Factory<AboutViewModel>{
    public final Provider<DataRepository> dependencyProvider;

    public PresenterFactory(Provider<DataRepository> dependencyProvider){
        this.dependencyProvider = dependencyProvider;
    }

    public static PresenterFactory create(Provider<DataRepository> provider){
        return new PresenterFactory(provider);
    }

    /**
     * Returns a view model with no repository set, so callers must call setRepository themselves,
     * as get() does.
     */
    public static AboutViewModel newInstance(){
        return new AboutViewModel();
    }

    @Override
    public AboutViewModel get(){
        AboutViewModel viewModel = newInstance();
        viewModel.setRepository(this.dependencyProvider.get());
        return viewModel;
    }
}
