/*
 * Stand-in for the app's wrapper around the HTC CIR module (package com.htc.cirmodule, HTC's IR SDK
 * for old HTC phones, API 19 and below). SignalListener.create() picks it only when that package is
 * installed on such a device. The HTC SDK is not available to this build, so this stand-in reports
 * that the module is not supported and logs each send it is asked to make instead of sending.
 */
package com.lorvania.sremoconlite;

import android.content.Context;
import android.util.Log;

public class HtcViewHelper extends SignalListener
{
	private static final String TAG = "HtcViewHelper";

	public HtcViewHelper(Context context)
	{
		super(context);
	}

	@Override
	public boolean isSupported()
	{
		// The HTC CIR SDK is not part of this build.
		return false;
	}

	@Override
	public void handleEvent(int carrierFrequency, int[] pattern)
	{
		Log.w(TAG, "HTC CIR module not available: IR pattern of " + (pattern == null ? 0 : pattern.length)
				+ " entries at " + carrierFrequency + " Hz not sent");
	}

	@Override
	public void refresh()
	{
		Log.w(TAG, "HTC CIR module not available: nothing to restart");
	}
}
