package edu.uci.calit2.antmonitor.lib.logging;

import android.content.Context;

import edu.uci.calit2.antmonitor.lib.util.TCPHeader;

import java.util.HashMap;

import org.norvivan.databaseutils.repository.MainRepository;
import org.threeten.bp.Instant;

/**
 * Accumulates the counters for one flow until insertFlow stores them. All statistics live in
 * fields, not in map entries.
 */
public class FlowInfo extends HashMap {

    private String srcIP, dstIP;
    private int srcPort, dstPort;
    private String dstDom, srcDom;
    private String appName, connectivity, direction;
    private int protocol;
    private int totalLength, totalPayload, maxLength, minLength, totalPackets;
    private int totalSYN, totalACK, totalFIN, totalRST, totalURG, totalPSH;
    private String startTime, endTime;
    private MainRepository repository;

    @Override
    public String toString() {
        return "FlowInfo{" +
                "srcIP='" + srcIP + '\'' +
                ", dstIP='" + dstIP + '\'' +
                ", srcPort=" + srcPort +
                ", dstPort=" + dstPort +
                ", dstDom='" + dstDom + '\'' +
                ", srcDom='" + srcDom + '\'' +
                ", appName='" + appName + '\'' +
                ", connectivity='" + connectivity + '\'' +
                ", direction='" + direction + '\'' +
                ", protocol=" + protocol +
                ", totalLength=" + totalLength +
                ", totalPayload=" + totalPayload +
                ", maxLength=" + maxLength +
                ", minLength=" + minLength +
                ", totalPackets=" + totalPackets +
                ", totalSYN=" + totalSYN +
                ", totalACK=" + totalACK +
                ", totalFIN=" + totalFIN +
                ", totalRST=" + totalRST +
                ", totalURG=" + totalURG +
                ", totalPSH=" + totalPSH +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                '}';
    }

    /**
     * The first packet seeds the counts: totalPackets is 1, totalLength is bytes, and payload is
     * bytes minus headerSize. For example, 60 bytes with a 40-byte header gives a payload of 20.
     * minLength and maxLength stay 0 here; only addBytes changes them.
     */
    public FlowInfo(String srcIP, String dstIP, int srcPort, int dstPort, String dstDom, String srcDom, int protocol, String appName, String connectivity, String direction, int bytes, int headerSize, TCPHeader hd, MainRepository repository) {
        this.srcIP = srcIP;
        this.dstIP = dstIP;
        this.srcPort = srcPort;
        this.dstPort = dstPort;
        this.dstDom = dstDom;
        this.srcDom = srcDom;
        this.protocol = protocol;
        this.appName = appName;
        this.connectivity = connectivity;
        this.direction = direction;

        totalLength = bytes;
        totalPackets = 1;
        totalPayload = bytes - headerSize;

        totalSYN = 0;
        totalACK = 0;
        totalFIN = 0;
        totalRST = 0;
        totalURG = 0;
        totalPSH = 0;

        // A null header leaves all six flag counters at zero.
        if (hd != null) {
            handleFlags(hd);
        }

        // This is stored as an ISO-8601 string, the same form getEndTime parses back with
        // Instant.parse.
        startTime = Instant.now().toString();
        this.repository = repository;
    }

    /**
     * Adds one packet. For example, a flow at length 60 plus 52 bytes with a 40-byte header
     * becomes totalLength 112, with payload up by 12.
     */
    public void addBytes(int bytes, int headerSize) {
        this.totalLength = this.totalLength + bytes;
        this.totalPayload = this.totalPayload + bytes - headerSize;

        // Zero means unset, so the first addBytes call takes its size as the minimum. A zero-byte
        // packet would reset it to unset.
        this.minLength = this.minLength == 0 ? bytes : Math.min(bytes, this.minLength);
        this.maxLength = Math.max(bytes, this.maxLength);

        this.totalPackets++;
    }

    /**
     * Flags are counted independently, so a packet with both SYN and ACK adds one to each counter.
     */
    public void handleFlags(TCPHeader hd) {
        // Handle SYN flag
        if (hd.getSyn())
            this.totalSYN++;

        // Handle ACK flag
        if (hd.getAck())
            this.totalACK++;

        // Handle FIN flag
        if (hd.getFin())
            this.totalFIN++;

        // Handle RST flag
        if (hd.getRst())
            this.totalRST++;

        // Handle URGENT flag
        if (hd.getUrg())
            this.totalURG++;

        // Handle PUSH flag
        if (hd.getPsh())
            this.totalPSH++;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setSrcDomain(String srcDom) {
        this.srcDom = srcDom;
    }

    public void setDstDomain(String dstDom) {
        this.dstDom = dstDom;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * Passes every counter to ConsumePacketCoroutine for storage. Call setEndTime first, or
     * endTime is stored as null.
     */
    public void insertFlow(Context context) {
        new ConsumePacketCoroutine(repository).insertFlow(context,
                this.srcIP, this.dstIP, this.srcPort, this.dstPort,
                this.dstDom, this.srcDom, this.appName, this.connectivity, this.direction, this.protocol,
                this.totalLength, this.totalPayload, this.maxLength, this.minLength, this.totalPackets,
                this.startTime, this.endTime, this.totalSYN, this.totalACK, this.totalFIN, this.totalPSH, this.totalRST, this.totalURG
        );
    }

    public int getProtocol() {
        return protocol;
    }

    /**
     * Returns null instead of throwing when endTime is unset or not a valid ISO-8601 instant.
     */
    public Instant getEndTime() {
        try {
            return Instant.parse(endTime);
        } catch (Exception e) {
            return null;
        }
    }

    public String getSrcIP() {
        return srcIP;
    }

    public String getDstIP() {
        return dstIP;
    }

    public int getSrcPort() {
        return srcPort;
    }

    public int getDstPort() {
        return dstPort;
    }

    public String getDstDom() {
        return dstDom;
    }

    public String getSrcDom() {
        return srcDom;
    }

    public String getAppName() {
        return appName;
    }

    public String getConnectivity() {
        return connectivity;
    }

    public String getDirection() {
        return direction;
    }

    public int getTotalLength() {
        return totalLength;
    }

    public int getTotalPayload() {
        return totalPayload;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public int getMinLength() {
        return minLength;
    }

    public int getTotalPackets() {
        return totalPackets;
    }

    public int getTotalSYN() {
        return totalSYN;
    }

    public int getTotalACK() {
        return totalACK;
    }

    public int getTotalFIN() {
        return totalFIN;
    }

    public int getTotalRST() {
        return totalRST;
    }

    public int getTotalURG() {
        return totalURG;
    }

    public int getTotalPSH() {
        return totalPSH;
    }

    public String getStartTime() {
        return startTime;
    }
}
