/*
 * Fills the repository field of a WebviewActivity. The injector holds a Provider, and each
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
public final class WebviewActivity_MembersInjector implements MembersInjector<WebviewActivity> {
  private final Provider<MainRepository> repositoryProvider;

  public WebviewActivity_MembersInjector(Provider<MainRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<WebviewActivity> create(
      Provider<MainRepository> repositoryProvider) {
    return new WebviewActivity_MembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(WebviewActivity instance) {
    // The provider is asked on every call, so whether activities share one repository depends on
    // that provider's scope.
    injectRepository(instance, repositoryProvider.get());
  }

  public static void injectRepository(WebviewActivity instance, MainRepository repository) {
    instance.repository = repository;
  }
}
