package com.lorvania.sremoconlite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import devices.IrEmitterShadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app as Android would, for the tests: the launcher activity over the real manifest. */
final class AppHarness {

    private AppHarness() {
    }

    /** The activity started last. */
    static ActivityController<MyRemoconActivity> last;

    /** First start: no output chosen yet, so the first-run dialogs come up. */
    static ActivityController<MyRemoconActivity> firstStart() {
        loopbackNetwork(-1);
        // Spinners tell their listener of a new selection on the next layout, as Android does, not
        // inside setSelection (SlotDialog's and the reservation dialogs' listeners call it themselves).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        last = Robolectric.buildActivity(MyRemoconActivity.class).setup();
        idle();
        return last;
    }

    /**
     * Every network address the app may use is this machine: the Wi-Fi config it takes its own
     * address and the broadcast address from (127.0.0.1 with this mask, Wi-Fi on), and the hub
     * addresses whose default is the hub's fixed 192.168.4.1.
     */
    static void loopbackNetwork(int netmask) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007F;
        dhcp.netmask = netmask;
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setDhcpInfo(dhcp);
        ConnectionManager2.defaultApAddress = new byte[] {127, 0, 0, 1};
        ConnectionManager2.apAddressAlt = new byte[] {127, 0, 0, 1};
    }

    /** Closes the running app as Android does (pause, stop, destroy), then starts it again. */
    static MyRemoconActivity restart(int mode) {
        stop();
        return start(mode);
    }

    /** Closes the app started last and the booking service, so that their threads and sockets end with the test (call it in @After). */
    static void stop() {
        if (last != null && !last.get().isDestroyed()) {
            last.pause().stop().destroy();
        }
        if (service != null) {
            runServices();
            service.destroy();
            service = null;
        }
        last = null;
    }

    /** A later start: the first run is done and the output is {@code mode} (ProductType). */
    static MyRemoconActivity start(int mode) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("ProductType", mode).putInt("PrivacyPolicy", 3).commit();
        return firstStart().get();
    }

    /** Runs what is due on the main thread, letting the given time pass. */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void idle() {
        idle(100);
    }

    /** Opens the main menu from the top bar's menu button and taps the row whose action is {@code action}. */
    static void menu(int action) {
        MainScreenView.instance.findViewWithTag(0).performClick();
        idle();
        android.widget.ListView list = findViews(AdBannerView.instance, android.widget.ListView.class).get(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem2) list.getAdapter().getItem(i)).action == action) {
                list.getAdapter().getView(i, null, list).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no menu row " + action);
    }

    /**
     * As after a fresh install: removes what the app keeps in its data folder (MyRemocon.getRemoconDir),
     * so the default remocon is loaded again.
     */
    static void clearData() {
        delete(new File(MyRemocon.getRemoconDir()).getParentFile());
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** The booking service as Android runs it once started: created once, then each start delivered. */
    static org.robolectric.android.controller.ServiceController<BookingService> service;

    /** Delivers the starts of the booking service the app has made so far (it runs the hub link's keep-alive). */
    static void runServices() {
        android.content.Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(BookingService.class).create();
            }
            service.withIntent(intent).startCommand(0, 0);
        }
    }

    /** Every view of this type in the view tree under root (root first, then each child's tree in order). */
    static <T> List<T> findViews(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(findViews(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /** The first view in the view tree under root that matches, or null. */
    static View findView(View root, Predicate<View> match) {
        for (View view : findViews(root, View.class)) {
            if (match.test(view)) {
                return view;
            }
        }
        return null;
    }

    /** The first view in the view tree under root that shows exactly this text. */
    static TextView findText(View root, String text) {
        View found = findView(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
        if (found == null) {
            throw new AssertionError("nothing shows \"" + text + "\"");
        }
        return (TextView) found;
    }

    /** The key with this label shown on the main screen of the running app. */
    static RemoconButton2 key(String label) {
        View found = findView(MyRemoconActivity.instance.getWindow().getDecorView(), v -> v instanceof RemoconButton2
                && ((RemoconButton2) v).remoconButton != null && label.contentEquals(((RemoconButton2) v).getText()) && v.isShown());
        if (found == null) {
            throw new AssertionError("no key " + label);
        }
        return (RemoconButton2) found;
    }

    /** Turns on edit mode as the remocon list's "edit" entry does (RemoconPanel2 message 5), confirming the question. */
    static void editMode() {
        RemoconPanel2.instance.handler.sendEmptyMessage(5);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(MyRemocon.useMode);
    }

    /**
     * Lets the app's threads and the devices work while the main looper follows the real time
     * (20 ms per 20 ms), until done holds or maxMillis have passed; tells whether done holds.
     */
    static boolean pollUntil(long maxMillis, BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + maxMillis; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            idle(20);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return done.getAsBoolean();
    }

    /** pollUntil for at most 10 s, failing if done never holds. */
    static void waitUntil(BooleanSupplier done) {
        assertTrue(pollUntil(10000, done));
    }

    /**
     * Waits (at most 10 s) until the phone's IR emitter has sent count codes, checks that it sent
     * exactly that many, and takes them off its list.
     */
    static List<IrEmitterShadow.Transmission> takeIrSends(int count) {
        waitUntil(() -> {
            synchronized (IrEmitterShadow.transmitted) {
                return IrEmitterShadow.transmitted.size() >= count;
            }
        });
        synchronized (IrEmitterShadow.transmitted) {
            assertEquals(count, IrEmitterShadow.transmitted.size());
            List<IrEmitterShadow.Transmission> taken = new ArrayList<>(IrEmitterShadow.transmitted);
            IrEmitterShadow.transmitted.clear();
            return taken;
        }
    }

    /**
     * The 32 bits of an NEC-style code (first bit sent highest, as LIRC sends pre_data then the
     * code) in on/off durations in µs, after the leader's mark and space: for each bit a mark of
     * 300-700 µs, and mark + space 1120 (0) or 2250 (1) within 10 %.
     */
    static long nec(int[] us) {
        long code = 0;
        for (int bit = 0; bit < 32; bit++) {
            int mark = us[2 + 2 * bit], pair = mark + us[3 + 2 * bit];
            assertTrue("mark " + bit + ": " + mark, mark > 300 && mark < 700);
            boolean one = Math.abs(pair - 2250) <= 225;
            assertTrue("bit " + bit + ": " + pair, one || Math.abs(pair - 1120) <= 112);
            code = code << 1 | (one ? 1 : 0);
        }
        return code;
    }
}
