package edu.uci.calit2.antmonitor.lib.vpn

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.Binder
import android.os.IBinder
import android.os.ParcelFileDescriptor
import androidx.core.app.NotificationCompat
import dagger.hilt.android.AndroidEntryPoint
import edu.uci.calit2.antmonitor.lib.util.DataUploadCoroutine
import javax.inject.Inject
import org.norvivan.databaseutils.repository.MainRepository
import org.norvivan.mobile.R
import org.norvivan.mobile.utils.ConstantValues

/** The app's VPN service: while connected it holds the tunnel, the traffic engine and the location and upload threads. */
@AndroidEntryPoint(VpnService::class)
class VpnClient : Hilt_VpnClient() {

    @Inject
    lateinit var repository: MainRepository

    /** Handed to [VpnController] when it binds. */
    inner class LocalBinder : Binder() {
        val client: VpnClient get() = this@VpnClient
    }

    private val binder = LocalBinder()

    @Volatile
    var state = VpnState.DISCONNECTED
        private set

    /** Receives every state change (set by the bound [VpnController]). */
    var onStateChanged: ((VpnState) -> Unit)? = null

    private var tunnel: ParcelFileDescriptor? = null
    private var forwarder: ForwarderManager? = null
    private var locationThread: LocationThread? = null
    private var dataUpload: DataUploadCoroutine? = null

    // The system binds with SERVICE_INTERFACE (e.g. to revoke); the app binds for the controller.
    override fun onBind(intent: Intent?): IBinder? =
        if (intent?.action == SERVICE_INTERFACE) super.onBind(intent) else binder

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        connect()
        return START_STICKY
    }

    @Synchronized
    fun connect() {
        if (state == VpnState.CONNECTED) return
        val notification = getNotificationBuilder(this, CHANNEL_ID, NotificationManager.IMPORTANCE_LOW)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.status_on))
            .setOngoing(true)
            .build()
        startForeground(NOTIFICATION_ID, notification)
        // null when the VPN consent is missing or was revoked
        val tunnel = Builder().setSession(getString(R.string.app_name))
            .addAddress("10.0.0.2", 32)
            .addRoute("0.0.0.0", 0)
            .establish()
        if (tunnel == null) {
            stopForeground(STOP_FOREGROUND_REMOVE)
            report(VpnState.DISCONNECTED)
            return
        }
        this.tunnel = tunnel
        forwarder = ForwarderManager(this, tunnel, repository).also { it.start() }
        // reported before the threads start; VpnController posts the states, so a NON_USA /
        // LOCATION_MOCKED that follows at once reaches the screen alone
        report(VpnState.CONNECTED)
        locationThread = LocationThread(this, repository) { report(it) }.also { it.start() }
        dataUpload = DataUploadCoroutine(
            this, ConstantValues.SLAG_ENDPOINT, ConstantValues.GRIMLOCK_ENDPOINT, "2.0.0", repository
        ).also { it.start() }
    }

    @Synchronized
    fun pause() {
        close()
        report(VpnState.PAUSED)
    }

    @Synchronized
    fun disconnect() {
        close()
        report(VpnState.DISCONNECTED)
        stopSelf()
    }

    fun stopLocationThread() {
        locationThread?.interrupt()
        locationThread = null
    }

    fun stopDataUploadsThread() {
        dataUpload?.stop()
        dataUpload = null
    }

    override fun onRevoke() {
        disconnect()
    }

    override fun onDestroy() {
        close()
        super.onDestroy()
    }

    private fun close() {
        stopLocationThread()
        stopDataUploadsThread()
        forwarder?.stop()
        forwarder = null
        tunnel?.close()
        tunnel = null
        stopForeground(STOP_FOREGROUND_REMOVE)
    }

    private fun report(newState: VpnState) {
        state = newState
        onStateChanged?.invoke(newState)
    }

    companion object {
        private const val CHANNEL_ID = "org.norvivan.VPN.status"
        private const val NOTIFICATION_ID = 2

        /** Creates the notification channel if needed and returns a builder posting to it. */
        fun getNotificationBuilder(context: Context, channelId: String, importance: Int): NotificationCompat.Builder {
            val manager = context.getSystemService(NotificationManager::class.java)
            manager.createNotificationChannel(NotificationChannel(channelId, "NIO", importance))
            return NotificationCompat.Builder(context, channelId)
        }
    }
}
