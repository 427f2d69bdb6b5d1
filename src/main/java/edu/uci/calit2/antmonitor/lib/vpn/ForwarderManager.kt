package edu.uci.calit2.antmonitor.lib.vpn

import android.content.Context
import android.os.ParcelFileDescriptor
import java.util.concurrent.ConcurrentHashMap
import org.norvivan.databaseutils.repository.MainRepository

/** The traffic engine: reads the packets of the tunnel and hands them to the packet consumers. */
class ForwarderManager(
    private val context: Context,
    private val tunnel: ParcelFileDescriptor,
    private val repository: MainRepository
) {
    fun start() {}

    fun stop() {}

    companion object {
        /** IP address -> domain, learnt from the DNS answers seen in the tunnel. */
        private val mDNScache: MutableMap<String, String> = ConcurrentHashMap()

        @JvmStatic
        fun getmDNScache(): MutableMap<String, String> = mDNScache
    }
}
