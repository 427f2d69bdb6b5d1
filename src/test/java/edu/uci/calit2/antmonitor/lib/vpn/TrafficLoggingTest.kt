/*
 * Drives VpnClient end to end under Robolectric. startVpn stores the vpn_prefs JSON, starts the
 * service the way the app does, and writes hand-built IPv4 packets into TunnelDevice's peer. The
 * test then polls NIO_1's flow tables or per-packet tables. An empty prefs object selects flow
 * records, "individual": true selects per-packet records, and protocol keys switch kinds of
 * traffic off. The ip, tcp, udp, dns and clientHello helpers build the packets byte by byte. poll
 * waits up to 10 s for a query to return enough rows. One test feeds PacketConsumer directly to
 * check the UDP flow written by closeConnection.
 */
package edu.uci.calit2.antmonitor.lib.vpn

import android.app.Activity
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import edu.uci.calit2.antmonitor.lib.logging.PacketConsumer
import edu.uci.calit2.antmonitor.lib.logging.PacketProcessor
import edu.uci.calit2.antmonitor.lib.util.PacketDumpInfo
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.nio.ByteBuffer
import java.util.Base64
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.norvivan.databaseutils.database.NIO_1
import org.norvivan.databaseutils.repository.MainRepository
import org.norvivan.mobile.NioApplication
import org.norvivan.mobile.R
import org.norvivan.mobile.activities.threadsIn
import org.norvivan.mobile.utils.StartAtBootReceiver
import org.norvivan.mobile.utils.VpnStarter
import org.norvivan.stubs.ResearchServer
import org.norvivan.stubs.TunnelDevice
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Raw IPv4 packets written into the tunnel become flow and packet rows in the current NIO database. */
@RunWith(RobolectricTestRunner::class)
class TrafficLoggingTest {
    private val app = ApplicationProvider.getApplicationContext<NioApplication>()
    private lateinit var repository: MainRepository
    /**
     * A getter, so each use asks NIO_1 for its instance again.
     */
    private val nio get() = NIO_1.getInstance(app)
    private val phone = "10.0.0.2"

    @Before
    fun currentDatabase() {
        repository = StartAtBootReceiver().also { it.onReceive(app, Intent("none")) }.repository
        val end = System.currentTimeMillis() + 10_000
        // Waits up to 10 s for NIO-1. Unlike ThreadTestSupport.await, it does not throw on
        // timeout.
        while (repository.getCurrentDatabase().get() != "NIO-1" && System.currentTimeMillis() < end) Thread.sleep(20)
    }

