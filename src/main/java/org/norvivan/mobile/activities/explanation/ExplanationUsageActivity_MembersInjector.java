/*
 * Fills the repository field of an ExplanationUsageActivity. The injector holds a Provider, and
 * each injectMembers call asks it for a MainRepository and writes that into the activity.
 */
package org.norvivan.mobile.activities.explanation;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.norvivan.databaseutils.repository.MainRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ExplanationUsageActivity_MembersInjector implements MembersInjector<ExplanationUsageActivity> {
  private final Provider<MainRepository> repositoryProvider;

  public ExplanationUsageActivity_MembersInjector(Provider<MainRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<ExplanationUsageActivity> create(
      Provider<MainRepository> repositoryProvider) {
    return new ExplanationUsageActivity_MembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(ExplanationUsageActivity instance) {
    // The provider is asked on every call, so whether activities share one repository depends on
    // that provider's scope.
    injectRepository(instance, repositoryProvider.get());
  }

  // Being static, this lets a caller set the field from a repository it already holds.
  public static void injectRepository(ExplanationUsageActivity instance,
      MainRepository repository) {
    instance.repository = repository;
  }
}
