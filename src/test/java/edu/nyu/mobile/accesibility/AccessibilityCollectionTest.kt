package edu.nyu.mobile.accesibility

import android.accessibilityservice.IAccessibilityServiceClient
import android.accessibilityservice.IAccessibilityServiceConnection
import android.content.Intent
import android.graphics.Rect
import android.os.Binder
import android.os.Looper
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import androidx.test.core.app.ApplicationProvider
import edu.nyu.mobile.accesibility.services.AppParser
import edu.nyu.mobile.accesibility.services.DefaultService
import java.lang.reflect.Proxy
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.norvivan.databaseutils.database.NIO_1
import org.norvivan.databaseutils.model.main.Accessibility
import org.norvivan.databaseutils.model.main.AccessibilityConfig
import org.norvivan.mobile.NioApplication
import org.norvivan.mobile.utils.ConstantValues
import org.norvivan.mobile.utils.StartAtBootReceiver
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAccessibilityRecord

/** Screen content of the studied apps becomes AccessibilityInfo rows per the stored config. */
@RunWith(RobolectricTestRunner::class)
class AccessibilityCollectionTest {
    private val app = ApplicationProvider.getApplicationContext<NioApplication>()
    private val repository = StartAtBootReceiver().also { it.onReceive(app, Intent("none")) }.repository
    private val dao = NIO_1.getInstance(app).accessibilityInfoDao
    private val rows get() = runBlocking { dao.getAccessibility(0, 100) }

    private fun waitFor(condition: () -> Boolean) {
        for (i in 0 until 200) if (condition()) return else Thread.sleep(25)
        throw AssertionError("condition not met within 5 s")
    }

    @Before
    fun freshTables() {
        // NIO_1 is a process-wide instance; the main database is new with each test's app
        runBlocking { dao.deleteAccessibilityInfoTable() }
        waitFor { repository.getCurrentDatabase().get() == "NIO-1" }
    }

    private fun config(version: Int, parsers: String) =
        runBlocking { repository.insertAccessibilityConfig(AccessibilityConfig(version, parsers)) }

    /** An event whose source node holds one visible child per (text, top on screen). */
    @Suppress("DEPRECATION")
    private fun event(pkg: String, vararg texts: Pair<String, Int>): AccessibilityEvent {
        val root = AccessibilityNodeInfo.obtain().apply { isVisibleToUser = true }
        for ((text, top) in texts) shadowOf(root).addChild(AccessibilityNodeInfo.obtain().also {
            it.text = text
            it.isVisibleToUser = true
            it.setBoundsInScreen(Rect(0, top, 100, top + 40))
        })
        return AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_SCROLLED).also {
            it.packageName = pkg
            Shadow.extract<ShadowAccessibilityRecord>(it).setSourceNode(root)
        }
    }

    @Test
    fun eventsOfTwoAppsBecomeRowsAndTheDisableBroadcastTurnsTheServiceOff() {
        config(1, """{"twitter": {"parser": "timeline", "parserVersion": 2}, "tiktok": {"parser": "feed", "parserVersion": 5}}""")
        val controller = Robolectric.buildService(MobileMeasurementsAccessibilityService::class.java).create()
        // the system binds the service and hands it its connection
        val disabled = AtomicBoolean()
        val connection = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IAccessibilityServiceConnection::class.java)) { _, method, _ ->
            if (method.name == "disableSelf") disabled.set(true)
            when (method.returnType) { java.lang.Boolean.TYPE -> false; Integer.TYPE -> 0; else -> null }
        } as IAccessibilityServiceConnection
        IAccessibilityServiceClient.Stub.asInterface(controller.get().onBind(Intent())).init(connection, 7, Binder())
        shadowOf(Looper.getMainLooper()).idle()
        waitFor { runBlocking { repository.accessibilityDao.getAccessibility().first()?.accessibility } == true }

        val service = controller.get()
        service.onAccessibilityEvent(event("com.example.chat", "hello" to 10))
        service.onAccessibilityEvent(event("com.twitter.android", "second post" to 400, "first post" to 120))
        service.onAccessibilityEvent(event(ConstantValues.TICKTOK_PACKAGE2, "a dance" to 60))
        waitFor { rows.size == 2 }
        val twitter = rows.single { it.appName == "twitter" }
        assertEquals("""["second post","first post"]""", twitter.payload)
        assertEquals("[1,0]", twitter.verticalRanking)
        assertEquals("timeline" to 2, twitter.parser to twitter.parserVersion)
        assertEquals("TYPE_VIEW_SCROLLED", twitter.type)
        val tiktok = rows.single { it.appName == "tiktok" }
        assertEquals("""["a dance"]""" to "feed", tiktok.payload to tiktok.parser)

        app.sendBroadcast(Intent("org.norvivan.DISABLE_ACCESSIBILITY_SERVICE"))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(disabled.get())
        controller.destroy()
        waitFor { runBlocking { repository.accessibilityDao.getAccessibility().first()?.accessibility } == false }
    }

    @Test
    fun theNewestOfSeveralStoredStatesIsTheOneReadAndItsIdTheOneUpdated() {
        val states = repository.accessibilityDao
        waitFor { runBlocking { states.getAccessibility().first() } != null } // the state seeded at creation
        runBlocking { states.insertAccessibility(Accessibility(true)) }
        val newest = runBlocking { states.getAccessibility().first() }!!
        assertTrue(newest.accessibility)
        assertEquals(newest.id, runBlocking(Dispatchers.IO) { states.id })
    }

    /** Returns once the service's Chrome parser has handled every event handed to it so far. */
    private fun drainChrome(service: MobileMeasurementsAccessibilityService) {
        val parser = DefaultService::class.java.getDeclaredField("chromeParserThread")
            .apply { isAccessible = true }.get(service.defaultService)
        val worker = AppParser::class.java.getDeclaredField("worker").apply { isAccessible = true }.get(parser)
        (worker as ExecutorService).submit {}.get()
    }

    @Test
    fun anAppIsRecordedOnlyWithItsConfigEntryAndAnUnchangedScreenOnlyOnce() {
        val service = Robolectric.buildService(MobileMeasurementsAccessibilityService::class.java).create().get()
        val chrome = "com.android.chrome"
        service.onAccessibilityEvent(event(chrome, "before any config" to 0))
        drainChrome(service)
        config(1, """{"twitter": {"parser": "timeline", "parserVersion": 2}}""")
        service.onAccessibilityEvent(event(chrome, "no entry for chrome" to 0))
        drainChrome(service)
        config(2, """{"chrome": {"parser": "url bar", "parserVersion": 3}}""")
        service.onAccessibilityEvent(event(chrome, "example.org" to 0))
        service.onAccessibilityEvent(event(chrome, "example.org" to 0))
        service.onAccessibilityEvent(event(chrome, "news.example.org" to 0))
        drainChrome(service)
        assertEquals(listOf("""["example.org"]""", """["news.example.org"]"""), rows.map { it.payload })
        assertTrue(rows.all { it.parser == "url bar" && it.parserVersion == 3 && it.appName == "chrome" })
    }
}