    @Test
    fun packetsWrittenIntoTheTunnelBecomeFlowAndPacketRows() {
        val server = "198.51.100.7"
        val packets = listOf(
            udp(phone, 40000, "10.0.0.1", 53, dns("news.example", null)),
            udp("10.0.0.1", 53, phone, 40000, dns("news.example", server)),
            tcp(phone, 40001, server, 443, SYN),
            tcp(server, 443, phone, 40001, SYN or ACK),
            tcp(phone, 40001, server, 443, ACK),
            tcp(phone, 40001, server, 443, PSH or ACK, clientHello("news.example")),
            tcp(phone, 40001, server, 443, FIN or ACK),
            tcp(server, 443, phone, 40001, FIN or ACK),
            tcp(phone, 40001, server, 443, ACK),
        )
        // flows (the default): the last ACK after both FINs ends the TCP flows, disconnecting the UDP ones
        // and the consumers' sweeper threads
        val sweepers = sweepers()
        // The packet list runs: a DNS query and answer that map news.example to server, a TCP
        // handshake, a ClientHello, and the FIN exchange.
        val vpn = startVpn("{}", packets)
        // Two flows are expected for port 40001, one per direction.
        val tcpFlows = poll(2) { runBlocking { nio.flowsDao.getTcpFlows(0, 1000) }.filter { 40001 in listOf(it.srcPort, it.dstPort) } }
        vpn.disconnect()
        // The run is over once PacketConsumer's thread count falls back to at most its count
        // before start.
        ThreadTestSupport.await { sweepers() <= sweepers }
        val out = tcpFlows.single { it.direction == "outgoing" }
        // protocol 6 is TCP. dstDom comes from the DNS answer, because the server address has no
        // other name.
        assertEquals(listOf(phone, server, 40001, 443, "news.example", 6, "No mapping"), listOf(out.srcIP, out.dstIP, out.srcPort, out.dstPort, out.dstDom, out.protocol, out.appName))
        // Outgoing segments are SYN, ACK, PSH|ACK, FIN|ACK and ACK: 5 packets, with ACK counted in
        // 4 of them.
        assertEquals(listOf(5, 1, 4, 1, 1, 0, 0), listOf(out.totalPackets, out.totalSYN, out.totalACK, out.totalFIN, out.totalPSH, out.totalRST, out.totalURG))
        assertEquals(packets.drop(2).filter { it[12] == 10.toByte() }.sumOf { it.size }, out.totalLength)
        // packets[5] is the ClientHello segment. Removing the 20-byte IP and 20-byte TCP headers
        // leaves the TLS record as payload.
        assertEquals(packets[5].size - 40, out.totalPayload)
        val inc = tcpFlows.single { it.direction == "incoming" }
        // Incoming segments are SYN|ACK and FIN|ACK: 2 packets, both with ACK set.
        assertEquals(listOf("news.example", 2, 1, 2, 1), listOf(inc.srcDom, inc.totalPackets, inc.totalSYN, inc.totalACK, inc.totalFIN))
        val udpFlows = poll(2) { runBlocking { nio.flowsDao.getUdpFlows(0, 1000) }.filter { 40000 in listOf(it.srcPort, it.dstPort) } }
        // One UDP flow each way: the query to port 53 and the answer to port 40000.
        assertEquals(setOf("outgoing" to 53, "incoming" to 40000), udpFlows.map { it.direction to it.dstPort }.toSet())
        assertTrue(udpFlows.all { it.totalPackets == 1 && it.endTime != null })
        // The DNS answer left server mapped to news.example in ForwarderManager's cache.
        assertEquals("news.example", ForwarderManager.getmDNScache()[server])

        // per-packet records: one TCP row per segment, a TLS row for the ClientHello, a UDP row per datagram
        startVpn("""{"individual": true}""", packets)
        val tcp = poll(7) { runBlocking { nio.networkDao.getTcp(0, 1000) }.filter { 40001 in listOf(it.sPrt, it.dPrt) } }
        // All 7 TCP segments get a row, 5 of them outgoing.
        assertEquals(7, tcp.size)
        assertEquals(5, tcp.count { it.dir == "outgoing" && it.dDom == "news.example" && it.type == "network.tcp" })
        val tls = poll(1) { runBlocking { nio.networkDao.getTls(0, 1000) }.filter { it.sPrt == 40001 } }.single()
        // pkt holds the Base64 of the segment's payload, which is the whole TLS record.
        assertEquals(Base64.getEncoder().encodeToString(clientHello("news.example")), tls.pkt)
        assertEquals(listOf(phone, server, 443, "news.example"), listOf(tls.sIP, tls.dIP, tls.dPrt, tls.dDom))
        val udp = poll(2) { runBlocking { nio.networkDao.getUdp(0, 1000) }.filter { 40000 in listOf(it.sPrt, it.dPrt) } }
        // UDPHLen is the packet size less the 20-byte IP header, which equals the UDP length field
        // of 8 plus the payload.
        assertEquals(setOf(packets[0].size - 20, packets[1].size - 20), udp.map { it.UDPHLen }.toSet())
        // udp() writes 0x1234 as every checksum, and it is stored as a decimal string.
        assertTrue(udp.all { it.UDPSum == "${0x1234}" })
    }

