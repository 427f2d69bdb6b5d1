package edu.uci.calit2.antmonitor.lib.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * An IPv4 packet as read from the tunnel: its header, addresses and TCP or UDP header.
 */
public class IpDatagram {

    private static final int TCP = 6;
    private static final int UDP = 17;

    private final byte[] packet;
    private final int headerLength;

    public IpDatagram(ByteBuffer buffer) {
        packet = Arrays.copyOfRange(buffer.array(), buffer.position(), buffer.limit());
        headerLength = extractIPv4HeaderLength(packet);
    }

    /** The IPv4 header, options included. */
    public byte[] getHeader() {
        return Arrays.copyOf(packet, headerLength);
    }

    public InetAddress getSourceIP() {
        return address(12);
    }

    public InetAddress getDestinationIP() {
        return address(16);
    }

    private InetAddress address(int offset) {
        try {
            return InetAddress.getByAddress(Arrays.copyOfRange(packet, offset, offset + 4));
        } catch (UnknownHostException e) {
            // four bytes are always a valid IPv4 address
            throw new IllegalStateException(e);
        }
    }

    /** The TCP header (data offset included); its header is null when the packet is too short. */
    public TCPHeader getTcpHeader() {
        int end = headerLength + TCPPacket.extractTCPv4HeaderLength(packet);
        return new TCPHeader(end <= packet.length ? Arrays.copyOfRange(packet, headerLength, end) : null);
    }

    /** The UDP header, or null when this is no UDP packet. */
    public UDPHeader getUdpHeader() {
        if (readProtocol(packet) != UDP || packet.length < headerLength + 8) {
            return null;
        }
        return new UDPHeader(Arrays.copyOfRange(packet, headerLength, headerLength + 8));
    }

    /** The IPv4 header length in bytes (IHL × 4). */
    public static int extractIPv4HeaderLength(byte[] packet) {
        return (packet[0] & 0x0F) * 4;
    }

    public static int readProtocol(byte[] packet) {
        return packet[9] & 0xFF;
    }

    /** The source port of a TCP or UDP packet, 0 for other protocols. */
    public static int readSourcePort(byte[] packet) {
        return readPort(packet, 0);
    }

    /** The destination port of a TCP or UDP packet, 0 for other protocols. */
    public static int readDestinationPort(byte[] packet) {
        return readPort(packet, 2);
    }

    private static int readPort(byte[] packet, int offset) {
        int protocol = readProtocol(packet);
        if (protocol != TCP && protocol != UDP) {
            return 0;
        }
        int start = extractIPv4HeaderLength(packet) + offset;
        return ((packet[start] & 0xFF) << 8) | (packet[start + 1] & 0xFF);
    }

    @Override
    public String toString() {
        return "IpDatagram{" + getSourceIP() + " -> " + getDestinationIP()
                + ", protocol=" + readProtocol(packet) + ", length=" + packet.length + '}';
    }
}
