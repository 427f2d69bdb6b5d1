/*
 * Fills the repository field of a ConsentActivity. The injector holds a Provider, and each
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
public final class ConsentActivity_MembersInjector implements MembersInjector<ConsentActivity> {
  private final Provider<MainRepository> repositoryProvider;

  public ConsentActivity_MembersInjector(Provider<MainRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<ConsentActivity> create(
      Provider<MainRepository> repositoryProvider) {
    return new ConsentActivity_MembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(ConsentActivity instance) {
    // The provider is asked on every call, so whether activities share one repository depends on
    // that provider's scope.
    injectRepository(instance, repositoryProvider.get());
  }

  public static void injectRepository(ConsentActivity instance, MainRepository repository) {
    instance.repository = repository;
  }
}
