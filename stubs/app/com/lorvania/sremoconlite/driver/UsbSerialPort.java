/*
 * Stand-in for the USB-serial library's port (usb-serial-for-android API as ConnectionManager calls
 * it: getDriver(), open(UsbDeviceConnection), setParameters(baud, dataBits, stopBits, parity),
 * close(), and the constants DATABITS_8, STOPBITS_1, PARITY_NONE). Transfers go through
 * android.hardware.usb.UsbDeviceConnection: bulkTransfer on the data interface's endpoints, and the
 * CDC-ACM class requests SET_LINE_CODING / SET_CONTROL_LINE_STATE on the control interface when the
 * device has one. read()/write() are used by SerialInputOutputManager.
 */
package com.lorvania.sremoconlite.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;

public class UsbSerialPort {

	public static final int DATABITS_8 = 8;
	public static final int STOPBITS_1 = 1;
	public static final int PARITY_NONE = 0;

	// CDC-ACM class requests (USB CDC PSTN subclass)
	private static final int REQTYPE_HOST_TO_INTERFACE = 0x21;
	private static final int SET_LINE_CODING = 0x20;
	private static final int SET_CONTROL_LINE_STATE = 0x22;
	private static final int CONTROL_TIMEOUT_MS = 5000;

	private final UsbSerialDriver driver;
	private UsbDeviceConnection connection;
	private UsbInterface controlInterface;
	private UsbInterface dataInterface;
	private UsbEndpoint readEndpoint;
	private UsbEndpoint writeEndpoint;

	UsbSerialPort(UsbSerialDriver driver) {
		this.driver = driver;
	}

	public UsbSerialDriver getDriver() {
		return driver;
	}

	public void open(UsbDeviceConnection connection) throws IOException {
		if (this.connection != null) {
			throw new IOException("Already open");
		}
		if (connection == null) {
			throw new IOException("No connection");
		}
		UsbDevice device = driver.getDevice();
		UsbInterface data = UsbSerialDriver.findDataInterface(device);
		if (data == null) {
			throw new IOException("No bulk IN/OUT endpoints on " + device.getDeviceName());
		}
		UsbInterface control = UsbSerialDriver.findControlInterface(device);
		if (control != null && control.getId() != data.getId() && !connection.claimInterface(control, true)) {
			throw new IOException("Could not claim control interface " + control.getId());
		}
		if (!connection.claimInterface(data, true)) {
			if (control != null && control.getId() != data.getId()) {
				connection.releaseInterface(control);
			}
			throw new IOException("Could not claim data interface " + data.getId());
		}
		this.connection = connection;
		this.controlInterface = control;
		this.dataInterface = data;
		this.readEndpoint = UsbSerialDriver.findBulkEndpoint(data, UsbConstants.USB_DIR_IN);
		this.writeEndpoint = UsbSerialDriver.findBulkEndpoint(data, UsbConstants.USB_DIR_OUT);
		if (controlInterface != null) {
			// DTR and RTS on, as a terminal would
			sendControl(SET_CONTROL_LINE_STATE, 0x03, null);
		}
	}

	/**
	 * Sends the CDC line coding (baud rate, stop bits, parity, data bits; the app asks for one stop
	 * bit, coded 0, and no parity, coded 0). A vendor bridge without a
	 * CDC control interface keeps its own fixed line settings, and this throws for it only when the
	 * port is not open.
	 */
	public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
		if (connection == null) {
			throw new IOException("Port not open");
		}
		if (controlInterface == null) {
			return;
		}
		byte[] lineCoding = {
				(byte) (baudRate & 0xff), (byte) ((baudRate >> 8) & 0xff),
				(byte) ((baudRate >> 16) & 0xff), (byte) ((baudRate >> 24) & 0xff),
				(byte) (stopBits - 1), (byte) parity, (byte) dataBits };
		sendControl(SET_LINE_CODING, 0, lineCoding);
	}

	private void sendControl(int request, int value, byte[] buf) throws IOException {
		int len = buf == null ? 0 : buf.length;
		int result = connection.controlTransfer(REQTYPE_HOST_TO_INTERFACE, request, value,
				controlInterface.getId(), buf, len, CONTROL_TIMEOUT_MS);
		if (result < 0) {
			throw new IOException("Control request 0x" + Integer.toHexString(request) + " failed: " + result);
		}
	}

	/**
	 * Reads what the device has sent into dest; returns the byte count, 0 when nothing arrived
	 * within timeoutMillis.
	 */
	public int read(byte[] dest, int timeoutMillis) throws IOException {
		UsbDeviceConnection conn = connection;
		if (conn == null) {
			throw new IOException("Port not open");
		}
		int n = conn.bulkTransfer(readEndpoint, dest, dest.length, timeoutMillis);
		return n < 0 ? 0 : n;
	}

	/** Writes all of src in packets of the endpoint's size; throws when a packet is not taken. */
	public void write(byte[] src, int timeoutMillis) throws IOException {
		UsbDeviceConnection conn = connection;
		if (conn == null) {
			throw new IOException("Port not open");
		}
		int packetSize = Math.max(1, writeEndpoint.getMaxPacketSize());
		int offset = 0;
		while (offset < src.length) {
			int len = Math.min(packetSize, src.length - offset);
			int n = conn.bulkTransfer(writeEndpoint, src, offset, len, timeoutMillis);
			if (n <= 0) {
				throw new IOException("Write failed at " + offset + " of " + src.length + " bytes: " + n);
			}
			offset += n;
		}
	}

	public void close() throws IOException {
		UsbDeviceConnection conn = connection;
		if (conn == null) {
			throw new IOException("Already closed");
		}
		connection = null;
		try {
			if (controlInterface != null) {
				try {
					sendControlOn(conn, SET_CONTROL_LINE_STATE, 0);
				} catch (Exception e) {
					// the line state is only a courtesy on close
				}
			}
			conn.releaseInterface(dataInterface);
			if (controlInterface != null && controlInterface.getId() != dataInterface.getId()) {
				conn.releaseInterface(controlInterface);
			}
		} finally {
			conn.close();
		}
	}

	private void sendControlOn(UsbDeviceConnection conn, int request, int value) {
		conn.controlTransfer(REQTYPE_HOST_TO_INTERFACE, request, value, controlInterface.getId(), null, 0,
				CONTROL_TIMEOUT_MS);
	}
}
