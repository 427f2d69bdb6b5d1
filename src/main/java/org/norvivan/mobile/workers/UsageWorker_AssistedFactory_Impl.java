/*
 * Lets UsageWorker_Factory serve as the assisted factory: create relays the context and parameters
 * to the delegate without change. Both static methods put one new adapter into a provider that
 * always returns that adapter.
 */
package org.norvivan.mobile.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class UsageWorker_AssistedFactory_Impl implements UsageWorker_AssistedFactory {
  private final UsageWorker_Factory delegateFactory;

  UsageWorker_AssistedFactory_Impl(UsageWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public UsageWorker create(Context context, WorkerParameters params) {
    // Every call produces a new UsageWorker, and the delegate gets the repository only at this
    // point.
    return delegateFactory.get(context, params);
  }

  public static Provider<UsageWorker_AssistedFactory> create(UsageWorker_Factory delegateFactory) {
    return InstanceFactory.create(new UsageWorker_AssistedFactory_Impl(delegateFactory));
  }

  /**
   * Same as the static create, with the result typed as Dagger's internal Provider.
   */
  public static dagger.internal.Provider<UsageWorker_AssistedFactory> createFactoryProvider(UsageWorker_Factory delegateFactory) {
    return InstanceFactory.create(new UsageWorker_AssistedFactory_Impl(delegateFactory));
  }
}
