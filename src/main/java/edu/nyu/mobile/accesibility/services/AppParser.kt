package edu.nyu.mobile.accesibility.services

import android.content.Context
import android.graphics.Rect
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONException
import org.norvivan.databaseutils.model.nio.AccessibilityInfo
import org.norvivan.databaseutils.repository.MainRepository
import org.norvivan.databaseutils.repository.NIORepository

/**
 * What the five parsers share. The event's source node is taken on the service's thread; the rest
 * runs on the parser's own thread, one event after another. With the app's config entry (see
 * DefaultService), the visible text of the source's subtree becomes one AccessibilityInfo row in
 * the current NIO database: payload is a JSON array of the texts in node-tree order,
 * verticalRanking each text's place on screen counted from the top (0 = highest), type the event
 * type and eventTimeStamp when it was handled (epoch milliseconds, which sort as text). A payload
 * equal to the app's latest row is not stored again.
 */
abstract class AppParser(
    private val context: Context,
    private val repository: MainRepository,
    private val appName: String
) {
    private val worker = Executors.newSingleThreadExecutor()

    fun parse(event: AccessibilityEvent) {
        val source = event.source ?: return
        val type = AccessibilityEvent.eventTypeToString(event.eventType)
        val eventTimeStamp = System.currentTimeMillis().toString()
        worker.execute { runBlocking { store(source, type, eventTimeStamp) } }
    }

    private suspend fun store(source: AccessibilityNodeInfo, type: String, eventTimeStamp: String) {
        // no stored config, or no complete entry for this app: the app is not recorded
        val (parser, parserVersion) = try {
            repository.getAccessibilityConfigForApp(appName).let { it.getString("parser") to it.getInt("parserVersion") }
        } catch (e: JSONException) {
            return
        }
        val texts = mutableListOf<Pair<String, Int>>()
        collect(source, texts)
        if (texts.isEmpty()) return
        val nio = NIORepository.of(context, repository.getCurrentDatabase().get()) ?: return
        val payload = JSONArray(texts.map { it.first }).toString()
        if (nio.getRecentAccessibilityRecord(appName)?.payload == payload) return
        val fromTop = texts.indices.sortedBy { texts[it].second }
        val verticalRanking = JSONArray(texts.indices.map { fromTop.indexOf(it) }).toString()
        nio.insertAccessibilityInfo(
            AccessibilityInfo(payload, parser, parserVersion, verticalRanking, appName, eventTimeStamp, type)
        )
    }

    /** Text and top edge on screen of each visible node, in node-tree order. */
    private fun collect(node: AccessibilityNodeInfo, texts: MutableList<Pair<String, Int>>) {
        if (node.isVisibleToUser && !node.text.isNullOrBlank()) {
            texts += node.text.toString() to Rect().also(node::getBoundsInScreen).top
        }
        for (i in 0 until node.childCount) node.getChild(i)?.let { collect(it, texts) }
    }
}
