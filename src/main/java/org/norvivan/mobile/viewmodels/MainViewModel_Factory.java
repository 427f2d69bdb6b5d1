/*
 * Creates MainViewModel instances from two providers, one for the DispatcherProvider and one for
 * the MainRepository. The get method fetches both values and hands them to newInstance, which
 * calls the view-model constructor.
 */
package org.norvivan.mobile.viewmodels;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.norvivan.databaseutils.repository.MainRepository;
import org.norvivan.mobile.utils.DispatcherProvider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MainViewModel_Factory implements Factory<MainViewModel> {
  private final Provider<DispatcherProvider> dispatcherProvider;

  private final Provider<MainRepository> repositoryProvider;

  public MainViewModel_Factory(Provider<DispatcherProvider> dispatcherProvider,
      Provider<MainRepository> repositoryProvider) {
    this.dispatcherProvider = dispatcherProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public MainViewModel get() {
    // Both providers are queried on every call, dispatcher first, so each call yields a fresh view
    // model.
    return newInstance(dispatcherProvider.get(), repositoryProvider.get());
  }

  public static MainViewModel_Factory create(Provider<DispatcherProvider> dispatcherProvider,
      Provider<MainRepository> repositoryProvider) {
    return new MainViewModel_Factory(dispatcherProvider, repositoryProvider);
  }

  // The arguments follow the MainViewModel constructor order: dispatcher first, then repository.
  public static MainViewModel newInstance(DispatcherProvider dispatcher,
      MainRepository repository) {
    return new MainViewModel(dispatcher, repository);
  }
}
