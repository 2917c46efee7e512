/*
 * Stand-in for the USB IR dongle (a device): a Robolectric shadow of UsbDeviceConnection that takes
 * the host's bulk OUT transfers as the dongle does and keeps each whole packet it receives (a
 * 16-byte header that starts with MM_STX 0xC0DB5354 and holds the payload length, big-endian, in
 * bytes 6-7; then the payload), however the host splits it into USB packets.
 * attach(context) plugs the dongle in: a USB device with one vendor-class interface that has a bulk
 * IN and a bulk OUT endpoint, listed by UsbManager (with the app's permission already granted, or
 * not: then UsbPermissionShadow stands for the system's question to the user); detach() unplugs it.
 * It answers each packet as the app's reader expects, on the bulk IN endpoint: a frame with the
 * same 16-byte header layout that starts with MM_RT_STX 0xC0DB4142 and repeats the packet's
 * command, extra byte and header word, then its payload:
 *   0xF1 info, 0xF3 IR send, 0xF0 stop learning, 0xF6 EEPROM (0x91 chip erase, 0x92 erase of the
 *        slot in the header word, 0x97 write of that slot's half), 0xFA config write: an empty
 *        acknowledgement;
 *   0xF2 temperature: s16 big-endian, degrees C x 100 (from {@link #temperature});
 *   0xF9 config read: the 18 bytes last written by 0xFA (phone number 11, PIN 4, "777"), or
 *        nothing while none was written;
 *   0xF4 / 0xFB learn: no answer until a remote is pointed at it ({@link #receive}), then the code's
 *        durations, u16 little-endian, in 8 µs ticks (0xF4) or carrier cycles (0xFB).
 * The EEPROM keeps what 0x97 wrote, by header word. Registered for every Robolectric run in
 * src/test/resources/robolectric.properties; Robolectric resets no state of such shadows between
 * tests, so attach() starts each dongle afresh.
 */
package devices;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@Implements(UsbDeviceConnection.class)
public class UsbDongleShadow extends ShadowUsbDeviceConnection {

    static final int STX = 0xC0DB5354;
    static final int HEADER_SIZE = 16;

    /** The whole packets received, in order. */
    public static final List<byte[]> packets = new ArrayList<>();

    /** What the dongle's sensor reads, in degrees C. */
    public static volatile double temperature = 24.5;

    /** The EEPROM: each 0x97 write's signal block by its header word (mode, button, half). */
    public static final Map<Integer, byte[]> eeprom = new LinkedHashMap<>();

    private static byte[] config = null;
    private static int learning = 0;
    private static final ByteArrayOutputStream replies = new ByteArrayOutputStream();

    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();

    /** Plugs the dongle in and grants the app its permission; returns the USB device. */
    public static UsbDevice attach(Context context) {
        return attach(context, true);
    }

