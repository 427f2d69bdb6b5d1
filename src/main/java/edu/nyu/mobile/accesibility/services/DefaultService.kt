package edu.nyu.mobile.accesibility.services

import android.view.accessibility.AccessibilityEvent
import javax.inject.Inject
import org.norvivan.mobile.utils.ConstantValues

/**
 * Routes accessibility events to the parser of the app they come from; events of other apps are
 * dropped.
 *
 * Each parser reads its app's entry of the stored accessibility config (the `parsers` object of
 * accessibility_config.json) under the app's name, "twitter", "chrome", "brave", "youtube" or
 * "tiktok": `{"parser": "<name>", "parserVersion": <int>}`, both copied into every row it stores.
 * An app without an entry is not recorded.
 */
class DefaultService @Inject constructor(
    private val twitterParser: TwitterParser,
    private val chromeParserThread: ChromeParserThread,
    private val braveParserThread: BraveParserThread,
    private val youtubeParserThread: YoutubeParserThread,
    private val tikTokParserThread: TikTokParserThread
) {
    fun onAccessibilityEvent(event: AccessibilityEvent) {
        when (event.packageName?.toString()) {
            "com.twitter.android" -> twitterParser.parse(event)
            "com.android.chrome" -> chromeParserThread.parse(event)
            "com.brave.browser" -> braveParserThread.parse(event)
            "com.google.android.youtube" -> youtubeParserThread.parse(event)
            ConstantValues.TICKTOK_PACKAGE1, ConstantValues.TICKTOK_PACKAGE2 -> tikTokParserThread.parse(event)
        }
    }
}
