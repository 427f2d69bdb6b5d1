package org.norvivan.databaseutils.repository

import android.content.Context
import androidx.sqlite.db.SimpleSQLiteQuery
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.norvivan.databaseutils.database.NIO
import org.norvivan.databaseutils.database.NIO_1
import org.norvivan.databaseutils.database.NIO_2
import org.norvivan.databaseutils.model.nio.AccessibilityInfo
import org.norvivan.databaseutils.model.nio.Other
import org.norvivan.databaseutils.model.nio.OtherFlow
import org.norvivan.databaseutils.model.nio.Pointer
import org.norvivan.databaseutils.model.nio.System
import org.norvivan.databaseutils.model.nio.Tcp
import org.norvivan.databaseutils.model.nio.TcpFlow
import org.norvivan.databaseutils.model.nio.Tls
import org.norvivan.databaseutils.model.nio.Udp
import org.norvivan.databaseutils.model.nio.UdpFlow
import org.norvivan.databaseutils.model.nio.Usage
import org.norvivan.databaseutils.model.utils.Convertors.toArrayListOfStrings

/**
 * Repository for the rows of one NIO database (NIO_1 or NIO_2), reached through its DAOs.
 */
class NIORepository(private val nio: NIO) {
    /**
     * The coroutine scope for the repository.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO)

    /**
     * Stores one packet of a protocol other than TCP or UDP. Fire-and-forget: returns the job of
     * the insert, before the row is stored.
     */
    fun insertOtherPackage(other: Other): Job {
        return coroutineScope.launch {
            nio.networkDao.insertOther(other)
        }
    }

    /**
     * Stores one TCP packet. Fire-and-forget, like insertOtherPackage.
     */
    fun insertTcpPackage(tcp: Tcp): Job {
        return coroutineScope.launch {
            nio.networkDao.insertTcp(tcp)
        }
    }

    /**
     * Stores one UDP packet. Fire-and-forget, like insertOtherPackage.
     */
    fun insertUdpPackage(udp: Udp): Job {
        return coroutineScope.launch {
            nio.networkDao.insertUdp(udp)
        }
    }

    /**
     * Stores one TLS packet. Fire-and-forget, like insertOtherPackage.
     */
    fun insertTlsPackage(tls: Tls): Job {
        return coroutineScope.launch {
            nio.networkDao.insertTls(tls)
        }
    }

    /**
     * Stores one flow summary in the flow table of its protocol: 6 goes to Flows_tcp, 17 to
     * Flows_udp (which keeps no flag counts) and any other number to Flows_other.
     */
    suspend fun insertFlows(
        srcIp: String,
        dstIp: String,
        srcPort: Int,
        dstPort: Int,
        dstDom: String?,
        srcDom: String?,
        appName: String?,
        connectivity: String,
        direction: String,
        protocol: Int,
        totalLength: Int,
        totalPayload: Int,
        maxLength: Int,
        minLength: Int,
        totalPackets: Int,
        startTime: String,
        endTime: String?,
        numSYN: Int,
        numACK: Int,
        numFIN: Int,
        numRST: Int,
        numURG: Int,
        numPSH: Int
    ) {
        when (protocol) {
            6 -> nio.flowsDao.insertTcpFlow(
                TcpFlow(srcIp, dstIp, srcPort, dstPort, dstDom, srcDom, appName, connectivity,
                    direction, protocol, totalLength, totalPayload, maxLength, minLength,
                    totalPackets, numSYN, numACK, numFIN, numRST, numURG, numPSH, startTime,
                    endTime)
            )
            17 -> nio.flowsDao.insertUdpFlow(
                UdpFlow(srcIp, dstIp, srcPort, dstPort, dstDom, srcDom, appName, connectivity,
                    direction, protocol, totalLength, totalPayload, maxLength, minLength,
                    totalPackets, startTime, endTime)
            )
            else -> nio.flowsDao.insertOtherFlow(
                OtherFlow(srcIp, dstIp, srcPort, dstPort, dstDom, srcDom, appName, connectivity,
                    direction, protocol, totalLength, totalPayload, maxLength, minLength,
                    totalPackets, numSYN, numACK, numFIN, numRST, numURG, numPSH, startTime,
                    endTime)
            )
        }
    }

