/*
 * Parses each captured packet into per-packet fields: ports, protocol, addresses, domains from the
 * DNS cache and the owning app. In individual mode it then hands the packet to a per-packet saver;
 * otherwise it folds the packet into a flow keyed by the local port. The parsed fields are
 * instance fields that hold only the latest packet, so handleIpHeader must fill them before
 * handleFlowData or the per-packet saver reads them. In flow mode a background thread wakes every
 * 180 seconds and closes idle UDP flows through closeConnection, which removes a flow from the map
 * and stores it. onStop ends that thread.
 */
package edu.uci.calit2.antmonitor.lib.logging;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import edu.uci.calit2.antmonitor.lib.util.BlocklistedIPsDNS;
import edu.uci.calit2.antmonitor.lib.util.IpDatagram;
import edu.uci.calit2.antmonitor.lib.util.PacketDumpInfo;
import edu.uci.calit2.antmonitor.lib.util.TCPHeader;
import edu.uci.calit2.antmonitor.lib.util.TCPPacket;
import edu.uci.calit2.antmonitor.lib.util.UDPHeader;
import edu.uci.calit2.antmonitor.lib.vpn.ForwarderManager;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.norvivan.databaseutils.repository.MainRepository;
import org.threeten.bp.Instant;

/**
 * Consume Packets, filters them and group them to flows.
 *
 */
public class PacketConsumer {

    private final String TAG = "PacketConsumer";
    // Protocols
    public static final byte TCP = 0x06;
    /**
     * IP protocol numbers: 6 for TCP, 17 for UDP.
     */
    public static final byte UDP = 0x11;

    /**
     * Direction of the consumed traffic; it decides which port is the flow key in getKey and which
     * port counts as remote in handleIpHeader.
     */
    protected PacketProcessor.TrafficType mTrafficType;
    private final Context mContext;
    /**
     * IP-string-to-domain map obtained from ForwarderManager, read in handleIpHeader to fill
     * sourceDom and destinationDom.
     */
    private final Map<String, String> mDNSCache;
    /**
     * All four switches start true and are overwritten by parsePreferences at the end of the
     * constructor.
     */
    private boolean allowTCP = true;
    private boolean allowUDP = true;
    private boolean allowTLS = true;
    private boolean allowOther = true;

    /**
     * Current-packet fields, overwritten by handleIpHeader for every packet and read afterwards by
     * the flow and per-packet paths.
     */
    short protocol;
    int length;
    int checksum;
    String sourceIP;
    String destinationIP;
    String appName;
    String rcvTime;
    byte[] ipHeader;
    int sourcePort;
    int destinationPort;
    String sourceDom;
    String destinationDom;

    JSONObject vpnPrefs;



    /**
     * Created only when individual is false, so it stays null in individual mode; closeConnection
     * checks mIndividual before touching it.
     */
    protected Map<Integer, FlowInfo> flowData; //maps the local port to its flow info
    private final boolean mIndividual;
    /**
     * Null in individual mode, which is why onStop checks it before interrupting.
     */
    private Thread sweeper;


    MainRepository repository;


