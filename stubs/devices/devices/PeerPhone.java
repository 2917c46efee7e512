/*
 * Stand-in for another phone running this app on the same Wi-Fi network, for phone-to-phone
 * transfer (DataTransferActivity / NetworkHub). It speaks the app's protocol on loopback, at its own
 * address (e.g. 127.0.0.2):
 * - UDP port 23558, frames of u16 length, u16 byte sum (taken with that field 0), command,
 *   sub-command, u32 time stamp, payload; every payload is u8 length + model name. It hears
 *   discovery 0x01 (also when sent to the network's broadcast address) and answers 0x11 with its
 *   model; a connection request 0x02 it answers 0x12 with 0 (accepted, the asker becomes its
 *   partner) or 1 (declined, see {@link #accept}); a 0x12 answer to its own request
 *   ({@link #ask}) with 0 makes the answerer its partner.
 * - TCP port 23558, the transfer frame: int magic 0xB5E43735, int total length, int CRC (the
 *   app's Crc32Util over the frame with that field 0, seed 5500), int result, int status, then the
 *   body. It takes frames only from its partner, keeps each whole, correct body
 *   ({@link #received}) and acknowledges with a 20-byte frame of status 0 (or 1 when the CRC is
 *   wrong, 2 when the header is); {@link #send} sends a body to its partner the same way.
 * Every socket and thread ends with close().
 */
package devices;

