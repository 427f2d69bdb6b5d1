/*
 * Fills the repository field of a ConsentDoneActivity. The injector keeps a Provider, and each
 * injectMembers call fetches a MainRepository from it and assigns that to the activity.
 */
package org.norvivan.mobile.activities;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.norvivan.databaseutils.repository.MainRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ConsentDoneActivity_MembersInjector implements MembersInjector<ConsentDoneActivity> {
  private final Provider<MainRepository> repositoryProvider;

  public ConsentDoneActivity_MembersInjector(Provider<MainRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<ConsentDoneActivity> create(
      Provider<MainRepository> repositoryProvider) {
    return new ConsentDoneActivity_MembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(ConsentDoneActivity instance) {
    // The provider is queried on each call, so whether instances share a repository depends on
    // that provider's scope.
    injectRepository(instance, repositoryProvider.get());
  }

  public static void injectRepository(ConsentDoneActivity instance, MainRepository repository) {
    instance.repository = repository;
  }
}
