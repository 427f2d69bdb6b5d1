/*
 * Bridges InactivityCheckerWorker_Factory to the assisted-factory interface: create hands the
 * context and parameters straight to the delegate. The static methods place a single new adapter
 * inside a provider that keeps returning it.
 */
package org.norvivan.mobile.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class InactivityCheckerWorker_AssistedFactory_Impl implements InactivityCheckerWorker_AssistedFactory {
  private final InactivityCheckerWorker_Factory delegateFactory;

  InactivityCheckerWorker_AssistedFactory_Impl(InactivityCheckerWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public InactivityCheckerWorker create(Context context, WorkerParameters params) {
    // A fresh worker comes back on every call, and the delegate pulls its repository just then.
    return delegateFactory.get(context, params);
  }

  public static Provider<InactivityCheckerWorker_AssistedFactory> create(InactivityCheckerWorker_Factory delegateFactory) {
    return InstanceFactory.create(new InactivityCheckerWorker_AssistedFactory_Impl(delegateFactory));
  }

  /**
   * Returns the same kind of wrapped adapter as the static create, but as Dagger's internal
   * Provider type.
   */
  public static dagger.internal.Provider<InactivityCheckerWorker_AssistedFactory> createFactoryProvider(InactivityCheckerWorker_Factory delegateFactory) {
    return InstanceFactory.create(new InactivityCheckerWorker_AssistedFactory_Impl(delegateFactory));
  }
}
