package edu.nyu.mobile.accesibility.services;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.norvivan.databaseutils.repository.MainRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class TikTokParserThread_Factory implements Factory<TikTokParserThread> {
  private final Provider<Context> contextProvider;

  private final Provider<MainRepository> repositoryProvider;

  public TikTokParserThread_Factory(Provider<Context> contextProvider,
      Provider<MainRepository> repositoryProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
  }

  // Each call resolves both providers again and returns a new TikTokParserThread. Nothing is kept
  // between calls.
  @Override
  public TikTokParserThread get() {
    return newInstance(contextProvider.get(), repositoryProvider.get());
  }

  public static TikTokParserThread_Factory create(Provider<Context> contextProvider,
      Provider<MainRepository> repositoryProvider) {
    return new TikTokParserThread_Factory(contextProvider, repositoryProvider);
  }

  // Builds directly from the given values, skipping the providers. This is useful where the
  // context and repository are already in hand.
  public static TikTokParserThread newInstance(Context context, MainRepository repository) {
    return new TikTokParserThread(context, repository);
  }
}
