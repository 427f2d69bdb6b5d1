package edu.uci.calit2.antmonitor.lib.logging;

/**
 * The object encapsulating a packet's analysis:
 * whether the packet is allowed and whether it is decrypted TLS.
 */
public class PacketAnnotation {
    private final boolean allowPacket;
    /**
     * Protected so subclasses can read it directly. Like allowPacket, it is fixed once
     * constructed.
     */
    protected final boolean isDecryptedTLS;

    /**
     * By default the packet is allowed and marked as not decrypted TLS.
     */
    public PacketAnnotation() {
        this.allowPacket = true;
        this.isDecryptedTLS = false;
    }

    public PacketAnnotation(boolean allowPacket) {
        this.allowPacket = allowPacket;
        this.isDecryptedTLS = false;
    }

    public PacketAnnotation(boolean allowPacket, boolean isDecryptedTLS) {
        this.allowPacket = allowPacket;
        this.isDecryptedTLS = isDecryptedTLS;
    }

    public boolean isAllowed() {
        return allowPacket;
    }

    public boolean isDecryptedTLS() {
        return isDecryptedTLS;
    }
}
