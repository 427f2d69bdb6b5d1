/*
 * Runs DataUploadCoroutine's upload cycle against the shared ResearchServer, with one enrolled
 * user logged in and NIO-1 current. Each test fills NIO_1 through NIORepository, runs one or more
 * cycles, and then checks three things: what the server recorded under the token, where NIO_1's
 * System pointer moved, and which database became current. setUp must run first. It clears the NIO
 * singletons, stores the token, and waits until both databases hold their pointer row, because a
 * cycle reads and advances that row. The last tests cover token refresh, the failure log,
 * exception reports and NetworkRequests' retry of a GET whose connect timed out.
 */
package edu.uci.calit2.antmonitor.lib.util

import android.content.Intent
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import edu.uci.calit2.antmonitor.lib.vpn.ThreadTestSupport.await
import edu.uci.calit2.antmonitor.lib.vpn.ThreadTestSupport.resetNioDatabases
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URL
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.norvivan.databaseutils.database.NIO
import org.norvivan.databaseutils.database.NIO_1
import org.norvivan.databaseutils.database.NIO_2
import org.norvivan.databaseutils.model.nio.System as DeviceInfo
import org.norvivan.databaseutils.model.nio.Usage
import org.norvivan.databaseutils.repository.NIORepository
import org.norvivan.mobile.NioApplication
import org.norvivan.mobile.utils.StartAtBootReceiver
import org.norvivan.stubs.ResearchServer
import org.robolectric.RobolectricTestRunner

/** Upload cycles of DataUploadCoroutine against the research-server stand-in, as VpnClient runs it. */
@RunWith(RobolectricTestRunner::class)
class DataUploadCoroutineTest {
    /**
     * shared() returns one server for every test, so reset runs before the enroll below, and
     * property initializers run in this order.
     */
    private val server = ResearchServer.shared().also { it.reset() }
    private val app = ApplicationProvider.getApplicationContext<NioApplication>()
    /**
     * The boot receiver's onReceive runs with an arbitrary action only so that its repository is
     * set. The tests use that repository for the login and for current-database lookups.
     */
    private val repository = StartAtBootReceiver().also { it.onReceive(app, Intent("none")) }.repository
    private val token = server.enroll("p@example.org")

    @Before
    fun setUp() {
        // Clearing the singletons makes NIO_1 and NIO_2 open fresh databases for this test.
        resetNioDatabases()
        repository.addNewUser(token, "p@example.org")
        // The inserts below write to NIO_1, so the wait also requires NIO-1 to be current.
        await { runBlocking { repository.getLoggedIn("auth") } == token && current() == "NIO-1" }
        // the pointer rows are inserted after the databases are created
        await { pointerRow(NIO_1.getInstance(app)) && pointerRow(NIO_2.getInstance(app)) }
    }

    private fun current() = repository.getCurrentDatabase().get()
    /**
     * True once the database has at least one pointer row.
     */
    private fun pointerRow(nio: NIO) = runBlocking { nio.pointerDao.getPointer().isNotEmpty() }
    /**
     * After cycles this equals the number of NIO_1 System rows sent, for example 3 after three
     * inserts and one cycle.
     */
    private fun pointer() = runBlocking { NIORepository(NIO_1.getInstance(app)).getPointer("System_pointer") }
    /**
     * Each DeviceInfo differs only in its "t$it" field, so n calls add n System rows.
     */
    private fun insert(n: Int) = runBlocking {
        repeat(n) { NIORepository(NIO_1.getInstance(app)).insertSystem(DeviceInfo(40.7, -74.0, "t$it", 5, 50, "true", "false", "true", "false")) }
    }

    /** One upload, as VpnClient's upload coroutine runs it each interval. */
    private fun cycle(grimlock: String = server.url()) =
        runBlocking(Dispatchers.IO) { DataUploadCoroutine(app, server.url(), grimlock, "2.0.0", repository).uploadReportingExceptions() }

    @Test
    fun rowsOfTheCurrentDatabaseReachRecordAndTheDatabasesSwap() {
        insert(3)
        cycle()
        // A pointer of 3 means all three rows are counted as sent, so none is resent.
        assertEquals(3, pointer())
        // The server keeps one JSON array per upload request, so the list [3] means the rows went
        // as a single batch.
        val sent = server.records(token).map { JSONArray(it) }
        assertEquals(listOf(3), sent.map { it.length() })
        assertEquals("device.info", sent[0].getJSONObject(0).getString("type"))
        // The swap to NIO-2 happens in the background, so it is awaited rather than asserted.
        await { current() == "NIO-2" }
    }

    @Test
    fun anAppLabelWithQuotesArrivesAsItWasStored() {
        val label = "The \"Daily\" News"
        runBlocking { NIORepository(NIO_1.getInstance(app)).insertUsage(Usage(1, 2, "com.example.news", label, 1, 1, "usage.info")) }
        cycle()
        // The label is read back exactly, so its quotes survive the JSON encoding.
        assertEquals(label, JSONArray(server.records(token)[0]).getJSONObject(0).getString("app"))
    }

    @Test
    fun aPointerRowIsReplacedByItsIdAndReadByColumnName() {
        val pointers = NIO_1.getInstance(app).pointerDao
        // A copy keeps the row's id, so the insert below replaces the row instead of adding one.
        val moved = runBlocking { pointers.getPointer() }.single().copy(systemPointer = 7)
        runBlocking { pointers.insertPointer(moved) }
        assertEquals(listOf(moved), runBlocking { pointers.getPointer() })
        assertEquals(7, runBlocking { pointers.getPointer("System_pointer") })
    }

