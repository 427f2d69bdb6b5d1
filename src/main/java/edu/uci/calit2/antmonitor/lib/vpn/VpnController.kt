package edu.uci.calit2.antmonitor.lib.vpn

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import org.norvivan.databaseutils.repository.MainRepository

/** Controls the VPN service: one instance per app. */
class VpnController private constructor(private val context: Context, private val repository: MainRepository) {

    private val state = MutableLiveData(VpnState.DISCONNECTED)

    /** The VPN's state, observed by the VPN screen. */
    val vpnState: LiveData<VpnState> = state

    @Volatile
    private var client: VpnClient? = null

    var isBound = false
        private set

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            val client = (service as VpnClient.LocalBinder).client
            client.onStateChanged = { state.postValue(it) }
            this@VpnController.client = client
            state.postValue(client.state)
            isBound = true
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            client = null
            isBound = false
        }
    }

    fun bind() {
        if (!isBound) context.bindService(Intent(context, VpnClient::class.java), connection, Context.BIND_AUTO_CREATE)
    }

    /** Starts the service, which opens the tunnel (the VPN consent must be held). */
    fun connect() {
        ContextCompat.startForegroundService(context, Intent(context, VpnClient::class.java))
    }

    fun checkVpnState(): VpnState = client?.state ?: VpnState.DISCONNECTED

    fun pause() {
        client?.pause()
    }

    fun disconnect() {
        client?.disconnect()
    }

    fun stopLocationThread() {
        client?.stopLocationThread()
    }

    fun stopDataUploadsThread() {
        client?.stopDataUploadsThread()
    }

    companion object {
        @Volatile
        private var instance: VpnController? = null

        fun getInstance(context: Context, repository: MainRepository): VpnController =
            synchronized(this) {
                instance?.takeIf { it.context === context.applicationContext }
                    ?: VpnController(context.applicationContext, repository).also { instance = it }
            }
    }
}
