/*
 * Wraps SurveyWorker_Factory behind the assisted-factory interface, passing the context and
 * parameters unchanged to the delegate on create. Both static methods put one new adapter into a
 * provider that always returns that adapter.
 */
package org.norvivan.mobile.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class SurveyWorker_AssistedFactory_Impl implements SurveyWorker_AssistedFactory {
  private final SurveyWorker_Factory delegateFactory;

  SurveyWorker_AssistedFactory_Impl(SurveyWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public SurveyWorker create(Context context, WorkerParameters params) {
    // Each call produces a new SurveyWorker whose repository the delegate obtains at that time.
    return delegateFactory.get(context, params);
  }

  public static Provider<SurveyWorker_AssistedFactory> create(SurveyWorker_Factory delegateFactory) {
    return InstanceFactory.create(new SurveyWorker_AssistedFactory_Impl(delegateFactory));
  }

  /**
   * Same as the static create, with the result typed as Dagger's internal Provider.
   */
  public static dagger.internal.Provider<SurveyWorker_AssistedFactory> createFactoryProvider(SurveyWorker_Factory delegateFactory) {
    return InstanceFactory.create(new SurveyWorker_AssistedFactory_Impl(delegateFactory));
  }
}
