/*
 * Stand-in for the USB-serial library's I/O manager (usb-serial-for-android API as ConnectionManager
 * calls it: the constructor (UsbSerialPort, Listener), run() through ExecutorService.submit, stop(),
 * writeAsync(byte[]), isAvailableCapacity(int), and the Listener with onNewData / onRunError).
 * run() loops until stop(): it reads from the port (bulk IN, short timeout), hands each received
 * chunk to the listener, and writes whatever writeAsync queued (bulk OUT).
 */
package com.lorvania.sremoconlite.driver;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class SerialInputOutputManager implements Runnable {

	public interface Listener {
		void onNewData(byte[] data);

		void onRunError(Exception e);
	}

	private static final int READ_TIMEOUT_MS = 100;
	private static final int WRITE_TIMEOUT_MS = 1000;
	private static final int BUFFER_SIZE = 4096;

	private final UsbSerialPort port;
	private final Listener listener;
	private final byte[] readBuffer = new byte[BUFFER_SIZE];
	private final ByteBuffer writeBuffer = ByteBuffer.allocate(BUFFER_SIZE);
	private volatile boolean running = false;
	private volatile boolean stopRequested = false;

	public SerialInputOutputManager(UsbSerialPort port, Listener listener) {
		this.port = port;
		this.listener = listener;
	}

	/** True when writeAsync can take length more bytes now. */
	public boolean isAvailableCapacity(int length) {
		synchronized (writeBuffer) {
			return writeBuffer.remaining() >= length;
		}
	}

	/** Queues data for the I/O thread; check isAvailableCapacity first (a full buffer throws). */
	public void writeAsync(byte[] data) {
		synchronized (writeBuffer) {
			writeBuffer.put(data);
		}
	}

	public void stop() {
		stopRequested = true;
	}

	@Override
	public void run() {
		running = true;
		try {
			while (!stopRequested) {
				step();
			}
		} catch (Exception e) {
			if (!stopRequested && listener != null) {
				listener.onRunError(e);
			}
		} finally {
			running = false;
		}
	}

	private void step() throws IOException {
		int n = port.read(readBuffer, READ_TIMEOUT_MS);
		if (n > 0 && listener != null) {
			listener.onNewData(Arrays.copyOf(readBuffer, n));
		}

		byte[] out = null;
		synchronized (writeBuffer) {
			int len = writeBuffer.position();
			if (len > 0) {
				out = new byte[len];
				writeBuffer.rewind();
				writeBuffer.get(out, 0, len);
				writeBuffer.clear();
			}
		}
		if (out != null) {
			port.write(out, WRITE_TIMEOUT_MS);
		}
	}
}
