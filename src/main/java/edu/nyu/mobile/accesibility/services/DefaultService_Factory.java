package edu.nyu.mobile.accesibility.services;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DefaultService_Factory implements Factory<DefaultService> {
  private final Provider<TwitterParser> twitterParserProvider;

  private final Provider<ChromeParserThread> chromeParserThreadProvider;

  private final Provider<BraveParserThread> braveParserThreadProvider;

  private final Provider<YoutubeParserThread> youtubeParserThreadProvider;

  private final Provider<TikTokParserThread> tikTokParserThreadProvider;

  public DefaultService_Factory(Provider<TwitterParser> twitterParserProvider,
      Provider<ChromeParserThread> chromeParserThreadProvider,
      Provider<BraveParserThread> braveParserThreadProvider,
      Provider<YoutubeParserThread> youtubeParserThreadProvider,
      Provider<TikTokParserThread> tikTokParserThreadProvider) {
    this.twitterParserProvider = twitterParserProvider;
    this.chromeParserThreadProvider = chromeParserThreadProvider;
    this.braveParserThreadProvider = braveParserThreadProvider;
    this.youtubeParserThreadProvider = youtubeParserThreadProvider;
    this.tikTokParserThreadProvider = tikTokParserThreadProvider;
  }

  @Override
  public DefaultService get() {
    // Each call resolves all five providers in constructor order. Every DefaultService therefore
    // gets its own parser objects unless a provider hands back a shared one.
    return newInstance(twitterParserProvider.get(), chromeParserThreadProvider.get(), braveParserThreadProvider.get(), youtubeParserThreadProvider.get(), tikTokParserThreadProvider.get());
  }

  public static DefaultService_Factory create(Provider<TwitterParser> twitterParserProvider,
      Provider<ChromeParserThread> chromeParserThreadProvider,
      Provider<BraveParserThread> braveParserThreadProvider,
      Provider<YoutubeParserThread> youtubeParserThreadProvider,
      Provider<TikTokParserThread> tikTokParserThreadProvider) {
    return new DefaultService_Factory(twitterParserProvider, chromeParserThreadProvider, braveParserThreadProvider, youtubeParserThreadProvider, tikTokParserThreadProvider);
  }

  // The argument order matches the DefaultService constructor. Adding a parser means updating the
  // fields, both constructors, create and this method together.
  public static DefaultService newInstance(TwitterParser twitterParser,
      ChromeParserThread chromeParserThread, BraveParserThread braveParserThread,
      YoutubeParserThread youtubeParserThread, TikTokParserThread tikTokParserThread) {
    return new DefaultService(twitterParser, chromeParserThread, braveParserThread, youtubeParserThread, tikTokParserThread);
  }
}
