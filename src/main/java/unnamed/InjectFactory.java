/*
 * Dagger factory for FaceMaskViewModel. Each get() builds a new instance with the no-argument
 * constructor and then sets its repository from the provider, calling provider.get() once per
 * call; create() and newInstance() are static helpers wrapping the constructors.
 */
package unnamed;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InjectFactory implements Factory<FaceMaskViewModel> {
   public final Provider<DataRepository> repositoryProvider;

   public InjectFactory(Provider<DataRepository> repositoryProvider) {
      this.repositoryProvider = repositoryProvider;
   }

   public static InjectFactory create(Provider<DataRepository> provider) {
      return new InjectFactory(provider);
   }

   public static FaceMaskViewModel newInstance() {
      return new FaceMaskViewModel();
   }

   @Override
   public FaceMaskViewModel get() {
      FaceMaskViewModel viewModel = newInstance();
      viewModel.setRepository(this.repositoryProvider.get());
      return viewModel;
   }
}
