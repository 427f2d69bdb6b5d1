package edu.uci.calit2.antmonitor.lib.util;

/**
 * One packet read from the tunnel, with what the forwarder knows about it.
 */
public class PacketDumpInfo {

    private final byte[] dump;
    private final long timestamp;
    private final boolean isIncoming;
    private final String connectivityType;
    private final String serverName;
    private int captureLength;

    /**
     * @param timestamp        when the packet was read, in ms since the epoch
     * @param connectivityType the network carrying the traffic ("wifi", "cellular" or "none")
     * @param serverName       the TLS server name of the packet's connection, or null
     */
    public PacketDumpInfo(byte[] dump, long timestamp, boolean isIncoming, String connectivityType, String serverName) {
        this.dump = dump;
        this.timestamp = timestamp;
        this.isIncoming = isIncoming;
        this.connectivityType = connectivityType;
        this.serverName = serverName;
    }

    public byte[] getDump() {
        return dump;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean getIsIncoming() {
        return isIncoming;
    }

    public String getConnectivityType() {
        return connectivityType;
    }

    public String getServerName() {
        return serverName;
    }

    public void setCaptureLength(int captureLength) {
        this.captureLength = captureLength;
    }
}
