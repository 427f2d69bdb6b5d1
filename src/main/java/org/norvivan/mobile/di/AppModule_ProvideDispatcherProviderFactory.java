/*
 * Supplies the DispatcherProvider built by the AppModule singleton object. The create method hands
 * out one shared factory instance, and every get call delegates to provideDispatcherProvider.
 */
package org.norvivan.mobile.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import org.norvivan.mobile.utils.DispatcherProvider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AppModule_ProvideDispatcherProviderFactory implements Factory<DispatcherProvider> {
  @Override
  public DispatcherProvider get() {
    return provideDispatcherProvider();
  }

  public static AppModule_ProvideDispatcherProviderFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static DispatcherProvider provideDispatcherProvider() {
    // A null return from the module method causes an exception here instead of being passed on to
    // dependents.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideDispatcherProvider());
  }

  // The holder class is initialised only when create first reads it, so the single factory is
  // built lazily.
  private static final class InstanceHolder {
    private static final AppModule_ProvideDispatcherProviderFactory INSTANCE = new AppModule_ProvideDispatcherProviderFactory();
  }
}