    @Test
    fun aResetEndsTheTcpFlowsAndEachFlagIsCountedOnItsOwn() {
        // no DNS answer for this server: the ClientHello's server name names both flows
        val server = "198.51.100.20"
        // Outgoing: SYN, then PSH|ACK|URG. Incoming: SYN|ACK, then RST|ACK.
        startVpn("{}", listOf(
            tcp(phone, 41001, server, 443, SYN),
            tcp(server, 443, phone, 41001, SYN or ACK),
            tcp(phone, 41001, server, 443, PSH or ACK or URG, clientHello("sni.example")),
            tcp(server, 443, phone, 41001, RST or ACK),
        ))
        val flows = poll(2) { runBlocking { nio.flowsDao.getTcpFlows(0, 1000) }.filter { 41001 in listOf(it.srcPort, it.dstPort) } }
        val out = flows.single { it.direction == "outgoing" }
        // A segment with several flags adds one to each of them, so PSH|ACK|URG counts once each
        // in ACK, PSH and URG.
        assertEquals(listOf(2, 1, 1, 1, 1, 0), listOf(out.totalPackets, out.totalSYN, out.totalACK, out.totalPSH, out.totalURG, out.totalRST))
        assertEquals("sni.example", out.dstDom)
        val inc = flows.single { it.direction == "incoming" }
        assertEquals(listOf(2, 1, 2, 1, 0), listOf(inc.totalPackets, inc.totalSYN, inc.totalACK, inc.totalRST, inc.totalPSH))
        assertEquals("sni.example", inc.srcDom)
        // only the second packet of a flow sets the minimum and maximum
        assertEquals(listOf(40, 40), listOf(inc.minLength, inc.maxLength))
    }

    @Test
    fun anIdleUdpFlowIsStoredByCloseConnection() {
        // The consumer is fed directly, with no VPN running and an empty prefs JSON.
        val consumer = PacketConsumer(app, PacketProcessor.TrafficType.OUTGOING_PACKETS, false, JSONObject(), repository)
        // 20 IP bytes + 8 UDP bytes + 48 payload bytes = 76 bytes per datagram.
        val datagram = udp(phone, 42000, "198.51.100.30", 123, ByteArray(48))
        repeat(2) { consumer.consumePacket(PacketDumpInfo(datagram, System.currentTimeMillis(), false, "wifi", null)) }
        // Closing the source port is what writes the flow row, with endTime set.
        consumer.closeConnection(42000)
        val flow = poll(1) { runBlocking { nio.flowsDao.getUdpFlows(0, 1000) }.filter { it.srcPort == 42000 } }.single()
        // Two 76-byte datagrams give a length of 152, a payload of 96, and a minimum and maximum
        // of 76.
        assertEquals(listOf(2, 2 * 76, 2 * 48, 76, 76), listOf(flow.totalPackets, flow.totalLength, flow.totalPayload, flow.minLength, flow.maxLength))
        assertNotNull(flow.endTime)
        assertEquals("wifi", flow.connectivity)
    }

