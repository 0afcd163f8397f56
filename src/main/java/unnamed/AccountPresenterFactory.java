/*
 * Builds AccountPresenter instances for dependency injection. get creates a bare presenter through
 * newInstance, then sets its repository from the held provider, so each call returns a new
 * presenter wired to whatever repository the provider supplies.
 */
package unnamed;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AccountPresenterFactory implements Factory<AccountPresenter> {
    public final Provider<DataRepository> provider;

    public AccountPresenterFactory(Provider<DataRepository> provider) {
        this.provider = provider;
    }

    public static AccountPresenterFactory create(Provider<DataRepository> provider) {
        return new AccountPresenterFactory(provider);
    }

    public static AccountPresenter newInstance() {
        return new AccountPresenter();
    }

    @Override
    public AccountPresenter get() {
        AccountPresenter newInstance = newInstance();
        newInstance.setRepository(this.provider.get());
        return newInstance;
    }
}
