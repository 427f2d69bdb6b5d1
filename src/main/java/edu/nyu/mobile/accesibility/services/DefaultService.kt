package edu.nyu.mobile.accesibility.services

import javax.inject.Inject

/** Routes accessibility events to the parser of the app they come from. */
class DefaultService @Inject constructor(
    private val twitterParser: TwitterParser,
    private val chromeParserThread: ChromeParserThread,
    private val braveParserThread: BraveParserThread,
    private val youtubeParserThread: YoutubeParserThread,
    private val tikTokParserThread: TikTokParserThread
)
