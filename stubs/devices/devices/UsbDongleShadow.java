/*
 * Stand-in for the USB IR dongle (a device): a Robolectric shadow of UsbDeviceConnection that takes
 * the host's bulk OUT transfers as the dongle does and keeps each whole packet it receives (a
 * 16-byte header that starts with MM_STX 0xC0DB5354 and holds the payload length, big-endian, in
 * bytes 6-7; then the payload), however the host splits it into USB packets.
 * attach(context) plugs the dongle in: a USB device with one vendor-class interface that has a bulk
 * IN and a bulk OUT endpoint, listed by UsbManager with the app's permission already granted.
 * It does not answer yet: a bulk IN transfer waits for its timeout and returns nothing.
 * Registered for every Robolectric run in src/test/resources/robolectric.properties.
 */
package devices;

import android.content.Context;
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
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@Implements(UsbDeviceConnection.class)
public class UsbDongleShadow extends ShadowUsbDeviceConnection {

    static final int STX = 0xC0DB5354;
    static final int HEADER_SIZE = 16;

    /** The whole packets received, in order. */
    public static final List<byte[]> packets = new ArrayList<>();

    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();

    /** Plugs the dongle in and grants the app its permission; returns the USB device. */
    public static UsbDevice attach(Context context) {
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
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        return device;
    }

    @Resetter
    public static void reset() {
        synchronized (packets) {
            packets.clear();
        }
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
            try {
                Thread.sleep(Math.max(1, timeout));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return -1;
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
            int marker = ((data[at] & 0xff) << 24) | ((data[at + 1] & 0xff) << 16)
                    | ((data[at + 2] & 0xff) << 8) | (data[at + 3] & 0xff);
            if (marker != STX) {
                at++;
                continue;
            }
            int size = HEADER_SIZE + (((data[at + 6] & 0xff) << 8) | (data[at + 7] & 0xff));
            if (data.length - at < size) {
                break;
            }
            synchronized (packets) {
                packets.add(Arrays.copyOfRange(data, at, at + size));
                packets.notifyAll();
            }
            at += size;
        }
        incoming.reset();
        incoming.write(data, at, data.length - at);
    }
}