    /**
     * Constructs a PacketConsumer for logging the packets into a flow.
     *
     * @param context        used for mapping packets to apps and storing flows
     * @param trafficType    the direction of the consumed traffic
     * @param individual     Flag to indicate if individual packets are wanted
     * @param prefs          the VPN preferences selecting which protocols are allowed
     * @param mainRepository the repository where packets and flows are stored
     */
    public PacketConsumer(Context context
            , PacketProcessor.TrafficType trafficType, boolean individual
            , JSONObject prefs, MainRepository mainRepository) {



        // Rejected here because a null context would break PacketProcessor lookups and flow
        // storage later on.
        if (context == null) {

            throw new IllegalStateException("Context cannot be null.");
        }
        mContext = context;
        mTrafficType = trafficType;

        mDNSCache = ForwarderManager.getmDNScache();

        repository = mainRepository;

        this.vpnPrefs = prefs;
        mIndividual = individual;
        if (!individual) {
            flowData = new ConcurrentHashMap<>();
            sweeper = new Thread() {
                public void run() {
                    // The loop ends when onStop interrupts the thread.
                    while (true) {
                        try {
                            // 180000 ms is 180 seconds. An interrupt during the sleep lands in the
                            // catch below, which returns and ends the thread.
                            sleep(180000L);
                            // The key set of a ConcurrentHashMap can be iterated while the
                            // consumer thread adds or replaces flows without throwing
                            // ConcurrentModificationException.
                            Set<Integer> keys = flowData.keySet();
                            for (int id : keys) {
                                FlowInfo f = flowData.get(id);
                                /*
                                 * Close UDP flows that had no update in the last 180 seconds
                                 * or that have no end time
                                 * */
                                if (f.getProtocol() == UDP) {
                                    if (f.getEndTime() != null) {
                                        // Example: end time 1000 s and now 1200 s gives 200 ≥ 180,
                                        // so the flow is closed; at now 1150 s the gap is 150 and
                                        // the flow stays open.
                                        if (Instant.now().getEpochSecond() - f.getEndTime().getEpochSecond() >= 180L) {
                                            closeConnection(id);
                                        }
                                    } else {
                                        Log.d(TAG, "Missing end time " + f.getProtocol());
                                        // A UDP flow with no end time cannot be measured for
                                        // idleness, so it is closed on the first sweep.
                                        closeConnection(id);
                                    }
                                }
                            }
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            };
            sweeper.start();

        }
        parsePreferences(prefs);

    }

    /**
     * Outgoing packets carry the local port as source port, incoming ones as destination port. So
     * in an outgoing consumer a packet 51000→443 is keyed by 51000, and in an incoming consumer
     * the reply 443→51000 is also keyed by 51000.
     */
    private int getKey() {
        return Objects.equals(this.mTrafficType.getTrafficTypeString(), "outgoing") ? sourcePort : destinationPort;
    }

    /**
     * A key missing from prefs leaves that protocol allowed, because optBoolean falls back to
     * true.
     */
    private void parsePreferences(JSONObject prefs) {
        allowTCP = prefs.optBoolean("TCP", true);
        allowUDP = prefs.optBoolean("UDP", true);
        allowTLS = prefs.optBoolean("TLS", true);
        allowOther = prefs.optBoolean("Other", true);

    }


    /**
     * Consume a packet which sends over the VPN interface.
     */
    public void consumePacket(PacketDumpInfo packet) {

        byte[] packetDump = packet.getDump();

        IpDatagram ip_packet =
                new IpDatagram(ByteBuffer.wrap(packetDump));
        // Must run first: it sets protocol, ports, addresses, domains and appName for the branches
        // below.
        handleIpHeader(ip_packet, packet, packetDump);
        String con_type = packet.getConnectivityType();

        //save packet
        if (mIndividual) {
            // The allow flags are passed along, so any filtering in individual mode happens inside
            // ConsumePacketCoroutine rather than here.
            new ConsumePacketCoroutine(repository).consumePacket(mContext, protocol, allowTCP, allowUDP, allowTLS, allowOther, ipHeader, sourceIP, sourceDom, destinationIP, destinationDom, appName, rcvTime, sourcePort, destinationPort, packet, mTrafficType);
        } else {
            if (protocol != TCP && protocol != UDP) {
                Log.d("OtherPacket", "" + ip_packet);
            }
            // TCP and UDP pass on their own flag, every other protocol on allowOther.
            if ((protocol == TCP && allowTCP) || (protocol == UDP && allowUDP) || (protocol != TCP && protocol != UDP && allowOther)) {
                // Any exception while updating a flow is logged and dropped, so one malformed
                // packet does not propagate to the caller of consumePacket.
                try {
                    handleFlowData(ip_packet, packetDump, con_type, packet);
                } catch (Exception e) {
                    Log.e(TAG, "Something went wrong " + e.getMessage());
                }
            }

        }
    }

    private void handleFlowData(IpDatagram packet, byte[] dump, String con_type, PacketDumpInfo packageDump) {
        int key = getKey();
        // Header size is stored with the flow byte counts next to the full dump length.
        int headerSize = PacketProcessor.getInstance(mContext).getHeadersSize(dump, protocol);
        if (flowData.containsKey(key)) {
            FlowInfo fi = flowData.get(key);
            if (fi != null) {
                // A domain from the DNS cache wins. Otherwise, for outgoing TCP or UDP packets, a
                // non-empty server name from the packet info becomes the destination domain.
                if (destinationDom != "") {
                    fi.setDstDomain(destinationDom);
                } else {
                    String domain = packageDump.getServerName();
                    if (!packageDump.getIsIncoming() && (protocol == TCP || protocol == UDP) && (domain != null && !domain.isEmpty())) {
                        fi.setDstDomain(packageDump.getServerName());
                    }
                }
                // Mirror of the destination case: incoming TCP or UDP packets may supply the
                // source domain from the server name.
                if (sourceDom != "") {
                    fi.setSrcDomain(sourceDom);
                } else {
                    String domain = packageDump.getServerName();
                    if (packageDump.getIsIncoming() && (protocol == TCP || protocol == UDP) && (domain != null && !domain.isEmpty())) {
                        fi.setSrcDomain(packageDump.getServerName());
                    }
                }
                // A packet that could not be mapped leaves the flow's earlier app name in place
                // instead of overwriting it.
                if(!appName.contains(PacketProcessor.NO_MAPPING)){
                    fi.setAppName(appName);
                }
                // Refreshed on every packet; the sweeper measures UDP idleness from this value.
                fi.setEndTime(Instant.now().toString());
                fi.addBytes(dump.length, headerSize);
                if (protocol == TCP) {
                    // Only TCP packets carry flags for the flow to track.
                    fi.handleFlags(packet.getTcpHeader());
                }
                // replace, not put: a flow the sweeper closed meanwhile is not put back
                flowData.replace(key, fi);
            }

        } else {

            // First packet for this key, so a new flow is started from the current fields.
            TCPHeader tcpHeader = null;
            if (protocol == TCP) {
                tcpHeader = packet.getTcpHeader();

            }

            FlowInfo fi = new FlowInfo(sourceIP, destinationIP, sourcePort, destinationPort, destinationDom, sourceDom, protocol, appName, con_type, mTrafficType.getTrafficTypeString(), dump.length, headerSize, tcpHeader, repository);
            // UDP flows get an end time at creation, so the sweeper can time them even if no
            // second packet arrives. TCP flows are never touched by the sweeper.
            if (protocol == UDP) {
                fi.setEndTime(Instant.now().toString());
            }

            String serverName = packageDump.getServerName();
            if (destinationDom != "") {
                fi.setDstDomain(destinationDom);
            } else {
                if (!packageDump.getIsIncoming() && (protocol == TCP || protocol == UDP) && (serverName != null && !serverName.isEmpty())) {
                    fi.setDstDomain(packageDump.getServerName());
                }
            }
            if (sourceDom != "") {
                fi.setSrcDomain(sourceDom);
            } else {
                if (packageDump.getIsIncoming() && (protocol == TCP || protocol == UDP) && (serverName != null && !serverName.isEmpty())) {
                    fi.setSrcDomain(packageDump.getServerName());
                }
            }


            flowData.put(key, fi);
        }
    }

    /**
     * For TCP with TLS allowed, it computes the Base64 or raw TLS payload. For UDP it copies the
     * header's length and checksum into the shared fields.
     */
    private void savePacketInfo(IpDatagram packet, byte[] dump, String trafficType) {
        if (protocol == TCP) {
            if (allowTCP) {
                TCPHeader tcpHeader = packet.getTcpHeader();
                if (tcpHeader.getHeader() != null) {
                    if (allowTLS) {
                        String payload = checkTLS(dump);

                        if (!Objects.equals(payload, "")) {

                        }
                    }

                }
            }
        } else if (protocol == UDP) {
            if (allowUDP) {
                UDPHeader udpHeader = packet.getUdpHeader();
                if (udpHeader != null) {
                    length = udpHeader.getLength();
                    checksum = udpHeader.getChecksum();
                }
            }


        }

    }


    /**
     * Uppercase hex digit table indexed by nibble value 0–15.
     */
    private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

    /**
     * Each byte becomes two characters, high nibble first; for example, byte -1 becomes "FF" and
     * 0x1F becomes "1F". Masking with 0xFF keeps the index non-negative for signed bytes. An empty
     * array gives "".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }


    /**
     * Removing before inserting means that when the sweeper and another caller close the same key,
     * only the first gets the flow and stores it; the second gets null. In individual mode nothing
     * happens.
     */
    public void closeConnection(int key) {
        if (!mIndividual) {
            FlowInfo flow = flowData.remove(key);
            if (flow != null) {
                flow.insertFlow(mContext);
            }
        }
    }


    /**
     * Interrupting stops the sweeper. If the interrupt arrives during a sweep, the flag stays set
     * and the next sleep throws at once.
     */
    public void onStop() {
        if (sweeper != null) {
            sweeper.interrupt();
        }
    }

    private void handleIpHeader(IpDatagram packet, PacketDumpInfo info, byte[] dump) {
        ipHeader = packet.getHeader();
        // The packet timestamp in epoch milliseconds becomes an ISO-8601 instant string.
        rcvTime = Instant.ofEpochMilli(info.getTimestamp()).toString();
        sourcePort = IpDatagram.readSourcePort(dump);
        destinationPort = IpDatagram.readDestinationPort(dump);
        protocol = (short) IpDatagram.readProtocol(dump);

        // Slashes are removed from the address's text form before it is used as a DNS cache key.
        sourceIP = packet.getSourceIP().toString().replace("/", "");
        sourceDom = "";
        // Blocklisted addresses skip the cache lookup and keep the empty domain.
        if (!BlocklistedIPsDNS.isBlocked(sourceIP)) {
            String domain = mDNSCache.get(sourceIP);
            if (domain != null) {
                sourceDom = domain;
            }
        }
        destinationIP = packet.getDestinationIP().toString().replace("/", "");
        destinationDom = "";
        if (!BlocklistedIPsDNS.isBlocked(destinationIP)) {
            String domain = mDNSCache.get(destinationIP);
            if (domain != null) {
                destinationDom = domain;
            }
        }


        appName = "";
        if (!sourceIP.equals("8.8.8.8") && !destinationIP.equals("8.8.8.8")) {
            // The remote port is the destination port for outgoing traffic and the source port
            // otherwise. The capture length is set on info before mapping, so mapPacketToApp sees
            // the full packet size.
            int port = mTrafficType.equals(PacketProcessor.TrafficType.OUTGOING_PACKETS) ? destinationPort : sourcePort;
            info.setCaptureLength(getFullPacketSize(dump, protocol, port));

            ConnectionValue v = mapPacketToApp(info);
            if (v.getAppName() != null) {
                appName = v.getAppName();
            }
        }
    }

    /**
     * On API 26 and up, the bytes are Base64-encoded with java.util.Base64, and a null array
     * yields "". Below that, the raw bytes are turned into a string with the platform charset.
     */
    private String encodeOptions(byte[] op_chars) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String options = "";
            try {
                options = Base64.getEncoder().encodeToString(op_chars);
            } catch (NullPointerException e) {

            }
            return options;
        } else {
            return new String(op_chars);
        }

    }


    /**
     * The payload starts after the IPv4 and TCP headers. For example, 20 + 32 gives offset 52, and
     * bytes 52 to the end are encoded the same way as in encodeOptions. A non-TLS packet yields
     * "".
     */
    private String checkTLS(byte[] dump) {
        int ip_header_len = IpDatagram.extractIPv4HeaderLength(dump);
        int tcp_header_len = TCPPacket.extractTCPv4HeaderLength(dump);
        int header_len = ip_header_len + tcp_header_len;
        String string_payload = "";
        if (TCPPacket.isTLSPackage(dump, header_len)) {
            byte[] payload = Arrays.copyOfRange(dump, header_len, dump.length);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                string_payload = Base64.getEncoder().encodeToString(payload);
            } else {
                string_payload = new String(payload);
            }
        }
        return string_payload;
    }

