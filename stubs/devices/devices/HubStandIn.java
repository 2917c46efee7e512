/*
 * Stand-in for the Wi-Fi IR hub (a device): a UDP server on 127.0.0.1:23555 that answers the
 * requests the app sends (ConnectionManager2, NoticeDialog, LoadingDialog, BookingService,
 * PacketUtil, AdBannerView, MyRemoconActivity) in the frame the app uses both ways: u16 length,
 * u16 byte sum (taken with the field at 0), command, sub-command, i32 stamp, payload. Replies go
 * back to the sender with the request's command + 0x10 and start with the hub's id (length byte +
 * characters):
 *   5/1 search            -> 0x15/1 id, ip[4]
 *   5/0 status/keep-alive -> 0x15/0 id, ip[4], s16 temperature x 100, u8 firmware, u8 protocol
 *   2/0 setup (from its own network: hub id, number, home network, password, 6 + phone id)
 *                         -> 0x12/0 id, ip[4] when it can join that network with that password, else 0x12/1
 *   2/1 register (id, number, 6 + phone id) -> 0x12/0 when the number is its own, else 0x12/1
 *   3/0 IR send (id, u16 n + 1, u16 carrier kHz, n x u16 cycles, 6 + phone id) -> recorded, 0x13/0 id
 *   4/0, 4/1 learn start / stop -> each code the hub is given while learning: 0x14/0 id, u16 n,
 *                         u16 carrier kHz, n x u16 cycles
 *   6/0 firmware (id, u16 length, address) -> recorded, 0x16/0 id
 *   7/0 reservation (id, reservation data) -> recorded, 0x17/0 id
 * Requests for another hub's id, and frames whose length or sum is wrong, get no answer.
 * Started by a test beside the app and closed at its end.
 */
