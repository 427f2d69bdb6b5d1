/*
 * Fills NioApplication's workerFactory field from a HiltWorkerFactory provider. injectMembers
 * resolves the provider and delegates to the static injectWorkerFactory, which assigns the field
 * from outside the class, so the field cannot be private.
 */
package org.norvivan.mobile;

import androidx.hilt.work.HiltWorkerFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NioApplication_MembersInjector implements MembersInjector<NioApplication> {
  private final Provider<HiltWorkerFactory> workerFactoryProvider;

  public NioApplication_MembersInjector(Provider<HiltWorkerFactory> workerFactoryProvider) {
    this.workerFactoryProvider = workerFactoryProvider;
  }

  public static MembersInjector<NioApplication> create(
      Provider<HiltWorkerFactory> workerFactoryProvider) {
    return new NioApplication_MembersInjector(workerFactoryProvider);
  }

  @Override
  public void injectMembers(NioApplication instance) {
    // The provider is asked again on every call, so injecting the same instance twice reassigns
    // the field.
    injectWorkerFactory(instance, workerFactoryProvider.get());
  }

  public static void injectWorkerFactory(NioApplication instance, HiltWorkerFactory workerFactory) {
    instance.workerFactory = workerFactory;
  }
}
