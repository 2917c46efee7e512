/*
 * Turns a RemoteCommand into a carrier frequency and a pulse pattern, then sends it through a
 * reflective service method, a SignalListener, an IrDeviceHandler or Android's ConsumerIrManager.
 * start2 launches a worker thread and blocks until that worker sets ready. send builds the signal,
 * appends it to the shared queue and interrupts the worker, which wakes from its long sleep and
 * transmits the queued signals in order. stop2 clears ready and interrupts the worker so that it
 * leaves its loop. On each call, transmit picks its output from the static fields irManager,
 * deviceMode, irDevice, sendMethod and listener.
 */
package com.lorvania.sremoconlite;

import android.hardware.ConsumerIrManager;
import android.os.Build;
import android.os.SystemClock;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;

import irdevice.IrDeviceHandler;

public abstract class IrTransmitter {

	public static IrDeviceHandler irDevice;
	public static ConsumerIrManager irManager;
	/**
	 * ready is volatile because the worker thread sets it while start2 polls it from another
	 * thread; deviceMode selects the IrDeviceHandler path in transmit.
	 */
	public static volatile boolean deviceMode, ready = false;
	/**
	 * Holds the [frequency, pattern] lists produced by buildSignal; every access here synchronizes
	 * on the list itself.
	 */
	public static LinkedList queue = new LinkedList();
	public static Object serviceObject;
	/**
	 * When irManager is null and deviceMode is off, this method is invoked on serviceObject with a
	 * comma-separated string of the frequency and the pattern.
	 */
	public static Method sendMethod;
	private static Thread workerThread;
	/**
	 * The signal being sent stays at the head of the queue until transmit returns.
	 */
	private static ArrayList currentSignal;
	/**
	 * Receives the pattern in microseconds when no manager, device or send method is available.
	 */
	public static SignalListener listener = null;

	/**
	 * Builds with the offset flag set, and for macro and voice commands this also flips their
	 * alternating flag.
	 */
	public static ArrayList getSignal(RemoteCommand command) {
		return buildSignal(command, true);

	}

	/**
	 * Body of the worker thread; it returns only after processQueue sees ready cleared.
	 */
	static void runWorker() {
		try {
			processQueue();
		} finally {
		}
	}