    @Test
    fun aFailingRecordIsLoggedAndLeavesThePointers() {
        // With failRecords set, record requests fail, and the stored response below contains 500.
        server.failRecords = true
        insert(2)
        // The failure log lives in the database file named "NIO", not in NIO_1, so it is read with
        // plain SQLiteDatabase.
        val failures = "SELECT first_row, backoff, response, reason FROM DataUploadFailure"
        val path = app.getDatabasePath("NIO").path
        cycle()
        // the failure is stored in the background
        await { SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY).use { DatabaseUtils.queryNumEntries(it, "DataUploadFailure") > 0 } }
        SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery(failures, null).use {
                it.moveToFirst()
                // first_row is 0 because nothing was sent, and a first failure stores
                // MIN_BACKOFF_MS as its backoff.
                assertEquals(0, it.getInt(0))
                assertEquals(DataUploadCoroutine.MIN_BACKOFF_MS, it.getInt(1))
                assertTrue(it.getString(2), it.getString(2).contains("500"))
                assertEquals("upload of System failed", it.getString(3))
            }
        }
        // The pointer stays at 0 and nothing is recorded, so both rows go out again on the next
        // cycle.
        assertEquals(0, pointer())
        assertEquals(emptyList<String>(), server.records(token))
    }

    @Test
    fun batchesAndPointersSendEachRowOnce() {
        // One row more than a batch: the first cycle sends a full batch and then a batch of one
        // before the swap.
        insert(DataUploadCoroutine.BATCH_SIZE + 1)
        cycle()
        await { current() == "NIO-2" }
        // NIO-2 has no rows, so its cycle records nothing and only swaps back.
        cycle()      // drains the empty NIO-2
        await { current() == "NIO-1" }
        insert(2)
        cycle()
        // Pointer arithmetic: BATCH_SIZE+1 rows, then 2 more, gives BATCH_SIZE+3. The three
        // records match, so no row is sent twice.
        assertEquals(DataUploadCoroutine.BATCH_SIZE + 3, pointer())
        assertEquals(listOf(DataUploadCoroutine.BATCH_SIZE, 1, 2), server.records(token).map { JSONArray(it).length() })
    }

    @Test
    fun aRefusedTokenIsRefreshedAndTheBatchSent() {
        // The server now refuses the token, so the cycle must refresh it and resend the batch.
        server.expireToken(token)
        insert(1)
        cycle()
        assertEquals(1, pointer())
        // The refreshed token is stored in the background.
        await { runBlocking { repository.getLoggedIn("auth") } != token }
        val refreshed = runBlocking { repository.getLoggedIn("auth") }!!
        assertEquals(1, server.records(refreshed).size)
    }

    @Test
    fun aTokenRefusedAtTheRefreshTooEndsTheCycle() {
        // After reset the server has forgotten the token, so the refresh is refused as well.
        server.reset()      // the server no longer knows the token
        insert(1)
        // The cycle runs on another thread with a 30 s limit, so a cycle that never ends fails the
        // test instead of hanging it.
        Executors.newSingleThreadExecutor().submit { cycle() }.get(30, TimeUnit.SECONDS)
        // Exactly one refresh request is made: the cycle ends instead of retrying.
        assertEquals(1, server.requests("/auth/2/refresh"))
        assertEquals(0, pointer())
    }

    @Test
    fun aGetThatTimesOutConnectingIsRetriedAsAGet() {
        // a listener whose backlog is full drops new connections, so the first attempt times out
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { listener ->
            val queued = mutableListOf<Socket>()
            // Sockets are kept in queued before connecting, so the last one is the connection that
            // failed when the backlog was full.
            while (runCatching { Socket().also { queued += it }.connect(listener.localSocketAddress, 300) }.isSuccess) Unit
            // getRequest runs on its own thread because its first attempt blocks against the full
            // backlog.
            val reply = Executors.newSingleThreadExecutor().submit<String> {
                NetworkRequests.getRequest(URL("http://${listener.inetAddress.hostAddress}:${listener.localPort}/data/1/delete"), "", "2.0.0")
            }
            // Waits so that getRequest's first attempt times out.
            Thread.sleep(1500)
            queued.forEach { it.close() }
            // Only the sockets that connected are waiting in the backlog. The last queued one
            // never connected, hence size - 1.
            repeat(queued.size - 1) { listener.accept().close() }
            // an attempt that timed out just as it was let in is closed: the next one is read
            var retry: Socket
            var requestLine: String?
            do {
                retry = listener.accept()
                requestLine = runCatching { retry.getInputStream().bufferedReader().readLine() }.getOrNull()
            } while (requestLine == null)
            // The minimal HTTP reply carries the body "ok" and closes the connection, which ends
            // getRequest's read.
            retry.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok".toByteArray())
            retry.close()
            // The retry is still a GET to the same path.
            assertEquals("GET /data/1/delete HTTP/1.1", requestLine)
            assertEquals("ok", reply.get(10, TimeUnit.SECONDS))
        }
    }

    @Test
    fun anExceptionInTheCycleIsReportedToRecord() {
        // "no-scheme" as the grimlock URL makes the cycle throw MalformedURLException.
        // uploadReportingExceptions sends it to server.url() as an exception.info record.
        cycle("no-scheme")
        val report = JSONObject(server.records(token)[0])
        assertEquals("exception.info", report.getString("type"))
        assertTrue(report.getString("stack_trace").contains("MalformedURLException"))
    }
}
