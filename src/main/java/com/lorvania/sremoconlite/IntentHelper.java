package com.lorvania.sremoconlite;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

/**
 * Finds the system settings screen the user must visit before a job that has to keep running in
 * the background (reservations, background voice): the battery-optimisation exemption. Returns
 * null when nothing is needed (the app is already exempt, Android before 6.0, or no screen on the
 * device handles the request), so the caller goes on. The callers show the title
 * voice_mute_item01 ("Battery Optimization") and open the returned intent on OK.
 */
public class IntentHelper {

    /**
     * @param listScreen false asks for this app's exemption directly; true opens the system list
     *                   of battery-optimisation settings instead.
     */
    public static Intent getSettingsIntent(Context context, String packageName, boolean listScreen) {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm == null || pm.isIgnoringBatteryOptimizations(packageName)) {
            return null;
        }
        Intent intent;
        if (listScreen) {
            intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        } else {
            intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                    Uri.parse("package:" + packageName));
        }
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return null;
        }
        return intent;
    }

    public static Intent createIntent(Context context, String packageName, boolean listScreen) {
        return getSettingsIntent(context, packageName, listScreen);
    }

    public static Intent findServiceIntent(Context context, String packageName, boolean listScreen) {
        return getSettingsIntent(context, packageName, listScreen);
    }
}