    /**
     * Maps a packet to an app.
     *
     * @param packet the packet to map.
     * @return the connection value assigned to this packet.
     * @throws IllegalStateException if the traffic type was not set
     */
    protected ConnectionValue mapPacketToApp(PacketDumpInfo packet)
            throws IllegalStateException {

        // Mapping needs a direction, because the caller picks the remote port from it.
        if (mTrafficType == null) {
            throw new IllegalStateException("Cannot map packets when traffic" +
                    " type was not set.");
        }
        return PacketProcessor.getInstance(mContext).mapPacketToApp(packet, mTrafficType);
    }

    /**
     * Returns the full size of a packet (length of the packet including
     * headers)
     *
     * @param buffer   the packet
     * @param proto    the protocol of the packet
     * @param destPort the port of the remote end of the packet
     * @return the full packet size
     */
    protected int getFullPacketSize(byte[] buffer, short proto, int destPort) {

        // Delegates to the shared PacketProcessor instance for this context.
        return PacketProcessor.getInstance(mContext).getFullPacketSize(buffer, proto, destPort);
    }

    /**
     * Returns the size of all the headers of a packet.
     *
     * @param packet   the packet
     * @param protocol the protocol of the packet
     * @return the header size
     */
    protected int getHeadersSize(byte[] packet, short protocol) {

        // Same PacketProcessor computation that handleFlowData calls directly.
        return PacketProcessor.getInstance(mContext).getHeadersSize(packet, protocol);
    }

    /**
     * Same string test on the traffic type that getKey uses.
     */
    private boolean isOutgoingPacket(PacketProcessor.TrafficType trafficType) {
        return Objects.equals(trafficType.getTrafficTypeString(), "outgoing");
    }

}
