/*
 * Forwards every broadcast to a single callback, without passing on the Context or Intent; with a
 * null callback, broadcasts do nothing.
 */
package com.lorvania.sremoconlite.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for in-app billing
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
    public interface BroadcastCallback {
        void onBroadcast();
    }

    private final BroadcastCallback listener;

    public IabBroadcastReceiver(BroadcastCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onBroadcast();
        }
    }
}