import com.lorvania.sremoconlite.Crc32Util;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PeerPhone implements Closeable {

    public static final int PORT = 23558;
    static final int MAGIC = 0xB5E43735;

    public final InetAddress address;
    public final String model;
    /** How it answers a connection request. */
    public volatile boolean accept = true;
    /** The phone it is connected with (null = none). */
    public volatile InetAddress partner;
    /** The bodies of the transfer frames it took, in order. */
    public final List<byte[]> received = Collections.synchronizedList(new ArrayList<>());

    private final DatagramSocket udp;
    private final DatagramSocket broadcastUdp;
    private final ServerSocket tcp;
    private final List<Thread> threads = new ArrayList<>();
    private volatile boolean open = true;

    /** Starts the phone at {@code address}, also hearing the broadcasts sent to {@code broadcast}. */
    public PeerPhone(String address, String broadcast, String model) throws IOException {
        this.address = InetAddress.getByName(address);
        this.model = model;
        udp = new DatagramSocket(new InetSocketAddress(this.address, PORT));
        broadcastUdp = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(broadcast), PORT));
        tcp = new ServerSocket(PORT, 5, this.address);
        start(() -> listen(udp));
        start(() -> listen(broadcastUdp));
        start(this::serve);
    }

    /** Asks the phone at {@code phone} to connect (0x02). */
    public void ask(InetAddress phone) throws IOException {
        sendUdp(phone, 0x02, 0);
    }

    /** Sends a body to the partner over TCP; returns the status of its acknowledgement, -1 for none. */
    public int send(byte[] body) throws IOException {
        try (Socket socket = new Socket()) {
            socket.bind(new InetSocketAddress(address, 0));
            socket.connect(new InetSocketAddress(partner, PORT), 2000);
            socket.setSoTimeout(5000);
            socket.getOutputStream().write(frame(body, 0));
            socket.getOutputStream().flush();
            byte[] ack = new byte[20];
            new DataInputStream(socket.getInputStream()).readFully(ack);
            ByteBuffer b = ByteBuffer.wrap(ack);
            return b.getInt(0) == MAGIC && b.getInt(12) == 0 ? b.getInt(16) : -1;
        } catch (java.net.SocketTimeoutException | java.io.EOFException e) {
            return -1;
        }
    }

    @Override
    public void close() throws IOException {
        open = false;
        udp.close();
        broadcastUdp.close();
        tcp.close();
        for (Thread t : threads) {
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void start(Runnable body) {
        Thread t = new Thread(body, "peer phone " + address.getHostAddress());
        t.setDaemon(true);
        threads.add(t);
        t.start();
    }

    private void listen(DatagramSocket socket) {
        byte[] buffer = new byte[4096];
        while (open) {
            DatagramPacket in = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(in);
            } catch (IOException e) {
                return;
            }
            byte[] f = Arrays.copyOf(in.getData(), in.getLength());
            if (f.length < 10 || u16(f, 0) != f.length || u16(f, 2) != sum(f)) {
                continue;
            }
            InetAddress from = in.getAddress();
            if (from.equals(address)) {
                continue;
            }
            try {
                switch (f[4]) {
                case 0x01:
                    sendUdp(from, 0x11, 0);
                    break;
                case 0x02:
                    sendUdp(from, 0x12, accept ? 0 : 1);
                    if (accept) {
                        partner = from;
                    }
                    break;
                case 0x12:
                    if (f[5] == 0) {
                        partner = from;
                    }
                    break;
                default:
                    break;
                }
            } catch (IOException e) {
                // the other phone went away
            }
        }
    }

    private void serve() {
        while (open) {
            try (Socket s = tcp.accept()) {
                if (!s.getInetAddress().equals(partner)) {
                    continue;
                }
                s.setSoTimeout(5000);
                InputStream in = s.getInputStream();
                OutputStream out = s.getOutputStream();
                byte[] header = new byte[20];
                DataInputStream data = new DataInputStream(in);
                data.readFully(header);
                ByteBuffer h = ByteBuffer.wrap(header);
                int length = h.getInt(4);
                if (h.getInt(0) != MAGIC || length < 20) {
                    out.write(frame(new byte[0], 2));
                    continue;
                }
                byte[] whole = Arrays.copyOf(header, length);
                data.readFully(whole, 20, length - 20);
                int crc = ByteBuffer.wrap(whole).getInt(8);
                ByteBuffer.wrap(whole).putInt(8, 0);
                boolean ok = crc == Crc32Util.computeCrc(whole, 0, length, 5500);
                if (ok) {
                    received.add(Arrays.copyOfRange(whole, 20, length));
                }
                out.write(frame(new byte[0], ok ? 0 : 1));
                out.flush();
            } catch (IOException e) {
                if (!open) {
                    return;
                }
            }
        }
    }

    /** A transfer frame (or, with an empty body, an acknowledgement) with this status. */
    static byte[] frame(byte[] body, int status) {
        ByteBuffer b = ByteBuffer.allocate(20 + body.length);
        b.putInt(MAGIC).putInt(20 + body.length).putInt(0).putInt(0).putInt(status).put(body);
        byte[] f = b.array();
        ByteBuffer.wrap(f).putInt(8, Crc32Util.computeCrc(f, 0, f.length, 5500));
        return f;
    }

    private void sendUdp(InetAddress to, int command, int sub) throws IOException {
        byte[] name = model.getBytes("US-ASCII");
        byte[] f = new byte[10 + 1 + name.length];
        f[0] = (byte) (f.length >> 8);
        f[1] = (byte) f.length;
        f[4] = (byte) command;
        f[5] = (byte) sub;
        ByteBuffer.wrap(f).putInt(6, (int) System.currentTimeMillis());
        f[10] = (byte) name.length;
        System.arraycopy(name, 0, f, 11, name.length);
        int s = sum(f);
        f[2] = (byte) (s >> 8);
        f[3] = (byte) s;
        udp.send(new DatagramPacket(f, f.length, to, PORT));
    }

    /** The 16-bit sum of the frame's bytes with the sum field taken as 0. */
    static int sum(byte[] f) {
        int s = 0;
        for (int i = 0; i < f.length; i++) {
            s += (i == 2 || i == 3) ? 0 : f[i] & 0xff;
        }
        return s & 0xffff;
    }

    static int u16(byte[] b, int at) {
        return (b[at] & 0xff) << 8 | (b[at + 1] & 0xff);
    }
}
