package com.lorvania.sremoconlite;

import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app as Android would, for the tests: the launcher activity over the real manifest. */
final class AppHarness {

    private AppHarness() {
    }

    /** The activity started last. */
    static ActivityController<MyRemoconActivity> last;

    /** First start: no output chosen yet, so the first-run dialogs come up. */
    static ActivityController<MyRemoconActivity> firstStart() {
        last = Robolectric.buildActivity(MyRemoconActivity.class).setup();
        idle();
        return last;
    }

    /** Closes the running app as Android does (pause, stop, destroy), then starts it again. */
    static MyRemoconActivity restart(int mode) {
        stop();
        return start(mode);
    }

    /** Closes the app started last, so that its threads and sockets end with the test (call it in @After). */
    static void stop() {
        if (last != null && !last.get().isDestroyed()) {
            last.pause().stop().destroy();
        }
        if (service != null) {
            runServices();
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
        android.widget.ListView list = StartTest.findList(AdBannerView.instance);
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
}
