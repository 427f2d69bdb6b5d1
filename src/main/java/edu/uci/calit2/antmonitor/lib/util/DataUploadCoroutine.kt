package edu.uci.calit2.antmonitor.lib.util

import android.content.Context
import edu.uci.calit2.antmonitor.lib.vpn.VpnController
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlin.random.Random
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.norvivan.databaseutils.model.main.DataUploadFailure
import org.norvivan.databaseutils.repository.MainRepository
import org.norvivan.databaseutils.repository.NIORepository
import org.norvivan.mobile.utils.ConstantValues
import org.norvivan.mobile.utils.ExceptionHandler

/** While the VPN is connected: uploads the NIO rows to the research server. */
class DataUploadCoroutine @Inject constructor(
    private val context: Context,
    private val slag_endpoint: String,
    private val grimlock_endpoint: String,
    private val clientVersion: String,
    private val repository: MainRepository
) {
    private val coroutineScope = CoroutineScope(Dispatchers.IO)
    private var job: Job? = null

    /** Extra wait after a failed batch in ms: MIN_BACKOFF_MS, doubled with each further failure up to MAX_BACKOFF_MS; 0 after a success. */
    private var backoff = 0
    /** A random share of the backoff, added so that clients do not retry in step. */
    private var randomBackoff = 0
    /** When a batch was last accepted (ms). */
    private var lastSent = 0L

    /**
     * Uploads every UPLOAD_INTERVAL_MS plus the backoff until stopped, the first time one interval
     * after the start: an upload swaps the databases, so the location thread's first row and the
     * VPN screen's read of it meet in the current one.
     */
    fun start() {
        job = coroutineScope.launch {
            while (isActive) {
                delay(UPLOAD_INTERVAL_MS + backoff + randomBackoff)
                uploadReportingExceptions()
            }
        }
    }

    /** One upload; an exception in it is reported to grimlock. */
    internal suspend fun uploadReportingExceptions() {
        try {
            upload()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ExceptionHandler.sendToGrimlock(e.stackTraceToString(), JSONObject().put("thread", "DataUploadCoroutine"),
                VpnController.getInstance(context, repository).checkVpnState().toString(),
                repository.getLoggedIn("auth") ?: "", context)
        }
    }

    fun stop() {
        job?.cancel()
    }

    /**
     * Makes the other database the current one, so new rows go there, and sends this one's rows
     * past each table's pointer in batches. A failed batch is logged and ends the upload, its
     * table's pointer left where it was.
     */
    private suspend fun upload() {
        val drained = NIORepository.of(context, repository.getCurrentDB()) ?: return
        repository.changeCurrentDB()
        val url = URL("$grimlock_endpoint/record")
        for (table in drained.pointers) {
            var pointer = drained.getPointer(table)
            while (true) {
                val batch = drained.getRecords(table, pointer, BATCH_SIZE)
                if (batch.isEmpty()) break
                val response = NetworkRequests.postRequest(url, batch.joinToString(",", "[", "]"), clientVersion,
                    ConstantValues.MAX_RETRIES, "", repository.getLoggedIn("auth") ?: "", true, slag_endpoint, repository)
                if (response == "-1" || response.contains("Error")) {
                    backoff = (backoff * 2).coerceIn(MIN_BACKOFF_MS, MAX_BACKOFF_MS)
                    randomBackoff = Random.nextInt(backoff)
                    repository.addNewDataUploadFailure(DataUploadFailure("upload of ${table.removeSuffix("_pointer")} failed", pointer,
                        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.UK).format(Date()),
                        backoff, randomBackoff, lastSent, System.currentTimeMillis(), response))
                    return
                }
                pointer += batch.size
                drained.updatePointer(table, pointer)
                lastSent = System.currentTimeMillis()
                backoff = 0
                randomBackoff = 0
            }
        }
    }

    companion object {
        /** Rows per request. */
        const val BATCH_SIZE = 100
        const val UPLOAD_INTERVAL_MS = 15 * 60 * 1000L
        const val MIN_BACKOFF_MS = 60 * 1000
        const val MAX_BACKOFF_MS = 60 * 60 * 1000
    }
}