    @Test
    fun protocolSwitchesAndNonTlsPayloadsDecideWhatIsStored() {
        // packets are handed on in order, so once a later packet's row is there the earlier ones were seen
        val server = "198.51.100.40"
        // The plain HTTP payload on 43001 should give a TCP row but no TLS row. The ClientHello on
        // 43002 gives a TLS row.
        startVpn("""{"individual": true}""", listOf(
            tcp(phone, 43001, server, 80, PSH or ACK, "GET / HTTP/1.1\r\n".toByteArray()),
            tcp(phone, 43002, server, 443, PSH or ACK, clientHello("c.example")),
        ))
        poll(1) { tlsRows(43002) }
        assertEquals(1, poll(1) { tcpRows(43001) }.size)
        assertEquals(0, tlsRows(43001).size)

        // With UDP and TLS off, the DNS query leaves no UDP row, and the ClientHello on 43004 is
        // stored only as a TCP row.
        startVpn("""{"individual": true, "UDP": false, "TLS": false}""", listOf(
            udp(phone, 43003, server, 53, dns("c.example", null)),
            tcp(phone, 43004, server, 443, PSH or ACK, clientHello("c.example")),
            tcp(phone, 43005, server, 443, ACK),
        ))
        // 43005 is the last packet, so its row shows that the earlier ones were handled.
        poll(1) { tcpRows(43005) }
        assertEquals(1, poll(1) { tcpRows(43004) }.size)
        assertEquals(0, tlsRows(43004).size)
        assertEquals(0, runBlocking { nio.networkDao.getUdp(0, 1000) }.count { it.sPrt == 43003 })

        // flows with TCP off (Other on): the reset connection leaves no flow, the DNS exchange does
        val vpn = startVpn("""{"TCP": false}""", listOf(
            tcp(phone, 43006, server, 443, SYN),
            tcp(server, 443, phone, 43006, RST),
            udp(phone, 43007, server, 53, dns("d.example", null)),
            udp(server, 53, phone, 43007, dns("d.example", "198.51.100.41")),
        ))
        // The answer reaching the DNS cache shows all four packets were processed before the
        // disconnect.
        poll(1) { listOfNotNull(ForwarderManager.getmDNScache()["198.51.100.41"]) }
        vpn.disconnect()
        // Disconnecting stores both UDP flows of the DNS exchange.
        assertEquals(2, poll(2) { runBlocking { nio.flowsDao.getUdpFlows(0, 1000) }.filter { 43007 in listOf(it.srcPort, it.dstPort) } }.size)
        assertEquals(0, runBlocking { nio.flowsDao.getTcpFlows(0, 1000) }.count { 43006 in listOf(it.srcPort, it.dstPort) })
    }

    /**
     * Compared before and after a VPN run to see that the consumers' threads have ended.
     */
    private fun sweepers() = threadsIn(PacketConsumer::class.java).size
    private fun tcpRows(port: Int) = runBlocking { nio.networkDao.getTcp(0, 1000) }.filter { it.sPrt == port }
    private fun tlsRows(port: Int) = runBlocking { nio.networkDao.getTls(0, 1000) }.filter { it.sPrt == port }

    /**
     * Starts the VPN with these prefs as the app does (VpnStarter; the system starts the service) and
     * writes the packets into the tunnel.
     */
    private fun startVpn(prefs: String, packets: List<ByteArray>): VpnClient {
        ResearchServer.shared()
        // commit writes the prefs synchronously, so they are in place before the service reads
        // them.
        app.getSharedPreferences(app.getString(R.string.shared_fname), 0).edit().putString("vpn_prefs", prefs).commit()
        VpnStarter(repository).startVPN(Robolectric.buildActivity(Activity::class.java).get())
        // The intent queued by VpnStarter is taken from the shadow, and the service is built from
        // it with create and then startCommand(0, 1).
        val vpn = Robolectric.buildService(VpnClient::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1).get()
        // Packets are written only after the client reports CONNECTED.
        assertEquals(VpnState.CONNECTED, vpn.state)
        packets.forEach { TunnelDevice.peer()!!.write(it) }
        return vpn
    }

    /**
     * Returns the last result even when fewer than n rows turn up in 10 s. The caller's assertion
     * then shows the shortfall.
     */
    private fun <T> poll(n: Int, rows: () -> List<T>): List<T> {
        val end = System.currentTimeMillis() + 10_000
        var found = rows()
        while (found.size < n && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            found = rows()
        }
        return found
    }

    /**
     * IPv4 header: version 4 with a header length of 5 words plus options/4, total length, zeroed
     * identification and fragment fields, TTL 64, protocol, zero checksum, and then the addresses.
     * options must be a multiple of 4.
     */
    private fun ip(src: String, dst: String, protocol: Int, segment: ByteArray, options: Int = 0): ByteArray =
        ByteBuffer.allocate(20 + options + segment.size)
            .put((0x45 + options / 4).toByte()).put(0).putShort((20 + options + segment.size).toShort()).putInt(0)
            .put(64).put(protocol.toByte()).putShort(0)
            .put(InetAddress.getByName(src).address).put(InetAddress.getByName(dst).address)
            .put(ByteArray(options)).put(segment).array()

