/*
 * Fills the repository field of a WithdrawParticipationConfirmationActivity. The injector holds a
 * Provider, and each injectMembers call asks it for a MainRepository and writes that into the
 * activity.
 */
package org.norvivan.mobile.activities;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.norvivan.databaseutils.repository.MainRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class WithdrawParticipationConfirmationActivity_MembersInjector implements MembersInjector<WithdrawParticipationConfirmationActivity> {
  private final Provider<MainRepository> repositoryProvider;

  public WithdrawParticipationConfirmationActivity_MembersInjector(
      Provider<MainRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<WithdrawParticipationConfirmationActivity> create(
      Provider<MainRepository> repositoryProvider) {
    return new WithdrawParticipationConfirmationActivity_MembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(WithdrawParticipationConfirmationActivity instance) {
    // The provider is asked on every call, so whether activities share one repository depends on
    // that provider's scope.
    injectRepository(instance, repositoryProvider.get());
  }

  // Being static, this lets a caller set the field from a repository it already holds, with no
  // Provider involved.
  public static void injectRepository(WithdrawParticipationConfirmationActivity instance,
      MainRepository repository) {
    instance.repository = repository;
  }
}
