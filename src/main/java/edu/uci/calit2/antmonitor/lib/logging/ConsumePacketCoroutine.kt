/*
 * Stores captured packets as per-protocol database records and writes summaries of whole flows.
 * Both public methods block until the current database name is known and build a NIORepository for
 * NIO-1 or NIO-2; any other name stores nothing. consumePacket then picks a branch by IP protocol
 * number and writes a TCP, UDP or other row if that protocol's allow flag is set. A TCP packet can
 * also add a TLS row holding the payload found by checkTLS. insertFlow hands its insert to a
 * coroutine on the IO dispatcher, so it returns before the row is written.
 */
package edu.uci.calit2.antmonitor.lib.logging

import android.content.Context
import android.os.Build
import android.util.Log

import edu.uci.calit2.antmonitor.lib.util.IpDatagram
import edu.uci.calit2.antmonitor.lib.util.PacketDumpInfo
import edu.uci.calit2.antmonitor.lib.util.TCPPacket
import edu.uci.calit2.antmonitor.lib.util.UDPHeader

import java.nio.ByteBuffer
import java.util.Arrays
import java.util.Base64

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.norvivan.databaseutils.database.NIO_1
import org.norvivan.databaseutils.database.NIO_2
import org.norvivan.databaseutils.model.nio.Other
import org.norvivan.databaseutils.model.nio.Tcp
import org.norvivan.databaseutils.model.nio.Tls
import org.norvivan.databaseutils.model.nio.Udp
import org.norvivan.databaseutils.repository.MainRepository
import org.norvivan.databaseutils.repository.NIORepository

/**
 * The injected repository is only asked for the current database name; every write goes to a
 * NIORepository built anew on each call.
 */
class ConsumePacketCoroutine(val repository: MainRepository) {
    private val TAG = "PacketConsumer"
    /**
     * IP protocol numbers (6 for TCP, 17 for UDP), widened to Short before they are compared with
     * the protocol argument.
     */
    val TCP: Byte = 6
    val UDP: Byte = 17

    /**
     * Runs on the caller's thread from the name lookup to the last insert. No row is written when
     * the matching allow flag is false or the database name is null or unknown.
     */
    fun consumePacket(
        mContext: Context,
        protocol: Short,
        allowTCP: Boolean,
        allowUDP: Boolean,
        allowTLS: Boolean,
        allowOther: Boolean,
        ipHeader: ByteArray,
        sourceIP: String,
        sourceDom: String,
        destinationIP: String,
        destinationDom: String,
        appName: String,
        rcvTime: String,
        sourcePort: Int,
        destinationPort: Int,
        packetDumpInfo: PacketDumpInfo,
        mTrafficType: PacketProcessor.TrafficType){

        // The dump is the whole packet: it is parsed into datagram here and rescanned by checkTLS.
        // Each insert force-unwraps connectivityType, so a null value throws inside the try and
        // the packet is only logged.
        val dump: ByteArray? = packetDumpInfo.getDump()
        val connectivityType: String? = packetDumpInfo.connectivityType

        // Create an IP datagram object
        val datagram = IpDatagram(ByteBuffer.wrap(dump))

        try {
            var repo: NIORepository? = null
            // get() blocks the calling thread until the current database name is known. Any
            // failure of the Future ends up in the catch below.
            val currentDatabase: String? = repository.getCurrentDatabase().get()

            // Referential comparison with null behaves the same as != here.
            if(currentDatabase !== null)
            {
                // Each known name gets its own database singleton; an unknown name yields null,
                // and the packet is dropped without a log entry.
                repo = when(currentDatabase){
                    "NIO-1" -> {
                        NIORepository(NIO_1.getInstance(mContext))
                    }
                    "NIO-2" -> {
                        NIORepository(NIO_2.getInstance(mContext))
                    }
                    else ->{
                        null
                    }
                }
                if (repo !== null)
                {
                    // Extract the bytes of the packet header
                    if (protocol == TCP.toShort())
                    {
                        if(allowTCP) {
                            // A null TCP header skips both the TCP row and the TLS check.
                            val header = datagram.tcpHeader.header

                            if (header != null)
                            {
                                // Hex is built from the ipHeader argument, not from the dump, so
                                // the two can differ if the caller passes different bytes.
                                val ipHeaderHex = PacketConsumer.bytesToHex(ipHeader)
                                val tcpHeaderHex = PacketConsumer.bytesToHex(header)

                                repo.insertTcpPackage(Tcp(
                                    sourceIP,
                                    sourceDom,
                                    sourcePort,
                                    destinationIP,
                                    destinationDom,
                                    destinationPort,
                                    rcvTime,
                                    appName,
                                    ipHeaderHex,
                                    tcpHeaderHex,
                                    "network.tcp",
                                    mTrafficType.trafficTypeString,
                                    connectivityType!!,
                                    0
                                ))


                                // The TLS row is written only after the TCP row and reuses its hex
                                // header strings, so one TLS packet yields two rows.
                                if(allowTLS)
                                {
                                    // Check if it is TLS
                                    val payloadBase64 = checkTLS(dump!!)

                                    // checkTLS returns an empty string when no TLS record starts
                                    // at the payload offset.
                                    if(payloadBase64 != ""){
                                        repo.insertTlsPackage(Tls(
                                            sourceIP,
                                            sourceDom,
                                            sourcePort,
                                            destinationIP,
                                            destinationDom,
                                            destinationPort,
                                            rcvTime,
                                            appName,
                                            ipHeaderHex,
                                            tcpHeaderHex,
                                            "network.tls",
                                            mTrafficType.trafficTypeString,
                                            connectivityType,
                                            payloadBase64,
                                            0
                                        ))
                                    }
                                }
                            }
                        }
                    } else if (protocol == UDP.toShort())
                    {
                        if(allowUDP)
                        {
                            // The length and checksum come from the parsed UDP header, not from
                            // the arguments.
                            val datagramHeader: UDPHeader? = datagram.udpHeader
                            if(datagramHeader != null)
                            {
                                val length: Int = datagramHeader.length
                                val checksum: Int = datagramHeader.checksum
                                // The checksum is stored as a decimal string through the template,
                                // so 4660 becomes "4660".
                                val ipHeaderHex = PacketConsumer.bytesToHex(ipHeader)

                                repo.insertUdpPackage(Udp(
                                    sourceIP,
                                    sourceDom,
                                    sourcePort,
                                    destinationIP,
                                    destinationDom,
                                    destinationPort,
                                    rcvTime,
                                    appName,
                                    ipHeaderHex,
                                    length,
                                    "network.udp",
                                    mTrafficType.trafficTypeString,
                                    connectivityType!!,
                                    "$checksum",
                                    0
                                ))
                            }
                        }
                    } else
                    {
                        // Every protocol other than 6 or 17 lands here, for example ICMP with
                        // number 1, which is stored through protocol.toInt().
                        if(allowOther)
                        {
                            val ipHeaderHex = PacketConsumer.bytesToHex(ipHeader)

                            repo.insertOtherPackage(Other(
                                sourceIP,
                                sourceDom,
                                sourcePort,
                                destinationIP,
                                destinationDom,
                                destinationPort,
                                rcvTime,
                                appName,
                                ipHeaderHex,
                                "network.other",
                                mTrafficType.trafficTypeString,
                                connectivityType!!,
                                protocol.toInt(),
                                0
                            ))
                        }
                    }
                }
            }
        }
        catch (e: Exception)
        {
            // Exceptions from the Future, the parsers, a null unwrap or an insert all end here,
            // and the packet is skipped.
            Log.d(TAG , "packet " + e)
        }
    }

