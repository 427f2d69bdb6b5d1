package edu.uci.calit2.antmonitor.lib.vpn

import android.content.Context
import android.os.ParcelFileDescriptor
import android.util.Log
import edu.uci.calit2.antmonitor.lib.logging.PacketConsumer
import edu.uci.calit2.antmonitor.lib.logging.PacketProcessor
import edu.uci.calit2.antmonitor.lib.logging.PacketProcessor.TrafficType
import edu.uci.calit2.antmonitor.lib.util.IpDatagram
import edu.uci.calit2.antmonitor.lib.util.PacketDumpInfo
import edu.uci.calit2.antmonitor.lib.util.SystemInfoUtils
import edu.uci.calit2.antmonitor.lib.util.TCPPacket
import java.io.FileInputStream
import java.io.IOException
import java.net.InetAddress
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject
import org.norvivan.databaseutils.repository.MainRepository
import org.norvivan.mobile.R

/**
 * The traffic engine: reads the packets of the tunnel and hands them to the packet consumers.
 *
 * The library's native relay, which forwarded the tunnel's packets to the network and wrote the
 * answers back, is not rebuilt: every packet is read from the tunnel and logged, none is
 * forwarded. Packets of a known connection whose source is its remote end count as incoming.
 *
 * The shared preference "vpn_prefs" (file R.string.shared_fname) holds the consumers' prefs JSON:
 * "individual" (default false: flow rows; true: one row per packet) and the protocol switches
 * "TCP", "UDP", "TLS" and "Other" (default true each).
 */
