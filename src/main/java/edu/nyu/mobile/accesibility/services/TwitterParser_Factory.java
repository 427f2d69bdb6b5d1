package edu.nyu.mobile.accesibility.services;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.norvivan.databaseutils.repository.MainRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class TwitterParser_Factory implements Factory<TwitterParser> {
  private final Provider<Context> contextProvider;

  private final Provider<MainRepository> repositoryProvider;

  public TwitterParser_Factory(Provider<Context> contextProvider,
      Provider<MainRepository> repositoryProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
  }

  // Each call asks both providers afresh and builds a new parser. Nothing is cached here, so
  // sharing must come from the providers.
  @Override
  public TwitterParser get() {
    return newInstance(contextProvider.get(), repositoryProvider.get());
  }

  public static TwitterParser_Factory create(Provider<Context> contextProvider,
      Provider<MainRepository> repositoryProvider) {
    return new TwitterParser_Factory(contextProvider, repositoryProvider);
  }

  public static TwitterParser newInstance(Context context, MainRepository repository) {
    return new TwitterParser(context, repository);
  }
}
