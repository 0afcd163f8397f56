/*
 * Factory that builds a fresh InjectionTarget on each get() and then fills it with one value from
 * each of three providers in a fixed order: the qf1 value through zf1.a, then the
 * ProfileRepository, then the PayoutInfoResponse. Providers are resolved at get() time, not at
 * construction, so each call draws its values from them anew. The static create and
 * provideInstance helpers let callers build the factory or a bare, uninjected instance.
 */
package unnamed;

public final class InjectorFactory implements dg1<InjectionTarget> {
    public final javax.inject.Provider<qf1<Object>> childInjectorFactoryProvider;

    public final javax.inject.Provider<ProfileRepository> profileRepositoryProvider;

    public final javax.inject.Provider<PayoutInfoResponse> stripeAccountHelperProvider;

    public InjectorFactory(javax.inject.Provider<qf1<Object>> childInjectorFactoryProvider, javax.inject.Provider<ProfileRepository> profileRepositoryProvider, javax.inject.Provider<PayoutInfoResponse> stripeAccountHelperProvider) {
        this.childInjectorFactoryProvider = childInjectorFactoryProvider;
        this.profileRepositoryProvider = profileRepositoryProvider;
        this.stripeAccountHelperProvider = stripeAccountHelperProvider;
    }

    @Override
    public InjectionTarget get() {
        InjectionTarget instance = provideInstance();
        zf1.a(instance, childInjectorFactoryProvider.get());
        ProfileRepositoryInjector.injectProfileRepository(instance, profileRepositoryProvider.get());
        PayoutInfoInjector.injectPayoutInfo(instance, stripeAccountHelperProvider.get());
        return instance;
    }

    public static InjectionTarget provideInstance() {
        return new InjectionTarget();
    }

    public static InjectorFactory create(javax.inject.Provider<qf1<Object>> childInjectorFactoryProvider, javax.inject.Provider<ProfileRepository> profileRepositoryProvider, javax.inject.Provider<PayoutInfoResponse> stripeAccountHelperProvider) {
        return new InjectorFactory(childInjectorFactoryProvider, profileRepositoryProvider, stripeAccountHelperProvider);
    }
}