    /**
     * Payload offset is the IPv4 header length plus the TCP header length. With a 20-byte IP
     * header and a 32-byte TCP header, bytes 52 to the end are checked and, if they start a TLS
     * record, returned.
     */
    private fun checkTLS(packet: ByteArray): String {
        // Get length of IP header and TCP header
        val ipHeaderLength = IpDatagram.extractIPv4HeaderLength(packet)
        val tcpHeaderLength = TCPPacket.extractTCPv4HeaderLength(packet)

        // TLS payload starts after header
        val payloadStartIndex = ipHeaderLength + tcpHeaderLength

        // Only the start of the payload is tested, and the slice runs to the end of the packet
        // array.
        return if(TCPPacket.isTLSPackage(packet, payloadStartIndex)){
            // Slice off payload of the packet
            val payload = Arrays.copyOfRange(packet, payloadStartIndex, packet.size)

            // Base64 encode payload
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                // From API 26 (Oreo) up, the payload is stored as standard Base64 text.
                Base64.getEncoder().encodeToString(payload)
            }
            else
            {
                // Below API 26 the raw bytes are decoded as text in the platform charset, so the
                // same column holds a different format depending on the device.
                String(payload)
            }
        } else {
            // Return empty string if packet does not contain TLS payload
            ""
        }
    }

    /**
     * Returns once the repository is resolved and the insert is scheduled, without waiting for it.
     * The caller gets no sign of success or failure.
     */
    fun insertFlow(
        mContext: Context,
        srcIp: String,
        dstIp: String,
        srcPort: Int,
        dstPort: Int,
        dstDom: String,
        srcDom: String,
        appName: String,
        connectivity: String,
        direction:String,
        protocol: Int,
        totalLength: Int,
        totalPayload: Int,
        maxLength: Int,
        minLength: Int,
        totalPackets: Int,
        startTime: String,
        endTime: String?,
        totalSYN: Int,
        totalACK: Int,
        totalFIN: Int,
        totalPSH: Int,
        totalRST: Int,
        totalURG: Int){
        try{
            var repo: NIORepository? = null
            // Blocks the calling thread, as in consumePacket, until the database name is known.
            val currentDatabase: String? = repository.getCurrentDatabase().get()

            if(currentDatabase !== null)
            {
                // Unmatched names leave repo null.
                when(currentDatabase){
                    "NIO-1" -> {
                        repo = NIORepository(NIO_1.getInstance(mContext))
                    }
                    "NIO-2" -> {
                        repo = NIORepository(NIO_2.getInstance(mContext))
                    }
                }
                if(repo !== null){
                    // A fresh scope is made on each call and bound to no lifecycle. An exception
                    // thrown inside the launched block is raised after this method has returned,
                    // so the catch below does not see it.
                    CoroutineScope(Dispatchers.IO).launch {
                        // The !! is needed because repo is a captured var, so it cannot be
                        // smart-cast inside the lambda. Named arguments map each totalX flag count
                        // to numX, so their order here does not matter.
                        repo!!.insertFlows(
                            srcIp = srcIp,
                            dstIp = dstIp,
                            srcPort = srcPort,
                            dstPort = dstPort,
                            dstDom = dstDom,
                            srcDom = srcDom,
                            appName = appName,
                            connectivity = connectivity,
                            direction = direction,
                            protocol = protocol,
                            totalLength = totalLength,
                            totalPayload = totalPayload,
                            maxLength = maxLength,
                            minLength = minLength,
                            totalPackets = totalPackets,
                            startTime = startTime,
                            endTime = endTime,
                            numSYN = totalSYN,
                            numACK = totalACK,
                            numFIN = totalFIN,
                            numRST = totalRST,
                            numURG = totalURG,
                            numPSH = totalPSH)
                    }
                }
            }
        }
        catch (e: Exception){
            // Failures are silently ignored
        }
    }

}
