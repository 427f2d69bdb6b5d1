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
public interface InactivityCheckerWorker_HiltModule {
  /**
   * The key must equal the worker's fully qualified class name, since workers are matched to
   * factories by that name; rename or move the class and the key too.
   */
  @Binds
  @IntoMap
  @StringKey("org.norvivan.mobile.workers.InactivityCheckerWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(
      InactivityCheckerWorker_AssistedFactory factory);
}
