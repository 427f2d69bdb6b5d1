package edu.uci.calit2.antmonitor.lib.util;

/**
 * The eight bytes of a UDP header.
 */
public class UDPHeader {

    private final byte[] header;

    public UDPHeader(byte[] header) {
        this.header = header;
    }

    /** The length field: header and payload in bytes. */
    public int getLength() {
        return ((header[4] & 0xFF) << 8) | (header[5] & 0xFF);
    }

    public int getChecksum() {
        return ((header[6] & 0xFF) << 8) | (header[7] & 0xFF);
    }
}
