/*
 * Assisted factory for UsageWorker, bound by the Hilt module under the worker's class name.
 */
package org.norvivan.mobile.workers;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface UsageWorker_AssistedFactory extends WorkerAssistedFactory<UsageWorker> {}
