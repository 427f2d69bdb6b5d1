/*
 * Fills the repository field of a StartAtBootReceiver. The injector holds a Provider, and each
 * injectMembers call asks it for a MainRepository and writes that into the receiver instance.
 */
package org.norvivan.mobile.utils;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.norvivan.databaseutils.repository.MainRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class StartAtBootReceiver_MembersInjector implements MembersInjector<StartAtBootReceiver> {
  private final Provider<MainRepository> repositoryProvider;

  public StartAtBootReceiver_MembersInjector(Provider<MainRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<StartAtBootReceiver> create(
      Provider<MainRepository> repositoryProvider) {
    return new StartAtBootReceiver_MembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(StartAtBootReceiver instance) {
    // The provider is asked on every call, so whether receivers share one repository depends on
    // that provider's scope.
    injectRepository(instance, repositoryProvider.get());
  }

  public static void injectRepository(StartAtBootReceiver instance, MainRepository repository) {
    instance.repository = repository;
  }
}
