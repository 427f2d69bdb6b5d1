/*
 * Fills the repository field of a VpnStartActivity. The injector holds a Provider, and each
 * injectMembers call asks it for a MainRepository and writes that into the activity.
 */
package org.norvivan.mobile.activities;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.norvivan.databaseutils.repository.MainRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class VpnStartActivity_MembersInjector implements MembersInjector<VpnStartActivity> {
  private final Provider<MainRepository> repositoryProvider;

  public VpnStartActivity_MembersInjector(Provider<MainRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<VpnStartActivity> create(
      Provider<MainRepository> repositoryProvider) {
    return new VpnStartActivity_MembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(VpnStartActivity instance) {
    // The provider is asked on every call, so whether activities share one repository depends on
    // that provider's scope.
    injectRepository(instance, repositoryProvider.get());
  }

  public static void injectRepository(VpnStartActivity instance, MainRepository repository) {
    instance.repository = repository;
  }
}
