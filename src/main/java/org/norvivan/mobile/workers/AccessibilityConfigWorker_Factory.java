/*
 * Builds AccessibilityConfigWorker by joining the context and parameters known only at run time
 * with a repository taken from an injected provider. get draws the repository and passes all three
 * to newInstance, which just calls the worker's constructor. newInstance can therefore be used
 * directly when a repository is already at hand.
 */
package org.norvivan.mobile.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

import javax.inject.Provider;

import org.norvivan.databaseutils.repository.MainRepository;

/**
 * This class is used by the worker factory (AccessibilityConfigWorker_AssistedFactory) to generate instances of AccessibilityConfigWorker
 * This is another piece of Hilt magic...
 */
public final class AccessibilityConfigWorker_Factory {
  private final Provider<MainRepository> repositoryProvider;

  public AccessibilityConfigWorker_Factory(Provider<MainRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  /**
   * The repository is fetched on each call rather than once when the factory is built.
   */
  public AccessibilityConfigWorker get(Context appContext, WorkerParameters params) {
    return newInstance(appContext, params, repositoryProvider.get());
  }

  public static AccessibilityConfigWorker_Factory create(
      Provider<MainRepository> repositoryProvider) {
    return new AccessibilityConfigWorker_Factory(repositoryProvider);
  }

  public static AccessibilityConfigWorker newInstance(Context appContext, WorkerParameters params,
      MainRepository repository) {
    return new AccessibilityConfigWorker(appContext, params, repository);
  }
}