    /**
     * Plugs a new dongle in (empty memory, nothing received yet); without {@code granted} the app
     * has to ask the user for it. The system tells the running app (ACTION_USB_DEVICE_ATTACHED).
     */
    public static UsbDevice attach(Context context, boolean granted) {
        reset();
        UsbPermissionShadow.reset();
        UsbInterface serial = new UsbInterface(0, 0, "IR dongle", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        serial.setEndpoints(new Parcelable[] {
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "serial", 0x80, 50);
        configuration.setInterfaces(new Parcelable[] {serial});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0483, 0x5740, 0, 0, 0,
                "IR", "IR dongle", "1.0", new UsbConfiguration[] {configuration}, "0001",
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, granted);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        return device;
    }

    /** Unplugs the dongle; the system tells the running app (ACTION_USB_DEVICE_DETACHED). */
    public static void detach(Context context, UsbDevice device) {
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).removeUsbDevice(device);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    /**
     * A remote is pointed at the dongle and sends a code (durations in µs, mark first, 38 kHz):
     * while it is learning, it answers the learn request with the code. Returns whether it was.
     */
    public static boolean receive(int[] durations) {
        synchronized (replies) {
            if (learning == 0) {
                return false;
            }
            byte[] payload = new byte[durations.length * 2];
            for (int i = 0; i < durations.length; i++) {
                int ticks = learning == 0xFB ? (int) Math.round(durations[i] * 38000 / 1e6)
                        : Math.round(durations[i] / 8f);
                payload[2 * i] = (byte) ticks;
                payload[2 * i + 1] = (byte) (ticks >> 8);
            }
            reply(learning, 0, 0, payload);
            learning = 0;
            return true;
        }
    }

    @Resetter
    public static void reset() {
        synchronized (packets) {
            packets.clear();
        }
        synchronized (replies) {
            replies.reset();
            eeprom.clear();
            config = null;
            learning = 0;
            temperature = 24.5;
        }
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
            synchronized (replies) {
                if (replies.size() == 0) {
                    try {
                        replies.wait(Math.max(1, timeout));
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                if (replies.size() == 0) {
                    return -1;
                }
                byte[] all = replies.toByteArray();
                int n = Math.min(length, all.length);
                System.arraycopy(all, 0, buffer, offset, n);
                replies.reset();
                replies.write(all, n, all.length - n);
                return n;
            }
        }
        incoming.write(buffer, offset, length);
        takePackets();
        return length;
    }

    /** Moves every complete packet out of the bytes received so far; bytes before a header are dropped. */
    private void takePackets() {
        byte[] data = incoming.toByteArray();
        int at = 0;
        while (data.length - at >= HEADER_SIZE) {
            if (readInt(data, at) != STX) {
                at++;
                continue;
            }
            int size = HEADER_SIZE + (((data[at + 6] & 0xff) << 8) | (data[at + 7] & 0xff));
            if (data.length - at < size) {
                break;
            }
            byte[] packet = Arrays.copyOfRange(data, at, at + size);
            synchronized (packets) {
                packets.add(packet);
                packets.notifyAll();
            }
            answer(packet);
            at += size;
        }
        incoming.reset();
        incoming.write(data, at, data.length - at);
    }

    /** Does what the packet asks and queues the answer. */
    private static void answer(byte[] packet) {
        int command = packet[4] & 0xff;
        int extra = packet[5] & 0xff;
        int word = readInt(packet, 11);
        byte[] payload = Arrays.copyOfRange(packet, HEADER_SIZE, packet.length);
        synchronized (replies) {
            switch (command) {
            case 0xF1:
            case 0xF3:
                reply(command, extra, word, new byte[0]);
                break;
            case 0xF0:
                learning = 0;
                reply(command, extra, word, new byte[0]);
                break;
            case 0xF2:
                int centi = (int) Math.round(temperature * 100);
                reply(command, extra, word, new byte[] {(byte) (centi >> 8), (byte) centi});
                break;
            case 0xF4:
            case 0xFB:
                learning = command;
                break;
            case 0xF6:
                if (extra == 0x91) {
                    eeprom.clear();
                } else if (extra == 0x92) {
                    // both halves of the slot (the even/odd bit, 1 << 11)
                    eeprom.remove(word & ~(1 << 11));
                    eeprom.remove(word | (1 << 11));
                } else if (extra == 0x97) {
                    eeprom.put(word, payload);
                }
                reply(command, extra, word, new byte[0]);
                break;
            case 0xF9:
                reply(command, extra, word, config == null ? new byte[0] : config);
                break;
            case 0xFA:
                config = payload;
                reply(command, extra, word, new byte[0]);
                break;
            default:
                break;
            }
        }
    }

    private static void reply(int command, int extra, int word, byte[] payload) {
        byte[] header = {(byte) 0xC0, (byte) 0xDB, 0x41, 0x42, (byte) command, (byte) extra,
                (byte) (payload.length >> 8), (byte) payload.length, 0, 0, 0,
                (byte) (word >> 24), (byte) (word >> 16), (byte) (word >> 8), (byte) word, 0};
        replies.write(header, 0, header.length);
        replies.write(payload, 0, payload.length);
        replies.notifyAll();
    }

    static int readInt(byte[] b, int at) {
        return ((b[at] & 0xff) << 24) | ((b[at + 1] & 0xff) << 16) | ((b[at + 2] & 0xff) << 8) | (b[at + 3] & 0xff);
    }
}
