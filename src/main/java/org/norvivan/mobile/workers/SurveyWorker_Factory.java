package org.norvivan.mobile.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

import javax.inject.Provider;

import org.norvivan.databaseutils.repository.MainRepository;

/**
 * This class is used by the worker factory (SurveyWorker_AssistedFactory) to generate instances of SurveyWorker
 * This is another piece of Hilt magic...
 */
public final class SurveyWorker_Factory {
  private final Provider<MainRepository> repositoryProvider;

  public SurveyWorker_Factory(Provider<MainRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  /**
   * The repository provider is asked on every call, so each worker gets that provider's current
   * instance.
   */
  public SurveyWorker get(Context appContext, WorkerParameters params) {
    return newInstance(appContext, params, repositoryProvider.get());
  }

  public static SurveyWorker_Factory create(Provider<MainRepository> repositoryProvider) {
    return new SurveyWorker_Factory(repositoryProvider);
  }

  /**
   * Arguments pass in the worker constructor's order: context, parameters, then repository.
   */
  public static SurveyWorker newInstance(Context appContext, WorkerParameters params,
      MainRepository repository) {
    return new SurveyWorker(appContext, params, repository);
  }
}
