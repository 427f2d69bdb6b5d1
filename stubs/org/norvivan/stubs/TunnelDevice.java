/*
 * Backs establish() with a JNA socket pair. A temp file is opened through ParcelFileDescriptor and
 * its descriptor number is found in /proc/self/fd, so this works only on Linux. dup2 then makes
 * that number the app's end of the pair. The static peer holds the other end and is closed on
 * reset or on the next establish.
 */
package org.norvivan.stubs;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

/**
 * Stands in for the tunnel device (/dev/tun) that {@code VpnService.Builder.establish()} opens on a phone:
 * under Robolectric it opens none. This shadow of {@code VpnService.Builder} returns one end of a Unix
 * SOCK_SEQPACKET socket pair, so that, as with a tun device, each read gives one whole IP packet and each
 * write sends one. The other end, {@link #peer()}, is the network side: a test writes raw IP packets into
 * it and reads the packets the app writes. Registered for all tests in robolectric.properties.
 */
@Implements(VpnService.Builder.class)
public class TunnelDevice {
    private interface LibC extends Library {
        LibC C = Native.load("c", LibC.class);

        int socketpair(int domain, int type, int protocol, int[] sv);

        int dup2(int oldfd, int newfd);

        int close(int fd);

        int poll(Pointer fds, NativeLong nfds, int timeout);

        NativeLong read(int fd, byte[] buf, NativeLong count);

        NativeLong send(int fd, byte[] buf, NativeLong len, int flags);
    }

    private static final int AF_UNIX = 1, SOCK_SEQPACKET = 5, POLLIN = 1, MSG_NOSIGNAL = 0x4000;

    private static volatile Peer peer;

    @RealObject private VpnService.Builder builder;

    /** The network side of the tunnel established last, or null. */
    public static Peer peer() {
        return peer;
    }

    // the String forms use libcore's InetAddress.parseNumericAddress, which the JDK lacks
    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) throws UnknownHostException {
        // getByName also looks up host names, whereas the platform's addAddress throws
        // IllegalArgumentException for anything that is not a numeric address.
        return builder.addAddress(InetAddress.getByName(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) throws UnknownHostException {
        return builder.addRoute(InetAddress.getByName(address), prefixLength);
    }

    @Implementation
    protected ParcelFileDescriptor establish() {
        // This never returns null; on a phone, establish() returns null when the app is not
        // prepared or its VPN permission was revoked.
        try {
            int[] ends = new int[2];
            if (LibC.C.socketpair(AF_UNIX, SOCK_SEQPACKET, 0, ends) != 0) throw new IOException("socketpair failed");
            // a descriptor Robolectric can hand out: a file opened by ParcelFileDescriptor, whose
            // descriptor number is then made to refer to the app's end of the pair
            File file = File.createTempFile("tun", null);
            ParcelFileDescriptor tunnel = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
            int fd = descriptorOf(file.toPath().toRealPath());
            file.delete();
            if (LibC.C.dup2(ends[0], fd) != fd) throw new IOException("dup2 failed");
            LibC.C.close(ends[0]);
            reset();
            peer = new Peer(ends[1]);
            return tunnel;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static int descriptorOf(Path file) throws IOException {
        File[] fds = new File("/proc/self/fd").listFiles();
        if (fds != null) {
            for (File fd : fds) {
                try {
                    if (Files.readSymbolicLink(fd.toPath()).equals(file)) return Integer.parseInt(fd.getName());
                } catch (IOException ignored) {
                    // closed meanwhile
                }
            }
        }
        throw new IOException("no descriptor for " + file);
    }

    @Resetter
    public static void reset() {
        Peer last = peer;
        peer = null;
        if (last != null) LibC.C.close(last.fd);
    }

    /** The network side of the tunnel. */
    public static final class Peer {
        private final int fd;

        private Peer(int fd) {
            this.fd = fd;
        }

        /** Sends one raw IP packet to the app, as the phone's apps would. */
        public void write(byte[] packet) throws IOException {
            if (LibC.C.send(fd, packet, new NativeLong(packet.length), MSG_NOSIGNAL).longValue() != packet.length) {
                throw new IOException("tunnel closed");
            }
        }

        /**
         * The next packet the app wrote, waiting at most {@code timeoutMillis}: null if none came, an
         * empty array once the app has closed the tunnel.
         */
        public byte[] read(int timeoutMillis) throws IOException {
            Memory pollfd = new Memory(8);
            pollfd.setInt(0, fd);
            pollfd.setShort(4, (short) POLLIN);
            pollfd.setShort(6, (short) 0);
            int ready = LibC.C.poll(pollfd, new NativeLong(1), timeoutMillis);
            if (ready < 0) throw new IOException("poll failed");
            if (ready == 0) return null;
            byte[] buf = new byte[65536];
            long n = LibC.C.read(fd, buf, new NativeLong(buf.length)).longValue();
            if (n < 0) throw new IOException("read failed");
            return Arrays.copyOf(buf, (int) n);
        }
    }
}
