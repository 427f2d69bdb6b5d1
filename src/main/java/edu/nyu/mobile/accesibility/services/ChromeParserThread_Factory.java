package edu.nyu.mobile.accesibility.services;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.norvivan.databaseutils.repository.MainRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ChromeParserThread_Factory implements Factory<ChromeParserThread> {
  private final Provider<Context> contextProvider;

  private final Provider<MainRepository> repositoryProvider;

  public ChromeParserThread_Factory(Provider<Context> contextProvider,
      Provider<MainRepository> repositoryProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
  }

  // Each call resolves both providers again and builds a new thread object. This class keeps no
  // instance, so sharing one must come from the providers.
  @Override
  public ChromeParserThread get() {
    return newInstance(contextProvider.get(), repositoryProvider.get());
  }

  public static ChromeParserThread_Factory create(Provider<Context> contextProvider,
      Provider<MainRepository> repositoryProvider) {
    return new ChromeParserThread_Factory(contextProvider, repositoryProvider);
  }

  // Builds from the given values directly, with no provider lookup, so callers must supply a
  // non-missing context and repository.
  public static ChromeParserThread newInstance(Context context, MainRepository repository) {
    return new ChromeParserThread(context, repository);
  }
}
