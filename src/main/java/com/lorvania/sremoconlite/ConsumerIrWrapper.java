/*
 * Adapts the platform ConsumerIrManager to SignalListener. Support depends on whether the device
 * has an IR emitter, refresh only logs a warning, and handleEvent transmits a pattern at the given
 * carrier frequency.
 */
package com.lorvania.sremoconlite;

import android.content.Context;
import android.hardware.ConsumerIrManager;
import android.util.Log;

public class ConsumerIrWrapper extends SignalListener
{
	private ConsumerIrManager irManager = null;

	/**
	 * Constructs a new ConsumerIrManager wrapper.
	 *
	 * @param context the current context
	 */
	public ConsumerIrWrapper(Context context)
	{
		super(context);
		irManager = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
	}

	@Override
	public boolean isSupported()
	{
		return irManager != null ? irManager.hasIrEmitter() : false;
	}

	@Override
	public void refresh()
	{
		Log.w("ConsumerIrManagerBase", "start() is not available on this device");
	}

	@Override
	public void handleEvent(int carrierFrequency, int[] pattern)
	{
		// Without the IR service the pattern is dropped.
		if (irManager != null)
			irManager.transmit(carrierFrequency, pattern);
	}
}
