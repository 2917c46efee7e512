package com.lorvania.sremoconlite;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Registry of the app's screens that are currently open: an activity adds itself when it is
 * created and removes itself when it is destroyed.
 */
public abstract class ActivityTracker {
    static final ArrayList<Activity> activities = new ArrayList<Activity>();

    public static synchronized void add(Activity activity) {
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static synchronized void remove(Activity activity) {
        activities.remove(activity);
    }
}
