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

    /** First start: no output chosen yet, so the first-run dialogs come up. */
    static ActivityController<MyRemoconActivity> firstStart() {
        ActivityController<MyRemoconActivity> controller =
                Robolectric.buildActivity(MyRemoconActivity.class).setup();
        last = controller;
        idle();
        return controller;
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

    /** The app started last, for finish(). */
    static ActivityController<MyRemoconActivity> last;

    /** Closes the app started last as Android does (pause, stop, destroy): its workers and links end. */
    static void finish() {
        if (last != null) {
            last.pause().stop().destroy();
            last = null;
            idle();
        }
    }

    /**
     * As after a fresh install: removes what the app keeps under its fixed data path
     * (MyRemocon.getRemoconDir, /data/data/com.lorvania.sremoconlite/, a real folder of this
     * machine that Robolectric does not renew per test), so the default remocon is loaded again.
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
}
