/*
 * Builds ProfileViewModel instances for dependency injection. get creates a new view model through
 * newInstance and then sets its repository from the held provider, so every call returns a new
 * instance wired to whatever repository the provider supplies.
 */
package unnamed;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProfileViewModelFactory implements Factory<ProfileViewModel> {
    public final Provider<DataRepository> provider;

    public ProfileViewModelFactory(Provider<DataRepository> provider) {
        this.provider = provider;
    }

    public static ProfileViewModelFactory create(Provider<DataRepository> provider) {
        return new ProfileViewModelFactory(provider);
    }

    public static ProfileViewModel newInstance() {
        return new ProfileViewModel();
    }

    @Override
    public ProfileViewModel get() {
        ProfileViewModel newInstance = newInstance();
        newInstance.setRepository(this.provider.get());
        return newInstance;
    }
}
