package edu.uci.calit2.antmonitor.lib.logging;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Process;

import edu.uci.calit2.antmonitor.lib.util.IpDatagram;
import edu.uci.calit2.antmonitor.lib.util.PacketDumpInfo;
import edu.uci.calit2.antmonitor.lib.util.TCPPacket;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

/**
 * Sizes of packets and the app each packet belongs to. One instance per app.
 */
public class PacketProcessor {

    public static final String NO_MAPPING = "No mapping";

    /** The direction of the traffic a consumer sees. */
    public enum TrafficType {
        OUTGOING_PACKETS("outgoing"),
        INCOMING_PACKETS("incoming");

        private final String trafficTypeString;

        TrafficType(String trafficTypeString) {
            this.trafficTypeString = trafficTypeString;
        }

        public String getTrafficTypeString() {
            return trafficTypeString;
        }
    }

    private static PacketProcessor instance;

    private final Context mContext;

    private PacketProcessor(Context context) {
        mContext = context;
    }

    public static synchronized PacketProcessor getInstance(Context context) {
        if (instance == null) {
            instance = new PacketProcessor(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Maps a TCP or UDP packet to the app owning its connection: the local end is the source of
     * an outgoing packet and the destination of an incoming one.
     *
     * @return the owner's package name, or {@link #NO_MAPPING} when the system knows no owner
     */
    public ConnectionValue mapPacketToApp(PacketDumpInfo packet, TrafficType trafficType) {
        byte[] dump = packet.getDump();
        IpDatagram datagram = new IpDatagram(ByteBuffer.wrap(dump));
        InetSocketAddress source = new InetSocketAddress(datagram.getSourceIP(), IpDatagram.readSourcePort(dump));
        InetSocketAddress destination = new InetSocketAddress(datagram.getDestinationIP(), IpDatagram.readDestinationPort(dump));
        boolean outgoing = trafficType == TrafficType.OUTGOING_PACKETS;
        int uid = Process.INVALID_UID;
        // getConnectionOwnerUid (API 29) answers only the active VPN app, for TCP and UDP.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                uid = mContext.getSystemService(ConnectivityManager.class).getConnectionOwnerUid(
                        IpDatagram.readProtocol(dump), outgoing ? source : destination, outgoing ? destination : source);
            } catch (RuntimeException e) {
                // not the active VPN, or a protocol other than TCP and UDP
            }
        }
        String[] packages = uid == Process.INVALID_UID ? null : mContext.getPackageManager().getPackagesForUid(uid);
        return new ConnectionValue(packages == null || packages.length == 0 ? NO_MAPPING : packages[0]);
    }

    /** The full size of the packet as its IPv4 header gives it (total length field). */
    public int getFullPacketSize(byte[] buffer, short proto, int destPort) {
        return ((buffer[2] & 0xFF) << 8) | (buffer[3] & 0xFF);
    }

    /** The size of the IPv4 header plus the TCP (with options) or UDP header. */
    public int getHeadersSize(byte[] packet, short protocol) {
        int size = IpDatagram.extractIPv4HeaderLength(packet);
        if (protocol == PacketConsumer.TCP) {
            size += TCPPacket.extractTCPv4HeaderLength(packet);
        } else if (protocol == PacketConsumer.UDP) {
            size += 8;
        }
        return size;
    }
}
