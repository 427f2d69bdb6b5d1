package edu.uci.calit2.antmonitor.lib.vpn

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import org.norvivan.databaseutils.repository.MainRepository

/** Controls the VPN service: one instance per app. */
class VpnController private constructor(private val context: Context, private val repository: MainRepository) {

    private val state = MutableLiveData(VpnState.DISCONNECTED)

    /** The VPN's state, observed by the VPN screen. */
    val vpnState: LiveData<VpnState> = state

    var isBound = false
        private set

    fun bind() {
        isBound = true
    }

    fun checkVpnState(): VpnState = state.value ?: VpnState.DISCONNECTED

    fun pause() {
        state.postValue(VpnState.PAUSED)
    }

    fun disconnect() {
        state.postValue(VpnState.DISCONNECTED)
    }

    fun stopLocationThread() {}

    fun stopDataUploadsThread() {}

    companion object {
        @Volatile
        private var instance: VpnController? = null

        fun getInstance(context: Context, repository: MainRepository): VpnController =
            instance ?: synchronized(this) {
                instance ?: VpnController(context.applicationContext, repository).also { instance = it }
            }
    }
}
