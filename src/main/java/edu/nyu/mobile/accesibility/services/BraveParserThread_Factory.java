package edu.nyu.mobile.accesibility.services;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.norvivan.databaseutils.repository.MainRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class BraveParserThread_Factory implements Factory<BraveParserThread> {
  private final Provider<Context> contextProvider;

  private final Provider<MainRepository> repositoryProvider;

  public BraveParserThread_Factory(Provider<Context> contextProvider,
      Provider<MainRepository> repositoryProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
  }

  // Each call asks both providers afresh and builds a new thread object. Nothing is cached here,
  // so any single-instance behaviour has to come from the providers themselves.
  @Override
  public BraveParserThread get() {
    return newInstance(contextProvider.get(), repositoryProvider.get());
  }

  public static BraveParserThread_Factory create(Provider<Context> contextProvider,
      Provider<MainRepository> repositoryProvider) {
    return new BraveParserThread_Factory(contextProvider, repositoryProvider);
  }

  public static BraveParserThread newInstance(Context context, MainRepository repository) {
    return new BraveParserThread(context, repository);
  }
}
