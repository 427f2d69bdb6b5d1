package edu.uci.calit2.antmonitor.lib.util

import android.content.Context
import javax.inject.Inject
import org.norvivan.databaseutils.repository.MainRepository

/** While the VPN is connected: uploads the NIO rows to the research server. */
class DataUploadCoroutine @Inject constructor(
    private val context: Context,
    private val slag_endpoint: String,
    private val grimlock_endpoint: String,
    private val clientVersion: String,
    private val repository: MainRepository
) {
    fun start() {}

    fun stop() {}
}
