/*
 * Calls activity.b and then activity.k.b whenever the attached view is tapped.
 */
package com.inmobi.ads.rendering;

import android.view.View;

import com.inmobi.ib;

/** Handles taps on the close control of the ad activity. */
final class CloseClickListener implements View.OnClickListener {
    private final InMobiAdActivity activity;

    CloseClickListener(InMobiAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.b();
        // An exception from activity.b is not caught here, while one from k.b is logged and not
        // propagated.
        try {
            activity.k.b();
        } catch (Exception e) {
            ib.a(ib.a_2.c, "InMobi", "SDK encountered unexpected error in processing close request");
        }
    }
}
