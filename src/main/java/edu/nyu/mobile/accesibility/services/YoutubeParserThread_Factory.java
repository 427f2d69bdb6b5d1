package edu.nyu.mobile.accesibility.services;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.norvivan.databaseutils.repository.MainRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class YoutubeParserThread_Factory implements Factory<YoutubeParserThread> {
  private final Provider<Context> contextProvider;

  private final Provider<MainRepository> repositoryProvider;

  public YoutubeParserThread_Factory(Provider<Context> contextProvider,
      Provider<MainRepository> repositoryProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
  }

  // Each call resolves both providers again and returns a new YoutubeParserThread. This factory
  // keeps no instance between calls.
  @Override
  public YoutubeParserThread get() {
    return newInstance(contextProvider.get(), repositoryProvider.get());
  }

  public static YoutubeParserThread_Factory create(Provider<Context> contextProvider,
      Provider<MainRepository> repositoryProvider) {
    return new YoutubeParserThread_Factory(contextProvider, repositoryProvider);
  }

  public static YoutubeParserThread newInstance(Context context, MainRepository repository) {
    return new YoutubeParserThread(context, repository);
  }
}
