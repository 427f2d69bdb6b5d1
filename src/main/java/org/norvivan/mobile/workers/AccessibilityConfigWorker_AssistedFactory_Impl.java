/*
 * Adapts AccessibilityConfigWorker_Factory to the assisted-factory interface. The instance create
 * forwards the context and parameters unchanged to the delegate. The two static methods each wrap
 * one new adapter in a provider that returns that same adapter every time.
 */
package org.norvivan.mobile.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class AccessibilityConfigWorker_AssistedFactory_Impl implements AccessibilityConfigWorker_AssistedFactory {
  private final AccessibilityConfigWorker_Factory delegateFactory;

  AccessibilityConfigWorker_AssistedFactory_Impl(AccessibilityConfigWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public AccessibilityConfigWorker create(Context context, WorkerParameters params) {
    // Each call yields a new worker, with the repository fetched by the delegate at that moment.
    return delegateFactory.get(context, params);
  }

  public static Provider<AccessibilityConfigWorker_AssistedFactory> create(AccessibilityConfigWorker_Factory delegateFactory) {
    return InstanceFactory.create(new AccessibilityConfigWorker_AssistedFactory_Impl(delegateFactory));
  }

  /**
   * Gives the same result as the static create, but typed as Dagger's internal Provider instead of
   * javax.inject.Provider.
   */
  public static dagger.internal.Provider<AccessibilityConfigWorker_AssistedFactory> createFactoryProvider(AccessibilityConfigWorker_Factory delegateFactory) {
    return InstanceFactory.create(new AccessibilityConfigWorker_AssistedFactory_Impl(delegateFactory));
  }
}
