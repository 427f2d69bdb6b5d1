/*
 * Builds DataUploadCoroutine objects for Dagger. The factory keeps five providers, and each get
 * call pulls one value from every provider and passes them, in constructor order, to newInstance.
 * create is the static way to build the factory, and newInstance lets callers construct an
 * instance directly from plain values.
 */
package edu.uci.calit2.antmonitor.lib.util;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.norvivan.databaseutils.repository.MainRepository;

public final class DataUploadCoroutine_Factory implements Factory<DataUploadCoroutine> {
  private final Provider<Context> contextProvider;

  private final Provider<String> slag_endpointProvider;

  private final Provider<String> grimlock_endpointProvider;

  private final Provider<String> clientVersionProvider;

  private final Provider<MainRepository> repositoryProvider;

  public DataUploadCoroutine_Factory(Provider<Context> contextProvider,
      Provider<String> slag_endpointProvider, Provider<String> grimlock_endpointProvider,
      Provider<String> clientVersionProvider, Provider<MainRepository> repositoryProvider) {
    this.contextProvider = contextProvider;
    this.slag_endpointProvider = slag_endpointProvider;
    this.grimlock_endpointProvider = grimlock_endpointProvider;
    this.clientVersionProvider = clientVersionProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public DataUploadCoroutine get() {
    // Each provider is asked again on every get call, so how each value is scoped decides whether
    // instances share a context, endpoints or repository.
    return newInstance(contextProvider.get(), slag_endpointProvider.get(), grimlock_endpointProvider.get(), clientVersionProvider.get(), repositoryProvider.get());
  }

  public static DataUploadCoroutine_Factory create(Provider<Context> contextProvider,
      Provider<String> slag_endpointProvider, Provider<String> grimlock_endpointProvider,
      Provider<String> clientVersionProvider, Provider<MainRepository> repositoryProvider) {
    return new DataUploadCoroutine_Factory(contextProvider, slag_endpointProvider, grimlock_endpointProvider, clientVersionProvider, repositoryProvider);
  }

  /**
   * Argument order must match the DataUploadCoroutine constructor; the two endpoint strings share
   * a type, so swapping them would still compile.
   */
  public static DataUploadCoroutine newInstance(Context context, String slag_endpoint,
      String grimlock_endpoint, String clientVersion, MainRepository repository) {
    return new DataUploadCoroutine(context, slag_endpoint, grimlock_endpoint, clientVersion, repository);
  }
}
