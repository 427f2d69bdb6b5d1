package edu.uci.calit2.antmonitor.lib.util;

/**
 * Readers for the TCP segment of an IPv4 packet.
 */
public class TCPPacket {

    /** The TCP header length in bytes (data offset × 4). */
    public static int extractTCPv4HeaderLength(byte[] packet) {
        return ((packet[IpDatagram.extractIPv4HeaderLength(packet) + 12] >> 4) & 0x0F) * 4;
    }

    /**
     * Whether a TLS record starts at offset: a content type from 20 (change cipher spec) to 23
     * (application data) followed by a version 3.x.
     */
    public static boolean isTLSPackage(byte[] packet, int offset) {
        if (packet.length < offset + 5) {
            return false;
        }
        int contentType = packet[offset] & 0xFF;
        return contentType >= 20 && contentType <= 23 && packet[offset + 1] == 3;
    }
}