    /**
     * TCP header: ports, sequence 1, acknowledgement 0, data offset (5 + tcpOptions/4) in the high
     * nibble, the flag byte, window 8192, and zeroed checksum and urgent pointer. Bare segments
     * are 40 bytes with the IP header.
     */
    private fun tcp(src: String, sp: Int, dst: String, dp: Int, flags: Int, payload: ByteArray = ByteArray(0), ipOptions: Int = 0, tcpOptions: Int = 0) =
        ip(src, dst, 6, ByteBuffer.allocate(20 + tcpOptions + payload.size)
            .putShort(sp.toShort()).putShort(dp.toShort()).putInt(1).putInt(0)
            .put(((5 + tcpOptions / 4) shl 4).toByte()).put(flags.toByte()).putShort(8192).putInt(0)
            .put(ByteArray(tcpOptions)).put(payload).array(), ipOptions)

    /**
     * UDP header: ports, a length of 8 plus the payload, and a fixed checksum that the tests read
     * back.
     */
    private fun udp(src: String, sp: Int, dst: String, dp: Int, payload: ByteArray) =
        ip(src, dst, 17, ByteBuffer.allocate(8 + payload.size).putShort(sp.toShort()).putShort(dp.toShort())
            .putShort((8 + payload.size).toShort()).putShort(0x1234).put(payload).array())

    /** A DNS query for name, or its answer with one A record when address is given. */
    private fun dns(name: String, address: String?): ByteArray {
        val question = ByteArrayOutputStream()
        // Each label is written as its length followed by its bytes. The next write adds the zero
        // terminator, type 1 (A) and class 1 (IN).
        name.split('.').forEach { question.write(it.length); question.write(it.toByteArray()) }
        question.write(byteArrayOf(0, 0, 1, 0, 1))
        val answer = address?.let {
            // 16-byte A answer: a name pointer to the question at offset 12, type 1, class 1, TTL
            // 60, data length 4, and the address.
            ByteBuffer.allocate(16).putShort(0xC00C.toShort()).putShort(1).putShort(1).putInt(60).putShort(4)
                .put(InetAddress.getByName(it).address).array()
        } ?: ByteArray(0)
        // 12-byte header: id 7, query or response flags, one question, zero or one answer, and
        // zero authority and additional counts.
        return ByteBuffer.allocate(12 + question.size() + answer.size).putShort(7)
            .putShort((if (address == null) 0x0100 else 0x8180).toShort()).putShort(1).putShort(if (address == null) 0 else 1)
            .putInt(0).put(question.toByteArray()).put(answer).array()
    }

    /** A TLS record holding a ClientHello with a server_name extension. */
    private fun clientHello(host: String): ByteArray {
        // server_name extension: type 0, its length, the list length, name type 0, the name length
        // and the name. That is 9 header bytes plus the host.
        val sni = ByteBuffer.allocate(9 + host.length).putShort(0).putShort((5 + host.length).toShort())
            .putShort((3 + host.length).toShort()).put(0).putShort(host.length.toShort()).put(host.toByteArray()).array()
        // ClientHello body: version, a 32-byte zero random, an empty session id, one cipher suite,
        // one null compression method and the extension block. That is 43 bytes before the
        // extension.
        val body = ByteBuffer.allocate(43 + sni.size).putShort(0x0303).put(ByteArray(32)).put(0)
            .putShort(2).putShort(0x1301).put(1).put(0).putShort(sni.size.toShort()).put(sni).array()
        // TLS record header (handshake type 22, version, length), then the handshake header with
        // type 1 in the top byte and the body's 24-bit length.
        return ByteBuffer.allocate(9 + body.size).put(22).putShort(0x0301).putShort((4 + body.size).toShort())
            .putInt((1 shl 24) or body.size).put(body).array()
    }

    /**
     * Standard TCP flag bits, combined with or.
     */
    private companion object {
        const val FIN = 0x01
        const val SYN = 0x02
        const val RST = 0x04
        const val PSH = 0x08
        const val ACK = 0x10
        const val URG = 0x20
    }
}