	/**
	 * Must run before send can wake anything. If send runs first, the interrupt on a null
	 * workerThread throws inside send's catch, and the signal stays queued.
	 */
	public static void start2() {
		workerThread = new Thread(new Runnable() {
			@Override
			public void run() {
				IrTransmitter.runWorker();
			}
		});
		workerThread.start();

		// Polls every 50 ms until processQueue has set ready, so the worker loop is running by the
		// time start2 returns.
		while (IrTransmitter.ready == false) {
			try {
				Thread.sleep(50L); // wait until the worker thread is ready
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Ends the worker started by start2: with ready cleared, the woken worker drains the queue and
	 * leaves processQueue.
	 */
	public static void stop2() {
		ready = false;
		if (workerThread != null) {
			workerThread.interrupt();
			try {
				// Waits at most one second; after that the reference is dropped whether or not the
				// worker has ended.
				workerThread.join(1000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			workerThread = null;
		}
	}

	/**
	 * Returns [carrier frequency as Integer, short[] pattern in carrier cycles], or null when the
	 * command's frame for a checked type is missing. An unknown type yields a null buffer, which
	 * transmit skips.
	 */
	public static ArrayList buildSignal(RemoteCommand command, boolean withOffset) {
		ArrayList<Object> result = new ArrayList<Object>();
		short[] buffer = null;
		// This is the default carrier frequency; the timing-code and voice branches replace it
		// with the command's own frequency when that frequency is positive.
		int f = AppUtil.getCarrierFrequency();
		if (command.type == RemoteCommand.TYPE_IR_FRAME_A) {
			IrFrameA frameA = command.getInfraredCode();
			if (frameA == null)
				return null;
			byte[] bits = frameA.toBits();
			buffer = frameA.toPulseArray(bits, withOffset);
		} else if (command.type == RemoteCommand.TYPE_IR_FRAME_B) {
			IrSignalEncoder frameB = command.getLearnedCode();
			if (frameB == null)
				return null;
			byte[] bits = frameB.buildBits();
			buffer = frameB.toPulses(bits, withOffset);

		} else if (command.type == RemoteCommand.TYPE_IR_FRAME_E) {
			CarrierSignal frameG = command.getTvCode();
			if (frameG == null)
				return null;
			byte[] bytes = frameG.bitsToBytes();
			buffer = frameG.buildPulses(bytes, withOffset);
		} else if (command.type == RemoteCommand.TYPE_IR_FRAME_D) {
			IrFrameD frameD = command.getProtocolCode();
			if (frameD == null)
				return null;
			byte[] bits = frameD.toBitArray();
			buffer = frameD.buildTimings(bits, withOffset);

		} else if (command.type == RemoteCommand.TYPE_IR_DIRECT) {
			DirectSignal frameE = command.getRawData();
			if (frameE == null)
				return null;
			buffer = frameE.toCounts();
		} else if (command.type == RemoteCommand.TYPE_IR_FRAME_F) {
			IrSignal2 frameH = command.getSequenceCode();
			if (frameH == null)
				return null;
			buffer = frameH.getNormalizedSamples();
		} else if (command.type == RemoteCommand.TYPE_IR_TIMING_DATA) {
			IrTimingData frameJ = command.getTimingData();
			// Sets the shared tick length in microseconds before conversion, for example 1000000 /
			// 38000 ≈ 26.3 µs at 38000 Hz. It is assigned even when frameJ is null.
			IrTimingData.tickScale = 1000000.0 / AppUtil.getCarrierFrequency();
			if (frameJ == null)
				return null;
			buffer = frameJ.toShorts();
		} else if (command.type == RemoteCommand.TYPE_IR_MACRO) {
			IrPulseData frameK = command.getMacroCode();
			IrPulseData.tickMicros = 1000000.0 / AppUtil.getCarrierFrequency();
			if (frameK == null)
				return null;
			buffer = frameK.toShortArray();
			// usePrimary is flipped after building, so separate presses alternate between its two
			// settings while a held key keeps resending the same one.
			if (!MyRemocon.keyRepeating) {
				frameK.usePrimary = !frameK.usePrimary;
			}
		} else if (command.type == RemoteCommand.TYPE_IR_TIMING_CODE) {
			IrSignal3 frameL = command.getTimingCode();
			// The command's own frequency, when positive, drives both the tick length and the
			// frequency reported at index 0.
			f = frameL.carrierFrequency > 0 ? frameL.carrierFrequency : f;
			IrSignal3.tickMicros = 1000000.0 / f;
			buffer = frameL.toScaledShorts();
		} else if (command.type == RemoteCommand.TYPE_VOICE_COMMAND) {
			IrPattern frameM = command.getVoiceCode();
			f = frameM.carrierFrequency > 0 ? frameM.carrierFrequency : f;
			IrPattern.tickPeriod = 1000000.0 / f;
			buffer = frameM.getPulseData();
			if (!MyRemocon.keyRepeating) {
				frameM.usePrimary = !frameM.usePrimary;
			}
		}

		// The frequency goes at index 0 and the pattern at index 1; transmit reads them back by
		// those positions.
		result.add(f);
		result.add(buffer);

		return result;

	}

	/**
	 * Performs the same conversion as buildSignal but never flips usePrimary for macro or voice
	 * commands, so building here does not change which setting the next press sends.
	 */
	public static ArrayList buildSignalPlain(RemoteCommand command, boolean withOffset) {
		ArrayList<Object> result = new ArrayList<Object>();
		short[] buffer = null;
		int f = AppUtil.getCarrierFrequency();
		if (command.type == RemoteCommand.TYPE_IR_FRAME_A) {
			IrFrameA frameA = command.getInfraredCode();
			if (frameA == null)
				return null;
			byte[] bits = frameA.toBits();
			buffer = frameA.toPulseArray(bits, withOffset);
		} else if (command.type == RemoteCommand.TYPE_IR_FRAME_B) {
			IrSignalEncoder frameB = command.getLearnedCode();
			if (frameB == null)
				return null;
			byte[] bits = frameB.buildBits();
			buffer = frameB.toPulses(bits, withOffset);

		} else if (command.type == RemoteCommand.TYPE_IR_FRAME_E) {
			CarrierSignal frameG = command.getTvCode();
			if (frameG == null)
				return null;
			byte[] bytes = frameG.bitsToBytes();
			buffer = frameG.buildPulses(bytes, withOffset);
		} else if (command.type == RemoteCommand.TYPE_IR_FRAME_D) {
			IrFrameD frameD = command.getProtocolCode();
			if (frameD == null)
				return null;
			byte[] bits = frameD.toBitArray();
			buffer = frameD.buildTimings(bits, withOffset);

		} else if (command.type == RemoteCommand.TYPE_IR_DIRECT) {
			DirectSignal frameE = command.getRawData();
			if (frameE == null)
				return null;
			buffer = frameE.toCounts();
		} else if (command.type == RemoteCommand.TYPE_IR_FRAME_F) {
			IrSignal2 frameH = command.getSequenceCode();
			if (frameH == null)
				return null;
			buffer = frameH.getNormalizedSamples();
		} else if (command.type == RemoteCommand.TYPE_IR_TIMING_DATA) {
			IrTimingData frameJ = command.getTimingData();
			IrTimingData.tickScale = 1000000.0 / AppUtil.getCarrierFrequency();
			if (frameJ == null)
				return null;
			buffer = frameJ.toShorts();
		} else if (command.type == RemoteCommand.TYPE_IR_MACRO) {
			IrPulseData frameK = command.getMacroCode();
			IrPulseData.tickMicros = 1000000.0 / AppUtil.getCarrierFrequency();
			if (frameK == null)
				return null;
			buffer = frameK.toShortArray();
		} else if (command.type == RemoteCommand.TYPE_IR_TIMING_CODE) {
			IrSignal3 frameL = command.getTimingCode();
			f = frameL.carrierFrequency > 0 ? frameL.carrierFrequency : f;
			IrSignal3.tickMicros = 1000000.0 / f;
			buffer = frameL.toScaledShorts();
		} else if (command.type == RemoteCommand.TYPE_VOICE_COMMAND) {
			IrPattern frameM = command.getVoiceCode();
			f = frameM.carrierFrequency > 0 ? frameM.carrierFrequency : f;
			IrPattern.tickPeriod = 1000000.0 / f;
			buffer = frameM.getPulseData();
		}

		result.add(f);
		result.add(buffer);

		return result;

	}



	/**
	 * Sends one [frequency, pattern] list. Trailing non-positive entries are trimmed first. The
	 * output is then chosen in this order: without irManager and deviceMode, sendMethod or else
	 * listener; next irDevice in device mode; otherwise irManager, or nothing if irManager is
	 * null.
	 */
	public static void transmit(ArrayList Stream) {

		if (Stream != null && Stream.get(1) != null) {
			int f = (Integer) Stream.get(0);
			short[] buf = (short[]) Stream.get(1);
			int pattern_len = 0;

			// count trailing non-positive entries, which are not sent
			for (int i = 0; i < buf.length; i++) {
				// For {10, 20, 0, 0} the count reaches 2, and pattern_len becomes 4 - 2 = 2.
				if (buf[buf.length - i - 1] > 0) {
					break;
				}
				pattern_len++;
			}
			// An empty buffer, or one with no positive entries, sends nothing.
			if (pattern_len >= buf.length) {
				return;
			}
			pattern_len = buf.length - pattern_len;

			int[] pattern = new int[pattern_len];

			try {
				if (IrTransmitter.irManager == null && !IrTransmitter.deviceMode) {
					int i;

					if (IrTransmitter.sendMethod == null) {
						if (listener != null) {
							for (i = 0; i < pattern.length; i++) {
								// Converts carrier cycles to microseconds: 38 cycles at 38000 Hz
								// gives 38 * 1000000 / 38000 = 1000 µs.
								pattern[i] = (int) (buf[i] * 1000000.0 / f);
							}

							listener.handleEvent(f, pattern);
						}
						return;
					}
					// The string holds the frequency followed by each positive entry in carrier
					// cycles, each with a trailing comma, such as "38000,10,20,". Here
					// non-positive entries are skipped anywhere in the buffer, not just at the
					// end.
					String pattern2 = "";
					pattern2 = pattern2 + Integer.toString(f) + ",";
					for (i = 0; i < buf.length; i++)
						if (buf[i] > 0) {
							pattern2 = pattern2 + Integer.toString(buf[i]) + ",";
						}
					sendMethod.invoke(serviceObject, new Object[]{pattern2});

					return;
				}

				// These release and SDK checks decide below whether ConsumerIrManager receives
				// cycle counts or microseconds.
				boolean isV44 = Build.VERSION.RELEASE.contains("4.4.4");
				boolean isV5 = false;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
				    isV5 = true;
				}

				if (IrTransmitter.deviceMode && irDevice != null) {
					// carrier cycle counts converted to microseconds
					for (int i = 0; i < pattern.length; i++) {
						pattern[i] = (int) (buf[i] * 1000000.0 / f);
					}
					// From Lollipop on, the device handler is used even when irManager exists;
					// before that, irManager is preferred if present.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					{
						irDevice.transmit(f, pattern);
					}
					else
					{
						if(irManager!=null)
							IrTransmitter.irManager.transmit(f, pattern);
						else
							irDevice.transmit(f, pattern);
					}
					// Pauses 250 ms after a device send, against 100 ms after an irManager send,
					// before the worker takes the next queued signal.
					SystemClock.sleep(250L);
					return;
				}

				if (IrTransmitter.irManager == null) {
					return;
				}

				for (int i = 0; i < pattern.length; i++) {
					// The listed models, Android 4.4.4 and Lollipop or later receive microseconds;
					// other releases receive the raw cycle counts.
					if (Build.MODEL.toUpperCase().contains("SM-N910") || Build.MODEL.toUpperCase().contains("SM-N915")) {
						pattern[i] = (int) (buf[i] * 1000000.0 / f);
					} else if (!isV44 && !isV5) {
						pattern[i] = buf[i];
					} else {
						pattern[i] = (int) (buf[i] * 1000000.0 / f);
					}
				}

				IrTransmitter.irManager.transmit(f, pattern);
				SystemClock.sleep(100L);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}


		}
	}

	/**
	 * Acts only when useDefault is set and the command has data. It posts message 3 to the main
	 * screen's handler, queues the built signal, which may be null, and wakes the worker. Any
	 * exception is swallowed.
	 */
	public static void send(RemoteCommand command) {
		if (MyRemocon.useDefault) {
			try {
				if (command.hasData()) {
					MainScreenView.instance.handler.sendEmptyMessage(3);
					int flags = BaseLinearLayout.DEFAULT_FLAG;
					ArrayList signal = getSignal(command);
					synchronized (queue) {
						// A null signal is still queued; processQueue discards it.
						queue.add(signal);
					}
					workerThread.interrupt();

				}
			} catch (Exception e) {
			}
		}
	}

	private static boolean isQueueEmpty() {
		synchronized (queue) {
			return queue.isEmpty();
		}
	}

	/**
	 * Sets ready, then sleeps without end, so only an interrupt from send or stop2 wakes the
	 * worker. An interrupt that arrives during a drain stays pending through SystemClock.sleep, so
	 * the next sleep throws at once and newly queued signals are still sent.
	 */
	private static void processQueue() {
		ready = true;

		while (IrTransmitter.ready) {
			try {
				Thread.sleep(Long.MAX_VALUE);
			} catch (InterruptedException e) {
				// woken by send(): drain the queue
				while (!isQueueEmpty()) {
					synchronized (IrTransmitter.queue) {
						// Peeks rather than polls, so the head stays queued while transmit runs
						// without holding the lock, and send can append behind it meanwhile.
						IrTransmitter.currentSignal = (ArrayList) IrTransmitter.queue
								.peekFirst();
					}

					// A null entry (no frame for the command) is dropped so later sends are not blocked.
					if ((IrTransmitter.currentSignal == null)) {
						synchronized (IrTransmitter.queue) {
							IrTransmitter.queue.poll();
						}
						continue;
					}
					transmit(currentSignal);
					synchronized (IrTransmitter.queue) {
						// Removes the head that was just sent; the worker is the only remover, so
						// this is the same signal.
						IrTransmitter.currentSignal = (ArrayList) IrTransmitter.queue
								.poll();
					}
				}
			}
		}
	}


}
