/*
 * Builds VpnStarter objects. The get method pulls a MainRepository from the held provider and
 * passes it to newInstance, which calls the VpnStarter constructor.
 */
package org.norvivan.mobile.utils;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.norvivan.databaseutils.repository.MainRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class VpnStarter_Factory implements Factory<VpnStarter> {
  private final Provider<MainRepository> repositoryProvider;

  public VpnStarter_Factory(Provider<MainRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public VpnStarter get() {
    // Constructs a new VpnStarter on each call, because this factory caches nothing itself.
    return newInstance(repositoryProvider.get());
  }

  public static VpnStarter_Factory create(Provider<MainRepository> repositoryProvider) {
    return new VpnStarter_Factory(repositoryProvider);
  }

  // Can be used directly when a repository is already at hand, with no provider.
  public static VpnStarter newInstance(MainRepository repository) {
    return new VpnStarter(repository);
  }
}
