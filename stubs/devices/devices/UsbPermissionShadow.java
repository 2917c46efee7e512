/*
 * Stand-in for Android's USB permission prompt (part of the host, which Robolectric stands for):
 * a Robolectric shadow of UsbManager whose requestPermission(device, pendingIntent) keeps the
 * request, as the system does while it shows the user its question. answer(context, allow) is the
 * user's tap: the system records the choice for the app and sends the app's PendingIntent, filling
 * in EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED (an immutable PendingIntent gets no fill-in, as on
 * Android). Everything else is Robolectric's ShadowUsbManager.
 * Registered for every Robolectric run in src/test/resources/robolectric.properties.
 */
package devices;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowUsbManager;

import java.util.ArrayList;
import java.util.List;

@Implements(UsbManager.class)
public class UsbPermissionShadow extends ShadowUsbManager {

    private static final List<UsbDevice> devices = new ArrayList<>();
    private static final List<PendingIntent> intents = new ArrayList<>();

    /** How many requests wait for the user's answer. */
    public static synchronized int asked() {
        return intents.size();
    }

    @Implementation
    protected void requestPermission(UsbDevice device, PendingIntent pi) {
        synchronized (UsbPermissionShadow.class) {
            devices.add(device);
            intents.add(pi);
        }
    }

    /** The user answers every waiting request; returns how many there were. */
    public static int answer(Context context, boolean allow) throws PendingIntent.CanceledException {
        List<UsbDevice> asking;
        List<PendingIntent> replyTo;
        synchronized (UsbPermissionShadow.class) {
            asking = new ArrayList<>(devices);
            replyTo = new ArrayList<>(intents);
            devices.clear();
            intents.clear();
        }
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        for (int i = 0; i < asking.size(); i++) {
            if (allow) {
                ((ShadowUsbManager) org.robolectric.shadow.api.Shadow.extract(manager)).addOrUpdateUsbDevice(asking.get(i), true);
            }
            replyTo.get(i).send(context, 0, new Intent()
                    .putExtra(UsbManager.EXTRA_DEVICE, asking.get(i))
                    .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, allow));
        }
        return asking.size();
    }

    /** Forgets the waiting requests (the devices and grants are ShadowUsbManager's, reset by Robolectric). */
    @Resetter
    public static synchronized void reset() {
        devices.clear();
        intents.clear();
    }
}