    /**
     * The newest System row (see SystemDao.getLastMockedLocation) as one record string, or null
     * when the table is empty.
     */
    suspend fun getMockedLocationData(): String? {
        return nio.systemDao.getLastMockedLocation().toArrayListOfStrings().firstOrNull()
    }

    /**
     * Stores one device.info row and returns once it is stored.
     */
    suspend fun insertSystem(system: System) {
        nio.systemDao.insertLocation(system)
    }

    /**
     * The uploaded tables by their pointer column: the column's value in the pointer row, and the
     * table's rows from an offset.
     */
    private val tables: Map<String, Pair<(Pointer) -> Int?, suspend (Int, Int) -> List<Any>>> = linkedMapOf(
        "System_pointer" to Pair({ p -> p.systemPointer }, { o, l -> nio.systemDao.getLocation(o, l) }),
        "Usage_pointer" to Pair({ p -> p.usagePointer }, { o, l -> nio.usageDao.getUsage(o, l) }),
        "TCP_pointer" to Pair({ p -> p.tcpPointer }, { o, l -> nio.networkDao.getTcp(o, l) }),
        "UDP_pointer" to Pair({ p -> p.udpPointer }, { o, l -> nio.networkDao.getUdp(o, l) }),
        "TLS_pointer" to Pair({ p -> p.tlsPointer }, { o, l -> nio.networkDao.getTls(o, l) }),
        "Other_pointer" to Pair({ p -> p.otherPointer }, { o, l -> nio.networkDao.getOther(o, l) }),
        "Flows_tcp_pointer" to Pair({ p -> p.tcpFlowsPointer }, { o, l -> nio.flowsDao.getTcpFlows(o, l) }),
        "Flows_udp_pointer" to Pair({ p -> p.udpFlowsPointer }, { o, l -> nio.flowsDao.getUdpFlows(o, l) }),
        "Flows_other_pointer" to Pair({ p -> p.otherFlowsPointer }, { o, l -> nio.flowsDao.getOtherFlows(o, l) }),
        "AccessibilityInfo_pointer" to Pair({ p -> p.accessibilityInfoPointer }, { o, l -> nio.accessibilityInfoDao.getAccessibility(o, l) })
    )

    /** The pointer columns, one per uploaded table, in upload order. */
    val pointers: Set<String> get() = tables.keys

    /**
     * How many rows of the pointer column's table were uploaded; 0 when the column is NULL or the
     * pointer row is not there yet (it is inserted after the database is created).
     */
    suspend fun getPointer(column: String): Int {
        return nio.pointerDao.getPointer().firstOrNull()?.let(tables.getValue(column).first) ?: 0
    }

    /**
     * Up to limit rows of the pointer column's table from offset, as record strings.
     */
    suspend fun getRecords(column: String, offset: Int, limit: Int): ArrayList<String> {
        return tables.getValue(column).second(offset, limit).toArrayListOfStrings()
    }

    /**
     * Sets the pointer column (one of pointers, never outside input) to value.
     */
    suspend fun updatePointer(column: String, value: Int) {
        nio.pointerDao.updatePointer(SimpleSQLiteQuery("UPDATE pointer SET $column = ?", arrayOf(value)))
    }

    /**
     * Stores one app's usage over a worker run.
     */
    suspend fun insertUsage(usage: Usage) {
        nio.usageDao.insertUsage(usage)
    }

    /** Stores one row of an accessibility parser. */
    suspend fun insertAccessibilityInfo(accessibilityInfo: AccessibilityInfo) {
        nio.accessibilityInfoDao.insertAccessibilityInfo(accessibilityInfo)
    }

    /** The app's latest accessibility row, or null; blocks, so off the main thread only. */
    fun getRecentAccessibilityRecord(appName: String): AccessibilityInfo? {
        return nio.accessibilityInfoDao.getRecentAccessibilityRecord(appName)
    }

    companion object {
        /** The repository of the NIO database with this name ("NIO-1" or "NIO-2"); null for any other. */
        fun of(context: Context, name: String?): NIORepository? = when (name) {
            "NIO-1" -> NIORepository(NIO_1.getInstance(context))
            "NIO-2" -> NIORepository(NIO_2.getInstance(context))
            else -> null
        }
    }
}
