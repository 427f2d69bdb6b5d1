package edu.uci.calit2.antmonitor.lib.util;

/**
 * The TCP header of a packet and its flags.
 */
public class TCPHeader {

    private final byte[] header;

    public TCPHeader(byte[] header) {
        this.header = header;
    }

    /** The header bytes, options included; null when the packet held no complete header. */
    public byte[] getHeader() {
        return header;
    }

    private boolean flag(int mask) {
        return header != null && (header[13] & mask) != 0;
    }

    public boolean getFin() {
        return flag(0x01);
    }

    public boolean getSyn() {
        return flag(0x02);
    }

    public boolean getRst() {
        return flag(0x04);
    }

    public boolean getPsh() {
        return flag(0x08);
    }

    public boolean getAck() {
        return flag(0x10);
    }

    public boolean getUrg() {
        return flag(0x20);
    }
}
