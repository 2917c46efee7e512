// stand-in for the ad SDK's interstitial helper: shows no ad
package com.lorvania.sremoconlite;

import android.content.Context;
import android.util.Log;

public class InterstitialAdHelper {
	private static final String TAG = "InterstitialAdHelper";

	/** VoiceMuteDialog calls show() only while this is false; no ad SDK here, so it stays false. */
	public static boolean ready = false;

	/** No ad SDK in this build: logs the request and shows nothing. */
	public static void show(Context context) {
		Log.i(TAG, "interstitial ad requested: no ad SDK, nothing shown");
	}
}
