package com.lorvania.sremoconlite;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Messages from the transfer screen to its activity (DataTransferLayout passes this handler to
 * both panels): 0 = received remotes were stored in the remocon store (finish with RESULT_OK so
 * the main screen reloads its list), 1 = back key or exit button (finish with RESULT_CANCELED).
 * The activity stops NetworkHub in onDestroy.
 */
class DataTransferLocalHandler extends Handler {
    private final DataTransferActivity activity;

    DataTransferLocalHandler(DataTransferActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                activity.setResult(Activity.RESULT_OK, new Intent());
                activity.finish();
                break;
            case 1:
                activity.setResult(Activity.RESULT_CANCELED, new Intent());
                activity.finish();
                break;
            default:
                break;
        }
    }
}