package devices;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HubStandIn implements AutoCloseable {

    public static final int PORT = 23555;

    /** One code sent through the hub's IR LED: carrier in Hz, on/off durations in µs, and the request frame it came in. */
    public static final class Transmission {
        public final int carrierFrequency;
        public final int[] pattern;
        public final byte[] frame;

        Transmission(int carrierFrequency, int[] pattern, byte[] frame) {
            this.carrierFrequency = carrierFrequency;
            this.pattern = pattern;
            this.frame = frame;
        }
    }

    public final String id;
    /** The 4-digit number a phone must give to register the hub. */
    public volatile String number;
    /** Room temperature in °C, reported with every status answer. */
    public volatile double temperature = 23.5;
    public volatile int firmware = 7;
    /** Home networks in the hub's reach: name -> password. */
    public final Map<String, String> networks = new ConcurrentHashMap<>();
    /** The home network the hub was set up to join. */
    public volatile String homeNetwork;
    private final List<String> phones = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private final List<Transmission> transmitted = new ArrayList<>();
    private final List<String> firmwareAddresses = new ArrayList<>();
    private final List<byte[]> reservations = new ArrayList<>();

    private final DatagramSocket socket;
    private final byte[] address;
    private final Thread thread;
    private final List<int[]> codesToLearn = new ArrayList<>();
    private SocketAddress learner;

    private HubStandIn(String id, String number) throws SocketException {
        this.id = id;
        this.number = number;
        InetAddress local = InetAddress.getLoopbackAddress();
        address = local.getAddress();
        socket = new DatagramSocket(PORT, local);
        thread = new Thread(this::serve, "hub " + id);
        thread.setDaemon(true);
    }

    /** A hub with this id (18 characters, "MyIR..."), registered under this 4-digit number, listening. */
    public static HubStandIn start(String id, String number) throws SocketException {
        HubStandIn hub = new HubStandIn(id, number);
        hub.thread.start();
        return hub;
    }

    /** The ids of the phones that set the hub up or registered it, in order. */
    public List<String> phones() {
        return copy(phones);
    }

    /** Every well-formed request, as "command/sub-command", in arrival order. */
    public List<String> requests() {
        return copy(requests);
    }

    public List<Transmission> transmitted() {
        return copy(transmitted);
    }

    public List<String> firmwareAddresses() {
        return copy(firmwareAddresses);
    }

    public List<byte[]> reservations() {
        return copy(reservations);
    }

    private static <T> List<T> copy(List<T> list) {
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    /** A code from a remote pointed at the hub: sent to the phone while it learns, else kept for the next learn start. */
    public void pointRemote(int carrierFrequency, int[] micros) {
        int[] code = new int[micros.length + 1];
        code[0] = carrierFrequency;
        System.arraycopy(micros, 0, code, 1, micros.length);
        synchronized (codesToLearn) {
            codesToLearn.add(code);
            if (learner != null) {
                sendLearned();
            }
        }
    }

    @Override
    public void close() {
        socket.close();
        try {
            thread.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void serve() {
        byte[] buffer = new byte[2048];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                handle(Arrays.copyOf(packet.getData(), packet.getLength()), packet.getSocketAddress());
            } catch (IOException e) {
                // closed
            } catch (RuntimeException e) {
                // a request too short for its fields: no answer
            }
        }
    }

    private void handle(byte[] frame, SocketAddress from) throws IOException {
        if (frame.length < 10 || u16(frame, 0) != frame.length || u16(frame, 2) != sum(frame)) {
            return;
        }
        int command = frame[4], sub = frame[5];
        ByteBuffer in = ByteBuffer.wrap(frame, 10, frame.length - 10);
        synchronized (requests) {
            requests.add(command + "/" + sub);
        }
        if (command == 5 && sub == 1) {
            reply(from, 0x15, 1, withAddress());
            return;
        }
        String target = str8(in);
        if (command == 2 && sub == 0) {
            String givenNumber = str8(in), network = str8(in), password = str8(in);
            byte[] phone = mac(in);
            boolean joined = target.equals(id) && password.equals(networks.get(network));
            if (joined) {
                number = givenNumber;
                homeNetwork = network;
                addPhone(phone);
            }
            reply(from, 0x12, joined ? 0 : 1, withAddress());
            return;
        }
        if (!target.equals(id)) {
            return;
        }
        switch (command) {
        case 2: {
            boolean ok = str8(in).equals(number);
            if (ok) {
                addPhone(mac(in));
            }
            reply(from, 0x12, ok ? 0 : 1, withAddress());
            break;
        }
        case 3: {
            int count = (in.getShort() & 0xffff) - 1, kHz = in.getShort() & 0xffff;
            int[] micros = new int[count];
            for (int i = 0; i < count; i++) {
                micros[i] = (in.getShort() & 0xffff) * 1000 / kHz;
            }
            mac(in);
            synchronized (transmitted) {
                transmitted.add(new Transmission(kHz * 1000, micros, frame));
            }
            reply(from, 0x13, 0, new ByteArrayOutputStream());
            break;
        }
        case 4:
            synchronized (codesToLearn) {
                learner = sub == 0 ? from : null;
                if (learner != null) {
                    sendLearned();
                }
            }
            break;
        case 5: {
            ByteArrayOutputStream out = withAddress();
            int centi = (int) Math.round(temperature * 100);
            out.write(centi >> 8);
            out.write(centi);
            out.write(firmware);
            out.write(3);
            reply(from, 0x15, 0, out);
            break;
        }
        case 6: {
            byte[] url = new byte[in.getShort() & 0xffff];
            in.get(url);
            synchronized (firmwareAddresses) {
                firmwareAddresses.add(new String(url, StandardCharsets.US_ASCII));
            }
            reply(from, 0x16, 0, new ByteArrayOutputStream());
            break;
        }
        case 7: {
            byte[] reservation = new byte[in.remaining()];
            in.get(reservation);
            synchronized (reservations) {
                reservations.add(reservation);
            }
            reply(from, 0x17, 0, new ByteArrayOutputStream());
            break;
        }
        default:
            break;
        }
    }

    /** Called with codesToLearn held and a learner set. */
    private void sendLearned() {
        for (int[] code : codesToLearn) {
            int kHz = code[0] / 1000;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            writeU16(out, code.length - 1);
            writeU16(out, kHz);
            for (int i = 1; i < code.length; i++) {
                writeU16(out, (int) Math.round(code[i] * kHz / 1000.0));
            }
            try {
                reply(learner, 0x14, 0, out);
            } catch (IOException e) {
                return;
            }
        }
        codesToLearn.clear();
    }

    private void reply(SocketAddress to, int command, int sub, ByteArrayOutputStream body) throws IOException {
        byte[] payload = body.toByteArray();
        byte[] idBytes = id.getBytes(StandardCharsets.US_ASCII);
        byte[] frame = new byte[10 + 1 + idBytes.length + payload.length];
        frame[0] = (byte) (frame.length >> 8);
        frame[1] = (byte) frame.length;
        frame[4] = (byte) command;
        frame[5] = (byte) sub;
        ByteBuffer.wrap(frame, 6, 4).putInt((int) System.currentTimeMillis());
        frame[10] = (byte) idBytes.length;
        System.arraycopy(idBytes, 0, frame, 11, idBytes.length);
        System.arraycopy(payload, 0, frame, 11 + idBytes.length, payload.length);
        int sum = sum(frame);
        frame[2] = (byte) (sum >> 8);
        frame[3] = (byte) sum;
        socket.send(new DatagramPacket(frame, frame.length, to));
    }

    private ByteArrayOutputStream withAddress() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(address, 0, 4);
        return out;
    }

    private void addPhone(byte[] phone) {
        StringBuilder text = new StringBuilder();
        for (byte b : phone) {
            text.append(text.length() > 0 ? ":" : "").append(Integer.toHexString(b & 0xff));
        }
        synchronized (phones) {
            phones.add(text.toString());
        }
    }

    private static String str8(ByteBuffer in) {
        byte[] text = new byte[in.get() & 0xff];
        in.get(text);
        return new String(text, StandardCharsets.UTF_8);
    }

    private static byte[] mac(ByteBuffer in) {
        byte[] mac = new byte[in.get() & 0xff];
        in.get(mac);
        return mac;
    }

    private static void writeU16(ByteArrayOutputStream out, int value) {
        out.write(value >> 8);
        out.write(value);
    }

    private static int u16(byte[] b, int at) {
        return (b[at] & 0xff) << 8 | (b[at + 1] & 0xff);
    }

    /** Byte sum of the frame with the sum field taken as 0, mod 65536. */
    private static int sum(byte[] frame) {
        int sum = 0;
        for (int i = 0; i < frame.length; i++) {
            sum += (i == 2 || i == 3) ? 0 : frame[i] & 0xff;
        }
        return sum & 0xffff;
    }
}
