package com.lorvania.sremoconlite;

import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
}
