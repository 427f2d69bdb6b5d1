package org.norvivan.mobile.workers;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

/**
 * This is the Hilt magic that enables us to use non-no-arg-constructor for WorkManager Workers.
 */
@dagger.Module
public interface SurveyWorker_HiltModule {
  /**
   * The key must equal the worker's fully qualified class name, since workers are matched by it;
   * renaming or moving the class needs a new key.
   */
  @Binds
  @IntoMap
  @StringKey("org.norvivan.mobile.workers.SurveyWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(SurveyWorker_AssistedFactory factory);
}