class ForwarderManager(
    private val context: Context,
    private val tunnel: ParcelFileDescriptor,
    private val repository: MainRepository
) {
    /** A connection by its local port: its remote end, the FINs seen each way and its TLS server name. */
    private class Connection(val remote: String, var finOut: Boolean = false, var finIn: Boolean = false, var serverName: String? = null)

    private val connections = ConcurrentHashMap<Int, Connection>()
    private lateinit var outgoing: PacketConsumer
    private lateinit var incoming: PacketConsumer
    @Volatile
    private var running = false

    fun start() {
        val prefs = JSONObject(
            context.getSharedPreferences(context.getString(R.string.shared_fname), Context.MODE_PRIVATE)
                .getString("vpn_prefs", null) ?: "{}"
        )
        val individual = prefs.optBoolean("individual", false)
        outgoing = PacketConsumer(context, TrafficType.OUTGOING_PACKETS, individual, prefs, repository)
        incoming = PacketConsumer(context, TrafficType.INCOMING_PACKETS, individual, prefs, repository)
        running = true
        Thread({ read() }, "ForwarderManager").apply { isDaemon = true }.start()
    }

    /**
     * Stops handing packets on, ends the flows of every connection seen and the consumers'
     * sweepers. The reader ends when the tunnel is closed (by VpnClient) or at its next packet.
     */
    fun stop() {
        running = false
        for (port in connections.keys) {
            close(port)
        }
        outgoing.onStop()
        incoming.onStop()
    }

    private fun read() {
        val input = FileInputStream(tunnel.fileDescriptor)
        val buffer = ByteArray(65535)
        try {
            while (running) {
                val n = input.read(buffer)
                if (n < 0 || !running) break
                // A tunnel device gives one packet per read.
                handle(buffer.copyOfRange(0, n))
            }
        } catch (e: IOException) {
            Log.d(TAG, "tunnel closed: $e")
        }
    }

    private fun handle(packet: ByteArray) {
        try {
            val datagram = IpDatagram(ByteBuffer.wrap(packet))
            val protocol = IpDatagram.readProtocol(packet)
            val sourcePort = IpDatagram.readSourcePort(packet)
            val destinationPort = IpDatagram.readDestinationPort(packet)
            val source = datagram.sourceIP.hostAddress + ":" + sourcePort
            val destination = datagram.destinationIP.hostAddress + ":" + destinationPort
            val known = connections[destinationPort]
            val isIncoming = known?.remote == source
            val localPort = if (isIncoming) destinationPort else sourcePort
            val connection = if (isIncoming) known!!
            else connections[sourcePort]?.takeIf { it.remote == destination } ?: Connection(destination).also { connections[sourcePort] = it }

            val payloadStart = PacketProcessor.getInstance(context).getHeadersSize(packet, protocol.toShort())
            var closed = false
            if (protocol == TCP) {
                val tcp = datagram.tcpHeader
                closed = tcp.rst || (connection.finOut && connection.finIn)
                if (tcp.fin) if (isIncoming) connection.finIn = true else connection.finOut = true
                if (!isIncoming) serverName(packet, payloadStart)?.let { connection.serverName = it }
            }

            val info = PacketDumpInfo(packet, System.currentTimeMillis(), isIncoming, connectivityType(), connection.serverName)
            (if (isIncoming) incoming else outgoing).consumePacket(info)
            if (closed) close(localPort)
            if (protocol == UDP && isIncoming && sourcePort == 53) learnDns(packet, payloadStart)
        } catch (e: Exception) {
            Log.e(TAG, "packet not handled: $e")
        }
    }

    /** Ends the connection on this local port and the flows of both directions. */
    private fun close(localPort: Int) {
        connections.remove(localPort)
        outgoing.closeConnection(localPort)
        incoming.closeConnection(localPort)
    }

    private fun connectivityType(): String = when {
        SystemInfoUtils.isWifiConnected(context) == "true" -> "wifi"
        SystemInfoUtils.isCelluarConnected(context) == "true" -> "cellular"
        else -> "none"
    }

    /** Records the IPv4 addresses of a DNS answer (A records) under the name asked for. */
    private fun learnDns(p: ByteArray, dns: Int) {
        val answers = u16(p, dns + 6)
        val name = StringBuilder()
        var i = dns + 12
        while (p[i].toInt() != 0) {
            if (name.isNotEmpty()) name.append('.')
            name.append(String(p, i + 1, p[i].toInt() and 0xFF, Charsets.US_ASCII))
            i += (p[i].toInt() and 0xFF) + 1
        }
        i += 5 // end of the name, type and class
        repeat(answers) {
            while ((p[i].toInt() and 0xFF) in 1..0xBF) i += (p[i].toInt() and 0xFF) + 1
            i += if (p[i].toInt() == 0) 1 else 2 // end of the name or a pointer to an earlier one
            val length = u16(p, i + 8)
            if (u16(p, i) == 1 && length == 4) {
                mDNScache[InetAddress.getByAddress(p.copyOfRange(i + 10, i + 14)).hostAddress!!] = name.toString()
            }
            i += 10 + length
        }
    }

    /** The server name (SNI) of a TLS ClientHello starting at offset, or null. */
    private fun serverName(p: ByteArray, offset: Int): String? {
        if (!TCPPacket.isTLSPackage(p, offset) || p[offset].toInt() != 22 || p.size < offset + 44 || p[offset + 5].toInt() != 1) return null
        var i = offset + 43 // record and handshake headers, version and random
        i += 1 + (p[i].toInt() and 0xFF) // session id
        i += 2 + u16(p, i) // cipher suites
        i += 1 + (p[i].toInt() and 0xFF) // compression methods
        val end = minOf(i + 2 + u16(p, i), p.size)
        i += 2
        while (i + 4 <= end) {
            val length = u16(p, i + 2)
            // server_name extension: list length, name type 0, name length, name
            if (u16(p, i) == 0) return String(p, i + 9, u16(p, i + 7), Charsets.US_ASCII)
            i += 4 + length
        }
        return null
    }

    private fun u16(p: ByteArray, i: Int) = ((p[i].toInt() and 0xFF) shl 8) or (p[i + 1].toInt() and 0xFF)

    companion object {
        private const val TAG = "ForwarderManager"
        private const val TCP = 6
        private const val UDP = 17

        /** IP address -> domain, learnt from the DNS answers seen in the tunnel. */
        private val mDNScache: MutableMap<String, String> = ConcurrentHashMap()

        @JvmStatic
        fun getmDNScache(): MutableMap<String, String> = mDNScache
    }
}
